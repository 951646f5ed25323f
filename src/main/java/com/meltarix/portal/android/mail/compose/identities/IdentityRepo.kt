package com.meltarix.portal.android.mail.compose.identities

import android.content.Context
import org.json.JSONArray

/**
 * A sender identity of an account (its address), with its signature.
 */
data class ComposeIdentity(val accountId: Long, val signature: String, val email: String)

/**
 * The accounts' compose identities, kept in the preferences file "compose_identities" as a JSON
 * list under "identities" ({accountId, email, signature, …}).
 */
class IdentityRepo(context: Context) {

    private val storage = context.getSharedPreferences("compose_identities", Context.MODE_PRIVATE)

    fun getComposeIdentities(): List<ComposeIdentity> {
        // A missing key reads as "[]", which gives an empty list.
        val identities = JSONArray(storage.getString(KEY_IDENTITIES, "[]"))
        return (0 until identities.length()).map { index ->
            identities.getJSONObject(index).run {
                // accountId is required, and getLong throws JSONException without it. A missing
                // signature or email becomes an empty string.
                ComposeIdentity(getLong("accountId"), optString("signature"), optString("email"))
            }
        }
    }

    /**
     * Gives [identity] (its account's identity with its address) [signature]; returns when it is
     * stored.
     */
    fun updateIdentitySignatureBlocking(identity: ComposeIdentity, signature: String) {
        val identities = JSONArray(storage.getString(KEY_IDENTITIES, "[]"))
        for (index in 0 until identities.length()) {
            // Every entry matching both account and address gets the signature, not just the
            // first.
            identities.getJSONObject(index)
                .takeIf { it.getLong("accountId") == identity.accountId && it.optString("email") == identity.email }
                ?.put("signature", signature)
        }
        // commit() writes synchronously, so this returns only after the write. With no match, the
        // list is rewritten unchanged.
        storage.edit().putString(KEY_IDENTITIES, identities.toString()).commit()
    }

    private companion object {
        const val KEY_IDENTITIES = "identities"
    }
}
