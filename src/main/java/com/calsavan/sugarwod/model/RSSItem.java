/*
 * Models a TBRSSItem record: one entry from an RSS feed, keyed by a dateInteger, with an optional
 * image URL and a stored feed title. The two static methods build queries for a single date, one
 * for items flagged isHQ and one for a particular feed. Both convert the Date with
 * Util.integerFromDate so that it can match the stored dateInteger.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.Util;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("TBRSSItem")
public class RSSItem extends ParseObject {

    public static final class K {
        public static final String title = "title";

        public static final String dateInteger = "dateInteger";

        public static final String rssFeed = "rssFeed";
        public static final String rssFeedTitle = "rssFeedTitle";

        public static final String imageURL = "imageURL";

        public static final String isHQ = "isHQ";

        public static final String affiliate = "affiliate";
    }

    public static final String tag = "TBRSSItem";

    public RSSItem() {
        super();
    }

    public RSSItem(String objectId) {
        super(objectId);
    }

    /**
     * Null when no image URL is stored.
     */
    public String getImageURL() {
        return has(K.imageURL) ? getString(K.imageURL) : null;
    }

    /**
     * Returns an empty string rather than null when the feed title is absent, so callers can
     * display the result directly.
     */
    public String getRSSFeedTitle() { return has(K.rssFeedTitle) ? getString(K.rssFeedTitle) : ""; }


    /**
     * Query all HQ RSS items for a given date
     */
    static public ParseQuery<RSSItem> queryRSSItemsForHQ(Date date) {
        ParseQuery<RSSItem> query = ParseQuery.getQuery(RSSItem.class);
        query.whereEqualTo(K.isHQ, true);
        // An equality test on the converted integer, so only items whose dateInteger equals the
        // value derived from date match; this is not a range.
        query.whereEqualTo(K.dateInteger, Util.integerFromDate(date));

        return query;
    }

    /**
     * Query all RSS items for a given RSS feed and date
     */
    static public ParseQuery<RSSItem> queryRSSItemsForFeed(RSSFeed rssFeed, Date date) {
        ParseQuery<RSSItem> query = ParseQuery.getQuery(RSSItem.class);
        query.whereEqualTo(K.rssFeed, rssFeed);
        // Same single-date match as the HQ query, restricted to items pointing at the given feed.
        query.whereEqualTo(K.dateInteger, Util.integerFromDate(date));

        return query;
    }
}
