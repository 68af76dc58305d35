/*
 * Holds the whiteboard screen's state for one selected date and track, and loads it from Parse
 * queries, Parse cloud functions and the injected fetchers. doLoad runs up to three phases in
 * order: the whiteboard and the athlete's tracks, then scheduled workouts, then results,
 * historical results and comments, because later fetches read what earlier ones stored. Each fetch
 * records its error under its own WhiteboardDataLoad key and publishes its data through a LiveData
 * stream. Changing currentDate, selectedTrackKey or selectedView clears and reloads the affected
 * data or re-filters it. Two observers registered in init keep the permission-filtered workout
 * list and the notice message in step with the raw workout list.
 */
package com.calsavan.sugarwod.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.dataaccess.DataProvider
import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchInterface
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchQuery
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchTarget
import com.calsavan.sugarwod.dataaccess.comments.CommentSource
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchInterface
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchQuery
import com.calsavan.sugarwod.dispatchgroup.DispatchGroup
import com.calsavan.sugarwod.extensions.daysBetween
import com.calsavan.sugarwod.extensions.encodeGregorianDateToInteger
import com.calsavan.sugarwod.extensions.gregorianCalendarDate
import com.calsavan.sugarwod.extensions.monthDayPrettyPrint
import com.calsavan.sugarwod.extensions.sugarPrettyPrint
import com.calsavan.sugarwod.extensions.update
import com.calsavan.sugarwod.model.Affiliate
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.Comment
import com.calsavan.sugarwod.model.HistoricalWorkoutResult
import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.model.SugarComment
import com.calsavan.sugarwod.model.SugarTrack
import com.calsavan.sugarwod.model.Track
import com.calsavan.sugarwod.model.Whiteboard
import com.calsavan.sugarwod.model.WorkoutResult
import com.calsavan.sugarwod.userprefs.SugarUserPreferences
import com.parse.FindCallback
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseQuery
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Provides features to load and track entities associated with the whiteboard data model.
 */
class WhiteboardViewModel @JvmOverloads constructor(
    context: Application,
    private val athleteFetcher: AthleteFetchInterface = DataProvider.athleteFetcher,
    private val scheduledWorkoutFetcher: ScheduledWorkoutFetchInterface = DataProvider.scheduledWorkoutFetcher
) : AndroidViewModel(context) {

    //region ### Fields ###

    private var _currentDateSecondaryPrettyPrint: String? = null
    /**
     * The initial value is assigned directly, so the setter and its reload only run on later
     * assignments; each assignment recomputes both date strings, clears the date-dependent data
     * and reloads it from the network.
     */
    var currentDate: Date = Date().gregorianCalendarDate()
        set(newDate) {
            field = newDate
            _currentDatePrettyPrint = newDate.sugarPrettyPrint()
            _currentDateSecondaryPrettyPrint = makePrettyPrintRelativeDate(newDate)
            reset(WhiteboardDataLoad.MODELS_FOR_DATE)
            doLoad(WhiteboardDataLoad.MODELS_FOR_DATE, ParseQuery.CachePolicy.NETWORK_ONLY, null)
        }
    /**
     * Formatted from a new Date rather than from currentDate, so it matches currentDate only until
     * the first assignment to currentDate.
     */
    private var _currentDatePrettyPrint: String? =
        Date().sugarPrettyPrint()
    /**
     * Format string for the relative date; makePrettyPrintRelativeDate fills it with a week number
     * and a day number, in that order.
     */
    private val _secondaryDateStringFormat: String =
        context.getString(R.string.whiteboard_relative_date_display)

    /**
     * Format string that updateNoticeMessage fills with the calendar start and end dates as month
     * and day text.
     */
    private val _noticeMessageOutOfTrackBounds: String =
        context.getString(R.string.whiteboard_out_of_track_bounds_notice)
    private val _noticeMessageNotYetPublished: String =
        context.getString(R.string.whiteboard_not_yet_published_notice)
    private val _noticeMessageCoachView: String =
        context.getString(R.string.whiteboard_coach_view_notice)
    private val _noticeMessageProgrammerView: String =
        context.getString(R.string.whiteboard_programmer_view_notice)

    /**
     * Cleared by reset and set by legacyFetchWhiteboard; the comment fetch and comment removal
     * both need a whiteboard here and do nothing without one.
     */
    private var _whiteboard: MutableLiveData<Whiteboard> = MutableLiveData()
    val whiteboard: LiveData<Whiteboard> = _whiteboard
    /**
     * Track keys in the order the fetcher returned them, so the first entry is the track chosen
     * when the current selection is missing.
     */
    private var _trackKeys: ArrayList<String> = arrayListOf()
    /**
     * Replaced as a whole map by each successful track fetch; the date bounds, relative-date text
     * and notice all look up selectedTrackKey in this map.
     */
    private var _trackByTrackKey: MutableLiveData<Map<String, SugarTrack>> = MutableLiveData()
    val trackByTrackKey: LiveData<Map<String, SugarTrack>> = _trackByTrackKey
    // Note: Observe this stream for scheduled workouts.
    private val _scheduledWorkouts: MutableLiveData<List<ScheduledWorkout>> = MutableLiveData()
    // Note: View this stream for scheduled workouts to display.
    private val _scheduledWorkoutsForView: MutableLiveData<List<ScheduledWorkout>> =
        MutableLiveData()
    /**
     * Exposes the filtered list, so consumers see only workouts that pass hasPermission for
     * selectedView.
     */
    val scheduledWorkouts: LiveData<List<ScheduledWorkout>> = _scheduledWorkoutsForView

    // All current workout results for the viewed scheduled workouts, per current athlete.
    private var _workoutResultByScheduledWorkoutId: MutableLiveData<Map<String, WorkoutResult>> =
        MutableLiveData()
    /**
     * Keyed by scheduled workout objectId; when two results point at the same scheduled workout,
     * the later one in the query result is kept.
     */
    val workoutResultByScheduledWorkoutId: LiveData<Map<String, WorkoutResult>> =
        _workoutResultByScheduledWorkoutId

    // Historical workout results for the viewed scheduled workouts, keyed by scheduled workout ID.
    private var _historicalWorkoutResultsByScheduledWorkoutId: MutableLiveData<Map<String, HistoricalWorkoutResult>> =
        MutableLiveData()
    /**
     * Keyed by whatever keys the cloud function returns under its results map.
     */
    val historicalWorkoutResultsByScheduledWorkoutId: LiveData<Map<String, HistoricalWorkoutResult>> =
        _historicalWorkoutResultsByScheduledWorkoutId

    // All relevant comments for the viewed workouts.
    private var _comments: MutableLiveData<List<Comment>> = MutableLiveData()
    /**
     * Holds only entries of the fetched list that are Comment instances.
     */
    val comments: LiveData<List<Comment>> = _comments

    // Notice message to be displayed.
    private var _noticeMessage: MutableLiveData<String> = MutableLiveData()
    /**
     * A null value means no notice is shown; see updateNoticeMessage for how messages are
     * combined.
     */
    val noticeMessage: LiveData<String> = _noticeMessage

    // Any errors that occurred during the last load.
    private var _loadError: MutableMap<WhiteboardDataLoad, Exception?> =
        mutableMapOf()

    // Key of the currently selected track.
    var selectedTrackKey: String? = null
        set(newTrackKey) {
            field = newTrackKey
            // The relative week and day depend on the selected track's timeline, so the secondary
            // date text is recomputed for the unchanged date.
            _currentDateSecondaryPrettyPrint = makePrettyPrintRelativeDate(currentDate)
            reset(WhiteboardDataLoad.MODELS_FOR_TRACK)
            // Track data is read from cache first when possible, unlike a date change, which
            // always goes to the network.
            doLoad(WhiteboardDataLoad.MODELS_FOR_TRACK, ParseQuery.CachePolicy.CACHE_ELSE_NETWORK, null)
        }

    // The permission level used to filter the displayed scheduled workouts; initially the stored preference
    // for the current affiliate.
    var selectedView: ScheduledWorkout.ViewPermission = run {
        // Read from the per-athlete preferences for the current affiliate; the stored view for
        // that gym becomes the starting filter.
        val sessionAthlete = SugarWODApp.getInstance().getCurrentAthlete()
        val athleteId = sessionAthlete.getObjectId()

        val sharedPreferences =
            SugarUserPreferences.getInstance(context, athleteId)
        val sessionGym = SugarWODApp.getInstance().getCurrentAffiliate()
        val gymId = sessionGym.getObjectId()
        sharedPreferences!!.getWhiteboardPermissionView(gymId)
    }
        set(newView) {
            field = newView
            val sessionGym = SugarWODApp.getInstance().getCurrentAffiliate()
            val gymId = sessionGym.getObjectId()
            // Persists the choice per gym, so the next session's initial value and a FULL_LOAD
            // reset pick it up.
            SugarUserPreferences.getInstance()?.setWhiteboardPermissionView(
                newView,
                gymId
            )
            // Re-filters the already loaded workouts instead of fetching again; selectedView here
            // reads the field just assigned.
            _scheduledWorkoutsForView.update(
                _scheduledWorkouts.value?.filter {
                    it.hasPermission(
                        selectedView
                    )
                }
            )
            // The filtered stream's observer also updates the notice, but it is called directly so
            // a view change always refreshes the message.
            updateNoticeMessage()
        }

    // The first set of asynchronous operations for the latest load.
    private var _firstPhaseDispatchGroup: DispatchGroup = DispatchGroup()

    // The second set of asynchronous operations for the latest load.
    private var _secondPhaseDispatchGroup: DispatchGroup = DispatchGroup()

    // The third set of asynchronous operations for the latest load.
    private var _thirdPhaseDispatchGroup: DispatchGroup = DispatchGroup()

    // If true, then the whiteboard comment list should scroll to the bottom.
    private var _shouldScrollToBottomOfComments: Boolean = false

    //endregion

    //region ### Initializers ###

    init {
        // Populate the displayed workouts whenever the scheduled workouts change.
        val scheduledWorkoutsObserver = Observer<List<ScheduledWorkout>> {
            // Runs on every change of the raw list, including the empty list set by reset, so the
            // displayed list never holds workouts from an earlier load.
            _scheduledWorkoutsForView.update(
                _scheduledWorkouts.value?.filter {
                    it.hasPermission(
                        selectedView
                    )
                }
            )
        }

        // observeForever needs no lifecycle owner, so the filtering happens even while no screen
        // observes the view model.
        _scheduledWorkouts.observeForever(scheduledWorkoutsObserver)
        // Update the notice anytime scheduled workouts change.
        val noticeObserver = Observer<List<ScheduledWorkout>> {
            updateNoticeMessage()
        }
        // Registered on the filtered stream, so the notice is rebuilt after each filtering pass,
        // whether it comes from a fetch or from a view change.
        scheduledWorkouts.observeForever(noticeObserver)
    }

    //endregion

    //region ### Properties ###

    /**
     * The formatted date string for the current date.
     */
    fun getPrimaryDatePrettyPrint(): String? {
        return _currentDatePrettyPrint
    }

    /**
     * Optionally display some secondary date text information i.e. relative date text.
     */
    fun getSecondaryDatePrettyPrint(): String? {
        return _currentDateSecondaryPrettyPrint
    }

    /**
     * Minimum selectable date on the calendar picker.
     */
    fun getCalendarStartDate(): Date {
        // Uses the selected track's access start date; without a loaded track or a start date, the
        // picker opens ten years before today.
        return trackByTrackKey.value?.get(selectedTrackKey)?.athleteAccessStartDate ?: {
            val calendar = GregorianCalendar()
            calendar.add(Calendar.YEAR, -10)
            calendar.time
        }()
    }

    /**
     * Maximum selectable date on the calendar picker.
     */
    fun getCalendarEndDate(): Date {
        // Mirror of getCalendarStartDate: the track's access end date, otherwise ten years after
        // today.
        return trackByTrackKey.value?.get(selectedTrackKey)?.athleteAccessEndDate ?: {
            val calendar = GregorianCalendar()
            calendar.add(Calendar.YEAR, 10)
            calendar.time
        }()
    }

    /**
     * Whether the comment list should scroll to the bottom after the latest comment load.
     */
    fun getShouldScrollToBottomOfComments(): Boolean {
        // Set by fetchComments on each comment fetch, so it describes only the latest one.
        return _shouldScrollToBottomOfComments
    }

    //endregion

    //region ### Methods ###

    /**
     * Use to clear view model data when the data requires reloading, but the existing data should be cleared
     * before reloading.
     */
    fun reset(data: WhiteboardDataLoad) {
        // Only a full load restores the stored view; assigning selectedView runs its setter, which
        // persists the value, re-filters and updates the notice, and falls back to ATHLETE when
        // there are no preferences or no stored view.
        if (data == WhiteboardDataLoad.FULL_LOAD) {
            selectedView =
                SugarUserPreferences.getInstance()?.let {
                    val sessionGym = SugarWODApp.getInstance().getCurrentAffiliate()
                    val gymId = sessionGym.getObjectId()
                    it.getWhiteboardPermissionView(gymId) ?: ScheduledWorkout.ViewPermission.ATHLETE
                } ?: ScheduledWorkout.ViewPermission.ATHLETE
        }

        // Each contained part is cleared to null, an empty map or an empty list, so observers see
        // a blank state before doLoad refills it.
        if (data.contains(WhiteboardDataLoad.WHITEBOARD)) {
            _whiteboard.update(null)
        }
        if (data.contains(WhiteboardDataLoad.ATHLETE_TRACKS)) {
            _trackByTrackKey.update(mutableMapOf())
        }
        if (data.contains(WhiteboardDataLoad.SCHEDULED_WORKOUTS)) {
            _scheduledWorkouts.update(listOf())
        }
        if (data.contains(WhiteboardDataLoad.WORKOUT_RESULTS)) {
            _workoutResultByScheduledWorkoutId.update(mapOf())
        }
        if (data.contains(WhiteboardDataLoad.HISTORICAL_WORKOUT_RESULTS)) {
            _historicalWorkoutResultsByScheduledWorkoutId.update(mapOf())
        }
        if (data.contains(WhiteboardDataLoad.COMMENTS)) {
            _comments.update(listOf())
        }
    }

    /**
     * Primary function used to load up data. Use reset(...) to reset this object's data, then call this method.
     */
    @JvmOverloads
    fun doLoad(
        data: WhiteboardDataLoad,
        cachePolicy: ParseQuery.CachePolicy = ParseQuery.CachePolicy.NETWORK_ONLY,
        onComplete: ((WhiteboardDataLoad) -> Unit)? = null
    ) {
        // NONE skips the coroutine entirely and reports completion at once.
        if (data == WhiteboardDataLoad.NONE) {
            if (onComplete != null) {
                onComplete(data)
            }
            return
        }

        // The phases run in order inside one coroutine launched in viewModelScope, so the load is
        // tied to the view model's lifetime.
        viewModelScope.launch {
            // Do the primary phase
            if (data.contains(WhiteboardDataLoad.WHITEBOARD)) {
                // Each fetcher calls enter before its request and leave in the callback; a fetcher
                // that returns early calls neither, so a skipped fetch adds nothing to its phase
                // group.
                legacyFetchWhiteboard(_firstPhaseDispatchGroup, cachePolicy)
            }
            if (data.contains(WhiteboardDataLoad.ATHLETE_TRACKS)) {
                fetchAthleteTracks(_firstPhaseDispatchGroup)
            }
            // Wait for the primary phase
            _firstPhaseDispatchGroup.join()

            // Do the secondary phase
            if (data.contains(WhiteboardDataLoad.SCHEDULED_WORKOUTS)) {
                // Runs after the first phase because it needs the track map filled by
                // fetchAthleteTracks.
                fetchScheduledWorkouts(_secondPhaseDispatchGroup)
            }
            // Wait for the secondary phase
            _secondPhaseDispatchGroup.join()

            // Do third phase
            if (data.contains(WhiteboardDataLoad.WORKOUT_RESULTS)) {
                // The third phase reads scheduledWorkouts, so it follows the second-phase join.
                legacyFetchWorkoutResults(_thirdPhaseDispatchGroup, cachePolicy)
            }
            if (data.contains(WhiteboardDataLoad.HISTORICAL_WORKOUT_RESULTS)) {
                legacyFetchHistoricalWorkoutResults(_thirdPhaseDispatchGroup)
            }
            if (data.contains(WhiteboardDataLoad.COMMENTS)) {
                // The load kind is passed along so fetchComments can tell a comment-only reload
                // from a broader load when deciding whether to scroll.
                fetchComments(_thirdPhaseDispatchGroup, data)
            }
            _thirdPhaseDispatchGroup.join()

            // Call callback
            if (onComplete != null) {
                // Called after the third-phase join, following the fetchers' callbacks or their
                // early returns.
                onComplete(data)
            }
        }
    }

    /**
     * Used to interrogate whether an error occurred during the most recent load.
     */
    fun getLoadError(dataLoad: WhiteboardDataLoad): Exception? {
        // Returns null both when the last fetch of that part succeeded and when that part was
        // never loaded; each fetch clears its entry before starting.
        return _loadError[dataLoad]
    }

    /**
     * Returns whether the current date is accessible by this athlete.
     */
    fun isCurrentDateAccessible(): Boolean {
        val currentAccess = SugarWODApp.getInstance().getCurrentAccess()
        // With no current access object, every date counts as inaccessible.
        return currentAccess?.isAccessibleDate(currentDate.encodeGregorianDateToInteger())
                ?: false
    }
    //endregion

    //region ### Comments ###

    /**
     * Used to register a comment addition with the BE.
     */
    fun commentAdded(comment: SugarComment, callback: ((Exception?) -> Unit)?) {
        // Cloud function target for the new comment; a missing whiteboard or track gives empty
        // strings, not absent keys.
        val targetParams = mutableMapOf<String, Any>()
        targetParams["type"] = "TBWhiteboard"
        targetParams["id"] = whiteboard.value?.objectId ?: ""
        targetParams["name"] = whiteboard.value?.targetObjectName() ?: ""
        targetParams["ownerAthleteId"] = whiteboard.value?.targetOwnerAthleteId() ?: ""
        targetParams["secondaryType"] = "TBTrack"
        targetParams["secondaryTypeId"] =
            _trackByTrackKey.value?.get(selectedTrackKey)?.trackId ?: ""
        // If the commenter has no gym, the method returns before calling the function, and the
        // callback is never invoked.
        targetParams["affId"] = comment.commenterAthlete.athleteGym?.objectId ?: return
        targetParams["dateInt"] = currentDate.encodeGregorianDateToInteger()
        val params = comment.toParseParams()
        // The target map is nested under the target key of the comment's own parameters; if
        // toParseParams gives null, nothing is attached.
        params?.put("target", targetParams)
        ParseCloud.callFunctionInBackground(
            "addComment",
            params,
            object : FunctionCallback<Map<String, Any>> {
                override fun done(`object`: Map<String, Any>?, e: ParseException?) {
                    callback?.invoke(e)
                    // The callback runs first, then the reload on success.
                    if (e == null) { // If there was no error...
                        // Reload the comments for this display
                        val whiteboardDataLoad = if (whiteboard.value == null) {
                            // fetchComments returns early when no whiteboard is loaded, so without
                            // one the whiteboard is loaded together with the comments.
                            WhiteboardDataLoad.WHITEBOARD_WITH_COMMENTS
                        } else {
                            WhiteboardDataLoad.COMMENTS
                        }
                        doLoad(whiteboardDataLoad, ParseQuery.CachePolicy.NETWORK_ONLY, null)
                    }
                }
            })
    }

    /**
     * Used to register a comment removal with the BE.
     */
    fun commentRemoved(comment: Comment, callback: ((Exception?) -> Unit)?) {
        // Without a loaded whiteboard the removal is not sent and the callback is never invoked.
        val sessionWhiteboard = whiteboard.value ?: return
        val targetParams = mutableMapOf<String, Any>()
        targetParams["type"] = "TBWhiteboard"
        targetParams["id"] = sessionWhiteboard.objectId
        targetParams["name"] = sessionWhiteboard.targetObjectName()
        targetParams["ownerAthleteId"] = sessionWhiteboard.targetOwnerAthleteId()
        val params = HashMap<String, Any>()
        params["id"] = comment.objectId
        params["target"] = targetParams
        ParseCloud.callFunctionInBackground(
            "removeComment",
            params,
            object : FunctionCallback<Map<String, Any>> {
                override fun done(`object`: Map<String, Any>?, e: ParseException?) {
                    callback?.invoke(e)
                    // On success only the comments are reloaded, since a whiteboard is known to
                    // exist here.
                    if (e == null) { // If there was no error...
                        // Reload the comments for this display
                        doLoad(WhiteboardDataLoad.COMMENTS, ParseQuery.CachePolicy.NETWORK_ONLY, null)
                    }
                }
            })
    }
    //endregion

    //region ### Model Fetching ###

    /**
     * Fetches up whiteboard for the current date.
     */
    private fun legacyFetchWhiteboard(
        dispatchGroup: DispatchGroup,
        cachePolicy: ParseQuery.CachePolicy
    ) {
       // The stale error is cleared even when the method then returns without fetching.
       _loadError.put(WhiteboardDataLoad.WHITEBOARD, null)
        val sessionGym = SugarWODApp.getInstance().getCurrentAffiliate()
        sessionGym?.let {
            // An inaccessible date leaves the whiteboard as it was, which after reset is null, and
            // adds nothing to the dispatch group.
            if (!isCurrentDateAccessible()) {
                return
            }

            // Entered only once the request is certain to start, so the leave in the callback
            // always balances it.
            dispatchGroup.enter()
            val whiteboardQuery = makeWhiteboardQuery(
                it, this.currentDate,
                cachePolicy
            )
            // getFirstInBackground yields the first whiteboard matching the gym and date filters
            // of makeWhiteboardQuery.
            whiteboardQuery.getFirstInBackground(object : GetCallback<Whiteboard> {
                override fun done(whiteboard: Whiteboard?, e: ParseException?) {
                    if (e != null) {
                        _whiteboard.update(null)
                        // A cache miss clears the whiteboard without being recorded as an error,
                        // since a cache-first policy can miss before it goes to the network.
                        if (e.code != ParseException.CACHE_MISS) {
                            _loadError.put(WhiteboardDataLoad.WHITEBOARD, e)
                        }
                        if (e == null) {
                            _whiteboard.update(whiteboard)
                        }
                    } else {
                        _whiteboard.update(whiteboard)
                    }
                    dispatchGroup.leave()
                }
            })
        }
    }

    /**
     * Fetches up tracks for this athlete and the currently selected gym affiliate.
     */
    private fun fetchAthleteTracks(dispatchGroup: DispatchGroup) {
        // Keys and map are rebuilt from scratch, so tracks no longer returned disappear after a
        // successful fetch.
        _trackKeys.clear()
        _loadError.put(WhiteboardDataLoad.ATHLETE_TRACKS, null)
        val tracksMap = mutableMapOf<String, SugarTrack>()
        // Both the athlete and the affiliate ID are needed; without either, no fetch starts and
        // the group is left untouched.
        SugarWODApp.getInstance().getCurrentAthlete()?.objectId?.let {
            SugarWODApp.getInstance().getCurrentAffiliate()?.objectId?.let { id ->
                dispatchGroup.enter()
                // The first lambda argument is the current athlete's ID and the second the
                // affiliate's.
                athleteFetcher.fetchAthleteTracks(it, id) { availableTracks, e ->
                    if (e is ParseException) {
                        _loadError.put(WhiteboardDataLoad.ATHLETE_TRACKS, e)
                    } else {
                        // A null list publishes an empty map; for example, with one track keyed A
                        // and a previous selection of B, the map holds A and the selection moves
                        // to A.
                        availableTracks?.forEach { track ->
                            _trackKeys.add(track.trackKey!!)
                            tracksMap[track.trackKey] = track
                        }

                        // Published before the selection check, so the setter below can already
                        // find the chosen track in the map.
                        _trackByTrackKey.update(tracksMap)

                        // Select the first available track if the current selection is not available.
                        if (!_trackKeys.contains(selectedTrackKey)) {
                            // Assigning runs the selectedTrackKey setter, which clears and reloads
                            // the track-dependent data in a new doLoad; an empty track list sets
                            // the key to null.
                            selectedTrackKey = _trackKeys.firstOrNull()
                        }
                    }
                    // Called on both the error and the success path.
                    dispatchGroup.leave()
                }
            }
        }
    }

    /**
     * Fetches up scheduled workouts for this gym and the currently selected track.
     */
    private fun fetchScheduledWorkouts(dispatchGroup: DispatchGroup) {
        // Each early return below leaves the previous workouts in place and adds nothing to the
        // group.
        _loadError.put(WhiteboardDataLoad.SCHEDULED_WORKOUTS, null)

        val currentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate()
        val currentAthlete = SugarWODApp.getInstance().getCurrentAthlete()
        // Without a loaded, selected track there is nothing to query, so this check comes before
        // the other preconditions.
        val selectedTrack = _trackByTrackKey.value?.get(selectedTrackKey) ?: return

        currentAffiliate ?: return
        currentAthlete ?: return

        // The same access check as the whiteboard fetch, so inaccessible dates never query
        // workouts.
        if (!isCurrentDateAccessible()) {
            return
        }

        // Entered just before the fetch, matching the single leave at the end of the callback.
        dispatchGroup.enter()
        val scheduledWorkoutFetchQuery = ScheduledWorkoutFetchQuery(
            gym = currentAffiliate,
            athlete = currentAthlete,
            track = selectedTrack,
            startDate = currentDate
        )

        // The fetcher takes the view model's scope and reports its results as a list plus a map of
        // errors.
        scheduledWorkoutFetcher.fetchScheduledWorkouts(
            viewModelScope,
            scheduledWorkoutFetchQuery
        ) { objects, errors ->
            if (errors.isNotEmpty()) {
                // Every error except a Parse cache miss is stored, and a later error overwrites an
                // earlier one, so only the last is kept.
                errors.forEach { (_, value) ->
                    if (value !is ParseException || value.code != ParseException.CACHE_MISS) {
                        _loadError.put(WhiteboardDataLoad.SCHEDULED_WORKOUTS, value)
                    }
                }
            }
            // A null list leaves the previous workouts in place; otherwise the raw list is
            // replaced and the init observers refilter it and refresh the notice.
            objects?.run {
                _scheduledWorkouts.update(filterIsInstance<ScheduledWorkout>())
            }
            dispatchGroup.leave()
        }
    }

    /**
     * Fetches up current workout results for the currently viewed scheduled workouts, per the current athlete.
     */
    private fun legacyFetchWorkoutResults(
        dispatchGroup: DispatchGroup,
        cachePolicy: ParseQuery.CachePolicy
    ) {
        // The map is built fresh and published only on success, so a failed fetch keeps the
        // previous results.
        _loadError.put(WhiteboardDataLoad.WORKOUT_RESULTS, null)
        val wrMap = mutableMapOf<String, WorkoutResult>()

        val sessionAthlete = SugarWODApp.getInstance().getCurrentAthlete() ?: return

        // Fetch workout results.
        if (!isCurrentDateAccessible()) {
            return
        }

        // Uses the permission-filtered list, so results are fetched only for workouts the current
        // view shows.
        val displayedScheduledWorkouts = scheduledWorkouts.value ?: return
        if (displayedScheduledWorkouts.isEmpty()) {
            return
        }  // Cannot fetch without scheduled workouts.

        // An empty workout list returns before this point, so the query is never built with an
        // empty contained-in filter.
        dispatchGroup.enter()
        val whiteboardQuery =
            makeWorkoutResultsQuery(sessionAthlete, displayedScheduledWorkouts, cachePolicy)
        whiteboardQuery.findInBackground(object : FindCallback<WorkoutResult> {
            override fun done(results: List<WorkoutResult>?, e: ParseException?) {
                if (e != null) {
                    _loadError.put(
                        WhiteboardDataLoad.WORKOUT_RESULTS,
                        e
                    )
                } else {
                    if (results != null) {
                        // Results without a scheduled workout cannot be keyed and are skipped.
                        results.forEach {  // Build map by scheduled workout ID.
                            if (it.hasScheduledWorkout()) {
                                wrMap[it.scheduledWorkout.objectId] = it
                            }
                        }
                        // A null result list leaves the previous map published.
                        _workoutResultByScheduledWorkoutId.update(wrMap)
                    }
                }
                dispatchGroup.leave()
            }
        })
    }

    /**
     * Fetches up historical workout results for the currently viewed scheduled workouts, per the current athlete.
     */
    private fun legacyFetchHistoricalWorkoutResults(dispatchGroup: DispatchGroup) {
        // Needs the athlete, gym, an accessible date, a selected track key and at least one
        // displayed workout; otherwise it returns without entering the group.
        val historicalWorkoutResultsMap = mutableMapOf<String, HistoricalWorkoutResult>()

        _loadError.put(WhiteboardDataLoad.HISTORICAL_WORKOUT_RESULTS, null)

        val sessionAthlete = SugarWODApp.getInstance().getCurrentAthlete() ?: return
        val sessionGym = SugarWODApp.getInstance().getCurrentAffiliate() ?: return

        // Fetch workout results.
        if (!isCurrentDateAccessible()) {
            return
        }

        // Only checks that a key is selected; the track ID itself is resolved below.
        val sessionTrack = selectedTrackKey ?: return

        val displayedScheduledWorkouts = scheduledWorkouts.value ?: return
        if (displayedScheduledWorkouts.isEmpty()) {
            return
        }  // Cannot fetch without scheduled workouts.

        // Stays empty when the key is missing from the track map, and the empty ID is then sent to
        // the cloud function.
        var trackId: String = ""
        sessionTrack.let { it ->
            val selectedTrack = _trackByTrackKey.value?.let {
                it[this.selectedTrackKey]
            }
            selectedTrack?.let {
                trackId = selectedTrack.trackId!!
            }
        }

        // Entered after all early returns, so leave runs once in the callback.
        dispatchGroup.enter()
        val historicalWorkoutResultsParams = makeHistoricalWorkoutResultsParams(
            sessionAthlete,
            sessionGym,
            trackId,
            displayedScheduledWorkouts,
            currentDate
        )
        // The cloud function answers with a map whose results entry maps keys to result objects.
        ParseCloud.callFunctionInBackground(
            "fetchHistoricalWorkoutResults",
            historicalWorkoutResultsParams,
            object : FunctionCallback<Map<String, Any>> {
                override fun done(`object`: Map<String, Any>?, e: ParseException?) {
                    if (e != null) {
                        _loadError.put(
                            WhiteboardDataLoad.HISTORICAL_WORKOUT_RESULTS,
                            e
                        )
                    } else {
                        if (`object` != null) {
                            // A response without a results map publishes an empty map, clearing
                            // earlier historical results.
                            if (`object`.containsKey("results")) {
                                val results = `object`["results"]
                                if (results is Map<*, *>) {
                                    // Entries whose value is not a map are skipped; each kept
                                    // value is wrapped in HistoricalWorkoutResult under its key.
                                    results.entries.forEach {
                                        (it.value as? Map<String, Any>)?.let { json ->
                                            historicalWorkoutResultsMap[it.key as String] =
                                                HistoricalWorkoutResult(json)
                                        }
                                    }

                                }
                            }
                        }
                        // Published on every successful call, even with a null response object.
                        _historicalWorkoutResultsByScheduledWorkoutId.update(
                            historicalWorkoutResultsMap
                        )
                    }
                    dispatchGroup.leave()
                }
            })
    }

    /**
     * Fetches up all comments for this whiteboard.
     */
    private fun fetchComments(dispatchGroup: DispatchGroup, dataLoad: WhiteboardDataLoad) {
        // Counted before the fetch so the new count can be compared with it.
        val originalCommentsCount = _comments.value?.size ?: 0
        // Reset first, so an early return or failure never leaves an earlier scroll request set.
        _shouldScrollToBottomOfComments = false

        _loadError.put(WhiteboardDataLoad.COMMENTS, null)

        val sessionAthlete = SugarWODApp.getInstance().getCurrentAthlete() ?: return
        // Comments belong to a whiteboard, so without one nothing is fetched and the list is left
        // as it is.
        val whiteboard = whiteboard.value ?: return
        val selectedTrack = selectedTrackKey?.let {
            _trackByTrackKey.value?.run {
                get(selectedTrackKey)
            }
        } ?: return

        // Checked after the models so a missing whiteboard or track returns before the access
        // lookup.
        if (!isCurrentDateAccessible()) {
            return
        }

        // The target pairs the whiteboard as primary source with the selected track as secondary
        // source, with no date.
        dispatchGroup.enter()
        val target = CommentFetchTarget(
            source = CommentSource.WHITEBOARD,
            id = whiteboard.objectId,
            secondarySource = CommentSource.TRACK,
            secondaryId = selectedTrack.trackId,
            date = null
        )
        val fetchQuery =
            CommentFetchQuery(sessionAthlete.objectId, whiteboard.objectId, target)
        val commentFetchInterface = DataProvider.commentFetcher
        // The fetcher comes from DataProvider at call time rather than from the constructor.
        commentFetchInterface.fetchComments(fetchQuery) { result, e ->
            if (e != null) {
                _loadError.put(WhiteboardDataLoad.COMMENTS, e)
                // On error, leave is called before the early return so the third-phase join is not
                // held by a failed fetch.
                dispatchGroup.leave()
                return@fetchComments
            }
            // A null result leaves the comments and the scroll flag untouched.
            result?.run {
                // Only do the scroll thing if after loading up comments, there are MORE entries.
                _shouldScrollToBottomOfComments =
                    (dataLoad == WhiteboardDataLoad.COMMENTS || dataLoad == WhiteboardDataLoad.WHITEBOARD_WITH_COMMENTS) && result.size > originalCommentsCount
                // The scroll check uses the full result size before filtering; for example, a
                // COMMENTS reload going from 4 to 5 entries scrolls, while a FULL_LOAD or a drop
                // from 5 to 4 does not.
                _comments.update(result.filterIsInstance<Comment>())
            }
            dispatchGroup.leave()
        }
    }
    //endregion

    //region ### Private Methods ###

    /**
     * Creates and returns a whiteboard parse query for the given gym and date.
     */
    private fun makeWhiteboardQuery(
        sessionGym: Affiliate,
        date: Date,
        cachePolicy: ParseQuery.CachePolicy
    ): ParseQuery<Whiteboard> {
        // The query matches on the affiliate and the encoded date of the given day.
        val whiteboardQuery = ParseQuery.getQuery(Whiteboard::class.java)
        whiteboardQuery.whereEqualTo("affiliate", sessionGym)
        whiteboardQuery.whereEqualTo("dateInteger", date.encodeGregorianDateToInteger())
        whiteboardQuery.cachePolicy = cachePolicy
        // One hour is the oldest cached answer this query accepts.
        whiteboardQuery.maxCacheAge = TimeUnit.HOURS.toMillis(1)

        return whiteboardQuery
    }

    /**
     * Create and return a workout results query.
     */
    private fun makeWorkoutResultsQuery(
        sessionAthlete: Athlete,
        scheduledWorkouts: List<ScheduledWorkout>,
        cachePolicy: ParseQuery.CachePolicy
    ): ParseQuery<WorkoutResult> {
        // Results are limited to the given athlete and to the given scheduled workouts.
        val workoutResultsQuery = ParseQuery.getQuery(WorkoutResult::class.java)
        workoutResultsQuery.whereEqualTo("athlete", sessionAthlete)
        workoutResultsQuery.whereContainedIn("scheduledWorkout", scheduledWorkouts)
        // Only these keys are fetched, so other fields of the returned WorkoutResult objects are
        // not filled by this query.
        workoutResultsQuery.selectKeys(
            Arrays.asList(
                "athlete",
                "athleteDisplayName",
                "scheduledWorkout",
                "workoutTitle",
                "bestResultDisplayString",
                "bestResultLbs",
                "bestResultKgs",
                "resultInputs",
                "isRx",
                "resultType"
            )
        )
        workoutResultsQuery.cachePolicy = cachePolicy
        // Results accept cached answers up to 24 hours old, longer than the one hour allowed for
        // the whiteboard query.
        workoutResultsQuery.maxCacheAge = TimeUnit.HOURS.toMillis(24)

        return workoutResultsQuery
    }

    /**
     * Builds the fetchHistoricalWorkoutResults parameters: athlete, gym, view date and track, plus
     * one request per linked source of each workout.
     */
    private fun makeHistoricalWorkoutResultsParams(
        sessionAthlete: Athlete,
        sessionGym: Affiliate,
        trackId: String,
        scheduledWorkouts: List<ScheduledWorkout>,
        date: Date
    ): MutableMap<String, Any>? {
        val functionParams = mutableMapOf<String, Any>()

        val historicalRequests = mutableListOf<Any>()
        functionParams["athId"] = sessionAthlete.objectId
        functionParams["affId"] = sessionGym.objectId
        // Sent as a millisecond timestamp despite the key name.
        functionParams["viewDateInteger"] = date.time
        // The empty string when legacyFetchHistoricalWorkoutResults found no track for the
        // selected key.
        functionParams["viewTrackId"] = trackId
        // A workout adds up to three requests, one per linked library workout, barbell lift or
        // source scheduled workout, each tagged with the workout's own ID as swId; for example, a
        // workout with a library workout and a barbell lift adds two.
        scheduledWorkouts.forEach {
            if (it.libraryWorkout != null) {
                val requestInfo = mutableMapOf<String, Any>()
                requestInfo["type"] = "TBLibraryWorkout"
                requestInfo["id"] = it.libraryWorkout.objectId
                requestInfo["swId"] = it.objectId
                historicalRequests.add(requestInfo)
            }

            if (it.barbellLift != null) {
                val requestInfo = mutableMapOf<String, Any>()
                requestInfo["type"] = "TBBarbellLift"
                requestInfo["id"] = it.barbellLift.objectId
                requestInfo["swId"] = it.objectId
                historicalRequests.add(requestInfo)
            }

            if (it.sourceScheduledWorkout != null) {
                val requestInfo = mutableMapOf<String, Any>()
                requestInfo["type"] = "TBScheduledWorkout"
                requestInfo["id"] = it.sourceScheduledWorkout.objectId
                requestInfo["swId"] = it.objectId
                historicalRequests.add(requestInfo)
            }
        }
        // The key is left out entirely when no workout has a linked source.
        if (historicalRequests.size > 0) {
            functionParams["historicalRequests"] = historicalRequests
        }
        return functionParams
    }

    /**
     * Generate whiteboard date display based upon the gym timeline.
     */
    private fun makePrettyPrintRelativeDate(date: Date): String? {
        // Compute the week and day relative to the athlete's track start date
        selectedTrackKey?.let {
            // Null when no track key is selected or its track is not loaded yet.
            _trackByTrackKey.value?.get(selectedTrackKey)?.let {
                // Only tracks with a relative timeline get the week and day text.
                if (it.trackTimelineType != Track.TrackTimelineType.RELATIVE) {
                    return null
                }

                val startDate = it.athleteStartDate
                // The date must lie from the athlete's start date through the end date, checked at
                // day granularity on the end side.
                if (startDate != null && (date.compareTo(startDate) >= 0) && (date.gregorianCalendarDate()
                        .compareTo(it.athleteEndDate) <= 0)
                ) {
                    // First compute which week.
                    var days = date.daysBetween(startDate)
                    // Weeks and days start at 1: if daysBetween gives 10, week is 10 / 7 + 1 = 2
                    // and day is 10 % 7 + 1 = 4; if it gives 5, week 1, day 6.
                    var week = 1
                    if (days >= 7) {
                        week = (days / 7) + 1
                        days %= 7 // Day within the week.
                    }
                    // Week and day fill the format string in that order.
                    return String.format(_secondaryDateStringFormat, week, days + 1)
                }
            }
        }

        return null
    }

    /**
     * Updates the whiteboard display message.
     */
    private fun updateNoticeMessage() {
        // Built in three steps, each of which can add to or replace the message; null clears the
        // notice.
        var message: String? = null

        // COACH and PROGRAMMER views get their notice; any other non-athlete view starts with
        // none.
        if (selectedView != ScheduledWorkout.ViewPermission.ATHLETE) {
            message = when (selectedView) {
                ScheduledWorkout.ViewPermission.COACH -> _noticeMessageCoachView
                ScheduledWorkout.ViewPermission.PROGRAMMER -> _noticeMessageProgrammerView
                else -> null
            }
        }

        // Appended on a new line, so a coach view on unpublished workouts shows the coach notice
        // and then the not-yet-published notice.
        if (hasUnpublishedWorkouts()) {
            message =
                if (message != null)
                    "$message\n$_noticeMessageNotYetPublished"
                else
                    _noticeMessageNotYetPublished
        }

        // Being outside the track's access range replaces anything built above; the bounds shown
        // are the same dates the calendar picker uses.
        if (isSelectedDateOutsideTrackAccess(currentDate, selectedTrackKey)) {
            message = String.format(
                _noticeMessageOutOfTrackBounds,
                getCalendarStartDate().monthDayPrettyPrint(),
                getCalendarEndDate().monthDayPrettyPrint()
            )
        }

        // Published even when null, which clears an earlier notice.
        _noticeMessage.update(message)
    }

    /**
     * Returns true if scheduled workouts are set and have not yet been published.
     */
    private fun hasUnpublishedWorkouts(): Boolean {
        // Reads the filtered list, so hidden workouts do not trigger the notice; a null list
        // counts as published.
        return scheduledWorkouts.value?.let {
            areScheduledWorkoutsNotYetPublished(it)
        } ?: false
    }

    /**
     * Returns true if a set of scheduled workouts have not yet been published.
     */
    private fun areScheduledWorkoutsNotYetPublished(scheduledWorkouts: List<ScheduledWorkout>): Boolean {
        // An empty list counts as published.
        if (scheduledWorkouts.size < 1) {
            return false
        }

        // Only the first workout's publish time is checked; the list is treated as unpublished
        // when that time is still in the future.
        val firstSw: ScheduledWorkout = scheduledWorkouts[0]
        val publishAt = firstSw.publishAt

        // True only when now is strictly before publishAt.
        return Date().before(publishAt)
    }

    /**
     * Return true if any given track and date is outside of that track's date access
     * range. If track or trackKey is null, then this returns false since the date is in
     * no way relative to that track.
     */
    private fun isSelectedDateOutsideTrackAccess(selectedDate: Date, selectedTrackKey: String?): Boolean {

        // Each null along the key, map and track lookups falls through to false.
        selectedTrackKey?.let {
            trackByTrackKey.value?.let {
                val track = it[selectedTrackKey]
                track?.let {
                    // The date is normalized with gregorianCalendarDate before comparison, and
                    // both bounds count as inside.
                    val date = selectedDate.gregorianCalendarDate()
                    val startDate = it.athleteAccessStartDate
                    val endDate = it.athleteAccessEndDate

                    // A track with only one bound, or none, is never reported out of range.
                    if (startDate != null && endDate != null) {
                        return date < startDate || date > endDate
                    }
                }

            }
        }

        return false
    }

    //endregion

}
