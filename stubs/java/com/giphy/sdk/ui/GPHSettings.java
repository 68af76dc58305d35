// Stand-in for com.giphy.sdk.ui.GPHSettings (GIPHY UI SDK, not served): the settings the GIF dialog is made with.
package com.giphy.sdk.ui;

import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.themes.GridType;

import java.io.Serializable;

/**
 * Only stores the settings; none can be read back or changed, unlike the GIPHY SDK class, whose
 * properties have getters and setters.
 */
public class GPHSettings implements Serializable {
    private final GridType gridType;
    private final GPHTheme theme;
    private final GPHContentType[] mediaTypeConfig;
    private final boolean showConfirmationScreen;
    private final boolean showAttribution;
    private final RatingType rating;
    private final RenditionType renditionType;
    private final RenditionType confirmationRenditionType;

    public GPHSettings(GridType gridType, GPHTheme theme, GPHContentType[] mediaTypeConfig, boolean showConfirmationScreen,
                       boolean showAttribution, RatingType rating, RenditionType renditionType, RenditionType confirmationRenditionType) {
        this.gridType = gridType;
        this.theme = theme;
        this.mediaTypeConfig = mediaTypeConfig;
        this.showConfirmationScreen = showConfirmationScreen;
        this.showAttribution = showAttribution;
        this.rating = rating;
        this.renditionType = renditionType;
        this.confirmationRenditionType = confirmationRenditionType;
    }
}
