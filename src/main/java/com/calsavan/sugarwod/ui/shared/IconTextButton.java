/*
 * A button built from an inflated layout that holds an Iconics icon and a text label, both drawn
 * in one color that starts as the app's primary color. The constructor only reads XML attributes
 * into fields. init inflates the layout, finds the two views and draws them. Each setter stores
 * its value and redraws only the parts it affects, so every setter needs init to have run first.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

public class IconTextButton extends LinearLayout {

    private String mIconName;
    private String mLabelText;

    private int mIconColor;
    private int mIconSize;

    IconicsImageView mIconIconicsImageView;
    TextView mLabelTextView;

    /**
     * Takes the defaults of a layout with no attributes. It is not inflated from XML, so
     * onFinishInflate never calls init here. The caller must call init before using any setter.
     */
    public IconTextButton(Context context) {
        this(context, null);
    }

    public IconTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are resolved from attrs, then from the defStyleAttr theme style; with attrs
        // null every read gives its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton, defStyleAttr, 0);

        // Attribute indices within R.styleable.IconTextButton
        mIconColor = SugarColorManager.getInstance().getPrimaryColor();
        // Null when the attribute is absent, as is the label read at index 3.
        mIconName = ta.getString(1);
        // Pixel size from XML, 20dp when absent.
        mIconSize = ta.getDimensionPixelSize(2, Math.round(20 * getResources().getDisplayMetrics().density));
        mLabelText = ta.getString(3);

        // Recycling hands the TypedArray back to the framework, so it must not be read after this
        // line.
        ta.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    public void init() {
        // Inflates the layout into this view itself, so the icon and label become this button's
        // own children.
        inflate(getContext(), R.layout.widget_icon_text_button, this);

        mIconIconicsImageView = (IconicsImageView) findViewById(R.id.iconIconicsImageView);
        mLabelTextView = (TextView) findViewById(R.id.textViewLabel);

        updateIcon();
        updateLabel();
    }

    private void updateIcon() {
        IconicsDrawable iconDrawable = new IconicsDrawable(getContext())
                                            .icon(mIconName)
                                            .sizePx(mIconSize)
                                            .color(mIconColor);
        mIconIconicsImageView.setIcon(iconDrawable);
    }

    private void updateLabel() {
        mLabelTextView.setText(mLabelText);
        mLabelTextView.setTextColor(mIconColor);
    }

    public void setLabelText(String labelText) {
        mLabelText = labelText;
        updateLabel();
    }

    public void setIconName(String iconName) {
        mIconName = iconName;
        updateIcon();
    }

    /**
     * The label is drawn in the same color, so both the icon and the label are redrawn.
     */
    public void setIconColor(int iconColor) {
        mIconColor = iconColor;
        updateIcon();
        updateLabel();
    }
}
