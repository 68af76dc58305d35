/*
 * Login screen that signs a user in with email and password through Parse and returns RESULT_OK to
 * the caller on success. The login button and the keyboard Go action both feed attemptLogin, which
 * normalises the input, locks the button and shows a spinner while the background call runs. Its
 * callback either finishes the activity or restores the form with an animated failure message.
 * Editing either field hides that message again through the TextWatcher methods. A forgot-password
 * dialog sends a reset request and reports the outcome in a separate message dialog, and onStart
 * prefills a remembered email and focuses the field to type in next.
 */
package com.calsavan.sugarwod.ui.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.Locale;

public class AuthenticationLoginActivity extends SugarActivity implements TextWatcher {
    public static final String TAG = "AuthenticationLoginActivity";

    private View mViewLoginFields;
    private View mViewLogin;
    private EditText mEmailField;
    private EditText mPasswordField;
    private View mLoginButton;
    private TextView mEmailLoginFailedMessage;
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private TextView mForgotPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout id is already in place when the base class's
        // onCreate runs; the findViewById lookups below rely on that layout.
        mAlternameContentViewId = R.layout.activity_auth_login;
        super.onCreate(savedInstanceState);

        createToolbar();

        setTitle(R.string.login);

        mViewLogin = findViewById(R.id.viewLogin);
        mViewLoginFields = findViewById(R.id.viewLoginFields);
        mEmailField = (EditText) findViewById(R.id.fieldEmail);
        mPasswordField = (EditText) findViewById(R.id.fieldPassword);
        mEmailLoginFailedMessage = (TextView) findViewById(R.id.textViewLoginFailMessage);

        mForgotPasswordTextView = (TextView) findViewById(R.id.textViewForgotPassword);
        mLoginButton = findViewById(R.id.buttonLogin);
        mContentLoadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.contentLoadingProgressBar);

        getToolbar().setTextButtonStart(R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Setup button listeners
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(
                        mEmailField.getText().toString(),
                        mPasswordField.getText().toString()
                );
            }
        });
        // Only the Go action from the password keyboard submits; returning true consumes it, while
        // false leaves any other action to default handling.
        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin(
                            mEmailField.getText().toString(),
                            mPasswordField.getText().toString()
                    );
                    return true;
                }
                return false;
            }
        });

        // Both fields share this activity as their watcher, so typing in either clears an earlier
        // login failure message.
        mEmailField.addTextChangedListener(this);
        mPasswordField.addTextChangedListener(this);

        mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        // The spinner starts hidden and is shown only while a login request is in flight.
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so the remembered email is reapplied and
        // focus is reset each time: with a stored email the cursor goes to the password field,
        // otherwise to the email field.
        String rememberMeEmail = getRememberMeEmail();
        if (rememberMeEmail != null) {
            mEmailField.setText(rememberMeEmail);
            showSoftKeyboard(mPasswordField);
        } else {
            showSoftKeyboard(mEmailField);
        }
    }

    /**
     * Shows the keyboard only when the view actually took focus; SHOW_IMPLICIT marks the request
     * as not coming directly from the user.
     */
    private void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reads the private "sugarwod" preferences and returns null when there is no remember_me_email
     * entry, which onStart treats as no remembered address.
     */
    public String getRememberMeEmail() {
        SharedPreferences sharedPref = getSharedPreferences("sugarwod", Context.MODE_PRIVATE);
        return sharedPref.getString("remember_me_email", null);
    }

    private void forgotPassword() {
        AlertDialog.Builder builder = new SugarDialogBuilder(this);
        builder.setTitle(R.string.forgot_password);
        builder.setMessage(R.string.please_enter_your_email_address);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The dialog input is prefilled from the login field, trimmed and lowercased.
        input.setText(mEmailField.getText().toString().toLowerCase(Locale.ROOT).trim());
        builder.setView(input);

        builder.setPositiveButton(R.string.button_reset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String emailString = input.getText().toString().trim().toLowerCase(Locale.ROOT);
                if (emailString.length() > 0) {
                    SugarUser.requestPasswordResetInBackground(emailString,
                            new RequestPasswordResetCallback() {
                                public void done(ParseException e) {
                                    String message = null;

                                    // EMAIL_NOT_FOUND gets its own message. Any other error goes
                                    // to the inherited handleParseError, and message stays null,
                                    // so no message dialog follows.
                                    if (e != null) {
                                        // Show parse error
                                        if (e.getCode() == ParseException.EMAIL_NOT_FOUND) {
                                            message = getString(R.string.email_address_could_not_be_found);
                                        } else {
                                            handleParseError(e);
                                        }
                                    } else {
                                        // Email successfully sent
                                        message = getString(R.string.password_reset_email_sent_to, emailString);
                                    }

                                    if (message != null) {
                                        showMessage(message);
                                    }
                                }
                            });
                }
            }
        });

        // Set up the buttons
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        // Asks for the keyboard to be visible when the dialog opens, so the email can be typed
        // right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * OK-only dialog for reset results; the guard skips it when the callback arrives after the
     * activity is finishing or destroyed, since a dialog cannot be attached to a window that is
     * going away.
     */
    private void showMessage(final String message) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new SugarDialogBuilder(this);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok,
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

        builder.show();
    }

    private void attemptLogin(String email, String password) {
        // Remove whitespace characters from beginning and end of string
        String trimmedEmail = email.trim().toLowerCase(Locale.ROOT);
        String trimmedPassword = password.trim();

        // Validate the log in data
        if (trimmedEmail.length() == 0 || trimmedPassword.length() == 0) {
            return;
        }

        // Show progress dialog
        mContentLoadingProgressBar.show();
        // Disabling the button blocks repeat submissions while the request runs; the user == null
        // branch below turns it back on.
        mLoginButton.setEnabled(false);
        mLoginButton.setClickable(false);
        mEmailLoginFailedMessage.setVisibility(View.GONE);

        // Call the Parse login method
        ParseUser.logInInBackground(trimmedEmail, trimmedPassword, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // On success the keyboard is hidden before finish so it does not linger, and
                // RESULT_OK is reported with an empty intent.
                if (e == null && user != null) {
                    mContentLoadingProgressBar.hide();

                    hideKeyboard();

                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (user == null) {
                    mLoginButton.setEnabled(true);
                    mLoginButton.setClickable(true);

                    mContentLoadingProgressBar.hide();

                    mEmailLoginFailedMessage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(mEmailLoginFailedMessage);

                    YoYo.with(Techniques.Shake).playOn(mViewLoginFields);
                } else {
                    mContentLoadingProgressBar.hide();
                }
            }
        });
    }

    private void hideLoginFailedMessage() {
        mEmailLoginFailedMessage.setVisibility(View.GONE);
    }

    /*** TEXT CHANGED WATCHER ***/

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit hides the failure message; the other two watcher callbacks do nothing.
        hideLoginFailedMessage();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
