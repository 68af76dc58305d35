/*
 * Downloads and parses a single RSS feed in the background and lists its items; a tapped item
 * becomes a custom workout in the host activity. The feed title and URL come from arguments or
 * saved state and are both required. theRssItems starts empty and is replaced as a whole when the
 * background read succeeds. The inner adapter reads that field directly on every call, so
 * replacing it and notifying the adapter refreshes the list. A tapped item's content, or else its
 * description, has its line breaks converted and its HTML stripped before being passed on as the
 * workout description.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;

import java.net.URL;
import java.util.ArrayList;

import junit.framework.Assert;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

public class WorkoutSelectionRSSItemsFragment extends SugarFragment {

    public static final String TAG = "WorkoutRSSItemsFragment";
    private ListView mListView;

    private RSSItemListAdapter mAdapter;

    String mFeedTitle;
    String mFeedLink;
    boolean mShowMoreFeeds;

    ArrayList<ArrayList<SugarListItemInterface>> theRSSFeedsGrouped;

    ArrayList<RssItem> theRssItems;

    private WorkoutSelectionActivity mWorkoutSelectionActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments. Both must carry the "title" and "url" keys
        // that onSaveInstanceState writes.
        Bundle extras = savedInstanceState==null?getArguments():savedInstanceState;
        Assert.assertNotNull("Arguments required for WorkoutRSSItemsFragment", extras);

        mFeedTitle = extras.getString("title");
        mFeedLink = extras.getString("url");

        Assert.assertNotNull("Feed title required.", mFeedTitle);
        Assert.assertNotNull("Feed URL required.", mFeedLink);

        // Starting with an empty list lets the adapter report zero rows before the download
        // finishes.
        theRssItems = new ArrayList<RssItem>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", mFeedTitle);
        outState.putString("url", mFeedLink);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mWorkoutSelectionActivity = (WorkoutSelectionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_workout_selection, container, false);

        // Add a listener to the ListView and create an adapter for it.
        mListView = (ListView) rootView.findViewById(R.id.listView);

        mAdapter = new RSSItemListAdapter(getSugarActivity());
        mListView.setAdapter(mAdapter);

        // Pressing a list item shows that RSS item as a custom workout.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

                // The list has no header, so the click position indexes theRssItems directly.
                RssItem rssItem = theRssItems.get(position);
                rssItemSelected(rssItem);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchRSSItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSugarActivity.setTitle(mFeedTitle);
    }

    private void rssItemSelected(RssItem rssItem) {
        String desc;
        // Full content is preferred, and the description is used only when the content is missing.
        if (rssItem.getContent() != null) {
            desc = rssItem.getContent();
        } else {
            desc = rssItem.getDescription();
        }

        if (desc != null) {
            // These replacements run before Html.fromHtml turns the rest of the markup and
            // entities into plain text. For example, "a<br/>b" becomes "a", a newline, then "b".
            desc = desc.replace("&#13;", "&#10;"); // Interpret carriage return as new line
            desc = desc.replace("<br/>", "\n"); // Interpret <br/> as new line
            desc = desc.replace("<br />", "\n"); // Interpret <br /> as new line
            desc = desc.replace("<br>", "\n"); // Interpret <br> as new line
            desc = Html.fromHtml(desc).toString();
        } else {
            // The workout is still shown when the item has no text at all, just with an empty
            // description.
            desc = "";
        }

        mWorkoutSelectionActivity.showCustomWorkout(rssItem.getTitle(), desc);
    }

    private void fetchRSSItems() {
        showIndeterminateProgress();

        (new AsyncTask<Void, Void, Object>() {

            private Exception mEx;

            @Override
            protected void onPostExecute(Object o) {

                hideIndeterminateProgress();
                // The task can finish after the fragment is detached. getString and the adapter
                // update are only done while it is added.
                if (isAdded()) {
                    if (mEx != null) {
                        Log.e(TAG, mEx.toString());
                        showError(getString(R.string.sorry_problem_accessing_rss));
                    } else {
                        // On success the list field is replaced, not appended to, so a second
                        // start shows only the latest download.
                        theRssItems = (ArrayList<RssItem>) o;
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            protected Object doInBackground(Void... voids) {

                try {
                    // Runs off the main thread; any failure in building the URL, reading or
                    // parsing is kept in mEx for onPostExecute.
                    RssFeed feed = RssReader.read(new URL(mFeedLink));
                    // onPostExecute replaces the list wholesale with this result and then
                    // displays it.
                    return feed.getRssItems();
                } catch (Exception e) {
                    mEx = e;
                }

                // On failure there is no result.  So just return null.
                return null;
            }
        }).execute();

    }

    private class RSSItemListAdapter extends BaseAdapter {

        public static final String TAG = "RSSItemListAdapter";
        private Context mContext;
        private LayoutInflater inflater;

        public RSSItemListAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, even while the list has no rows yet.
            return false;
        }

        @Override
        public int getCount() {
            return theRssItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position. The click handler reads theRssItems itself instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WorkoutSelectionRSSItemListItem listItem = null;
            if (convertView != null) {
                // A recycled view is reused only when it is exactly this row class. Any other view
                // is discarded and a new row is inflated.
                if (convertView.getClass() == WorkoutSelectionRSSItemListItem.class) {
                    listItem = (WorkoutSelectionRSSItemListItem) convertView;
                }
            }

            if (listItem == null) {
                listItem = (WorkoutSelectionRSSItemListItem) inflater.inflate(R.layout.listitem_rss_item, null);
                listItem.init();
            }

            final RssItem rssFeed = theRssItems.get(position);
            listItem.mTitleTextView.setText(rssFeed.getTitle());

            // The subtitle uses the description only, not the full content, with its HTML
            // stripped. A missing description shows as empty text.
            String desc = rssFeed.getDescription() != null ? Html.fromHtml(rssFeed.getDescription()).toString() : "";
            listItem.mSubtitleTextView.setText(desc);
            listItem.mSubtitleTextView.setVisibility(View.VISIBLE);

            return listItem;
        }
    }

}
