/*
 * Shows one library workout as a header with its title and description, followed by a two-section
 * list: the current athlete's past results for that workout, then the workout's movements. The
 * arguments read in onCreate, and written back in onSaveInstanceState, identify the workout. Every
 * onResume starts two background Parse queries, and their callbacks hand the lists to the inner
 * adapter. The adapter turns flat list positions into a section and a row within it. Tapping a
 * result opens its detail screen, tapping a movement pushes a movement fragment, and the toolbar
 * log button starts one of two logging activities depending on the library type.
 */
package com.calsavan.sugarwod.ui.pr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Movement;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.preparation.MovementFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.ImageTitleDetailListItem;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class LibraryWorkoutFragment extends SugarTabFragment {

    public static final String TAG = LibraryWorkoutFragment.class.getSimpleName();

    /**
     * Decides which activity logClicked starts; it is restored from the integer stored under
     * "lwtype".
     */
    private LibraryWorkout.WorkoutLibraryType lwType;
    private LibraryWorkoutListAdapter mAdapter;

    private String mLibraryWorkoutId;
    private String mWorkoutName;
    private String mWorkoutDescription;
    /**
     * Optional and may be null; it is only forwarded when the workout type is MONOSTRUCTURAL.
     */
    private String mMonoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // After recreation the saved state wins; on first creation the fragment arguments are
        // used, and both bundles use the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Fails immediately when the fragment was created without arguments and has no saved
        // state.
        Assert.assertNotNull("Arguments required for " + TAG, savedInstanceState);

        mLibraryWorkoutId = savedInstanceState.getString("lwId");
        // A missing "lwtype" falls back to the UNDEFINED integer before conversion, so the
        // assertion below only catches a null returned by fromInteger.
        lwType = LibraryWorkout.WorkoutLibraryType.fromInteger(savedInstanceState.getInt("lwtype", LibraryWorkout.WorkoutLibraryType.UNDEFINED.toInteger()));
        mWorkoutName = savedInstanceState.getString("workoutTitle");
        mWorkoutDescription = savedInstanceState.getString("description");
        // Unlike the other four values, monoId is not asserted, so null is accepted.
        mMonoId = savedInstanceState.getString("monoId", null);

        Assert.assertNotNull(mLibraryWorkoutId);
        Assert.assertNotNull(lwType);
        Assert.assertNotNull(mWorkoutName);
        Assert.assertNotNull(mWorkoutDescription);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads, or a recreated fragment fails its
        // assertions.
        outState.putString("lwId", mLibraryWorkoutId);
        outState.putInt("lwtype", lwType.toInteger());
        outState.putString("workoutTitle", mWorkoutName);
        outState.putString("description", mWorkoutDescription);
        outState.putString("monoId", mMonoId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The log button is put on the activity's shared toolbar each time the view is built, and
        // onDestroyView removes it again.
        getSugarActivity().getToolbar().setTextButtonEnd(R.string.button_log,
        new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    logClicked();
                }
            });

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        ListView listView = view.findViewById(android.R.id.list);

        // Created here, so it exists before onResume starts the fetches whose callbacks write into
        // it.
        mAdapter = new LibraryWorkoutListAdapter(mSugarActivity);

        // The header scrolls with the list as a ListView header view, and it is added before
        // setAdapter, which older ListView versions require; the adapter's positions do not count
        // it.
        View header = getLayoutInflater().inflate(R.layout.fragment_libraryworkout_header, null, false);
        TextView workoutTitleView = header.findViewById(R.id.textViewWorkoutTitle);
        TextView workoutDescriptionView = header.findViewById(R.id.textViewWorkoutDescription);
        workoutTitleView.setText(mWorkoutName);
        workoutDescriptionView.setText(mWorkoutDescription);
        listView.addHeaderView(header);

        listView.setAdapter(mAdapter);
        listView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries run again on every resume, so a result logged in a launched activity
        // appears on return.
        fetchLibraryWorkout();
        fetchWorkoutResults();
    }

    @Override
    public String getTitle() {
        return mWorkoutName;
    }

    @Override
    public String getSubtitle() { return null; }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the toolbar button so that the click listener tied to this fragment does not stay
        // on the shared toolbar.
        getSugarActivity().getToolbar().setTextButtonEnd(null, null);
    }

    private void fetchWorkoutResults() {
        ParseQuery<WorkoutResult> query = WorkoutResult.queryLibraryWorkoutResults(SugarWODApp.getInstance().getCurrentAthlete().getObjectId(), mLibraryWorkoutId);
        // Only these fields are downloaded, which is what the result rows display; the objectId is
        // still present for workoutResultClicked.
        query.selectKeys(Arrays.asList(new String[]{"datePerformedInteger","resultType","bestResultDisplayString","bestResultLbs","bestResultKgs","isCurrentPR","isRx"}));
        // The server returns newest first, but the callback re-sorts ascending. NETWORK_ONLY means
        // results are never served from the local cache.
        query.orderByDescending("datePerformedInteger");

        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(new FindCallback<WorkoutResult>() {
            @Override
            public void done(List<WorkoutResult> workoutResults, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Sorts in place by datePerformedInteger ascending, so the row with the
                    // smaller date integer comes first in the history section.
                    Collections.sort(workoutResults, new Comparator<WorkoutResult>() {
                        @Override
                        public int compare(WorkoutResult wr1, WorkoutResult wr2) {
                            return wr1.getDatePerformedInteger().compareTo(wr2.getDatePerformedInteger());
                        }
                    });
                    mAdapter.updateWRs(workoutResults);
                }
            }
        });
    }

    private void fetchLibraryWorkout() {
        ParseQuery<LibraryWorkout> query = ParseQuery.getQuery(LibraryWorkout.class);
        // Looks the workout up by id, and include makes the movement objects arrive populated so
        // getName and getVideoIds work without further fetches.
        query.whereEqualTo("objectId", mLibraryWorkoutId);
        query.include("movements");
        // A cached copy is used when one exists; otherwise the network is queried.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.getFirstInBackground(new GetCallback<LibraryWorkout>() {
            @Override
            public void done(LibraryWorkout libraryWorkout, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Sorts the workout's own movement list in place, alphabetically and ignoring
                    // case, so "bench" comes before "Squat".
                    Collections.sort(libraryWorkout.getMovements(), new Comparator<Movement>() {
                        @Override
                        public int compare(Movement o1, Movement o2) {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });
                    mAdapter.updateMovements(libraryWorkout.getMovements());
                }
            }
        });
    }

    private void workoutResultClicked(WorkoutResult wr) {
        Intent intent = new Intent(getActivity(), WorkoutResultViewActivity.class);
        // Passes the current athlete rather than an athlete stored on the result, because the
        // query only fetched this athlete's results.
        intent.putExtra("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        intent.putExtra("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        intent.putExtra("wrId", wr.getObjectId());
        intent.putExtra("EXTRA_SHOW_WORKOUT_DESCRIPTION", false);
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void logClicked() {
        // Monostructural workouts go through the selection screen for today's date with the stored
        // monoId; all other types open the result editor directly with a LIBRARY source type.
        if (lwType == LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL) {
            Intent intent = new Intent(getActivity(), WorkoutSelectionActivity.class);
            intent.putExtra("dateInt", Util.dateIntegerToday());
            intent.putExtra("isProgramming", false);
            intent.putExtra("monoId", mMonoId);
            startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);

        } else {
            Intent intent = new Intent(getActivity(), WorkoutResultEditActivity.class);
            intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.LIBRARY.toInteger());
            intent.putExtra("lwId", mLibraryWorkoutId);
            intent.putExtra("workoutTitle", mWorkoutName);
            startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
        }
    }

    private void movementClicked(Movement movement) {
        // Placeholder movement rows pass null here, so tapping the empty-list row does nothing.
        if (movement == null) {
            return;
        }
        Bundle data = new Bundle();
        MovementFragment frag = new MovementFragment();
        data.putString("moveId", movement.getObjectId());
        data.putString("title", movement.getName());
        frag.setArguments(data);
        pushFragment(frag);
    }

    /**
     * Holds the two sections' data in its own lists; getCount and getView are overridden and work
     * from those lists, and the -1 layout id is never inflated because every row view is built
     * here.
     */
    private class LibraryWorkoutListAdapter extends ArrayAdapter<ParseObject> {

        public static final String TAG = "LibraryWorkoutListAdapter";

        /**
         * Sections appear in this order: results first, movements after.
         */
        static final int SECTION_WR = 0;
        static final int SECTION_MOVEMENT = 1;

        private List<WorkoutResult> theWRs;
        private List<Movement> theMovements;

        LayoutInflater mInflater;

        LibraryWorkoutListAdapter(Context context) {
            super(context, -1, new ArrayList<ParseObject>());
            mInflater = LayoutInflater.from(context);
            theWRs = new ArrayList<>();
            theMovements = new ArrayList<>();
        }

        /**
         * Keeps the given list itself rather than a copy, then asks the ListView to redraw.
         */
        void updateWRs(List<WorkoutResult> theWRs) {
            this.theWRs = theWRs;
            notifyDataSetChanged();
        }

        void updateMovements(List<Movement> theMovements) {
            this.theMovements= theMovements;
            notifyDataSetChanged();
        }

        /**
         * Each section is one header row plus one row per item, with at least two rows so that an
         * empty section still shows a placeholder; for example, 0 results gives 2 rows and 3
         * results gives 4.
         */
        private int getRowCount(int section) {
            switch(section) {
                case SECTION_WR:
                    return Math.max(2, theWRs.size()+1);
                case SECTION_MOVEMENT:
                    return Math.max(2, theMovements.size()+1);
                default:
                    Assert.fail("Invalid Section.");
                    break;
            }
            return -1;
        }

        /**
         * Positions below the result section's row count are results. With 3 results, positions 0
         * to 3 are results and 4 onward are movements.
         */
        private int sectionForPosition(int position) {
            if (position >= getRowCount(SECTION_WR)) {
                return SECTION_MOVEMENT;
            } else {
                return SECTION_WR;
            }
        }

        /**
         * Subtracts the result section's size for movement positions. With 3 results (4 rows),
         * position 6 becomes movement row 2, which getMovementView reads at index 1.
         */
        private int rowInSection(int position) {
            int section = sectionForPosition(position);

            switch (section) {
                case SECTION_WR:
                    break;
                case SECTION_MOVEMENT:
                    position -= getRowCount(SECTION_WR);
                    break;
                default:
                    Assert.fail("Invalid Section.");
                    return -1;
            }
            return position;
        }

        private String getSectionTitle(int section) {
            int title = -1;
            switch (section) {
                case SECTION_WR:
                    title = R.string.history;
                    break;
                case SECTION_MOVEMENT:
                    title = R.string.movement_instruction;
                    break;
                default:
                    Assert.fail("Invalid Section.");
            }
            // Reads the string for whichever of the two resource ids was chosen.
            return getResourceString(title);
        }

        @Override
        public int getCount() {
            // Both sections always contribute at least two rows, so the list never has fewer than
            // four.
            return getRowCount(SECTION_WR) + getRowCount(SECTION_MOVEMENT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            int section = sectionForPosition(position);
            int row = rowInSection(position);

            // Row 0 of each section is its header; rows 1 and above map to item index row - 1.
            if (row == 0) {
                return getSectionHeaderView(section, convertView, parent);
            }

            switch(section) {
                case SECTION_WR:
                    view = getWorkoutResultView(row, convertView, parent);
                    break;
                case SECTION_MOVEMENT:
                    view = getMovementView(row, convertView, parent);
                    break;
                default:
                    break;
            }

            return view;
        }

        private View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            SugarListViewSectionHeader view;

            // A recycled view is reused only when it is already a header, because ListView can
            // hand back a row view of another kind.
            if (convertView instanceof SugarListViewSectionHeader) {
                view = (SugarListViewSectionHeader) convertView;

            } else {
                view = (SugarListViewSectionHeader) mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
                view.init();
            }

            view.setTitle(getSectionTitle(section));
            return view;
        }

        private View getWorkoutResultView(int row, View convertView, ViewGroup parent) {
            WorkoutResult workoutResult = null;
            // A row past the end of the list happens only for the single placeholder row of an
            // empty section.
            if (row <= theWRs.size()) {
                workoutResult = theWRs.get(row - 1);
            }

            PRListItem view;
            if (convertView instanceof PRListItem) {
                view = (PRListItem) convertView;
            } else {
                // Inflated without a parent, unlike the other two row kinds.
                view = (PRListItem) mInflater.inflate(R.layout.listitem_workout_pr, null);
                view.init();
            }

            final WorkoutResult wr = workoutResult;

            if (workoutResult != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        workoutResultClicked(wr);
                    }
                });
                view.setTitleText(Util.displayDate(workoutResult.getDatePerformedInteger()));
                // Shows the best result in the app's measurement system and appends " Rx" when the
                // result was done as prescribed.
                view.setDetailText(workoutResult.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()) + (workoutResult.getIsRx() ? " Rx" : ""));
                view.setIsPR(workoutResult.getIsCurrentPR());
                view.setActive(true);

            } else {
                view.setTitleText(getResourceString(R.string.workout_preparation_section_history_empty));
                view.setDetailText(null);
                view.setActive(false);
            }
            return view;
        }

        private View getMovementView(int row, View convertView, ViewGroup parent) {
            Movement movement = null;
            if (row <= theMovements.size()) {
                movement = theMovements.get(row-1);
            }

            ImageTitleDetailListItem view;
            if (convertView instanceof ImageTitleDetailListItem) {
                view = (ImageTitleDetailListItem) convertView;

            } else {
                view = (ImageTitleDetailListItem) mInflater.inflate(R.layout.listitem_image_title_detail, parent, false);
                view.init();
            }

            final Movement move = movement;
            // The listener is set on placeholder rows too; movementClicked ignores the null
            // movement.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movementClicked(move);
                }
            });

            if (movement != null) {
                view.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_over_video));
                view.setTitleText(movement.getName());
                // The count comes from the movement's video id list; for example, two ids give "2
                // videos".
                view.setDetailText(movement.getVideoIds().size() + " videos");

                view.setActive(true);

            } else {
                // Clears any image left on a recycled view before showing the empty-list text.
                view.setImageURL(null);
                view.setTitleText(getResourceString(R.string.workout_preparation_section_movements_empty));
                view.setDetailText(null);

                view.setActive(false);
            }
            return view;
        }
    }

}
