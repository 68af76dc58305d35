/*
 * Shows the signed-in user's name and email and the current athlete's birth date and gender as one
 * titled list section, and lets each row be edited in a dialog. A tap goes from the adapter's
 * itemClicked to clickAthleteMenu, which opens the matching editor. Each editor writes to
 * SugarUser or the Athlete and then calls notifyDataSetChanged, so populateListItem redraws the
 * rows from those same objects. Name and email are saved with saveInBackground and reload the user
 * from the server on failure, while birth date and gender are saved with saveEventually. The two
 * enums turn list positions into sections and rows by ordinal.
 */
package com.calsavan.sugarwod.ui.more;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.SimpleItemListAdapter;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

/**
 * Class which represents the fragment displaying athlete info such as birthday, etc.
 */
public class AthleteInfoFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {
    public final static String TAG = "AthleteInfoFragment";

    /**
     * Current athlete, read again from the app on every onResume; the birth date and gender
     * editors and rows read and write it.
     */
    private Athlete mAthlete;
    private View mHeaderView;
    private View mFooterView;
    private ListView mListView;
    /**
     * Built in onCreateView with one section (MenuSection.getCount() is 1) and four rows. The save
     * callbacks and pickers call notifyDataSetChanged on it so the rows are redrawn.
     */
    private ListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fails at once if the fragment has neither saved state nor arguments. Only their presence
        // is checked; no value is read from either.
        Assert.assertNotNull("Arguments required for AthleteInfoFragment", savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must provide the swipeToRefresh and android.R.id.list views, or the lookups
        // below give null and the listener and adapter calls throw.
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        // Get a reference to the SwipeRefreshLayout
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);

        // Get a reference to the ListView
        mListView = (ListView) view.findViewById((android.R.id.list));

        // Specify that this Activity is the recipient of refresh events
        mRefreshLayout.setOnRefreshListener(this);

        // Style the refresh progress widget
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        // Create the adapter
        int rowCount = MenuSectionAthlete.getCount();
        mAdapter = new ListAdapter(getActivity(), MenuSection.getCount(), rowCount);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the athlete here rather than once in onCreate means a change of current athlete
        // while the fragment was paused is picked up before rows are edited again.
        mAthlete = SugarWODApp.getInstance().getCurrentAthlete();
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
        return getString(R.string.your_info);
    }

    /**
     * The pull gesture is accepted but the spinner is stopped at once, because the rows are drawn
     * from objects already in memory.
     */
    @Override
    public void onRefresh() {
        // There is nothing to see here
        mRefreshLayout.setRefreshing(false);
    }


    //region User name

    private void clickAthleteMenu(int row) {
        // row is the position within the athlete section, mapped by ordinal: 0 NAME, 1 EMAIL, 2
        // BIRTH_DATE, 3 GENDER. A row of 4 gives COUNT and reaches the Assert.fail default, and 5
        // or more throws from the values() indexing.
        MenuSectionAthlete menuOption = MenuSectionAthlete.fromInteger(row);
        switch (menuOption) {
            case NAME:
                editName();
                break;
            case EMAIL:
                editEmail();
                break;
            case BIRTH_DATE:
                editBirthDate();
                break;
            case GENDER:
                editGender();
                break;
            default:
                Assert.fail("Menu click not implemented.");
                break;
        }
    }

    private void editName() {
        // Both current names are captured before the dialog opens, so OK compares the edited text
        // against the values seen when the dialog was shown.
        final String currentFirstName = SugarUser.getCurrentUser().getFirstName();
        final String currentLastName = SugarUser.getCurrentUser().getLastName();

        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.name_question);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText firstNameEditText = new EditText(getActivity());
        firstNameEditText.setHint(R.string.auth_firstname_hint);
        // Person-name input with suggestions turned off; the last-name field below uses the same
        // settings.
        firstNameEditText.setInputType(
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        firstNameEditText.setText(currentFirstName);
        layout.addView(firstNameEditText);

        final EditText lastNameEditText = new EditText(getActivity());
        lastNameEditText.setHint(R.string.auth_lastname_hint);
        lastNameEditText.setInputType(
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        lastNameEditText.setText(currentLastName);
        layout.addView(lastNameEditText);

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Text is trimmed before comparing, so adding only surrounding spaces counts as no
                // change. Empty names are not rejected: clearing a field and tapping OK saves an
                // empty string when it differs from the current one.
                String newFirstName = firstNameEditText.getText().toString().trim();
                String newLastName = lastNameEditText.getText().toString().trim();
                boolean shouldSave =
                        !(newFirstName.equals(currentFirstName) && newLastName.equals(currentLastName));

                if (shouldSave) {
                    SugarUser.getCurrentUser().setFirstName(newFirstName);
                    SugarUser.getCurrentUser().setLastName(newLastName);
                    // The new names are set on the in-memory user before the save starts, so a
                    // redraw before the callback would already show them.
                    SugarUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On failure the local user still holds the unsaved names. fetch()
                            // blocks while it reloads the stored copy, a failure of that reload is
                            // ignored, and only the save error is reported.
                            if (e != null) {
                                // Restore the saved values of the user
                                try {
                                    SugarUser.getCurrentUser().fetch();
                                } catch (ParseException ex) {
                                    // Do nothing
                                }
                                handleParseError(e);
                            } else {
                                // Success redraws the rows so the Name row shows the saved full
                                // name.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.show();
    }

    //endregion

    //region Email

    private void editEmail() {
        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.email_question);

        final EditText input = new EditText(getActivity());
        input.setText(SugarUser.getCurrentUser().getEmail());
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentEmail = SugarUser.getCurrentUser().getEmail();
                final String newEmail = input.getText().toString().trim().toLowerCase(Locale.ROOT);
                boolean shouldSave = !newEmail.equalsIgnoreCase(currentEmail) && newEmail.length() > 0;

                if (shouldSave) {
                    SugarUser.getCurrentUser().setEmail(newEmail);
                    // The username is kept equal to the email, so both fields change together in
                    // this one save.
                    SugarUser.getCurrentUser().setUsername(newEmail);
                    SugarUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Same recovery as the name editor: the stored user is reloaded, a
                            // reload failure is ignored and the save error is reported.
                            if (e != null) {
                                // Restore the saved values of the user
                                try {
                                    SugarUser.getCurrentUser().fetch();
                                } catch (ParseException ex) {
                                    // Do nothing
                                }
                                handleParseError(e);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.show();
    }

    //endregion

    //region Birth Date Picker

    private void editBirthDate() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Starts from the current time and overwrites year, month and day with the picked
                // values. monthOfYear is zero-based like Calendar.MONTH, so it is passed through
                // unchanged.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The time is moved to 12:00, leaving twelve hours on either side before the
                // calendar day would differ in another time zone. Seconds and milliseconds keep
                // whatever the current time had.
                c.set(Calendar.HOUR_OF_DAY, 12);
                c.set(Calendar.MINUTE, 0);
                Date selectedDate = c.getTime();

                mAthlete.setBirthDate(selectedDate);
                // saveEventually queues the write and returns at once, so the row is redrawn from
                // the local athlete before the server has the value.
                mAthlete.saveEventually();
                mAdapter.notifyDataSetChanged();
            }
        };

        // The picker opens on the stored birth date, or on today when none is set.
        Calendar c = Calendar.getInstance();

        if (mAthlete.getBirthDate() != null) {
            c.setTime(mAthlete.getBirthDate());
        } else {
            c.setTime(new Date());
        }

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                dateSetListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        datePicker.show();
    }

    //endregion

    //region Gender Picker

    private void editGender() {
        // The order of this list fixes the index the click listener receives: 0 FEMALE, 1 MALE, 2
        // NOT_SPECIFIED.
        List<String> values = new ArrayList<>();
        values.add(Athlete.AthleteGender.FEMALE.toString(getContext()));
        values.add(Athlete.AthleteGender.MALE.toString(getContext()));
        values.add(Athlete.AthleteGender.NOT_SPECIFIED.toString(getContext()));
        CharSequence[] items = values.toArray(new CharSequence[values.size()]);

        // pass a listener for when a user selects a gender
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Athlete.AthleteGender g;
                // Index 2 is mapped by hand. Indexes 0 and 1 rely on AthleteGender.fromInteger
                // returning FEMALE and MALE for them, so the list above and that mapping must keep
                // the same order.
                if (which == 2) {
                    g = Athlete.AthleteGender.NOT_SPECIFIED;
                } else {
                    g = Athlete.AthleteGender.fromInteger(which);
                }
                mAthlete.setGender(g);
                mAthlete.saveEventually();
                mAdapter.notifyDataSetChanged();
            }
        };

        // The cancel button has no listener, so it only closes the dialog; tapping an item runs
        // the listener and also closes it.
        AlertDialog.Builder builder = new SugarDialogBuilder(getContext())
                .setTitle(R.string.gender_question)
                .setNegativeButton(R.string.button_cancel, null)
                .setItems(items, dialogClickListener);
        builder.show();
    }

    //endregion

    //region Adapter

    private class ListAdapter extends SimpleItemListAdapter {

        /**
         * sectionCount and rowsPerSection are passed straight to SimpleItemListAdapter; rowCount
         * below also answers per section.
         */
        public ListAdapter(Context context, Integer sectionCount, Integer rowsPerSection) {
            super(context, sectionCount, rowsPerSection);
        }

        @Override
        protected int sectionHeaderType(Integer section) {
            MenuSection menu = MenuSection.fromInteger(section);
            int type = 0;
            switch (menu) {
                case ATHLETE:
                    // The athlete section uses the title header type. Any other section value, which
                    // can only be COUNT, gets no header.
                    type = MenuSectionAthlete.getSectionHeaderType();
                    break;
                default:
                    type = SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_NONE;
                    break;
            }
            return type;
        }

        /**
         * The header text is the app's current athlete's full name, read at draw time rather than
         * from mAthlete. Other sections get an empty title.
         */
        @Override
        protected String sectionTitle(Integer section) {
            MenuSection menu = MenuSection.fromInteger(section);
            String title = "";
            switch (menu) {
                case ATHLETE:
                    title = SugarWODApp.getInstance().getCurrentAthlete().fullName();
                    break;
                default:
                    break;
            }
            return title;
        }

        /**
         * Clicks in the athlete section go to clickAthleteMenu with the row position; clicks in
         * other sections are ignored.
         */
        @Override
        protected void itemClicked(Integer section, Integer row) {
            MenuSection menu = MenuSection.fromInteger(section);
            switch (menu) {
                case ATHLETE:
                    AthleteInfoFragment.this.clickAthleteMenu(row);
                    break;
                default:
                    break;

            }
        }

        /**
         * Only ATHLETE has rows (four); any other section value, COUNT included, reports zero.
         */
        @Override
        public int rowCount(int section) {
            int rowCount = 0;
            MenuSection menu = MenuSection.fromInteger(section);
            switch (menu) {
                case ATHLETE:
                    rowCount = MenuSectionAthlete.getCount();
                    break;
                default:
                    break;
            }
            return rowCount;
        }

        @Override
        public void populateListItem(SimpleListItem cell, Integer section, Integer row) {
            String title = "";
            String detail = null;
            FontAwesome.Icon faIcn = null;

            MenuSection menu = MenuSection.fromInteger(section);

            switch (menu) {
                case ATHLETE:
                    MenuSectionAthlete menuOption = MenuSectionAthlete.fromInteger(row);
                    switch (menuOption) {
                        case NAME:
                            title = getResourceString(R.string.athlete_info_name);
                            detail = SugarUser.getCurrentUser().fullName();
                            faIcn = FontAwesome.Icon.faw_id_card;
                            break;
                        case EMAIL:
                            title = getResourceString(R.string.email);
                            detail = SugarUser.getCurrentUser().getEmail();
                            faIcn = FontAwesome.Icon.faw_envelope_open;
                            break;
                        case BIRTH_DATE:
                            title = getResourceString(R.string.athlete_info_birth_date);
                            // A missing birth date shows "--" instead of a formatted date.
                            detail = mAthlete.getBirthDate() == null ? "--" :
                                    Util.displayDate(mAthlete.getBirthDate());
                            faIcn = FontAwesome.Icon.faw_calendar_alt;
                            break;
                        case GENDER:
                            title = getResourceString(R.string.athlete_info_gender);
                            detail = mAthlete.getGender().toString(getContext());
                            faIcn = FontAwesome.Icon.faw_genderless;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                            break;
                    }
                    break;
                default:
                    Assert.fail("Menu not implemented.");
                    break;
            }

            cell.setTitleText(title);
            cell.setSubtitleText(detail);

            if (faIcn != null) {
                // Each icon is a FontAwesome glyph drawn at 16dp in the black_disabled color.
                IconicsDrawable iconDrawable = new IconicsDrawable(getActivity()).icon(faIcn).
                        color(getResources().getColor(R.color.black_disabled)).sizeDp(16);
                cell.setIcon(iconDrawable);
            } else {
                cell.setIcon(null);
            }

        }
    }

    //endregion

    //region Array Keys

    private enum MenuSection {
        /**
         * ATHLETE is the only real section, and COUNT's value 1 is used as the section count. A
         * new section goes before COUNT, and COUNT's value must grow with it.
         */
        ATHLETE(0),
        COUNT(1);

        private int val;

        MenuSection(int newVal) {
            this.val = newVal;
        }

        /**
         * Looks up by ordinal through values(), not by val, so each constant's val must equal its
         * declaration position. An index past the last constant throws
         * ArrayIndexOutOfBoundsException.
         */
        static public MenuSection fromInteger(Integer val) {
            return MenuSection.values()[val];
        }

        public Integer toInteger() {
            return this.val;
        }

        static public Integer getCount() {
            return COUNT.toInteger();
        }
    }

    private enum MenuSectionAthlete {
        /**
         * Rows of the athlete section in display order. COUNT(4) gives the row count, so a new row
         * goes before COUNT and COUNT's value is raised by one.
         */
        NAME(0),
        EMAIL(1),
        BIRTH_DATE(2),
        GENDER(3),
        COUNT(4);

        private int val;

        MenuSectionAthlete(int newVal) {
            this.val = newVal;
        }

        /**
         * Same ordinal lookup as MenuSection: fromInteger(2) gives BIRTH_DATE and fromInteger(4)
         * gives COUNT.
         */
        static public MenuSectionAthlete fromInteger(Integer val) {
            return MenuSectionAthlete.values()[val];
        }

        public Integer toInteger() {
            return this.val;
        }

        static public Integer getCount() {
            return COUNT.toInteger();
        }

        static public int getSectionHeaderType() {
            // Header type for the athlete section. It must stay distinct from the no-header type used for
            // other sections.
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }

    //endregion
}
