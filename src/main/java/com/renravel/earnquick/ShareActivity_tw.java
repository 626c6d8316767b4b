/*
 * Grants a one-time 30-coin bonus for sharing a short hashtagged message through another social
 * app, using the "t_app" and "t_done" flags. The sequence is: onCreate copies the text and builds
 * a 30-coin adjustment URL; openW launches the app and sets t_app; giveCoins posts to the URL.
 * Success sets t_done, which blocks any further claim. The amount is smaller than on the other two
 * share screens, and the success toast says 30 to match the URL.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class ShareActivity_tw extends AppCompatActivity {
    /**
     * Prefix only; onCreate appends the user id and an adjustment of 30.
     */
    String adscendUrl="https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
    SharedPreferences prefs;
    String uniqueId;
    ProgressDialog progressDialog;
    int timeoutMs=60000;
    /**
     * Claim handler: t_done 1 ends in the already-done toast, which includes accounts restored by
     * RecoverActivity; t_app 0 asks the user to share first.
     */
    public void giveCoins(View b){
        if(prefs.getInt("t_done",0)==0) {
            if(prefs.getInt("t_app",0)==0){
                Toast.makeText(this,"Please first share the message",Toast.LENGTH_LONG).show();
            }
            else {
                progressDialog.show();
                final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, adscendUrl,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.hide();
                                Toast.makeText(ShareActivity_tw.this,"30 coin added!",Toast.LENGTH_LONG).show();
                                SharedPreferences.Editor edit=prefs.edit();
                                // Set only after a successful POST, so a failed attempt can be
                                // repeated.
                                edit.putInt("t_done",1);
                                edit.commit();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Toast.makeText(ShareActivity_tw.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
                    }
                });
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        timeoutMs,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
            }

        }
        else
        {
            Toast.makeText(this,"You Have Already done this task!",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_activity_tw);
        progressDialog = new ProgressDialog(ShareActivity_tw.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Verifying!!!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.hide();
        // The text goes on the clipboard on open, before openW is tapped.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("label",
                "The Highest Paying #App ever! #Make #money on #Android in short span by downloading #cool #apps. " +
                        "https://download.example/app");
        clipboard.setPrimaryClip(clip);
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId=prefs.getString("uniqueid","0");
        // Unlike the other share screens, this URL carries 30, which matches the toast shown on
        // success.
        adscendUrl+=uniqueId+"/transactions.json?api_key=YOUR_API_KEY&currency_adjustment=30";
    }
    /**
     * Launches the app by package name. A missing package gives a null intent, startActivity
     * throws, and the catch leaves t_app at 0.
     */
    public void openW(View b){
        try{
            Intent intent= getPackageManager().getLaunchIntentForPackage("com.twitter.android");
            startActivity(intent);
            SharedPreferences.Editor edit=prefs.edit();
            edit.putInt("t_app",1);
            // Records the launch only; nothing here confirms a post.
            edit.commit();
        }catch (Exception e){
            Toast.makeText(this,"Please install Twitter first!",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
