/*
 * Models a TBLibraryWorkout entry: a named workout with a library type, a result type and
 * movements. For distance work it also holds a monostructural reference with a rep count and a set
 * count. nameForMonostructural builds a label from the monostructural name, a reps multiplier and
 * the stored distance, and descriptionForMonostructural returns the same text. WorkoutLibraryType
 * maps stored integers to categories and to localized labels from Android string resources. The
 * class feeds list UIs through SugarListItemInterface with its name and no image.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

@ParseClassName("TBLibraryWorkout")
public class LibraryWorkout extends ParseObject implements SugarListItemInterface {

    public static final class K {
        public static final String objectId = "objectId";
        public static final String createdAt = "createdAt";
        public static final String updatedAt = "updatedAt";
        public static final String isActive = "isActive";
        public static final String affiliate = "affiliate";

        public static final String type = "type";
        public static final String name = "name";
        public static final String workoutDescription = "workoutDescription";
        public static final String resultType = "resultType";

        public static final String movements = "movements";
        public static final String monostructural = "monostructural";
        public static final String monostructuralName = "monostructuralName";

        public static final String repCount = "repCount";
        /**
         * The Java name differs from the stored column, which is setCount.
         */
        public static final String numberOfSets = "setCount";
        public static final String subtypeName = "subtypeName";
    }

    public static final String tag = "TBLibraryWorkout";

    public LibraryWorkout() {
        super();
    }

    public LibraryWorkout(String objectId) {
        super(objectId);
    }

    public String getName() { return getString(K.name); }
    public String getWorkoutDescription() { return getString(K.workoutDescription); }

    public WorkoutLibraryType getType() { return WorkoutLibraryType.fromInteger(getInt(K.type)); }
    public WorkoutResult.WorkoutResultType getResultType() { return WorkoutResult.WorkoutResultType.fromInteger(getInt(K.resultType)); }

    /**
     * Falls back to a new empty list when movements is absent, so callers can iterate without a
     * null check. The fallback is not stored on the record.
     */
    public List<Movement> getMovements() { return has(K.movements) ? getList(K.movements) : new ArrayList<Movement>(); }
    public Monostructural getMonostructural() { return (has(K.monostructural)) ? (Monostructural) getParseObject(K.monostructural) : null; }
    public String getMonostructuralName() { return getString(K.monostructuralName); }

    public Integer getRepCount() { return getInt(K.repCount); }
    public Integer getNumberOfSets() { return getInt(K.numberOfSets); }
    public String getSubtypeName() { return getString(K.subtypeName); }

    /**
     * Builds "<name> <reps>x<distance>". A distance of 1609 is shown as " 1 mile", distances under
     * 5000 in metres, and larger ones as whole kilometres. For name Row and reps 3: repCount 500
     * gives "Row 3x500m", 1609 gives "Row 3x 1 mile", and 5500 gives "Row 3x5k". A null
     * monostructural name fails the junit assertion with AssertionFailedError.
     */
    public String nameForMonostructural(Integer reps) {
        // assumes rep count is distance, which all monostructurals are

        Assert.assertNotNull(getMonostructuralName());
        Assert.assertNotNull(getRepCount());

        StringBuilder nameBuilder = new StringBuilder(getMonostructuralName() + " ");

        nameBuilder.append(reps.toString() + "x");
        if (getRepCount() == 1609) {
            nameBuilder.append(" 1 mile");
        } else if (getRepCount() < 5000) {
            nameBuilder.append(getRepCount().toString() + "m");
        } else {
            // Integer division drops the remainder, so both 5500 and 5999 read 5k.
            Integer distance = getRepCount() / 1000;
            nameBuilder.append(distance.toString() + "k");
        }
        return nameBuilder.toString();
    }

    public String descriptionForMonostructural(Integer reps) {
        return nameForMonostructural(reps);
    }

    /**
     * Declared in code order so that fromInteger can index values() by code plus one. COUNT is the
     * last entry and has no label of its own.
     */
    public enum WorkoutLibraryType {
        UNDEFINED(-1),
        BARBELL(0),
        MONOSTRUCTURAL(1),
        GYMNASTICS(2),
        GIRL(3),
        HERO(4),
        NOTABLE(5),
        GAMES(6),
        AFFILIATE(7),
        COUNT(8);

        private int val;
        WorkoutLibraryType(int val) { this.val = val;}
        public boolean isUndefined() { return val == -1; }
        /**
         * Each call to values() copies the array. A code of 3 maps to index 4, which is GIRL;
         * codes outside -1..8 throw ArrayIndexOutOfBoundsException.
         */
        public static WorkoutLibraryType fromInteger(Integer x) {
            if (x == -1) {
                return UNDEFINED;
            } else {
                return values()[x + 1];
            }
        }
        public Integer toInteger() { return val; }

        /**
         * Resolves the label from Android string resources for the given context. AFFILIATE uses
         * the gym string, and UNDEFINED and COUNT fall through to the undefined string.
         */
        public String toString(Context context) {
            int stringResource;
            switch (this) {
                case GIRL: stringResource = R.string.libraryworkout_type_girl; break;
                case HERO: stringResource = R.string.libraryworkout_type_hero; break;
                case GAMES: stringResource = R.string.libraryworkout_type_games; break;
                case BARBELL: stringResource = R.string.libraryworkout_type_barbell; break;
                case GYMNASTICS: stringResource = R.string.libraryworkout_type_gymnastics; break;
                case NOTABLE: stringResource = R.string.libraryworkout_type_notable; break;
                case MONOSTRUCTURAL: stringResource = R.string.libraryworkout_type_monostructural; break;
                case AFFILIATE: stringResource = R.string.libraryworkout_type_gym; break;

                default: stringResource = R.string.libraryworkout_type_undefined;
            }

            return context.getString(stringResource);
        }
    }

    @Override
    public String listItemDisplayString() {
        return getName();
    }

    /**
     * Library workouts show no image in list rows.
     */
    @Override
    public ParseFile listItemImageFile() {
        return null;
    }
}
