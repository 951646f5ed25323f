/*
 * Builds CodeGrantViewModel for a ViewModelProvider, passing it use cases from the
 * AuthenticationModule component, an AppBrand derived from the app's package name, the context's
 * resources and a SavedStateHandle built from the creation extras. A request for any other class
 * throws IllegalArgumentException.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.authentication.login.AppBrand

internal class CodeGrantViewModelFactory(
    private val context: Context,
    private val loginModuleAdapter: LoginModuleAdapter
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return when {
            // isAssignableFrom also accepts supertypes of CodeGrantViewModel such as ViewModel, so
            // the cast to T below holds. createSavedStateHandle needs the saved-state and store
            // owner keys in the extras and throws without them.
            modelClass.isAssignableFrom(CodeGrantViewModel::class.java) ->
                CodeGrantViewModel(
                    loginModuleAdapter = loginModuleAdapter,
                    reloginWithCodeGrantUseCase = AuthenticationModule.getAuthenticationComponent().provideReloginWithCodeUseCase(),
                    loginWithCodeGrantUseCase = AuthenticationModule.getAuthenticationComponent().provideLoginWithCodeGrantUseCase(),
                    appBrand = AppBrand.of(context.packageName),
                    savedState = extras.createSavedStateHandle(),
                    resources = context.resources
                ) as T
            else -> throw IllegalArgumentException("Only CodeGrantViewModel can be created by this factory")
        }
    }
}
