package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable

/**
 * Keeps how the app asks for a rating. Without a rating section it asks no one.
 */
@Reusable
class RatingTypeConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun postConfigHook() {
        // Nothing to do here.
    }

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A document without a rating section stores null, which removes the key, so
        // shouldStartInAppFlow turns false.
        preferences.get().edit().putString(SETTING_RATING_TYPE, configDocument.rating?.type).apply()
    }

    /**
     * Only the exact type "inApp" starts the in-app flow; any other type or none does not.
     */
    fun shouldStartInAppFlow(): Boolean = preferences.get().getString(SETTING_RATING_TYPE, null) == RATING_TYPE_IN_APP

    private companion object {
        const val SETTING_RATING_TYPE = "rating.type"
        const val RATING_TYPE_IN_APP = "inApp"
    }
}
