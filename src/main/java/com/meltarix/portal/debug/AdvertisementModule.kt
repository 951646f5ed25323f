/*
 * Builds a debug drawer panel for ad-related debug settings, all kept in one private
 * SharedPreferences file. onCreateView inflates the binding, shows the current inbox ad timeout
 * from the config block, and then runs a series of init and setup methods. Each of those methods
 * loads a stored value into its widget and attaches a listener that writes changes straight back.
 * The timeout and forced layer text fields are saved only by storeSettings, when the drawer closes
 * or stops. The expiry offset is saved by its own button. Because binding is lateinit, every
 * method that touches it needs onCreateView to have run first.
 */
package com.meltarix.portal.debug

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.gms.ads.MobileAds
import com.meltarix.portal.mail.databinding.AdvertismentDebugModuleBinding
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.PermissionPlayOutBackButtonMode
import com.meltarix.portal.manager.PermissionPlayOutMode
import com.meltarix.portal.repository.InboxAdsRepository

import io.palaima.debugdrawer.base.DebugModuleAdapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class AdvertisementModule(
    context: Context,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    internal val inboxAdsRepository: InboxAdsRepository,
    backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : DebugModuleAdapter() {

    private lateinit var binding: AdvertismentDebugModuleBinding
    /**
     * This scope is used only to delete all inbox ads, so the repository call runs on the injected
     * dispatcher (IO by default) rather than on the click thread.
     */
    private val scope = CoroutineScope(backgroundDispatcher)
    /**
     * These arrays back both spinner adapters, so a spinner position indexes the same entry here
     * and matches the enum ordinal passed to setSelection.
     */
    private val pppModeItems = PermissionPlayOutMode.values()
    private val pppBackButtonModeItems = PermissionPlayOutBackButtonMode.values()

    private val preferences: SharedPreferences = context.getSharedPreferences(
        ADVERTISEMENT_DEBUG_PREFERENCES,
        Context.MODE_PRIVATE,
    )
    private val pppModeAdapter =
        ArrayAdapter(context, android.R.layout.simple_spinner_item, pppModeItems).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    private val pppBackButtonModeAdapter =
        ArrayAdapter(context, android.R.layout.simple_spinner_item, pppBackButtonModeItems).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        binding = AdvertismentDebugModuleBinding.inflate(inflater, parent, false)
        // This shows the live config value, not the stored IBA_DEBUG_TIMEOUT_DEBUG key;
        // storeSettings later writes whatever is in this field to that key.
        binding.debugIbaTimeout.setText(advertisementConfigBlock.getInboxAdTimeout().toString())

        initPPPDebugSettings()
        initDebugInterstitialAdCheckBox()
        initDebugIbaOnDemand()
        initAdInspectionButton()
        initIsSetIBAsExpiryDateEnabled()
        initDebugExpiryDateForAds()

        return binding.root
    }

    private fun initIsSetIBAsExpiryDateEnabled() = binding.apply {
        // The checkbox is set before its listener is attached, so this restore fires no callback;
        // the call on the next line applies the enable state once at startup.
        chkEnableSetIbaExpiryDate.isChecked = preferences.getBoolean(IS_SET_IBA_EXPIRY_DATE_ENABLE, false)
        enableIBAsExpiryWhenChecked(chkEnableSetIbaExpiryDate.isChecked)
        chkEnableSetIbaExpiryDate.setOnCheckedChangeListener { _, isChecked ->
            enableIBAsExpiryWhenChecked(isChecked)
        }
    }

    /**
     * This keeps the expiry field, its save button and the stored flag in step: unchecking
     * disables both controls and persists false.
     */
    private fun enableIBAsExpiryWhenChecked(isChecked: Boolean) = binding.apply {
        edDebugIbaExpireAt.isEnabled = isChecked
        btnSaveNewExpireAt.isEnabled = isChecked
        preferences.edit().putBoolean(IS_SET_IBA_EXPIRY_DATE_ENABLE, isChecked).apply()
    }

    private fun initDebugExpiryDateForAds() = binding.apply {
        edDebugIbaExpireAt.hint = "Milliseconds to add to current time"
        // This shows the raw stored number, or 0 when nothing has been saved yet.
        edDebugIbaExpireAt.setText(preferences.getLong(DEBUG_IBA_EXPIRE_AT, 0L).toString())
        btnSaveNewExpireAt.setOnClickListener {
            val msg = try {
                // Empty or non-numeric text throws, which is caught below and shown in the toast,
                // and the old value stays stored. For example, "60000" is saved as 60000L, while
                // "1.5" fails.
                val expiredAt = edDebugIbaExpireAt.text?.toString()!!.toLong()
                preferences.edit()
                    .putLong(DEBUG_IBA_EXPIRE_AT, expiredAt)
                    .apply()
                "Saved successfully!"
            } catch (e: Exception) {
                Timber.d(e, "couldn't save iba expire at")
                "couldn't save iba expire at, ${e.message}"
            }
            Toast.makeText(binding.root.context, msg, Toast.LENGTH_LONG).show()
        }
        btnAdIbaDeleteAllAds.setOnClickListener {
            scope.launch {
                inboxAdsRepository.deleteAllInboxAds()
            }
        }
    }

    /**
     * The listener is attached before the adapter and selection are set, so the restored selection
     * can be reported back here and simply rewrites the same value.
     */
    private fun setupPPPModeSpinner() = binding.apply {
        debugPppMode.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    preferences.edit()
                        .putString(PPP_DEBUG_MODE, pppModeItems[position].toString())
                        .apply()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            },
        )
        debugPppMode.adapter = pppModeAdapter
        // When nothing has been stored, parseValue receives an empty string, and the ordinal of
        // whatever it returns becomes the initial position.
        debugPppMode.setSelection(PermissionPlayOutMode.parseValue(preferences.getString(PPP_DEBUG_MODE, "")!!).ordinal)
    }

    private fun setupPPPBackButtonSpinner() = binding.apply {
        pppBackButtonAllowed.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    preferences.edit()
                        .putString(PPP_BACK_BUTTON_ALLOWED, pppBackButtonModeItems[position].toString())
                        .apply()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            },
        )
        pppBackButtonAllowed.adapter = pppBackButtonModeAdapter
        pppBackButtonAllowed.setSelection(
            PermissionPlayOutBackButtonMode
                .parseValue(preferences.getString(PPP_BACK_BUTTON_ALLOWED, "")!!)
                .ordinal,
        )
    }

    private fun initPPPDebugSettings() = binding.apply {
        setupPPPModeSpinner()
        setupPPPBackButtonSpinner()
        // The value is restored before the listener is attached, so restoring does not trigger a
        // write.
        bypassPppTimeout.setChecked(preferences.getBoolean(PPP_DEBUG_TIMEOUT_BYPASS, false))
        bypassPppTimeout.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit()
                .putBoolean(PPP_DEBUG_TIMEOUT_BYPASS, isChecked)
                .apply()
        }
        // Only the text is restored here; edits are persisted by storeSettings, not by a listener.
        pppForcedLayer.setText(preferences.getString(PPP_DEBUG_FORCED_LAYER_OVERRIDE, ""))
    }

    private fun initDebugInterstitialAdCheckBox() = binding.apply {
        debugInterstitialAd.setChecked(preferences.getBoolean(DEBUG_INTERSTITIAL_AD, false))
        debugInterstitialAd.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit()
                .putBoolean(DEBUG_INTERSTITIAL_AD, isChecked)
                .apply()
        }
    }

    private fun initDebugIbaOnDemand() = binding.apply {
        debugIbaOnDemand.setChecked(preferences.getBoolean(DEBUG_IBA_ON_DEMAND, false))
        debugIbaOnDemand.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit()
                .putBoolean(DEBUG_IBA_ON_DEMAND, isChecked)
                .apply()
        }
    }

    /**
     * Saving on both close and stop keeps text edits whichever way the panel goes away.
     */
    override fun onClosed() {
        storeSettings()
    }

    override fun onStop() {
        storeSettings()
    }

    private fun storeSettings() = binding.apply {
        try {
            // A bad timeout throws, shows the exception message, and leaves the previous stored
            // timeout in place. The forced layer save below still runs because it sits outside the
            // try.
            val timeout = debugIbaTimeout.text.toString().toLong()
            preferences.edit()
                .putLong(IBA_DEBUG_TIMEOUT_DEBUG, timeout)
                .apply()
        } catch (e: Exception) {
            Timber.d(e, "couldn't save timeout")
            Toast.makeText(debugIbaTimeout.context.applicationContext, e.message, Toast.LENGTH_LONG).show()
        }

        preferences.edit()
            .putString(PPP_DEBUG_FORCED_LAYER_OVERRIDE, pppForcedLayer.text.toString())
            .apply()
    }

    /**
     * This reads preferences directly, so it works even if the panel's view was never created.
     */
    fun isDebugInterstitialToggleOn(): Boolean =
        preferences.getBoolean(DEBUG_INTERSTITIAL_AD, false)

    private fun initAdInspectionButton() = binding.apply {
        adInspection.setOnClickListener {
            // The callback gets an error object on failure and null otherwise; only failures are
            // logged and shown to the user.
            MobileAds.openAdInspector(adInspection.context) {
                it?.run {
                    Timber.e(toString())
                    Toast.makeText(adInspection.context.applicationContext, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        /**
         * This is the file name for every preference key in this object.
         */
        const val ADVERTISEMENT_DEBUG_PREFERENCES: String = "debug.advertisement"
        const val IBA_DEBUG_TIMEOUT_DEBUG = "iba_debug_timeout"
        const val IS_SET_IBA_EXPIRY_DATE_ENABLE = "is_set_iba_expiry_date_enabled"

        const val PPP_DEBUG_MODE = "ppp_debug_mode"
        const val PPP_BACK_BUTTON_ALLOWED = "ppp_back_button"
        const val PPP_DEBUG_TIMEOUT_BYPASS = "ppp_debug_timeout_bypass"
        const val PPP_DEBUG_FORCED_LAYER_OVERRIDE = "ppp_debug_forced_override"

        const val DEBUG_INTERSTITIAL_AD = "debug_interstitial_ad"
        const val DEBUG_IBA_ON_DEMAND = "iba_on_demand"
        const val DEBUG_IBA_EXPIRE_AT = "iba_debug_expire_at"
    }
}
