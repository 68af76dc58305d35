/*
 * Shows one feed item: its message or photo in a list header, its fist bumps, and its comments as
 * list rows below, with actions to fist bump, comment, delete comments, and edit or delete the
 * item. Each onResume reloads the item, its fist bumps and its comments through three separate
 * background requests, and each callback redraws only its own part of the screen. Changes go
 * through Parse cloud functions and are followed by a refetch rather than local edits to the
 * lists. A hasBeenDirtied flag records any change, and the back button or a delete reports it to
 * the caller through the result intent.
 */
package com.calsavan.sugarwod.ui.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchQuery;
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchTarget;
import com.calsavan.sugarwod.dataaccess.comments.CommentSource;
import com.calsavan.sugarwod.model.Comment;
import com.calsavan.sugarwod.model.FeedItem;
import com.calsavan.sugarwod.model.Fistbump;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.comment.CommentListItem;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import kotlin.Unit;

public class FeedItemViewActivity extends SugarActivity implements TextWatcher {
	public static final String tag = "FeedItemViewActivity";

	/**
	 * Required intent extra "fiId"; every query and cloud call on this screen is keyed on it.
	 */
	private String mFeedItemId;
	/**
	 * The owner's id comes first from the "athId" extra and is replaced by the loaded item's
	 * athlete. onPrepareOptionsMenu compares it with the current athlete.
	 */
	private String mAthleteId;
	private String mAthleteName;

	private ListView mListView;
	private LinearLayout mHeaderView;
	private LinearLayout mFooterView;

	/**
	 * Set once the item, a fist bump or a comment changes. Read only by onBackPressed to decide
	 * whether to return a "didEdit" result.
	 */
	private boolean hasBeenDirtied;
	
	private ImageView mPhotoImageView;
	private TextView mMessageTextView;
	private ImageView mFistbumpsIconImageView;
	private TextView mFistbumpsCountTextView;
	private TextView mFistbumpersTextView;
	/**
	 * True shows at most six fist bumper names. Tapping the names flips it and redraws the fist
	 * bump line.
	 */
	private boolean isFistbumpersCollapsed;
	private EditText mCommentEditText;
	private Button mCommentAddButton;

	/**
	 * Null until fetchFeedItem's first callback. The fist bump and comment actions check it,
	 * because their payloads read its id, photo flag and owner.
	 */
	private FeedItem theFeedItem;
	private List<Fistbump> theFistbumps;
	private List<Comment> theComments;
	private CommentListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the layout id is already in place when the superclass
		// call runs.
		mAlternameContentViewId = R.layout.activity_feeditem_view;

		super.onCreate(savedInstanceState);

		this.hasBeenDirtied = false;
		
		this.mFeedItemId = getIntent().getStringExtra("fiId");
		this.mAthleteId = getIntent().getStringExtra("athId");
		this.mAthleteName = getIntent().getStringExtra("athName");

		// Fails fast with an AssertionFailedError when the launching intent omits the feed item
		// id.
		Assert.assertNotNull(mFeedItemId);

		createToolbar();
		setTitle(mAthleteName);

		mListView = (ListView)findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view added below takes list position 0. The comment rows therefore
				// start at 1, and position-1 maps a row back to theComments.
				if (position == 0) {
					// header, do nothing
					return;
				}
				Comment comment = theComments.get(position-1);
				commentClicked(comment);
			}
		});

		mHeaderView = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_feeditemview_header, mListView, false);
		mMessageTextView = mHeaderView.findViewById(R.id.textViewMessage);
		mPhotoImageView = mHeaderView.findViewById(R.id.imageViewPhoto);
		mPhotoImageView.setOnClickListener((View v)-> { photoClicked(); });
		mFistbumpsIconImageView = mHeaderView.findViewById(R.id.imageViewFistbumpsIcon);
		mFistbumpsCountTextView = mHeaderView.findViewById(R.id.textViewFistbumpsCount);
		mFistbumpersTextView = mHeaderView.findViewById(R.id.textViewFistbumpers);
		// Cleared until fetchFistbumps fills them, so no stale layout text shows while loading.
		mFistbumpsCountTextView.setText(null);
		mFistbumpersTextView.setText(null);

		mFooterView = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_feeditemview_footer, mListView, false);
		mCommentEditText = findViewById(R.id.editTextComment);
		mCommentAddButton = findViewById(R.id.buttonAddComment);
		updatePostCommentButton();

		this.isFistbumpersCollapsed = true;

		// Added before any adapter is set, so the header is in place when updateCommentsView
		// attaches one.
		mListView.addHeaderView(mHeaderView);

		mFistbumpersTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFistbumpersCollapsed = !isFistbumpersCollapsed;
				updateFistbumpsView();
			}
		});
		mFistbumpsIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Made unclickable at once to block a double tap while the request is being sent.
				// addFistbumpClicked turns it back on only if the item has not loaded yet.
				mFistbumpsIconImageView.setClickable(false);
				addFistbumpClicked();
			}
		});
		mCommentEditText.addTextChangedListener(this);
		mCommentEditText.clearFocus();
		mCommentAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCommentClicked();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// All three loads run again on every resume, so edits made in another screen show when the
		// user returns. Each shows progress and hides it in its own callback.
		fetchFeedItem();
		fetchFistbumps();
		fetchComments();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feed_item, menu);

		MenuItem editItem = menu.findItem(R.id.action_edit);
		// Hidden by default; onPrepareOptionsMenu shows it again only for the item's owner.
		editItem.setVisible(false);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SugarWODApp app = SugarWODApp.getInstance();

		// Uses mAthleteId, which fetchFeedItem replaces with the loaded owner's id and then calls
		// supportInvalidateOptionsMenu so this runs again.
		if (app.isCurrentAthleteId(mAthleteId)) {
			MenuItem editItem = menu.findItem(R.id.action_edit);
			editItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit:
				editFeedItemClicked();
				return true;
			case R.id.action_delete:
				deleteFeedItemClicked();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With no change, the normal back behaviour runs. Otherwise the caller gets RESULT_OK with
		// didEdit=true, so it can refresh its own list.
		if (!hasBeenDirtied) {
			super.onBackPressed();
		} else {
			Intent data = new Intent();
			data.putExtra("didEdit", true);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void activityRequestWorkoutResultDidEdit() {
		super.activityRequestWorkoutResultDidEdit();
		// Called when a workout result edit comes back. The item is marked changed and reloaded so
		// the header shows the edited content.
		hasBeenDirtied = true;
		fetchFeedItem();
	}

	// UI

	private void fetchFeedItem() {
		showIndeterminateProgress();

		ParseQuery<FeedItem> query = new ParseQuery(FeedItem.class);
		// NETWORK_ONLY skips the Parse query cache, so a reload after an edit always gets the
		// server copy.
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		query.getInBackground(mFeedItemId, new GetCallback<FeedItem>() {
			public void done(FeedItem item, ParseException e) {
				hideIndeterminateProgress();

				if (e != null) {
					handleParseError(e);
					return;
				}

				theFeedItem = item;

				// The owner and name from the server replace those from the intent, which may be
				// missing or out of date.
				mAthleteId = theFeedItem.getAthlete().getObjectId();
				mAthleteName = theFeedItem.getAthleteDisplayName();
				updateTitleView();
				updateFeedItemViews();
				supportInvalidateOptionsMenu();
			}
		});
	}

	private void fetchFistbumps() {
		showIndeterminateProgress();

		ParseQuery<Fistbump> query = new ParseQuery(Fistbump.class);
		// Matches fist bumps by a pointer built from the id alone, without loading the FeedItem
		// object first.
		query.whereEqualTo("feedItem", ParseObject.createWithoutData(FeedItem.class, mFeedItemId));
		query.orderByDescending("date");
		// Only the two fields read when showing names and checking the current athlete are
		// downloaded.
		query.selectKeys(Arrays.asList("fistbumper", "fistbumperDisplayName"));
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		query.findInBackground(new FindCallback<Fistbump>() {
			@Override
			public void done(List<Fistbump> items, ParseException e) {
				hideIndeterminateProgress();

				if (e != null) {
					handleParseError(e);
					return;
				}

				theFistbumps = items;

				updateFistbumpsView();
			}
		});
	}

	private void fetchComments() {
		showIndeterminateProgress();

		CommentFetchTarget fetchTarget = new CommentFetchTarget(CommentSource.FEED_ITEM, mFeedItemId, null, null, null);
		CommentFetchQuery fetchQuery = new CommentFetchQuery("", null, fetchTarget);
		// The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
		DataProvider.getCommentFetcher().fetchComments(fetchQuery, (comments, error) -> {
			hideIndeterminateProgress();

			// Only a ParseException goes to handleParseError; any other outcome rebuilds the list
			// from comments.
			if (error instanceof ParseException) {
				handleParseError((ParseException) error);
			} else {
				theComments = new ArrayList<Comment>();
				for(Object o : comments){
					Comment comment = (Comment)o;
					theComments.add(comment);
				}
				updateCommentsView();
				// Also closes the progress dialog opened by addCommentClicked or deleteComment,
				// since both end by calling this method.
				dismissProgressDialog();
			}
			return Unit.INSTANCE;
		});
	}

	private void updateTitleView() {
		setTitle(mAthleteName);
		// The subtitle uses the item's Parse creation time in the short date format.
		setSubtitle(Util.displayDateShort(theFeedItem.getCreatedAt()));
	}

	private void updateFeedItemViews() {
		if (theFeedItem.hasMessage()) {
			// Short messages are shown larger in the secondary colour. For example, a 30-character
			// message gets 20sp, and a 120-character one gets 16sp in the primary colour.
			if (theFeedItem.getMessage().length() < 50) {
				mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				mMessageTextView.setTextColor(getResources().getColor(R.color.black_secondary));
			} else {
				mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mMessageTextView.setTextColor(getResources().getColor(R.color.black_primary));
			}
			mMessageTextView.setText(theFeedItem.getMessage());
			mMessageTextView.setVisibility(View.VISIBLE);
		} else {
			mMessageTextView.setVisibility(View.GONE);
		}

		if (theFeedItem.hasPhoto()) {
			// Glide loads the photo in the background and center-crops it into the header image.
			Glide.with(this).load(theFeedItem.getPhotoURL()).centerCrop().into(mPhotoImageView);
			mPhotoImageView.setVisibility(View.VISIBLE);
		} else {
			// The drawable is cleared so a photo from an earlier load does not stay after the item
			// loses its photo.
			mPhotoImageView.setImageDrawable(null);
			mPhotoImageView.setVisibility(View.GONE);
		}
	}

	private void updateFistbumpsView() {
		// Reads theFistbumps, so it expects fetchFistbumps to have stored a list first.
		// Highlighting also sets whether the icon can be clicked.
		boolean hasFistbumped = Fistbump.hasAthleteFistbumped(theFistbumps, SugarWODApp.getInstance().getCurrentAthlete());
		setFistbumpViewsHighight(hasFistbumped);

		Integer fistbumpersCount = theFistbumps.size();
		// The plural string is used for every count but 1, including 0, e.g. "0" plus the plural
		// label.
		String label = getString(fistbumpersCount == 1 ? R.string.fist_bump_singular : R.string.fist_bumps_plural);
		mFistbumpsCountTextView.setText(fistbumpersCount.toString() + " " + label);
		mFistbumpsCountTextView.setClickable(true);

		if (fistbumpersCount > 0) {
			StringBuilder fistbumpersStringBuilder = new StringBuilder("");
			fistbumpersStringBuilder.append(fistbumpNameToDisplay(theFistbumps.get(0)));

			// append fistbumper names
			Integer maxShown = isFistbumpersCollapsed ? 6 : 999;
			for (int i = 1; i < Math.min(fistbumpersCount, maxShown); i++) {
				fistbumpersStringBuilder.append(", " + fistbumpNameToDisplay(theFistbumps.get(i)));
			}
			if (fistbumpersCount > maxShown) {
				fistbumpersStringBuilder.append(" and " + (fistbumpersCount - maxShown) + " more.");
			}
			mFistbumpersTextView.setVisibility(View.VISIBLE);
			mFistbumpersTextView.setText(fistbumpersStringBuilder.toString());

			// only allow one fistbump per Feed Item
			boolean alreadyFistbumped = (theFeedItem != null && Fistbump.hasAthleteFistbumped(theFistbumps, SugarWODApp.getInstance().getCurrentAthlete()));
			// Sets clickability again after setFistbumpViewsHighight, adding the condition that
			// the item has loaded.
			mFistbumpsIconImageView.setClickable(!alreadyFistbumped);

		} else {
			mFistbumpersTextView.setVisibility(View.GONE);
			mFistbumpsCountTextView.setClickable(true);
		}
	}

	private void setFistbumpViewsHighight(boolean doHighlight) {
		if (doHighlight) {
			// The pink icon marks that the current athlete has fist bumped, and it stays
			// unclickable because only one fist bump is allowed.
			mFistbumpsIconImageView.setImageResource(R.drawable.fb_pink_12_3x);
			mFistbumpsIconImageView.setClickable(false);
		} else {
			mFistbumpsIconImageView.setImageResource(R.drawable.fb_black_12_3x);
			mFistbumpsIconImageView.setClickable(true);
		}
	}

	private String fistbumpNameToDisplay(Fistbump fistbump) {
		// The current athlete is shown as the localized "you" string instead of their display
		// name.
		if (SugarWODApp.getInstance().isCurrentAthlete(fistbump.getFistbumper())) {
			return getString(R.string.you);
		} else {
			return fistbump.getFistbumperDisplayName();
		}
	}
	
	private void updateCommentsView() {
		// A new adapter is built on each reload instead of updating the old one's list. ListView
		// then rebuilds all rows.
		mAdapter = new CommentListAdapter(this, theComments);
		mListView.setAdapter(mAdapter);
	}

	private class CommentListAdapter extends BaseAdapter {
		public static final String TAG = "CommentListAdapter";

		private Context context;
		private LayoutInflater inflater;

		/**
		 * Holds the same list object that the activity's theComments held when this adapter was
		 * created.
		 */
		private List<Comment> theComments;

		public CommentListAdapter(Context context, List<Comment> comments) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.theComments = comments;
		}

		@Override
		public int getCount() {
			return theComments.size();
		}

		@Override
		public Object getItem(int position) {
			return theComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the item click handler works from the position, not from
			// the id.
			return 0;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Comment comment = (Comment) getItem(position);
			// A recycled row is reused after a cast, since every row comes from the single
			// listitem_comment layout (one view type).
			CommentListItem listItem = (CommentListItem) convertView;

			if (listItem == null) {
				listItem = (CommentListItem) inflater.inflate(R.layout.listitem_comment, null);
			}

			listItem.setGymComment(comment);
			listItem.showDivider(false);

			// Set again on every bind, so a recycled row deletes the comment it now shows, not the
			// one it showed before.
			listItem.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCommentClicked(comment);
				}
			});

			return listItem;
		}
	}

	// Events

	private void editFeedItemClicked() {
		Intent intent = new Intent(this, FeedItemEditorActivity.class);
		// Passes the same three extras this activity reads in onCreate, under the same keys.
		intent.putExtra("fiId", mFeedItemId);
		intent.putExtra("athId", mAthleteId);
		intent.putExtra("athName", mAthleteName);
		startActivity(intent);
	}

	private void deleteFeedItemClicked() {
		AlertDialog.Builder builder = new SugarDialogBuilder(this);
		builder.setTitle(R.string.delete_this_result_question);
		builder.setIcon(android.R.drawable.ic_delete);
		builder.setMessage(R.string.no_undo);
		// Only the positive button deletes; the negative one just closes the dialog.
		builder.setPositiveButton(R.string.button_yes_delete_it, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFeedItem();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				// User cancelled, do nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deleteFeedItem() {
		showProgressDialog(getString(R.string.deleting));

		Map<String, String> params = new HashMap<String, String>();
		// The id comes from the loaded item, so this needs fetchFeedItem to have completed.
		params.put("fiId", theFeedItem.getObjectId());
		ParseCloud.callFunctionInBackground("deleteWorkoutResult_v4", params, new FunctionCallback<Map<String, Object>>() {
			@Override
			public void done(Map<String, Object> result, ParseException e) {
				if (e != null) {
					handleParseError(e);
					return;
				}
				// The progress dialog is closed only on success, inside deleteFeedItemSuccess.
				deleteFeedItemSuccess();
			}
		});
	}

	private void deleteFeedItemSuccess() {
		dismissProgressDialog();
		showToast(R.string.toast_delete_confirm);

		Intent data = new Intent();
		// "didDelete" tells the caller to drop the item. The activity finishes right after the
		// toast.
		data.putExtra("didDelete", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void photoClicked() {
		// Opens the full photo with the owner's name and the long form of the creation date as
		// captions.
		showPhotoURL(theFeedItem.getPhotoURL(), mAthleteName, Util.displayDateLong(theFeedItem.getCreatedAt()));
	}

	private void addFistbumpClicked() {
		boolean alreadyFistbumped = Fistbump.hasAthleteFistbumped(theFistbumps, SugarWODApp.getInstance().getCurrentAthlete());
		// The icon stays unclickable here, which matches the highlighted state set for athletes
		// who have already fist bumped.
		if (alreadyFistbumped) {
			return;
		}
		if (theFeedItem == null) {
			mFistbumpsIconImageView.setClickable(true);
			return;
		}
		// Marked changed before the server replies, so back navigation reports an edit even if the
		// request fails.
		hasBeenDirtied = true;
		addFistbump();
	}

	private void addFistbump() {
		// Show the fistbump right away, before the server has stored it.
		setFistbumpViewsHighight(true);
		YoYo.with(Techniques.Pulse).playOn(mFistbumpsIconImageView);

		// request params
		Map<String, Object> fistbumper = new HashMap<String, Object>();
		fistbumper.put("id", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
		fistbumper.put("fullName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
		fistbumper.put("profileURL", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
		// Payload for the "giveFistbump" cloud function: who gives it (id, name, profile image,
		// affiliate) and the target item with its owner.
		fistbumper.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());

		Map<String, Object> target = new HashMap<String, Object>();
		target.put("type", "TBFeedItem");
		target.put("id", theFeedItem.getObjectId());
		// A plain-text label for the target: "a photo" when the item has a photo, otherwise "a
		// status update".
		target.put("name", (theFeedItem.hasPhoto() ? "a photo" :"a status update"));
		target.put("ownerAthleteId", theFeedItem.getAthlete().getObjectId());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fistbumper", fistbumper);
		params.put("target", target);

		ParseCloud.callFunctionInBackground("giveFistbump", params, new FunctionCallback<Map<String, Object>>() {
			@Override
			public void done(Map<String, Object> stringObjectMap, ParseException e) {
				if (e != null) {
					setFistbumpViewsHighight(false);
					handleParseError(e);
					return;
				}
				// On success the list is reloaded from the server instead of adding the new fist
				// bump locally.
				fetchFistbumps();
			}
		});
	}

	private void addCommentClicked() {
		// Surrounding whitespace is trimmed, so a message of only spaces is ignored, just as
		// updatePostCommentButton disables the button for it.
		String message = mCommentEditText.getText().toString().trim();
		if (message.length() == 0 || theFeedItem == null) {
			return;
		}

		hideKeyboard();
		showProgressDialog(getString(R.string.posting_comment));

		// request params
		Map<String, Object> commentor = new HashMap<String, Object>();
		commentor.put("id", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
		commentor.put("fullName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
		commentor.put("profileURL", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
		commentor.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());

		Map<String, Object> target = new HashMap<String, Object>();
		target.put("type", "TBFeedItem");
		target.put("id", theFeedItem.getObjectId());
		target.put("name", (theFeedItem.hasPhoto() ? "a photo" :"a status update"));
		target.put("ownerAthleteId", theFeedItem.getAthlete().getObjectId());

		Map<String, Object> params = new HashMap<String, Object>();
		// Note the key is "commenter", while the giveFistbump payload uses "fistbumper". The
		// target map has the same shape.
		params.put("commenter", commentor);
		params.put("target", target);

		params.put("message", message);

		ParseCloud.callFunctionInBackground("addComment", params, new FunctionCallback<Map<String, Object>>() {
			@Override
			public void done(Map<String, Object> stringObjectMap, ParseException e) {
				if (e != null) {
					handleParseError(e);
					return;
				}

				hasBeenDirtied = true;
				// Clearing the field also fires onTextChanged. The explicit call below updates the
				// button state either way.
				mCommentEditText.setText(null);
				updatePostCommentButton();
				// The reload closes the posting progress dialog once the comments arrive.
				fetchComments();
			}
		});
	}

	private void deleteCommentClicked(final Comment comment) {
		AlertDialog.Builder builder = new SugarDialogBuilder(this);
		builder.setTitle(R.string.delete_this_comment);
		builder.setIcon(android.R.drawable.ic_delete);
		builder.setMessage(R.string.no_undo);
		// Only the positive button deletes; the comment is captured as final for use inside the
		// listener.
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(comment);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				// User cancelled, do nothing
			}
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deleteComment(Comment comment) {
		showProgressDialog(getString(R.string.deleting_comment));

		// request params
		Map<String, Object> target = new HashMap<String, Object>();
		target.put("type", "TBFeedItem");
		// Needs theFeedItem loaded, as the target block is built from it the same way as in
		// addCommentClicked.
		target.put("id", theFeedItem.getObjectId());
		target.put("name", (theFeedItem.hasPhoto() ? "a photo" :"a status update"));
		target.put("ownerAthleteId", theFeedItem.getAthlete().getObjectId());

		Map<String, Object> params = new HashMap<String, Object>();
		// The comment is named by its object id; the server is sent the same target block as when
		// the comment was added.
		params.put("id", comment.getObjectId());
		params.put("target", target);

		ParseCloud.callFunctionInBackground("removeComment", params, new FunctionCallback<Map<String, Object>>() {
			@Override
			public void done(Map<String, Object> stringObjectMap, ParseException e) {
				if (e != null) {
					handleParseError(e);
					return;
				}

				// Only a successful removal marks the screen changed and reloads the list, which
				// also closes the progress dialog.
				hasBeenDirtied = true;
				fetchComments();
			}
		});
	}

	private void commentClicked(Comment comment) {
		// no op
	}

	// TextWatcher

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Updates the post button on every edit, so it turns on as soon as any non-blank text is
		// typed.
		updatePostCommentButton();
	}

	@Override
	public void afterTextChanged(Editable s) {}

	private void updatePostCommentButton() {
		// Enabled only when the trimmed text is non-empty. For example, "  hi " gives length 2 and
		// is enabled, while "   " gives 0 and is disabled at half opacity.
		boolean isEnabled = mCommentEditText.getText().toString().trim().length() > 0;
		if (isEnabled) {
			mCommentAddButton.setAlpha(1.0f);
			mCommentAddButton.setEnabled(true);
			mCommentAddButton.setTextColor(getResources().getColor(R.color.sugar_secondary));
		} else {
			mCommentAddButton.setAlpha(0.5f);
			mCommentAddButton.setEnabled(false);
			mCommentAddButton.setTextColor(getResources().getColor(R.color.black_secondary));
		}
	}

}
