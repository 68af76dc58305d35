/*
 * Sets up EmojiCompat with a downloadable emoji font and replaces emoji in text, falling back to
 * the unchanged text whenever that is not possible. The two methods share only the isInitialized
 * flag, which the init callback sets. safeReplaceAllEmojis does nothing until
 * initWithDefaultConfig has been called and its font load has finished.
 */
package com.calsavan.sugarwod.emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import com.calsavan.sugarwod.R

object SugarEmojiCompat {
    private val TAG = SugarEmojiCompat::class.java.simpleName
    private var isInitialized = false

    /** Before basically using emoji stuff, initialize with this! */
    @JvmStatic
    @JvmOverloads
    fun initWithDefaultConfig(context: Context, callback: (() -> Unit)? = null) {
        val cfg = FontRequestEmojiCompatConfig(
            context, FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
            )
        ).apply {
            registerInitCallback(object : EmojiCompat.InitCallback() {
                override fun onInitialized() {
                    // Set only on success. onFailed is not overridden, so after a failed font load
                    // the flag stays false and text passes through unchanged.
                    isInitialized = true
                    callback?.invoke()
                }
            })
        }

        EmojiCompat.init(cfg)
    }

    /** If when you call this method EmojiCompat has not been initialized, this
     *  method will return the original text with no changes */
    @JvmStatic
    fun safeReplaceAllEmojis(sequence: CharSequence): CharSequence {
        return if (isInitialized) {
            try {
                // REPLACE_STRATEGY_ALL turns even emoji the system font could draw into
                // EmojiSpans. Passing the length as the max count effectively sets no limit.
                EmojiCompat.get().process(
                    sequence,
                    0,
                    sequence.length,
                    sequence.length,
                    EmojiCompat.REPLACE_STRATEGY_ALL
                )
            } catch (ignore: Exception) {
                // Any processing error falls back to the original text instead of failing the
                // caller.
                sequence
            }
        }
        else {
            sequence
        }
    }

}
