/*
 * Builds a scrollable list of title-and-text entries from a bundled JSON asset, with an optional
 * search box. The constructor loads the entries once. After that, showEntries clears the inner
 * LinearLayout and refills it from them, filtered by the query, and setSearchEnabled only shows or
 * hides the box. textHex and separatorHex are kept in fields so every rebuild can colour the new
 * rows.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.DigestEntry;
import com.squareup.moshi.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the entries of the bundled digest of one EID (asset "digest_" + EID + ".json"), with a
 * search box above them when search is enabled.
 */
public class DigestView extends LinearLayout {
    private final List<DigestEntry> entries;
    private final String textHex;
    private final String separatorHex;
    private final EditText search;
    private final LinearLayout list;
    private String formDetailID;
    private String formAnalyticsID;
    private String formAutofillFieldID;

    /** The display and cell types are read by no layout yet; reserved comes as "" and options as null. */
    public DigestView(Context context, String displayType, String cellType, String backgroundHex, String alpha,
                      String textHex, String separatorHex, String reserved, String secondaryEID, Object options) {
        super(context);
        this.textHex = textHex;
        this.separatorHex = separatorHex;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor(backgroundHex));
        // alpha is a fraction held in a string: "0.5" gives 255 × 0.5 = 127.5, which rounds to
        // 128. It is applied to the ColorDrawable set as the background on the line above.
        getBackground().setAlpha(Math.round(255 * Float.parseFloat(alpha)));
        // The parameterized type lets Moshi read a List of DigestEntry despite type erasure. A
        // missing asset gives null and so an empty list, while malformed JSON throws out of the
        // constructor.
        List<DigestEntry> loaded = ManifestResourceRunner.Companion.getInstance().loadAsset(context,
                "digest_" + secondaryEID + ".json", Types.newParameterizedType(List.class, DigestEntry.class));
        entries = loaded != null ? loaded : new ArrayList<>();

        search = new EditText(context);
        search.setHint("Search");
        // Stays hidden until setSearchEnabled(true).
        search.setVisibility(GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the whole list from entries, so each filter starts from all
                // entries rather than from the previous result.
                showEntries(s.toString());
            }
        });
        addView(search);
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scrollView.addView(list);
        addView(scrollView);
        // An empty query is contained in every string, so the first pass shows every entry.
        showEntries("");
    }

    /** Shows the entries whose title or text holds the query, ignoring case. */
    private void showEntries(String query) {
        list.removeAllViews();
        String needle = query.toLowerCase(Locale.ROOT);
        int padding = ComponentIcon.dp(getContext(), 12);
        for (DigestEntry entry : entries) {
            // Title and text are joined with a newline so a match cannot span the two: for title
            // "Bus" and text "Stop", the query "busstop" finds nothing. Locale.ROOT makes
            // lowercasing the same under every device locale.
            if (!(entry.getTitle() + "\n" + entry.getText()).toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            TextView title = new TextView(getContext());
            title.setText(entry.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.parseColor(textHex));
            // The title has no bottom padding and the text no top padding, so each pair reads as
            // one block.
            title.setPadding(padding, padding, padding, 0);
            list.addView(title);
            TextView text = new TextView(getContext());
            text.setText(entry.getText());
            text.setTextColor(Color.parseColor(textHex));
            text.setPadding(padding, 0, padding, padding);
            list.addView(text);
            // A null or empty separatorHex draws no lines; otherwise a 1dp line follows every
            // shown entry, the last one included.
            if (!TextUtils.isEmpty(separatorHex)) {
                View separator = new View(getContext());
                separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ComponentIcon.dp(getContext(), 1)));
                separator.setBackgroundColor(Color.parseColor(separatorHex));
                list.addView(separator);
            }
        }
    }

    public void setSearchEnabled(boolean searchEnabled) {
        // Only visibility changes; any text already typed, and the filter it applies, stays.
        search.setVisibility(searchEnabled ? VISIBLE : GONE);
    }

    public void setFormDetailID(String formDetailID) {
        this.formDetailID = formDetailID;
    }

    public void setFormAnalyticsID(String formAnalyticsID) {
        this.formAnalyticsID = formAnalyticsID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }
}
