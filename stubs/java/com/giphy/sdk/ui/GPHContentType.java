// Stand-in for com.giphy.sdk.ui.GPHContentType (GIPHY UI SDK, not served): the content tabs of the GIF dialog.
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif, sticker, text, recents
}
