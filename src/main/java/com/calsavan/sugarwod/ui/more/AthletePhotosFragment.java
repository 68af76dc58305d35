/*
 * Shows the cover and profile images of the athlete whose id arrives under the "athId" key, and
 * lets the user replace either one with a picked image. A click on either image or its button
 * records the target in mProfileOrCoverImage and starts ImagePicker. onActivityResult then sends a
 * cover straight to upload and passes a profile through a crop step first. Each upload compresses
 * the image to JPEG, saves a ParseFile, sets it on the athlete by id, broadcasts a refresh notice
 * and fetches the athlete again so updatePhotoViews redraws. fetchAthlete also runs on every
 * onStart.
 */
package com.calsavan.sugarwod.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.ImagePicker;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * Fragment for updating profile/cover photos
 */
public class AthletePhotosFragment extends SugarTabFragment {
    private static final String EXTRA_IMAGE_TYPE = "imageType";
    /**
     * Edge length in pixels passed with FIXED_SIZE when the cropped profile image is read.
     */
    private static final int PROFILE_IMAGE_SIZE = 540;
    /**
     * These values are not Android request codes. They only record in mProfileOrCoverImage which
     * image the next picked result belongs to.
     */
    private static final int REQUEST_SELECT_OR_CAPTURE_UNDEFINED = -1;
    private static final int REQUEST_SELECT_OR_CAPTURE_PROFILE = 100;
    private static final int REQUEST_SELECT_OR_CAPTURE_COVER = 101;

    private ProfileView mProfileView;
    private ImageView mCoverImageView;
    private Athlete mAthlete;
    private String mAthleteId;
    /**
     * Set by profileClicked or coverClicked just before the picker opens, and read when the picked
     * image comes back. While it is UNDEFINED, a picked image matches neither case in
     * onActivityResult and is ignored.
     */
    private int mProfileOrCoverImage = REQUEST_SELECT_OR_CAPTURE_UNDEFINED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, and both must carry the id under "athId" or
        // the asserts fail.
        if(savedInstanceState == null)  {
            savedInstanceState = getArguments();
        }

        Assert.assertNotNull("Arguments required for SugarFragment", savedInstanceState);
        mAthleteId = savedInstanceState.getString("athId");
        Assert.assertNotNull(mAthleteId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching on each start refreshes the images whenever the screen becomes visible again,
        // including after returning from another activity such as the picker.
        fetchAthlete();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the id under the same key onCreate reads, so a recreated fragment finds it in its
        // saved state.
        savedInstanceState.putString("athId", mAthleteId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_athlete_photos, container, false);

        mProfileView = (ProfileView) view.findViewById(R.id.athleteProfileView);
        mCoverImageView = (ImageView) view.findViewById(R.id.imageViewAthleteCover);

        // Tapping an image or its button below leads to the same handler.
        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClicked();
            }
        });

        mCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverClicked();
            }
        });

        Button buttonProfile = (Button) view.findViewById(R.id.buttonProfile);
        buttonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClicked();
            }
        });

        Button buttonCover = (Button) view.findViewById(R.id.buttonCover);
        buttonCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverClicked();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks and crops are passed to the base class, and nothing is
        // uploaded.
        if(resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode)  {
            // Image picked
            case 9162 :
                // A picked image goes to cropping only for the profile target; a cover image is
                // read and uploaded directly.
                switch (mProfileOrCoverImage) {
                    case REQUEST_SELECT_OR_CAPTURE_PROFILE:
                        ImagePicker.beginCrop(getActivity(), this, resultCode, intent);
                        break;
                    case REQUEST_SELECT_OR_CAPTURE_COVER:
                        coverImageSelected(ImagePicker.getImageFromResult(getActivity(), resultCode, intent));
                        break;
                    }
                break;
            // Image cropped
            case 6709:
                // Only the profile path starts a crop, so a crop result is always treated as a
                // profile image and resized to a fixed 540-pixel size.
                profileImageSelectedAndCropped(ImagePicker.getImageCropped(
                        getActivity(), resultCode, intent, ImagePicker.ResizeType.FIXED_SIZE,
                        PROFILE_IMAGE_SIZE));
                break;
            default :
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.your_photos);
    }

    //region Helpers

    private void fetchAthlete() {
        ParseQuery<Athlete> query = new ParseQuery<>(Athlete.class);
        // Only the name fields, which fullName uses, and the two image files are loaded.
        query.selectKeys(Arrays.asList(
                "firstName",
                "lastName",
                "profileImageFile",
                "coverImageFile"));
        // Always hit the network
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getInBackground(mAthleteId, new GetCallback<Athlete> () {
            @Override
            public void done(Athlete athlete, ParseException e) {
                // The error is not checked. On failure athlete is null, so the cover falls back to
                // the placeholder and the profile view keeps its content. A screen since left
                // draws nothing.
                mAthlete = athlete;
                // The callback can arrive after the fragment has left its activity, so views are
                // touched only while it is still added.
                if (isAdded()) {
                    updatePhotoViews();
                }
            }
        });
    }

    private void updatePhotoViews() {
        // Cover Image
        if(mAthlete != null && mAthlete.getCoverImageFile() != null) {
            String url = mAthlete.getCoverImageFile().getUrl();
            // Glide.with(this) ties the load to the fragment's lifecycle, and centerCrop fills the
            // view and trims the overflow.
            Glide.with(this).load(url).centerCrop().into(mCoverImageView);
        } else {
            mCoverImageView.setImageResource(R.drawable.landscape_placeholder);
        }
        // Profile Image
        if (mAthlete != null) {
            mProfileView.setProfileInfo(mAthlete.fullName(), mAthlete.getProfileImageFile());
        }
    }

    private void profileClicked() {
        mProfileOrCoverImage = REQUEST_SELECT_OR_CAPTURE_PROFILE;
        ImagePicker.pickImage(getActivity(), this);
    }

    private void coverClicked() {
        mProfileOrCoverImage = REQUEST_SELECT_OR_CAPTURE_COVER;
        ImagePicker.pickImage(getActivity(), this);
    }

    private void profileImageSelectedAndCropped(final Bitmap bitmap) {
        // ImagePicker has already reported an image that it could not read.
        if (bitmap == null) {
            return;
        }
        showProgressDialog(R.string.dialog_saving_photo);

        // Save a compressed JPEG
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // Quality 90 JPEG. The file is named after the signed-in user's object id, while the image
        // is attached to the athlete with id mAthleteId.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapStream);
        final String imageName = SugarUser.getCurrentUser().getObjectId() + "_profile.jpg";
        byte[] imageData = bitmapStream.toByteArray();

        final ParseFile imageFile = new ParseFile(imageName, imageData);
        // The file must finish uploading before it is set on the athlete, so the athlete save runs
        // inside this callback.
        imageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // An athlete with only an id is enough here as we're just writing one field
                Athlete athlete = Athlete.createWithoutData(Athlete.class, mAthleteId);
                athlete.setProfileImageFile(imageFile);
                athlete.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            handleParseError(e);
                            return;
                        }

                        // The broadcast goes through the app context so other in-process receivers
                        // of this action can reload the athlete. fetchAthlete then redraws this
                        // screen, and the progress dialog closes.
                        Intent intent = new Intent("NOTIFICATION_ATHLETE_REQUIRES_REFRESH");
                        LocalBroadcastManager.getInstance(SugarWODApp.getInstance()).sendBroadcast(intent);

                        fetchAthlete();
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    private void coverImageSelected(final Bitmap bitmap) {
        // ImagePicker has already reported an image that it could not read.
        if (bitmap == null) {
            return;
        }
        // Unlike the profile path, the chosen bitmap is shown at once, before any upload; the
        // refetch after saving replaces it with the stored file.
        mCoverImageView.setImageBitmap(bitmap);
        showProgressDialog(R.string.dialog_saving_photo);

        // Save a compressed JPEG
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapStream);
        final String imageName = SugarUser.getCurrentUser().getObjectId() + "_cover.jpg";
        byte[] imageData = bitmapStream.toByteArray();

        final ParseFile imageFile = new ParseFile(imageName, imageData);
        imageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // An athlete with only an id is enough here as we're just writing one field
                Athlete athlete = Athlete.createWithoutData(Athlete.class, mAthleteId);
                athlete.setCoverImageFile(imageFile);
                athlete.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            handleParseError(e);
                            return;
                        }

                        Intent intent = new Intent("NOTIFICATION_ATHLETE_REQUIRES_REFRESH");
                        LocalBroadcastManager.getInstance(SugarWODApp.getInstance()).sendBroadcast(intent);

                        fetchAthlete();
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    //endregion
}
