/*
 * A list row that adds an active indicator view to the image, title and detail row. init must run
 * once the row's children exist. setActive then shows or hides that indicator instead of fading
 * the row.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calsavan.sugarwod.R;

public class AthleteAccessListItem extends ImageTitleDetailListItem
{

    private Context mContext;

    private View mActiveIndicatorView;

    public AthleteAccessListItem(Context context) {
        super(context);

        mContext = context;
    }

    public AthleteAccessListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public AthleteAccessListItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    @Override
    public void init()
    {
        super.init();
        mActiveIndicatorView = findViewById(R.id.viewActiveIndicator);
    }

    @Override
    public void setActive(boolean active) {
        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
        // shift. Super is not called, so the row's alpha stays unchanged.
        mActiveIndicatorView.setVisibility((active) ? View.VISIBLE : View.INVISIBLE);
    }

}
