/*
 * Sets up Parse and the app-wide libraries in onCreate and exposes itself through a static
 * instance that other code reaches with getInstance. It also keeps the logged-in session in shared
 * fields. loadCurrentSession fills the athlete, gym and access through a chain of background
 * queries and then refetches the friends map. clearCurrentSession and logout empty that state
 * again. Visibility and coach checks read the session fields, and coach answers are cached per
 * athlete until the next session load or clear. The result type table is built once on first use
 * and looked up by its numeric value.
 */
package com.calsavan.sugarwod;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.emoji.SugarEmojiCompat;
import com.calsavan.sugarwod.giphy.GiphyInitializer;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.AthleteAccess;
import com.calsavan.sugarwod.model.AthletePreferences;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.BarbellLiftPRs;
import com.calsavan.sugarwod.model.Comment;
import com.calsavan.sugarwod.model.Constants;
import com.calsavan.sugarwod.model.FeedItem;
import com.calsavan.sugarwod.model.Fistbump;
import com.calsavan.sugarwod.model.Friend;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Monostructural;
import com.calsavan.sugarwod.model.Movement;
import com.calsavan.sugarwod.model.RSSFeed;
import com.calsavan.sugarwod.model.RSSItem;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.model.Track;
import com.calsavan.sugarwod.model.Whiteboard;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.serviceaccess.SugarEndpoints;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The application: sets up Parse and the app-wide libraries, and holds the session of the
 * logged-in user (athlete, gym, access, friends) with the app-wide helpers built on it.
 * Server addresses come from system properties named sugarwod.*, falling back to BuildConfig.
 */
public class SugarWODApp extends Application {
    /**
     * Log tag used by crashlyticsLogException.
     */
    public static final String TAG = "SugarWODApp";

    public static final Integer REQUEST_CODE_WORKOUT_RESULT = 1001;
    public static final Integer REQUEST_CODE_LOGOUT = 1002;
    /**
     * This is a result code, not a request code. It shares the value 1002 with REQUEST_CODE_LOGOUT
     * without clashing, because Android passes request and result codes to onActivityResult as
     * separate arguments.
     */
    public static final Integer RESULT_LOGOUT = 1002;
    public static final Integer REQUEST_CODE_STREAM_ACTIVITY = 1003;
    public static final Integer REQUEST_CODE_REQUEST_PERMISSIONS = 1004;

    public enum DataFetchStatus {
        UNDEFINED, LOADING, FETCHED, EMPTY
    }

    /**
     * The "pushtype" of a push payload.
     */
    public enum PushNotificationType {
        /**
         * Fallback of fromInteger for unknown or null values; a payload value of -1 also reaches
         * it by a direct match.
         */
        UNDEFINED(-1),
        FRIEND_REQUEST(0),
        FRIEND_ACCEPT(1),
        PUBLISH_SCHEDULED_WORKOUT(2),
        COMMENT(3),
        FISTBUMP(4),
        URL(5);

        /**
         * Wire value that fromInteger compares against the payload's pushtype.
         */
        private int val;
        PushNotificationType(int val) { this.val = val; }

        /**
         * Unknown values give UNDEFINED.
         */
        public static PushNotificationType fromInteger(Integer x) {
            // Scans all seven constants in order. The null check sits inside the loop so a null x
            // matches nothing and falls through to UNDEFINED instead of failing on unboxing.
            // Example: 3 gives COMMENT and 9 gives UNDEFINED.
            for (PushNotificationType type : values()) {
                if (x != null && type.val == x) {
                    return type;
                }
            }
            return UNDEFINED;
        }

        public Integer toInteger() { return val; }
    }

    /**
     * Receives the answer of isSessionAffiliateCoach. The answer comes synchronously when it is
     * already known or cached, and otherwise from a background query's callback.
     */
    public interface IsCoachCallback {
        void done(boolean coach);
    }

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static SugarWODApp sInstance;

    /**
     * Set by a successful loadCurrentSession and cleared by clearCurrentSession; null with nobody
     * logged in or before the first load.
     */
    private Athlete mCurrentAthlete;
    /**
     * Taken from the loaded athlete's gym pointer; null when the athlete has no gym.
     */
    private Affiliate mCurrentAffiliate;
    /**
     * Access row joining the current athlete and gym; null with no gym or when no such row exists.
     */
    private AthleteAccess mCurrentAccess;
    // friend athlete id -> full name, of the current athlete's accepted friendships
    private LinkedHashMap<String, String> mFriendNamesById = new LinkedHashMap<>();
    // athlete id -> coach of the current gym
    private HashMap<String, Boolean> mIsCoachByAthleteId = new HashMap<>();
    /**
     * Built lazily by getResultTypes and kept for the life of the application.
     */
    private ArrayList<ResultType> mResultTypes;
    private RequestQueue mRequestQueue;

    public static SugarWODApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before Parse and the libraries are initialized, so code they run can already
        // reach getInstance.
        sInstance = this;

        // Parse expects subclasses to be registered before Parse.initialize, so that queries
        // return these typed objects.
        for (Class<? extends ParseObject> subclass : Arrays.asList(
                Affiliate.class, Athlete.class, AthleteAccess.class, AthletePreferences.class, BarbellLift.class,
                BarbellLiftPRs.class, Comment.class, FeedItem.class, Fistbump.class, Friend.class,
                LibraryWorkout.class, Monostructural.class, Movement.class, RSSFeed.class, RSSItem.class,
                ScheduledWorkout.class, Track.class, Whiteboard.class, WorkoutResult.class, SugarUser.class)) {
            ParseObject.registerSubclass(subclass);
        }
        // The local datastore stays off: queries use cache policies.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(setting("parseAppId", BuildConfig.APPLICATION_ID))
                .clientKey(setting("parseClientKey", null))
                .server(setting("parseServerUrl", BuildConfig.ROOT_PARSE_SERVER_URL + "/parse/"))
                .build());

        // The endpoints' host is changed only when the property is set; otherwise SugarEndpoints
        // keeps the base host it has.
        String endpointsBaseHost = setting("endpointsBaseHost", null);
        if (endpointsBaseHost != null) {
            SugarEndpoints.setBaseHost(endpointsBaseHost);
        }

        // Emoji support and the GIF library are configured once per process with their default
        // settings.
        SugarEmojiCompat.initWithDefaultConfig(this);
        GiphyInitializer.configureWithDefaultSettings(this);
        // The screens call SugarWODAnalytics.getInstance() without a context: the instance is made here.
        SugarWODAnalytics.getInstance(this);
    }

    /**
     * Example: setting("algoliaHost", null) reads the system property sugarwod.algoliaHost and
     * returns null when it is not set.
     */
    private static String setting(String name, String fallback) {
        return System.getProperty("sugarwod." + name, fallback);
    }

    // Settings ------------------------------------------------------------------------------------

    public String getPublicApiRootURL() {
        // Example: with no sugarwod.publicApiRootUrl property, the result is
        // BuildConfig.ROOT_API_SERVER_URL followed by /public/api/v1.
        return setting("publicApiRootUrl", BuildConfig.ROOT_API_SERVER_URL + "/public/api/v1");
    }

    public String getWebUIRootURL() {
        return setting("webUiRootUrl", BuildConfig.ROOT_WEB_UI_URL);
    }

    /**
     * Host (host[:port]) the gym search client talks to instead of its own, or null.
     */
    public String getAlgoliaHost() {
        return setting("algoliaHost", null);
    }

    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public boolean isProductionApp() {
        // True for every non-debug build.
        return !BuildConfig.DEBUG;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and reused afterwards, so every caller of this method shares one
        // Volley queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public String getSharedPreferenceString(String key, String defaultValue) {
        // Both preference accessors use the private file named sugarwod.
        return getSharedPreferences("sugarwod", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setSharedPreferenceString(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getSharedPreferences("sugarwod", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void crashlyticsLogException(Exception exception) {
        // Only writes to the Android log under TAG.
        Log.e(TAG, exception.getMessage(), exception);
    }

    // Session -------------------------------------------------------------------------------------

    public Athlete getCurrentAthlete() {
        return mCurrentAthlete;
    }

    public Affiliate getCurrentAffiliate() {
        return mCurrentAffiliate;
    }

    public AthleteAccess getCurrentAccess() {
        return mCurrentAccess;
    }

    public boolean hasCurrentAffiliate() {
        return mCurrentAffiliate != null;
    }

    public boolean hasCurrentAccess() {
        return mCurrentAccess != null;
    }

    public boolean isCurrentAthlete(Athlete athlete) {
        // Compares object ids, not instances, so a separately fetched copy of the current athlete
        // also counts.
        return athlete != null && isCurrentAthleteId(athlete.getObjectId());
    }

    public boolean isCurrentAthleteId(String athleteId) {
        // False when no athlete is loaded or the id is null.
        return mCurrentAthlete != null && athleteId != null && athleteId.equals(mCurrentAthlete.getObjectId());
    }

    /**
     * Loads the logged-in user's athlete (with gym and preferences), its gym and the access of
     * that pair, then the friends. The callback gets the athlete, or null with no logged-in user
     * or no athlete. Run after login, sign up and a gym change.
     */
    public void loadCurrentSession(final GetCallback<Athlete> callback) {
        SugarUser user = SugarUser.getCurrentUser();
        // With no user or no linked athlete, the session is emptied and the callback gets a null
        // athlete and a null error.
        if (user == null || user.getAthlete() == null) {
            clearCurrentSession();
            callback.done(null, null);
            return;
        }
        // Refetches the athlete by id with gym and preferences included, rather than using the
        // pointer held on the user.
        Athlete.queryAthleteFullyLoaded(user.getAthlete().getObjectId()).getFirstInBackground((athlete, e) -> {
            // On a failed athlete query, the callback gets the exception and the previous session
            // fields stay unchanged.
            if (e != null) {
                callback.done(null, e);
                return;
            }
            mCurrentAthlete = athlete;
            mCurrentAffiliate = athlete.getAffiliate();
            // Cached coach answers belong to the previous gym, so the cache is emptied on every
            // successful athlete load.
            mIsCoachByAthleteId.clear();
            // Without a gym there is no access to look up, but the friends are still refetched.
            if (mCurrentAffiliate == null) {
                mCurrentAccess = null;
                fetchCurrentAthleteFriends();
                callback.done(athlete, null);
                return;
            }
            ParseQuery<AthleteAccess> query = ParseQuery.getQuery(AthleteAccess.class);
            query.whereEqualTo(AthleteAccess.K.athlete, athlete);
            query.whereEqualTo(AthleteAccess.K.affiliate, mCurrentAffiliate);
            query.getFirstInBackground((access, e2) -> {
                // OBJECT_NOT_FOUND means the athlete has no access at this gym and is treated as
                // success with a null access. Any other error ends the load with that error, after
                // athlete and gym have already been stored.
                if (e2 != null && e2.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    callback.done(null, e2);
                    return;
                }
                // The color update runs only after the new access has been stored.
                setCurrentAccess(access);
                SugarColorManager.getInstance().updateColors();
                // The friends query is only started here and the callback does not wait for it.
                // Friend lookups right after the callback may still see the previous map until the
                // reply arrives.
                fetchCurrentAthleteFriends();
                callback.done(athlete, null);
            });
        });
    }

    private void setCurrentAccess(AthleteAccess access) {
        mCurrentAccess = access;
        // Each load brings a fresh access, so listeners (whiteboard, logbook) refetch.
        if (access != null) {
            // Broadcast only for a non-null access. A load that finds no access clears the field
            // without notifying listeners.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTIFICATION_CUR_ACCESS_DID_CHANGE"));
        }
    }

    private void clearCurrentSession() {
        mCurrentAthlete = null;
        mCurrentAffiliate = null;
        mCurrentAccess = null;
        // A fresh map replaces the old one, as fetchCurrentAthleteFriends also does.
        mFriendNamesById = new LinkedHashMap<>();
        mIsCoachByAthleteId.clear();
        // DataProvider's caches are invalidated together with the session fields.
        DataProvider.invalidateCaches();
    }

    /**
     * Logs the user out, forgets the session and brings the user back to the launcher, which
     * shows errorMessage when given.
     */
    public void logout(String errorMessage) {
        // The login screen offers this e-mail again (AuthenticationLoginActivity reads remember_me_email).
        if (ParseUser.getCurrentUser() != null) {
            // The e-mail is read before logOut, while the user is still current.
            setSharedPreferenceString("remember_me_email", ParseUser.getCurrentUser().getEmail());
        }
        ParseUser.logOut();
        // Parse's cached query results of the previous user are dropped, so later queries do not
        // answer from them.
        ParseQuery.clearAllCachedResults();
        clearCurrentSession();
        SugarColorManager.getInstance().resetColorsToDefault();

        Intent intent = new Intent(this, AuthenticationActivity.class);
        // NEW_TASK is required because the start comes from the Application context rather than an
        // activity. CLEAR_TOP with SINGLE_TOP removes the activities above an existing
        // AuthenticationActivity and reuses that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (errorMessage != null) {
            intent.putExtra(AuthenticationActivity.EXTRA_ERROR_MESSAGE, errorMessage);
        }
        startActivity(intent);
    }

    /**
     * The session call of the whiteboard: gym billing state, system message and poll.
     */
    public void fetchSession(FunctionCallback<HashMap<String, Object>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Requires a loaded athlete and gym; either being null throws NullPointerException before
        // any call is made.
        params.put("athId", mCurrentAthlete.getObjectId());
        params.put("affId", mCurrentAffiliate.getObjectId());
        ParseCloud.callFunctionInBackground("fetchSession", params, callback);
    }

    // Friends -------------------------------------------------------------------------------------

    public void fetchCurrentAthleteFriends() {
        // The fetchers' cached friends, rosters and coaches are fetched again after a friendship change.
        DataProvider.invalidateCaches();
        // Caches are invalidated even with no athlete; in that case no query runs and the friends
        // map stays as it is.
        if (mCurrentAthlete == null) {
            return;
        }
        // The id is captured so the reply can be compared with whichever athlete is current when
        // it arrives.
        final String athleteId = mCurrentAthlete.getObjectId();
        ParseQuery<Friend> query = Friend.queryFriendshipsOfAthlete(athleteId, Friend.FriendStatus.FRIENDS);
        // At most 1000 accepted friendships are read in this single query.
        query.setLimit(1000);
        query.findInBackground((friends, e) -> {
            // A reply for an earlier session is dropped.
            if (e != null || !isCurrentAthleteId(athleteId)) {
                return;
            }
            // A new map is filled and then swapped in whole, so readers see either the old map or
            // the complete new one, never a partial fill. The linked map keeps the query's order.
            LinkedHashMap<String, String> friendNamesById = new LinkedHashMap<>();
            for (Friend friend : friends) {
                friendNamesById.put(friend.getCurrentAthleteFriendObjectId(), friend.getCurrentAthleteFriendFullName());
            }
            mFriendNamesById = friendNamesById;
        });
    }

    public List<String> getCurrentAthletesFriendIds() {
        // Returns a copy in the order the friendships were returned, so callers can change it
        // freely.
        return new ArrayList<>(mFriendNamesById.keySet());
    }

    public String getFullNameOfAthletesFriend(String athleteId) {
        // Null for an athlete who is not a friend.
        return mFriendNamesById.get(athleteId);
    }

    public boolean isFriendOfCurrentAthlete(Athlete athlete) {
        return athlete != null && mFriendNamesById.containsKey(athlete.getObjectId());
    }

    // Permissions and visibility ------------------------------------------------------------------

    /**
     * Whether the current athlete may see who logged this result: always their own; otherwise
     * by the result's visibility (public; friends and gym; friends only; private).
     */
    public boolean isWorkoutResultVisible(WorkoutResult workoutResult) {
        Athlete athlete = workoutResult.getAthlete();
        if (isCurrentAthlete(athlete)) {
            return true;
        }
        switch (workoutResult.getVisibility()) {
            case PUBLIC:
                return true;
            case FRIENDS_ONLY:
                return isFriendOfCurrentAthlete(athlete);
            case PRIVATE:
                return false;
            case FRIENDS_AND_AFFILIATE:
            // Any visibility not listed above follows the friends-and-gym rule.
            default:
                Affiliate affiliate = workoutResult.getAffiliate();
                // Gyms are compared by object id. Example: a non-friend's result logged at gym A
                // is visible while the current gym is A, and hidden when it is B or none.
                return isFriendOfCurrentAthlete(athlete) || (affiliate != null && mCurrentAffiliate != null
                        && mCurrentAffiliate.getObjectId().equals(affiliate.getObjectId()));
        }
    }

    /**
     * Answers whether the athlete has coach permission in the current gym, from the athlete's
     * access there.
     */
    public void isSessionAffiliateCoach(Athlete athlete, final IsCoachCallback callback) {
        // No athlete or no current gym answers false without a query.
        if (athlete == null || mCurrentAffiliate == null) {
            callback.done(false);
            return;
        }
        // The current athlete is answered from the loaded access without a query.
        if (isCurrentAthlete(athlete)) {
            callback.done(mCurrentAccess != null && mCurrentAccess.hasPermission_COACH());
            return;
        }
        final String athleteId = athlete.getObjectId();
        final String affiliateId = mCurrentAffiliate.getObjectId();
        // Cached answers, false included, skip the query.
        Boolean isCoach = mIsCoachByAthleteId.get(athleteId);
        if (isCoach != null) {
            callback.done(isCoach);
            return;
        }
        ParseQuery<AthleteAccess> query = ParseQuery.getQuery(AthleteAccess.class);
        query.whereEqualTo(AthleteAccess.K.athlete, athlete);
        query.whereEqualTo(AthleteAccess.K.affiliate, mCurrentAffiliate);
        query.getFirstInBackground((access, e) -> {
            // A missing access (not found, access null) counts as not coach.
            boolean coach = access != null && access.hasPermission_COACH();
            // An answer is cached only on success or not-found, and only while the gym that was
            // current at the start is still current. A reply that arrives after a gym change
            // therefore does not fill the new gym's cache. Other errors answer false without
            // caching, so the next call queries again.
            if ((e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND)
                    && mCurrentAffiliate != null && affiliateId.equals(mCurrentAffiliate.getObjectId())) {
                mIsCoachByAthleteId.put(athleteId, coach);
            }
            // The callback is called once per query, whatever the outcome.
            callback.done(coach);
        });
    }

    // Results -------------------------------------------------------------------------------------

    public Constants.MeasurementSystem getMeasurementSystem() {
        // Falls back to IMPERIAL when no athlete is loaded.
        return mCurrentAthlete != null ? mCurrentAthlete.getMeasurementSystem() : Constants.MeasurementSystem.IMPERIAL;
    }

    /**
     * The result types, in the order of their values (TIME is 0), so a value is also an index.
     * Input keys are what resultInputs carry.
     */
    public List<ResultType> getResultTypes() {
        if (mResultTypes == null) {
            // The list itself, not a copy, is returned on every call, so all callers share one
            // instance.
            mResultTypes = new ArrayList<>(Arrays.asList(
                    resultType(WorkoutResult.WorkoutResultType.TIME, "Time", ":", null, true, true,
                            input("integer", "mins", "Minutes"), input("decimal", "secs", "Seconds")),
                    resultType(WorkoutResult.WorkoutResultType.ROUNDS, "Rounds + Reps", "+", null, true, true,
                            input("integer", "rnds", "Rounds"), input("integer", "reps", "Reps")),
                    resultType(WorkoutResult.WorkoutResultType.REPS, "Reps", null, "reps", true, true,
                            input("integer", "reps", "Reps")),
                    resultType(WorkoutResult.WorkoutResultType.LOAD, "Load", null, "lbs", true, true,
                            input("decimal", "load", "Load")),
                    resultType(WorkoutResult.WorkoutResultType.OTHER, "Other / Text", null, null, false, true,
                            input("text", "other", "Result")),
                    resultType(WorkoutResult.WorkoutResultType.NONE, "No Score", null, null, false, false),
                    resultType(WorkoutResult.WorkoutResultType.BOOLEAN, "Checkbox", null, null, false, false,
                            imageInput("boolean", "checked", "Done", "check-square-o")),
                    resultType(WorkoutResult.WorkoutResultType.CALORIES, "Calories", null, "cals", true, true,
                            input("integer", "cals", "Calories")),
                    resultType(WorkoutResult.WorkoutResultType.POINTS, "Points", null, "pts", true, true,
                            input("integer", "pts", "Points")),
                    resultType(WorkoutResult.WorkoutResultType.METERS, "Meters", null, "m", true, true,
                            input("decimal", "m", "Meters")),
                    resultType(WorkoutResult.WorkoutResultType.CENTIMETERS, "Centimeters", null, "cm", true, true,
                            input("decimal", "cm", "Centimeters")),
                    resultType(WorkoutResult.WorkoutResultType.FEET, "Feet", null, "ft", true, true,
                            input("decimal", "ft", "Feet")),
                    resultType(WorkoutResult.WorkoutResultType.INCHES, "Inches", null, "in", true, true,
                            input("decimal", "in", "Inches"))));
        }
        return mResultTypes;
    }

    /**
     * Null for a value without a result type (UNDEFINED, COUNT).
     */
    public ResultType getResultType(int value) {
        // Linear search by value, so the result does not depend on the list's order.
        for (ResultType resultType : getResultTypes()) {
            if (resultType.getValue() == value) {
                return resultType;
            }
        }
        return null;
    }

    public ResultType getResultType(WorkoutResult.WorkoutResultType type) {
        // Delegates through the enum's integer value.
        return getResultType(type.toInteger());
    }

    private static HashMap<String, Object> input(String type, String key, String label) {
        // Each input is a map with type, key and label; resultType stores these maps unchanged in
        // the inputs list.
        HashMap<String, Object> input = new HashMap<>();
        input.put("type", type);
        input.put("key", key);
        input.put("label", label);
        return input;
    }

    private static HashMap<String, Object> imageInput(String type, String key, String label, String... iconNames) {
        HashMap<String, Object> input = input(type, key, label);
        // The labels list holds icon names, and its presence is what resultType uses to mark an
        // image select.
        input.put("labels", new ArrayList<>(Arrays.asList(iconNames)));
        return input;
    }

    /**
     * A type without inputs is neither scored nor offered on mobile; one whose input has icon
     * labels is an image select.
     */
    @SafeVarargs
    private static ResultType resultType(WorkoutResult.WorkoutResultType type, String name, String inputSeparator,
                                         String resultSuffix, boolean hasScoreboard, boolean allowsScalingOptions,
                                         HashMap<String, Object>... inputs) {
        HashMap<String, Object> dictionary = new HashMap<>();
        dictionary.put("value", type.toInteger());
        dictionary.put("name", name);
        dictionary.put("inputs", new ArrayList<>(Arrays.asList(inputs)));
        dictionary.put("inputSeparator", inputSeparator);
        dictionary.put("resultSuffix", resultSuffix);
        // isScored and isAvailableOnMobile both follow the input count, so NONE, built without
        // inputs, gets false for both.
        dictionary.put("isScored", inputs.length > 0);
        dictionary.put("hasScoreboard", hasScoreboard);
        dictionary.put("allowsScalingOptions", allowsScalingOptions);
        // False for every type built here.
        dictionary.put("isLegacyType", false);
        dictionary.put("isAvailableOnMobile", inputs.length > 0);
        // Only the first input is checked. BOOLEAN, whose input comes from imageInput, is the one
        // type here that gets true.
        dictionary.put("isImageSelect", inputs.length > 0 && inputs[0].containsKey("labels"));
        ResultType resultType = new ResultType();
        // The ResultType is filled from this dictionary rather than through setters.
        resultType.initWithHashMap(dictionary);
        return resultType;
    }

    public String bestResultCompoundLabel(WorkoutResult workoutResult) {
        // showScaled defaults to false, so a non-Rx result shows just the unit.
        return bestResultCompoundLabel(workoutResult, false);
    }

    /**
     * The unit of the best result in the app's measurement system, followed by Rx, or by Scaled
     * when showScaled, for types that allow scaling. For example "lbs Rx" or "reps Scaled".
     */
    public String bestResultCompoundLabel(WorkoutResult workoutResult, boolean showScaled) {
        ResultType resultType = getResultType(workoutResult.getResultType());
        // An unknown result type value gives an empty label.
        if (resultType == null) {
            return "";
        }
        String unit = resultType.getUnitNameForMeasurementSystem(getMeasurementSystem());
        // A type without a unit starts from an empty string, so the label is only Rx or Scaled, or
        // empty.
        String label = unit != null ? unit : "";
        if (resultType.getAllowsScalingOptions()) {
            // Rx is added whenever the type allows scaling and the result is Rx, whatever
            // showScaled is.
            if (workoutResult.getIsRx()) {
                label += " " + getString(R.string.workoutresult_rx);
            } else if (showScaled) {
                label += " " + getString(R.string.workoutresult_scaled);
            }
        }
        // trim removes the leading space left by an empty unit; for example "" + " Rx" becomes
        // "Rx".
        return label.trim();
    }
}
