/*
 * Models an athlete profile stored as a Parse object of class TBAthlete, with most getters falling
 * back to a default when a field is absent: "?" for names, "Unknown" for the affiliate name,
 * NOT_SPECIFIED gender, IMPERIAL units and null for linked objects, files and dates. Gender and
 * measurement system are stored as integers and converted through fromInteger and toInteger. Poll
 * answers live in one JSON object keyed by poll id, which hasAnsweredPoll and answerForPoll read
 * and addAnswerForPoll extends. queryAthleteFullyLoaded fetches the linked affiliate and
 * preferences along with the athlete, and getAffiliate and getAthletePreferences return those
 * linked objects cast to their types.
 */
package com.calsavan.sugarwod.model;

import android.content.Context;

import com.calsavan.sugarwod.R;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("TBAthlete")
public class Athlete extends ParseObject {
    public static final String tag = "TBAthlete";

    /**
     * Static and independent of any athlete instance: returns the current ParseUser cast to
     * SugarUser, or null when nobody is logged in.
     */
    public static SugarUser getCurrentUser() {
        return (SugarUser)ParseUser.getCurrentUser();
    }

    public void setEmail(String email) {
        put(K.email, email);
    }

    public String getEmail() {
        return getString(K.email);
    }

    public void setFirstName(String firstName) {
        put(K.firstName, firstName);
    }

    public String getFirstName() {
        return has(K.firstName) ? getString(K.firstName) : "?";
    }

    public void setLastName(String lastName) { put(K.lastName, lastName); }

    public String getLastName() {
        return has(K.lastName) ? getString(K.lastName) : "?";
    }

    public String getAffiliateName() {
            return has(K.affiliateDisplayName)
                    ? getString(K.affiliateDisplayName)
                    : "Unknown";
    }

    /**
     * Returns the linked object cast to AthletePreferences; its fields are populated when the
     * athlete came from queryAthleteFullyLoaded, which includes that pointer.
     */
    public AthletePreferences getAthletePreferences() {
        return has(K.athletePreferences)
                ? (AthletePreferences) getParseObject(K.athletePreferences)
                : null;
    }

    public boolean hasProfileImageFile() {
        return has(K.profileImageFile);
    }

    public String getProfileImageURL() {
        return hasProfileImageFile() ? getProfileImageFile().getUrl() : null;
    }

    public ParseFile getProfileImageFile() {
        return hasProfileImageFile() ? getParseFile(K.profileImageFile) : null;
    }

    public void setProfileImageFile(ParseFile profileImageFile) {
        put (K.profileImageFile, profileImageFile);
    }

    public ParseFile getCoverImageFile() {
        return has(K.coverImageFile) ? getParseFile(K.coverImageFile) : null;
    }

    public void setCoverImageFile(ParseFile coverImageFile) {
        put(K.coverImageFile, coverImageFile);
    }

    public Affiliate getAffiliate() {
        return has(K.affiliate) ? (Affiliate)getParseObject(K.affiliate) : null;
    }

    public void setBirthDate(Date birthDate) {
        put(K.birthDate, birthDate);
    }

    public Date getBirthDate() {
        return has(K.birthDate) ? getDate(K.birthDate) : null;
    }

    /**
     * Stored as the enum's integer, -1, 0 or 1, which getGender turns back into a constant through
     * fromInteger.
     */
    public void setGender(AthleteGender gender) {
        put(K.gender, gender.toInteger());
    }

    public AthleteGender getGender() {
        return has(K.gender)
                ? AthleteGender.fromInteger(getInt(K.gender))
                : AthleteGender.NOT_SPECIFIED;
    }

    public void setMeasurementSystem(Constants.MeasurementSystem measurementSystem) {
        put(K.measurementSystem, measurementSystem.toInteger());
    }

    /**
     * A missing value defaults to IMPERIAL.
     */
    public Constants.MeasurementSystem getMeasurementSystem() {
        return has(K.measurementSystem)
                ? Constants.MeasurementSystem.fromInteger(getInt(K.measurementSystem))
                : Constants.MeasurementSystem.IMPERIAL;
    }

    public boolean getIsSugarTeam() {
        return getBoolean(K.isSugarTeam);
    }

    /**
     * Returns the stored JSON map from poll id to answer, or null when none is stored.
     */
    private JSONObject getPollAnswers() {
        return has(K.pollAnswers) ? getJSONObject(K.pollAnswers) : null;
    }
    public boolean hasAnsweredPoll(String pollId) {
        return getPollAnswers() != null && getPollAnswers().has(pollId);
    }

    /**
     * Returns null both when the poll is unanswered and when the stored value cannot be read as an
     * int, because getInt then throws JSONException.
     */
    public Integer answerForPoll(String pollId) {
        Integer answer = null;
        try {
            if (hasAnsweredPoll(pollId)) {
                answer = getPollAnswers().getInt(pollId);
            }
        }
        catch(JSONException je) {
            answer = null;
        }
        return answer;
    }

    /**
     * Extends the stored map when one exists and otherwise starts a new one, then stores it under
     * K.pollAnswers either way. A second answer for the same poll id replaces the first, and a
     * null answer removes the key, following org.json put rules.
     */
    public void addAnswerForPoll(String pollId, Integer answer) {
        JSONObject pollAnswers;
        if (getPollAnswers() != null) {
            pollAnswers = getPollAnswers();
        }
        else {
            pollAnswers = new JSONObject();
        }
        try {
            pollAnswers.put(pollId, answer);
        }
        catch(JSONException je) {
        }
        put(K.pollAnswers, pollAnswers);
    }

    /**
     * Matches the one athlete by objectId and includes the affiliate and preferences pointers so
     * their data arrives with the result.
     */
    public static ParseQuery<Athlete> queryAthleteFullyLoaded(String athleteId) {
        ParseQuery<Athlete> query = ParseQuery.getQuery(Athlete.class);
        query.whereEqualTo(K.objectId, athleteId);
        query.include(K.affiliate);
        query.include(K.athletePreferences);
        return query;
    }

    /**
     * Missing names show as "?", so an athlete with only the first name Ann gives "Ann ?".
     */
    public String fullName() {
        return getFirstName() + " " + getLastName();
    }

    public boolean isNotSpecified() {
        return getGender() == AthleteGender.NOT_SPECIFIED;
    }
    public boolean isFemale() {
        return getGender() == AthleteGender.FEMALE;
    }
    public boolean isMale() {
        return getGender() == AthleteGender.MALE;
    }

    public static final class K {
        public static final String affiliate = "affiliate";
        public static final String athletePreferences = "athletePreferences";
        public static final String birthDate = "birthDate";
        public static final String createdAt = "createdAt";
        public static final String coverImageFile = "coverImageFile";
        public static final String email = "email";
        public static final String firstName = "firstName";
        public static final String gender = "gender";
        public static final String isSugarTeam = "isSugarTeam";
        public static final String lastName = "lastName";
        public static final String affiliateDisplayName = "affiliateDisplayName";
        public static final String measurementSystem = "measurementSystem";
        public static final String objectId = "objectId";
        public static final String profileImageFile = "profileImageFile";
        public static final String updatedAt = "updatedAt";
        public static final String user = "user";
        public static final String pollAnswers = "pollAnswers";
    }

    /**
     * Each level stores an integer from -1 to 4, equal to its ordinal minus one, and fromInteger
     * relies on that one-step shift.
     */
    public enum VisibilityLevel {
        UNDEFINED(-1),
        PRIVATE(0),
        FRIENDS_ONLY(1),
        FRIENDS_AND_AFFILIATE(2),
        PUBLIC(3),
        COUNT(4);

        VisibilityLevel(int val) {
            this.val = val;
        }
        private int val;

        public boolean isUndefined() {
            return (val == -1);
        }

        /**
         * Cached copy of values() so fromInteger avoids allocating a new array on each call.
         */
        public static final VisibilityLevel[] values = values();
        /**
         * Indexes at x + 1, so 2 gives values[3], FRIENDS_AND_AFFILIATE; the -1 branch returns
         * UNDEFINED, the same constant as values[0]. A null argument fails on unboxing, and a
         * value outside -1 to 4 throws ArrayIndexOutOfBoundsException.
         */
        public static VisibilityLevel fromInteger(Integer x) {
            if (x == -1) {
                return VisibilityLevel.UNDEFINED;
            }
            return values[x+1];
        }
        public Integer toInteger() { return val; }

        /**
         * Maps a level to its localized label: PRIVATE and any unmatched case use the private
         * text, while FRIENDS_AND_AFFILIATE, COUNT and UNDEFINED share the
         * visibilitylevel_friends_and_gym string.
         */
        public String toString (Context context) {
            int with;
            switch (this) {
                case PRIVATE: default:
                    with = R.string.visibilitylevel_private;
                    break;
                case FRIENDS_ONLY:
                    with = R.string.visibilitylevel_my_friends_only;
                    break;
                case PUBLIC:
                    with = R.string.visibilitylevel_public;
                    break;
                case FRIENDS_AND_AFFILIATE:
                // slide through
                case COUNT:
                // slide through. Disallow fall through to default
                case UNDEFINED:
                    with = R.string.visibilitylevel_friends_and_gym;
                    break;
            }
            return context.getString(with);
        }
    }

    /**
     * Stored values are -1, 0 and 1, and fromInteger shifts them by one to index the cached array,
     * so 0 gives FEMALE and 1 gives MALE.
     */
    public enum AthleteGender {
        NOT_SPECIFIED(-1),
        FEMALE(0),
        MALE(1);

        private int val;
        AthleteGender(int val) {
            this.val = val;
        }

        public static final AthleteGender[] values = values();
        /**
         * Values other than -1, 0 or 1 throw ArrayIndexOutOfBoundsException, and a null argument
         * fails on unboxing.
         */
        public static AthleteGender fromInteger(Integer x) {
            if (x == -1) {
                return NOT_SPECIFIED;
            }
            return values[x+1];
        }

        public boolean isUndefined() {
            return val == -1;
        }

        public Integer toInteger() {
            return val;
        }

        /**
         * Returns the localized gender label; NOT_SPECIFIED shares the default branch, so every
         * constant resolves to a string resource.
         */
        public String toString(Context context) {
            int id;
            switch(this) {

                case MALE: id = R.string.gender_male; break;
                case FEMALE: id = R.string.gender_female; break;
                case NOT_SPECIFIED: default:
                    id = R.string.gender_nospec;
            }
            return context.getString(id);
        }
    }

}
