/*
 * Text view that gives emoji-only text its own pixel text size and all other text the default
 * size. Both sizes are read once from attributes at construction, and init and every setText call
 * reapply the size matching the text.
 */
package com.calsavan.sugarwod.ui.shared

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.emoji.widget.EmojiAppCompatTextView
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.extensions.containsOnlyEmoji

class SugarEmojiTextView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = android.R.attr.textViewStyle
) : EmojiAppCompatTextView(context, attrs, defStyle) {

    private val _defaultTextSize: Float
    private val _emojiTextSize: Float

    init {
        val appearance = context.obtainStyledAttributes(attrs, R.styleable.SugarEmojiTextView)
        // Without android:textSize, falls back to the size of a freshly built AppCompatTextView.
        _defaultTextSize = appearance.getDimensionPixelSize(
            R.styleable.SugarEmojiTextView_android_textSize, /* index */
            AppCompatTextView(context).textSize.toInt() /* defValue */
        ).toFloat()
        // Without emojiTextSize, emoji-only text keeps the default size.
        _emojiTextSize = appearance.getDimensionPixelSize(
            R.styleable.SugarEmojiTextView_emojiTextSize, /* index */
            _defaultTextSize.toInt() /* defValue */
        ).toFloat()
        appearance.recycle()
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFor(text))
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFor(text))
        super.setText(text, type)
    }

    // Null text gets the default size.
    private fun textSizeFor(text: CharSequence?): Float =
        if (text != null && text.containsOnlyEmoji) _emojiTextSize else _defaultTextSize
}
