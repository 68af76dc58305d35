/*
 * Lets the user pick a gym from Algolia search results and returns the chosen gym's id and name to
 * the calling activity. When the activity starts, a Google API client connects and the location
 * permission is checked. The first location fix runs a nearby query, and any later fix stops
 * updates and disconnects. If location cannot be used, the search view is expanded for text search
 * instead, and typed text of three or more characters runs a text query. Every query bumps a
 * shared sequence counter so that only the newest response fills the list.
 */
package com.calsavan.sugarwod.ui.affiliate;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Google API connection callback, connection-failure listener and location
 * listener, so every location event ends up in the methods below.
 */
public final class AffiliateSearchActivity extends SugarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "AffiliateSearchActivity";

    //UI refs
    private ListView mListView;
    /**
     * Assigned only in onCreateOptionsMenu; locationNotAvailable expands it when location cannot
     * be used.
     */
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;

    // List and Adapter
    private JSONArray theFoundAlgoliaAffiliates;
    /**
     * Replaced with a new adapter each time a fresh set of hits arrives.
     */
    private AffiliateAlgoliaListAdapter mAdapter;

    //Algolia Refs
    private Client algoliaClient;
    /**
     * Both fetchAffiliates overloads query this single index, one by position and one by text.
     */
    private Index affiliateIndex;

    //Google Location Services
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Null until the first fix arrives; onLocationChanged uses it to tell the first fix, which
     * searches, from later ones, which stop updates.
     */
    private Location mLastLocation;
    /**
     * Keeps the permission dialog to one showing per activity instance; a second check without
     * permission goes to text search.
     */
    private boolean hasRequestedPermissions = false;
    /**
     * Incremented by each fetchAffiliates call; a completion handler keeps the value from its
     * creation and ignores its response if a newer query has started since.
     */
    private int mSearchSeq = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned ahead of super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        mAlternameContentViewId = R.layout.activity_algolia_search;

        super.onCreate(savedInstanceState);

        //Get parameters from extras
        Intent intent = getIntent();
        // Optional extra; when it is absent the title falls back to the find_a_gym string.
        String title = intent.getStringExtra("title");

        //Create the toolbar
        this.createToolbar();

        //Set the activity title
        setTitle((title == null) ? getString(R.string.find_a_gym) : title);

        //List View for GYMS
        mListView = findViewById(R.id.listView);

        //Set as our list action
        // the result listview setup
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try
                {

                    Intent data = new Intent();

                    // The adapter's getItem returns the raw hit as a JSONObject. If parseId or
                    // name is missing, getString throws, and the tap ends in the catch with no
                    // result and the activity still open.
                    JSONObject obj = (JSONObject)parent.getItemAtPosition(position);

                    data.putExtra("affId", obj.getString("parseId"));
                    data.putExtra("affName", obj.getString("name"));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } catch (Exception ex)
                {

                }

            }
        });

        //Algolia Client & Search Index
        algoliaClient = new Client("YOUR_ALGOLIA_APP_ID","YOUR_ALGOLIA_SEARCH_API_KEY");
        // The app can supply its own Algolia hosts; otherwise the client keeps its default hosts.
        if (SugarWODApp.getInstance().getAlgoliaHost() != null) algoliaClient.setHosts(SugarWODApp.getInstance().getAlgoliaHost());
        affiliateIndex = algoliaClient.initIndex("Affiliates");

        //initialize location services; if location is not available
        //we'll open the search view instead
        initializeGooglePlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connecting leads to onConnected or onConnectionFailed, and each of those picks the
        // nearby search or the text search.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The client may already be disconnected, because onLocationChanged disconnects it after
        // the second fix.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.affiliate_search, menu);

        // Color the search icon
        setMenuItemIcon(menu, R.id.action_search, FontAwesome.Icon.faw_search);

        // Get the search menu item
        mSearchMenuItem = menu.findItem(R.id.action_search);

        //Setup the search view
        mSearchView = (SearchView)mSearchMenuItem.getActionView();
        mSearchView.setFocusable(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the search widget to the searchable configuration that the system reports for this
        // activity.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String newText = query.trim();

                // Trimmed text needs at least three characters: " ab " becomes "ab" (length 2) and
                // runs no query, while "abc" runs one. Submitting text that was already typed runs
                // the same query again.
                if (newText.length() > 2)
                {
                    //Lookup
                    fetchAffiliates(newText);

                }
                // Returning true marks the event as handled, so the widget takes no default action
                // of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                String nText = newText.trim();

                if (nText.length() > 2)
                {
                    //Lookup
                    fetchAffiliates(nText);

                }
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result carrying the permission request code runs the check again. Because
        // hasRequestedPermissions is now true, a permission that is still missing leads to text
        // search rather than a second dialog.
        if (requestCode == SugarWODApp.REQUEST_CODE_REQUEST_PERMISSIONS) {
            checkLocationPermissions();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    //region Google Location Services
    private void initializeGooglePlayServices()
    {
        // Builds the client only once, even though onCreate calls this method.
        if (mGoogleApiClient == null)
        {
            // enableAutoManage(this, this) also registers this activity as the connection-failure
            // listener, which is how onConnectionFailed gets its calls.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Without Play services there is no nearby search, so the user is taken to text search.
        locationNotAvailable();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Connection must come first, because initializeLocationService passes this client when it
        // requests updates.
        checkLocationPermissions();
    }

    private void initializeLocationService()
    {
        // Balanced power accuracy, updates every 10 s and at most once per 1 s. Only the first fix
        // is used for a search.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(10 * 1000)    // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000);   // 1 second, in milliseconds

        try
        {
            // Throws SecurityException if the permission is missing at call time; that case falls
            // back to text search.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, (LocationListener)this);

        } catch (SecurityException securityException)
        {
            locationNotAvailable();
        }
    }

    private void checkLocationPermissions() {

        // Three outcomes: permission granted leads to location updates, a first refusal shows the
        // system dialog, and a refusal after asking leads to text search.
        if (!hasLocationPermissions()) {
            if (!hasRequestedPermissions) {
                hasRequestedPermissions = true;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        SugarWODApp.REQUEST_CODE_REQUEST_PERMISSIONS);
            } else {
                locationNotAvailable();
            }
        } else {
            // Permissions have been granted
            initializeLocationService();
        }
    }

    private boolean hasLocationPermissions() {
        // Before API 23 (M), permissions are granted at install time, so the check passes. From M
        // on, either fine or coarse location is enough.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void locationNotAvailable()
    {
        // Expands the collapsed search widget so the user can type a gym name right away.
        mSearchView.setIconified(false);
    }

    @Override
    public void onLocationChanged(Location location) {

        //Only the first location triggers a search
        if (mLastLocation == null)
        {
            mLastLocation = location;
            // The first fix is stored and drives a single nearby search.
            fetchAffiliates(location);
        } else
        {
            //If we make it to here, just remove the location updates
            try
            {
                // Every fix after the first stops updates and ends the connection, and any failure
                // while doing so is ignored.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();

            } catch (Exception ex) {}

        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    private void fetchAffiliates(Location location) {
        //Show progress
        showProgressDialog(R.string.gym_search_progress_nearby);

        //Query with geolocation
        Query q = new Query();
        // Both query kinds are capped at 50 hits per page.
        q.setHitsPerPage(50);
        // Algolia ranks hits by distance from this point, so the closest gyms come first.
        q.setAroundLatLng(new Query.LatLng(location.getLatitude(), location.getLongitude()));
        // Incremented before the handler is built, so the handler keeps the new value.
        mSearchSeq++;

        //Query!
        affiliateIndex.searchAsync(q, new AffiliateCompletionHandler());
    }

    /**
     * Unlike the nearby search, this one shows no progress dialog.
     */
    private void fetchAffiliates(String q) {

        Query qr = new Query(q);
        qr.setHitsPerPage(50);
        mSearchSeq++;
        affiliateIndex.searchAsync(qr, new AffiliateCompletionHandler());

    }

    /**
     * Inner class, so it reads and compares against the activity's live mSearchSeq.
     */
    class AffiliateCompletionHandler implements CompletionHandler {
        /**
         * Example: the nearby search is query 1, "abc" is query 2 and "abcd" is query 3. A reply
         * to query 2 that arrives after query 3 has started has mSeq 2, which differs from
         * mSearchSeq 3, so it is dropped.
         */
        private final int mSeq = mSearchSeq;

        @Override
        public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

            //gather our found affiliates
            //update our table with the new data

            dismissProgressDialog();

            // The progress dialog is dismissed before this check, so an outdated response still
            // closes it.
            if (mSeq != mSearchSeq) return;

            // On an Algolia error, and on a reply without a "hits" array, the list keeps what it
            // last showed.
            if (e == null)
            {
                //Get the hits
                try {
                    JSONArray hits = jsonObject.getJSONArray("hits");
                    theFoundAlgoliaAffiliates = hits;
                    updateListView();
                } catch (JSONException je) {
                    je.printStackTrace();
                }


            }

        }
    }

    private void updateListView() {

        // Each result set gets a new adapter wrapping the hits array directly.
        mAdapter = new AffiliateAlgoliaListAdapter(this,theFoundAlgoliaAffiliates);
        mListView.setAdapter(mAdapter);
    }

    //List Adapter for our Gyms
    private class AffiliateAlgoliaListAdapter extends BaseAdapter {

        // region Constants

        public static final String TAG = "AffiliateListAdapter";

        // endregion

        // region Member Variables

        private Context context;
        private LayoutInflater inflater;
        /**
         * Each element is one Algolia hit object, read by index in getItem and getView.
         */
        private JSONArray theAffiliates;

        // endregion


        public AffiliateAlgoliaListAdapter(Context context, JSONArray affiliates) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.theAffiliates = affiliates;
        }

        @Override
        public int getCount() {
            return this.theAffiliates.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null for an index that is not a JSON object.
                return theAffiliates.getJSONObject(position);
            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; hits carry no numeric id here.
            return position;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are zero hits.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject affiliate = (JSONObject)getItem(position);

            // Get saved instance of our view
            AffiliateListItem entryView = (AffiliateListItem) convertView;


            // Set it up if it is null
            if (entryView == null) {

                // A new row is inflated without a parent. init binds its child views once, and a
                // recycled row skips this step.
                entryView = (AffiliateListItem)inflater.inflate(R.layout.listitem_affiliate, null);

                // Setup the entry view
                entryView.init();
            }

            //Set Image
            if (affiliate.optString("logoURL") == null || affiliate.optString("logoURL").length() == 0)
            {
                // A recycled row may have shown a logo before, so both branches set visibility.
                // optString gives "" for a missing key, which hides the logo.
                entryView.logoImageView.setVisibility(View.GONE);
            } else
            {
                entryView.logoImageView.setVisibility(View.VISIBLE);

                String logoKey = affiliate.optString("logoURL");

                // Glide loads the logo URL asynchronously into the row's image, cropped to fill.
                Glide.with(context).load(logoKey).centerCrop().into(entryView.logoImageView);
            }

            //Set Labels
            entryView.nameTextView.setText(affiliate.optString("name"));

            // Missing fields come back as empty strings from optString, so locationString gets no
            // nulls.
            String city = affiliate.optString("city");
            String state = affiliate.optString("state");
            String country = affiliate.optString("country");

            entryView.locationTextView.setText(Affiliate.locationString(city,state,country));

            return entryView;
        }
    }

}
