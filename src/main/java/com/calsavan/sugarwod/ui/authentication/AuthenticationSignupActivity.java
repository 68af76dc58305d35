/*
 * Account creation screen that collects names, email, password, gender and measurement system and
 * builds the user in three chained Parse steps. Every text change and radio selection reruns
 * canSignup to enable or disable the toolbar's end button. Tapping that button shows a policy
 * confirmation whose positive action calls attemptSignup. attemptSignup signs up the Parse user,
 * then calls the createAthlete cloud function with the profile fields, then refetches the current
 * user before returning RESULT_OK. A progress dialog covers each step, and any failure is mapped
 * by error code to a message shown in an error dialog.
 */
package com.calsavan.sugarwod.ui.authentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.Constants;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AuthenticationSignupActivity extends SugarActivity implements TextWatcher {
    public final static String TAG = "AuthenticationSignupActivity";

    EditText mFirstNameEditText;
    EditText mLastNameEditText;
    EditText mEmailEditText;
    EditText mPasswordEditText;
    RadioGroup mGenderRadioGroup;
    RadioGroup mMeasurementSystemRadioGroup;
    View mCancelButton;
    View mSignupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout id is in place when the base class's onCreate
        // runs.
        mAlternameContentViewId = R.layout.activity_auth_signup;
        super.onCreate(savedInstanceState);

        createToolbar();

        setTitle(R.string.create_new_account);

        mFirstNameEditText =  (EditText)findViewById(R.id.fieldFirstName);
        mLastNameEditText =  (EditText)findViewById(R.id.fieldLastName);
        mEmailEditText =  (EditText)findViewById(R.id.fieldEmail);
        mPasswordEditText =  (EditText)findViewById(R.id.fieldPassword);

        mGenderRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
        mMeasurementSystemRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_measurement);

        mFirstNameEditText.addTextChangedListener(this);
        mLastNameEditText.addTextChangedListener(this);
        mEmailEditText.addTextChangedListener(this);
        mPasswordEditText.addTextChangedListener(this);

        getToolbar().setTextButtonStart(R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The toolbar's end text button serves as the signup button; updateSignupButton toggles
        // its enabled state.
        mSignupButton = getToolbar().getTextButtonEnd();
        getToolbar().setTextButtonEnd(R.string.auth_signup_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signup does not start straight away: the user first sees the policy and terms
                // prompt, and attemptSignup runs from the listener passed with the Yes label.
                final String message = getResourceString(R.string.policy_term_popup_msg);
                final String resYes = getResourceString(R.string.button_yes);
                notifyDialog(null, message, resYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attemptSignup();
                    }
                }, true);
            }
        });

        mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSignupButton();
            }
        });

        mMeasurementSystemRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSignupButton();
            }
        });

        TextView consentText = (TextView) findViewById(R.id.textViewConsentAcknowledge);
        // LinkMovementMethod makes the links in the consent text tappable.
        consentText.setMovementMethod(LinkMovementMethod.getInstance());

        // Initial check so the button matches the fields' starting state, which is disabled while
        // the fields are empty.
        updateSignupButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each keystroke in any of the four fields re-evaluates the signup button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSignupButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onGenderRadioButtonClicked() {
    }

    private void updateSignupButton() {
        mSignupButton.setEnabled(canSignup());
    }

    private boolean canSignup() {
        boolean enable = false;

        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        final String email = mEmailEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString().trim();

        enable = firstName.length() >= 2;
        enable = enable && lastName.length() >= 2;
        enable = enable && email.length() >= 8;
        enable = enable && password.length() >= 8;

        final int genderId = mGenderRadioGroup.getCheckedRadioButtonId();
        enable = enable && (genderId!=-1);

        final int measurementId = mMeasurementSystemRadioGroup.getCheckedRadioButtonId();
        enable = enable && (measurementId!=-1);

        return enable;
    }

    private void attemptSignup() {
        // Checked again because the fields can change between tapping the button and confirming
        // the dialog.
        if (canSignup()==false) {
            return;
        }

        mSignupButton.setEnabled(false);

        showProgressDialog(getString(R.string.signing_up));

        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        // The email is trimmed and lowercased, so the same address typed with different case gives
        // one account name; the password is only trimmed.
        final String email = mEmailEditText.getText().toString().trim().toLowerCase(Locale.ROOT);
        final String password = mPasswordEditText.getText().toString().trim();

        // The imperial radio button maps to 0 and any other checked id maps to 1 before conversion
        // by fromInteger.
        final Constants.MeasurementSystem measurementSystem = Constants.MeasurementSystem.fromInteger(
                mMeasurementSystemRadioGroup.getCheckedRadioButtonId()==R.id.radio_imperial ? 0 : 1);

        // Defaults to NOT_SPECIFIED, which also covers a checked id that matches none of the three
        // cases.
        Athlete.AthleteGender gender = Athlete.AthleteGender.NOT_SPECIFIED;
        switch (mGenderRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_male: gender = Athlete.AthleteGender.MALE; break;
            case R.id.radio_female: gender = Athlete.AthleteGender.FEMALE; break;
            case R.id.radio_nospec: gender = Athlete.AthleteGender.NOT_SPECIFIED; break;
        }

        // Visibility is not chosen on this screen; every new athlete starts at
        // FRIENDS_AND_AFFILIATE.
        signupNewUser(firstName, lastName, email, password,
                gender, Athlete.VisibilityLevel.FRIENDS_AND_AFFILIATE, measurementSystem);
    }

    /**
     * Signs up a new user to the system
     */
    private void signupNewUser(final String firstName,
                               final String lastName,
                               final String email,
                               final String password,
                               final Athlete.AthleteGender gender,
                               final Athlete.VisibilityLevel visibility,
                               final Constants.MeasurementSystem measurementSystem) {
        // The email serves as both username and email, so signing up with an address that is
        // already registered fails with USERNAME_TAKEN, which signupFailed reports as a duplicate
        // email.
        final SugarUser signupUser = new SugarUser();
        signupUser.setUsername(email);
        signupUser.setEmail(email);
        signupUser.setPassword(password);
        signupUser.setDevicePlatform("android");
        signupUser.signUpInBackground(new SignUpCallback() {

            @Override
            public void done(ParseException e) {
                dismissProgressDialog();

                // When signup fails the button is re-enabled so the user can correct the input and
                // retry.
                if (e != null) {
                    mSignupButton.setEnabled(true);

                    signupFailed(e);
                } else {
                    // A successful signUp makes the new user the Parse current user, whose
                    // objectId is sent as userId to the cloud function.
                    showProgressDialog(getString(R.string.creating_profile));

                    // Call the cloud function to create a new athlete
                    final Map<String, Object> cloudParams = new HashMap<String, Object>();
                    cloudParams.put("userId", SugarUser.getCurrentUser().getObjectId());
                    cloudParams.put("firstName", firstName);
                    cloudParams.put("lastName", lastName);
                    cloudParams.put("gender", gender.toInteger());
                    cloudParams.put("measurementSystem", measurementSystem.toInteger());
                    cloudParams.put("visibility", visibility.toInteger());

                    // Second stage: the profile fields go to the createAthlete cloud function,
                    // with enums sent in their integer form; the data it returns is not read.
                    ParseCloud.callFunctionInBackground("createAthlete", cloudParams, new FunctionCallback<HashMap<String, Object>>() {
                        @Override
                        public void done(final HashMap<String, Object> data, final ParseException cloudException) {
                            dismissProgressDialog();

                            if (cloudException != null) {
                                signupFailed(cloudException);
                            } else {
                                createAthleteCompleted();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Third stage: refetches the current user from the server so the local copy holds the server
     * state after the athlete was created, then returns RESULT_OK and finishes.
     */
    private void createAthleteCompleted() {
        SugarUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                dismissProgressDialog();

                if (e != null) {
                    signupFailed(e);
                } else {
                    // Completed successfully
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    private void signupFailed(final ParseException e) {
        // Skips the dialog when the activity is finishing or destroyed, because the callbacks
        // above can arrive late. Known codes such as TIMEOUT or USERNAME_TAKEN get their own text,
        // and any other code falls through to the default message.
        if (isFinishing() || isDestroyed()) return;

        String message;
        switch (e.getCode()) {
            case ParseException.INVALID_EMAIL_ADDRESS: message = getResources().getString(R.string.auth_signup_failed_invalid_email); break;
            case ParseException.PASSWORD_MISSING: message = getResources().getString(R.string.auth_signup_failed_invalid_password); break;
            case ParseException.TIMEOUT: message = getResources().getString(R.string.auth_signup_failed_timeout); break;
            case ParseException.CONNECTION_FAILED: message = getResources().getString(R.string.auth_signup_failed_no_network); break;
            case ParseException.USERNAME_TAKEN: message = getResources().getString(R.string.auth_signup_failed_duplicate_email); break;
            default: message = getResources().getString(R.string.auth_signup_failed_default); break;
        }

        AlertDialog.Builder builder = new SugarDialogBuilder(this);
        builder.setTitle(R.string.error_exclamation);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
