/*
 * Sends the stored user identity to the referral backend in the background. onHandleIntent reads
 * three saved strings from the "Mypref" preferences and joins them into url as path segments.
 * sendBackupRequest then queues one GET on the shared Volley queue. The reply and any error are
 * ignored, so nothing is written back.
 */
package com.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renravel.earnquick.VolleySingleton;

import org.json.JSONObject;

public class BackupUser extends IntentService {
    SharedPreferences prefs;

    final String backupUrl="https://referral-backend.example/_ah/api/handlert/v1/userAccountI/";
    String url;
    int timeoutMs = 60000;

    String uniqueId;
    String userIp;
    String referralId;

    public BackupUser(String name) {
        super(name);
    }
    public BackupUser() {
        super("");
    }

    void sendBackupRequest(){
        JsonObjectRequest request = new JsonObjectRequest( Request.Method.GET,url ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // A retry count of 0 means one attempt with a 60-second timeout, so a failed backup is not
        // repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(BackupUser.this).addToRequestQueue(request);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId=prefs.getString("uniqueid","0");
        userIp=prefs.getString("user_ip","0");
        referralId=prefs.getString("referral_id","0");
        // Missing keys fall back to "0", so an empty store gives a URL ending "/0/0/0", in the
        // order ip, unique id, referral id.
        url=backupUrl+userIp+"/"+uniqueId+"/"+referralId;
        sendBackupRequest();
    }
}
