/*
 * Credits coins for a completed offer. onCreate makes sure a persistent random user id exists in
 * "Mypref". Each intent supplies "offer_id" and "coins", which go into a POST URL under that id,
 * and sendTransaction queues it. On success the offer id is stored as a preference key with value
 * 1 and a toast reports the coins. On failure a retry toast is shown instead.
 */
package com.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renravel.earnquick.VolleySingleton;

import java.util.UUID;

import org.json.JSONObject;

public class PointIncrement_BG extends IntentService {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    final String userUrl="https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
    String url;
    int timeoutMs = 60000;
    String uniqueId;
    String offerId;
    /**
     * Created when the service object is built, so the toasts posted through it run on that
     * thread's looper rather than the short-lived worker thread.
     */
    Handler handler=new Handler();
    int coins=0;
    public PointIncrement_BG(String name) {
        super(name);
    }
    public PointIncrement_BG() {
        super("");
    }

    void ensureUniqueId(){
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId= prefs.getString("uniqueid","0");
        // "0" marks a missing id. The new UUID is committed at once so later intents, and
        // BackupUser, read the same id.
        if(uniqueId.equals("0")){
            uniqueId= UUID.randomUUID().toString();
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString("uniqueid",uniqueId);
            editor.commit();
        }
    }

    void sendTransaction(){
        // this request's own offer and coins: the next intent may overwrite the fields before it answers
        final String offerId=this.offerId;
        final int coins=this.coins;

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        editor=prefs.edit();
                        // The offer id itself is the preference key, so offer "42" records "42" →
                        // 1, marking it credited.
                        editor.putInt(offerId,1);
                        editor.commit();
                        handler.post(new ToastRunnable("Added "+coins+" coins"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.post(new ToastRunnable("Something went wrong. Try again!"));
            }
        });

        // One attempt with a 60-second timeout. A timeout shows the failure toast even if the
        // server applied the transaction.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(PointIncrement_BG.this).addToRequestQueue(request);

    }


    @Override
    public void onCreate() {
        super.onCreate();
        ensureUniqueId();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        offerId=intent.getStringExtra("offer_id");
        // A missing "coins" extra gives 0, so the adjustment sent is 0.
        coins=intent.getIntExtra("coins",0);
        // With coins 50 and offer "abc", this gives
        // ".../user/<uniqueId>/transactions.json?api_key=...&currency_adjustment=50&description=abc".
        url=userUrl+uniqueId+
                "/transactions.json?api_key=YOUR_API_KEY&currency_adjustment="+coins+
                "&description="+offerId;
        sendTransaction();
    }

    /**
     * Carries one message to the handler; it uses the application context because the service may
     * be gone by the time the toast runs.
     */
    class ToastRunnable implements Runnable{
        String message="";
        public ToastRunnable(String message){
            this.message=message;
        }
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }
    }
}
