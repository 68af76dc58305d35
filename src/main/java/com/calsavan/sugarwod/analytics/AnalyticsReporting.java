/*
 * Contract for sinks that record analytics events and content views.
 */
package com.calsavan.sugarwod.analytics;

public interface AnalyticsReporting {

    void trackEvent(AnalyticsEvent event);
    void trackContentView(AnalyticsContentViewEvent contentViewEvent);
}
