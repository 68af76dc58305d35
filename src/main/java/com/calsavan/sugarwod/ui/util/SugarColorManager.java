package com.calsavan.sugarwod.ui.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the primary and accent colors that are used through out the app.  This is primarily so
 * that the Affiliate can have it's own unique primary and accent colors.
 *
 */
public class SugarColorManager {


    /**
     * Called only from updateColors, with the colors just applied. resetColorsToDefault does not
     * call it.
     */
    public interface OnColorsChangedListener {
        void onColorsChanged(int primaryColor, int accentColor);
    }

    private static final String TAG;
    private static SugarColorManager mSingleton;

    /**
     * updateColors iterates this list directly, so a listener must not add or remove listeners
     * from inside onColorsChanged.
     */
    private List<OnColorsChangedListener> mListeners;

    private int mSugarPrimaryColor;
    private int mPrimaryColor;
    private int mSugarAccentColor;
    private int mAccentColor;

    static {
        TAG = SugarColorManager.class.getSimpleName();
    }

    /**
     * The Sugar defaults are read once here and reused by every later reset or fallback.
     */
    private SugarColorManager(Context context) {
        mListeners = new ArrayList<>();
        mSugarPrimaryColor = context.getResources().getColor(R.color.sugar_primary);
        mSugarAccentColor = context.getResources().getColor(R.color.sugar_accent);
        resetColorsToDefault();
    }


    // All clients can get the singleton, we just have to make sure they deal with
    // the possibility that the colors might change later.
    public static SugarColorManager getInstance() {
        // Created lazily from the application instance, so the first call needs SugarWODApp to
        // exist already.
        if (mSingleton == null) {
            mSingleton = new SugarColorManager(SugarWODApp.getInstance());
        }

        return mSingleton;
    }

    public void addListener(OnColorsChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnColorsChangedListener listener) {
        mListeners.remove(listener);
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    /**
     * Listeners are not notified, so views keep whatever colors they have already read.
     */
    public void resetColorsToDefault() {
        mPrimaryColor = mSugarPrimaryColor;
        mAccentColor = mSugarAccentColor;
    }

    // Applies the current affiliate's colors (or the defaults) and notifies listeners.
    public void updateColors() {

        // With no current affiliate, the colors stay as they are and no listener is called.
        if (!SugarWODApp.getInstance().hasCurrentAffiliate()) {
            return;
        } else {
            Affiliate currentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate();

            if (!currentAffiliate.getPrimaryColor().isEmpty()) {

                // Colors may be stored with or without a leading '#'.
                try {
                    mPrimaryColor = Color.parseColor(currentAffiliate.getPrimaryColor());
                } catch (IllegalArgumentException e) {
                    mPrimaryColor = Color.parseColor("#" + currentAffiliate.getPrimaryColor());
                }

                // An affiliate accent is only used when the affiliate also has a primary color.
                if (!currentAffiliate.getAccentColor().isEmpty()) {
                    try {
                        mAccentColor = Color.parseColor(currentAffiliate.getAccentColor());
                    }
                    catch (IllegalArgumentException e) {
                        mAccentColor = Color.parseColor("#" + currentAffiliate.getAccentColor());
                    }
                }
                else {
                    mAccentColor = createAccentColor(mPrimaryColor);
                }

            } else {
                // An empty primary restores both defaults, even if the affiliate has an accent
                // set.
                mPrimaryColor = mSugarPrimaryColor;
                mAccentColor = mSugarAccentColor;
            }

            for (OnColorsChangedListener listener : mListeners) {
                listener.onColorsChanged(mPrimaryColor, mAccentColor);
            }
        }
    }

    /**
     * Hue and saturation are kept and lightness drops by 0.12 on the 0–1 scale, giving a darker
     * shade of the primary. For example, 0.50 becomes 0.38.
     */
    private int createAccentColor(int primaryColor) {
        float accentHSL[] = new float[3];
        ColorUtils.colorToHSL(primaryColor, accentHSL);
        accentHSL[2] = (float) (accentHSL[2] - 0.12);
        int accentColor = ColorUtils.HSLToColor(accentHSL);

        return accentColor;
    }
}
