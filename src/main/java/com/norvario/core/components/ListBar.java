/*
 * Builds one horizontal menu row in code: an optional 32dp icon, a title that takes the free
 * width, and an optional "›" indicator. Tapping the row runs onClick. The three public
 * constructors pass the icon as an Object to one private constructor, and ComponentIcon.show loads
 * it as a URL or tints it as a Drawable with iconHex.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A full-width menu row: icon, title and, when asked, an indicator at its end. */
public class ListBar extends LinearLayout {

    public ListBar(Context context, String title, String imageURL, String textHex, String iconHex,
                   Runnable onClick, boolean showIndicator) {
        this(context, title, (Object) imageURL, textHex, iconHex, onClick, showIndicator);
    }

    public ListBar(Context context, String title, Drawable image, String textHex, String iconHex,
                   Runnable onClick, boolean showIndicator) {
        this(context, title, (Object) image, textHex, iconHex, onClick, showIndicator);
    }

    public ListBar(Context context, String title, String textHex, String iconHex,
                   Runnable onClick, boolean showIndicator) {
        // A null icon means no icon view is added at all; a null imageURL passed to the first
        // constructor has the same effect.
        this(context, title, (Object) null, textHex, iconHex, onClick, showIndicator);
    }

    private ListBar(Context context, String title, Object icon, String textHex, String iconHex,
                    Runnable onClick, boolean showIndicator) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Rows are at least 56dp tall, and the 14dp side padding also serves as the gap after the
        // icon.
        setMinimumHeight(ComponentIcon.dp(context, 56));
        int padding = ComponentIcon.dp(context, 14);
        setPadding(padding, 0, padding, 0);
        // An empty URL still adds the 32dp icon view, which then stays blank.
        if (icon != null) {
            int size = ComponentIcon.dp(context, 32);
            ImageView iconView = new ImageView(context);
            LayoutParams iconParams = new LayoutParams(size, size);
            iconParams.setMarginEnd(padding);
            iconView.setLayoutParams(iconParams);
            ComponentIcon.show(iconView, icon, iconHex);
            addView(iconView);
        }
        TextView titleView = new TextView(context);
        // Width 0 with weight 1 lets the title fill whatever the icon and indicator leave, which
        // keeps the indicator at the row's end.
        titleView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor(textHex));
        addView(titleView);
        if (showIndicator) {
            TextView indicator = new TextView(context);
            indicator.setText("›");
            indicator.setTextSize(24);
            indicator.setTextColor(Color.parseColor(textHex));
            addView(indicator);
        }
        setOnClickListener(view -> onClick.run());
    }
}
