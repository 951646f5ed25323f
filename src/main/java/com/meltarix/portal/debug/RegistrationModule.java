/*
 * Debug drawer panel for overriding the external registration URL, backed by the
 * registration_debug preferences. The override checkbox is saved immediately on each change. The
 * URL text is saved only by storeDebugSettings when the drawer closes or stops, and onOpened
 * reloads both values.
 */
package com.meltarix.portal.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import de.web.mobile.android.mail.R;

import io.palaima.debugdrawer.base.DebugModuleAdapter;

/**
 * Debug module to debug external registration urls.
 */
public class RegistrationModule extends DebugModuleAdapter {

    private final SharedPreferences preferences;
    private EditText registrationUrlEditText;
    private CheckBox overrideEnabledView;

    public RegistrationModule(Context context) {
        preferences = context.getSharedPreferences("registration_debug", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.registration_debug_module, container, false);

        registrationUrlEditText = view.findViewById(R.id.debug_registration_url);
        overrideEnabledView = view.findViewById(R.id.debug_registration_override_enabled);

        // When onOpened calls setChecked with the stored value, this listener fires only if the
        // state actually changes, and then it writes back that same stored value.
        overrideEnabledView.setOnCheckedChangeListener((compoundButton, isChecked) ->
            preferences.edit().putBoolean("registration_override_debug_enabled", isChecked).apply());


        return view;
    }

    @Override
    public void onOpened() {
        registrationUrlEditText.setText(preferences.getString("registration_debug_url", ""));
        overrideEnabledView.setChecked(preferences.getBoolean("registration_override_debug_enabled", false));
    }

    @Override
    public void onClosed() {
        storeDebugSettings();
    }

    private void storeDebugSettings() {
        // Only the URL is written here, because the checkbox value is already stored by its
        // listener.
        preferences.edit()
            .putString("registration_debug_url", registrationUrlEditText.getText().toString())
            .apply();
    }

    @Override
    public void onStop() {
        storeDebugSettings();
    }
}
