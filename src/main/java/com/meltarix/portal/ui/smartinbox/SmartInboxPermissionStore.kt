package com.meltarix.portal.ui.smartinbox

import android.content.Context

/**
 * The constant's name is part of the stored key, so renaming it loses the permissions saved under
 * the old name.
 */
enum class PermissionType { SI_SMART_INBOX }

/**
 * Read back with valueOf, so a stored name not listed here throws.
 */
enum class PermissionStatus { VALID, EXPIRED }

data class SmartInboxPermission(val type: PermissionType, val state: PermissionStatus)

/**
 * The smart-inbox permissions the accounts' users gave, kept in the preferences file
 * "smart_inbox_permissions" as "<account uuid>.<type>" → status name.
 */
class SmartInboxPermissionStore(private val context: Context) {

    /**
     * Null when the user gave none.
     */
    fun readPermission(accountUuid: String, type: PermissionType): SmartInboxPermission? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("$accountUuid.$type", null)
            ?.let { SmartInboxPermission(type, PermissionStatus.valueOf(it)) }

    private companion object {
        const val PREFERENCES = "smart_inbox_permissions"
    }
}
