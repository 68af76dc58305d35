/*
 * Enumerates content views reported to analytics, each carrying the fixed string tag returned by
 * tagForContentView.
 */
package com.calsavan.sugarwod.analytics;

public enum AnalyticsContentView {
    AFFILIATE_ACTIVITY_FEED("affiliate-activity-feed"),
    ATHLETE_ACTIVITY_FEED("athlete-activity-feed"),
    MOVEMENT_VIDEO("movement-video");

    private String tag;

    AnalyticsContentView(String tag) {
        this.tag = tag;
    }

    public String tagForContentView() {
        return tag;
    }
}
