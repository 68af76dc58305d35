/*
 * Wraps one stored workout result, a Parse object of class "TBWorkoutResult", with typed getters
 * that read columns by the key names in K. Most getters return a default, such as an empty array,
 * zero, false, null or a preset enum, when a column is absent. Related records (athlete,
 * affiliate, scheduled or library workout, barbell lift) come back as Parse objects cast to their
 * model classes. Static helpers build ParseQuery objects that filter by pointers made with
 * createWithoutData, so only object ids are needed, and addSortOrder orders them by result type.
 * Display helpers format the best result for a measurement system, reduce the athlete's name to
 * initials and check fistbumps.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The annotation binds this subclass to the "TBWorkoutResult" class, and tag holds the same name.
 */
@ParseClassName("TBWorkoutResult")
public class WorkoutResult extends ParseObject {
    public static final String tag = "TBWorkoutResult";

    public Athlete getAthlete() {
        return (Athlete)getParseObject(K.athlete);
    }

    public Affiliate getAffiliate() {
        return (Affiliate)getParseObject(K.affiliate);
    }

    public String getAthleteDisplayName() {
        return getString(K.athleteDisplayName);
    }

    // Profile image
    public boolean hasAthleteProfileImageFile() {
        return has(K.athleteProfileImageFile);
    }

    public ParseFile getAthleteProfileImageFile() {
        // Returns null when no file is stored.
        return (hasAthleteProfileImageFile()) ? getParseFile(K.athleteProfileImageFile) : null;
    }

    public String getAthleteProfileImageURL() {
        // Callers must handle null, which is returned when no profile image file is stored.
        return (hasAthleteProfileImageFile()) ? getAthleteProfileImageFile().getUrl() : null;
    }

    // Result Inputs
    public JSONArray getResultInputs() {
        // A new empty array is returned, not stored, when the column is absent, so callers can
        // iterate without a null check.
        return (has(K.resultInputs)) ? getJSONArray(K.resultInputs) : new JSONArray();
    }

    public void setResultInputs(List<Map<String, Object>> resultInputs) {
        put(K.resultInputs, resultInputs);
    }

    // Result Values
    public JSONArray getResultValues() {
        return (has(K.resultValues)) ? getJSONArray(K.resultValues) : new JSONArray();
    }

    public Integer getDatePerformedInteger() {
        // The cast expects the stored Number to be an Integer.
        return (Integer)getNumber(K.datePerformedInteger);
    }

    public String getNotes() {
        return getString(K.notes);
    }

    public boolean getIsRx() {
        return getBoolean(K.isRx);
    }

    public Integer getNumberOfSets() {
        // Reads the "setCount" column, because K.numberOfSets maps to that name.
        return getInt(K.numberOfSets);
    }

    public String getWorkoutTitle() {
        return getString(K.workoutTitle);
    }

    public String getWorkoutDescription() {
        return (has(K.workoutDescription)) ? getString(K.workoutDescription) : null;
    }

    public Constants.MeasurementSystem getMeasurementSystem() {
        return Constants.MeasurementSystem.fromInteger(getInt(K.measurementSystem));
    }

    public WorkoutResultType getResultType() {
        // Parse's getInt gives 0 for a missing column, and fromInteger(0) maps to values()[1],
        // which is TIME.
        return WorkoutResultType.fromInteger(getInt(K.resultType));
    }

    public Athlete.AthleteGender getGender() {
        // NOT_SPECIFIED is the fallback when no gender is stored.
        return (has(K.gender)) ? Athlete.AthleteGender.fromInteger(getInt(K.gender)) : Athlete.AthleteGender.NOT_SPECIFIED;
    }

    public Integer getFistbumpsCount() {
        return (has(K.fistbumpsCount)) ? ((Integer)getNumber(K.fistbumpsCount)).intValue() : 0;
    }

    public List<Fistbump> getFistbumps() {
        // The stored list is returned with an unchecked cast, so its elements are assumed to be
        // Fistbump objects.
        return (has(K.fistbumps)) ? getList(K.fistbumps) : new ArrayList<Fistbump>();
    }

    public List<Athlete> getFistbumpers() {
        return (has(K.fistbumpers)) ? getList(K.fistbumpers) : new ArrayList<Athlete>();
    }

    public Integer getCommentsCount() {
        return (has(K.commentsCount)) ? ((Integer)getNumber(K.commentsCount)).intValue() : 0;
    }


    public boolean getIsCurrentPR() {
        return (has(K.isCurrentPR)) ? getBoolean(K.isCurrentPR) : false;
    }

    public Athlete.VisibilityLevel getVisibility() {
        // When no visibility is stored, FRIENDS_AND_AFFILIATE is assumed.
        return (has(K.visibility)) ? Athlete.VisibilityLevel.fromInteger(getInt(K.visibility)) : Athlete.VisibilityLevel.FRIENDS_AND_AFFILIATE;
    }

    public ScheduledWorkout getScheduledWorkout() {
        return (ScheduledWorkout)((has(K.scheduledWorkout)) ? getParseObject(K.scheduledWorkout) : null);
    }

    public LibraryWorkout getLibraryWorkout() {
        return (LibraryWorkout)((has(K.libraryWorkout)) ? getParseObject(K.libraryWorkout) : null);
    }

    public boolean hasScheduledWorkout() {
        // Delegates to the getter, so this is false both when the column is absent and when it
        // holds null.
        return getScheduledWorkout() != null;
    }

    public boolean hasLibraryWorkout() {
        return getLibraryWorkout() != null;
    }

    public BarbellLift getBarbellLift() {
        return (BarbellLift)((has(K.barbellLift)) ? getParseObject(K.barbellLift) : null);
    }

    public boolean hasBarbellLift() {
        return getBarbellLift() != null;
    }

    // Result
    private String getBestResultDisplayString() {
        return getString(K.bestResultDisplayString);
    }

    private float getBestResultLbs() {
        // Weight results default to 0 when absent, and
        // getBestResultDisplayString(MeasurementSystem) picks between the pound and kilogram
        // values.
        return (has(K.bestResultLbs)) ? getNumber(K.bestResultLbs).floatValue() : 0;
    }

    private float getBestResultKgs() {
        return (has(K.bestResultKgs)) ? getNumber(K.bestResultKgs).floatValue() : 0;
    }

    public float getBestResult() {
        return (has(K.bestResult)) ? getNumber(K.bestResult).floatValue() : 0;
    }

    /**
     * Finds all results for one scheduled workout, leaves out those whose visibility equals
     * PRIVATE's integer code, and sorts them for the given result type.
     */
    public static ParseQuery<WorkoutResult> queryResults(String scheduledWorkoutId, WorkoutResult.WorkoutResultType resultType) {
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);
        query.whereEqualTo(K.scheduledWorkout, ScheduledWorkout.createWithoutData(ScheduledWorkout.class, scheduledWorkoutId));
        query.whereNotEqualTo(K.visibility, Athlete.VisibilityLevel.PRIVATE.toInteger());
        addSortOrder(query, resultType);

        return query;
    }

    /**
     * TIME sorts ascending so the fastest comes first. LOAD sorts descending on the pound column
     * whatever unit is displayed, since pounds and kilograms order the same. Other types sort
     * descending on bestResult. resultType must be non-null, because a switch on a null enum
     * throws.
     */
    public static void addSortOrder(final ParseQuery<WorkoutResult> query, final WorkoutResult.WorkoutResultType resultType) {
        switch (resultType) {
            case TIME: {
                query.orderByAscending(K.bestResult);
                break;
            }
            case LOAD: {
                query.orderByDescending(K.bestResultLbs);
                break;
            }
            default: {
                query.orderByDescending(K.bestResult);
                break;
            }
        }
    }

    /**
     * Matches every result one athlete logged against one library workout, with no sort or
     * visibility filter.
     */
    public static ParseQuery<WorkoutResult> queryLibraryWorkoutResults(String athleteId, String libraryWorkoutId) {
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);

        query.whereEqualTo(K.athlete, Athlete.createWithoutData(Athlete.class, athleteId));
        query.whereEqualTo(K.libraryWorkout, LibraryWorkout.createWithoutData(LibraryWorkout.class, libraryWorkoutId));

        return query;
    }

    public static ParseQuery<WorkoutResult> queryBarbellLiftResults(String athleteId, String barbellLiftId) {
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);

        query.whereEqualTo(K.athlete, Athlete.createWithoutData(Athlete.class, athleteId));
        query.whereEqualTo(K.barbellLift, BarbellLift.createWithoutData(BarbellLift.class, barbellLiftId));

        return query;
    }

    /**
     * whereContainedIn matches results whose scheduledWorkout pointer is any of the given
     * workouts.
     */
    public static ParseQuery<WorkoutResult> queryScheduledWorkoutResults(String athleteId, List<ScheduledWorkout> scheduledWorkouts) {
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);

        query.whereEqualTo(K.athlete, Athlete.createWithoutData(Athlete.class, athleteId));
        query.whereContainedIn(K.scheduledWorkout, scheduledWorkouts);

        return query;
    }


    public String toString() {
        // Uses the stored display string, not the unit-aware overload.
        return getObjectId() + ": " + getAthleteDisplayName() + ": " + getBestResultDisplayString();
    }

    public String athleteNameObscured() {
        // Splits on single spaces, so double spaces leave empty pieces that the length check
        // skips. For example "jane  doe" gives ["jane","","doe"], then "jd", then "JD". A null
        // display name would throw here.
        String[] names = getAthleteDisplayName().split(" ");
        StringBuilder sb = new StringBuilder("");
        for (String name : names) {
            if (name.length() > 0) sb.append(name.substring(0, 1));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    public String getBestResultDisplayString(Constants.MeasurementSystem measurementSystem) {
        String result = "";
        // Only LOAD is converted: IMPERIAL reads the pound value and any other system reads
        // kilograms. Every other type returns the stored display string unchanged.
        switch (getResultType()) {
            case LOAD: {
                result = loadToString((measurementSystem == Constants.MeasurementSystem.IMPERIAL) ? getBestResultLbs() : getBestResultKgs());
                break;
            }
            default: {
                result = getBestResultDisplayString();
                break;
            }
        }
        return result;
    }

    public static String loadToString(double load) {
        // "0.##" keeps at most two decimals and drops trailing zeros, so 135.0 becomes "135",
        // 102.5 becomes "102.5" and 60.25 stays "60.25".
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(load);
    }

    public boolean hasNotes() {
        return (getNotes() != null && getNotes().length() > 0);
    }

    public boolean hasAthleteFistbumped(Athlete athlete) {
        boolean hasAthleteFistbumped = false;
        // if athlete is null
        if (athlete == null) {
            hasAthleteFistbumped = false;
        } else if (getFistbumpsCount() == 0) {
            hasAthleteFistbumped = false;
        } else if (getFistbumpers() == null || getFistbumpers().isEmpty()) {
            hasAthleteFistbumped = false;
        } else {
            for (Athlete fistbumper : getFistbumpers()) {
                // Identity is compared by objectId, so each stored fistbumper needs a non-null id.
                if (fistbumper.getObjectId().equals(athlete.getObjectId())) {
                    hasAthleteFistbumped = true;
                    break;
                }
            }
        }

        return hasAthleteFistbumped;
    }

    /**
     * The stored codes run from -1 to 13 with no gaps and in declaration order, which fromInteger
     * relies on.
     */
    public enum WorkoutResultType {
        UNDEFINED(-1),
        TIME(0),
        ROUNDS(1),
        REPS(2),
        LOAD(3),
        OTHER(4),
        NONE(5),
        BOOLEAN(6),
        CALORIES(7),
        POINTS(8),
        METERS(9),
        CENTIMETERS(10),
        FEET(11),
        INCHES(12),
        COUNT(13);

        private int val;

        WorkoutResultType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return (this.val == -1);
        }

        public static WorkoutResultType fromInteger(Integer val) {
            // The ordinal is code+1, so 3 gives values()[4], which is LOAD. A code above 13 or
            // below -1 throws ArrayIndexOutOfBoundsException, and a null argument throws on
            // unboxing.
            return (val == -1) ? UNDEFINED : values()[val+1];
        }

        public Integer toInteger() {
            return this.val;
        }

        public String toString(Context context) {
            // Every type other than the four in the switch falls back to the "other" string.
            int resId = R.string.workoutresult_resulttype_other;
            switch(this) {
                case TIME: {
                    resId = R.string.workoutresult_resulttype_time;
                    break;
                }
                case ROUNDS: {
                    resId = R.string.workoutresult_resulttype_rounds;
                    break;
                }
                case REPS: {
                    resId = R.string.workoutresult_resulttype_reps;
                    break;
                }
                case LOAD: {
                    resId = R.string.workoutresult_resulttype_load;
                    break;
                }
            }
            return context.getString(resId);

        }
    }

    /**
     * Holds the column names used as Parse keys. Property names usually match their columns,
     * except numberOfSets.
     */
    public static final class K {

        public static final String libraryType = "libraryType";

        public static final String objectId = "objectId";
        public static final String updatedAt = "updatedAt";
        public static final String createdAt = "createdAt";

        public static final String affiliate = "affiliate";
        public static final String athlete = "athlete";
        public static final String athleteDisplayName = "athleteDisplayName";
        public static final String athleteProfileImageFile = "athleteProfileImageFile";

        public static final String barbellLift = "barbellLift";

        public static final String libraryWorkout = "libraryWorkout";
        public static final String scheduledWorkout = "scheduledWorkout";

        public static final String workoutDescription = "workoutDescription";
        public static final String workoutTitle = "workoutTitle";
        public static final String numberOfSets = "setCount";
        public static final String measurementSystem = "measurementSystem";

        public static final String gender = "gender";
        public static final String visibility = "visibility";
        public static final String isRx = "isRx";
        public static final String isCurrentPR = "isCurrentPR";

        public static final String resultType = "resultType";
        public static final String resultInputs = "resultInputs";
        public static final String resultValues = "resultValues";

        public static final String bestResultDisplayString = "bestResultDisplayString";
        public static final String bestResultLbs = "bestResultLbs";
        public static final String bestResultKgs = "bestResultKgs";
        public static final String bestResult = "bestResult";

        public static final String searchTerms = "searchTerms";

        public static final String datePerformedInteger = "datePerformedInteger";

        public static final String notes = "notes";

        public static final String fistbumpsCount = "fistbumpsCount";
        public static final String fistbumps = "fistbumps";
        public static final String fistbumpers = "fistbumpers";

        public static final String commentsCount = "commentsCount";
    }
}
