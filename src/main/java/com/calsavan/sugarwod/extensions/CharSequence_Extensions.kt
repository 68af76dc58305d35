/*
 * Text helpers for emoji-only detection, initials, file extensions and alphanumeric checks.
 */
package com.calsavan.sugarwod.extensions

import android.text.Spannable
import androidx.emoji.text.EmojiSpan
import com.calsavan.sugarwod.emoji.SugarEmojiCompat
import java.util.Locale

val CharSequence.containsOnlyEmoji: Boolean
    get() {
        if (this.isEmpty()) return false
        // If EmojiCompat is not initialised, this returns the input unchanged. Then no EmojiSpans
        // are found and the result is false.
        val spanned = SugarEmojiCompat.safeReplaceAllEmojis(this)
        if (spanned is Spannable) {
            val spans = spanned.getSpans(0, spanned.length, EmojiSpan::class.java)
            val emojiCharCount =
                spans.sumBy {
                    spanned.getSpanEnd(it) - spanned.getSpanStart(it)
                }

            // Only true when the spans cover every char. Two emoji of 2 UTF-16 chars each give 4
            // == length 4.
            return emojiCharCount == spanned.length
        }
        return false
    }

val CharSequence.initials: CharSequence
    get() {
        val words = this.split(' ')
        // Repeated spaces produce empty words, and firstOrNull drops them. So "ann  lee" gives
        // "AL".
        return words.mapNotNull { it.firstOrNull()?.toString() }
            .fold("") {so_far, next -> "$so_far$next"}
            .uppercase(Locale.getDefault())
    }

val CharSequence.extension: CharSequence?
    get() {
        // Takes the text after the last dot. "a.tar.gz" gives "gz", while "file." and "a.b c" give
        // null because the suffix is empty or not alphanumeric.
        return if (this.contains('.')) this.subSequence(this.lastIndexOf('.').inc(), this.length).toString()
            .takeIf {
                it.isAlphanumeric()
            }
        else null
    }

fun CharSequence.isAlphanumeric(): Boolean {
    return (0 until this.length).all { Character.isLetterOrDigit(this[it]) } && this.isNotEmpty()
}
