/*
 * Draws one header view over the rows after they are drawn. The view is never attached to the
 * list, so each frame binds, measures, lays out and translates it by hand.
 */
package com.meltarix.portal.mail.maillist.view

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.view.adapter.StickyHeaderInterface

/**
 * Keeps the section header of the list's top row drawn at the top of the list (the header layout
 * [headerLayout], bound by [stickyHeaderInterface]); the next header pushes it up.
 */
class StickyHeaderItemDecoration(
    private val stickyHeaderInterface: StickyHeaderInterface,
    private val headerLayout: Int,
) : RecyclerView.ItemDecoration() {

    /**
     * Inflated on the first frame that needs a header and reused for every later one.
     */
    private var header: View? = null

    /**
     * The header's position drawn last; -1 while none is drawn.
     */
    var stickyHeaderPosition = -1
        private set

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val topChild = parent.getChildAt(0)
        val topPosition = topChild?.let(parent::getChildAdapterPosition) ?: RecyclerView.NO_POSITION
        // No child, an unattached top row or a negative section position means nothing is drawn
        // this frame.
        stickyHeaderPosition = if (topPosition == RecyclerView.NO_POSITION) -1 else stickyHeaderInterface.getHeaderPositionForItem(topPosition)
        if (stickyHeaderPosition < 0) {
            return
        }
        val header = header ?: LayoutInflater.from(parent.context).inflate(headerLayout, parent, false).also { header = it }
        stickyHeaderInterface.bindHeaderData(parent.context, header, stickyHeaderPosition)
        // Width is exactly the list's; height comes from the layout params, with wrap_content
        // measured unbounded.
        header.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, header.layoutParams.height),
        )
        header.layout(0, 0, parent.width, header.measuredHeight)
        // A later header row whose top lies from 1 up to just under the header's height pushes the
        // sticky one: with height 48 and top 30, it is drawn shifted by 30 − 48 = −18.
        val pushingHeader = (0 until parent.childCount).map(parent::getChildAt).firstOrNull { child ->
            val position = parent.getChildAdapterPosition(child)
            position > stickyHeaderPosition && stickyHeaderInterface.isHeader(position) && child.top in 1 until header.height
        }
        canvas.save()
        canvas.translate(0f, pushingHeader?.let { (it.top - header.height).toFloat() } ?: 0f)
        header.draw(canvas)
        canvas.restore()
    }
}
