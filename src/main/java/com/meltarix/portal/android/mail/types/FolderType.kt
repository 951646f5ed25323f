/*
 * Models each mail folder kind as a singleton carrying an integer code, grouped into IMAP folders,
 * named virtual folders (filters and smart folders) and special views. Each group's companion
 * lazily gathers its singletons through Kotlin reflection, and the top-level list joins those
 * groups so codes and names can be mapped back to a singleton.
 */
package com.meltarix.portal.android.mail.types

sealed class FolderType(val value: Int) {
    sealed class ImapFolder(value: Int) : FolderType(value) {
        object Inbox : ImapFolder(0)
        object Drafts : ImapFolder(1)
        object Sent : ImapFolder(2)
        object Trash : ImapFolder(3)
        object Unknown : ImapFolder(6)
        object Outbox : ImapFolder(4)
        object Default : ImapFolder(7)
        object Archive : ImapFolder(8)
        object Spam : ImapFolder(5)

        companion object {
            /**
             * Built on first access; mapNotNull skips any sealed subclass that is not an object,
             * whose objectInstance is null.
             */
            val all: List<ImapFolder> by lazy {
                ImapFolder::class.sealedSubclasses
                    .mapNotNull { it.objectInstance }
            }
        }
    }

    /**
     * Open rather than sealed, so its list is assembled from the two sealed subtypes instead of
     * being found by reflection.
     */
    open class VirtualFolder(value: Int, val name: String) : FolderType(value) {
        companion object {
            val all: List<VirtualFolder> by lazy { SmartFolder.all + Filter.all }
        }
    }

    sealed class Filter(value: Int, name: String) : VirtualFolder(value, name) {
        object Unread : Filter(18, "unread")
        object Favorites : Filter(9, "favorites")

        companion object {
            val all: List<Filter> by lazy {
                Filter::class.sealedSubclasses
                    .mapNotNull { it.objectInstance }
            }
        }
    }

    sealed class SmartFolder(value: Int, name: String) : VirtualFolder(value, name) {
        object Newsletter : SmartFolder(10, "newsletter")
        object Contracts : SmartFolder(17, "contracts")
        object Orders : SmartFolder(11, "shopping")
        object Social : SmartFolder(14, "social")
        object General : SmartFolder(12, "general")

        companion object {
            val all: List<SmartFolder> by lazy {
                SmartFolder::class.sealedSubclasses
                    .mapNotNull { it.objectInstance }
            }
        }
    }

    sealed class Special(value: Int) : FolderType(value) {
        object UnifiedInbox : Special(-1)
        object Undefined : Special(-100)
        object UndefinedSmartFolder : Special(16)
        object Search : Special(15)


        companion object {
            val all: List<Special> by lazy {
                Special::class.sealedSubclasses
                    .mapNotNull { it.objectInstance }
            }
        }
    }

    companion object {
        val all: List<FolderType> by lazy { ImapFolder.all + VirtualFolder.all + Special.all }

        /**
         * Returns the first singleton whose code matches, e.g. 11 gives SmartFolder.Orders; a code
         * no singleton carries, such as 99, gives Special.Undefined.
         */
        fun fromValue(value: Int) = all.firstOrNull { it.value == value } ?: Special.Undefined

        /**
         * Only virtual folders carry names, so just those can match, e.g. "shopping" gives Orders,
         * while "orders" falls back to UndefinedSmartFolder.
         */
        fun fromName(name: String) = all.firstOrNull { it is VirtualFolder && it.name == name }
            ?: Special.UndefinedSmartFolder
    }
}
