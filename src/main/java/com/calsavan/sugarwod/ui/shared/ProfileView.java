/*
 * An avatar view that shows either a bordered profile image loaded with Glide or the person's
 * initials on a colored background. The constructor reads border color, border width and a circle
 * flag from XML. init inflates the two child views and applies the shape; it must run before any
 * setter or measure pass, which onFinishInflate does for views built from XML. setProfileInfo
 * picks the image when one is given and falls back to initials otherwise. onMeasure scales the
 * initials to the view's width.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.extensions.Context_ExtensionsKt;
import com.parse.ParseFile;

import java.util.Locale;

public class ProfileView extends LinearLayout
{

    /**
     * Palette for initials backgrounds, indexed by the name's hash, so the same name always gets
     * the same color.
     */
    private static final int[] BACKGROUND_COLORS = new int[] {
            R.color.sugar_primary,
            R.color.material_amber_500,
            R.color.material_indigo_500,
            R.color.material_purple_500,
            R.color.material_green_500,
            R.color.material_cyan_500 };

    ProfileImageView mProfileImageView;
    TextView mInitialsTextView;

    private int mBorderColor = Color.WHITE;
    private int mBorderWidth = 0;
    private boolean mCircle = true;

    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;
    private static final int DEFAULT_BORDER_WIDTH = 0;

    public ProfileView(Context context)
    {
        super(context);
    }

    public ProfileView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Retrieve the attributes from the xml (indices within R.styleable.ProfileView)
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileView, defStyle, 0);
        // When an attribute is absent the defaults are zero border width, circle shape and a white
        // border.
        mBorderWidth = a.getDimensionPixelSize(1, DEFAULT_BORDER_WIDTH);
        mCircle = a.getBoolean(2, true);
        mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
        a.recycle();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        init();
    }

    public void init()
    {
        inflate(getContext(), R.layout.widget_athlete_profile_view, this);

        mProfileImageView = (ProfileImageView) findViewById(R.id.imageViewAthleteProfile);
        mInitialsTextView = (TextView) findViewById(R.id.textViewInitials);

        setCircle(mCircle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        final int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // The initials share the width: a 120 px wide view showing JD gives 60 px per letter.
        // Dividing by density (2.0 gives 30) turns pixels into the sp units setTextSize(float)
        // takes. Empty text counts as one letter, so there is no division by zero.
        float textSize =  viewWidth / (float) Math.max(1, mInitialsTextView.getText().length());

        textSize = textSize / metrics.density;
        mInitialsTextView.setTextSize(textSize);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setName(String name)
    {
        mProfileImageView.setVisibility(GONE);
        mInitialsTextView.setVisibility(VISIBLE);

        // The remainder can be negative, hence abs: a hash of -13 gives -13 % 6 = -1, so index 1.
        final int colorIndex = Math.abs(name.hashCode() % BACKGROUND_COLORS.length);
        Drawable background = mInitialsTextView.getBackground();

        if (background != null)
        {
            // SRC_ATOP paints the color only where the background drawable already has pixels, so
            // its shape is kept.
            background.setColorFilter(getResources().getColor(BACKGROUND_COLORS[colorIndex]), PorterDuff.Mode.SRC_ATOP);
        }

        // Takes the first letter of each space-separated part and skips empty parts from repeated
        // spaces, so "mary  ann lee" becomes MAL.
        String[] nameParts = name.split(" ");
        StringBuilder initials = new StringBuilder("");
        for (String namePart : nameParts)
        {
            if (namePart.length() > 0)
                initials.append(namePart.substring(0,1));
        }

        mInitialsTextView.setText(initials.toString().toUpperCase(Locale.getDefault()));
    }

    private void setImageFile(ParseFile imageFile)
    {
        setImageURL(imageFile.getUrl());
    }

    private void setImageURL(String imageURL)
    {
        mProfileImageView.setVisibility(VISIBLE);
        mInitialsTextView.setVisibility(GONE);

        mProfileImageView.setBorderColor(mBorderColor);
        mProfileImageView.setBorderWidth(mBorderWidth);
        // For a non-circle view the image's background is removed, while the initials view keeps
        // its rounded rect.
        if (!mCircle)
            mProfileImageView.setBackground(null);

            // Glide is started only when the helper returns a context; otherwise nothing is loaded
            // and the image view stays as it was.
            Context context = Context_ExtensionsKt.getValidContextForGlide(getContext());
            if (context != null)
                Glide.with(context).load(imageURL).centerCrop().into(mProfileImageView);
    }

    public void setProfileInfo(String name, ParseFile imageFile)
    {
        if (imageFile == null)
        {
            setName(name);
        } else {
            setImageFile(imageFile);
        }
    }

    public void setProfileInfo(String name, String imageURL)
    {
        // A URL of only whitespace counts as absent and falls back to initials.
        boolean useImageURL = (imageURL != null && imageURL.trim().length() > 0);

        if (!useImageURL)
        {
            setName(name);
        } else {
            setImageURL(imageURL);
        }
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
        mProfileImageView.setCircle(mCircle);
        // Only the square case sets backgrounds; switching back to circle leaves them in place.
        if (!mCircle) {
            mProfileImageView.setBackgroundResource(R.drawable.athlete_profile_view_rounded_rect);
            mInitialsTextView.setBackgroundResource(R.drawable.athlete_profile_view_rounded_rect);
        }
    }
}
