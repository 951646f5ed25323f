/*
 * Builds a debug drawer panel for inspecting and tuning event tracking. onCreateView inflates the
 * layout and wires the buttons, switch and numeric fields. It then fills them once from the data
 * store and keeps a live per-account event count on screen. Edits go back through the switch
 * listener and the text watchers, and each one writes a single setting to the data store on the
 * background scope. createListenerForShowingEvents relies on onCreateView having run, because it
 * reads the binding field, and any view work started from the background scope switches to the
 * main dispatcher first.
 */
package com.meltarix.portal.debug

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.model.ApplicationArea
import com.meltarix.portal.android.mail.tracking2.model.BusinessEventType
import com.meltarix.portal.android.mail.tracking2.model.ContentName
import com.meltarix.portal.android.mail.tracking2.model.EventData
import com.meltarix.portal.android.mail.tracking2.model.PageType
import com.meltarix.portal.mail.databinding.DebugModuleTracking2Binding
import com.meltarix.portal.manager.Tracking2DataStoreManager
import dagger.Lazy
import io.palaima.debugdrawer.base.DebugModuleAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import timber.log.Timber

class Tracking2Module(
    private val collector: Collector,
    private val preferences: Preferences,
    private val tracking2DataStoreManager: Lazy<Tracking2DataStoreManager>,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DebugModuleAdapter() {

    /**
     * Every coroutine in this module runs in this scope. Work here is off the main thread by
     * default, so each UI write switches to Dispatchers.Main explicitly. A failure, such as a
     * tuning value that is no Int, is logged.
     */
    private val scope = CoroutineScope(coroutineDispatcher + CoroutineExceptionHandler { _, e -> Timber.e(e) })

    /**
     * Resolves the injected manager on its first read, inside the load coroutine in onCreateView,
     * so building this module does not create the manager.
     */
    private val dataStore: Tracking2DataStoreManager by lazy { tracking2DataStoreManager.get() }
    /**
     * Assigned only at the end of onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DebugModuleTracking2Binding

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val binding = DebugModuleTracking2Binding.inflate(inflater)
        binding.tracking2StoreDummyEvent.setOnClickListener { onDummyEvent() }
        binding.tracking2FlushEventStorage.setOnClickListener {
            // Flush is issued once per configured account uuid, not just for the default account.
            preferences.accounts.forEach {
                collector.flush(it.uuid)
            }
        }
        // The listener is attached before the stored value is applied below, so a stored value
        // that differs from the layout's initial state fires onTracking2Toggled and writes that
        // value back.
        binding.debugTracking2EnabledSwitch.setOnCheckedChangeListener { _, isChecked -> onTracking2Toggled(isChecked) }
        // The setText calls below also trigger these watchers, so loading the fields re-saves each
        // value through its setter.
        binding.debugTracking2MaxEventsToStore.addTextChangedListener(Tracking2MaxEventsCountToStoreTextWatcher())
        binding.debugTracking2BatchSize.addTextChangedListener(Tracking2BatchSizeTextWatcher())
        binding.debugTracking2ExpireThreshold.addTextChangedListener(Tracking2ExpireThresholdInMinutesTextWatcher())
        binding.debugTracking2SendInterval.addTextChangedListener(Tracking2SendIntervalTextWatcher())
        binding.debugTracking2VisitInterval.addTextChangedListener(Tracking2VisitIntervalTextWatcher())
        binding.debugTracking2VisitInterval.addTextChangedListener(Tracking2VisitIntervalTextWatcher())
        // Each setting is read once with first() rather than collected, so later data store
        // changes do not refresh the fields.
        scope.launch {
            val isTracking2Enabled = dataStore.debugDrawerIsTracking2EnabledFlow.first()
            val maxEventCountToStore = dataStore.debugDrawerMaxEventCountToStoreFlow.first().toString()
            val maxEventCountToSend = dataStore.debugDrawerMaxEventCountToStoreFlow.first().toString()
            val batchSize = dataStore.debugDrawerBatchSizeFlow.first().toString()
            val expireThreshold = dataStore.debugDrawerExpireThresholdInMinutesFlow.first().toString()
            val sendInterval = dataStore.debugDrawerSendIntervalInSecondsFlow.first().toString()
            val visitInterval = dataStore.debugDrawerVisitIntervalInSecondsFlow.first().toString()

            // Reads the switch as it is at this point, before the stored value is applied; if
            // applying it changes the switch, the toggle listener recomputes the enabled state.
            setTracking2ParamsEnabled()
            withContext(Dispatchers.Main) {
                binding.debugTracking2EnabledSwitch.isChecked = isTracking2Enabled
                binding.debugTracking2MaxEventsToStore.setText(maxEventCountToStore)
                binding.debugTracking2MaxEventsToStore.setText(maxEventCountToSend)
                binding.debugTracking2BatchSize.setText(batchSize)
                binding.debugTracking2ExpireThreshold.setText(expireThreshold)
                binding.debugTracking2SendInterval.setText(sendInterval)
                binding.debugTracking2VisitInterval.setText(visitInterval)
            }
        }

        scope.launch {
            // collectLatest drops an unfinished update when a newer map arrives. A map with two
            // accounts holding 3 and 0 events shows two lines ending in ": 3" and ": 0", and an
            // empty map shows an empty string.
            collector.eventsPerAccount.collectLatest { events ->
                val stringToDisplay = events.map {
                    val account = preferences.getAccount(it.key)
                    "$account: ${it.value.size}"
                }.joinToString("\n")
                withContext(Dispatchers.Main) {
                    binding.tracking2StoredEventsValue.text = stringToDisplay
                }
            }
        }
        this.binding = binding
        return binding.root
    }

    private fun onDummyEvent() {
        // Without a default account nothing is tracked and no coroutine starts.
        preferences.defaultAccount?.also { account ->
            scope.launch {
                // A fixed screen-view event, so the tracking pipeline can be exercised with known
                // data.
                val event = ScreenViewEvent(
                    EventData(
                        BusinessEventType.SCREEN_VIEW,
                        ContentName.DEBUG_MENU,
                        PageType.APPLICATION,
                        ApplicationArea.MAIL
                    )
                )
                collector.track(account.uuid, event)
            }
        }
    }

    /**
     * Each call starts another collector and replaces the share button's click listener.
     */
    fun createListenerForShowingEvents(activity: Activity) {

        // Runs on Main because the collector writes view visibility directly.
        scope.launch(Dispatchers.Main) {
            // The share button stays hidden while there are no accounts or every account's event
            // list is empty.
            collector.eventsPerAccount.collectLatest { eventsPerAccount ->
                binding.tracking2ShareStoredEvents.visibility =
                    if (eventsPerAccount.isEmpty() || eventsPerAccount.all { it.value.isEmpty() }) View.GONE else View.VISIBLE
            }
        }
        binding.tracking2ShareStoredEvents.setOnClickListener {
            scope.launch {
                // Takes only the current snapshot. For an empty map, map yields an empty list,
                // takeIf turns it into null and the text becomes "No events". Two accounts give
                // two blocks joined by the ====== separator.
                val eventsPerAccount = collector.eventsPerAccount.firstOrNull()
                val shareText = eventsPerAccount
                    ?.map {
                        "Events for account ${it.key}:\n\n " +
                            it.value.joinToString(separator = "\n\n")
                    }
                    ?.takeIf { it.isNotEmpty() }
                    ?.joinToString(separator = "\n\n======\n\n")
                    ?: "No events"
                // A plain-text send intent wrapped in a chooser, so the user picks the receiving
                // app.
                val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Currently stored Tracking2.0 events")
                    putExtra(Intent.EXTRA_TEXT, shareText)
                }
                val shareIntent = Intent.createChooser(sendIntent, "Share using")
                activity.startActivity(shareIntent)
            }
        }
    }

    /**
     * Persists the new state first, then greys out or re-enables the dependent controls to match.
     */
    private fun onTracking2Toggled(isEnabled: Boolean) {
        scope.launch {
            tracking2DataStoreManager.get().setIsEnabledByDebugDrawer(isEnabled)
            setTracking2ParamsEnabled()
        }
    }

    /**
     * Enabled state follows the switch itself, not the stored value; the dispatcher switch is
     * needed because every caller runs on the background scope.
     */
    private suspend fun setTracking2ParamsEnabled() = withContext(Dispatchers.Main) {
        val isTracking2Enabled = binding.debugTracking2EnabledSwitch.isChecked
        binding.debugTracking2MaxEventsToStore.isEnabled = isTracking2Enabled
        binding.debugTracking2BatchSize.isEnabled = isTracking2Enabled
        binding.debugTracking2ExpireThreshold.isEnabled = isTracking2Enabled
        binding.debugTracking2SendInterval.isEnabled = isTracking2Enabled
        binding.debugTracking2VisitInterval.isEnabled = isTracking2Enabled

        binding.tracking2StoreDummyEvent.isEnabled = isTracking2Enabled
        binding.tracking2FlushEventStorage.isEnabled = isTracking2Enabled
    }

    /**
     * Every watcher except the visit-interval one reads its own field on each change and saves
     * only non-empty input, so clearing a field leaves the stored value unchanged.
     */
    inner class Tracking2MaxEventsCountToStoreTextWatcher :
        AppSettingsModule.AfterTextChangedWatcher({
                val input = binding.debugTracking2MaxEventsToStore.text.toString()
                if (input.isNotEmpty()) {
                    // toInt() throws NumberFormatException on non-numeric input or on values
                    // beyond Int range, such as 3000000000; the scope logs it and nothing is
                    // stored.
                    scope.launch { tracking2DataStoreManager.get().setMaxEventCountToStoreByDebugDrawer(input.toInt()) }
                }
            }
        )

    inner class Tracking2BatchSizeTextWatcher :
        AppSettingsModule.AfterTextChangedWatcher({
                val input = binding.debugTracking2BatchSize.text.toString()
                if (input.isNotEmpty()) {
                    // Parsing happens inside the launched coroutine, so bad input reaches the
                    // scope's handler instead of the text callback.
                    scope.launch { tracking2DataStoreManager.get().setBatchSizeByDebugDrawer(input.toInt()) }
                }
            }
        )

    inner class Tracking2ExpireThresholdInMinutesTextWatcher :
        AppSettingsModule.AfterTextChangedWatcher({
                val input = binding.debugTracking2ExpireThreshold.text.toString()
                if (input.isNotEmpty()) {
                    scope.launch { tracking2DataStoreManager.get().setExpireThresholdInMinutesByDebugDrawer(input.toInt()) }
                }
            }
        )

    inner class Tracking2SendIntervalTextWatcher :
        AppSettingsModule.AfterTextChangedWatcher({
                val input = binding.debugTracking2SendInterval.text.toString()
                if (input.isNotEmpty()) {
                    scope.launch { tracking2DataStoreManager.get().setSendIntervalInSecondsByDebugDrawer(input.toInt()) }
                }
            }
        )

    /**
     * Unlike the other watchers, this one also writes when the field is empty, storing the
     * fallback.
     */
    inner class Tracking2VisitIntervalTextWatcher :
        AppSettingsModule.AfterTextChangedWatcher({
                val input = binding.debugTracking2VisitInterval.text.toString()
                // Empty input falls back to the default visit interval in seconds
                var interval = 1800
                if (input.isNotEmpty()) {
                    // Here toInt runs before launch, so non-numeric or out-of-range input throws
                    // in the text callback rather than reaching the scope's handler.
                    interval = input.toInt()
                }
                scope.launch { tracking2DataStoreManager.get().setVisitIntervalInSecondsByDebugDrawer(interval) }
            }
        )

    override fun onStop() {
    }
}
