/*
 * Supplies the ViewModel factory for a fragment's view models: it resolves the lazily given store
 * owner, uses that owner's default factory when it has one, and otherwise falls back to the
 * fragment's own default factory.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultViewModelProviderFactoryProducer(
    private val viewModelsFragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ownerDelegate.value.let { delegate ->
        if (delegate is HasDefaultViewModelProviderFactory) {
            delegate.defaultViewModelProviderFactory
        } else {
            viewModelsFragment.defaultViewModelProviderFactory
        }
    }
}
