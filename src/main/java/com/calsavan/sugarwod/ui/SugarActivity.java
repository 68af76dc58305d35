/*
 * Abstract base activity that gives subclasses one shared screen frame and common UI helpers.
 * onCreate forces portrait, installs the Iconics inflater factory, inflates either the default
 * layout or a subclass-chosen one, and caches the toolbar, tab layout, progress bar and content
 * frame. It also registers a color listener with the shared SugarColorManager, which onDestroy
 * removes again. Subclasses change behavior through upEnabled, a back-press callback and the
 * workout-result hooks. A logout result is passed up the activity stack by onActivityResult.
 * Progress dialogs, dialogs, toasts and Parse-error messages go through the helpers here, which
 * reuse one progress dialog and one toast field.
 */
package com.calsavan.sugarwod.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.shared.toolbar.SugarToolbar;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.typeface.IIcon;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.parse.ParseException;
import com.stfalcon.imageviewer.StfalconImageViewer;

import java.util.Collections;

import kotlin.jvm.functions.Function0;

/**
 * Implements the fragment container listener so hosted fragments can push their title, subtitle
 * and title clickability into this activity's toolbar through onTitleChanged.
 */
public abstract class SugarActivity extends AppCompatActivity implements SugarFragment.OnSugarFragmentContainerListener {
    public static final String TAG = "SugarActivity";

    /**
     * A single progress dialog shared by all callers. showProgressDialog creates it on first use,
     * and dismissProgressDialog and onDestroy set it back to null.
     */
    protected ProgressDialog mDialog;
    /**
     * -1 means the default layout is used. It is read only once, in onCreate, so a subclass must
     * set it before super.onCreate runs, for example in a field initializer.
     */
    protected int mAlternameContentViewId = -1; //change this to an existing layout to override R.layout.activity_sugar
    protected Context mContext;

    /**
     * These four views are looked up by id in onCreate. If an alternate layout lacks one of the
     * ids, the field is null, so methods that use it without a null check require that view to
     * exist.
     */
    protected SugarToolbar mToolbar;
    protected TabLayout mTabLayout;
    protected ProgressBar mProgressBar;
    protected FrameLayout mContentFrame;
    /**
     * Holds the last toast so the next showToast can cancel it, keeping rapid toasts from queuing
     * behind each other.
     */
    private StyleableToast mToast;
    /**
     * Kept as a field so the same instance can be removed in onDestroy. Otherwise the shared
     * manager would keep a reference to a destroyed activity.
     */
    private SugarColorManager.OnColorsChangedListener mColorChangeListener;
    /**
     * When set, this replaces the default back handling entirely.
     */
    private Function0 mBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //force portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // install the Iconics inflater factory before super.onCreate()
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        // A LayoutInflater accepts only one factory, and AppCompat's onCreate installs its own.
        // The Iconics factory therefore has to be set first, wrapping the AppCompat delegate.
        super.onCreate(savedInstanceState);


        mContext = this;

        //setup views
        setContentView(mAlternameContentViewId == -1 ? R.layout.activity_sugar : mAlternameContentViewId);

        // findViewById returns null for an id missing from the inflated layout, and the cast
        // passes null through without error.
        mToolbar = (SugarToolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mContentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Recolors the toolbar and, from Lollipop on, the status bar. It also recolors only the
        // selected tab, and only when that tab has a custom view, whose R.id.icon and R.id.text1
        // children are tinted. Unselected tabs are left untouched.
        mColorChangeListener = new SugarColorManager.OnColorsChangedListener() {
            @Override
            public void onColorsChanged(int newColor, int newColorAlt) {
                if (mToolbar != null) {
                    mToolbar.setBackgroundColor(newColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(newColor);
                    }
                }
                if (mTabLayout != null) {
                    TabLayout.Tab tab;
                    for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                        tab = mTabLayout.getTabAt(i);
                        if (tab != null && tab.getCustomView() != null && tab.isSelected()) {
                            ((ImageView) tab.getCustomView().findViewById(R.id.icon)).setColorFilter(newColor);
                            ((TextView) tab.getCustomView().findViewById(R.id.text1)).setTextColor(newColor);
                        }
                    }
                }

            }

        };

        SugarColorManager colorMan = SugarColorManager.getInstance();
        colorMan.addListener(mColorChangeListener);
        // Runs after the listener is registered, so any notification that updateColors sends also
        // reaches this activity.
        colorMan.updateColors();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The support action bar is null until one is set, for example by createToolbar. onStart
        // runs after the subclass's onCreate, so a toolbar set there is already in place.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled());
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener that onCreate added, before the activity is torn down.
        SugarColorManager colorMan = SugarColorManager.getInstance();
        colorMan.removeListener(mColorChangeListener);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read in onStart to decide whether the action bar shows the up affordance. Override to return
     * false for top-level screens.
     */
    protected boolean upEnabled() {
        return true;
    }

    /**
     * Default up action closes this activity. Subclasses may override it.
     */
    protected void upClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The listener runs instead of the default, so the activity does not finish unless the
        // listener itself does that.
        if (mBackPressedListener != null) {
            mBackPressedListener.invoke();
        } else {
            super.onBackPressed();
        }
    }

    public void setBackPressedListener(Function0 backListener) {
        mBackPressedListener = backListener;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child activity ended with RESULT_LOGOUT, this activity returns the same result to
        // its own caller and finishes. A chain of activities started with REQUEST_CODE_LOGOUT
        // therefore closes one after another.
        if (requestCode == SugarWODApp.REQUEST_CODE_LOGOUT.intValue()) {
            if (resultCode == SugarWODApp.RESULT_LOGOUT.intValue()) {
                setResult(SugarWODApp.RESULT_LOGOUT.intValue());
                finish();
            }
        } else if (requestCode == SugarWODApp.REQUEST_CODE_WORKOUT_RESULT.intValue()) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    boolean didEdit = extras.getBoolean("didEdit", false);
                    boolean didDelete = extras.getBoolean("didDelete", false);
                    boolean didCreate = extras.getBoolean("didCreate", false);

                    // Only one hook runs, in priority delete, then create, then edit. For example,
                    // extras with didCreate and didEdit both true call only
                    // activityRequestWorkoutResultDidCreate.
                    if (didDelete) {
                        activityRequestWorkoutResultDidDelete();
                    } else if (didCreate) {
                        activityRequestWorkoutResultDidCreate();
                    } else if (didEdit) {
                        activityRequestWorkoutResultDidEdit();
                    }
                }
            }
        } else {
            // Any other request code goes to the superclass, which also forwards results to
            // fragments.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTitleChanged(SugarFragment fragment, String title, String subtitle, boolean isUpClickable) {
        setTitle(title);
        setSubtitle(subtitle);
        getToolbar().setTitleClickable(isUpClickable);
    }

    public void showProgressDialog(int id) {
        showProgressDialog(getResourceString(id));
    }

    /**
     * The same dialog is reused, so a call while it is showing just replaces the message. Touches
     * outside do not close it, but the back key can still cancel it, because cancelable is left at
     * the Dialog default.
     */
    public void showProgressDialog(String string) {
        if (!isDestroyed() && !isFinishing()) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
            }
            mDialog.setMessage(string);
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismissProgressDialog() {
        // Calls made while finishing skip the dismiss, and onDestroy dismisses the dialog instead.
        // Setting the field to null makes the next show build a fresh dialog.
        if (!isDestroyed() && !isFinishing()) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public void notifyDialog(String title, String message, String posButton, DialogInterface.OnClickListener listener, boolean showCancel) {
        if (!isDestroyed() && !isFinishing()) {
            SugarDialogBuilder builder = new SugarDialogBuilder(this);

            // A null or empty title or message is omitted from the dialog. An empty button label
            // falls back to the OK string.
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }

            if (message != null && message.length() > 0) {
                builder.setMessage(message);
            }

            if (posButton != null && posButton.length() > 0) {
                builder.setPositiveButton(posButton, listener);
            } else {
                builder.setPositiveButton(R.string.button_ok, listener);
            }

            if (showCancel) {
                // A null listener makes the Cancel button only dismiss the dialog.
                builder.setNegativeButton(R.string.button_cancel, null);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void notifyDialog(int title, int message, int posButton, DialogInterface.OnClickListener listener, boolean showCancel) {
        // Each id is resolved with getString, so all three must be valid string resources. To omit
        // the title or message, use the String overload with null instead.
        String title_str = getResourceString(title);
        String message_str = getResourceString(message);
        String posButton_str = getResourceString(posButton);
        notifyDialog(title_str, message_str, posButton_str, listener, showCancel);
    }

    public void notifyDialog(String title, String message, String posButton, DialogInterface.OnClickListener listener) {
        notifyDialog(title, message, posButton, listener, false);
    }

    public void notifyDialog(int title, int message, int posButton, DialogInterface.OnClickListener listener) {
        notifyDialog(title, message, posButton, listener, false);
    }

    public void notifyDialog(String title, String message, String posButton) {
        // With no listener, the positive button only dismisses the dialog.
        notifyDialog(title, message, posButton, null);
    }

    /**
     * A dialog with a message and a positive button label, and no title.
     */
    public void notifyDialog(String message, String positiveButton) {
        notifyDialog(null, message, positiveButton);
    }

    public void showIndeterminateProgress() {
        // Toggles the window's indeterminate progress feature, which is separate from mProgressBar
        // and its show and hide methods.
        setProgressBarIndeterminateVisibility(true);
    }

    public void hideIndeterminateProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    public void showToast(int id) {
        String string = getResourceString(id);
        showToast(string);
    }

    public void showToast(String string) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = StyleableToast.makeText(this, string, Toast.LENGTH_SHORT, R.style.SugarToast);
        mToast.show();

    }

    public void showToastToDo() {
        showToast(getResourceString(R.string.to_do));
    }

    public void showToastToDo(String function) {
        showToast(getString(R.string.todo_semicolon, function));
    }

    public void handleParseError(ParseException error) {
        String message = null;
        Log.e("", "Parse ERROR: " + error.getLocalizedMessage());
        boolean requiresLogout = false;
        // Only INVALID_SESSION_TOKEN forces a logout. OBJECT_NOT_FOUND and CACHE_MISS leave message
        // null, so no dialog is shown, although showError still dismisses the progress dialog.
        switch (error.getCode()) {

            //no logout required
            case ParseException.CONNECTION_FAILED: {
                message = getResourceString(R.string.parseerror_connection_failed);
                break;
            }

            case ParseException.EXCEEDED_QUOTA: {
                message = getResourceString(R.string.parseerror_exceeded_quota);
                break;
            }

            case ParseException.TIMEOUT: {
                message = getResourceString(R.string.parseerror_timeout);
                break;
            }

            //use error message from parse
            case ParseException.INVALID_EMAIL_ADDRESS:
            case ParseException.SCRIPT_ERROR:
            case ParseException.EMAIL_TAKEN: {
                message = error.getLocalizedMessage();
                break;
            }

            //requires logout
            case ParseException.INVALID_SESSION_TOKEN: {
                message = getResourceString(R.string.parseerror_no_session);
                requiresLogout = true;
                break;
            }

            //no message shown
            case ParseException.OBJECT_NOT_FOUND:
            case ParseException.CACHE_MISS: {
                break;
            }
            // Every other code shows the same generic error string.
            default: {
                Resources res = getResources();
                message = res.getString(R.string.parseerror_default);
                break;
            }
        }

        showError(message, requiresLogout);
    }

    public void showError(String message) {
        showError(message, false);
    }

    private void showError(String message, final boolean requiresLogout) {
        if (!isDestroyed() && !isFinishing()) {
            // Any progress dialog is dismissed first, so the error dialog is not left behind a
            // spinner, even when message is null.
            dismissProgressDialog();
            if (message != null) {
                AlertDialog.Builder builder = new SugarDialogBuilder(this);
                builder.setTitle(R.string.SugarWOD_error);
                builder.setMessage(message);

                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Logout happens only when OK is tapped. Cancelling the dialog with the
                        // back key skips it, since the builder does not disable cancelling.
                        if (requiresLogout) {
                            logout();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public void logout() {
        logout(null);
    }

    public void logout(String errorMessage) {
        // The app-level logout runs first. RESULT_LOGOUT then lets a caller that used
        // REQUEST_CODE_LOGOUT finish too, through onActivityResult.
        SugarWODApp.getInstance().logout(errorMessage);
        setResult(SugarWODApp.RESULT_LOGOUT.intValue());
        finish();
    }

    public void styleRefreshLayout(SwipeRefreshLayout layout) {
        int red = R.color.material_pink_900;
        int orange = R.color.material_pink_800;
        int green = R.color.material_pink_700;
        int blue = R.color.material_pink_600;
        int orange2 = R.color.material_pink_500;
        int green2 = R.color.material_pink_400;
        int blue2 = R.color.material_pink_300;
        // The spinner cycles through seven pink shades, from 900 down to 300, in this order.
        layout.setColorSchemeResources(red, orange, green, blue, orange2, green2, blue2);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routed to the toolbar rather than the framework title, so the layout must contain
        // R.id.toolbar.
        mToolbar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        mToolbar.setSubtitle(subtitle);
    }

    public SugarToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Subclasses call this after onCreate to make the toolbar the support action bar. The
     * navigation icon is cleared afterward.
     */
    protected void createToolbar() {
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getToolbar().setNavigationIcon(null);
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void createProgressBar() {
        // The bar is configured as indeterminate and starts hidden until showProgressBar is
        // called.
        mProgressBar.setIndeterminate(true);
        hideProgressBar();
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    protected String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    public void showKeyboard() {
        // Sets the window's soft-input mode rather than asking the input method directly. The mode
        // applies when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void hideKeyboard() {
        // Hiding needs a window token from the focused view. When nothing has focus, the method
        // does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setMenuItemIcon(Menu menu, int menuId, IIcon icon)
    {
        Resources resources = getResources();
        // sizeDp expects dp, so the pixel dimension is divided by display density. For example, 48
        // px at density 2.0 gives 24 dp, and the int cast drops any fraction.
        int actionbarSizePx = (int)(resources.getDimension(R.dimen.toolbar_menu_item_icon_size)/resources.getDisplayMetrics().density);
        IconicsDrawable drawable = new IconicsDrawable(this).icon(icon).color(resources.getColor(R.color.white_primary)).sizeDp(actionbarSizePx);
        // The menu must contain menuId, because the icon is set on the item that findItem returns.
        menu.findItem(menuId).setIcon(drawable);
    }

    public void showPhotoURL(final String url, final String title, final String subtitle) {
        // A null, empty or whitespace-only URL shows nothing.
        if (url != null && url.trim().length() != 0) {
            View overlayContainer = getLayoutInflater().inflate(R.layout.activity_photo_view, null);
            TextView titleTextView = (TextView) overlayContainer.findViewById(R.id.textViewTitle);
            TextView subtitleTextView = (TextView) overlayContainer.findViewById(R.id.textViewSubtitle);

            titleTextView.setText(title);
            subtitleTextView.setText(subtitle);

            // The viewer gets a one-element list starting at position 0, and Glide loads the URL
            // into the viewer's ImageView. The inflated overlay shows the title and subtitle over
            // the photo.
            new StfalconImageViewer.Builder<>(this, Collections.singletonList(url),  (imageView, imageURL) ->
                            Glide.with(this)
                                    .load(imageURL)
                                    .into(imageView)
                    )
                .allowSwipeToDismiss(true)
                .allowZooming(true)
                .withBackgroundColorResource(R.color.black)
                .withHiddenStatusBar(true)
                .withStartPosition(0)
                .withOverlayView(overlayContainer)
                .show();
        }
    }


    /*
     * Override these in child activities; they are called by this activity's onActivityResult()
     */

    //when a user does add/edit/delete operations on workout results
    protected void activityRequestWorkoutResultDidDelete() {
        //do nothing, override when appropriate
    }
    /**
     * Runs when didCreate is set and didDelete is not.
     */
    protected void activityRequestWorkoutResultDidCreate() {
        //do nothing, override when appropriate
    }
    /**
     * Runs only when didEdit is set and neither didDelete nor didCreate is.
     */
    protected void activityRequestWorkoutResultDidEdit() {
        //do nothing, override when appropriate
    }

}
