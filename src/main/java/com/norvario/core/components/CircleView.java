/*
 * Builds a vertical, centred grid cell in code: a 56dp icon view above a title, and tapping
 * anywhere on the cell runs onClick. Both public constructors pass the icon as an Object to one
 * private constructor. ComponentIcon.show then uses the icon's runtime type to load a URL or tint
 * a Drawable.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid cell: the icon centred above the title. With circle the icon sits in a round frame in
 * the button colour, which filled fills with the fill colour.
 */
public class CircleView extends LinearLayout {

    public CircleView(Context context, String title, String buttonHex, String textHex, String imageURL,
                      Runnable onClick, boolean circle, boolean filled, String fillHex) {
        // The Object cast sends this call to the private constructor; without it, overload
        // resolution would choose this String constructor again.
        this(context, title, buttonHex, textHex, (Object) imageURL, onClick, circle, filled, fillHex);
    }

    public CircleView(Context context, String title, String buttonHex, String textHex, Drawable image,
                      Runnable onClick, boolean circle, boolean filled, String fillHex) {
        this(context, title, buttonHex, textHex, (Object) image, onClick, circle, filled, fillHex);
    }

    private CircleView(Context context, String title, String buttonHex, String textHex, Object icon,
                       Runnable onClick, boolean circle, boolean filled, String fillHex) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = ComponentIcon.dp(context, 56);
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(size, size));
        if (circle) {
            GradientDrawable frame = new GradientDrawable();
            frame.setShape(GradientDrawable.OVAL);
            // The ring is a 2dp stroke in the button colour, so buttonHex is parsed here whenever
            // circle is true.
            frame.setStroke(ComponentIcon.dp(context, 2), Color.parseColor(buttonHex));
            if (filled) {
                // fillHex is read only when filled is true; otherwise the oval stays transparent
                // inside the ring.
                frame.setColor(Color.parseColor(fillHex));
            }
            iconView.setBackground(frame);
            // With 12dp of padding on each side inside the 56dp frame, the icon itself gets 32dp.
            int padding = ComponentIcon.dp(context, 12);
            iconView.setPadding(padding, padding, padding, padding);
        }
        ComponentIcon.show(iconView, icon, buttonHex);
        addView(iconView);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(textHex));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        setOnClickListener(view -> onClick.run());
    }
}
