/*
 * Draws a bitmap into a new ARGB_8888 bitmap of the requested width.
 */
package com.calsavan.sugarwod.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorInt

/** Scales and optionally tints a bitmap */
fun Bitmap.scaleAndTint(
    size: Int = this.width,
    @ColorInt color: Int? = null
): Bitmap {
    // Keeps the aspect ratio. A 200x100 source with size 50 gives 50 / 2.0 = 25 rows.
    val targetHeight = (size / (this.width.toFloat() / this.height)).toInt()
    val bitmap = Bitmap.createBitmap(size, targetHeight, Bitmap.Config.ARGB_8888)
    val tintPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    // SRC_IN keeps each pixel's alpha but replaces its colour, so the shape is recoloured solid.
    if (color != null) tintPaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

    Canvas(bitmap).run {
        // The clip of a fresh canvas is the whole bitmap, so the source is stretched to fill it.
        val targetRect = clipBounds
        drawBitmap(this@scaleAndTint, null, targetRect, tintPaint)
    }

    return bitmap
}
