/*
 * Adds the add-workout and edit-workout buttons to a list row, in the app's current primary color.
 * The row's owner calls init once the row's children exist, then reaches the two buttons through
 * the getters.
 */
package com.calsavan.sugarwod.ui.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.util.SugarColorManager;

public class WhiteboardAddWorkoutListItem extends LinearLayout {

    private View mButtonsView;
    private TextView mAddWorkoutTextView;
    private TextView mEditWorkoutTextView;

    public WhiteboardAddWorkoutListItem(Context context) {
        super(context);
    }

    public WhiteboardAddWorkoutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteboardAddWorkoutListItem(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Must run after the layout's children are in place, because until then every field is null
     * and both getters return null. The primary color is read once here and the row does not
     * register with SugarColorManager, so a later color change reaches it only if init runs again.
     */
    public void init() {

        mButtonsView = findViewById(R.id.viewAddEditWorkouts);

        mAddWorkoutTextView = (TextView) findViewById(R.id.buttonAddAWorkout);
        mEditWorkoutTextView = (TextView) findViewById(R.id.buttonEditAWorkout);

        mAddWorkoutTextView.setTextColor(SugarColorManager.getInstance().getPrimaryColor());
        mEditWorkoutTextView.setTextColor(SugarColorManager.getInstance().getPrimaryColor());

    }

    public TextView getAddWorkoutButton() {
        return mAddWorkoutTextView;
    }

    public TextView getEditWorkButton() {
        return mEditWorkoutTextView;
    }


}
