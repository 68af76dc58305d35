/*
 * Describes one viewed piece of content to report, and renders it as a comma-joined line for debug
 * logging.
 */
package com.calsavan.sugarwod.analytics

import java.util.Locale

class AnalyticsContentViewEvent(
    val contentView: AnalyticsContentView,
    val contentId: String,
    val contentName: String? = null
) {
    override fun toString(): String =
        contentView.tagForContentView() + ", " +
                contentId + ", " +
                contentName?.lowercase(Locale.ROOT)
}
