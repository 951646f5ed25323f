/*
 * Debug drawer panel that overrides swipe-to-upsell behaviour for testing: a checkbox, a variant
 * field and a swipe-count field each write into the debug preferences as soon as they change.
 * onCreateView inflates the layout and wires the listeners, so it must run before onOpened, which
 * reloads all three widgets from the stored values each time the drawer opens.
 */
package com.meltarix.portal.debug

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences
import de.web.mobile.android.mail.R
import io.palaima.debugdrawer.base.DebugModuleAdapter

class Swipe2UpsellModule(private val swipe2UpsellDebugPreferences: Swipe2UpsellDebugPreferences): DebugModuleAdapter() {

    private lateinit var variantEditText: EditText
    private lateinit var swipe2UpsellCheckbox: CheckBox
    private lateinit var numberOfSwipeEditText: EditText

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        ComponentProvider.getApplicationComponent().inject(this)
        val view = inflater.inflate(R.layout.debug_module_swipe2upsell, parent, false)
        initUpsellVariant(view)
        initSwipeToUpsell(view)
        return view
    }

    private fun initSwipeToUpsell(view: View) {
        swipe2UpsellCheckbox = view.findViewById(R.id.debug_swipe_2_upsell_switch)
        swipe2UpsellCheckbox.setOnCheckedChangeListener { _, isChecked ->
            swipe2UpsellDebugPreferences.setSwipe2UpsellDebugOverride(isChecked)
        }

        // Clearing the field stores nothing, so the previous count stays in effect; typing "12"
        // stores 12, and "007" stores 7, which onOpened later shows as "7".
        numberOfSwipeEditText = view.findViewById(R.id.number_of_swipes_text)
        numberOfSwipeEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    // Non-numeric or out-of-range input such as "99999999999" is not stored.
                    s.toString().toIntOrNull()?.let(swipe2UpsellDebugPreferences::setNumberOfSwipes)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no op
            }

        })
    }

    private fun initUpsellVariant(view: View) {
        variantEditText = view.findViewById(R.id.variant_text)
        variantEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text is skipped, so a cleared variant field keeps the last stored variant.
                if (s != null && s.isNotEmpty()) {
                    swipe2UpsellDebugPreferences.setVariant(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no op
            }

        })
    }

    /**
     * Setting the widgets here can fire the listeners above, which then write the same values back
     * to the preferences.
     */
    override fun onOpened() {
        swipe2UpsellCheckbox.isChecked = swipe2UpsellDebugPreferences.isSwipe2UpsellEnabled
        variantEditText.setText(swipe2UpsellDebugPreferences.variant)
        numberOfSwipeEditText.setText(swipe2UpsellDebugPreferences.numberOfSwipes.toString())
    }
}
