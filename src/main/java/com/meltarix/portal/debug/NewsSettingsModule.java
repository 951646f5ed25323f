/*
 * Debug drawer panel for news settings. Two checkboxes and two text fields mirror four keys in the
 * "magazine" preferences, and a button sends a sample news push through the app's modules manager.
 * The fields are bound in onCreateView, so it must run before the other callbacks. They are
 * refreshed from preferences on every open and written back by onClosed and onStop with identical
 * edits.
 */
package com.meltarix.portal.debug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

import io.palaima.debugdrawer.base.DebugModuleAdapter;

/**
 * News app specific debug settings.
 */
public class NewsSettingsModule extends DebugModuleAdapter {

    /**
     * Preference base name for news debug settings.
     */
    public static final String NEWS_DEBUG_PREFERENCES = "magazine";

    /**
     * Preference key for debug url switch.
     */
    public static final String NEWS_DEBUG_URL_SWITCH = "magazine_debug_url_switch";

    /**
     * Preference key for no external jump switch
     */
    public static final String NEWS_NO_EXTERNAL_JUMP_SWITCH = "magazine_debug_stay_in_app_switch";

    /**
     * Preference key for base url.
     */
    public static final String NEWS_BASE_URL = "magazine_base_url";

    /**
     * Preference key for no external jump host.
     */
    public static final String NEWS_NO_JUMP_HOST = "magazine_no_jump_host";

    private final SharedPreferences preferences;

    private CheckBox debugNewsUrlSwitch;
    private CheckBox debugNoExternalJumpSwitch;
    private EditText debugNewsUrl;
    private EditText debugNewsNoJumpHost;

    public NewsSettingsModule(Context context) {
        // Only the preferences are kept; the context is not stored, and createTestNotification
        // reaches the modules manager through ComponentProvider instead.
        preferences = context.getSharedPreferences(NEWS_DEBUG_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.news_debug_module, container, false);
        debugNewsUrlSwitch = view.findViewById(R.id.debug_news_base_url_switch);
        debugNoExternalJumpSwitch = view.findViewById(R.id.debug_news_no_external_jump_switch);
        debugNewsUrl = view.findViewById(R.id.debug_news_base_url);
        debugNewsNoJumpHost = view.findViewById(R.id.debug_news_no_jump_host);

        view.findViewById(R.id.debug_news_create_test_notification).setOnClickListener(v -> createTestNotification());

        return view;
    }

    @Override
    public void onOpened() {
        // Reloading on every open, not only at creation, makes the fields show what is currently
        // stored. Missing keys fall back to unchecked and empty text.
        debugNewsUrlSwitch.setChecked(preferences.getBoolean(NEWS_DEBUG_URL_SWITCH, false));
        debugNoExternalJumpSwitch.setChecked(preferences.getBoolean(NEWS_NO_EXTERNAL_JUMP_SWITCH, false));
        debugNewsUrl.setText(preferences.getString(NEWS_BASE_URL, ""));
        debugNewsNoJumpHost.setText(preferences.getString(NEWS_NO_JUMP_HOST, ""));
    }

    @Override
    public void onClosed() {
        // All four values go into one editor batch that is applied asynchronously, so they change
        // together. Empty text is saved as an empty string rather than removed.
        preferences.edit()
            .putString(NEWS_BASE_URL, debugNewsUrl.getText().toString())
            .putBoolean(NEWS_DEBUG_URL_SWITCH, debugNewsUrlSwitch.isChecked())
            .putString(NEWS_NO_JUMP_HOST, debugNewsNoJumpHost.getText().toString())
            .putBoolean(NEWS_NO_EXTERNAL_JUMP_SWITCH, debugNoExternalJumpSwitch.isChecked())
            .apply();
    }

    @Override
    public void onStop() {
        // These are the same four writes as in onClosed, so the settings also persist when the
        // drawer stops without closing. A change to the key set has to be made in both places.
        preferences.edit()
            .putString(NEWS_BASE_URL, debugNewsUrl.getText().toString())
            .putBoolean(NEWS_DEBUG_URL_SWITCH, debugNewsUrlSwitch.isChecked())
            .putString(NEWS_NO_JUMP_HOST, debugNewsNoJumpHost.getText().toString())
            .putBoolean(NEWS_NO_EXTERNAL_JUMP_SWITCH, debugNoExternalJumpSwitch.isChecked())
            .apply();
    }

    private void createTestNotification() {
        // Builds an Intent with action "Push" whose extras mimic a push payload: the type is NEWS,
        // plus a sample message and an event-url article link.
        Intent intent = new Intent("Push");
        Bundle bundle = new Bundle();
        bundle.putString("type", "NEWS");
        bundle.putString("message", "Biden verspricht Impfstoff für alle Erwachsenen bis Ende Mai");
        bundle.putString("event-url",
            "https://www.news.example/magazine/politik/us-politik/biden-verspricht-impfstoff-erwachsenen-mai-35592286");
        intent.putExtras(bundle);

        // The intent is not sent as a system broadcast; it goes straight to
        // passPushMessageToAllModules together with the extras above.
        ComponentProvider.getApplicationComponent().getMailApplication().getModulesManager()
            .passPushMessageToAllModules(intent);
    }
}
