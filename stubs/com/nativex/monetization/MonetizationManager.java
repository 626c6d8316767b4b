// Stand-in for the NativeX ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {
    static final String TAG = "NativeX";

    public static void createSession(Context context, String appId, String userId, SessionListener listener) {
        Log.i(TAG, "createSession " + appId + " " + userId);
        if (listener != null) {
            listener.createSessionCompleted(true, false, userId);
        }
    }

    public static void fetchAd(Activity activity, final String placement, final OnAdEventV2 listener) {
        Log.i(TAG, "fetchAd " + placement);
        // Always answers FETCHED, whatever the placement; the NativeX SDK may instead report no
        // fill or an error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(AdEvent.FETCHED, new AdInfo(), placement);
            }
        });
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
        Log.i(TAG, "showReadyAd " + placement);
    }
}
