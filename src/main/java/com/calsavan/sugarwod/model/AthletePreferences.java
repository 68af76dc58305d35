/*
 * Wraps a Parse row of per-athlete settings: profile visibility, which push notifications are
 * enabled, and when comment and fistbump notifications were last viewed. Getters read columns by
 * the names in K and setters put values into the object, where changes stay local until the object
 * is saved. Visibility is stored as an integer and converted through Athlete.VisibilityLevel in
 * both directions, with a default when nothing is stored.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName(AthletePreferences.tag)
public final class AthletePreferences extends ParseObject {

    /**
     * Parse class name that the annotation binds to this subclass.
     */
    public static final String tag = "TBAthletePreferences";

    /**
     * Column names shared by the accessors below and by any queries on this table.
     */
    public static final class K {
        public static final String objectId                      = "objectId";
        public static final String createdAt                     = "createdAt";
        public static final String updatedAt                     = "updatedAt";

        public static final String athlete                       = "athlete";
        public static final String affiliate                     = "affiliate";

        public static final String visibility                    = "visibility";

        public static final String pushNotificationNewAffiliateMember               = "pushNotificationNewAffiliateMember";
        public static final String pushNotificationPublishScheduledWorkoutHQ        = "pushNotificationPublishScheduledWorkoutHQ";
        public static final String pushNotificationPublishScheduledWorkoutAffiliate = "pushNotificationPublishScheduledWorkoutAffiliate";
        public static final String pushNotificationNewFistbump                      = "pushNotificationNewFistbump";
        public static final String pushNotificationNewComment                       = "pushNotificationNewComment";

        public static final String commentNotificationsMostRecentlyViewedDate       = "commentNotificationsMostRecentlyViewedDate";
        public static final String fistbumpNotificationsMostRecentlyViewedDate      = "fistbumpNotificationsMostRecentlyViewedDate";

        public static final String facebookShareWorkoutResultsByDefault             = "facebookShareWorkoutResultsByDefault";
        public static final String logbookAffiliates                                = "logbookAffiliates";
        public static final String newsfeedMostRecentStoryViewedDate                = "newsfeedMostRecentStoryViewedDate";
        public static final String whiteboardWorkoutResultsSortType                 = "whiteboardWorkoutResultsSortType";
    }

    /**
     * Parse needs a public no-argument constructor to instantiate registered subclasses when rows
     * are fetched.
     */
    public AthletePreferences() {
        super();
    }
    /**
     * Passes the given class name through to ParseObject unchanged.
     */
    public AthletePreferences(String newClassName) {
        super(newClassName);
    }

    /**
     * Each notification getter reads the column of the same name in K, and the matching setter
     * below writes that column.
     */
    public boolean getPushNotificationNewAffiliateMember() {
        return getBoolean(K.pushNotificationNewAffiliateMember);
    }
    public boolean getPushNotificationPublishScheduledWorkoutHQ() {
        return getBoolean(K.pushNotificationPublishScheduledWorkoutHQ);
    }
    public boolean getPushNotificationPublishScheduledWorkoutAffiliate() {
        return getBoolean(K.pushNotificationPublishScheduledWorkoutAffiliate);
    }
    public boolean getPushNotificationNewFistbump() {
        return getBoolean(K.pushNotificationNewFistbump);
    }
    public boolean getPushNotificationNewComment() {
        return getBoolean(K.pushNotificationNewComment);
    }

    /**
     * Returns null when this date has never been stored, as ParseObject.getDate does for a missing
     * key.
     */
    public Date getCommentNotificationsMostRecentlyViewedDate() {
        return getDate(K.commentNotificationsMostRecentlyViewedDate);
    }
    public Date getFistbumpNotificationsMostRecentlyViewedDate() {
        return getDate(K.fistbumpNotificationsMostRecentlyViewedDate);
    }

    /**
     * Defaults to FRIENDS_AND_AFFILIATE when no visibility is stored
     */
    public Athlete.VisibilityLevel getVisibility() {
        if (has(K.visibility)) {
            // The stored integer is decoded by Athlete.VisibilityLevel.fromInteger, so handling of
            // unknown codes is decided by that enum.
            return Athlete.VisibilityLevel.fromInteger(getInt(K.visibility));
        }
        return Athlete.VisibilityLevel.FRIENDS_AND_AFFILIATE;
    }

    // Setters
    public void setVisibility(Athlete.VisibilityLevel visibility) {
        // Writes the integer form so getVisibility can decode it back; it persists only when the
        // object is saved.
        put(K.visibility, visibility.toInteger());
    }
    public void setPushNotificationNewAffiliateMember(boolean value) {
        put(K.pushNotificationNewAffiliateMember, value);
    }
    public void setPushNotificationPublishScheduledWorkoutHQ(boolean value) {
        put(K.pushNotificationPublishScheduledWorkoutHQ, value);
    }
    public void setPushNotificationPublishScheduledWorkoutAffiliate(boolean value) {
        put(K.pushNotificationPublishScheduledWorkoutAffiliate, value);
    }
    public void setPushNotificationNewFistbump(boolean value) {
        put(K.pushNotificationNewFistbump, value);
    }
    public void setPushNotificationNewComment(boolean value) {
        put(K.pushNotificationNewComment, value);
    }

    /**
     * Records when comment notifications were last viewed;
     * getCommentNotificationsMostRecentlyViewedDate returns this value.
     */
    public void setCommentNotificationsMostRecentlyViewedDate(Date date) {
        put(K.commentNotificationsMostRecentlyViewedDate, date);
    }
    public void setFistbumpNotificationsMostRecentlyViewedDate(Date date) {
        put(K.fistbumpNotificationsMostRecentlyViewedDate, date);
    }
}
