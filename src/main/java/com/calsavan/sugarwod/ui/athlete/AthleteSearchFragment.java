// App class missing from the first commit, written from its callers: finds athletes by name to befriend them.
package com.calsavan.sugarwod.ui.athlete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A search field above a list of athletes. A submitted name is matched, case-insensitively, as
 * the start of a first or last name; two or more words match first name and then last name. A
 * tapped athlete opens their profile, where the friend request is sent.
 */
public class AthleteSearchFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshLayout;
    private ArrayAdapter<Athlete> mAdapter;
    private String mSearchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_athlete_list, container, false);

        mRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        SearchView searchView = new SearchView(inflater.getContext());
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        ListView listView = view.findViewById(android.R.id.list);
        listView.addHeaderView(searchView, null, false);
        mAdapter = new AthleteListAdapter(inflater);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Athlete) {
                athleteClicked((Athlete) item);
            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.more_friends_add_friends);
    }

    @Override
    public void onRefresh() {
        if (mSearchText != null) {
            search(mSearchText);
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void search(String text) {
        String[] words = text.trim().split("\\s+");
        if (words[0].isEmpty()) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        mSearchText = text.trim();

        List<ParseQuery<Athlete>> queries = new ArrayList<>();
        if (words.length == 1) {
            queries.add(ParseQuery.getQuery(Athlete.class).whereMatches(Athlete.K.firstName, startsWith(words[0]), "i"));
            queries.add(ParseQuery.getQuery(Athlete.class).whereMatches(Athlete.K.lastName, startsWith(words[0]), "i"));
        } else {
            String lastName = mSearchText.substring(words[0].length()).trim();
            queries.add(ParseQuery.getQuery(Athlete.class)
                    .whereMatches(Athlete.K.firstName, startsWith(words[0]), "i")
                    .whereMatches(Athlete.K.lastName, startsWith(lastName), "i"));
        }

        ParseQuery<Athlete> query = ParseQuery.or(queries);
        query.whereNotEqualTo(Athlete.K.objectId, SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        query.selectKeys(Arrays.asList(Athlete.K.firstName, Athlete.K.lastName, Athlete.K.profileImageFile, Athlete.K.affiliateDisplayName));
        query.orderByAscending(Athlete.K.lastName);
        query.setLimit(50);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        final String searchText = mSearchText;
        mRefreshLayout.setRefreshing(true);
        query.findInBackground((athletes, e) -> {
            // An answer for a search since replaced, or for a screen since left, is dropped; the
            // newer one stops the spinner.
            if (!searchText.equals(mSearchText) || !isAdded()) return;
            mRefreshLayout.setRefreshing(false);
            if (e != null) {
                handleParseError(e);
                return;
            }
            mAdapter.clear();
            mAdapter.addAll(athletes);
            mSugarActivity.setSubtitle(getString(R.string.search_string_num_found, searchText, Integer.toString(athletes.size())));
        });
    }

    private static String startsWith(String prefix) {
        return "^" + Pattern.quote(prefix);
    }

    private void athleteClicked(Athlete athlete) {
        pushFragment(FeedFragment.newAthleteActivityFragmentInstance(athlete.getObjectId(), athlete.fullName()));
    }

    /**
     * Rows are the AthleteListItem of the athlete lists, with the athlete's gym as detail.
     */
    private static class AthleteListAdapter extends ArrayAdapter<Athlete> {

        private final LayoutInflater mInflater;

        AthleteListAdapter(LayoutInflater inflater) {
            super(inflater.getContext(), 0, new ArrayList<>());
            mInflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AthleteListItem itemView = convertView instanceof AthleteListItem ? (AthleteListItem) convertView : null;
            if (itemView == null) {
                itemView = (AthleteListItem) mInflater.inflate(R.layout.listitem_athlete, parent, false);
                itemView.init();
            }
            Athlete athlete = getItem(position);
            itemView.getProfileView().setProfileInfo(athlete.fullName(), athlete.getProfileImageFile());
            itemView.getAthleteNameTextView().setText(athlete.fullName());
            itemView.getDetailTextView().setText(athlete.getAffiliateName());
            return itemView;
        }
    }
}
