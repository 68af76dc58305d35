/*
 * Shows the barbell lifts from a view model's catalogue as a sectioned list and passes the tapped
 * lift to the hosting selection activity. When the catalogue is published, each group becomes a
 * section title plus its list items, and the adapter is refilled. A tap maps the flat list
 * position back to a section and a row, looks that lift up in the view model, and forwards its
 * Parse lift to the sets-and-reps step.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.extensions.Context_ExtensionsKt;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.BarbellLiftCatalog;
import com.calsavan.sugarwod.model.BarbellLiftGroup;
import com.calsavan.sugarwod.model.BarbellLiftGroupKt;
import com.calsavan.sugarwod.model.SugarBarbellLift;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarGroupedListItemAdapter;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.calsavan.sugarwod.viewmodels.BarbellLiftsViewModel;

import java.util.ArrayList;
import java.util.List;

public class WorkoutSelectionBarbellLiftFragment extends SugarFragment {
    public static final String TAG = "WorkoutSelectionBarbellLiftFragment";

    private BarbellLiftsViewModel mViewModel;
    private WorkoutSelectionActivity mWorkoutSelectionActivity;
    private ListView mListView;
    private SugarGroupedListItemAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to WorkoutSelectionActivity, so attaching this fragment to any other
        // activity throws a ClassCastException here.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity) Context_ExtensionsKt.getActivity(context);
    }

    // region Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh view model is built each time the view is created, keyed by the current
        // athlete's and affiliate's object ids, so both must be non-null at this point.
        mViewModel = new BarbellLiftsViewModel(SugarWODApp.getInstance().getCurrentAthlete().getObjectId(), SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        // Registering before mAdapter exists works because LiveData delivers only once the view
        // lifecycle is started, which is after this method returns. The view lifecycle owner also
        // stops updates after the view is destroyed.
        mViewModel.getBarbellLiftsCatalogue().observe(getViewLifecycleOwner(), this::updateLiftCatalog);

        View view = inflater.inflate(R.layout.fragment_workout_selection, container, false);

        mListView = view.findViewById(R.id.listView);
        mAdapter = new SugarGroupedListItemAdapter(getSugarActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            // The position is flat across sections, so the adapter splits it into a section and a
            // row. The view model lookup assumes its lists are in the same order as the sections
            // last given to the adapter, and that each item is a SugarBarbellLift.
            Integer sectionNum = mAdapter.sectionForPosition(position);
            Integer rowNum = mAdapter.rowInSection(position);
            barbellLiftSelected(((SugarBarbellLift) mViewModel.barbellLifts(sectionNum).get(rowNum)).getParseBarbellLift());
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume, so coming back from the next step shows this
        // screen's title again.
        mSugarActivity.setTitle(getString(R.string.select_barbell_lift));
    }
    // endregion

    // region Actions

    private void barbellLiftSelected(BarbellLift barbellLift) {
        selectSetsAndReps(barbellLift);
    }

    private void selectSetsAndReps(BarbellLift barbellLift) {
        mWorkoutSelectionActivity.showBarbellLiftSetsAndReps(barbellLift);
    }

    // endregion

    // region Data
    private void updateLiftCatalog(BarbellLiftCatalog lifts) {
        // Titles and rows are built in step, so titles.get(i) names the section whose items are
        // rows.get(i). An empty catalogue gives an empty list.
        List<String> titles = new ArrayList<>();
        List<List<SugarListItemInterface>> rows = new ArrayList<>();
        for (BarbellLiftGroup group : lifts.getLiftsGroups()) {
            titles.add(group.getGroupName());
            rows.add(BarbellLiftGroupKt.getBarbellListItems(group));
        }
        mAdapter.setSectionTitlesAndItems(titles, rows);
    }

    // endregion
}
