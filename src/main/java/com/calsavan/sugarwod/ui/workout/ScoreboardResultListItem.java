/*
 * Shows one athlete's scoreboard result with profile, name, result, badge, and fistbump and
 * comment counters. init binds the public view fields and the private badge. After that, the
 * setters hide a counter at zero and otherwise show its number, and they highlight the fistbump
 * counter when the user has fistbumped.
 */
package com.calsavan.sugarwod.ui.workout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.ProfileView;

public class ScoreboardResultListItem extends ConstraintLayout {

	public ProfileView profileView;
	public TextView nameTextView;
	public TextView resultTextView;
	public ImageView fistbumpsImageView;
	public ImageView commentsImageView;
	public TextView fistbumpsCountTextView;
	public TextView commentsCountTextView;
	private TextView mBadgeTextView;

	public ScoreboardResultListItem(Context context) {
		super(context);
	}

	public ScoreboardResultListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreboardResultListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must run before any setter or field access, because the public fields stay null until then.
	 */
	public void init() {

		profileView = findViewById(R.id.athleteProfileView);
		nameTextView = findViewById(R.id.textViewAthleteName);
		resultTextView = findViewById(R.id.textViewResult);
		fistbumpsImageView = findViewById(R.id.imageViewFistbumpIcon);
		commentsImageView = findViewById(R.id.imageViewCommentIcon);
		fistbumpsCountTextView = findViewById(R.id.textViewFistbumpsCount);
		commentsCountTextView = findViewById(R.id.textViewCommentsCount);
		mBadgeTextView = findViewById(R.id.textViewBadge);

	}

	public void setFistbumpCount(int count, boolean fistbumped) {
		// Only exactly zero hides the icon and number, so any other value, including a negative
		// one, is shown. At zero the highlight is left alone, so the hidden views keep their last
		// image and color.
		if (count == 0) {
			fistbumpsImageView.setVisibility(GONE);
			fistbumpsCountTextView.setVisibility(GONE);
		} else {

			fistbumpsImageView.setVisibility(VISIBLE);
			fistbumpsCountTextView.setVisibility(VISIBLE);
			fistbumpsCountTextView.setText(Integer.toString(count));

			// For example, setFistbumpCount(3, true) shows "3" with the pink icon and
			// accent-colored text.
			setFistbumpViewsHighight(fistbumped);
		}
	}

	public void setCommentsCount(int count) {

		// Same rule as fistbumps: only zero hides the comment icon and count.
		if (count == 0) {
			commentsImageView.setVisibility(GONE);
			commentsCountTextView.setVisibility(GONE);

		} else {
			commentsImageView.setVisibility(VISIBLE);
			commentsCountTextView.setVisibility(VISIBLE);
			commentsCountTextView.setText(Integer.toString(count));
		}
	}

	// Takes boolean variable (if user fistbumped). If true it shows highlight fistbump image and highlights the count in pink.
	public void setFistbumpViewsHighight(boolean highlight) {

		if (highlight) {
			// Uses the fixed sugar_accent resource, not SugarColorManager's current accent, so an
			// affiliate color does not change this highlight.
			fistbumpsImageView.setImageResource(R.drawable.fb_pink_12_3x);
			fistbumpsCountTextView.setTextColor(getResources().getColor(R.color.sugar_accent));
		}

		// Exactly one of the two branches runs, so each call sets both the image and the text
		// color.
		if (!highlight) {
			fistbumpsImageView.setImageResource(R.drawable.fb_black_12_3x);
			fistbumpsCountTextView.setTextColor(getResources().getColor(R.color.black_secondary));
		}
	}

	public void setBadgeText(String text, boolean visible) {

		// Text and visibility are set independently, so the text is updated even when visible is
		// false.
		mBadgeTextView.setText(text);
		mBadgeTextView.setVisibility(visible ? VISIBLE : GONE);

	}

}
