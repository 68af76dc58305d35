/*
 * Row view for the athlete list that holds the name text, a detail line and a profile picture
 * view. Its widget fields stay null until init looks them up from the inflated children, so
 * callers run init once after inflation and before using the getters.
 */
package com.calsavan.sugarwod.ui.athlete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.ProfileView;

public class AthleteListItem extends LinearLayout {

    // region Widgets

    TextView mAthleteNameTextView;
    TextView mDetailTextView;
    ProfileView mProfileView;

    // endregion

    // region Constructors

    public AthleteListItem(Context context) {
        super(context);
    }

    public AthleteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AthleteListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // endregion

    // region Public Methods

    public void init() {

        // These ids must exist in the inflated row layout, otherwise the lookups return null.
        mAthleteNameTextView = findViewById(R.id.textViewAthleteName);
        mDetailTextView = findViewById(R.id.textViewDetail);
        mProfileView = findViewById(R.id.athleteProfileView);
    }

    public TextView getAthleteNameTextView() {
        return mAthleteNameTextView;
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    public ProfileView getProfileView() {
        return mProfileView;
    }

    // endregion
}
