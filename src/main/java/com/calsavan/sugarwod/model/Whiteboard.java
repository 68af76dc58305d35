/*
 * Maps a Parse TBWhiteboard record holding an affiliate, a date integer, an optional photo file
 * and an announcement object. The announcement is a JSON object whose message field is read and
 * written through the message methods. Clearing either the photo or the message removes its field
 * entirely rather than storing an empty value. The target methods return fixed strings naming this
 * object.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("TBWhiteboard")
public class Whiteboard extends ParseObject {
    public static final String tag = "TBWhiteboard";

    public Whiteboard() {
    }

    public Whiteboard(String newClassName) {
        super(newClassName);
    }

    /*
            Keys
         */
    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String affiliate = "affiliate";
        public static final String dateInteger = "dateInteger";
        public static final String photoOfTheDayFile = "photoOfTheDayFile";
        public static final String announcement = "announcement";
    }

    public Affiliate getAffiliate() {
        return has(K.affiliate) ? (Affiliate)getParseObject(K.affiliate) : null;
    }

    public void setAffiliate(Affiliate affiliate){ put(K.affiliate, affiliate);}

    public Integer getDateInteger() {
        return getInt(K.dateInteger);
    }

    public void setDateInteger(Integer dateInteger){
        put(K.dateInteger, dateInteger);
    }

    public String getPhotoOfTheDayURL() {
        // Null when no photo file is stored; otherwise the file's URL.
        return getPhotoOfTheDayFile() == null ? null : getPhotoOfTheDayFile().getUrl();
    }

    public ParseFile getPhotoOfTheDayFile() {
        return has(K.photoOfTheDayFile) ? getParseFile(K.photoOfTheDayFile) : null;
    }

    public void setPhotoOfTheDayFile(ParseFile parseFile){
        // A null file removes the field instead of storing null.
        if (parseFile == null) {
            remove(K.photoOfTheDayFile);
        } else {
            put(K.photoOfTheDayFile, parseFile);
        }
    }

    public JSONObject getAnnouncement() { return has(K.announcement) ? getJSONObject(K.announcement) : null; }

    public boolean hasAnnouncementMessage() { return getAnnouncementMessage()!= null && getAnnouncementMessage().length() > 0; }

    /**
     * Null when there is no announcement; an announcement without a message string gives the empty
     * string, so hasAnnouncementMessage is false in both cases.
     */
    public String getAnnouncementMessage() {
        if(getAnnouncement() == null)
            return null;
        String messageString = "";
        try {
            messageString = getAnnouncement().getString("message");
        } catch (JSONException e) { }

        return messageString;
    }

    public void setAnnouncementMessage(String message) {
        // Null and empty messages both remove the whole announcement, dropping any other fields it
        // held.
        boolean isEmpty = message == null || message.length() == 0;
        if (isEmpty) {
            remove(K.announcement);
        } else {
            // Reuses the stored object so that fields other than message are kept, then puts it
            // back so the change is recorded on this record.
            JSONObject announcementJSON = getAnnouncement();

            if (announcementJSON == null) {
                announcementJSON = new JSONObject();
            }

            try {
                announcementJSON.put("message", message);
            } catch (JSONException e) { }

            put(K.announcement, announcementJSON);
        }
    }

    public boolean hasPhotoOfTheDay() {
        return getPhotoOfTheDayFile() != null;
    }

    public String targetObjectName() {
        return "Whiteboard";
    }

    public String targetOwnerAthleteId() {
        // Always the empty string.
        return "";
    }

    public String targetRelationAttributeName() { return "whiteboard"; }
}
