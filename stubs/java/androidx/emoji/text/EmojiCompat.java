// Stand-in for androidx.emoji.text.EmojiCompat (not served; its downloadable emoji font can't be had): ready at once, process returns the text as is.
package androidx.emoji.text;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {
    public static final int REPLACE_STRATEGY_ALL = 1;

    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    /** Nothing to load here, so the config's init callbacks are told at once that it is ready. */
    public static EmojiCompat init(Config config) {
        sInstance = new EmojiCompat();
        for (InitCallback callback : config.initCallbacks) {
            callback.onInitialized();
        }
        return sInstance;
    }

    public static EmojiCompat get() {
        if (sInstance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return sInstance;
    }

    /** Without an emoji font there are no emoji spans to add: the text comes back as it is. */
    public CharSequence process(CharSequence charSequence, int start, int end, int maxEmojiCount, int replaceStrategy) {
        return charSequence;
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }

    public abstract static class Config {
        final List<InitCallback> initCallbacks = new ArrayList<>();

        public Config registerInitCallback(InitCallback initCallback) {
            initCallbacks.add(initCallback);
            return this;
        }
    }
}
