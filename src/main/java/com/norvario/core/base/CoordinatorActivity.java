/*
 * Base activity for the app's screens, giving builders dp-to-pixel rounding and a check that
 * treats a null string the same as an empty one.
 */
package com.norvario.core.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base activity of the app's screens: density conversion and string checks for the builders.
 */
public class CoordinatorActivity extends AppCompatActivity {

    /** Pixels for the given dp at this screen's density. */
    public int getDP(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
