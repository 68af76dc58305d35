/*
 * Shows one workout in a list. init finds the track, title, description and result views, colors
 * the result texts with the app's current accent color and hides the PR icon. The setters then
 * fill in the parts and show or hide them, and the PR icon is tied to the result area.
 */
package com.calsavan.sugarwod.ui.workout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.util.SugarColorManager;

public class WorkoutListItem extends ConstraintLayout {

	private TextView mTrackTextView;
	private TextView mWorkoutTitleTextView;

	private TextView mWorkoutDescriptionTextView;

	private View mResultView;
	private TextView mResultTextView;
	private TextView mResultDescriptionTextView;
	private ImageView mPRImageView;

	public WorkoutListItem(Context context) {
		super(context);
	}

	public WorkoutListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkoutListItem(Context context, AttributeSet attrs,
						   int defStyle) {
		super(context, attrs, defStyle);
	}


	public void init() {
		mTrackTextView = (TextView) findViewById(R.id.textViewTrack);
		mWorkoutTitleTextView = (TextView) findViewById(R.id.textViewWorkoutTitle);
		mWorkoutDescriptionTextView = (TextView) findViewById(R.id.textViewWorkoutDescription);

		mResultView = findViewById(R.id.viewYourResult);
		mResultTextView = (TextView) findViewById(R.id.textViewResult);
		mResultDescriptionTextView = (TextView) findViewById(R.id.textViewResultDescription);
		mPRImageView = (ImageView) findViewById(R.id.imageViewPR);

		// The color is read once from SugarColorManager, and the row does not listen for changes,
		// so a new accent reaches it only through another init.
		mResultTextView.setTextColor(SugarColorManager.getInstance().getAccentColor());
		mResultDescriptionTextView.setTextColor(SugarColorManager.getInstance().getAccentColor());

		// The PR icon starts hidden until showPR(true) is called.
		showPR(false);
	}

	public void setTrackText(String trackText) {
		mTrackTextView.setText(trackText);
	}

	public void setWorkoutTitleText(String filename) {
		mWorkoutTitleTextView.setText(filename);
	}

	public void setWorkoutDescriptionText(String descriptionText) {
		mWorkoutDescriptionTextView.setText(descriptionText);

	}

	/**
	 * This only changes visibility, so the description text stays set while hidden.
	 */
	public void showWorkoutDescription(boolean show) {
		mWorkoutDescriptionTextView.setVisibility(show ? VISIBLE : GONE);
	}

	public void showResult(boolean show) {
		mResultView.setVisibility(show ? VISIBLE : GONE);
		// Hiding the result also hides the PR icon, so it never shows without a result. Showing
		// the result does not bring it back, so call showPR(true) after showResult(true) when it
		// is needed.
		if (!show) {
			showPR(false);
		}
	}

	public void setResultText(String resultText) {
		mResultTextView.setText(resultText);
	}

	public void setResultDescriptionText(String resultDescriptionText) {
		mResultDescriptionTextView.setText(resultDescriptionText);
	}

	public void showPR(boolean show) {
		mPRImageView.setVisibility(show ? VISIBLE : GONE);

	}

}
