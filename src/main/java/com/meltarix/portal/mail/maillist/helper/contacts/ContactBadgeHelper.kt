package com.meltarix.portal.mail.maillist.helper.contacts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails

/**
 * Draws a row's contact badge: the sender's initial on a circle whose colour the name picks, or a
 * check mark on grey for a selected row.
 */
class ContactBadgeHelper(private val context: Context) {

    /**
     * Bitmap width and height; radius and text size are half of it, e.g. 40 px gives 20 each.
     */
    private val size = context.resources.getDimensionPixelSize(R.dimen.mail_list_contact_badge_size)
    /**
     * Recoloured on every createBadge call, so badges are drawn one at a time.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = size / 2f
    }

    fun createBadge(name: String, selected: Boolean): Drawable {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val radius = size / 2f
        // Lowercasing gives "Anna" and "anna" one colour; floorMod keeps negative hashes in range,
        // e.g. -7 gives 5 where % gives -1.
        circlePaint.color = if (selected) SELECTED_COLOR else COLORS[Math.floorMod(name.lowercase().hashCode(), COLORS.size)]
        canvas.drawCircle(radius, radius, radius, circlePaint)
        // Leading quotes or spaces are skipped; a name with no letter or digit shows "?".
        val text = if (selected) CHECK_MARK else name.firstOrNull { it.isLetterOrDigit() }?.uppercase() ?: "?"
        // Centres the text vertically: the baseline goes half the text's height below the middle.
        canvas.drawText(text, radius, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Shows the badge for the selection state. With an animation whose start state differs, the
     * badge flips from that state to the new one.
     */
    fun bindBadge(badgeView: ImageView, name: String, selected: Boolean, animationDetails: ContactBadgeAnimationDetails) {
        // cancel drops a pending end action, so an earlier flip can't set its badge on this reused
        // view.
        badgeView.animate().cancel()
        badgeView.rotationY = 0f
        if (animationDetails.shouldAnimate && animationDetails.selected != selected) {
            badgeView.setImageDrawable(createBadge(name, animationDetails.selected))
            // The badge is swapped while the view is edge-on at 90°, then turns from -90° to 0°:
            // 240 ms in all.
            badgeView.animate().rotationY(90f).setDuration(FLIP_HALF_MILLIS).withEndAction {
                badgeView.setImageDrawable(createBadge(name, selected))
                badgeView.rotationY = -90f
                badgeView.animate().rotationY(0f).setDuration(FLIP_HALF_MILLIS)
            }
        } else {
            badgeView.setImageDrawable(createBadge(name, selected))
        }
    }

    private companion object {
        const val FLIP_HALF_MILLIS = 120L
        const val CHECK_MARK = "\u2713"
        val SELECTED_COLOR = Color.rgb(0x75, 0x75, 0x75)
        val COLORS = intArrayOf(
            Color.rgb(0xe5, 0x39, 0x35),
            Color.rgb(0x8e, 0x24, 0xaa),
            Color.rgb(0x1e, 0x88, 0xe5),
            Color.rgb(0x00, 0x89, 0x7b),
            Color.rgb(0x43, 0xa0, 0x47),
            Color.rgb(0xf4, 0x51, 0x1e),
        )
    }
}
