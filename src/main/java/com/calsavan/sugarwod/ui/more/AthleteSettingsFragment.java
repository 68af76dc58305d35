/*
 * Lists the current athlete's settings in two sections, General (units, visibility) and
 * Notifications (three push toggles), and lets the user change each one through a dialog.
 * ListAdapter turns flat section and row indices into the nested enums to fill in row text and to
 * route taps to the edit methods. Each edit checks whether the choice differs from the stored
 * value, writes it to the athlete, its preferences or the Parse installation, queues a
 * saveEventually and calls notifyDataSetChanged so the rows redraw. onResume loads the three model
 * fields that the adapter and the dialogs read, so it must run before any row is drawn or tapped.
 */
package com.calsavan.sugarwod.ui.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.AthletePreferences;
import com.calsavan.sugarwod.model.Constants;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.SimpleItemListAdapter;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Shows app-level settings to the user. 
 */

public class AthleteSettingsFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "AthleteSettingsFragment";
	
	private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Built in onCreateView. Every edit calls notifyDataSetChanged on it so the subtitles show the
     * new value.
     */
    private ListAdapter mAdapter;
    
    /**
     * Null until onResume. It is reloaded on each resume, so the screen follows whichever athlete
     * is current at that time.
     */
    private Athlete mAthlete;
    private AthletePreferences mPrefs;
    /**
     * Holds a copy of each push-notification flag under the same name as the preference, written
     * next to the preference in updatePushNotification.
     */
    private ParseInstallation mInstallation;
    
    /**
     * For each real constant, val equals its ordinal, so fromInteger(toInteger()) returns the same
     * constant. COUNT is a sentinel whose value is the number of real entries. fromInteger indexes
     * values() directly, so 3 or more throws ArrayIndexOutOfBoundsException.
     */
    private enum MenuSection {
    	GENERAL(0),
    	NOTIFICATIONS(1),
    	COUNT(2);
    	
    	private int val;
    	MenuSection(int value) { val = value; }
    	public static MenuSection fromInteger(Integer value) { return MenuSection.values()[value]; }
    	public Integer toInteger() { return val; }
    	public static Integer getCount() { return MenuSection.COUNT.toInteger(); }
    }
    
    private enum MenuSectionGeneral {
    	UNITS(0),
    	VISIBILITY(1),
    	COUNT(2);
    	
    	private int val;
    	MenuSectionGeneral(int value) { val = value; }
    	public static MenuSectionGeneral fromInteger(Integer value) { return MenuSectionGeneral.values()[value]; }
    	public Integer toInteger() { return val; }
    	public static Integer getCount() { return MenuSectionGeneral.COUNT.toInteger(); }
    	/**
    	 * Both sections use the title header type. sectionHeaderType falls back to no header only when no
    	 * section matches.
    	 */
    	public static int getSectionHeaderType(){
    		return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
    	}
    }
    
    private enum MenuSectionNotifications {
    	AFFILIATE_WOD(0),
    	NEW_COMMENT(1),
    	NEW_FISTBUMP(2),
    	COUNT(3);

    	private int val;
    	MenuSectionNotifications(int value) { val = value; }
    	public static MenuSectionNotifications fromInteger(Integer value) { return MenuSectionNotifications.values()[value]; }
    	public Integer toInteger() { return val; }
    	public static Integer getCount() { return MenuSectionNotifications.COUNT.toInteger(); }
    	public static int getSectionHeaderType(){
    		return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        // Passes if either bundle exists. A first launch needs arguments; a re-created fragment
        // gets by with its saved state. If both are null, an AssertionFailedError is thrown.
        Assert.assertNotNull("Arguments required for AthleteSettingsFragment", 
        		savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
        View mFragmentView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        
        mRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipeToRefresh);
        mListView = (ListView) mFragmentView.findViewById(android.R.id.list);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);
        
        // The COUNT sentinels give the sizes: 2 general rows plus 3 notification rows makes 5 rows
        // over MenuSection.getCount() = 2 sections.
        Integer rowTotal = MenuSectionGeneral.getCount() + MenuSectionNotifications.getCount();
        mAdapter = new ListAdapter(getActivity(), MenuSection.getCount(), rowTotal);
        mListView.setAdapter(mAdapter);
        
        return mFragmentView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	mAthlete = SugarWODApp.getInstance().getCurrentAthlete();
    	// The adapter and every edit dialog dereference mPrefs without a null check, so
    	// getAthletePreferences must return an object here.
    	mPrefs = mAthlete.getAthletePreferences();
    	mInstallation = ParseInstallation.getCurrentInstallation();
    }
       
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.your_settings);
	}
	
	@Override
	public void onRefresh() {
		// Nothing is reloaded. The spinner is stopped at once so the pull gesture does not leave
		// it running.
		mRefreshLayout.setRefreshing(false);
	}
	
	/** Adapter to display items in list view. */
    private class ListAdapter extends SimpleItemListAdapter {
    	public ListAdapter(Context context, Integer sectionCount, Integer rowTotal) {
			super(context, sectionCount, rowTotal);
		}
    	
    	@Override
		public int rowCount(int section) {
			// Stays 0 for the COUNT sentinel, so any section past the real ones has no rows.
			Integer result = 0;
			switch (MenuSection.fromInteger(section)) {
				case GENERAL:
					result = MenuSectionGeneral.getCount();
					break;
				case NOTIFICATIONS:
					result = MenuSectionNotifications.getCount();
					break;
				default:
					break;
			}
			return result;
		}	
    	
    	@Override
    	public void populateListItem(SimpleListItem item, Integer section, Integer row) {
    		String title = "";
        	String subtitle = null;
        	
    		// Each branch sets title and subtitle. The shared calls after the switch then fill the
    		// row, so every path must leave both set.
    		switch (MenuSection.fromInteger(section)) {
			case GENERAL:
				switch (MenuSectionGeneral.fromInteger(row)) {
				case UNITS:
					title = getResourceString(R.string.athlete_settings_units);
					// Any system other than IMPERIAL, including null, is shown as metric.
					subtitle = getString(mAthlete.getMeasurementSystem() == Constants.MeasurementSystem.IMPERIAL ?
							R.string.measurement_system_imperial : R.string.measurement_system_metric);
					break;
				case VISIBILITY:
					title = getResourceString(R.string.athlete_settings_visibility);
					subtitle = mPrefs.getVisibility().toString(getActivity());
					break;
				default:
					Assert.fail("Menu item not implemented.");
					break;
				}
				break;
			case NOTIFICATIONS:
				// Defaults to false, so a row that reaches the default branch would read as "no".
				boolean value = false;
				
				switch (MenuSectionNotifications.fromInteger(row)) {
				case AFFILIATE_WOD:
					// The row text fills the affiliate's name into the string template, so a
					// current affiliate must exist whenever this row is drawn.
					title = String.format(getResourceString(R.string.athlete_settings_notifications_gym), 
							SugarWODApp.getInstance().getCurrentAffiliate().getName());
					value = mPrefs.getPushNotificationPublishScheduledWorkoutAffiliate();
					break;
				case NEW_COMMENT:
					title = getResourceString(R.string.athlete_settings_notifications_comment);
					value = mPrefs.getPushNotificationNewComment();
					break;
				case NEW_FISTBUMP:
					title = getResourceString(R.string.athlete_settings_notifications_fistbump);
					value = mPrefs.getPushNotificationNewFistbump();
					break;
				default:
					Assert.fail("Menu item not implemented.");
					break;
				}
				subtitle = getResourceString((value ? R.string.button_yes : R.string.no));
				break;
			default:
				Assert.fail("Menu not implemented.");
				break;
			}
    		
    		item.setTitleText(title);
    		item.setSubtitleText(subtitle);
    		// These rows never have an icon. Passing null hides the icon view instead of leaving
    		// an old drawable from a reused row.
    		item.setIcon(null);
    	}

		@Override
		protected int sectionHeaderType(Integer section) {
			int result = SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_NONE;
			
			switch (MenuSection.fromInteger(section)) {
				case GENERAL:
					result = MenuSectionGeneral.getSectionHeaderType();
					break;
				case NOTIFICATIONS:
					result = MenuSectionNotifications.getSectionHeaderType();
					break;
			}
			
			return result;
		}

		@Override
		protected String sectionTitle(Integer section) {
			// Sections with no case, such as COUNT, get an empty title.
			String result = "";
			
			switch (MenuSection.fromInteger(section)) {
				case GENERAL:
					result = getResourceString(R.string.settings);
					break;
				case NOTIFICATIONS:
					result = getResourceString(R.string.notifications);
					break;
			}
			
			return result;
		}
    	
		@Override
    	protected void itemClicked(Integer section, Integer row) {
			// No default case, so a tap in an unknown section does nothing.
			switch (MenuSection.fromInteger(section)) {
				case GENERAL:
					clickGeneralMenu(row);
					break;
				case NOTIFICATIONS:
					clickNotificationsMenu(row);
					break;
			}
    	}
    }
    
    private void clickGeneralMenu(int item) {
    	switch (MenuSectionGeneral.fromInteger(item)) {
    	case UNITS:
    		editMeasurementSystem();
    		break;
    	case VISIBILITY:
    		editVisibility();
    		break;
    	default:
    		Assert.fail("Menu click not implemented.");
			break;
    	}
    }
    
    private void clickNotificationsMenu(int item) {
    	// The row goes straight to the enum with no check. An unknown row reaches the Assert.fail
    	// in editPushNotification.
    	editPushNotification(MenuSectionNotifications.fromInteger(item));
    } 

    private void editMeasurementSystem() {
    	DialogInterface.OnClickListener listenerImperial, listenerMetric;
    	
    	listenerImperial = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Picking the unit already in use skips the save and the refresh.
				if (mAthlete.getMeasurementSystem() != Constants.MeasurementSystem.IMPERIAL) {
	    			mAthlete.setMeasurementSystem(Constants.MeasurementSystem.IMPERIAL);
	    			mAthlete.saveEventually();
	    			mAdapter.notifyDataSetChanged();
	    		}
			}
		};
		
		listenerMetric = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (mAthlete.getMeasurementSystem() != Constants.MeasurementSystem.METRIC) {
	    			mAthlete.setMeasurementSystem(Constants.MeasurementSystem.METRIC);
	    			mAthlete.saveEventually();
	    			mAdapter.notifyDataSetChanged();
	    		}
			}
		};
    	
    	SugarDialogBuilder builder = new SugarDialogBuilder(getActivity());
		// Imperial goes on the positive button and metric on the negative one. Neutral and back
		// (the dialog is cancelable) close it with no change.
		builder.setMessage(R.string.units_question)
			.setCancelable(true)
			.setPositiveButton(Constants.MeasurementSystem.IMPERIAL.toString(getActivity()), listenerImperial)
			.setNegativeButton(Constants.MeasurementSystem.METRIC.toString(getActivity()), listenerMetric)
			.setNeutralButton(this.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		    });
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /** Show a dialog menu to allow user to select a {@link Athlete.VisibilityLevel} to set */
    private void editVisibility() {
    	List<CharSequence> list = new ArrayList<CharSequence>();
    	
    	// Item positions follow the VisibilityLevel integer values. That lets the click index at
    	// the listener below be turned straight back into a level.
    	for (int i = 0; i < Athlete.VisibilityLevel.COUNT.toInteger(); i++) {
    		list.add(Athlete.VisibilityLevel.fromInteger(i).toString(getActivity()));
    	}
    	
    	CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		
		SugarDialogBuilder builder = new SugarDialogBuilder(getActivity());
	    builder.setTitle(R.string.visibilitylevel_prompt);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	// Example: tapping the second entry gives item = 1, which maps to
	        	// VisibilityLevel.fromInteger(1), the level shown at position 1.
	        	Athlete.VisibilityLevel visibilityLevel = Athlete.VisibilityLevel.fromInteger(item);
	        	// Choosing the current level again does not save or redraw.
	        	if (mPrefs.getVisibility() != visibilityLevel) {
		        	mPrefs.setVisibility(visibilityLevel);
		        	mPrefs.saveEventually();
		        	mAdapter.notifyDataSetChanged();
	        	}
	        }
	    });
	    builder.show();
    }
    
    /**
     * Reads the stored flag for the tapped row first. Both listeners then compare the user's
     * answer against that value.
     */
    private void editPushNotification(final MenuSectionNotifications notificationType) {
    	DialogInterface.OnClickListener listenerYes, listenerNo;
    	boolean currentValue;
    	
    	switch (notificationType) {
    	case AFFILIATE_WOD:
    		currentValue = mPrefs.getPushNotificationPublishScheduledWorkoutAffiliate();
    		break;
    	case NEW_COMMENT:
    		currentValue = mPrefs.getPushNotificationNewComment();
    		break;
    	case NEW_FISTBUMP:
    		currentValue = mPrefs.getPushNotificationNewFistbump();
    		break;
    	default:
    		Assert.fail("Menu item not implemented.");
    		// Gives the variable a value on the failing path so the compiler accepts it as
    		// assigned.
    		currentValue = false;
    		break;
    	}
    	
    	// Copied into a final local because currentValue is assigned in several branches, and the
    	// anonymous listeners can only capture a final value.
    	final boolean currentStatus = currentValue;
    	
    	listenerYes = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				updatePushNotification(notificationType, currentStatus, true);
			}
		};
		
		listenerNo = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				updatePushNotification(notificationType, currentStatus, false);
			}
		};

    	SugarDialogBuilder builder = new SugarDialogBuilder(getActivity());
		// There is no neutral button. Dismissing the cancelable dialog leaves the setting as it
		// was.
		builder.setMessage(R.string.receive_push_notification_question)
			.setCancelable(true)
			.setPositiveButton(getString(R.string.button_yes), listenerYes)
			.setNegativeButton(getString(R.string.no), listenerNo);
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void updatePushNotification(MenuSectionNotifications notificationType, boolean currentStatus, boolean newStatus) {
    	// Example: when the flag was true, tapping Yes gives true == true and nothing is saved.
    	// Tapping No writes false to the preferences and the installation, then saves both.
    	if (currentStatus != newStatus) {
			switch (notificationType) {
	    		case AFFILIATE_WOD:
	    			mPrefs.setPushNotificationPublishScheduledWorkoutAffiliate(newStatus);
	    			mInstallation.put("pushNotificationPublishScheduledWorkoutAffiliate", newStatus);
	    			break;
	    		case NEW_COMMENT:
	    			mPrefs.setPushNotificationNewComment(newStatus);
	    			mInstallation.put("pushNotificationNewComment", newStatus);
	    			break;
	    		case NEW_FISTBUMP:
	    			mPrefs.setPushNotificationNewFistbump(newStatus);
	    			mInstallation.put("pushNotificationNewFistbump", newStatus);
	    			break;
	    		default:
	    			break;
			}
			// Both objects are queued for saving even on the default branch, where neither was
			// changed.
			mInstallation.saveEventually();
			mPrefs.saveEventually();
			mAdapter.notifyDataSetChanged();
    	}
    }
}
