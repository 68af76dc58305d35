/*
 * Maps a Parse row for a named barbell lift with a lift type and affiliate, and formats workout
 * prescriptions for it as text. The type is stored as an integer and decoded by the nested enum.
 * Both formatting methods take a JSON array whose entries each carry a repsrx count and optionally
 * a percent, producing either a compact title or a description with one line per set. Implementing
 * SugarListItemInterface lets lifts appear in shared list UI, showing the name with no image.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName(BarbellLift.tag)
public class BarbellLift extends ParseObject implements SugarListItemInterface {

    /**
     * Parse class name bound to this subclass by the annotation.
     */
    public static final String tag = "TBBarbellLift";

    /**
     * Sentinel percent meaning no percentage was given for a set; descriptionForBarbellLift omits
     * the percent suffix for such sets and for sets with no percent key.
     */
    public static final Integer percentNotSpecified = 110;

    public static enum BarbellLiftType {
        UNDEFINED   (-1),
        SQUAT       (0),
        CLEAN       (1),
        PRESS       (2),
        JERK        (3),
        SNATCH      (4),
        DEADLIFT    (5),
        OLYMPIC     (6),
        OTHER       (7),
        COUNT       (8);

        private int val;

        private BarbellLiftType(int value) {
            val = value;
        }

        public boolean isUndefined() {
            return val == -1;
        }

        /**
         * Relies on declaration order matching val plus one: 0 maps to values()[1], SQUAT, and 8
         * to values()[9], COUNT; codes above 8 or below -1 throw ArrayIndexOutOfBoundsException.
         */
        public static BarbellLiftType fromInteger(Integer x) {
            if (x == -1) {
                return UNDEFINED;
            } else {
                return values()[x+1];
            }
        }

        public Integer toInteger() {
            return val;
        }

        /**
         * COUNT has no case of its own, so it gets the undefined text through default.
         */
        public String toString(Context context) {
            switch (this) {
            case SQUAT:
                return context.getString(R.string.barbelllift_type_squat);
            case CLEAN:
                return context.getString(R.string.barbelllift_type_clean);
            case PRESS:
                return context.getString(R.string.barbelllift_type_press);
            case JERK:
                return context.getString(R.string.barbelllift_type_jerk);
            case SNATCH:
                return context.getString(R.string.barbelllift_type_snatch);
            case DEADLIFT:
                return context.getString(R.string.barbelllift_type_deadlift);
            case OLYMPIC:
                return context.getString(R.string.barbelllift_type_olympic);
            case OTHER:
                return context.getString(R.string.barbelllift_type_other);
            case UNDEFINED:
            default:
                return context.getString(R.string.undefined_lowercase);
            }
        }
    }

    public static final class K {
        public static final String objectId                    = "objectId";
        public static final String createdAt                   = "createdAt";
        public static final String updatedAt                   = "updatedAt";
        public static final String name                        = "name";
        public static final String type                        = "type";
        public static final String affiliate                   = "affiliate";
        public static final String isActive                    = "isActive";
    }

    /**
     * Plain old Java Object Constructor
     */
    public BarbellLift() {
        super();
    }

    /**
     * @param className Must be a registered subclass
     */
    public BarbellLift(String className) {
        super(className);
    }

    public Affiliate getAffiliate() {
        return (Affiliate) getParseObject(K.affiliate);
    }

    public String getName() {
        return getString(K.name);
    }

    public BarbellLiftType getType() {
        // ParseObject.getInt yields 0 for a missing column, which decodes to SQUAT.
        return BarbellLiftType.fromInteger(getInt(K.type));
    }

    /**
     * reps needs at least one entry, since get(0) throws JSONException on an empty array. Simple
     * format uses the entry count and the first repsrx, so three sets of 5 give "Name 3x5";
     * otherwise every repsrx is joined with dashes, so 5, 3, 1 gives "Name 5-3-1".
     */
    public String titleForBarbellLift(JSONArray reps, boolean simpleFormat) throws JSONException {
        StringBuilder barbellText = new StringBuilder(getName());
        int repsrx = ((JSONObject) reps.get(0)).getInt("repsrx");

        if (simpleFormat) {
            barbellText.append(" " + reps.length() + "x" + repsrx);
        } else {
            barbellText.append(" " + repsrx);

            for (int i=1; i<reps.length(); i++) {
                barbellText.append("-" + ((JSONObject) reps.get(i)).getInt("repsrx") );
            }
        }

        return barbellText.toString();
    }

    /**
     * Writes one line per set: entries {repsrx 5, percent 70} and {repsrx 1} give "Name for
     * load:\n #1: 5 reps @ 70%\n #2: 1 rep\n"; an empty array yields only the header line.
     */
    public String descriptionForBarbellLift(JSONArray reps, boolean simpleFormat) throws JSONException {
        StringBuilder barbellText = new StringBuilder("");
        barbellText.append(getName() + " for load:\n");

        for (int i=0; i<reps.length(); i++) {
            JSONObject rep = (JSONObject) reps.get(i);
            int repsrx = rep.getInt("repsrx");
            barbellText.append(" #" +(i+1) +": " + repsrx + " rep");
            // Adds the plural "s" only above one, so counts of 0 and 1 both read "rep".
            if (repsrx > 1) {
                barbellText.append("s");
            }

            Integer percent = percentNotSpecified;
            if (rep.has("percent")) {
                percent = rep.getInt("percent");
            }

            if (percent != percentNotSpecified) {
                barbellText.append(" @ " + percent + "%\n");
            } else {
                barbellText.append("\n");
            }
        }

        return barbellText.toString();
    }

    @Override
    public String listItemDisplayString() {
        return getName();
    }

    @Override
    public ParseFile listItemImageFile() {
        return null;
    }
}
