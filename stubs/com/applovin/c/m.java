// Stand-in for the AppLovin ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.applovin.c;

import android.content.Context;
import android.util.Log;

public class m {
    static boolean initialized;

    /** Initializes the SDK. */
    public static void b(Context context) {
        Log.i("AppLovin", "initialize " + context.getPackageName());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
