/*
 * Displays one week of the logbook calendar as seven tappable day-of-month labels, starting from
 * the week start derived from the "dateInt" value. Each label's index 0–6 doubles as the
 * day-of-week key into a highlight map. The host sets that map through setDayIndicator, and it
 * survives recreation via the saved-state bundle. refreshDayIndicator restyles one label: today's
 * date gets the today background and style, otherwise a highlighted day is bold and the rest are
 * plain. Taps are reported by index through the optional onDowClickListener.
 */
package com.calsavan.sugarwod.ui.logbook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.ui.SugarFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import junit.framework.Assert;

public class CalendarWeekFragment extends SugarFragment {
    public static final String TAG = "CalendarWeekFragment";
    private static final String EXTRA_DAY_INDICATORS = "dayIndicators";
    private static final int DAYS_IN_WEEK = 7;
    /**
     * Filled in onCreateView in the order textView0 to textView6, so list index equals day offset
     * from mCalendarStartDate; null until the view exists.
     */
    private ArrayList<TextView> mDayTextViews;
    private Drawable mDrawableToday;
    /**
     * Date integer of the first day shown; saved and restored under "dateInt".
     */
    private Integer mCalendarStartDate;
    private onDowClickListener mDowClickListener;
    /**
     * Maps day index 0–6 to whether that day is drawn bold; reset to all false when no saved map
     * is present.
     */
    private HashMap<Integer, Boolean> mIsDayOfWeekHighlighted;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loaded here because it needs a context, and onAttach runs before any refresh can use it.
        mDrawableToday = ContextCompat.getDrawable(context, R.drawable.logbook_indicator_today);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        Assert.assertNotNull("Arguments required for CalendarWeekFragment", savedInstanceState);
        Integer dateInt = savedInstanceState.getInt("dateInt");
        // Restores highlights from saved state or arguments; an absent map means no day is
        // highlighted.
        mIsDayOfWeekHighlighted = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(EXTRA_DAY_INDICATORS);
        if (mIsDayOfWeekHighlighted == null) {
            resetDayOfWeekHighlightState();
        }
        Assert.assertNotNull(dateInt);

        // On restore, the saved start date is passed through this same call again.
        mCalendarStartDate = Util.dateIntegerFirstDayOfWeekOnOrBefore(dateInt);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("dateInt", mCalendarStartDate);
        outState.putSerializable(EXTRA_DAY_INDICATORS, mIsDayOfWeekHighlighted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_logbook_week, container, false);

        // Stash some references for later
        mDayTextViews = new ArrayList<>();
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView0));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView1));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView2));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView3));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView4));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView5));
        mDayTextViews.add((TextView) rootView.findViewById(R.id.textView6));

        // Report the tapped day of the week to the listener
        for (TextView dayTextView: mDayTextViews) {
            dayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index of the tapped view within mDayTextViews is the day offset reported
                    // to the listener.
                    dowClicked(mDayTextViews.indexOf(((TextView) view)));
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView textView = mDayTextViews.get(i);
            // Label i shows the day of month of the start date advanced by i days through Util.
            Integer dateInteger = Util.incrementDateInteger(mCalendarStartDate, i);
            Calendar date = Calendar.getInstance();
            date.setTime(Util.dateFromInteger(dateInteger));
            textView.setText(Integer.toString(date.get(Calendar.DAY_OF_MONTH)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies every highlight and today style each time the fragment resumes, including
        // highlights set while no view existed.
        refreshDayIndicators();
    }

    @Override
    protected boolean canUpdateTitle() {
        return false;
    }

    private void dowClicked(int day) {
        // Taps are dropped when no listener is set.
        if (mDowClickListener != null) {
            mDowClickListener.onClick(day);
        }
    }

    interface onDowClickListener {
        void onClick(int dow);
    }

    public void setDowClickListener(onDowClickListener listener) {
        mDowClickListener = listener;
    }

    public void resetDayOfWeekHighlightState() {
        mIsDayOfWeekHighlighted = new HashMap<>();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            mIsDayOfWeekHighlighted.put(i, false);
        }
    }

    private void refreshDayIndicators() {
        // Ensures the map exists before the loop reads from it.
        if (mIsDayOfWeekHighlighted == null) {
            resetDayOfWeekHighlightState();
        }
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            refreshDayIndicator(i);
        }
    }

    public void refreshDayIndicator(Integer dow) {
        // Before onCreateView there are no labels to style; the highlight state is still kept and
        // is applied on the next resume.
        if (mDayTextViews == null) {
            return;
        }
        // Indices outside the seven labels are ignored.
        if (dow < 0 || dow > mDayTextViews.size()-1) {
            return;
        }
        boolean isDayHighlighted = mIsDayOfWeekHighlighted.get(dow);
        Integer dateInteger = Util.incrementDateInteger(mCalendarStartDate, dow);
        boolean isToday = dateInteger.equals(Util.dateIntegerToday());

        Drawable background = null;
        int textAppearance;

        // Today wins over highlighting: a highlighted day that is also today still gets the today
        // style and background.
        if (isToday) {
            background = mDrawableToday;
            textAppearance = R.style.LogbookCalendarDayIndicator_Today;
        } else if (isDayHighlighted) {
            textAppearance = R.style.LogbookCalendarDayIndicator_Bold;
        } else {
            textAppearance = R.style.LogbookCalendarDayIndicator;
        }

        TextView dayView = mDayTextViews.get(dow);
        // A null background clears a today marker left from an earlier refresh.
        dayView.setBackground(background);
        dayView.setTextAppearance(mSugarActivity, textAppearance);
    }

    public void setDayIndicator(Integer dow, boolean highlighted) {
        // Stores the flag and then restyles the label at once if the view exists.
        mIsDayOfWeekHighlighted.put(dow, highlighted);
        refreshDayIndicator(dow);
    }
}
