// Stand-in for androidx.emoji.text.EmojiSpan (not served): the span EmojiCompat puts on an emoji; this stand-in never adds one.
package androidx.emoji.text;

import android.text.style.ReplacementSpan;

public abstract class EmojiSpan extends ReplacementSpan {
}
