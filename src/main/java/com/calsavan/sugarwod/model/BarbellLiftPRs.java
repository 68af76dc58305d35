/*
 * Maps a Parse row holding one athlete's personal records for one barbell lift at 1, 2, 3 and 5
 * reps, each paired with the workout result that set it. Loads are read and written as floats,
 * either through a fixed rep count or by building the column name from a rep number. isPR matches
 * a workout result against the four stored result pointers by objectId, and oneRepMaxString
 * formats the 1-rep PR or, when that is not positive, an estimate derived from the other PRs.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName(BarbellLiftPRs.tag)
public class BarbellLiftPRs extends ParseObject {

    /**
     * Parse class name bound to this subclass by the annotation.
     */
    public static final String tag = "TBBarbellLiftPRs";

    public static final class K {
        public static final String objectId               = "objectId";
        public static final String createdAt              = "createdAt";
        public static final String updatedAt              = "updatedAt";

        public static final String athlete                = "athlete";
        public static final String barbellLift            = "barbellLift";

        public static final String rep1PR                 = "rep1PR";
        public static final String rep2PR                 = "rep2PR";
        public static final String rep3PR                 = "rep3PR";
        public static final String rep5PR                 = "rep5PR";

        public static final String rep1WorkoutResult      = "rep1WorkoutResult";
        public static final String rep2WorkoutResult      = "rep2WorkoutResult";
        public static final String rep3WorkoutResult      = "rep3WorkoutResult";
        public static final String rep5WorkoutResult      = "rep5WorkoutResult";
    }

    /**
     * Plain old Java Object Constructor
     */
    public BarbellLiftPRs() {
        super();
    }

    /**
     * @param className Must be a registered subclass
     */
    public BarbellLiftPRs(String className) {
        super(className);
    }

    public Athlete getAthlete() {
        return (Athlete) getParseObject(K.athlete);
    }

    public BarbellLift getBarbellLift() {
        return (BarbellLift) getParseObject(K.barbellLift);
    }

    /**
     * ParseObject.getNumber returns null for a missing column, so these getters throw
     * NullPointerException unless the column is stored; oneRepMaxEstimate may read all four.
     */
    public float getRep1PR() {
        return getNumber(K.rep1PR).floatValue();
    }

    public float getRep2PR() {
        return getNumber(K.rep2PR).floatValue();
    }

    public float getRep3PR() {
        return getNumber(K.rep3PR).floatValue();
    }

    public float getRep5PR() {
        return getNumber(K.rep5PR).floatValue();
    }

    /**
     * Builds the key from the count, so 2 reads rep2PR; only 1, 2, 3 and 5 match columns in K.
     */
    public float getRepPR(int reps) {
        return getNumber("rep" + reps + "PR").floatValue();
    }

    public void setRep1PR(float value) {
        put(K.rep1PR, value);
    }

    public void setRep2PR(float value) {
        put(K.rep2PR, value);
    }

    public void setRep3PR(float value) {
        put(K.rep3PR, value);
    }

    public void setRep5PR(float value) {
        put(K.rep5PR, value);
    }

    /**
     * Uses the same key pattern as getRepPR, so a count of 5 writes rep5PR.
     */
    public void setRepPR(int reps, float value) {
        put("rep" + reps + "PR", value);
    }

    public WorkoutResult getRep1WorkoutResult() {
        return (WorkoutResult) getParseObject(K.rep1WorkoutResult);
    }

    public WorkoutResult getRep2WorkoutResult() {
        return (WorkoutResult) getParseObject(K.rep2WorkoutResult);
    }

    public WorkoutResult getRep3WorkoutResult() {
        return (WorkoutResult) getParseObject(K.rep3WorkoutResult);
    }

    public WorkoutResult getRep5WorkoutResult() {
        return (WorkoutResult) getParseObject(K.rep5WorkoutResult);
    }

    /**
     * Checks if workoutResult is a PR for this barbell lift
     * @param workoutResult
     * @return true if there is a PR for this barbell lift and it's the same WorkoutResult, false otherwise
     */
    public boolean isPR(WorkoutResult workoutResult) {
        // Matching is by objectId, so the passed result and the stored pointers need not be the
        // same instance.
        if (workoutResult == null) { return false; }
        String objectId = workoutResult.getObjectId();
        boolean isPR = false;
        // Every slot is checked; a match at any of the four rep counts makes the result a PR.
        isPR |= (getRep1WorkoutResult() != null &&
                 getRep1WorkoutResult().getObjectId().equals(objectId));

        isPR |= (getRep2WorkoutResult() != null &&
                 getRep2WorkoutResult().getObjectId().equals(objectId));

        isPR |= (getRep3WorkoutResult() != null &&
                 getRep3WorkoutResult().getObjectId().equals(objectId));

        isPR |= (getRep5WorkoutResult() != null &&
                 getRep5WorkoutResult().getObjectId().equals(objectId));

        return isPR;
    }

    /**
     * @return 1 rep PR, otherwise an estimate from the first available 2, 3 or 5 rep PR, or 0 if none available
     */
    private float oneRepMaxEstimate()  {
        if (getRep1PR() > 0.0f) {
            return getRep1PR();
        }

        // estimate 1RM by adding 3.33% of the PR per rep
        Float    largestRepPR = null;
        Integer  reps         = null;
        // Takes the first positive PR in the order 2, 3, 5 instead of comparing them, so a 2-rep
        // PR is used even when a 5-rep PR is also set.
        if (getRep2PR() > 0.0f) {
            reps         = 2;
            largestRepPR = getRep2PR();
        } else if (getRep3PR() > 0.0f) {
            reps         = 3;
            largestRepPR = getRep3PR();
        } else if (getRep5PR() > 0.0f) {
            reps         = 5;
            largestRepPR = getRep5PR();
        }

        if (largestRepPR == null) {
            return 0.0f;
        }

        // Adds 3.33% per rep and rounds to a whole number: a 3-rep PR of 200 gives 200 + 200 * 3 *
        // 0.0333 = 219.98, returned as 220.0.
        return (float) Math.round(largestRepPR + (largestRepPR * reps * 0.0333f));
    }

    /**
     * @return String representation of the 1 rep max
     */
    public String oneRepMaxString(Context context)  {
        // A positive 1-rep PR is shown as is; otherwise the estimate is followed by a space and
        // the localized estimated label, and an estimate of 0 still gets that label.
        if (getRep1PR() > 0.0f) {
            return WorkoutResult.loadToString(getRep1PR());
        } else {
            String estimateResource = context.getResources().getString(R.string.barbell_lift_estimated);
            return WorkoutResult.loadToString(oneRepMaxEstimate()) + context.getResources().getString(R.string.space) + estimateResource;
        }
    }
}
