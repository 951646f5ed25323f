/*
 * Debug drawer panel for overriding mail sync paging. It shows a checkbox and two number fields
 * loaded from the debug.targeting preferences. storeDebugSettings writes them back, and both
 * onClosed and onStop call it. The views are filled only once, in onCreateView.
 */
package com.meltarix.portal.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import de.web.mobile.android.mail.R;

import io.palaima.debugdrawer.base.DebugModuleAdapter;

import timber.log.Timber;

public class MailSyncModule extends DebugModuleAdapter {

    private EditText maxSyncPointOverride;
    private EditText pageSizeOverride;
    private CheckBox debugMailSyncOverrideCheckbox;
    private final SharedPreferences preferences;
    private final Context context;

    public MailSyncModule(Context context) {
        this.preferences = context.getSharedPreferences("debug.targeting", Context.MODE_PRIVATE);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.debug_module_mail_sync_content, container, false);

        debugMailSyncOverrideCheckbox = view.findViewById(R.id.debug_mail_sync_override);
        maxSyncPointOverride = view.findViewById(R.id.debug_mail_sync_max_sync_point);
        pageSizeOverride = view.findViewById(R.id.debug_mail_sync_page_size);

        // When nothing is stored yet, the defaults are 100 for the max sync point and 10 for the
        // page size, which pass the check made on save.
        maxSyncPointOverride.setText(String.valueOf(preferences.getInt("mail_sync_debug_max_sync_point", 100)));
        pageSizeOverride.setText(String.valueOf(preferences.getInt("mail_sync_debug_page_size", 10)));
        debugMailSyncOverrideCheckbox.setChecked(preferences.getBoolean("mail_sync_debug_override", false));

        return view;
    }

    private void storeDebugSettings() {
        try {
            int pageSize = Integer.parseInt(pageSizeOverride.getText().toString());
            int maxSyncPoint = Integer.parseInt(maxSyncPointOverride.getText().toString());
            // All three values are written together only when the max sync point exceeds the page
            // size. For example, 100 over 10 is stored, but 50 against 50 leaves every stored
            // value unchanged, the checkbox included, and shows no message.
            if (maxSyncPoint > pageSize) {
                preferences.edit().putBoolean("mail_sync_debug_override", debugMailSyncOverrideCheckbox.isChecked())
                    .putInt("mail_sync_debug_max_sync_point", maxSyncPoint)
                    .putInt("mail_sync_debug_page_size", pageSize).apply();
            }
        } catch (NumberFormatException e) {
            // An empty or non-numeric field ends up here, so nothing is saved and a long toast
            // asks for a valid number.
            Timber.d(e, "MailSync debug settings failed");
            Toast.makeText(context, "You should enter a valid number for MailSync debug settings",
                Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClosed() {
        storeDebugSettings();
    }

    @Override
    public void onStop() {
        storeDebugSettings();
    }
}
