/*
 * Stores unverified-login obligations per account as a JSON array string in one private
 * SharedPreferences file, keyed by the account's uuid. addNotification reads the account's array,
 * appends and writes it back, and getLastAccountNotificationSince reads the same array and picks
 * by createdAt.
 */
package com.meltarix.portal.android.securityverification.notification.data

import android.content.Context
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.unverifiedlogin.UnverifiedLoginObligation
import org.json.JSONArray
import org.json.JSONObject

/**
 * The unverified-login notifications the app received, kept per account in SharedPreferences.
 */
class SecurityNotificationRepository(context: Context) {

    private val storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)

    /**
     * An obligation whose id is already stored is appended again; nothing deduplicates.
     */
    fun addNotification(obligation: UnverifiedLoginObligation) {
        val stored = read(obligation.accountId).put(
            JSONObject()
                .put("id", obligation.id)
                .put("device", obligation.device)
                .put("createdAt", obligation.createdAt),
        )
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next read sees the entry.
        storage.edit().putString(obligation.accountId.uuid, stored.toString()).apply()
    }

    /**
     * The newest notification of the account created at or after [timestamp], or null.
     */
    fun getLastAccountNotificationSince(accountId: AccountId, timestamp: Long): UnverifiedLoginObligation? {
        val stored = read(accountId)
        // E.g. entries created at 100, 250 and 300 with timestamp 200 keep 250 and 300 and return
        // 300; on equal times maxByOrNull keeps the first.
        return (0 until stored.length())
            .map { stored.getJSONObject(it) }
            .filter { it.getLong("createdAt") >= timestamp }
            .maxByOrNull { it.getLong("createdAt") }
            ?.let { UnverifiedLoginObligation(it.getString("id"), accountId, it.getString("device"), it.getLong("createdAt")) }
    }

    /**
     * A missing key reads as "[]", an empty array, so a fresh account yields null rather than an
     * error.
     */
    private fun read(accountId: AccountId) = JSONArray(storage.getString(accountId.uuid, "[]"))

    private companion object {
        const val STORAGE_NAME = "security_notifications"
    }
}
