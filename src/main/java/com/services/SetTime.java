/*
 * Fetches the current date from the backend and stores it locally. onHandleIntent opens "Mypref"
 * and calls requestServerTime, which queues a GET. On success the JSON reply is passed as text to
 * storeServerTime. That method reads the "requestMessage" string, parses it as a date and saves
 * its epoch milliseconds under "check_in_server_date". A failure at any stage leaves the stored
 * value unchanged.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTime extends IntentService {
    SharedPreferences prefs;
    String url = "https://referral-backend.example/_ah/api/handlert/v1/serverDate";
    int timeoutMs = 60000;

    SharedPreferences.Editor editor;

    public SetTime(String name) {
        super(name);
    }
    public SetTime() {
        super("");
    }

    public void requestServerTime(){

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The object is turned back into text and parsed again in storeServerTime,
                        // so a malformed reply is caught there.
                        storeServerTime(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // One attempt with a 60-second timeout; network errors are silently ignored.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(SetTime.this).addToRequestQueue(request);
    }


    void storeServerTime(String source){
        try {
            JSONObject dateObject=new JSONObject(source);
            String dateString=dateObject.getString("requestMessage");
            // The pattern is the space-separated layout Date.toString produces: weekday, month,
            // day, time, zone, year. Locale.ENGLISH lets day and month names parse whatever the
            // device locale is.
            DateFormat formatter=new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
            try {
                Date date=formatter.parse(dateString);
                editor=prefs.edit();
                // getTime gives UTC milliseconds, so the zone in the text is already applied and
                // the stored value does not depend on the device zone.
                editor.putLong("check_in_server_date",date.getTime());
                editor.commit();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // prefs must be set before the request is queued, because storeServerTime writes through
        // it from the response callback.
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        requestServerTime();
    }
}
