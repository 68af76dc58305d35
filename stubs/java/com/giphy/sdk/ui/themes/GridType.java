// Stand-in for com.giphy.sdk.ui.themes.GridType (GIPHY UI SDK, not served): the GIF dialog's grid layout.
package com.giphy.sdk.ui.themes;

public enum GridType {
    waterfall
}
