/*
 * Passes a debug message to Android's Log.d under the given tag.
 */
package com.norvario.core.error;

import android.util.Log;

/** The app's debug log. */
public class OCVLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
