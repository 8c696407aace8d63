/*
 * Helpers shared by the menu views: filling an ImageView from either a URL or a Drawable, and
 * converting dp to pixels. A null icon or an empty URL leaves the view untouched.
 */
package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** What the menu components share: an icon from an image URL or a tinted Drawable, and dp. */
final class ComponentIcon {

    /** Loads an image URL with Glide (an empty one is skipped), or shows a Drawable tinted with hex. */
    static void show(ImageView view, Object icon, String hex) {
        if (icon instanceof Drawable) {
            view.setImageDrawable(((Drawable) icon).mutate());
            // SRC_ATOP paints the colour over the drawable's opaque pixels and keeps its shape;
            // images loaded from a URL are never tinted.
            view.setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);
        } else if (icon instanceof String && !((String) icon).isEmpty()) {
            Glide.with(view.getContext()).load((String) icon).into(view);
        }
    }

    static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 1dp is 1.5px and becomes 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
