/*
 * Stores whether the news area may open new windows, taken from the config document, and reads it
 * back with a default of true. A null news section leaves the stored value alone.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument

import dagger.Lazy

import timber.log.Timber

class NewsConfigBlock(
    val preferences: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        val news = configDocument.news
        if (news != null) {
            Timber.d("Got news configuration: %s", news.toString())
            val editor = preferences.get().edit()
            // A present news section without the field writes the default true, so an earlier
            // false is overwritten rather than kept.
            editor.putBoolean(NEWS_ALLOW_NEW_WINDOWS, news.allowNewWindows ?: DEFAULT_ALLOW_NEW_WINDOWS)
            editor.apply()
        }
    }

    override fun postConfigHook() {
        // No-Op
    }

    /**
     * Returns true until config has stored a value, matching the default used when the field is
     * missing.
     */
    fun allowNewWindows(): Boolean {
        return preferences.get().getBoolean(
            NEWS_ALLOW_NEW_WINDOWS,
            DEFAULT_ALLOW_NEW_WINDOWS
        )
    }

    companion object {
        private const val NEWS_ALLOW_NEW_WINDOWS = "news.allowNewWindows"
        const val DEFAULT_ALLOW_NEW_WINDOWS = true
    }
}
