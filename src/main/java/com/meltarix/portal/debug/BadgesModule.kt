/*
 * Debug drawer panel with one checkbox that turns the news badge debug mode on or off in
 * AttentionMessageSharedPreferences. Each checkbox change is written through at once.
 */
package com.meltarix.portal.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AttentionMessageSharedPreferences

import de.web.mobile.android.mail.R

import io.palaima.debugdrawer.base.DebugModuleAdapter

class BadgesModule(
    private val attentionMessageSharedPreferences: AttentionMessageSharedPreferences,
) :
    DebugModuleAdapter() {
    private lateinit var showBadgeInNewsCheckBox: CheckBox

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        ComponentProvider.getApplicationComponent().inject(this)
        val view = inflater.inflate(R.layout.debug_module_badges, parent, false)
        showBadgeInNewsCheckBox = view.findViewById(R.id.showBadgeInNewsCheckBox)
        showBadgeInNewsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            attentionMessageSharedPreferences.activateDebugNewsBadgeMode(isChecked)
        }

        return view
    }

    /**
     * The stored mode is re-read on every open so the checkbox matches it. Setting isChecked here
     * also fires the listener from onCreateView, which writes the same value back.
     */
    override fun onOpened() {
        showBadgeInNewsCheckBox.isChecked =
            attentionMessageSharedPreferences.getDebugNewsBadgeMode()
    }
}
