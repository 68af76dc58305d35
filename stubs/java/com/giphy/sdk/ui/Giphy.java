// Stand-in for com.giphy.sdk.ui.Giphy (GIPHY UI SDK, not served): the GIF service can't be reached from here, so there is nothing to configure.
package com.giphy.sdk.ui;

import android.content.Context;

public class Giphy {
    public static void configure(Context context, String apiKey) {
    }
}
