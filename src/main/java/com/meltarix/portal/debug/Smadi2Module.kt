/*
 * Debug drawer panel for the SMADI2 feature that saves two switch toggles through the data store
 * manager and can send a dummy inbox-ads request for the default account, logging the reply. All
 * work runs in one coroutine scope on the injected dispatcher (IO by default), and view updates
 * switch back to the main thread. onCreateView must run first, because it stores the binding that
 * setSmadi2ParamsEnabled reads later.
 */
package com.meltarix.portal.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.smadi2.model.GetInboxAdsRequest
import com.meltarix.portal.mail.databinding.DebugModuleSmadi2Binding
import com.meltarix.portal.manager.Smadi2DataStoreManager
import com.meltarix.portal.network.MailCommunicatorProvider
import dagger.Lazy
import io.palaima.debugdrawer.base.DebugModuleAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class Smadi2Module(
    private val preferences: Preferences,
    private val smadi2DataStoreManager: Lazy<Smadi2DataStoreManager>,
    private val mailCommunicatorProvider: Lazy<MailCommunicatorProvider>,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DebugModuleAdapter() {

    private lateinit var binding: DebugModuleSmadi2Binding
    /**
     * One scope per module instance. onStop cancels its running work and the scope stays usable;
     * a failure, such as a dummy request without network, is logged.
     */
    private val scope = CoroutineScope(coroutineDispatcher + CoroutineExceptionHandler { _, e -> Timber.e(e) })
    /**
     * Resolved on first use, so the data store manager is not created just by opening the drawer.
     */
    private val dataStore: Smadi2DataStoreManager by lazy {
        smadi2DataStoreManager.get()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val binding = DebugModuleSmadi2Binding.inflate(inflater)

        binding.smadi2SendDummyRequest.setOnClickListener {
            val defaultAccount = preferences.defaultAccount
            // With no default account, no request is sent and the click has no visible effect.
            if (defaultAccount == null) {
                return@setOnClickListener
            }
            scope.launch {
                // Runs on the scope's dispatcher, and the switch's checked state is read when the
                // request is built, so that state decides whether the debug flag is sent.
                val response = mailCommunicatorProvider.get().getSmadi2NetworkCommunicator(defaultAccount.toAccountId())
                        .getInboxAds(GetInboxAdsRequest.dummyRequest(), binding.debugSmadi2DebugAditionEnabledSwitch.isChecked)
                if (response.isSuccessful) {
                    // The body is read only on success; on failure only the response itself is
                    // logged.
                    Timber.d("SMADI2 response: $response ${response.body()?.string()}")
                } else {
                    Timber.d("SMADI2 response: $response ")
                }
            }
        }

        scope.launch {
            binding.applyBindingState(this@Smadi2Module)
        }
        this.binding = binding
        return binding.root
    }

    override fun onStop() {
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Both steps run in one coroutine, so the setting is saved before the dependent controls
     * change.
     */
    internal fun onSmadi2Toggled(isEnabled: Boolean) {
        scope.launch {
            dataStore.setIsEnabledByDebugDrawer(isEnabled)
            setSmadi2ParamsEnabled()
        }
    }

    internal fun onDebugAditionToggled(isEnabled: Boolean) {
        scope.launch {
            dataStore.setIsDebugAditionEnabledByDebugDrawer(isEnabled)
        }
    }

    private suspend fun setSmadi2ParamsEnabled() =
        withContext(Dispatchers.Main) {
            binding.apply {
                val isSmadi2Enabled = debugSmadi2EnabledSwitch.isChecked
                smadi2SendDummyRequest.isEnabled = isSmadi2Enabled
                debugSmadi2DebugAditionEnabledSwitch.isEnabled = isSmadi2Enabled
            }
        }
}
