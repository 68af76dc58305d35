/*
 * Models a TBFistbump record, in which one athlete (the fistbumper) marks a recipient's result.
 * The giver's name, profile image and gender are stored on the record for display. Static methods
 * build ParseQuery objects filtered by giver, recipient, scheduled workout or date, without
 * running them, so callers choose how to execute them. hasAthleteFistbumped then scans an already
 * fetched list to decide whether a given athlete is among the givers.
 */
package com.calsavan.sugarwod.model;

import com.calsavan.sugarwod.Util;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;

@ParseClassName("TBFistbump")
public class Fistbump extends ParseObject {

    /**
     * Parse column names; recipient and scheduledWorkout are read here only by the query builders.
     */
    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String affiliate = "affiliate";
        public static final String fistbumper = "fistbumper";
        public static final String fistbumperDisplayName = "fistbumperDisplayName";
        public static final String fistbumperProfileImageFile = "fistbumperProfileImageFile";
        public static final String fistbumperGender = "fistbumperGender";
        public static final String date = "date";
        public static final String feedItem = "feedItem";
        public static final String workoutResult = "workoutResult";
        public static final String workoutTitle = "workoutTitle";
        public static final String recipient = "recipient";
        public static final String scheduledWorkout = "scheduledWorkout";
    }

    public static final String tag = "TBFistbump";

    /**
     * Unlike getWorkoutResult, this has no has-check; an unset fistbumper comes back from
     * getParseObject as null before the cast.
     */
    public Athlete getFistbumper() { return (Athlete)getParseObject(K.fistbumper); }
    public String getFistbumperDisplayName() { return getString(K.fistbumperDisplayName); }
    public ParseFile getFistbumperProfileImageFile() { return has(K.fistbumperProfileImageFile) ? getParseFile(K.fistbumperProfileImageFile) : null; }
    /**
     * The stored integer is decoded by Athlete.AthleteGender.fromInteger, so the gender codes
     * follow that enum's mapping.
     */
    public Athlete.AthleteGender getFistbumperGender() { return Athlete.AthleteGender.fromInteger(getInt(K.fistbumperGender));}

    public Date getDate() { return getDate(K.date); }

    public WorkoutResult getWorkoutResult() { return (WorkoutResult)(has(K.workoutResult) ? getParseObject(K.workoutResult) : null); }
    public String getWorkoutTitle() { return getString(K.workoutTitle); }

    /**
     * Get fistbumps given by author for a scheduled workout
     */
    static public ParseQuery<Fistbump> queryFistbumpsGiven(Athlete author, ScheduledWorkout result) {
        // Filters on both the giver and the scheduledWorkout pointer passed in as result.
        ParseQuery<Fistbump> query = new ParseQuery<>(Fistbump.class);
        query.whereEqualTo(K.fistbumper, author);
        query.whereEqualTo(K.scheduledWorkout, result);
        return query;
    }

    /**
     * Query all fistbumps given by author within a date range
     */
    static public ParseQuery<Fistbump> queryFistbumpsGiven(Athlete author, Integer startDateI, Integer stopDateI) {
        ParseQuery<Fistbump> query = new ParseQuery<>(Fistbump.class);
        query.whereEqualTo(K.fistbumper, author);
        // Both bounds are inclusive. Util.dateFromInteger turns the integer dates into Date values
        // before they are compared with the date column.
        query.whereGreaterThanOrEqualTo(K.date, Util.dateFromInteger(startDateI));
        query.whereLessThanOrEqualTo(K.date, Util.dateFromInteger(stopDateI));

        return query;
    }

    /**
     * Query all fistbumps received by athlete within a date range
     */
    static public ParseQuery<Fistbump> queryFistbumpsReceived(Athlete recipient, Integer startDateI, Integer stopDateI) {
        ParseQuery<Fistbump> query = new ParseQuery<>(Fistbump.class);
        query.whereEqualTo(K.recipient, recipient);
        query.whereGreaterThanOrEqualTo(K.date, Util.dateFromInteger(startDateI));
        query.whereLessThanOrEqualTo(K.date, Util.dateFromInteger(stopDateI));
        return query;
    }

    /**
     * Query all fistbumps received by athlete since a given date
     */
    static public ParseQuery<Fistbump> queryFistbumpsReceived(Athlete recipient, Date startDate) {
        ParseQuery<Fistbump> query = new ParseQuery<>(Fistbump.class);
        query.whereEqualTo(K.recipient, recipient);
        // Only a lower bound is set, and it is inclusive, so every fistbump received from
        // startDate onward matches.
        query.whereGreaterThanOrEqualTo(K.date, startDate);
        return query;
    }

    /**
     * Compares by objectId rather than by object identity, so a pointer and a fetched Athlete for
     * the same record count as equal.
     */
    static public boolean hasAthleteFistbumped(List<Fistbump> list, Athlete athlete) {
        // A null or empty list means nobody has fistbumped, with no loop needed.
        if (list == null || list.size() == 0) { return false; }

        for (Fistbump item : list) {
            if (item.getFistbumper().getObjectId().equals(athlete.getObjectId())) {
                return true;
            }

        }

        return false;
    }
}
