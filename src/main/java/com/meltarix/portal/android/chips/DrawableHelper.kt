/*
 * Rasterizes a vector drawable at its intrinsic pixel size. It draws the vector once onto an
 * ARGB_8888 bitmap through a canvas, then wraps that bitmap as a drawable.
 */
package com.meltarix.portal.android.chips

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable

object DrawableHelper {
    @JvmStatic
    fun convertVectorDrawableToBitmapDrawable(context: Context, vectorDrawable: VectorDrawable): BitmapDrawable {
        // The intrinsic width and height must be positive, because createBitmap throws for zero or
        // negative sizes.
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return BitmapDrawable(context.resources, bitmap)
    }
}
