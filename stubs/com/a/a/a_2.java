// Stand-in for the analytics SDK the app starts, which no registry here serves: it only logs what it is asked.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    static final String TAG = "Analytics";

    /** The log switch. */
    public static void a(boolean enabled) {
        Log.i(TAG, "logging " + enabled);
    }

    /** Starts the analytics session. */
    public static void a(Context context, String apiKey) {
        Log.i(TAG, "start " + apiKey);
    }
}
