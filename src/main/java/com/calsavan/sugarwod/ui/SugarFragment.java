/*
 * Base fragment for screens hosted in a SugarActivity: most helpers forward to that activity and
 * skip the call when it is not attached, while title, home and workout-result hooks are left for
 * subclasses to override. Attaching records the host and its title listener and fills a
 * per-fragment cache of resolved colors, keyed by resource type and id. The cache and the tab
 * position are written out on state saving and read back in onCreate. onResume sends the
 * subclass's title and subtitle to the host, and onPause hides the soft keyboard. The cached
 * getters throw if an id was never cached, so an id must be cached before it is read.
 */
package com.calsavan.sugarwod.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.mikepenz.iconics.typeface.IIcon;
import com.parse.ParseException;

import java.util.HashMap;

public abstract class SugarFragment extends Fragment {

    /**
     * Must be implemented by the host activity; onAttach rejects a host that does not implement
     * it.
     */
    public interface OnSugarFragmentContainerListener {
        void onTitleChanged(SugarFragment fragment, String title, String subtitle, boolean animate);
    }

    /**
     * Does nothing when the host activity does not implement SugarFragmentPublisher, so a push
     * from an unsupported host is dropped silently.
     */
    public void pushFragment(SugarFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SugarFragmentPublisher) {
            ((SugarFragmentPublisher)activity).pushFragment(fragment);
        }
    }

    /**
     * Bundle key under which the resource cache map is saved and restored.
     */
    private static final String EXTRA_CACHED_RESOURCES = "cache_res";
    public static final String TAG = "SugarFragment";

    /**
     * Taken from the "pos" value of the saved state or the arguments, defaulting to 0 when neither
     * is present.
     */
    private int mTabPosition;
    protected SugarFragment mSugarFragment;
    protected OnSugarFragmentContainerListener mSugarFragmentContainerCallback;
    protected SugarActivity mSugarActivity;

    /**
     * Keys are the type name joined to the resource id, so color id 42 is stored as "color42"; the
     * map is created on first use.
     */
    private HashMap<String, Object> mResourceMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSugarFragment = this;

        // onAttach runs before onCreate, so on recreation the saved map replaces the one onAttach
        // has just filled.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CACHED_RESOURCES)) {
                mResourceMap = (HashMap<String, Object>) savedInstanceState.getSerializable(EXTRA_CACHED_RESOURCES);
            }
        }

        // Saved state takes precedence over the arguments, so a restored fragment keeps the
        // position it saved rather than the one it was created with.
        Bundle args = null;
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }

        if (args != null) {
            mTabPosition = args.getInt("pos", 0);
        } else {
            mTabPosition = 0;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The context must be a SugarActivity and must also implement
        // OnSugarFragmentContainerListener.
        mSugarActivity = (SugarActivity) activity;

        try {
            mSugarFragmentContainerCallback = (OnSugarFragmentContainerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSugarFragmentContainerListener");
        }

        // Caches these colors at attach time so getCacheResourceColor can return them without
        // another resource lookup; any other color must be cached by the subclass before it is
        // read.
        setCacheResourceColors(activity, new int[] {
                R.color.black,
                R.color.black_primary,
                R.color.black_secondary,
                R.color.black_disabled,
                R.color.black_divider,
                R.color.white,
                R.color.white_primary,
                R.color.white_secondary,
                R.color.white_disabled,
                R.color.white_divider,
                R.color.sugar_primary,
                R.color.sugar_secondary,
                R.color.sugar_accent,
                R.color.sugar_accent_secondary,
                R.color.material_blue_300,
                R.color.material_blue_400,
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subclasses return false from canUpdateTitle to keep their title off the host, for
        // example when they are not the visible page.
        if (canUpdateTitle()) {
            mSugarFragmentContainerCallback.onTitleChanged(this, getTitle(), getSubtitle(), false);
        }

    }

    protected boolean canUpdateTitle() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the position under the same "pos" key that onCreate reads, so the position
        // survives recreation.
        outState.putInt("pos", mTabPosition);
        outState.putSerializable(EXTRA_CACHED_RESOURCES, mResourceMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the keyboard whenever the fragment leaves the foreground, so it does not stay
        // open over the next screen.
        hideKeyboard();
    }

    protected SugarActivity getSugarActivity() {
        return mSugarActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful workout-result requests are handled. Exactly one callback runs, with
        // delete taking precedence over create and create over edit (the editor sends both on a create).
        if (requestCode == SugarWODApp.REQUEST_CODE_WORKOUT_RESULT && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                boolean didEdit = bundle.getBoolean("didEdit", false);
                boolean didDelete = bundle.getBoolean("didDelete", false);
                boolean didCreate = bundle.getBoolean("didCreate", false);

                if (didDelete) {
                    activityRequestWorkoutResultDidDelete();
                } else if (didCreate) {
                    activityRequestWorkoutResultDidCreate();
                } else if (didEdit) {
                    activityRequestWorkoutResultDidEdit();
                }
            }
        }
    }

    protected void activityRequestWorkoutResultDidCreate() {
        // override me.
    }

    protected void activityRequestWorkoutResultDidDelete() {
        // override me.
    }

    protected void activityRequestWorkoutResultDidEdit() {
        // override me.
    }

    /**
     * Outside an attached state, returns the id itself as text, so id 42 yields "42" instead of
     * throwing.
     */
    protected String getResourceString(int id) {
        return isAdded() ? getResources().getString(id) : ""+id;
    }

    public int getTabPosition() {
        return mTabPosition;
    }

    protected void showProgressBar() {
        if (mSugarActivity != null) {
            mSugarActivity.showProgressBar();
        }
    }

    protected void hideProgressBar() {
        if (mSugarActivity != null) {
            mSugarActivity.hideProgressBar();
        }
    }

    protected void showProgressDialog(String message) {
        if (mSugarActivity != null) {
            mSugarActivity.showProgressDialog(message);
        }
    }

    /**
     * Resolves the message id through this fragment's resources before handing the text to the
     * activity.
     */
    protected void showProgressDialog(int messageID) {
        if (mSugarActivity != null) {
            mSugarActivity.showProgressDialog(getResources().getString(messageID));
        }
    }

    protected void dismissProgressDialog() {
        if (mSugarActivity != null) {
            mSugarActivity.dismissProgressDialog();
        }
    }

    /**
     * Dialogs
     */

    protected void notifyDialog(String title, String msg, String buttonText, DialogInterface.OnClickListener listener, boolean hasHtml) {
        if (mSugarActivity != null) {
            mSugarActivity.notifyDialog(title, msg, buttonText, listener, hasHtml);
        }
    }

    /**
     * Passes a null listener, so the button only closes the dialog.
     */
    protected void notifyDialog(String title, String msg, String buttonText) {
        if (mSugarActivity != null) {
            mSugarActivity.notifyDialog(title, msg, buttonText, null);
        }
    }

    protected void notifyDialog(String title, String msg) {
        if (mSugarActivity != null) {
            mSugarActivity.notifyDialog(title, msg);
        }
    }

    protected void notifyDialog(String title, int messageID) {
        if (mSugarActivity != null) {
            mSugarActivity.notifyDialog(title, getResources().getString(messageID));
        }
    }

    /**
     * Marks a selected choice with a check mark and a space, so ("Rx", true) gives "✓ Rx" and
     * ("Rx", false) gives "Rx".
     */
    protected String dialogChoiceString(String title, boolean b) {
        return b ? "\u2713 " + title : title;
    }

    /**
     * Toast
     */

    protected void showToast(int id) {
        if (mSugarActivity != null) {
            mSugarActivity.showToast(id);
        }
    }

    protected void showToast(String message) {
        if (mSugarActivity != null) {
            mSugarActivity.showToast(message);
        }
    }

    protected void showToastToDo() {
        if (mSugarActivity != null) {
            mSugarActivity.showToastToDo();
        }
    }

    protected void showToastToDo(String message) {
        if (mSugarActivity != null) {
            mSugarActivity.showToastToDo(message);
        }
    }

    protected void showPhotoURL(String photoURL, String sharedImageTransition, String username) {
        if (mSugarActivity != null) {
            mSugarActivity.showPhotoURL(photoURL, sharedImageTransition, username);
        }
    }

    /**
     * Indeterminate Progress Bar
     */

    protected void showIndeterminateProgress() {
        mSugarActivity.showIndeterminateProgress();
    }

    protected void hideIndeterminateProgress() {
        mSugarActivity.hideIndeterminateProgress();
    }

    /**
     * Error Handling
     */

    public void handleParseError(ParseException e) {
        if (mSugarActivity != null) {
            mSugarActivity.handleParseError(e);
        }
    }

    /**
     * Resolves the id to text and goes through the String overload, so both forms share the same
     * attached check.
     */
    public void showError(int errorMessageID) {
        showError(getString(errorMessageID));
    }

    public void showError(String errorMessage) {
        if (mSugarActivity != null) {
            mSugarActivity.showError(errorMessage);
        }
    }

    /**
     * Title
     */

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * Public entry the host calls on a home press; it delegates to the protected home hook.
     */
    public void homeClicked() {
        home();
    }

    protected void home() {
        // Override me.
    }

    /**
     * View Visibility
     */

    public void showView(Context context, View view) {
        // With no context the animation duration cannot be read, so the view is left unchanged.
        if(context == null) {
            return;
        }

        // Fades to full opacity over the platform short animation time and clears any listener
        // left on the view's animator by an earlier animation.
        view.animate()
                .alpha(1.0F)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
    }

    public void hideView(Context context, View view) {
        if(context == null) {
            return;
        }

        // Same fade as showView but to fully transparent; the view keeps its layout space because
        // only alpha changes.
        view.animate()
                .alpha(0.0f)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
    }

    public void showKeyboard() {
        // Sets the window's soft input mode rather than targeting a view, so the keyboard is
        // requested for the whole window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            // Only hide when a view has focus, so nothing is dereferenced otherwise.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void setMenuItemIcon(Menu menu, int menuID, IIcon glyph) {
        mSugarActivity.setMenuItemIcon(menu, menuID, glyph);
    }

    /**
     * Lazily creates the map so that caching works even when no saved map was restored.
     */
    private void setCacheResource(String type, int itemID, Object object) {
        if (mResourceMap == null) {
            mResourceMap = new HashMap<String, Object>();
        }
        mResourceMap.put(type + itemID, object);
    }

    private Object getCacheResource(String type, int itemID) {
        if (mResourceMap == null) {
            mResourceMap = new HashMap<String, Object>();
        }

        // A missing key and a stored null both end here, because the map lookup cannot tell them
        // apart.
        Object res = mResourceMap.get(type + itemID);
        if (res == null) {
            // Throws an Error rather than returning a default, so a read of an id that was never
            // cached fails at once.
            throw new Error("Resource not cached " + type + " " + itemID);
        }
        return res;
    }

    /**
     * Resolves each id through the given context and stores the text under the "string" type.
     */
    protected void setCacheResourceStrings(Context context, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            String string = context.getResources().getString(id);
            setCacheResource("string", id, string);
        }
    }

    protected String getCacheResourceString(int id) {
        return (String) getCacheResource("string", id);
    }

    /**
     * Resolves each id to a packed color int, which is boxed into the map under the "color" type.
     */
    protected void setCacheResourceColors(Context context, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            int color = context.getResources().getColor(id);
            setCacheResource("color", id, color);
        }
    }

    protected int getCacheResourceColor(int id) {
        // The primary and accent colors come from SugarColorManager on every call, so they follow
        // the current theme instead of the value cached at attach time.
        if(id == R.color.sugar_primary) {
            return SugarColorManager.getInstance().getPrimaryColor();
        } else if (id == R.color.sugar_accent) {
            return SugarColorManager.getInstance().getAccentColor();
        } else {
            return (int) getCacheResource("color", id);
        }
    }

    /**
     * Drawables are stored as loaded and are returned as the same instance on every read.
     */
    protected void setCacheResourceDrawables(Context context, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Drawable drawable = context.getResources().getDrawable(id);
            setCacheResource("drawable", id, drawable);
        }
    }

    protected Drawable getCacheResourceDrawable(int id) {
        return (Drawable) getCacheResource("drawable", id);
    }

}
