/*
 * Registry of integer and string folder-type codes for mail: default folders, smart inbox
 * categories and virtual folders. It also holds the sets that group these codes and small
 * predicates that decide, per code, whether deletion can be undone, swiping works or the filter
 * button shows. The IntDef annotations only drive lint checks when compiling; at run time every
 * check is a plain int comparison or a set lookup. The name/type maps are built from
 * FolderType.VirtualFolder.all when the object is first initialised.
 */
package com.meltarix.portal.android.mail.types

import androidx.annotation.IntDef
import androidx.annotation.VisibleForTesting

object FolderTypes {

    /**
     * Source-only lint annotation: an Int marked with it may only receive one of the constants
     * listed here, and nothing is checked at run time.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FOLDER_TYPE_INBOX,
        FOLDER_TYPE_DRAFTS,
        FOLDER_TYPE_SENT,
        FOLDER_TYPE_OUTBOX,
        FOLDER_TYPE_TRASH,
        FOLDER_TYPE_SPAM,
        FOLDER_TYPE_UNKNOWN,
        FOLDER_TYPE_DEFAULT,
        FOLDER_TYPE_ARCHIVE,
        FOLDER_TYPE_UNIFIED_INBOX,
        FOLDER_TYPE_SOCIAL_MEDIA,
        FOLDER_TYPE_NEWSLETTER,
        FOLDER_TYPE_ORDERS,
        FOLDER_TYPE_CONTRACTS,
        FOLDER_TYPE_GENERAL,
        FOLDER_TYPE_SEARCH,
        FOLDER_TYPE_UNDEFINED_SMART_FOLDER,
        FOLDER_TYPE_UNDEFINED,
    )
    annotation class FolderType

    /**
     * Lists the same six codes as SMART_INBOX_FOLDER_TYPES, so both have to change together when a
     * smart category is added.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FOLDER_TYPE_SOCIAL_MEDIA,
        FOLDER_TYPE_NEWSLETTER,
        FOLDER_TYPE_GENERAL,
        FOLDER_TYPE_ORDERS,
        FOLDER_TYPE_CONTRACTS,
        FOLDER_TYPE_UNDEFINED_SMART_FOLDER,
    )
    annotation class SmartInboxFolderType

    @Retention(AnnotationRetention.SOURCE)
    annotation class VirtualFolderType

    // Used for default folders
    const val FOLDER_TYPE_INBOX = 0
    const val FOLDER_TYPE_DRAFTS = 1
    const val FOLDER_TYPE_SENT = 2
    const val FOLDER_TYPE_TRASH = 3
    const val FOLDER_TYPE_OUTBOX = 4
    const val FOLDER_TYPE_SPAM = 5
    const val FOLDER_TYPE_UNKNOWN = 6
    const val FOLDER_TYPE_DEFAULT = 7
    const val FOLDER_TYPE_ARCHIVE = 8
    const val FOLDER_TYPE_FAVORITES = 9

    // Used for smart inbox folders
    const val FOLDER_TYPE_NEWSLETTER = 10
    const val FOLDER_TYPE_ORDERS = 11
    const val FOLDER_TYPE_GENERAL = 12
    const val FOLDER_TYPE_SOCIAL_MEDIA = 14

    /**
     * The codes are not in numeric order (contracts is 17, the undefined smart folder is 16), so
     * range checks on them would not hold; use the sets below instead.
     */
    const val FOLDER_TYPE_CONTRACTS = 17
    const val FOLDER_TYPE_UNDEFINED_SMART_FOLDER = 16

    const val FOLDER_TYPE_UNDEFINED = -100

    const val FOLDER_TYPE_UNIFIED_INBOX = -1

    // Used for temporary virtual folders
    const val FOLDER_TYPE_SEARCH = 15
    const val FOLDER_TYPE_UNREAD = 18

    const val VIRTUAL_FOLDER_TYPE_UNREAD = "unread"
    const val VIRTUAL_FOLDER_TYPE_FAVORITES = "favorites"

    /**
     * Contains the logical combinations of folders that are treated as if they are the same in the smart inbox logic.
     */
    val UNIFIED_INBOX_FOLDERS = setOf(FOLDER_TYPE_INBOX, FOLDER_TYPE_UNKNOWN)

    /**
     * Holds the ten regular codes 0 through 9; unified inbox, search, unread and undefined are in
     * neither this set nor the smart one.
     */
    val NON_SMARTINBOX_FOLDER_TYPES = setOf(
        FOLDER_TYPE_FAVORITES,
        FOLDER_TYPE_INBOX,
        FOLDER_TYPE_DRAFTS,
        FOLDER_TYPE_SENT,
        FOLDER_TYPE_TRASH,
        FOLDER_TYPE_OUTBOX,
        FOLDER_TYPE_SPAM,
        FOLDER_TYPE_UNKNOWN,
        FOLDER_TYPE_DEFAULT,
        FOLDER_TYPE_ARCHIVE
    )

    val SMART_INBOX_FOLDER_TYPES = setOf(
        FOLDER_TYPE_NEWSLETTER,
        FOLDER_TYPE_GENERAL,
        FOLDER_TYPE_SOCIAL_MEDIA,
        FOLDER_TYPE_ORDERS,
        FOLDER_TYPE_CONTRACTS,
        FOLDER_TYPE_UNDEFINED_SMART_FOLDER
    )

    /**
     * Only four categories, in this order; unlike SMART_INBOX_FOLDER_TYPES, contracts and the
     * undefined smart folder are left out.
     */
    @JvmField
    @VisibleForTesting
    val SMART_INBOX_FOLDERS = listOf(
        FOLDER_TYPE_NEWSLETTER,
        FOLDER_TYPE_GENERAL,
        FOLDER_TYPE_SOCIAL_MEDIA,
        FOLDER_TYPE_ORDERS
    )

    /**
     * The folder types which require that only one smart inbox should be able to be enabled/disabled at a time AKA smart inbox switch.
     * It makes no sense to leave smart inbox enabled for one of them and disabled for the other.
     */
    val FOLDER_TYPES_WITH_ONE_INBOX_SWITCH = setOf(
        FOLDER_TYPE_INBOX,
        FOLDER_TYPE_GENERAL
    )

    const val SMART_FOLDER_TYPE_NEWSLETTER = "newsletter"
    /**
     * The orders category uses the string "shopping", which does not match the constant's name.
     */
    const val SMART_FOLDER_TYPE_ORDERS = "shopping"
    const val SMART_FOLDER_TYPE_GENERAL = "general"
    const val SMART_FOLDER_TYPE_SOCIAL = "social"
    const val SMART_FOLDER_TYPE_CONTRACTS = "contracts"

    /**
     * Built from each VirtualFolder entry's value and name; if two entries share a value, toMap
     * keeps the later one.
     */
    val FOLDER_TYPE_TO_NAME: Map<Int, String> =
        com.meltarix.portal.android.mail.types.FolderType.VirtualFolder.all.map { Pair(it.value, it.name) }.toMap()

    /**
     * Inverse of FOLDER_TYPE_TO_NAME; if two types share a name, associate keeps the last type
     * seen.
     */
    @JvmField
    @VisibleForTesting
    val FOLDER_NAME_TO_TYPE: Map<String, Int> =
        FOLDER_TYPE_TO_NAME.entries.associate { (type, name) -> name to type }

    @VisibleForTesting
    val nonSmartInboxFolderTypes: Set<Int> = NON_SMARTINBOX_FOLDER_TYPES

    @VisibleForTesting
    val smartInboxFolderTypes: Set<Int> = SMART_INBOX_FOLDER_TYPES

    /**
     * The two sets share no code, so the union has 16 entries.
     */
    @VisibleForTesting
    val allFolderTypes: Set<Int> = nonSmartInboxFolderTypes + smartInboxFolderTypes

    @JvmStatic
    fun isVirtualFolderType(folderType: Int): Boolean {
        // True only when fromValue maps the int to a filter (unread, favorites); regular, smart
        // inbox and unmapped values all give false.
        return com.meltarix.portal.android.mail.types.FolderType.fromValue(folderType) is
            com.meltarix.portal.android.mail.types.FolderType.Filter
    }

    /**
     * False only for spam and trash; any other int, including unlisted ones, gives true.
     */
    fun isDeletionUndoable(folderType: Int): Boolean {
        return folderType != FOLDER_TYPE_SPAM && folderType != FOLDER_TYPE_TRASH
    }

    fun isSwipeEnabledFolder(folderType: Int): Boolean {
        return folderType != FOLDER_TYPE_DRAFTS && folderType != FOLDER_TYPE_OUTBOX
    }

    fun shouldFilterButtonBeVisible(folderType: Int): Boolean {
        return FOLDER_TYPE_OUTBOX != folderType && FOLDER_TYPE_SPAM != folderType
    }

    @JvmStatic
    fun convertVirtualFolderTypeToFolderType(folderType: String): Int {
        return com.meltarix.portal.android.mail.types.FolderType.fromName(folderType).value
    }

    /**
     * Plain set lookup: 17 (contracts) gives true, while 0 (inbox) and 15 (search) give false.
     */
    @JvmStatic
    fun isSmartInboxFolderType(folderType: Int) = SMART_INBOX_FOLDER_TYPES.contains(folderType)
}
