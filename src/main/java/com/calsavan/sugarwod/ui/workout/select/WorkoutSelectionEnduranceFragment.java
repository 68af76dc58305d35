/*
 * Shows endurance (monostructural) movements from Parse in one list section and passes the tapped
 * movement to the host activity for choosing sets and distances. Each onStart runs a cached query;
 * its callback rebuilds theMonostructuralsGrouped and gives it to the adapter with a single
 * section title. Tapping a row maps the list position back through the adapter to a section and
 * row, which index that same grouped list.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Monostructural;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarGroupedListItemAdapter;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkoutSelectionEnduranceFragment extends SugarFragment {

    public static final String TAG = "WorkoutSelectionEnduranceFragment";

    private WorkoutSelectionActivity mWorkoutSelectionActivity;

    LibraryWorkout.WorkoutLibraryType mLibraryType;

    private ListView mListView;
    private SugarGroupedListItemAdapter mAdapter;

    /**
     * One inner list per section, only index 0 is used; it stays null until the first fetch
     * succeeds.
     */
    List<List<SugarListItemInterface>> theMonostructuralsGrouped;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mWorkoutSelectionActivity = (WorkoutSelectionActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View v = inflater.inflate(R.layout.fragment_workout_selection, container, false);

        mListView = (ListView)v.findViewById(R.id.listView);

        mAdapter = new SugarGroupedListItemAdapter(this.getSugarActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter turns the flat list position into a section and a row, and these
                // must index the same grouped list the adapter was given in the fetch callback.
                Integer section = mAdapter.sectionForPosition(i);
                Integer row = mAdapter.rowInSection(i);

                // The cast holds because the fetch callback adds only Monostructural objects.
                Monostructural monostructural = (Monostructural)theMonostructuralsGrouped.get(section).get(row);
                WorkoutSelectionEnduranceFragment.this.monostructuralSelected(monostructural);
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart reloads the list each time the fragment becomes visible; the cache
        // policy keeps repeat loads off the network while the cached result is fresh.
        this.fetchMonostructurals();
    }

    @Override
    public void onResume() {
        super.onResume();

        mSugarActivity.setTitle(this.getString(R.string.select_endurance_movement));
    }

    private void monostructuralSelected(Monostructural monostructural) {
        this.selectSetsAndDistances(monostructural);
    }

    private void selectSetsAndDistances(Monostructural monostructural) {
        mWorkoutSelectionActivity.showEnduranceSetsAndDistances(monostructural);
    }

    private void fetchMonostructurals() {
        // Results are sorted by name and limited to 100, only the name and distances keys are
        // fetched, and a cached result younger than 6 hours (21,600,000 ms) is used before going
        // to the network.
        ParseQuery<Monostructural> query = ParseQuery.getQuery(Monostructural.class);
        query.orderByAscending("name");
        query.selectKeys(Arrays.asList("name", "distances"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        query.setLimit(100);
        query.findInBackground(new FindCallback<Monostructural>() {

            @Override
            public void done(List<Monostructural> objects, ParseException e) {
                if (e != null) {
                    // On error the grouped list and adapter are left as they were, so any earlier
                    // list stays on screen.
                    WorkoutSelectionEnduranceFragment.this.handleParseError(e);
                }
                else {
                    // A new outer list replaces the old one, so click lookups use the same data
                    // the adapter is given below.
                    WorkoutSelectionEnduranceFragment.this.theMonostructuralsGrouped = new ArrayList<>();
                    WorkoutSelectionEnduranceFragment.this.theMonostructuralsGrouped.add(new ArrayList<SugarListItemInterface>());

                    for (int i = 0; i < objects.size(); i++) {
                        Monostructural monostructural = objects.get(i);
                        WorkoutSelectionEnduranceFragment.this.theMonostructuralsGrouped.get(0).add(monostructural);
                    }

                    ArrayList<String> sectionTitles = new ArrayList<String>();
                    // The single section is titled from the endurance string resource.
                    sectionTitles.add(WorkoutSelectionEnduranceFragment.this.getString(R.string.endurance));
                    WorkoutSelectionEnduranceFragment.this.mAdapter.setSectionTitlesAndItems(sectionTitles, theMonostructuralsGrouped);
                }
            }
        });
    }
}
