/*
 * Walks a signed-in user through joining a gym, either by picking one on a search screen or by
 * going independent, and ends the activity with RESULT_OK once the server reports the move. A pick
 * from the search screen comes back through onActivityResult and is confirmed in a dialog. A cloud
 * call for the gym's access rules then picks the next step: refuse, check for a paid subscription,
 * ask for an access code, or join at once. Each passing branch ends in joinAffiliate, while a
 * missing subscription leads to a marketplace page opened outside the app. Server steps show a
 * progress dialog before their background call and dismiss it in the callback.
 */
package com.calsavan.sugarwod.ui.authentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.affiliate.AffiliateSearchActivity;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JoinAffiliateActivity extends SugarActivity {

    /**
     * Request code that ties the search screen's result back to onActivityResult; results under
     * any other code are ignored there.
     */
    private static final int REQUEST_CODE_SEARCH_AFFILIATE = 104;

    public static final String TAG = "JoinAffiliateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited setup runs with this layout id already
        // in place.
        mAlternameContentViewId = R.layout.activity_auth_select_affiliate;
        super.onCreate(savedInstanceState);

        createToolbar();
        // Needs a signed-in user, since the toolbar title is read from the current user's email.
        getToolbar().setTitle(SugarUser.getCurrentUser().getEmail());

        // Tints the join button with the shared primary color so it matches the rest of the app's
        // theme.
        findViewById(R.id.buttonJoinAffiliate).setBackgroundColor(SugarColorManager
                .getInstance().getPrimaryColor());

        ((TextView)findViewById(R.id.buttonJoinAffiliate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinAffiliateClicked();
            }
        });

        ((TextView)findViewById(R.id.buttonJoinIndependent)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinIndependentClicked();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the gym search matters; a cancelled search leaves this
        // screen as it was.
        if (requestCode == REQUEST_CODE_SEARCH_AFFILIATE && resultCode == RESULT_OK)
        {
            // Both extras must be present, so a result carrying only an id or only a name shows no
            // dialog.
            String affId = data.getExtras().getString("affId", null);
            String affName = data.getExtras().getString("affName", null);
            if (affId != null && affName != null) {
                affiliateSelected(affId, affName);
            }
        }
    }


    /**
     * Opens the gym search screen for a result and passes the localized prompt under the "title"
     * key.
     */
    private void joinAffiliateClicked() {
        Intent intent = new Intent(this, AffiliateSearchActivity.class);
        intent.putExtra("title", getString(R.string.select_or_search));
        startActivityForResult(intent, REQUEST_CODE_SEARCH_AFFILIATE);
    }

    /**
     * Asks the user to confirm the chosen gym by name; only Yes moves on to the access-rules
     * check, and No just closes the dialog.
     */
    private void affiliateSelected(final String affId, final String affName) {
        AlertDialog.Builder builder = new SugarDialogBuilder(JoinAffiliateActivity.this);
        // String.format fills the gym name into the placeholder of the localized confirmation
        // text.
        builder.setTitle(String.format(getResources().getString(R.string.auth_message_confirm_join_gym), affName));

        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                getAffiliateAccessRequirements(affId, affName);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the gym's rules from the getAffiliateAccessRequirements function and checks three
     * flags in a fixed order. A closed gym stops here, and a required subscription is checked
     * before a required code, so a gym that needs both only gets the subscription check. For
     * example, canAthletesJoin=true, isAthleteSubscriptionRequired=false and
     * isAccessCodeRequired=true leads to promptForAccessCode.
     */
    private void getAffiliateAccessRequirements(final String affId, final String affName) {
        showProgressDialog(getString(R.string.checking_gym));
        final Map<String, String> params = new HashMap<>();
        params.put("affId", affId);

        ParseCloud.callFunctionInBackground("getAffiliateAccessRequirements", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException e) {
                dismissProgressDialog();

                if (e != null)
                {
                    handleParseError(e);
                }
                else {
                    // Each value is cast to Boolean and unboxed, so the response must carry all
                    // three keys; a missing key would throw NullPointerException inside the
                    // callback.
                    boolean canAthletesJoin = (Boolean) response.get("canAthletesJoin");
                    boolean isAccessCodeRequired = (Boolean) response.get("isAccessCodeRequired");
                    boolean isAthleteSubscriptionRequired = (Boolean) response.get("isAthleteSubscriptionRequired");

                    if (!canAthletesJoin) {
                        notifyDialog(getString(R.string.gym_is_not_open_for_athletes), getString(R.string.ok));
                    }
                    else if (isAthleteSubscriptionRequired) {
                        checkForAthleteSubscription(affId, affName);
                    }
                    else if (isAccessCodeRequired) {
                        promptForAccessCode(affId, affName);
                    }
                    else {
                        joinAffiliate(affId, affName);
                    }
                }
            }
        });
    }

    /**
     * Moves the current athlete to the given gym through changeAffiliateOfAthlete, sending the
     * athlete's object id and the target gym id. A server error goes to handleParseError and
     * leaves the user on this screen, while success closes the activity through
     * changeAffiliateComplete.
     */
    private void joinAffiliate(String affId, String affName) {
        showProgressDialog(getString(R.string.joining));
        Map<String, String> params = new HashMap<>();
        params.put("athId", SugarUser.getCurrentUser().getAthlete().getObjectId());
        params.put("affToId", affId);

        ParseCloud.callFunctionInBackground("changeAffiliateOfAthlete", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException e) {
                dismissProgressDialog();

                if (e != null) {
                    handleParseError(e);
                }
                else {
                    changeAffiliateComplete(SugarUser.getCurrentUser().getAthlete().getObjectId());
                }
            }
        });
    }

    /**
     * Hands RESULT_OK with an empty Intent back to the caller and finishes, so the caller learns
     * only that a join succeeded, not which gym was chosen.
     */
    private void changeAffiliateComplete(String athId) {
        dismissProgressDialog();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Asks the server whether the current user holds a subscription for this gym. Joining goes
     * ahead only when the subscription both exists and is active. For example,
     * hasSubscription=true with isActive=false still ends in the purchase prompt, using the
     * publisher id taken from the response.
     */
    private void checkForAthleteSubscription(final String affId, final String affName)
    {
        showProgressDialog(getString(R.string.verifying_subscription));
        final Map<String, String> params = new HashMap<>();
        params.put("userId", SugarUser.getCurrentUser().getObjectId());
        params.put("affId", affId);

        ParseCloud.callFunctionInBackground("checkForAthleteSubscription", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException e) {
                dismissProgressDialog();

                if (e != null) {
                    handleParseError(e);
                }
                else {
                    // Primitive casts unbox the values, so both keys must be in the response.
                    boolean hasSubscription = (boolean)response.get("hasSubscription");
                    boolean isActive = (boolean)response.get("isActive");

                    if (hasSubscription && isActive) {
                        joinAffiliate(affId, affName);
                    }
                    else {
                        String publisherId = (String)response.get("publisherId");
                        String publisherSlug = (String)response.get("publisherSlug");

                        promptForSubscriptionPurchaseFromPublisher(affId, affName, publisherId);
                    }
                }
            }
        });
    }

    /**
     * Tells the user a paid subscription is required and offers to show subscriptions; only the
     * positive "Yes!" button goes on to the marketplace for this publisher.
     */
    private void promptForSubscriptionPurchaseFromPublisher(final String affId, final String affName, final String publisherId) {

        dismissProgressDialog();

        notifyDialog(getString(R.string.paid_subscription_required_to_join, affName),
                getString(R.string.would_you_view_subscriptions), "Yes!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchMarketplaceForPublisher(publisherId);
                    }
                }, true);
    }

    /**
     * Asks the server for a session path built from the user's id and session token plus redirect
     * fields that point at this publisher's individual products. The returned path is joined to
     * the web root and opened outside the app. No progress dialog is shown for this call.
     */
    private void launchMarketplaceForPublisher(String pubId)
    {
        final Map<String, String> params = new HashMap<>();
        params.put("userId", SugarUser.getCurrentUser().getObjectId());
        params.put("sessionToken", SugarUser.getCurrentUser().getSessionToken());
        params.put("redirectPathType", "marketplace-publisher");
        params.put("redirectPathPublisherId", pubId);
        params.put("redirectPathProductType", "individual");

        ParseCloud.callFunctionInBackground("generateMagicSessionPath", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                }
                else {
                    String magicPath = (String)response.get("magicPath");
                    // The full URL is the app's web root followed directly by the returned path,
                    // with nothing inserted between them.
                    String url = SugarWODApp.getInstance().getWebUIRootURL() + magicPath;

                    openURL(url);
                }
            }
        });
    }

    private void openURL(String url)
    {
        // ACTION_VIEW hands the URL to whichever installed app handles it, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Shows a dialog with a text field for the gym's access code; OK sends the entered text for
     * validation, and Cancel only closes the dialog.
     */
    private void promptForAccessCode(final String affId, final String affName) {

        dismissProgressDialog();

        AlertDialog.Builder builder = new SugarDialogBuilder(this);

        builder.setTitle(getResourceString(R.string.auth_code_required_title));
        builder.setMessage(String.format(getResourceString(R.string.auth_code_required_message), affName));

        final EditText input = new EditText(this);
        input.setText(R.string.empty);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
                // Codes are trimmed and lowercased with the root locale before sending, so "
                // AbC1 " goes out as "abc1".
                String accessCode = input.getText().toString().trim().toLowerCase(Locale.ROOT);
                validateAccessCode(accessCode, affId, affName);
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
            }
        });

        builder.show();
    }

    /**
     * Sends the code and gym id to isValidAffiliateAccessCode. A valid code leads straight to
     * joinAffiliate. An invalid one shows a message naming the gym and does not reopen the code
     * prompt, so the user has to pick the gym again to retry.
     */
    private void validateAccessCode(final String accessCode, final String affId, final String affName) {
        showProgressDialog(getString(R.string.verifying_code));

        Map<String, String> params = new HashMap<>();
        params.put("affId", affId);
        params.put("accessCode", accessCode);

        ParseCloud.callFunctionInBackground("isValidAffiliateAccessCode", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException e) {
                dismissProgressDialog();

                if (e != null) {
                    handleParseError(e);
                }
                else {
                    // The cast Boolean is unboxed, so the response must carry this key.
                    boolean isValidAccessCode = (Boolean)response.get("isValidAffiliateAccessCode");
                    if (isValidAccessCode) {
                        joinAffiliate(affId, affName);
                    }
                    else {
                        notifyDialog(getResourceString(R.string.auth_code_required_invalid_title),
                                String.format(getResourceString(R.string.auth_code_required_invalid_message), affName),
                                getResourceString(R.string.button_ok));
                    }
                }
            }
        });
    }


    /**
     * Going independent skips every access check: after one confirmation it joins the id returned
     * by Affiliate.getHqId under the label "Independent".
     */
    private void joinIndependentClicked() {

        notifyDialog(R.string.auth_message_confirm_join_independent, R.string.empty, R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                joinAffiliate(Affiliate.getHqId(), "Independent");
            }
        }, true);
    }
}
