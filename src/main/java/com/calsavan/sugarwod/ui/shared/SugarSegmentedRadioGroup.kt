/*
 * Draws a rounded border around a RadioGroup and styles each added RadioButton as a flat segment.
 * The constructor reads the styled attributes, fills the group's own background with the border
 * color and pads it by the border width, so the padding shows as border. onSizeChanged builds two
 * paths from the view size. draw and dispatchDraw stroke the border path and clip to the inner
 * path before painting. Both rely on onSizeChanged having run first. onViewAdded removes the radio
 * circle and tints each button. It also resets child margins so neighbouring segments are
 * separated by gaps of border color.
 */
package com.calsavan.sugarwod.ui.shared

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.calsavan.sugarwod.R

/**
 * Radio button group that allows for a border width and color to be set on the layout.
 */
class SugarSegmentedRadioGroup(context: Context, attrs: AttributeSet) : RadioGroup(context, attrs) {

    /**
     * Inner rounded rectangle, inset by the full border width, that content is clipped to.
     */
    private val _clipPath = Path()
    /**
     * Rounded rectangle along the centre line of the border stroke.
     */
    private val _borderPath = Path()
    private val _cornerRadius: Float
    private val _borderWidth: Float
    @ColorInt private val _borderColor: Int
    /**
     * Null when the attribute is absent, in which case button text colors are left as they are.
     */
    @ColorInt private val _checkedTextColor: Int?
    @ColorInt private val _backgroundColor: Int?
    private val _borderPaint: Paint

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SugarSegmentedRadioGroup)
        _cornerRadius = array.getDimension(R.styleable.SugarSegmentedRadioGroup_sugarsrg_cornerRadius, 2f)
        _borderWidth = array.getDimension(R.styleable.SugarSegmentedRadioGroup_sugarsrg_borderWidth, 0f)
        // Defaults to black when no border color is given.
        _borderColor = array.getColor(R.styleable.SugarSegmentedRadioGroup_sugarsrg_borderColor, ContextCompat.getColor(context, android.R.color.black))
        _checkedTextColor = if (array.hasValue(R.styleable.SugarSegmentedRadioGroup_sugarsrg_checkedTextColor)) {
            array.getColor(R.styleable.SugarSegmentedRadioGroup_sugarsrg_checkedTextColor, ContextCompat.getColor(context, R.color.white_primary))
        } else {
            null
        }
        _backgroundColor = if (array.hasValue(R.styleable.SugarSegmentedRadioGroup_sugarsrg_backgroundColor)) {
            array.getColor(R.styleable.SugarSegmentedRadioGroup_sugarsrg_backgroundColor, ContextCompat.getColor(context, R.color.sugar_background))
        } else {
            null
        }
        array.recycle()

        // The padding set next leaves this background visible around the edges and between
        // segments.
        setBackgroundColor(_borderColor)
        // The float width is truncated, so a 2.7px border gives 2px padding.
        setPadding(_borderWidth.toInt(), _borderWidth.toInt(), _borderWidth.toInt(), _borderWidth.toInt())

        _borderPaint = Paint().apply {
            color = _borderColor
            strokeWidth = _borderWidth
            style = Paint.Style.STROKE
        }
    }

    /**
     * Rebuilds both paths whenever the size changes; they are empty until the first layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Inner clip radius: corner radius reduced by half the border width, never negative
        val edgeRadius = (_cornerRadius - _borderWidth / 2).let { if (it < 0) 0f else it }

        _clipPath.reset()
        // For example, radius 8 and border 4 give an inner radius of 6 on the rectangle from (4,4)
        // to (w-4,h-4).
        _clipPath.addRoundRect(RectF(_borderWidth, _borderWidth, w - _borderWidth, h - _borderWidth), edgeRadius, edgeRadius, Path.Direction.CW)
        _clipPath.close()

        val strokeOffset = _borderWidth / 2
        _borderPath.reset()
        // The stroke is centred on this path, so a 4px stroke at offset 2 covers 0 to 4 from the
        // edge.
        _borderPath.addRoundRect(RectF(strokeOffset, strokeOffset, w - strokeOffset, h - strokeOffset), _cornerRadius, _cornerRadius, Path.Direction.CW)
        _borderPath.close()
    }

    override fun draw(canvas: Canvas) {
        val p = canvas.save()
        canvas.drawPath(_borderPath, _borderPaint)
        // The border stroke is drawn before this clip, so it stays outside the clipped area.
        canvas.clipPath(_clipPath)
        super.draw(canvas)
        canvas.restoreToCount(p)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val p = canvas.save()
        canvas.drawPath(_borderPath, _borderPaint)
        canvas.clipPath(_clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(p)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)

        (child as? RadioButton)?.let {
            // Removes the radio circle so only the text and background remain.
            it.buttonDrawable = null

            // Create color state list for tint
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
            )
            // Checked segments take black_disabled_opaque; unchecked ones take the configured
            // background.
            val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.black_disabled_opaque),
                    _backgroundColor ?: ContextCompat.getColor(context, R.color.sugar_background)
            )
            val tintList = ColorStateList(states, colors)
            // A plain rectangle gives the tint list a surface to color.
            val backgroundDrawable = ShapeDrawable(RectShape())
            it.background = backgroundDrawable
            ViewCompat.setBackgroundTintList(it, tintList)

            // Create color state list for text color
            _checkedTextColor?.let { textColor ->
                val textStates = arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                )
                // A ColorStateList takes the first matching state, so the pressed color wins over
                // checked.
                val textColorList = intArrayOf(
                        0xDDD4D4D4.toInt(),
                        textColor,
                        ContextCompat.getColor(context, R.color.black_disabled)
                )
                it.setTextColor(ColorStateList(textStates, textColorList))
            }
        }

        // Called for every added child, because the former last child now needs a right margin.
        updateChildMargins()
    }

    private fun updateChildMargins() {
        children.forEachIndexed { index, view ->
            val leftMargin = if (index > 0) (_borderWidth.toInt() / 2) else 0
            val rightMargin = if (index < childCount - 1) (_borderWidth.toInt() / 2) else 0
            (view.layoutParams as? LinearLayout.LayoutParams)?.setMargins(leftMargin, 0, rightMargin, 0)
        }
    }
}
