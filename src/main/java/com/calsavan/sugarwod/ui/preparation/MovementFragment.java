/*
 * Shows the instruction videos for one movement, split into a "featured" section and an "other"
 * section, each led by a header row. The movement id and title arrive as arguments, are kept
 * across recreation, and are required. Each resume runs a cached Parse query for that movement;
 * its video list is handed to the adapter, which splits it by a featured flag, recomputes where
 * the section headers fall and redraws. The adapter maps each flat list position to a header, a
 * video or an empty-state row, and tapping a video opens its watch page through an external view
 * intent and records an analytics event.
 */
package com.calsavan.sugarwod.ui.preparation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.analytics.AnalyticsContentView;
import com.calsavan.sugarwod.analytics.AnalyticsContentViewEvent;
import com.calsavan.sugarwod.analytics.AnalyticsEvent;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.model.Movement;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.ImageTitleDetailListItem;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class MovementFragment extends SugarTabFragment {

    public final static String TAG = "MovementFragment";

    private View mHeaderView;
    private ListView mListView;
    private TextView mHeaderResultTextView;
    private TextView mHeaderResultDescriptionTextView;

    private Movement mMovement;
    private ListAdapter mAdapter;
    private String mMovementId;
    private String mMovementName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefers saved state over arguments so a recreated fragment keeps the movement it was
        // showing.
        Bundle arguments = (savedInstanceState == null) ? getArguments() : savedInstanceState;

        // Both the movement id and title must be present; a missing value fails the assertion
        // here, during creation.
        Assert.assertNotNull("Arguments required for MovementFragment", arguments);
        mMovementId = arguments.getString("moveId");
        mMovementName = arguments.getString("title");

        Assert.assertNotNull(mMovementId);
        Assert.assertNotNull(mMovementName);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys onCreate reads back.
        outState.putString("moveId", mMovementId);
        outState.putString("title", mMovementName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView)rootView.findViewById(android.R.id.list);

        mAdapter = new ListAdapter(mSugarActivity);

        mHeaderView = inflater.inflate(R.layout.fragment_workout_preparation_header, mListView, false);
        mHeaderResultTextView = (TextView)mHeaderView.findViewById(R.id.textViewResult);
        mHeaderResultDescriptionTextView = (TextView)mHeaderView.findViewById(R.id.textViewResultDescription);

        mListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The content view is recorded only when an analytics instance exists.
        if (SugarWODAnalytics.getInstance() != null) {
            AnalyticsContentViewEvent event = new AnalyticsContentViewEvent(AnalyticsContentView.MOVEMENT_VIDEO,
                                                                            mMovementId,
                                                                            mMovementName);
            SugarWODAnalytics.getInstance().trackContentView(event);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries again on every resume; the cache policy below usually spares a network round
        // trip.
        fetchMovement();
    }

    @Override
    public String getTitle() {
        return mMovementName;
    }

    private void fetchMovement() {
        ParseQuery query = ParseQuery.getQuery(Movement.class);
        // Matches the single movement by id and loads only its name and video list.
        query.whereEqualTo("objectId", mMovementId);
        query.selectKeys(Arrays.asList("name", "videoItems"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Cached results are served for up to 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms before the
        // network is used again.
        query.setMaxCacheAge(1000 * 60 * 60 * 24 * 3); // 3 days
        query.getFirstInBackground(new GetCallback<Movement>() {
            @Override
            public void done(Movement movement, ParseException e) {
                // On failure the error handler runs and the adapter keeps whatever rows it already
                // had.
                if (e != null) {
                    handleParseError(e);
                    return;
                }
                mMovement = movement;
                mAdapter.updateVideoSnippets(mMovement.getVideoItems());
            }
        });
    }

    private class ListAdapter extends BaseAdapter {

        public static final String TAG = "ListAdapter";

        private static final int ROWTYPE_ITEM = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;

        private Context context;
        private LayoutInflater inflater;
        private int mTotalRowCount;
        /**
         * Maps a section index to the flat list position of its header row; it must be rebuilt
         * whenever either video list changes size.
         */
        private HashMap<Integer, Integer> mSectionHeaderPositions;
        private List<HashMap<String, Object>> theFeaturedVideoItems;
        private List<HashMap<String, Object>> theOtherVideoItems;

        public ListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            mSectionHeaderPositions = new HashMap<Integer, Integer>();
            theFeaturedVideoItems = new ArrayList<HashMap<String, Object>>();
            theOtherVideoItems = new ArrayList<HashMap<String, Object>>();

            // With both lists empty each section still counts one row, so the headers sit at 0 and
            // 2 and the list shows four rows.
            updateSectionHeaderPositions();
        }

        public void updateVideoSnippets(List<HashMap<String, Object>> videoSnippets) {

            // New lists are built on each update, so rows from a previous result never carry over.
            theFeaturedVideoItems = new ArrayList<HashMap<String, Object>>();
            theOtherVideoItems = new ArrayList<HashMap<String, Object>>();

            for (HashMap<String, Object> videoSnippet : videoSnippets) {

                // Only a snippet whose "isFeatured" value is present and true counts as featured;
                // a missing or false value puts it under the other videos.
                if (videoSnippet.get("isFeatured") != null && (boolean)videoSnippet.get("isFeatured")) {
                    theFeaturedVideoItems.add(videoSnippet);
                } else {
                    theOtherVideoItems.add(videoSnippet);
                }
            }

            // Header positions must be rebuilt before notifying, because getView resolves
            // positions through them.
            updateSectionHeaderPositions();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Rows from both sections plus one header each: 2 featured and 0 other videos give 2 +
            // 1 rows + 2 headers = 5.
            int numItems = 0;
            for (int section = 0; section < getSectionCount(); section++) {
                numItems += getRowCount(section);
            }

            return numItems + getSectionCount();
        }

        private void updateSectionHeaderPositions() {
            // Each header sits right after the previous section's rows: with 2 featured videos the
            // headers land at 0 and 3.
            int currentPos = 0;
            for (int section = 0; section < getSectionCount(); section++) {
                mSectionHeaderPositions.put(section, currentPos);
                currentPos += getRowCount(section) + 1;
            }
        }

        private boolean isSectionHeader(int position) {
            // A position is a header exactly when it equals one of the stored header positions.
            return mSectionHeaderPositions.containsValue(position);
        }

        private Integer sectionForPosition(int position) {
            int section = -1;
            // Scans from the last section down and takes the first whose header is at or before
            // the position, which is the section holding it.
            for (int i = getSectionCount() - 1; i >= 0; i--) {
                if (mSectionHeaderPositions.get(i) <= position) {
                    section = i;
                    break;
                }
            }

            return section;
        }

        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            // Subtracts one for the header row: with headers at 0 and 3, position 4 is row 0 of
            // section 1.
            return position - mSectionHeaderPositions.get(section) - 1;
        }

        private String getSectionTitle(int section) {

            int resourceId;
            // Only sections 0 and 1 have titles; any other index fails the assertion.
            switch (section) {
                case 0:
                    resourceId = R.string.movement_section_video_featured;
                    break;
                case 1:
                    resourceId = R.string.movement_section_video_other;
                    break;
                default:
                    resourceId = -1;
                    Assert.fail("Invalid Section.");
            }

            return getResourceString(resourceId);
        }

        private int getSectionCount() {
            return 2;
        }

        private int getRowCount(int section) {
            int numRows;
            switch (section) {
                case 0: // featured videos
                    // An empty section still reserves one row so its empty-state cell shows under
                    // the header.
                    numRows = Math.max(1, theFeaturedVideoItems.size()); // always show at least one empty state cell.
                    break;
                case 1: // other videos
                    numRows = Math.max(1, theOtherVideoItems.size()); // always show at least one empty state cell.
                    break;
                default:
                    numRows = 0;
            }

            return numRows;
        }

        private HashMap<String, Object> getVideo(Integer section, Integer row) {

            HashMap<String, Object> video = null;
            switch (section) {
                case 0: // featured videos
                    // Returns null for the reserved empty-state row, whose row index is past the
                    // end of an empty list.
                    if (row < theFeaturedVideoItems.size()) {
                        video = theFeaturedVideoItems.get(row);
                    }
                    break;
                case 1: // other videos
                    if (row < theOtherVideoItems.size()) {
                        video = theOtherVideoItems.get(row);
                    }
                    break;
            }

            return video;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View listItemView = null;
            // Header rows and video rows are built by separate methods, chosen by the header
            // lookup.
            boolean isSectionHeader = isSectionHeader(position);

            if (isSectionHeader) {
                listItemView = getSectionHeaderListItemView(position, convertView, parent);
            } else {
                listItemView = getVideoListItemView(position, convertView, parent);
            }

            return listItemView;
        }

        @Override
        public int getViewTypeCount() {
            // Reports two kinds of row, section headers and video items.
            return 2;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getVideoListItemView(int position, View convertView, ViewGroup parent) {

            Integer section = sectionForPosition(position);
            final Integer row = rowInSection(position);

            final HashMap<String, Object> videoItem = getVideo(section, row);

            ImageTitleDetailListItem item = null;

            if (convertView != null) {
                // Both row kinds can come back as convertView, so a view is reused only when its
                // exact class matches this row kind.
                if (convertView.getClass() == ImageTitleDetailListItem.class) {
                    item = (ImageTitleDetailListItem)convertView;
                }
            }

            if (item == null) {
                item = (ImageTitleDetailListItem)inflater.inflate(R.layout.listitem_image_title_detail, null);
                item.init();
            }

            // The tap opens the video whose "id" is stored in the snippet bound to this row.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   linkClicked((String)videoItem.get("id"));
                }
            });

            if (videoItem != null) {

                // The thumbnail URL is read from the snippet's "thumbnails" map, entry "default",
                // key "url".
                HashMap<String,Object> thumbnailsMap = (HashMap<String, Object>)videoItem.get("thumbnails");
                HashMap<String, String> defaultThumbnailMap = (HashMap<String, String>)thumbnailsMap.get("default");

                item.setImageURL(defaultThumbnailMap.get("url"), R.drawable.ic_action_play_over_video);
                item.setTitleText((String)videoItem.get("title"));
                item.setDetailText(null);
                item.setEnabled(true);
            } else {
                item.setImageURL(null);
                item.setTitleText(getResourceString(R.string.movement_section_video_empty));
                item.setDetailText(null);
                item.setEnabled(false);
            }

            return item;
        }

        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {

            Integer section = sectionForPosition(position);
            SugarListViewSectionHeader sectionHeaderView = null;

            if (convertView != null) {
                if (convertView.getClass() == SugarListViewSectionHeader.class) {
                    sectionHeaderView = (SugarListViewSectionHeader)convertView;
                }
            }

            if (sectionHeaderView == null) {
                // Inflated with the parent for layout parameters but left unattached, since the
                // list attaches returned views itself.
                sectionHeaderView = (SugarListViewSectionHeader)inflater.inflate(R.layout.listitem_sectionheader, parent, false);
                sectionHeaderView.init();
            }

            sectionHeaderView.setTitle(getSectionTitle(section));

            return sectionHeaderView;
        }
    }

    private void linkClicked(String videoId) {

        // Builds a video watch URL from the id and hands it to whichever app handles an
        // ACTION_VIEW intent.
        String urlString = "http://www.youtube.com/watch?v=" + videoId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);

        // The event is recorded after the viewing activity has been started.
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_MOVEMENT_VIDEO);
    }
}
