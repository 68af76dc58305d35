/*
 * Declares the callbacks a whiteboard workout card's bound layout invokes when one of its parts is
 * tapped, keyed by the scheduled workout, a result, or a result id.
 */
package com.calsavan.sugarwod.ui.whiteboard

import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.model.WorkoutResult

interface WhiteboardItemClickHandler {
    fun workoutClicked(sw: ScheduledWorkout)

    fun workoutPreparationClicked(sw: ScheduledWorkout)

    fun coachesPreparationClicked(sw: ScheduledWorkout)

    fun logYourResultClicked(sw: ScheduledWorkout)

    fun showYourResultClicked(workoutResult: WorkoutResult)

    fun workoutResultsClicked(sw: ScheduledWorkout)

    fun athleteNotesClicked(sw: ScheduledWorkout)

    fun showWorkoutResultIdClicked(wrId: String)
}
