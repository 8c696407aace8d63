/*
 * Builds a horizontal, rounded menu button in code: a 32dp icon and an 18sp title on a fill in the
 * button colour. Tapping it runs onClick. Both public constructors pass the icon as an Object to
 * one private constructor.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A rounded menu button in the button colour, with its icon and title in the text colour. */
public class RoundedView extends LinearLayout {

    public RoundedView(Context context, String title, String buttonHex, String textHex, String type,
                       Drawable image, Runnable onClick) {
        this(context, title, buttonHex, textHex, (Object) image, onClick);
    }

    public RoundedView(Context context, String title, String buttonHex, String textHex, String type,
                       String imageURL, Runnable onClick) {
        this(context, title, buttonHex, textHex, (Object) imageURL, onClick);
    }

    private RoundedView(Context context, String title, String buttonHex, String textHex, Object icon,
                        Runnable onClick) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The InsetDrawable draws the rounded shape 8dp inside the view's edges on every side,
        // which leaves a margin around the visible button.
        int inset = ComponentIcon.dp(context, 8);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(ComponentIcon.dp(context, 24));
        shape.setColor(Color.parseColor(buttonHex));
        setBackground(new InsetDrawable(shape, inset));
        // The padding includes the inset so content sits 12dp inside the visible shape: 8 + 12 =
        // 20dp from the view's edge.
        int padding = inset + ComponentIcon.dp(context, 12);
        setPadding(padding, padding, padding, padding);

        int size = ComponentIcon.dp(context, 32);
        // The icon view is always added, so a null or empty URL leaves a blank 32dp space before
        // the title.
        ImageView iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMarginEnd(ComponentIcon.dp(context, 12));
        iconView.setLayoutParams(iconParams);
        // A Drawable icon is tinted with the text colour, matching the title.
        ComponentIcon.show(iconView, icon, textHex);
        addView(iconView);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor(textHex));
        addView(titleView);
        setOnClickListener(view -> onClick.run());
    }
}
