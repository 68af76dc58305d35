// Stand-in for com.muddzdev.styleabletoastlibrary.StyleableToast (not served): a real Toast, coloured from the given style.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    // obtainStyledAttributes needs the attributes in ascending id order: textColor < background.
    private static final int[] STYLE_ATTRS = {android.R.attr.textColor, android.R.attr.background};

    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    /** The style may set android:textColor and android:background (a colour or drawable); both are optional. */
    public static StyleableToast makeText(Context context, String text, int length, int style) {
        Toast toast = Toast.makeText(context, text, length);
        TypedArray attrs = context.obtainStyledAttributes(style, STYLE_ATTRS);
        if (attrs.hasValue(0) || attrs.hasValue(1)) {
            TextView textView = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setText(text);
            if (attrs.hasValue(0)) {
                textView.setTextColor(attrs.getColorStateList(0));
            }
            if (attrs.hasValue(1)) {
                textView.setBackground(attrs.getDrawable(1));
            }
            toast.setView(textView);
        }
        attrs.recycle();
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
