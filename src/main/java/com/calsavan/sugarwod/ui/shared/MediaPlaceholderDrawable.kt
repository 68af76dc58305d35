package com.calsavan.sugarwod.ui.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.calsavan.sugarwod.R

/**
 * Draws an icon above up to three lines of text. Positions are worked out in onBoundsChange, so
 * nothing is laid out until bounds are set.
 */
class MediaPlaceholderDrawable(
    context: Context,
    text: String = context.resources.getString(R.string.content_load_failed),
    icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_media_placeholder)
) : Drawable() {

    /**
     * Text to display in the placeholder
     */
    var text: String = text

    /**
     * Icon to display in the placeholder
     */
    var icon: Drawable? = icon

    /**
     * The size of the text
     */
    var textSize: Float
        get() = _textPaint.textSize
        set(v) {
            // Like a new text, this reaches the text layout only at the next bounds change.
            _textPaint.textSize = v
        }

    /**
     * The paint used to draw the placeholder text
     */
    private val _textPaint: TextPaint = TextPaint().apply {
        color = Color.parseColor("#4B4B4B")
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        // Requests bold on top of the loaded font.
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.circulartt_bold), Typeface.BOLD)
        // Default size in px.
        textSize = 44f
    }

    /**
     * Layout in charge of rendering the placeholder text
     */
    private var _textLayout: StaticLayout = createTextLayout(text, bounds, _textPaint)

    /**
     * The Y position to draw the placeholder text
     */
    private var _textYPos: Float = 0f

    /**
     * Initialize a new instance of [MediaPlaceholderDrawable]
     */
    init {
        // SRC_IN keeps the icon's shape and fills it with one colour. A later setColorFilter
        // replaces this tint.
        icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextCompat.getColor(context, R.color.black_disabled_opaque), /* color */
            BlendModeCompat.SRC_IN /* mode */
        )
    }

    /**
     * Apply layout to the placeholder drawable when the bounds are set
     *
     * @param bounds The bounds of the placeholder
     */
    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)

        // Bail if the bounds were not provided
        if (bounds == null) {
            // Keeps the previous layout and positions.
            return
        }

        // Create the text layout based on the provided bounds and text paint
        _textLayout = createTextLayout(text, bounds, _textPaint)

        // Determine Y position of the text based on the placeholder bounds
        _textYPos = (
                if (_textLayout.height > bounds.height() / 2) {
                    (bounds.height() * 2 / 3f) - (_textLayout.height / 2)
                } else {
                    (bounds.height() * 3 / 4f) - (_textLayout.height / 2)
                }
                )

        // Determine the centerline of the placeholder based on the Y position of the text
        val centerline = (_textYPos / 2).toInt()

        // Set the bounds of the icon around the centerline
        icon?.let {
            // Example: bounds 600 px tall with a 100 px text layout. 100 is not over 300, so the
            // text top is 450 - 50 = 400. The centerline is 200 and the radius 100, so the icon
            // spans 100..300 vertically. Text taller than half the bounds is raised to two-thirds
            // instead.
            val radius = centerline / 2
            it.setBounds(
                (bounds.width() / 2) - radius, // left
                centerline - radius, // top
                (bounds.width() / 2) + radius, // right
                centerline + radius // bottom
            )
        }
    }

    /**
     * Draw the placeholder drawable
     *
     * @param canvas The canvas the placeholder will be drawn on
     */
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Save/restore keeps the text translation from leaking to the caller's canvas.
        canvas.save()

        // Draw the icon
        icon?.draw(canvas)

        // Draw the text
        canvas.translate(bounds.exactCenterX(), _textYPos)
        // The icon was drawn before the translation, in bounds coordinates.
        _textLayout.draw(canvas)

        // Restore canvas
        canvas.restore()
    }

    /**
     * Alpha is applied to both the icon and the text.
     */
    override fun setAlpha(alpha: Int) {
        icon?.alpha = alpha
        _textPaint.alpha = alpha
        invalidateSelf()
    }

    /**
     * Apply a color filter to the placeholder drawable
     *
     * @param filter The filter to be applied
     */
    override fun setColorFilter(filter: ColorFilter?) {
        // Replaces the SRC_IN tint set in init for the icon.
        _textPaint.colorFilter = filter
        icon?.colorFilter = filter
        invalidateSelf()
    }

    /**
     * Only the icon and text pixels are painted, so the rest is transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Create a static text layout for this placeholder drawable
     *
     * @param text The text being rendered
     * @param bounds The placeholder bounds
     * @param paint The paint used to render the text
     * @return The text layout
     */
    private fun createTextLayout(text: CharSequence, bounds: Rect, paint: TextPaint): StaticLayout {
        // 90% of the width, e.g. 400 px bounds give 360 px lines.
        val boundsWidth = bounds.width() * 0.9f
        // Only the Builder path caps lines at 3 and ellipsizes. The older constructor lays out
        // every line.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder
                .obtain(text, 0, text.length, paint, boundsWidth.toInt())
                .setLineSpacing(0.0f, 1.25f)
                .setEllipsizedWidth(boundsWidth.toInt())
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(3)
                .build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(text, paint, boundsWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.25f, 0f, true)
        }
    }
}
