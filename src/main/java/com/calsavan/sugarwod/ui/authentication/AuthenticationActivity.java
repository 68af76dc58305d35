package com.calsavan.sugarwod.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.kobakei.ratethisapp.RateThisApp;

/**
 * The launcher. Without a logged-in user it offers log in and sign up; with one it loads the
 * session, sends an athlete without a gym to JoinAffiliateActivity, then opens the tab host with
 * the extras it was started with (a push tap's payload). A logout comes back here.
 */
public class AuthenticationActivity extends SugarActivity {
    public static final String TAG = "AuthenticationActivity";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    private static final int REQUEST_CODE_LOGIN = 101;
    private static final int REQUEST_CODE_SIGNUP = 102;
    private static final int REQUEST_CODE_JOIN_AFFILIATE = 103;

    private View mButtonsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAlternameContentViewId = R.layout.activity_auth;
        super.onCreate(savedInstanceState);
        createProgressBar();
        // Counts this launch for the rate prompt that a new PR may show.
        RateThisApp.onCreate(this);

        mButtonsView = findViewById(R.id.viewAuthButtons);
        findViewById(R.id.buttonLogin).setOnClickListener(v ->
                startActivityForResult(new Intent(this, AuthenticationLoginActivity.class), REQUEST_CODE_LOGIN));
        findViewById(R.id.buttonSignup).setOnClickListener(v ->
                startActivityForResult(new Intent(this, AuthenticationSignupActivity.class), REQUEST_CODE_SIGNUP));

        showErrorMessage();
        startSession();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showErrorMessage();
        startSession();
    }

    private void showErrorMessage() {
        String errorMessage = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        if (errorMessage != null) {
            getIntent().removeExtra(EXTRA_ERROR_MESSAGE);
            showError(errorMessage);
        }
    }

    private void startSession() {
        if (SugarUser.getCurrentUser() == null) {
            mButtonsView.setVisibility(View.VISIBLE);
            return;
        }
        mButtonsView.setVisibility(View.GONE);
        showProgressBar();
        SugarWODApp.getInstance().loadCurrentSession((athlete, e) -> {
            hideProgressBar();
            if (e != null || athlete == null) {
                mButtonsView.setVisibility(View.VISIBLE);
                if (e != null) {
                    handleParseError(e);
                }
            } else if (!SugarWODApp.getInstance().hasCurrentAffiliate()) {
                startActivityForResult(new Intent(this, JoinAffiliateActivity.class), REQUEST_CODE_JOIN_AFFILIATE);
            } else {
                Intent intent = new Intent(this, SugarTabNavigationActivity.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivityForResult(intent, SugarWODApp.REQUEST_CODE_LOGOUT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_SIGNUP) {
            if (resultCode == RESULT_OK) {
                startSession();
            }
        } else if (requestCode == REQUEST_CODE_JOIN_AFFILIATE || requestCode == SugarWODApp.REQUEST_CODE_LOGOUT) {
            // After a join the session is loaded again; backing out of the join screen or the tab
            // host leaves the app, a logout shows the choices again.
            if (requestCode == REQUEST_CODE_JOIN_AFFILIATE && resultCode == RESULT_OK) {
                startSession();
            } else if (SugarUser.getCurrentUser() == null) {
                mButtonsView.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This is the screen a logout returns to, so it stays open.
     */
    @Override
    public void logout(String errorMessage) {
        SugarWODApp.getInstance().logout(errorMessage);
    }
}
