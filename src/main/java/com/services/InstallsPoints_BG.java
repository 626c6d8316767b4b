/*
 * Reports an install to a tracking endpoint. onCreate reads the affiliate sub-id that
 * InstallReferrer saved, and onHandleIntent builds url from it. recordInstall sends one GET. Only
 * a successful reply sets "isInstallRecorded" to 1 in "Mypref"; errors are only printed.
 */
package com.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renravel.earnquick.VolleySingleton;

public class InstallsPoints_BG extends IntentService {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String url="https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
    int timeoutMs = 60000;

    String subId;

    public InstallsPoints_BG(String name) {
        super(name);
    }
    public InstallsPoints_BG() {
        super("");
    }

    void loadSubId(){
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        // Defaults to "0" when no referrer was saved, giving a URL ending "/trackInstalls/0".
        subId=prefs.getString("subid3_affliate","0");
    }

    void recordInstall(){
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // prefs was set in onCreate, so it is non-null here. The reply body is not
                // inspected, so any successful response counts as recorded.
                editor= prefs.edit();
                editor.putInt("isInstallRecorded",1);
                editor.commit();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // A single attempt with a 60-second timeout; a failure leaves the flag unset.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(InstallsPoints_BG.this).addToRequestQueue(request);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The sub-id is read once per service instance, so a value saved while this instance is
        // alive is not seen until the service is created again.
        loadSubId();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        url="https://install-tracker.example/_ah/api/handlert/v1/trackInstalls/"+subId;
        recordInstall();
    }
}
