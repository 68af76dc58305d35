/*
 * Shows the RSS feeds available to the current affiliate as a sectioned list and passes a tapped
 * feed to the host activity to show its items. Each start resets to the default list, fetched
 * through a Parse cloud function, with a footer button offering more feeds. That button sets
 * mShowMoreFeeds, clears the list models and fetches again with includeAll set, and the footer is
 * removed for that fetch. theSectionTitles and theRSSFeedsGrouped are replaced as a whole by the
 * cloud response, and the click handler indexes the grouped list using adapter positions.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.RSSFeed;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarGroupedListItemAdapter;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutSelectionRSSFeedsFragment extends SugarFragment {

    private static final String EXTRA_SHOW_MORE_FEEDS = "showMoreFeeds";

    public static final String TAG = "WorkoutSelectionRSSFeedsFragment";
    private ListView mListView;

    private SugarGroupedListItemAdapter mAdapter;

    /**
     * False asks the cloud function for the default feed set and shows the footer button. True
     * asks for all feeds and hides the footer.
     */
    boolean mShowMoreFeeds;

    List<String> theSectionTitles;
    List<List<SugarListItemInterface>> theRSSFeedsGrouped;

    private WorkoutSelectionActivity mWorkoutSelectionActivity;

    private View mFooterView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mWorkoutSelectionActivity = (WorkoutSelectionActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored here, but onStart sets it back to false before each fetch.
            mShowMoreFeeds = savedInstanceState.getBoolean(EXTRA_SHOW_MORE_FEEDS, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_SHOW_MORE_FEEDS, mShowMoreFeeds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_workout_selection, container, false);

        // Add a listener to the ListView and create an adapter for it.
        mListView = (ListView) rootView.findViewById(R.id.listView);

        // Inflated once per view creation. fetchRSSFeeds adds or removes this same instance
        // depending on mShowMoreFeeds.
        mFooterView = inflater.inflate(R.layout.fragment_workout_selection_rss_feeds_footer, mListView, false);
        Button buttonMoreFeeds = (Button) mFooterView.findViewById(R.id.buttonMoreFeeds);
        buttonMoreFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreFeedsButtonOnClick();
            }
        });

        mAdapter = new SugarGroupedListItemAdapter(getSugarActivity());
        mListView.setAdapter(mAdapter);

        // Pressing a list item shows the items of that feed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                Integer sectionIndex = mAdapter.sectionForPosition(position);
                Integer rowIndex = mAdapter.rowInSection(position);

                List<SugarListItemInterface> rssFeeds = theRSSFeedsGrouped.get(sectionIndex);

                // If the row lies beyond the section's size, an exception with the indices and
                // adapter state is logged instead of casting or throwing.
                if (rssFeeds.size() > rowIndex) {
                    RSSFeed rssFeed = (RSSFeed) rssFeeds.get(rowIndex);
                    rssFeedSelected(rssFeed);
                } else {
                    String msg = "__crash research__ rowInSection='" + rowIndex + "' position ='" + position + "' mAdapter =" + mAdapter.toString();
                    SugarWODApp.getInstance().crashlyticsLogException(new Exception(msg));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start begins with the default feed set, whatever was restored in onCreate.
        mShowMoreFeeds = false;

        initializeListViewModels();
        fetchRSSFeeds();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSugarActivity.setTitle(getString(R.string.available_feeds));
    }

    private void rssFeedSelected(RSSFeed feed) {
        // The host activity decides how the feed's items are shown.
        mWorkoutSelectionActivity.showRSSItems(feed);
    }

    // Reset the section titles and the grouped feeds.
    private void initializeListViewModels() {
        theSectionTitles = new ArrayList<String>();
        theRSSFeedsGrouped = new ArrayList<List<SugarListItemInterface>>();
    }

    // Asynchronously fetch the list of RSS feeds for the current affiliate, and load data into the views.
    private void fetchRSSFeeds() {
        showProgressBar();
        // The list stays hidden until the cloud call succeeds. After an error only the progress
        // bar is hidden, not the list.
        hideView(mSugarActivity, mListView);

        if (!mShowMoreFeeds) {
            // The count check keeps repeated fetches in default mode from adding the footer a
            // second time.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
        } else {
            mListView.removeFooterView(mFooterView);
        }

        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("affiliateId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        // Sent as a Boolean object so the cloud function receives true or false.
        params.put("includeAll", Boolean.valueOf(mShowMoreFeeds));

        ParseCloud.callFunctionInBackground("queryRSSFeedsAvailable", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> responseMap, ParseException e) {
                hideProgressBar();
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The response must hold "feedNames", a list of titles, and "feeds", a list of
                    // groups in the same order. The casts are unchecked, so other shapes fail only
                    // when the items are used.
                    theSectionTitles = (List<String>) responseMap.get("feedNames");
                    theRSSFeedsGrouped = (List<List<SugarListItemInterface>>) responseMap.get("feeds");

                    mAdapter.setSectionTitlesAndItems(theSectionTitles, theRSSFeedsGrouped);
                    // After a reload the list returns to the top, so switching to all feeds starts
                    // from the first row.
                    mListView.smoothScrollToPosition(0);
                    showView(mSugarActivity, mListView);
                }
            }
        });
    }

    public void moreFeedsButtonOnClick() {
        // fetchRSSFeeds reads this flag, so it must be set first for the footer to be removed and
        // includeAll to be true.
        mShowMoreFeeds = true;

        initializeListViewModels();
        fetchRSSFeeds();
    }

}
