/*
 * Gathers swiped items into one undo batch: while the undo UI is shown, each new item joins the
 * batch, otherwise the batch starts over. Every add shows the UI with a copy of the batch.
 */
package com.meltarix.portal.util

class SwipeUndoHandler<T>(private val callback: SwipeUndoHandlerCallback<T>) {

    private val currentUndoables: MutableList<T> = mutableListOf()

    fun addUndoable(undoable: T) {
        if (!callback.isUndoUiCurrentlyShown()) {
            currentUndoables.clear()
        }
        currentUndoables.add(undoable)
        showUi()
    }

    private fun showUi() = callback.showUndoUi(ArrayList(currentUndoables))

    fun discardUndos() = currentUndoables.clear()

    interface SwipeUndoHandlerCallback<T> {

        fun showUndoUi(undoables: List<T>)
        fun isUndoUiCurrentlyShown(): Boolean
    }
}
