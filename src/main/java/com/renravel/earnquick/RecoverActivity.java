/*
 * Restores a user's settings on first launch, or passes straight to MainActivity when an id is
 * already stored. For a fresh install it asks a geolocation endpoint for the country code and IP
 * and stores them. It then uses that IP as the key to fetch the user account, saves the account's
 * id and referral id with a set of completion flags, starts SetTime and opens MainActivity. Both
 * requests use the shared Volley queue with a one-minute timeout and a single attempt. A failure
 * reveals the retry button, which restarts the chain from the location step.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.services.SetTime;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverActivity extends AppCompatActivity {
    /**
     * Copy of the stored "uniqueid"; the default "0" means no account has been restored on this
     * device yet.
     */
    String uniqueId;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Socket timeout handed to DefaultRetryPolicy for both requests; 60000 ms is one minute.
     */
    int timeoutMs=60000;
    Button retryButton;
    /**
     * Base of the account lookup; the key is appended with no separator, so the base must keep its
     * trailing slash.
     */
    String userAccountUrl="https://referrals.example/_ah/api/handlert/v1/userAccountG/";
    /**
     * Matched against the string form of an error's cause to tell a reply that would not parse
     * from a network failure.
     */
    final String jsonExceptionName="org.json.JSONException";
    /**
     * Second step of the chain, called only from fetchLocation's success path with the IP it
     * received. The dialog is shared, so its message is swapped from the location text before it
     * is shown again.
     */
    void loadUserAccount(String userId) {
        progressDialog.setMessage("Loading Settings");
        progressDialog.show();
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, userAccountUrl + userId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        try {
                            // getString throws JSONException if either field is missing; that
                            // skips every write below and leaves the spinner hidden with no retry
                            // button.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String Userid = jsonObject.getString("uniqueUserID");
                            String RefId = jsonObject.getString("referralid");
                            // Saves the restored ids and sets every one-time task flag to 1, so
                            // the share screens treat those tasks as already done for this
                            // account.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putInt("dialog_RATE_PRESSED", 1);
                            edit.putString("uniqueid", Userid);
                            edit.putString("referral_id", RefId);
                            edit.putInt("w_done", 1);
                            edit.putInt("f_done", 1);
                            edit.putInt("t_done", 1);
                            edit.putInt("cu120", 1);
                            edit.putInt("cu121", 1);
                            edit.putInt("1", 1);
                            edit.putInt("2", 1);
                            edit.putInt("3", 1);
                            edit.putInt("4", 1);
                            edit.putInt("5", 1);
                            edit.putInt("6", 1);
                            edit.putInt("7", 1);
                            edit.putInt("8", 1);
                            edit.putInt("9", 1);
                            edit.putInt("invitation_done", 1);
                            // commit writes synchronously, so the values are stored before SetTime
                            // and MainActivity start.
                            edit.commit();

                            Intent timeService = new Intent(RecoverActivity.this, SetTime.class);
                            startService(timeService);
                            startActivity(new Intent(RecoverActivity.this,MainActivity.class));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                // Volley reports a body it cannot parse as a JSON object as an error whose cause
                // is a JSONException; that case opens MainActivity without saving anything, while
                // any other error, including one with a null cause, shows the retry button
                // instead.
                if(error.getCause()!=null && error.getCause().toString().contains(jsonExceptionName)) {
                    startActivity(new Intent(RecoverActivity.this, MainActivity.class));
                }
                else{
                    Toast.makeText(RecoverActivity.this,"Something Went Wrong! Try Again!",Toast.LENGTH_LONG).show();
                    retryButton.setVisibility(View.VISIBLE);
                }

            }
        });
        // Zero retries means exactly one attempt, so the backoff multiplier never takes effect.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }
    /**
     * First step of the chain, started from onCreate or the retry button; on success it hands the
     * returned IP to loadUserAccount.
     */
    void fetchLocation(){
        String url="http://geo.example/getloc";
        progressDialog.show();
        final JsonObjectRequest jsonobjreq=new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        try {
                            JSONObject jsonObject=new JSONObject(response.toString());
                            String countryCode=jsonObject.getString("countryCode");
                            String userIp=jsonObject.getString("query");
                            SharedPreferences.Editor edit=prefs.edit();
                            // Marks that a country code has been stored.
                            edit.putInt("Fixed_Location",1);
                            edit.putString("Country_code", countryCode);
                            edit.putString("user_ip",userIp);
                            edit.commit();
                            // The IP string becomes the last path segment of the account lookup.
                            loadUserAccount(userIp);
                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                            retryButton.setVisibility(View.VISIBLE);
                            Toast.makeText(RecoverActivity.this,"Something Went Wrong! Try Again!",Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                retryButton.setVisibility(View.VISIBLE);
                Toast.makeText(RecoverActivity.this,"Something Went Wrong! Try Again!",Toast.LENGTH_LONG).show();

            }
        });
        jsonobjreq.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(jsonobjreq);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        // Every screen here opens this same preferences file, so flags written in one activity are
        // read by the others.
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId=prefs.getString("uniqueid","0");
        retryButton=(Button)findViewById(R.id.button);
        retryButton.setVisibility(View.GONE);
        progressDialog=new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Determining your location!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays up until a callback hides it.
        progressDialog.setCancelable(false);
        // Only the "0" default starts the recovery chain; any stored id skips the network
        // entirely.
        if(uniqueId.equals("0")){
            fetchLocation();
        }
        else{
            startActivity(new Intent(this, MainActivity.class));
        }
    }
    /**
     * Click handler bound from the layout; it always restarts from the location step, not the
     * account step.
     */
    public void retry(View b){
        fetchLocation();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
