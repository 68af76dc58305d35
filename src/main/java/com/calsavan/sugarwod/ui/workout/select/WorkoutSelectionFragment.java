/*
 * Shows the top-level menu for choosing how to log or schedule a workout, as a fixed fourteen-row
 * list of four section headers and ten entries. The inner adapter maps each flat list position to
 * a section and a row within it, using a table of header positions. For each position it builds
 * either a header or an icon-and-title row, and item rows get a click listener that passes the
 * section and row to listItemClicked. That method turns the pair into a call on the host
 * WorkoutSelectionActivity, so the row tables in getWorkoutSelectionListItemView and the switch in
 * listItemClicked must describe the same layout.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;

import java.util.HashMap;

public class WorkoutSelectionFragment extends SugarFragment {

	private ListView mListView;
	private WorkoutSelectionListAdapter mAdapter;

    private WorkoutSelectionActivity mWorkoutSelectionActivity;

	public static final String TAG = "WorkoutSelectionFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a WorkoutSelectionActivity; listItemClicked and onResume call into it.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity)activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_workout_selection, container, false);

		mListView = (ListView)rootView.findViewById(R.id.listView);
		// The adapter reads the current affiliate's name when it is constructed, so that value
		// must be available by the time the view is created.
		mAdapter = new WorkoutSelectionListAdapter(getSugarActivity());
		mListView.setAdapter(mAdapter);

		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the title follows the host's current programming mode.
        mSugarActivity.setTitle(mWorkoutSelectionActivity.getIsProgramming() ? "Schedule a Workout" : "Log a Workout");
    }

    public void listItemClicked(Integer section, Integer row) {
        // Section and row come from the adapter's position mapping; pairs not listed here, such as
        // section 1 row 1, do nothing.
        switch (section) {
            case 0:
                switch (row) {
                    case 0:
                        mWorkoutSelectionActivity.showCustomWorkout();
                        break;
                    case 1:
                        mWorkoutSelectionActivity.showRSSFeeds();
                        break;
                }
                break;

            case 1:
                switch (row) {
                    case 0:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.AFFILIATE);
                        break;
                }
                break;

            case 2:
                switch (row) {
                    case 0:
                        mWorkoutSelectionActivity.showBarbellLifts();
                        break;
                    case 1:
                        mWorkoutSelectionActivity.showEnduranceSelection();
                        break;
                    case 2:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.GYMNASTICS);
                        break;
                }
                break;

            case 3:
                switch (row) {
                    case 0:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.GIRL);
                        break;
                    case 1:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.HERO);
                        break;
                    case 2:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.NOTABLE);
                        break;
                    case 3:
                        mWorkoutSelectionActivity.showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType.GAMES);
                        break;
                }
                break;
        }
    }

	/**
	 * Holds no data items: every row is derived from its position and fixed tables, which is why
	 * getItem returns null and isEmpty is always false.
	 */
	private class WorkoutSelectionListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Both maps are keyed by section index 0 to 3; header positions must stay ascending
		 * because sectionForPosition depends on that order.
		 */
		private HashMap<Integer, String> mSectionTitles;
		private HashMap<Integer, Integer> mSectionHeaderPositions;
		
		public static final String TAG = "WorkoutSelectionListAdapter";
		
		public WorkoutSelectionListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			
			mSectionTitles = new HashMap<Integer, String>();
			mSectionTitles.put(0, getString(R.string.custom));
			// Section 1 takes its title from the current affiliate's name, read once when the
			// adapter is built.
			mSectionTitles.put(1, SugarWODApp.getInstance().getCurrentAffiliate().getName());
			mSectionTitles.put(2, getString(R.string.standard));
			mSectionTitles.put(3, "CrossFit.com");

            mSectionHeaderPositions = new HashMap<Integer, Integer>();
            // Headers sit at positions 0, 3, 5 and 9, so the item rows are 1-2, 4, 6-8 and 10-13,
            // matching the row counts 2, 1, 3 and 4 in getRowCount.
            mSectionHeaderPositions.put(0, 0);
            mSectionHeaderPositions.put(1, 3);
            mSectionHeaderPositions.put(2, 5);
            mSectionHeaderPositions.put(3, 9);
		}
		
		@Override
		public int getViewTypeCount() {
			// Two row layouts let the ListView recycle header views and item views separately,
			// keyed by getItemViewType.
			return 2;
		}

        private static final int ROWTYPE_ITEM = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;

		@Override
		public int getItemViewType(int position) {
			return isSectionHeader(position) ? ROWTYPE_SECTIONHEADER : ROWTYPE_ITEM;
		}
		
		private boolean isSectionHeader(int position) {
			// containsValue scans all four header positions.
			return mSectionHeaderPositions.containsValue(position);
		}
		
		private Integer sectionForPosition(int position) {
			// Scans from the last section down and returns the first one whose header is at or
			// before the position; for position 7, section 3 (header 9) is skipped and section 2
			// (header 5) matches. Only a negative position falls through to -1.
			for (int i = mSectionTitles.size()-1; i >= 0; i--) {
				if (mSectionHeaderPositions.get(i) <= position)
					return i;
			}
			
			return -1;
		}
		
		public Integer rowInSection(int position) {
			int section = sectionForPosition(position);
			int sectionPosition = mSectionHeaderPositions.get(section);
			
			// Subtracts the section's header position and one more for the header row itself:
			// position 7 in section 2 gives 7 - 5 - 1 = 1, the endurance entry.
			return position - sectionPosition - 1;
		}
		
		public int getSectionCount() {
			return mSectionTitles.size();
		}
		
		@Override
		public boolean isEmpty() {
			return false;
		}
		
		@Override
		public int getCount() {
			// Four headers plus 2 + 1 + 3 + 4 items give 14, so changing any section means
			// changing this count, the header positions and both row switches together.
			return 14;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			boolean isSectionHeader = isSectionHeader(position);
			if (!isSectionHeader)
				view = getWorkoutSelectionListItemView(position, convertView, parent);
			else if (isSectionHeader)
				view = getSectionHeaderListItemView(position, convertView, parent);
			return view;
		}
		
		public View getWorkoutSelectionListItemView(int position, View convertView, ViewGroup parent) {
			
			final Integer section = sectionForPosition(position);
			final Integer rowInSection = rowInSection(position);
			
			// A recycled view is reused only if it is exactly this class; otherwise a fresh row is
			// inflated and initialised.
			WorkoutSelectionListItem item = (convertView != null && convertView.getClass() == WorkoutSelectionListItem.class) ? (WorkoutSelectionListItem)convertView : null;			
			if (item == null) {
				item = (WorkoutSelectionListItem)mInflater.inflate(R.layout.listitem_workout_selection, null);
				item.init();
			}
			
			// These defaults apply to any section/row pair not listed below; sections 2 and 3 set
			// one colour for all their rows before the inner switch.
			int icon = -1;
			int colorId = R.color.sugar_primary;
			String title = null;
			String subtitle = null;
			
			switch (section) {
			case 0:
				switch (rowInSection) {
				case 0:
					icon = R.drawable.workout_selection_edit_icon;
					colorId = R.color.material_green_500;
					title = getString(R.string.create_your_own);
					subtitle = null;
					break;
				case 1:
					icon = R.drawable.workout_selection_rss_icon;
					colorId = R.color.material_orange_500;
					title = getString(R.string.pull_from_rss);
					subtitle = "CrossFit.com, Outlaw, Invictus, ...";
					break;
				}
				break;
			case 1:
				switch (rowInSection) {
				case 0:
                    icon = R.drawable.workout_selection_notables_icon;
                    colorId = R.color.material_green_500;
                    title = getString(R.string.benchmarks);
                    subtitle = SugarWODApp.getInstance().getCurrentAffiliate().getName();
					break;
				}
				break;
			case 2:
				colorId = R.color.material_blue_700;
				switch (rowInSection) {
				case 0:
					icon = R.drawable.workout_selection_weightlift_icon;
					title = getString(R.string.barbell_lifts);
					subtitle = getString(R.string.deadlifts_squats_jerks);
					break;
				case 1:
					icon = R.drawable.workout_selection_run_icon;
					title = getString(R.string.endurance);
					subtitle = getString(R.string.run_row_ski);
					break;
				case 2:
					icon = R.drawable.workout_selection_gymnastics_icon;
					title = getString(R.string.gymnastics);
					subtitle = getString(R.string.pull_ups_push_ups_hspds);
					break;
				}
				break;
			case 3:
				colorId = R.color.material_blue_500;
				switch (rowInSection) {
				case 0:
					icon = R.drawable.workout_selection_girls_icon;
					title = getString(R.string.girls);
					subtitle = getString(R.string.fran_helen_annie_chelsea);
					break;
				case 1:
					icon = R.drawable.workout_selection_heroes_icon;
					title = getString(R.string.heroes);
					subtitle = getString(R.string.murph_daniel_griff_dt);
					break;
				case 2:
					icon = R.drawable.workout_selection_notables_icon;
					title = getString(R.string.notables);
					subtitle = getString(R.string.fight_gone_bad_filthy_fifty);
					break;
				case 3:
					icon = R.drawable.workout_selection_games_icon;
					title = getString(R.string.games);
					subtitle = getString(R.string.open_regionals_and_finals);
					break;
				}
				break;
			}
			
			item.mImageView.setBackgroundResource(colorId);
			item.mImageView.setImageResource(icon);
			item.mTitleTextView.setText(title);
			item.mSubtitleTextView.setText(subtitle);
			// A null subtitle, as on the first custom row, hides the subtitle view instead of
			// leaving an empty line.
			item.mSubtitleTextView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
			
			// The listener is replaced on every bind, so a recycled row reports the section and
			// row it now shows.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listItemClicked(section, rowInSection);
				}
			});

			return item;
		}
		
		public View getSectionHeaderListItemView(int position, View convertView,
				ViewGroup parent) {
			
			final Integer section = sectionForPosition(position);
			
			// A header view is reused under the same exact-class rule; a fresh one is inflated
			// against the parent but not attached.
			SugarListViewSectionHeader item = (convertView != null && convertView.getClass() == SugarListViewSectionHeader.class) ? (SugarListViewSectionHeader)convertView : null;			
			if (item == null) {
				item = (SugarListViewSectionHeader)mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
				item.init();
			}
			
			// A header's own position maps to its own section, because sectionForPosition matches
			// header positions with <=.
			String title = mSectionTitles.get(section);
			item.setTitle(title);
			
			return item;
		}
		
		private int getRowCount(int sectionPosition) {
			// Row counts per section, each equal to the gap between consecutive header positions
			// minus the header row.
			switch (sectionPosition) {
			case 0:
				return 2;
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 4;
			default:
				return 0;
			}
		}
	}
}
