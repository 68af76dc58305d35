// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (not served): an activity that shows the given title.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows only its title; the Play services activity lists the app's open-source licenses instead.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {
    private static String sTitle;

    public static void setActivityTitle(String title) {
        sTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sTitle != null) {
            setTitle(sTitle);
        }
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getTitle());
        setContentView(textView);
    }
}
