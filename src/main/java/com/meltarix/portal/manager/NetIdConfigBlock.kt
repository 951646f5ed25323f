/*
 * Saves the four NetId login headlines and texts from the config document and returns them as
 * nullable strings. A null NetId section leaves earlier texts in place. Writes are committed
 * synchronously; the SuppressLint annotation silences the lint warning about using commit instead
 * of apply. Each getter returns null until a value has been stored.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument

import dagger.Lazy
import dagger.Reusable

import timber.log.Timber

@Reusable
@SuppressLint("ApplySharedPref")
class NetIdConfigBlock(
    val preferences: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        val netId = configDocument.netId
        if (netId != null) {
            Timber.d("Got NetId configuration: %s", netId.toString())
            val editor = preferences.get().edit()
            // If a text is null, putString with null acts as a removal of that key, so its getter
            // returns null again.
            editor.putString(SOFT_LOGIN_HEADLINE, netId.softLoginHeadline)
            editor.putString(SOFT_LOGIN_TEXT, netId.softLoginText)
            editor.putString(HARD_LOGIN_HEADLINE, netId.hardLoginHeadline)
            editor.putString(HARD_LOGIN_TEXT, netId.hardLoginText)
            // commit blocks until the texts are written, so they are stored when
            // persistConfiguration returns.
            editor.commit()
        }
    }

    override fun postConfigHook() {
    }

    fun getSoftLoginHeadline(): String? = getText(SOFT_LOGIN_HEADLINE)
    fun getSoftLoginText(): String? = getText(SOFT_LOGIN_TEXT)
    fun getHardLoginHeadline(): String? = getText(HARD_LOGIN_HEADLINE)
    fun getHardLoginText(): String? = getText(HARD_LOGIN_TEXT)

    /**
     * All four getters share this lookup; null is the default for a missing key.
     */
    private fun getText(key: String): String? = preferences.get().getString(key, null)

    companion object {
        private const val SOFT_LOGIN_HEADLINE = "netid.softlogin.headline"
        private const val SOFT_LOGIN_TEXT = "netid.softlogin.text"
        private const val HARD_LOGIN_HEADLINE = "netid.hardlogin.headline"
        private const val HARD_LOGIN_TEXT = "netid.hardlogin.text"
    }
}
