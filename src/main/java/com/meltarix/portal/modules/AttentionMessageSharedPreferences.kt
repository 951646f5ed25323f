/*
 * Stores one debug switch, the news badge mode, in the private preferences file attention_message.
 * It reads as off until set, and apply() makes a set value readable at once.
 */
package com.meltarix.portal.modules

import android.content.Context

/**
 * The modules' attention-message settings: the debug drawer's news badge mode.
 */
class AttentionMessageSharedPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("attention_message", Context.MODE_PRIVATE)

    fun activateDebugNewsBadgeMode(isActive: Boolean) = preferences.edit().putBoolean(DEBUG_NEWS_BADGE_MODE, isActive).apply()

    fun getDebugNewsBadgeMode(): Boolean = preferences.getBoolean(DEBUG_NEWS_BADGE_MODE, false)

    private companion object {
        const val DEBUG_NEWS_BADGE_MODE = "debug_news_badge_mode"
    }
}
