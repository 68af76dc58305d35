/*
 * Wraps one scheduled workout, the athlete's result for it and an optional historical result into
 * properties a whiteboard item binds to, including which sections are shown: media players, notes,
 * scoreboard and the log or view result buttons. Image-select scores are read from and written to
 * the first object of the result's resultInputs array. A changed choice goes to a Parse cloud
 * function, which either updates the existing result or creates one. On success theWR is replaced
 * with a new WorkoutResult that holds the returned id. Theme colors are mirrored into LiveData
 * through a listener that is added in init and removed in onCleared.
 */
package com.calsavan.sugarwod.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsavan.sugarwod.R
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.Util
import com.calsavan.sugarwod.enums.MediaProvider
import com.calsavan.sugarwod.extensions.update
import com.calsavan.sugarwod.model.Affiliate
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.AthleteAccess
import com.calsavan.sugarwod.model.HistoricalWorkoutResult
import com.calsavan.sugarwod.model.ResultType
import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.model.WorkoutResult
import com.calsavan.sugarwod.ui.shared.toast.SugarToast
import com.calsavan.sugarwod.ui.util.SugarColorManager
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class ScheduledWhiteboardItemViewModel(
    sw: ScheduledWorkout,
    wr: WorkoutResult? = null,
    historicalResult: HistoricalWorkoutResult? = null
) : ViewModel() {
    companion object {
        /**
         * Lower bound for mediaAspectRatio: a stored ratio of 0.5 is reported as 0.8, and larger
         * ratios pass through unchanged.
         */
        private const val MIN_MEDIA_ASPECT = 0.8f
    }

    lateinit var theSW : ScheduledWorkout
    private set

    // Null if no WR for the SW
    var theWR: WorkoutResult? = null
    private set

    val isMedia: Boolean
        get() = theSW.type == ScheduledWorkout.Type.VIDEO

    /**
     * For ROMWOD and VIMEO_PRO the container URL is returned instead of the media id;
     * jwPlayerShown selects these same two providers.
     */
    val mediaId: String?
        get() = if (theSW.mediaProvider === MediaProvider.ROMWOD || theSW.mediaProvider === MediaProvider.VIMEO_PRO) {
            theSW.containerUrl
        } else {
            theSW.mediaId
        }

    val mediaThumbnailUrl: String?
        get() = theSW.mediaThumbnailUrl

    val mediaAspectRatio: Float
        get() = theSW.mediaAspectRatio.coerceAtLeast(MIN_MEDIA_ASPECT)

    val title: String?
        get() = theSW.title

    val description: String? = sw.workoutDescription

    val resultType: ResultType
        get() = SugarWODApp.getInstance().getResultType(theSW.resultType)

    /**
     * A missing count is reported as 0.
     */
    val resultCount: Int
        get() = theSW.workoutResultsCount?.toInt() ?: 0

    val resultText : String?
        get() = theWR?.getBestResultDisplayString(SugarWODApp.getInstance().measurementSystem)

    val resultDescription: String
        get() {
            // With no result the description is an empty string, never null.
            val theWR = theWR ?: return ""
            val resultString = SugarWODApp.getInstance().bestResultCompoundLabel(theWR, true)
            return resultString.uppercase(Locale.US)
        }

    /**
     * Reads the stored choice under the key of the first input definition, in the first
     * resultInputs object; -1 means the type is not image-select, there is no result, or no value
     * is stored.
     */
    val imageResult: Int
        get() {
            if (!resultType.isImageSelect) {
                return -1
            }
            // With no result an empty JSONObject is used, so the lookup below falls through to -1.
            val resultInputs = theWR?.resultInputs?.getJSONObject(0) ?: JSONObject()
            @Suppress("UNCHECKED_CAST")
            val imageInputKey = ResultType.getKeyForInputDefinition(
                resultType.inputDefinitions[0] as HashMap<String, Any>
            )
            return if (resultInputs.has(imageInputKey)) resultInputs.getInt(imageInputKey) else -1
        }

    /**
     * Must stay above imageResultIconNames and the notes-shown LiveData, whose initializers read
     * theSW; Kotlin runs init blocks and property initializers in source order.
     */
    init {
        theSW = sw
        theWR = wr
    }

    // coachesNotes
    var coachesNotes: String?
        get() = theSW.coachesNotes
        set(coachesNotes) {
            theSW.coachesNotes = coachesNotes
        }

    // athleteNotes
    var athleteNotes: String?
        get() = theSW.athleteNotes
        set(athleteNotes) {
            theSW.athleteNotes = athleteNotes
        }

    /**
     * An HQ affiliate never gets coach mode; otherwise either the coach permission or the
     * program-workouts permission is enough, and a null access gives false.
     */
    val canSeeCoachMode: Boolean
        get() {
            val currentAffiliate: Affiliate = SugarWODApp.getInstance().currentAffiliate
            if (currentAffiliate.isHQ) {
                return false
            }
            val access: AthleteAccess? = SugarWODApp.getInstance().currentAccess
            if (access != null && access.hasPermission_COACH()) {
                return true
            }
            return access != null && access.hasPermission(AthleteAccess.AthleteAccessPermission.CAN_PROGRAM_WORKOUTS)
        }

    /**
     * Applies only to boolean image-select types; checked is stored as 1 and unchecked as 0.
     */
    fun booleanResultChanged(checked: Boolean) {
        if (!resultType.isImageSelectBoolean) {
            return
        }
        val resultInputs = theWR?.resultInputs?.getJSONObject(0) ?: JSONObject()
        @Suppress("UNCHECKED_CAST")
        val imageInputKey =
            ResultType.getKeyForInputDefinition(resultType.inputDefinitions[0] as HashMap<String, Any>)
        try {
            val oldImageResult =
                if (resultInputs.has(imageInputKey)) resultInputs.getInt(imageInputKey) else -1
            // Both a stored 0 and a missing value (-1) read as unchecked, so unchecking in either
            // case sends nothing.
            val oldChecked = oldImageResult == 1
            if (oldChecked == checked) return
            val newImageResult = if (checked) 1 else 0
            resultInputs.put(imageInputKey, newImageResult)
        } catch (exception: JSONException) {
            return
        }
        updateWorkoutResult(resultInputs)
    }

    /**
     * Applies only to multi-choice image-select types; the button index is stored as given, and
     * picking the button already stored sends nothing.
     */
    fun imageResultChanged(newButton: Int) {
        if (!resultType.isImageSelect || resultType.isImageSelectBoolean) return
        val resultInputs = theWR?.resultInputs?.getJSONObject(0) ?: JSONObject()
        @Suppress("UNCHECKED_CAST")
        val imageInputKey =
            ResultType.getKeyForInputDefinition(resultType.inputDefinitions[0] as HashMap<String, Any>)
        try {
            val oldButton =
                if (resultInputs.has(imageInputKey)) resultInputs.getInt(imageInputKey) else -1
            if (oldButton == newButton) return
            resultInputs.put(imageInputKey, newButton)
        } catch (exception: JSONException) {
            return
        }
        updateWorkoutResult(resultInputs)
    }

    /**
     * Computed once at construction; the four outline icon names are mapped to their solid forms
     * and all other names are kept as they are.
     */
    val imageResultIconNames : List<String> =
        when (resultType.isImageSelect) {
            false -> listOf()
            else -> resultType.getFontAwesomeNames().map { when (it) {
                "faw-smile-o" -> "faw-smile"
                "faw-frown-o" -> "faw-frown"
                "faw-meh-o" -> "faw-meh"
                "faw-check-square-o" -> "faw-check-square"
                else -> it
            }
            }
        }

    /**
     * Sends the inputs as a one-element list. It updates when a result exists and creates one
     * otherwise. An error is shown as a toast and theWR stays as it was.
     */
    private fun updateWorkoutResult(resultInputs: JSONObject) {
        // Copies the JSON object into a plain map; a key whose lookup throws is left out.
        val resultInputsList = ArrayList<Map<String, Any?>>()
        val resultInputsMap = HashMap<String, Any?>()
        for (key in resultInputs.keys()) {
            try {
                val value = resultInputs[key]
                resultInputsMap[key] = value
            } catch (exception: JSONException) {
                // ignore
            }
        }
        resultInputsList.add(resultInputsMap)
        val query = makeWorkoutResultQuery(resultInputsList)
        // The choice depends on whether a result is held at call time; after a successful create
        // theWR is set, so the next change sends an update.
        val functionName = if (theWR != null) {
            "updateWorkoutResult_v4"
        } else {
            "createWorkoutResultBasedOnScheduledWorkout_v4"
        }
        ParseCloud.callFunctionInBackground(functionName, query, object : FunctionCallback<Map<String?, Any?>?> {
            override fun done(responseJson: Map<String?, Any?>?, e: ParseException?) {
                if (e != null) {
                    SugarToast.showToast(SugarWODApp.getInstance(), R.string.parseerror_default)
                    return
                }
                // The returned wrId becomes the id of the local result, and makeWorkoutResultQuery
                // sends it on later updates.
                val objectId: String? = responseJson!!["wrId"] as String?
                theWR = WorkoutResult()
                theWR!!.objectId = objectId
                theWR!!.setResultInputs(resultInputsList)
            }
        })
    }

    /**
     * An update sends only the inputs and wrId; a create also sends today's date integer, isRx
     * true, empty notes, the current athlete's id and the scheduled workout's id.
     */
    private fun makeWorkoutResultQuery(resultInputs: List<Map<String, Any?>>): Map<String, Any?> {
        val query: MutableMap<String, Any?> = LinkedHashMap()
        query["resultInputs"] = resultInputs
        if (theWR != null) {
            query["wrId"] = theWR!!.objectId
        } else {
            query["datePerformedInteger"] = Util.dateIntegerToday()
            query["isRx"] = true
            query["notes"] = ""
            val currentAthlete: Athlete = SugarWODApp.getInstance().getCurrentAthlete()
            query["athId"] = currentAthlete.objectId
            query["swId"] = theSW.objectId
        }

        return query.toMap()
    }

    /**
     * Pushes theme changes into the two color LiveData; it is registered in the second init block,
     * after both LiveData fields have been initialized.
     */
    private val _colorsChangedListener = object : SugarColorManager.OnColorsChangedListener {
        override fun onColorsChanged(primaryColor: Int, accentColor: Int) {
            _primaryColor.update(primaryColor)
            _accentColor.update(accentColor)
        }
    }

    /**
     * Starts with the manager's current color, so observers get a value before any change.
     */
    private var _primaryColor = MutableLiveData(SugarColorManager.getInstance().primaryColor)
    var primaryColor: LiveData<Int?> = _primaryColor;

    private var _accentColor = MutableLiveData(SugarColorManager.getInstance().accentColor)
    var accentColor: LiveData<Int?> = _accentColor

    /**
     * Removes the listener added in init, so registration lasts only as long as this ViewModel.
     */
    override fun onCleared() {
        SugarColorManager.getInstance().removeListener(_colorsChangedListener)
        super.onCleared()
    }

    val historicalId: String? = historicalResult?.workoutResultId

    // historicalString
    var historicalString: String? = historicalResult?.text

    /**
     * Both visibilities are set once here and nothing in this class changes them later: athlete
     * notes show only when non-blank at construction, coach notes only when coach mode is allowed,
     * and media items show neither.
     */
    private val _athleteNotesShown = MutableLiveData<Boolean>(!isMedia && !theSW.athleteNotes.isNullOrBlank())
    val athleteNotesShown: LiveData<Boolean> = _athleteNotesShown
    private val _coachesNotesShown = MutableLiveData<Boolean>(!isMedia && canSeeCoachMode)
    val coachesNotesShown: LiveData<Boolean> = _coachesNotesShown

    /**
     * Placed after _primaryColor and _accentColor so that both exist before the listener is
     * registered.
     */
    init {
        SugarColorManager.getInstance().addListener(_colorsChangedListener)
    }
    
    val youTubeShown: Boolean
        get() = isMedia && theSW.mediaProvider == MediaProvider.YOUTUBE

    val jwPlayerShown: Boolean
        get() = isMedia && (theSW.mediaProvider == MediaProvider.VIMEO_PRO || theSW.mediaProvider == MediaProvider.ROMWOD)

    val unsupportedShown: Boolean
        get() = isMedia && theSW.mediaProvider == MediaProvider.UNSUPPORTED

    val hasTitle: Boolean
        get() = !theSW.title.isNullOrBlank()

    val hasDescription: Boolean
        get() = !theSW.workoutDescription.isNullOrBlank()

    val hasCoachesNotes: Boolean
        get() = !theSW.coachesNotes.isNullOrBlank()

    val historicalResultShown: Boolean
        get() = !isMedia && !historicalString.isNullOrBlank()

    val scoreboardShown: Boolean
        get() = !isMedia && resultType.hasScoreboard

    /**
     * For a non-media scored type that is not image-select, exactly one of logResultShown and
     * viewResultShown is true, chosen by whether theWR is held; image-select types show neither.
     */
    val logResultShown: Boolean
        get() = !isMedia && resultType.isScored && !resultType.isImageSelect && theWR == null

    val viewResultShown: Boolean
        get() = !isMedia && resultType.isScored && !resultType.isImageSelect && theWR != null
}
