package androidx.recyclerview.selection

/**
 * Stand-in for AndroidX's recyclerview-selection SelectionTracker (which no registry here
 * serves), with the members the app calls: the selected keys, which a list selects and deselects
 * one at a time.
 */
open class SelectionTracker<K> {

    private val selection = linkedSetOf<K>()

    fun isSelected(key: K?): Boolean = key in selection

    /**
     * True when [key] was not selected before.
     */
    fun select(key: K): Boolean = selection.add(key)

    /**
     * True when [key] was selected before.
     */
    fun deselect(key: K): Boolean = selection.remove(key)
}
