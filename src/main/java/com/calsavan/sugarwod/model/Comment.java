/*
 * Maps a Parse comment row: its text, date, commenter, optional media and the athletes who have
 * fistbumped it. Media is stored as a JSON object whose width, height and url keys are read
 * separately, each getter falling back to -1 or null when the object or key is absent. Profile
 * image links prefer a stored URL string over a stored file. The target* methods expose the
 * comment's text, its commenter's id and the comment column name under a generic target naming.
 */
package com.calsavan.sugarwod.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName(Comment.tag)
public class Comment extends ParseObject {

    /**
     * Parse class name bound to this subclass by the annotation.
     */
    public static final    String tag = "TBComment";

    public static final class K {
        public static final String objectId                  = "objectId";
        public static final String createdAt                 = "createdAt";
        public static final String updatedAt                 = "updatedAt";
        public static final String date                      = "date";
        public static final String whiteboard                = "whiteboard";
        public static final String comment                   = "comment";
        public static final String workoutResult             = "workoutResult";

        public static final String affiliate                 = "affiliate";
        public static final String commenter                 = "commenter";
        public static final String media                     = "media";
        public static final String commenterDisplayName      = "commenterDisplayName";
        public static final String commenterProfileImageFile = "commenterProfileImageFile";
        public static final String commenterProfileURL       = "commenterProfileURL";
        public static final String fistbumpers               = "fistbumpers";
    }

    public Date getDate() {
        return getDate(K.date);
    }

    public String getComment() {
        return getString(K.comment);
    }

    public Athlete getCommenter() {
        return (Athlete) getParseObject(K.commenter);
    }

    /**
     * @return -1 if not available, otherwise will return a valid pixel width
     */
    public int getMediaWidth() {
        int mediaWidth = -1;
        // JSONObject.getInt throws JSONException when width is missing or not numeric, and the
        // catch keeps the -1 default; getMediaHeight follows the same pattern.
        try {
            JSONObject media = getJSONObject(K.media);
            if (media != null) {
                mediaWidth = media.getInt("width");
            }
        } catch (JSONException ignored) { }
        return mediaWidth;
    }

    /**
     * @return -1 if not available, otherwise will return a valid pixel height
     */
    public int getMediaHeight() {
        int mediaHeight = -1;
        try {
            JSONObject media = getJSONObject(K.media);
            if (media != null) {
                mediaHeight = media.getInt("height");
            }
        } catch (JSONException ignored) { }
        return mediaHeight;
    }

    public String getMediaUrl() {
        // Stays null when there is no media object or it has no url key.
        String url = null;
        try {
            JSONObject media = getJSONObject(K.media);
            if (media != null) {
                url = media.getString("url");
            }
        } catch (JSONException ignored) { }
        return url;
    }

    public String getCommenterDisplayName() {
        if (has(K.commenterDisplayName)) {
            return getString(K.commenterDisplayName);
        }
        // Returns an empty string, not null, when no display name is stored.
        return "";
    }
    public String getCommenterProfileURL() {
        // A stored URL wins over a stored profile image file; null is returned when neither
        // exists.
        if (has(K.commenterProfileURL)) {
            return getString(K.commenterProfileURL);
        } else if (has(K.commenterProfileImageFile)) {
            return getParseFile(K.commenterProfileImageFile).getUrl();
        }
        return null;
    }

    public List<Athlete> getFistbumpers() {
        if (has(K.fistbumpers)) {
            return getList(K.fistbumpers);
        }
        return new ArrayList<>();
    }

    /**
     * @return the text of the comment
     */
    public String targetObjectName() {
        return getComment();
    }

    /**
     * @return the athleteId of the Athlete that owns the target object
     */
    public String targetOwnerAthleteId() {
        // Throws NullPointerException when no commenter pointer is stored.
        return getCommenter().getObjectId();
    }

    /**
     * Checks internal state to determine if athlete has fistbumped this current comment
     * @param athlete Athlete to check
     * @return true if fistbumped the comment, false otherwise.
     */
    public boolean hasAthleteFistbumped(Athlete athlete) {
        if (athlete == null) { return false; }

        // Matching is by objectId, so list entries need only carry ids, not fetched data.
        if (getFistbumpers() != null && getFistbumpers().size() != 0) {
            for (Athlete fistbumper : getFistbumpers()) {
                if (athlete.getObjectId().equals(fistbumper.getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the relation attribute name for the target object
     *
     * @return relation name
     */
    public String targetRelationAttributeName() {
        // Returns the key "comment", which is also the column holding the comment text.
        return K.comment;
    }
}
