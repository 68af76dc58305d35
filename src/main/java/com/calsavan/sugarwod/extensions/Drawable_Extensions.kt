/*
 * Drawable helpers that render to a bitmap at a chosen width, recolour it, or tint the drawable
 * itself.
 */
package com.calsavan.sugarwod.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.toBitmap

fun Drawable.toBitmap(
    size: Int = this.intrinsicWidth
): Bitmap =
    this.toBitmap(size,
        (size / (this.intrinsicWidth.toFloat() / this.intrinsicHeight)).toInt(),
        Bitmap.Config.ARGB_8888)

fun Drawable.toColoredBitmap(
    size: Int = this.intrinsicWidth,
    @ColorInt color: Int
): Bitmap {
    val bitmap: Bitmap = this.toBitmap(size = size)
    // A second bitmap of the same size is needed because the tint is applied while drawing the
    // first one onto it.
    val result =
        Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val tintPaint = Paint().apply {
        style = Paint.Style.FILL
        // SRC_IN gives every non-transparent pixel the colour and keeps its alpha.
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    Canvas(result).drawBitmap(bitmap, 0f, 0f, tintPaint)

    return result
}

fun Drawable.fill(@ColorInt color: Int) {
    // Changes this drawable in place instead of returning a tinted copy.
    this.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
