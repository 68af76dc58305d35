// Stand-in for androidx.emoji.text.FontRequestEmojiCompatConfig (not served): the config made from a downloadable-font request.
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
    }
}
