/*
 * Shows and edits an affiliate's contact and location details. onCreateView wires the views and
 * calls fetchAffiliate. That method loads selected affiliate fields in the background, fills the
 * read and edit views, then calls fetchRSSFeed to find the feed that points at the affiliate.
 * Users with the admin-social permission get an Edit button that swaps the read views for edit
 * views. Save copies only the changed trimmed values onto the affiliate, geocodes a changed
 * address, sends RSS changes through a cloud function, then saves the affiliate and returns to
 * read mode. The click handlers and the save path all read theAffiliate, which is set only when
 * the fetch succeeds.
 */
package com.calsavan.sugarwod.ui.affiliate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.AthleteAccess;
import com.calsavan.sugarwod.model.RSSFeed;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class AffiliateInfoFragment extends SugarFragment {

    TextView mLocationLabelTextView;
    TextView mLocationTextView;
    View mLocationEditView;
    EditText mStreetEditText;
    EditText mCityEditText;
    EditText mStateEditText;
    EditText mPostalEditText;
    EditText mCountryEditText;
    TextView mPhoneTextView;
    TextView mEmailTextView;
    TextView mRSSTextView;
    TextView mWebTextView;
    EditText mPhoneEditText;
    EditText mEmailEditText;
    EditText mRSSEditText;
    EditText mWebEditText;    
    Button mEditButton;
    Button mSaveButton;
    
    /**
     * affId is restored from saved state or arguments. theAffiliate stays null until
     * fetchAffiliate succeeds. theRSSFeed stays null until fetchRSSFeed succeeds.
     */
    String affId;
    Affiliate theAffiliate;
    RSSFeed theRSSFeed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = savedInstanceState;
        if(b == null) {
            b = getArguments();
        }
        Assert.assertNotNull("Arguments required for SugarFragment", b);

        this.affId = b.getString("affId");
        Assert.assertNotNull("Missing affId", this.affId);
        
        return;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("affId", this.affId);

        super.onSaveInstanceState(outState);

        return;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        Assert.assertNotNull(this.affId);
        
        View v = inflater.inflate(R.layout.fragment_affiliate_info, container, false);
        
        // grab controls and handle user interaction:
        mLocationLabelTextView = (TextView)v.findViewById(R.id.textViewLocationLabel);
        mLocationTextView = (TextView)v.findViewById(R.id.textViewLocation);
        mLocationEditView = v.findViewById(R.id.viewLocationEdit);
        mStreetEditText = (EditText)v.findViewById(R.id.editTextStreet);
        mCityEditText = (EditText)v.findViewById(R.id.editTextCity);
        mStateEditText = (EditText)v.findViewById(R.id.editTextState);
        mPostalEditText = (EditText)v.findViewById(R.id.editTextPostal);
        mCountryEditText = (EditText)v.findViewById(R.id.editTextCountry);
        mPhoneTextView = (TextView)v.findViewById(R.id.textViewPhone);
        mEmailTextView = (TextView)v.findViewById(R.id.textViewEmail);
        mRSSTextView = (TextView)v.findViewById(R.id.textViewRSS);
        mWebTextView = (TextView)v.findViewById(R.id.textViewWeb);
        mPhoneEditText = (EditText)v.findViewById(R.id.editTextPhone);
        mEmailEditText = (EditText)v.findViewById(R.id.editTextEmail);
        mRSSEditText = (EditText)v.findViewById(R.id.editTextRSS);
        mWebEditText = (EditText)v.findViewById(R.id.editTextWeb);
        mEditButton = (Button)v.findViewById(R.id.buttonEdit);
        mSaveButton = (Button)v.findViewById(R.id.buttonSave);
        
        mPhoneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dials the stored phone through a tel: URI. ACTION_CALL needs call permission, so
                // a SecurityException is caught as well and is only logged.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+theAffiliate.getPhone()));
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException | SecurityException ex) {
                    Log.e("SugarWODApp", ex.toString());
                }
            }
        });
    
        mEmailTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type restricts the chooser to email apps. EXTRA_EMAIL takes
                // an array of addresses, here just one.
                sendEmailIntent.setType("message/rfc822");
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{theAffiliate.getEmail()});
                try {
                    startActivity(sendEmailIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("SugarWODApp", ex.getLocalizedMessage());
                    showToast(getString(R.string.can_not_find_email_app));
                }
            }
        });
            
        mWebTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The website string is parsed as-is into the view intent. Failure only logs and
                // shows a toast.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(theAffiliate.getWebsite()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // probably cannot find web browser app
                    Log.e("SugarWODApp", ex.getLocalizedMessage());
                    showToast(getString(R.string.can_not_find_web_browser_app));
                }
            }
        });
        
        // grab affiliate and related data:
        this.fetchAffiliate();

        return v;
    }
    
    private void fetchAffiliate() {
        // fetch the affiliate:
        ParseQuery<Affiliate> query = ParseQuery.getQuery(Affiliate.class);
        // Only these keys are fetched. The edit and save code reads nothing outside this list
        // apart from the object id.
        query.selectKeys(Arrays.asList(
            "name",
            "fullAddress",
            "phone",
            "email",
            "website",
            "street",
            "city",
            "state",
            "postalCode",
            "country",
            "rssFeed",
            "isVerified"
        ));
        // include pulls the pointed-to rssFeed object along in the same request.
        query.include("rssFeed");
        // On error, the views stay unfilled. On success, the feed lookup is chained here because
        // it needs theAffiliate as the pointer to match.
        query.getInBackground(this.affId, new GetCallback<Affiliate>() {
        public void done(Affiliate a, ParseException e) {
            if(e != null) {
                handleParseError(e);
                return;
            }
            theAffiliate = a;
            updateAffiliateViews();
            fetchRSSFeed();
        } });
        
        return;
    }
    
    private void fetchRSSFeed() {
        ParseQuery<RSSFeed> rssFeedQuery = ParseQuery.getQuery(RSSFeed.class);
        // Matches the RSSFeed whose affiliate pointer equals this affiliate, and keeps the first
        // match.
        rssFeedQuery.whereEqualTo("affiliate", theAffiliate);
        rssFeedQuery.getFirstInBackground(new GetCallback<RSSFeed>() {
        public void done(final RSSFeed r, final ParseException e) {
            if(e != null) {
                handleParseError(e);
            } else {
                theRSSFeed = r;
                updateRSSViews();
            }
        } });
        
        return;
    }
    
    private void updateAffiliateViews() {
        updateReadViews();
        
        // also update edit text views while we're at it:
        mPhoneEditText.setText(mPhoneTextView.getText());
        mEmailEditText.setText(mEmailTextView.getText());
        mWebEditText.setText(mWebTextView.getText());
        mStreetEditText.setText(theAffiliate.getStreet());
        mCityEditText.setText(theAffiliate.getCity());
        mStateEditText.setText(theAffiliate.getState());
        mPostalEditText.setText(theAffiliate.getPostalCode());
        mCountryEditText.setText(theAffiliate.getCountry());
        
        // set up editing controls:
        AthleteAccess currentAccess = SugarWODApp.getInstance().getCurrentAccess();
        // The edit and save buttons are shown and wired only with this permission. Without it,
        // they keep whatever visibility the layout gives them.
        if(currentAccess.hasPermission(AthleteAccess.AthleteAccessPermission.CAN_ADMIN_SOCIAL)) {
            mEditButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.GONE);
            
            mEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editClicked();
                } });
            
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveClicked();
                } });
        }
        
        return;
    }
    
    private void updateReadViews() {
        // update views in read layout:
        mLocationTextView.setText(theAffiliate.locationAddressStringNoUSA());
        // This method is called again after a successful save, so it shows the values just put on
        // theAffiliate.
        mPhoneTextView.setText(theAffiliate.getPhone());
        mEmailTextView.setText(theAffiliate.getEmail());
        mWebTextView.setText(theAffiliate.getWebsite());
       
        return;
    }
    
    private void updateRSSViews() {
        // An empty string replaces the text when there is no feed, so no stale link stays visible.
        String rssLink = "";

        if(theRSSFeed != null) {
            rssLink = theRSSFeed.getLink();
        }

        mRSSTextView.setText(rssLink);
        // Keeps the RSS edit field in step with the read view, as updateAffiliateViews does for
        // the other fields.
        mRSSEditText.setText(mRSSTextView.getText());
        
        return;
    }
    
    private void editClicked() {
        // edit button was clicked:
        setEditViewsVisibility(View.VISIBLE);
        setReadViewsVisibility(View.GONE);
        mEditButton.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.VISIBLE);
        
        return;
    }
    
    private void saveClicked() {
        this.saveChanges();
        
        return;
    }
    
    private void setEditViewsVisibility(int visibility) {
        // mLocationEditView is the container for the five address fields. The read set also holds
        // the location label, which has no edit counterpart.
        mLocationEditView.setVisibility(visibility);
        mPhoneEditText.setVisibility(visibility);
        mEmailEditText.setVisibility(visibility);
        mRSSEditText.setVisibility(visibility);
        mWebEditText.setVisibility(visibility);
        
        return;
    }
    
    private void setReadViewsVisibility(int visibility) {
        mLocationLabelTextView.setVisibility(visibility);
        mLocationTextView.setVisibility(visibility);
        mPhoneTextView.setVisibility(visibility);
        mEmailTextView.setVisibility(visibility);
        mWebTextView.setVisibility(visibility);
        mRSSTextView.setVisibility(visibility);
        
        return;
    }
    
    private void saveChanges() {
        // The progress dialog is dismissed in the save callback only on success.
        this.showProgressDialog(R.string.saving);
        
        String street = mStreetEditText.getText().toString().trim();
        String city = mCityEditText.getText().toString().trim();
        String state = mStateEditText.getText().toString().trim();
        String postal = mPostalEditText.getText().toString().trim();
        String country = mCountryEditText.getText().toString().trim();
        String phone = mPhoneEditText.getText().toString().trim();
        String email = mEmailEditText.getText().toString().trim();
        String www = mWebEditText.getText().toString().trim();
        
        // see which data changed:
        boolean addressChanged = !(street.equals(theAffiliate.getStreet()) && city.equals(theAffiliate.getCity()) && state.equals(theAffiliate.getState()) && 
                        postal.equals(theAffiliate.getPostalCode()) && country.equals(theAffiliate.getCountry()));
        
        // Each field is put only when it differs, so unchanged keys are not marked dirty. A stored
        // null never equals the trimmed text: stored city null with a blank field puts "" for
        // city.
        if(!street.equals(theAffiliate.getStreet())) {
            theAffiliate.put("street", street);
        }
        if(!city.equals(theAffiliate.getCity())) {
            theAffiliate.put("city", city);
        }
        if(!state.equals(theAffiliate.getState())) {
            theAffiliate.put("state", state);
        }
        if(!postal.equals(theAffiliate.getPostalCode())) {
            theAffiliate.put("postalCode", postal);
        }
        if(!country.equals(theAffiliate.getCountry())) {
            theAffiliate.put("country", country);
        }
        if(!phone.equals(theAffiliate.getPhone())) {
            theAffiliate.put("phone", phone);
        }
        if(!email.equals(theAffiliate.getEmail())) {
            theAffiliate.put("email", email);
        }
        if(!www.equals(theAffiliate.getWebsite())) {
            theAffiliate.put("website", www);
        }
        
        // Geocoding runs before saveInBackground, so the geoPoint it puts goes out in the same
        // save.
        if(addressChanged) {
            // The parts are joined by commas in street, city, state, postal, country order, e.g.
            // "A,B,C,D,E". Empty parts still leave their commas.
            String geocodeStr = street + "," + city + "," + state + "," + postal + "," + country;
            this.updateAffiliateLocation(geocodeStr);
        }
        
        // The RSS change goes through its own cloud call. It runs regardless of whether the
        // affiliate save below succeeds.
        this.saveRSSChanges();
        
        theAffiliate.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                // The soft keyboard is hidden first on both the success and error paths.
                InputMethodManager inputMgr = (InputMethodManager)mSugarActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(mSugarActivity.getCurrentFocus().getWindowToken(), 0);
                
                if(e != null) {
                    handleParseError(e);
                } else {
                    dismissProgressDialog();
                    // On success, the read views are refreshed from the updated object, then the
                    // screen returns to read mode with Edit shown.
                    updateReadViews();
                    setEditViewsVisibility(View.GONE);
                    setReadViewsVisibility(View.VISIBLE);
                    mEditButton.setVisibility(View.VISIBLE);
                    mSaveButton.setVisibility(View.GONE);
                }
            }
            
        });
        
        return;
    }
    
    private void saveRSSChanges() {
        String newRSSLink = mRSSEditText.getText().toString().trim();
        // A create is needed only when there is no feed and the field is non-empty; no feed and an
        // empty field means no call. An update is needed when a feed exists and the link differs,
        // including when it is cleared to "".
        boolean needToCreate = ((theRSSFeed == null) && (newRSSLink.length() > 0));
        boolean needToUpdate = ((theRSSFeed != null) && !newRSSLink.equals(theRSSFeed.getLink()));
        
        boolean needToSave =  needToCreate || needToUpdate;
        
        if(needToSave) {
            // use cloud code:
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The affiliate id sent is the app's current affiliate's object id, not this
            // fragment's affId.
            params.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
            params.put("rssURL", newRSSLink);
            
            ParseCloud.callFunctionInBackground("updateRSSFeed", params, new FunctionCallback<HashMap<String, Object>>() {
                public void done(HashMap<String, Object> success, ParseException e) {
                    if(e != null) {
                        handleParseError(e);
                    } else {
                        // After a successful cloud call, the feed is fetched again so theRSSFeed
                        // and the RSS views show the stored result.
                        fetchRSSFeed();
                    }
                } });
        }
        
        return;
    }
    
    private void updateAffiliateLocation(String geocodeStr) {
        // Without a Geocoder service, the geoPoint is left unchanged and the rest of the save goes
        // ahead.
        if(Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(this.mSugarActivity);
            
            try {
                // Asks for at most one match. An empty result leaves geoPoint untouched, and an
                // IOException is only logged, so the save still proceeds.
                List<Address> addresses = geocoder.getFromLocationName(geocodeStr, 1);
                if(addresses.size() > 0) {
                    Address addr = addresses.get(0);
                    ParseGeoPoint geoPoint = new ParseGeoPoint(addr.getLatitude(), addr.getLongitude());
                    
                    // store the affiliate location; it is saved with the affiliate:
                    theAffiliate.put("geoPoint", geoPoint);
                }
            } catch(IOException ex) {
                // geocoding failed:
                Log.e("", ex.toString());
            }
        }
        
        return;
    }

    @Override
    public boolean canUpdateTitle() {
        return false;
    }
}
