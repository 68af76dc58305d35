/*
 * Shows a percentage table for a barbell load: an editable load field with plus/minus 1 and 5
 * buttons sits above a list of 21 rows, each showing a percentage and the load scaled by it. The
 * current load lives in a single field; typing in the field, the step buttons and instance-state
 * restore all write it, and every row reads it when the list redraws. Each path that changes the
 * load calls notifyDataSetChanged so the rows are recomputed from the new value.
 */
package com.calsavan.sugarwod.ui.preparation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.ImageTitleDetailListItem;

public class CalculatorFragment extends SugarTabFragment implements TextWatcher, View.OnFocusChangeListener {

    public static final String TAG = "CalculatorFragment";

    private static final String EXTRA_LOAD = "load";

    private View mHeaderView;
    private ListView mListView;
    private ListAdapter mAdapter;

    private EditText mLoadEditText;
    private Button mMinus1Button;
    private Button mMinus5Button;
    private Button mPlus1Button;
    private Button mPlus5Button;

    /**
     * Current load in whole units, shared by the header controls and the adapter; typed text that
     * does not parse sets it to 0.
     */
    Integer mCurrentLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so a recreated fragment keeps the load the user last
        // had rather than the original argument.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();

        mCurrentLoad = bundle.getInt(EXTRA_LOAD, -1);

        // -1 marks "no load supplied"; the default then comes from the current athlete, 225 for
        // male and 135 otherwise.
        if (mCurrentLoad.equals(-1)) {
            mCurrentLoad = (SugarWODApp.getInstance().getCurrentAthlete().getGender() == Athlete.AthleteGender.MALE) ? 225 : 135;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key onCreate reads, so a restore brings back the last value
        // instead of the gender default.
        outState.putInt(EXTRA_LOAD, mCurrentLoad);
        super.onSaveInstanceState(outState);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView)rootView.findViewById(android.R.id.list);
        mAdapter = new ListAdapter(mSugarActivity);
        mListView.setAdapter(mAdapter);

        // Inflated against the list only for layout parameters; it is attached to the root layout
        // below, not to the list.
        mHeaderView = inflater.inflate(R.layout.fragment_calculator_header, mListView, false);
        mLoadEditText = (EditText)mHeaderView.findViewById(R.id.editTextLoad);
        mLoadEditText.setText(Integer.toString(mCurrentLoad));
        mLoadEditText.addTextChangedListener(this);
        mLoadEditText.setOnFocusChangeListener(this);
        mMinus1Button = (Button)mHeaderView.findViewById(R.id.buttonMinus1);
        mMinus5Button = (Button)mHeaderView.findViewById(R.id.buttonMinus5);
        mPlus1Button = (Button)mHeaderView.findViewById(R.id.buttonPlus1);
        mPlus5Button = (Button)mHeaderView.findViewById(R.id.buttonPlus5);

        mMinus1Button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Clearing focus fires onFocusChange, which hides the soft keyboard before the
                // step is applied; the same happens for each step button.
                mLoadEditText.clearFocus();
                setCurrentLoad(mCurrentLoad - 1);
            }
        });
        mMinus5Button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                mLoadEditText.clearFocus();
                setCurrentLoad(mCurrentLoad - 5);
            }
        });
        mPlus1Button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                mLoadEditText.clearFocus();
                setCurrentLoad(mCurrentLoad + 1);
            }
        });
        mPlus5Button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                mLoadEditText.clearFocus();
                setCurrentLoad(mCurrentLoad + 5);
            }
        });

        // Index 0 places the controls above the list in the linear root, so they stay fixed while
        // the rows scroll.
        rootView.addView(mHeaderView, 0);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so they reflect the load held now.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.percentage_calculator);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Text that is not a whole number, including an empty field or a lone minus sign,
            // falls back to 0, so every row then shows 0.
            mCurrentLoad = Integer.parseInt(s.toString());
        } catch (NumberFormatException exception) {
            mCurrentLoad = 0;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs on any focus change of the load field, gaining or losing, and hides the keyboard
        // for that field's window.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setCurrentLoad(Integer load) {
        mCurrentLoad = load;
        // Setting the text fires onTextChanged, which parses the same number back into the field
        // and refreshes the list again.
        mLoadEditText.setText(Integer.toString(mCurrentLoad));
        mAdapter.notifyDataSetChanged();
    }

    private class ListAdapter extends BaseAdapter {

        public static final String TAG = "ListAdapter";

        private Context context;
        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row 0 is 105% and each row drops by 5, so the 21 rows run from 105% down to 5%.
            Integer percentage = (105 - (position * 5));
            // Integer division truncates: with a load of 225, row 4 is 85% and shows 225 * 85 /
            // 100 = 19125 / 100 = 191.
            Integer load = mCurrentLoad * percentage / 100;

            ImageTitleDetailListItem item = null;

            if (convertView != null) {
                // A recycled view is reused only when its class is exactly the list item class;
                // anything else gets a freshly inflated item.
                if (convertView.getClass() == ImageTitleDetailListItem.class) {
                    item = (ImageTitleDetailListItem)convertView;
                }
            }

            if (item == null) {
                item = (ImageTitleDetailListItem)inflater.inflate(R.layout.listitem_image_title_detail, null);
                item.init();
            }

            item.setImageURL(null);
            item.setTitleText(Integer.toString(percentage) + "%");
            item.setDetailText(Integer.toString(load));

            return item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            // Fixed at 21 so the rows cover 105% through 5% in steps of 5.
            return 21;
        }
    }
}
