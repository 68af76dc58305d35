// Stand-in for com.giphy.sdk.ui.views.GiphyDialogFragment (GIPHY UI SDK, not served): a search field that reports the term and the dismissal; no GIFs can be had.
package com.giphy.sdk.ui.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHSettings;

/**
 * Builds just a search field and a button and never reads the settings put in its arguments;
 * unlike the GIPHY SDK dialog, which shows a GIF grid and calls onGifSelected when one is picked,
 * it reports only the search term and the dismissal.
 */
public class GiphyDialogFragment extends DialogFragment {
    private static final String KEY_SETTINGS = "gph_giphy_settings";

    private GifSelectionListener gifSelectionListener;

    public static GiphyDialogFragment newInstance(GPHSettings settings) {
        GiphyDialogFragment fragment = new GiphyDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SETTINGS, settings);
        fragment.setArguments(arguments);
        return fragment;
    }

    public GifSelectionListener getGifSelectionListener() {
        return gifSelectionListener;
    }

    public void setGifSelectionListener(GifSelectionListener listener) {
        gifSelectionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        final EditText searchField = new EditText(inflater.getContext());
        searchField.setSingleLine(true);
        searchField.setHint("Search GIPHY");
        layout.addView(searchField);
        final TextView message = new TextView(inflater.getContext());
        Button searchButton = new Button(inflater.getContext());
        searchButton.setText(android.R.string.search_go);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String term = searchField.getText().toString().trim();
                if (!term.isEmpty() && gifSelectionListener != null) {
                    gifSelectionListener.didSearchTerm(term);
                }
                message.setText("No GIFs available.");
            }
        });
        layout.addView(searchButton);
        layout.addView(message);
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed();
        }
    }

    public interface GifSelectionListener {
        void onGifSelected(Media media);

        void didSearchTerm(String term);

        void onDismissed();
    }
}
