/*
 * Once inflated, the layout searches its descendants for text fields. It swaps its own background
 * between a black and a gray rounded stroke as any of them gains or loses focus. Only fields
 * present when inflation finishes are hooked, and no stroke is set until a first focus change.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calsavan.sugarwod.R;

public class FocusableLinearLayout extends LinearLayout
{

    public FocusableLinearLayout(Context context) {
        super(context);
    }

    public FocusableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findEditTextChildAndOnFocus(this);
    }

    /**
     * Walks depth-first: a text field is hooked and not searched further, and any other container
     * is searched recursively.
     */
    private void findEditTextChildAndOnFocus(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childViewGroup = viewGroup.getChildAt(i);

            if (childViewGroup instanceof EditText) {
                registerOnFocusListener(childViewGroup);
            } else if (childViewGroup instanceof ViewGroup) {
                findEditTextChildAndOnFocus((ViewGroup) childViewGroup);
            }
        }
    }

    private void registerOnFocusListener(View view) {
        // This replaces any focus listener the field already had, and a listener set on the field
        // later removes this one.
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FocusableLinearLayout.this.setBackgroundResource(R.drawable.rounded_corners_black_stroke);
                } else {
                    FocusableLinearLayout.this.setBackgroundResource(R.drawable.rounded_corners_gray_stroke);
                }
            }
        });
    }
}
