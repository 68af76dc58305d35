package com.calsavan.sugarwod.ui.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.FeedItem;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.shared.ImagePicker;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import junit.framework.Assert;

public class FeedItemEditorActivity extends SugarActivity implements TextWatcher {

    /**
     * Tag for log output; onTextChanged and saveComplete write through it.
     */
    public static final String TAG = "FeedItemEditorActivity";
    public static final String EXTRA_OPEN_PHOTO = "extra_open_photo";

    public static final String EXTRA_ALLOW_PHOTO = "extra_allow_photo";
    public static final String EXTRA_ORIGINAL_STRING = "extra_original_string";
    public static final String EXTRA_CURRENT_STRING = "extra_current_string";
    public static final String EXTRA_STREAM_ACTIVITY = "extra_stream_activity";

    private static final int FEED_ITEM_IMAGE_WIDTH = 640;
    private static final int FEED_ITEM_IMAGE_HEIGHT = 640;

    /**
     * If the user can remove/add a photo
     */
    private boolean mAllowPhoto = false;

    /**
     * If the editor opens to adding a photo
     */
    private boolean mDefaultToPhoto = false;

    /**
     * The User ID of the currently logged-in athlete.
     */
    private String mAthleteId;

    /**
     * The Name of the currently logged-in athlete.
     */
    private String mAthleteName;

    /**
     * The URL of the currently logged-in athlete profile photo.
     */
    private String mProfileURL;

    /**
     * The ObjectId of the FeedItem (if available).
     */
    private String mFeedItemId;

    /**
     * The message text as it was before editing.
     */
    private String mOriginalString;

    private boolean mHasPhotoChanged = false;

    /**
     * If the editor should be filled with the original string on the next start.
     */
    private boolean mShowOriginalString = false;

    private boolean mIsCreatingNew = false;

    /**
     * The FeedItem being edited
     */
    private FeedItem mFeedItem;

    private Bitmap mLocalPhotoBitmap;
    private String mRemotePhotoURL;

    private ImageView mPhotoImageView;
    private EditText mMessageEditText;

    private TextView mCameraTextView;
    private ImageView mCameraImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAlternameContentViewId = R.layout.activity_feed_item_editor;
        super.onCreate(savedInstanceState);

        Bundle savedBundle;

        if (savedInstanceState == null) {
            savedBundle = getIntent().getExtras();
        } else {
            savedBundle = savedInstanceState;
        }

        // On first launch the values come from the intent extras; after recreation they come from
        // the state written in onSaveInstanceState. Either source must carry athId and athName, or
        // the asserts below fail.
        mAthleteId = savedBundle.getString("athId");
        mAthleteName = savedBundle.getString("athName");
        mProfileURL = savedBundle.getString("url");
        mDefaultToPhoto = savedBundle.getBoolean(EXTRA_OPEN_PHOTO, false);
        // An absent extra means photos are allowed, unlike the field's initial value of false.
        mAllowPhoto = savedBundle.getBoolean(EXTRA_ALLOW_PHOTO, true);

        Assert.assertNotNull("Missing athId.", mAthleteId);
        Assert.assertNotNull("Missing ath name.", mAthleteName);

        // Load the original string
        mOriginalString = savedBundle.getString(EXTRA_ORIGINAL_STRING, "");
        mShowOriginalString = (savedInstanceState == null);

        // Check for an included FeedItemId
        mFeedItemId = savedBundle.getString("fiId", null);
        // No fiId means a new post. This flag is reported back as didCreate in saveComplete.
        mIsCreatingNew = (mFeedItemId == null);

        createToolbar();

        ProfileView profileView = (ProfileView) findViewById(R.id.athleteProfileView);
        profileView.setProfileInfo(mAthleteName, mProfileURL);

        TextView textViewName = (TextView) findViewById(R.id.textViewName);
        textViewName.setText(mAthleteName);

        TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDate.setText(Util.displayDateTimeShort(new Date()));

        mCameraTextView = (TextView) findViewById(R.id.textViewCamera);
        mCameraImageView = (ImageView) findViewById(R.id.imageViewCamera);

        if (mAllowPhoto) {
            mCameraImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraClicked();
                }
            });
            mCameraTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraClicked();
                }
            });
            mCameraTextView.setTextColor(SugarColorManager.getInstance().getPrimaryColor());
            mCameraImageView.setColorFilter(SugarColorManager.getInstance().getPrimaryColor());
        } else {
            mCameraTextView.setVisibility(View.GONE);
            mCameraImageView.setVisibility(View.GONE);
        }

        mMessageEditText = (EditText) findViewById(R.id.editTextMessage);
        mPhotoImageView = (ImageView) findViewById(R.id.imageViewPhoto);

        setTitle(R.string.feed_item_editor_title);
        // Restores in-progress text after recreation. On first launch onStart may overwrite it with
        // the original string.
        mMessageEditText.setText(savedBundle.getString(EXTRA_CURRENT_STRING, ""));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first start only, so a non-empty original string fills the editor once and
        // text edited or restored from saved state is kept.
        if (mShowOriginalString && mOriginalString != null && mOriginalString.length() > 0) {
            mMessageEditText.setText(mOriginalString);
        }
        mShowOriginalString = false;

        // Cleared after one use so the picker opens only once. onStart runs again when the picker
        // returns.
        if (mDefaultToPhoto) {
            addPhoto();
            mDefaultToPhoto = false;
        }

        // Fetches while no item is held. The fetched message and photo URL replace the current ones
        // via updateAllViews.
        if (mFeedItemId != null && mFeedItem == null) {
            fetchFeedItem();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("athId", mAthleteId);
        bundle.putString("athName", mAthleteName);
        bundle.putString("url", mProfileURL);
        bundle.putString(EXTRA_CURRENT_STRING, mMessageEditText.getText().toString());
        bundle.putString(EXTRA_ORIGINAL_STRING, mOriginalString);
        bundle.putString("fiId", mFeedItemId);
        // Written as false so a recreated editor never reopens the picker by itself.
        bundle.putBoolean(EXTRA_OPEN_PHOTO, false);

        // Important: call through to super method!
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void upClicked() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick or crop is passed to super and leaves the photo state
        // untouched.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // An image was picked: crop it
                case 9162:
                    ImagePicker.beginCrop(this, resultCode, data, FEED_ITEM_IMAGE_WIDTH, FEED_ITEM_IMAGE_HEIGHT);
                    break;

                // The crop finished
                case 6709:
                    // The crop is requested at 640x640, the same size the photo view is kept
                    // square for.
                    Bitmap croppedBitmap = ImagePicker.getImageCropped(this, resultCode, data, ImagePicker.ResizeType.FIXED_SIZE, FEED_ITEM_IMAGE_WIDTH, FEED_ITEM_IMAGE_HEIGHT);
                    // ImagePicker has already reported an image that it could not read; the photo
                    // stays as it was.
                    if (croppedBitmap == null) {
                        break;
                    }
                    mLocalPhotoBitmap = croppedBitmap;
                    // Marks the photo for upload in saveFeedItemPhotoIfNecessary.
                    mHasPhotoChanged = true;
                    updatePhotoImageViews();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the discard check rather than finishing directly.
        cancelClicked();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feed_item_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_post:
                saveClicked();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchFeedItem() {
        ParseQuery<FeedItem> query = new ParseQuery<>(FeedItem.class);
        query.getInBackground(mFeedItemId, new GetCallback<FeedItem>() {
            @Override
            public void done(final FeedItem feedItem, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Holding the fetched object makes a later save update it instead of creating
                    // a new item.
                    mFeedItem = feedItem;
                    // Text already changed, typed or restored after recreation, is kept.
                    boolean keepEditedText = hasMessageBeenModified();

                    if (mFeedItem.hasPhoto()) {
                        mRemotePhotoURL = mFeedItem.getPhotoURL();
                    }

                    if (mFeedItem.hasMessage()) {
                        mOriginalString = mFeedItem.getMessage();
                    }

                    if (keepEditedText) {
                        updatePhotoImageViews();
                    } else {
                        updateAllViews();
                    }
                }
            }
        });
    }

    /**
     * Compares the original message to the one the user is actively editing.
     *
     * @return True if the user has modified the message.
     */
    private boolean hasMessageBeenModified() {
        // Only the edited text is trimmed. Original "Hi" and text "Hi  " count as unmodified, but
        // an original with trailing spaces always counts as modified. An empty original with an
        // empty field counts as unmodified.
        return !mMessageEditText.getText().toString().trim().equals(mOriginalString);
    }

    private boolean hasImageBeenModified() {
        return mHasPhotoChanged;
    }

    private String getMessage() {
        return mMessageEditText.getText().toString().trim();
    }

    /**
     * Refreshes the message and photo views.
     */
    private void updateAllViews() {
        updateMessageViews();
        updatePhotoImageViews();
    }

    private boolean hasPhoto() {
        // A local bitmap takes precedence over the remote URL when the view is drawn.
        return (mLocalPhotoBitmap != null || mRemotePhotoURL != null);
    }

    /**
     * The same control toggles between adding and removing, depending on whether any photo is
     * shown.
     */
    private void cameraClicked() {
        if (hasPhoto()) {
            removePhoto();
        } else {
            addPhoto();
        }
    }

    private void removePhoto() {
        mLocalPhotoBitmap = null;
        mRemotePhotoURL = null;
        // Flagged as changed so that saving an existing item clears its stored photo.
        mHasPhotoChanged = true;
        updatePhotoImageViews();
    }

    private void addPhoto() {
        ImagePicker.pickImage(this);
    }

    private void updatePhotoImageViews() {
        int width = mPhotoImageView.getLayoutParams().width;
        // Height is set from the layout width to keep the photo square.
        mPhotoImageView.getLayoutParams().height = width;

        if (mLocalPhotoBitmap != null) {
            BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), mLocalPhotoBitmap);
            mPhotoImageView.setImageDrawable(photoDrawable);
            mPhotoImageView.setVisibility(View.VISIBLE);

        } else if (mRemotePhotoURL != null) {
            Glide.with(mContext).load(mRemotePhotoURL).centerCrop().into(mPhotoImageView);
            mPhotoImageView.setVisibility(View.VISIBLE);

        } else {
            mPhotoImageView.setImageDrawable(null);
            mPhotoImageView.setVisibility(View.GONE);
        }

        // The label follows the toggle that cameraClicked performs next.
        int resId = (hasPhoto() ? R.string.whiteboard_settings_remove_photo : R.string.whiteboard_settings_add_photo);
        mCameraTextView.setText(resId);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, mMessageEditText.getText().toString().trim());
    }

    /**
     * Shows the original message in the editor, if there is one.
     */
    private void updateMessageViews() {
        if (mOriginalString != null && mOriginalString.length() > 0) {
            mMessageEditText.setText(mOriginalString);
        }
    }

    private void cancelClicked() {
        // Nothing changed, so the item closes without asking.
        if (!hasMessageBeenModified() && !hasImageBeenModified()) {
            // User has not modified anything
            cancelEditingConfirmed();
            return;
        }

        AlertDialog.Builder builder = new SugarDialogBuilder(this);
        builder.setTitle(R.string.discard_your_changes);
        // Continue editing only dismisses the dialog and keeps the editor open.
        builder.setPositiveButton(R.string.button_continue_editing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no-op
            }
        });
        builder.setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelEditingConfirmed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void cancelEditingConfirmed() {
        // User has confirmed to discard their changes. Return to the calling activity.
        finish();
    }

    private void saveClicked() {
        // Save the feed item to Parse and update the UI.
        createOrUpdateFeedItemMessage();
    }

    private void createOrUpdateFeedItemMessage() {
        showProgressDialog(R.string.dialog_posting);

        // New items take their affiliate, athlete and display name from the app's current session,
        // not from the athId extra.
        if (mFeedItem == null) {
            mFeedItem = new FeedItem();
            mFeedItem.setAffiliate(SugarWODApp.getInstance().getCurrentAffiliate());
            mFeedItem.setAthlete(SugarWODApp.getInstance().getCurrentAthlete());
            mFeedItem.setAthleteDisplayName(SugarWODApp.getInstance().getCurrentAthlete().fullName());
        } else {
            // The photo is cleared only when it was removed and not replaced. A replacement is
            // attached after upload instead.
            if (hasImageBeenModified() && mLocalPhotoBitmap == null) {
                // If an image was removed, delete the reference from DB
                mFeedItem.setPhoto(null);
            }
        }

        // An empty or whitespace-only message is stored as null, not as "".
        String message = (getMessage().length() > 0) ? getMessage() : null;
        mFeedItem.setMessage(message);

        // Update the Feed Item in Parse.
        mFeedItem.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    dismissProgressDialog();
                    handleParseError(e);
                } else {
                    saveFeedItemPhotoIfNecessary();
                }
            }
        });
    }

    private void saveFeedItemPhotoIfNecessary() {
        if (hasImageBeenModified() && mLocalPhotoBitmap != null) {
            // Upload the new local photo to Parse, then attach it to the feed item.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 90. The bitmap is already cropped to 640x640.
            mLocalPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            String currentAthleteId = SugarWODApp.getInstance().getCurrentAthlete().getObjectId();
            // The filename depends only on the athlete, so every feed photo by the same athlete
            // shares it. For example, id "abc" gives "abc_feed.jpg".
            String photoFilename = currentAthleteId + "_feed.jpg";

            final ParseFile imageFile = new ParseFile(photoFilename, stream.toByteArray());
            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        dismissProgressDialog();
                        handleParseError(e);
                    } else {
                        saveFeedItemPhoto(imageFile);
                    }
                }
            });
        } else {
            // No new image file to upload
            saveComplete();
        }
    }

    private void saveFeedItemPhoto(ParseFile imageFile) {
        // Attach the uploaded image to the feed item and save it in Parse.
        mFeedItem.setPhoto(imageFile);
        mFeedItem.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                if (e != null) {
                    dismissProgressDialog();
                    handleParseError(e);
                } else {
                    saveComplete();
                }
            }
        });
    }

    private void saveComplete() {
        dismissProgressDialog();

        // Update the feed item in the activity calling this
        Log.d(TAG, mFeedItem.asStreamActivity().toString());
        Intent result = new Intent();
        result.putExtra("didCreate", mIsCreatingNew);
        // didEdit is always true and didDelete always false here. This editor never deletes.
        result.putExtra("didEdit", true);
        result.putExtra("didDelete", false);
        // The caller receives the saved item as a stream activity so it can update its list
        // without refetching.
        result.putExtra(EXTRA_STREAM_ACTIVITY, mFeedItem.asStreamActivity());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

}
