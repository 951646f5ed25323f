package com.meltarix.portal.android.onlinestorage.shares.picker

/**
 * An entry of the picker's grid.
 */
sealed class PickerItem {
    /**
     * An app to share with, by its activity.
     */
    data class AppItem(val packageName: String, val className: String, val label: String) : PickerItem()
}

/**
 * Only AppItem is passed, the one item kind there is.
 */
interface OnPickerItemClickListener {
    fun onPickerItemClicked(pickerItem: PickerItem.AppItem)
}

/**
 * Told when the hosting activity's enter animation is done.
 */
interface OnEnterAnimationCompleteListener {
    fun onEnterAnimationCompleted()
}
