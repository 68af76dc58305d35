/*
 * Maps a Parse TBTrack record to typed accessors for its affiliate, name, workout-of-the-day flag,
 * start and end date integers, and timeline type. Both enums turn stored integers into constants
 * by offsetting into values(), and TrackType also yields a localized label. ScheduledWorkout uses
 * TrackTimelineType to decide whether a workout follows a relative schedule.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TBTrack")
public class Track extends ParseObject {

    public static final String tag = "TBTrack";

    public Track() {
    }

    /**
     * Passes an explicit Parse class name to the superclass instead of relying on the annotation.
     */
    public Track(String newClassName) {
        super(newClassName);
    }

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String affiliate = "affiliate";
        public static final String name = "name";
        public static final String isWorkoutOfTheDay = "isWorkoutOfTheDay";
        public static final String startsAtDateInteger = "startsAtDateInteger";
        public static final String endsAtDateInteger = "endsAtDateInteger";
        public static final String timelineType = "timelineType";
        public static final String isActive = "isActive";
    }

    public Affiliate getAffiliate() {
        return has(K.affiliate) ? (Affiliate) getParseObject(K.affiliate) : null;
    }

    public String getName() {
        return getString(K.name);
    }

    public boolean getIsWorkoutOfTheDay() { return getBoolean(K.isWorkoutOfTheDay); }

    public int getStartsAtDateInteger() {
        return getInt(K.startsAtDateInteger);
    }
    public int getEndsAtDateInteger() {
        return getInt(K.endsAtDateInteger);
    }

    public TrackTimelineType getTimelineType() {
        // The stored integer goes straight into fromInteger, so it must lie between -1 and 1.
        return TrackTimelineType.fromInteger(getInt(K.timelineType));
    }

    public static final int PROGRESSIVE_TRACK_BASE_START_DATE_INT = 19000101;


    /**
     * Constants are declared in stored-value order from -1, so fromInteger maps 1 to values()[2],
     * RELATIVE.
     */
    public enum TrackTimelineType {
        UNDEFINED(-1),
        ABSOLUTE(0),
        RELATIVE(1);

        private int val;

        TrackTimelineType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        public static TrackTimelineType fromInteger(Integer trackTimelineType) {
            // -1 is checked first; any other value indexes by value plus one.
            if(trackTimelineType == -1){
                return TrackTimelineType.UNDEFINED;
            }
            else {
                return TrackTimelineType.values()[trackTimelineType + 1];
            }
        }

        public Integer toInteger(){
            return val;
        }
    }

    public enum TrackType {
        UNDEFINED(-1),
        PUBLIC(0),
        PRIVATE_GROUP(1);

        private int val;

        TrackType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        public static TrackType fromInteger(Integer trackType) {
            if(trackType == -1){
                return TrackType.UNDEFINED;
            }
            else {
                // 0 gives values()[1], PUBLIC, and 1 gives PRIVATE_GROUP; only -1 to 1 are in
                // range.
                return TrackType.values()[trackType + 1];
            }
        }

        public Integer toInteger(){
            return val;
        }

        public String toString(Context context) {
            // Only PRIVATE_GROUP has its own label; PUBLIC and UNDEFINED both show the public
            // label.
            switch(this){
                case PRIVATE_GROUP:
                    return context.getString(R.string.track_type_privategroup);
                default:
                    return context.getString(R.string.track_type_public);
            }
        }

    }
}
