// Stand-in for com.giphy.sdk.ui.themes.GPHTheme (GIPHY UI SDK, not served): the GIF dialog's theme.
package com.giphy.sdk.ui.themes;

public enum GPHTheme {
    Light
}
