/*
 * Maps a Parse record of class TBScheduledWorkout to typed accessors, with every field name kept
 * in K. Integer and string fields become enums through each enum's fromInteger or fromString. Many
 * getters fall back to a default when a key is absent: WORKOUT for the type, every view
 * permission, zero results, an empty movement list, or null. Media fields come from a JSON
 * metadata object, with defaults or null on missing or malformed data, and queryWorkouts builds a
 * date-range query over these records.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.enums.MediaProvider;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("TBScheduledWorkout")
public class ScheduledWorkout extends ParseObject {
    public static final String tag = "TBScheduledWorkout";
    public ScheduledWorkout() {}

    /*
        Keys
     */
    public static final class K {
        /**
         * Server field names; a few constants differ from their field, as scoreboardSortDirection
         * reads scoreboardSortType, coachesNotes reads trainerNotes and numberOfSets reads
         * setCount.
         */
        public static final String objectId = "objectId";
		public static final String createdAt = "createdAt";
		public static final String updatedAt = "updatedAt";
        public static final String publishAt = "publishAt";
        public static final String affiliate = "affiliate";
        public static final String scheduledTrack = "scheduledTrack";
        public static final String track = "track";
        public static final String scheduledDateInteger = "scheduledDateInteger";
        public static final String type = "type";
        public static final String title = "title";
        public static final String workoutDescription = "workoutDescription";
        public static final String resultType = "resultType";
        public static final String scoreboardSortDirection = "scoreboardSortType";
        public static final String workoutSourceType = "workoutSourceType";
        public static final String viewPermissions = "viewPermissions";
        public static final String movements = "movements";
        public static final String scheduler = "scheduler";
        public static final String libraryWorkout = "libraryWorkout";
        public static final String libraryWorkoutType = "libraryWorkoutType";
        public static final String barbellLift = "barbellLift";
        public static final String sourceScheduledWorkout = "sourceScheduledWorkout";
        public static final String coachesNotes = "trainerNotes";
        public static final String athleteNotes = "athleteNotes";
        public static final String workoutResultsCount = "workoutResultsCount";
        public static final String numberOfSets = "setCount";
        public static final String workoutResultsCommentsCount = "workoutResultsCommentsCount";
        public static final String workoutResultsFistbumpsCount = "workoutResultsFistbumpsCount";
        public static final String whiteboardDisplayOrder = "whiteboardDisplayOrder";
        public static final String mediaProvider = "mediaProvider";
        public static final String mediaId = "mediaId";
        public static final String mediaMetadata = "mediaMetadata";
        public static final String searchTerms = "searchTerms";
    }

    /*
        Types
     */
    public enum Type {
        /**
         * The constructor ignores its argument, so these strings are never stored; fromString
         * matches on the constant name instead.
         */
        UNDEFINED(null),
        WORKOUT("workout"),
        VIDEO("video");

        Type(String val) {}
        public static Type fromString(String type){
            Type enumeratedType;
            try {
                // Matching is by the upper-cased constant name: "video" gives VIDEO, while an
                // unknown string such as "audio" makes valueOf throw and is mapped to UNDEFINED.
                enumeratedType = Type.valueOf(type != null ? type.toUpperCase() : null);
            } catch (IllegalArgumentException e) {
                enumeratedType = UNDEFINED;
            }
            return enumeratedType;
        }
    }

    /**
     * Stored integers run from -1 upward without gaps in declaration order, which is what lets
     * fromInteger index values() by the number plus one.
     */
    public enum WorkoutSourceType {
        UNDEFINED(-1),
        CUSTOM(0),
        LIBRARY(1),
        AFFILIATE(2),
        BARBELLLIFT(3),
        COUNT(4);

        private int val;

        WorkoutSourceType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        public static WorkoutSourceType fromInteger(Integer workoutSourceType) {
            if(workoutSourceType == -1){
                return WorkoutSourceType.UNDEFINED;
            }
            else {
                // Shifts by one because UNDEFINED sits at index 0: 2 gives values()[3], AFFILIATE.
                // Only numbers from -1 to 4 fall inside the array.
                return WorkoutSourceType.values()[workoutSourceType + 1];
            }
        }

        public Integer toInteger(){
            return val;
        }
    }

    public enum ScoreboardSortDirection {
        UNDEFINED(-1),
        DESCENDING(0),
        ASCENDING(1);

        private int val;

        ScoreboardSortDirection(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        public static ScoreboardSortDirection fromInteger(Integer scoreboardSortDirection) {
            if(scoreboardSortDirection == -1){
                return ScoreboardSortDirection.UNDEFINED;
            }
            else {
                // Same plus-one indexing as WorkoutSourceType: 0 gives DESCENDING and 1 gives
                // ASCENDING.
                return ScoreboardSortDirection.values()[scoreboardSortDirection + 1];
            }
        }

        public Integer toInteger(){
            return val;
        }
    }

    /**
     * The stored numbers skip 2, so fromInteger uses an explicit switch rather than array
     * indexing.
     */
    public enum ViewPermission {
        UNDEFINED(-1),
        ATHLETE(0),
        COACH(1),
        PROGRAMMER(3);

        /**
         * Fixes the rank order used by isGreaterThan and serves as the default when a workout
         * stores no permission list.
         */
        public static List<ViewPermission> EVERYONE = Arrays.asList(ATHLETE, COACH, PROGRAMMER);
        private final int value;

        private ViewPermission(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public boolean isGreaterThan(ViewPermission otherViewPermission) {
            // Compares positions in EVERYONE: COACH ranks above ATHLETE, and PROGRAMMER above
            // both. UNDEFINED is not in the list, so its index is -1 and it ranks below all three.
            return ScheduledWorkout.ViewPermission.EVERYONE.indexOf(this) > ScheduledWorkout.ViewPermission.EVERYONE.indexOf(otherViewPermission);
        }

        public static ViewPermission fromInteger(int i) {
            switch(i) {
                case 0:
                    return ATHLETE;
                case 1:
                    return COACH;
                case 3:
                    return PROGRAMMER;
            }
            // Any other number, including 2, maps to UNDEFINED.
            return UNDEFINED;
        }

        /**
         * Converts each raw number in order, keeping duplicates and unknowns: [0, 3, 7] gives
         * [ATHLETE, PROGRAMMER, UNDEFINED].
         */
        public static List<ViewPermission> permissionListFromRaw(List<Integer> rawList) {
            List<ViewPermission> parsedPermissionList = new ArrayList<>();
            for (Integer i : rawList) {
                parsedPermissionList.add(fromInteger(i));
            }
            return parsedPermissionList;
        }
    }

    //Accessors
    public String getTitle() { return getString(K.title); }

    public String getWorkoutDescription() {
        return getString(K.workoutDescription);
    }

    /**
     * A missing type field counts as a workout, while a present but unrecognized one becomes
     * UNDEFINED.
     */
    public Type getType() { return has(K.type) ? Type.fromString(getString(K.type)) : Type.WORKOUT; }

    public WorkoutResult.WorkoutResultType getResultType(){
        return WorkoutResult.WorkoutResultType.fromInteger(getInt(K.resultType));
    }

    public WorkoutSourceType getWorkoutSourceType() { return WorkoutSourceType.fromInteger(getInt(K.workoutSourceType)); }

    public Track getScheduledTrack() { return has(K.scheduledTrack) ? (Track)get(K.scheduledTrack) : null; }

    public String getTrack() { return getString(K.track); }

    public Integer getScheduledDateInteger() { return getInt(K.scheduledDateInteger); }

    public ScoreboardSortDirection getScoreboardSortDirection() { return ScoreboardSortDirection.fromInteger(getInt(K.scoreboardSortDirection)); }

    public List<ViewPermission> getViewPermissions() {
        // With no stored list every permission applies, so hasPermission and hasAthletePermission
        // return true for ATHLETE, COACH and PROGRAMMER.
        return has(K.viewPermissions) ? ViewPermission.permissionListFromRaw(Objects.requireNonNull(getList(K.viewPermissions))) : ViewPermission.EVERYONE;
    }

    public boolean hasPermission(ViewPermission viewPermission) {
        return getViewPermissions().contains(viewPermission);
    }

    public boolean hasAthletePermission() {
        return getViewPermissions().contains(ViewPermission.ATHLETE);
    }

    public boolean isScheduledWithRelativeTimeline() {
        return getScheduledTrackTimelineType() == Track.TrackTimelineType.RELATIVE;
    }

    public Track.TrackTimelineType getScheduledTrackTimelineType() {
        // Reads a field not listed in K; when it is absent 0 is used, which maps to ABSOLUTE, so
        // only a stored 1 makes the schedule relative.
        return Track.TrackTimelineType.fromInteger(has("augmentedTrackTimelineType") ? getInt("augmentedTrackTimelineType") : 0);
    }

    public LibraryWorkout getLibraryWorkout() { return (LibraryWorkout) (has(K.libraryWorkout) ? getParseObject(K.libraryWorkout) : null); }
    public boolean hasLibraryWorkout() { return getLibraryWorkout() != null; }

    public BarbellLift getBarbellLift() { return (BarbellLift) (has(K.barbellLift) ? getParseObject(K.barbellLift) : null); }
    public boolean hasBarbellLift() { return getBarbellLift() != null; }

    public ScheduledWorkout getSourceScheduledWorkout() { return (ScheduledWorkout) (has(K.sourceScheduledWorkout) ? getParseObject(K.sourceScheduledWorkout) : null); }
    public boolean hasSourceScheduledWorkout() { return getSourceScheduledWorkout() != null; }

    /**
     * An absent count reads as zero rather than null.
     */
    public Integer getWorkoutResultsCount() { return has(K.workoutResultsCount) ? getInt(K.workoutResultsCount) : 0; }

    public Integer getNumberOfSets() { return getInt(K.numberOfSets); }

    public List<Movement> getMovements() {
        // An absent field yields a new empty list, so callers can iterate without a null check.
        return has(K.movements) ? getList(K.movements) : new ArrayList<>();
    }

    public Athlete getScheduler() {
        return (Athlete) (has(K.scheduler) ? getParseObject(K.scheduler) : null);
    }

    public Date getPublishAt() {
        return has(K.publishAt) ? getDate(K.publishAt) : null;
    }

    /**
     * Null and empty notes both count as having none; the same rule applies to athlete notes
     * below.
     */
    public boolean hasCoachesNotes() { return getCoachesNotes() != null && getCoachesNotes().length() > 0; }

    public String getCoachesNotes() { return has(K.coachesNotes) ? getString(K.coachesNotes) : null; }

    public void setCoachesNotes(String newNotes){put(K.coachesNotes, newNotes);}


    public boolean hasAthleteNotes() { return getAthleteNotes() != null && getAthleteNotes().length() > 0; }

    public String getAthleteNotes() { return has(K.athleteNotes) ? getString(K.athleteNotes) : null; }

    public void setAthleteNotes(String newNotes){
        put(K.athleteNotes, newNotes);
    }


    /**
     * Prefers the barbell lift's name, then the library workout's name, and only then the
     * workout's own title.
     */
    public String workoutTitleRootDisplay() {
        if (getBarbellLift() != null) {
            return getBarbellLift().getName();
        } else if (getLibraryWorkout() != null) {
            return getLibraryWorkout().getName();
        } else {
            return getTitle();
        }
    }

    public static final int TRACK_WORKOUT_OF_THE_DAY_DISPLAY_STRING_ID = R.string.workout_of_the_day;
    public static final String TRACK_WORKOUT_OF_THE_DAY = "workout-of-the-day";
    /**
     * Only the reserved track name is replaced by the localized workout-of-the-day string; any
     * other name is returned unchanged. trackName must not be null, since equals is called on it.
     */
    public static String displayTrack(String trackName, Context context){
        if(trackName.equals(TRACK_WORKOUT_OF_THE_DAY)){
            return context.getString(TRACK_WORKOUT_OF_THE_DAY_DISPLAY_STRING_ID);
        }
        return trackName;
    }


    //-- Helper Methods --//

    public boolean canEditResultType() {
        // The result type is editable unless the workout comes from the library or is a barbell
        // lift; every other source, including UNDEFINED, allows it.
        return getWorkoutSourceType() != WorkoutSourceType.LIBRARY && getWorkoutSourceType() != WorkoutSourceType.BARBELLLIFT;
    }

    public boolean isWorkout() {
        return getType() == Type.WORKOUT;
    }


    //-- Parse Queries --//

    public static ParseQuery<ScheduledWorkout> queryWorkouts(Affiliate affiliate, Integer fromDateInteger, Integer toDateInteger, List<Track> tracks) {
        ParseQuery<ScheduledWorkout> query = ParseQuery.getQuery(ScheduledWorkout.class);
        // Filters by the affiliate that the app's current instance holds.
        query.whereEqualTo(ScheduledWorkout.K.affiliate, SugarWODApp.getInstance().getCurrentAffiliate());

        // Both bounds are inclusive, so equal from and to values match that single date integer.
        query.whereGreaterThanOrEqualTo(ScheduledWorkout.K.scheduledDateInteger, fromDateInteger);
        query.whereLessThanOrEqualTo(ScheduledWorkout.K.scheduledDateInteger, toDateInteger);

        // A null track list adds no track condition, leaving every track open.
        if (tracks != null) {
            query.whereContainedIn(ScheduledWorkout.K.scheduledTrack, tracks);
        }

        return query;
    }

    public MediaProvider getMediaProvider(){
        // A missing provider reads as UNSUPPORTED rather than null.
        return (has(K.mediaProvider)) ? MediaProvider.fromString(getString(K.mediaProvider)) : MediaProvider.UNSUPPORTED;
    }

    public String getMediaId() {
        return (has(K.mediaId)) ? getString(K.mediaId) : null;
    }

    public JSONObject getMediaMetadata() {
        return (has(K.mediaMetadata)) ? getJSONObject(K.mediaMetadata) : null;
    }

    /**
     * Falls back to 16:9 when the metadata is absent or lacks a numeric width or height; a width
     * of 1280 and a height of 720 give about 1.78.
     */
    public float getMediaAspectRatio() {
        float aspectRatio;
        float width = 16f;
        float height = 9f;

        JSONObject mediaMetadata = getMediaMetadata();
        try {
            width = mediaMetadata.getInt("width");
            height = mediaMetadata.getInt("height");
        } catch (JSONException | NullPointerException e) {
            // Either failing lookup leaves height at 9 and resets width to 16, so any failure
            // yields 16/9.
            width = 16f;
        }

        aspectRatio = width/height;

        return aspectRatio;
    }

    public String getMediaThumbnailUrl() {
        String thumbnailUrl = null;
        try {
            // Follows thumbnails, then default, then url; null metadata or any missing level
            // leaves the result null.
            thumbnailUrl = getMediaMetadata().getJSONObject("thumbnails").getJSONObject("default").getString("url");
        } catch (JSONException | NullPointerException e) {}

        return thumbnailUrl;
    }

    public String getContainerUrl() {
        String url = null;

        try {
            JSONObject containerUrls = getMediaMetadata().getJSONObject("containerUrls");

            // Prefers hls, then dash, then mp4; when none is present getString throws and null is
            // returned.
            if (containerUrls.has("hls")) {
                url = containerUrls.getString("hls");
            } else if (containerUrls.has("dash")) {
                url = containerUrls.getString("dash");
            } else {
                url = containerUrls.getString("mp4");
            }
        } catch (JSONException | NullPointerException e) {}

        return url;
    }
}
