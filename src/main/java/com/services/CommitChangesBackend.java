/*
 * Tells the referral backend to update one referral. onHandleIntent appends the intent's "ref_id"
 * extra to the fixed update endpoint to form url. sendUpdateRequest then queues a single GET whose
 * reply and error are both discarded.
 */
package com.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renravel.earnquick.VolleySingleton;

import org.json.JSONObject;

public class CommitChangesBackend extends IntentService {
    final String updateUrl="https://referral-backend.example/_ah/api/handlert/v1/twoupdateRef/";
    String url;
    int timeoutMs = 60000;
    String refId;

    public CommitChangesBackend(String name) {
        super(name);
    }
    public CommitChangesBackend() {
        super("");
    }

    void sendUpdateRequest(){

        // The request reads the url field when it is built, so onHandleIntent must set url before
        // calling this method.
        final JsonObjectRequest request = new JsonObjectRequest( Request.Method.GET,url ,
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

        // No retries: one attempt with a 60-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(CommitChangesBackend.this).addToRequestQueue(request);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refId=intent.getStringExtra("ref_id");
        // With no "ref_id" extra, getStringExtra returns null and the concatenation appends the
        // text "null".
        url=updateUrl+refId;
        sendUpdateRequest();
    }


}
