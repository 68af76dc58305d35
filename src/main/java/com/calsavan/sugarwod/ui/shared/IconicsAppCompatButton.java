/*
 * A button that runs every text it is given through the Iconics builder, so icon markers in the
 * text are drawn as icons. In the layout editor preview, plain text is set instead.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mikepenz.iconics.Iconics;

public class IconicsAppCompatButton extends AppCompatButton {
    public IconicsAppCompatButton(Context context) {
        super(context);
    }

    public IconicsAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconicsAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Caps are switched off first, so the built text is shown as is, without an uppercase
        // transformation.
        setAllCaps(false);
        if (!isInEditMode())
            super.setText(new Iconics.IconicsBuilder().ctx(getContext()).on(text).build(), type);
        else
            super.setText(text, type);
    }
}
