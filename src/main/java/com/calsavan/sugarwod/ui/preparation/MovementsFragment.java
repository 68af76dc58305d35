/*
 * Lists the movements by name with a count of their videos, and tapping one pushes a detail screen
 * for it. Each resume runs a cached Parse query for up to 500 movements sorted by name and hands
 * the result to the adapter, which replaces its list and redraws. A tap builds the "moveId" and
 * "title" arguments that the movement detail screen requires when it is created.
 */
package com.calsavan.sugarwod.ui.preparation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.model.Movement;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.ImageTitleDetailListItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MovementsFragment extends SugarTabFragment {

    public final static String TAG = "MovementFragment";

    private ListView mListView;
    private ListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getArguments();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView)rootView.findViewById(android.R.id.list);

        mAdapter = new ListAdapter(mSugarActivity);

        mListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Queries again on every resume, so a return to this screen picks up new data once the
        // cache has expired.
        fetchMovements();
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.movement_instruction);
    }

    private void fetchMovements() {
        ParseQuery query = ParseQuery.getQuery(Movement.class);
        // Loads only each movement's name and video list, sorted by name and capped at 500
        // results.
        query.selectKeys(Arrays.asList("name", "videoItems"));
        query.orderByAscending("name");
        query.setLimit(500);

        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Cached results are reused for up to three days (259,200,000 ms) before the network is
        // queried.
        query.setMaxCacheAge(1000 * 60 * 60 * 24 * 3); // 3 days

        query.findInBackground(new FindCallback<Movement>() {
            @Override
            public void done(List<Movement> movements, ParseException e) {
                // On failure the error handler runs and the list keeps its previous rows.
                if (e != null) {
                    handleParseError(e);
                } else {
                    mAdapter.updateMovements(movements);
                }
            }
        });
    }

    private class ListAdapter extends BaseAdapter {

        public static final String TAG = "ListAdapter";

        private Context context;
        private LayoutInflater inflater;
        private List<Movement> theMovements;

        public ListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            theMovements = new ArrayList<>();
        }

        public void updateMovements(List<Movement> movements) {
            // Replaces the list held by the adapter, then redraws it with the new results.
            theMovements = movements;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return theMovements.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Positions map straight onto the list, since there are no header rows here.
            final Movement move = theMovements.get(position);

            ImageTitleDetailListItem item = null;

            if (convertView != null) {
                if (convertView.getClass() == ImageTitleDetailListItem.class) {
                    item = (ImageTitleDetailListItem)convertView;
                }
            }

            if (item == null) {
                item = (ImageTitleDetailListItem)inflater.inflate(R.layout.listitem_image_title_detail, null);
                item.init();
            }

            // Each tap carries the movement bound to this row at the time it was drawn.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movementClicked(move);
                }
            });

            item.setImageURL(null);
            item.setTitleText(move.getName());

            // Adds a plural "s" unless there is exactly one video: 1 shows "1 video", 3 shows "3
            // videos", and 0 shows no detail text.
            if (move.getVideoItems().size() > 0) {
                item.setDetailText(Integer.toString(move.getVideoItems().size()) + " video" + ((move.getVideoItems().size() == 1) ? "" : "s"));
            } else {
                item.setDetailText(null);
            }

            return item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    private void movementClicked(Movement movement) {

        // Passes the movement's id and name under "moveId" and "title", the keys the detail screen
        // reads and asserts are present.
        Bundle args = new Bundle();
        SugarFragment newFragment = new MovementFragment();

        args.putString("moveId", movement.getObjectId());
        args.putString("title", movement.getName());

        newFragment.setArguments(args);

        pushFragment(newFragment);
    }
}
