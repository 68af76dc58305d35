/*
 * Wraps a TBFeedItem Parse record: a post by an athlete at an affiliate, with an optional message
 * and an optional photo. The getters and setters read and write Parse fields through the key names
 * in K. The message and photo setters delete the field instead of storing an empty value, so the
 * has-checks stay accurate. asStreamActivity turns the item into a nested map of plain values for
 * an activity stream. It takes the affiliate and athlete details from the app's current session,
 * not from the item's own pointers.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.SugarWODApp;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@ParseClassName("TBFeedItem")
public class FeedItem extends ParseObject {

    public static final String tag = "TBFeedItem";

    /**
     * Column names in the Parse class; every accessor below goes through these constants rather
     * than literal strings.
     */
    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String affiliate = "affiliate";
        public static final String athlete = "athlete";
        public static final String athleteDisplayName = "athleteDisplayName";
        public static final String message = "message";
        public static final String photo = "photo";
    }

    public FeedItem() {
        super();
    }

    public FeedItem(String objectId) {
        super(objectId);
    }


    /**
     * Returns null when the affiliate column is absent instead of casting a missing value.
     */
    public Affiliate getAffiliate() { return has(K.affiliate) ? (Affiliate)getParseObject(K.affiliate) : null; }
    public void setAffiliate(Affiliate i) { put(K.affiliate, i); }

    public Athlete getAthlete() { return has(K.athlete) ? (Athlete)getParseObject(K.athlete) : null; }
    public String getAthleteDisplayName() { return getString(K.athleteDisplayName); }
    public void setAthleteDisplayName(String i) { put(K.athleteDisplayName, i); }
    public void setAthlete(Athlete i) { put(K.athlete, i); }

    public String getMessage() { return getString(K.message); }
    /**
     * Null or empty text deletes the column, so a cleared message leaves no empty string behind
     * and hasMessage reports false.
     */
    public void setMessage(String i) {
        if (i == null || i.length() == 0) {
            remove(K.message);
        } else {
            put(K.message, i);
        }
    }

    /**
     * Derives the URL from the stored photo file, giving null when no photo is set.
     */
    public String getPhotoURL() {
        return getPhoto() == null ? null : getPhoto().getUrl();
    }
    public ParseFile getPhoto() { return has(K.photo) ? getParseFile(K.photo) : null; }
    public void setPhoto(ParseFile i) {
        if (i == null) {
            remove(K.photo);
        } else {
            put(K.photo, i);
        }
    }
    public boolean hasPhoto() { return getPhoto() != null; }

    public boolean hasMessage() {
        return getMessage() != null && getMessage().length() > 0;
    }



    /**
     * Builds the payload for showing a freshly posted item in an activity stream. metadata holds
     * the aff, ath, feedItem and social sub-maps, and the outer map adds id, time, timeAgoString
     * and verb. Affiliate and athlete values come from SugarWODApp's current affiliate and
     * athlete, so the result describes the current session whatever pointers are stored on the
     * item.
     */
    public HashMap<String,Object> asStreamActivity() {

        HashMap<String,Object> metaDataAffiliate = new HashMap<>();
        metaDataAffiliate.put("id",SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        metaDataAffiliate.put("logoImageURL",SugarWODApp.getInstance().getCurrentAffiliate().getIconImageURL());
        metaDataAffiliate.put("name",SugarWODApp.getInstance().getCurrentAffiliate().getName());

        HashMap<String,Object> metaDataAthlete = new HashMap<>();
        metaDataAthlete.put("id",SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        metaDataAthlete.put("fullName",SugarWODApp.getInstance().getCurrentAthlete().fullName());
        metaDataAthlete.put("profileImageURL",SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());

        HashMap<String,Object> metaDataItem = new HashMap<>();
        metaDataItem.put("id",getObjectId());
        // hasPhoto is sent as the integer 1 or 0, not as a boolean.
        metaDataItem.put("hasPhoto",hasPhoto() ? 1 : 0);
        metaDataItem.put("imageURL",getPhotoURL());
        metaDataItem.put("message",getMessage());

        // Social counters start at zero with an empty fistbumper list, which matches a post nobody
        // has reacted to yet.
        HashMap<String,Object> metaDataSocial = new HashMap<>();
        metaDataSocial.put("commentsCount", 0);
        metaDataSocial.put("fistbumpers",new ArrayList<>()); // empty array
        metaDataSocial.put("fistbumpsCount", 0);

        HashMap<String,Object> metaData = new HashMap<>();
        metaData.put("aff", metaDataAffiliate);
        metaData.put("ath", metaDataAthlete);
        metaData.put("feedItem", metaDataItem);
        metaData.put("social", metaDataSocial);
        metaData.put("aff", metaDataAffiliate);

        HashMap<String, Object> activity = new HashMap<>();
        // A new random UUID is made on each call, so two calls for the same item yield different
        // activity ids.
        activity.put("id", UUID.randomUUID().toString());
        // Joda turns the Parse createdAt Date into an ISO-8601 string. For an unsaved item
        // createdAt is null, and Joda reads a null instant as the current time.
        activity.put("time", new DateTime(getCreatedAt()).toString());
        activity.put("timeAgoString", "now");
        activity.put("verb", "post");
        activity.put("metadata", metaData);

        return activity;
    }
}
