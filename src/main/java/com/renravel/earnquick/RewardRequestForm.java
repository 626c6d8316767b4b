/*
 * Submits a payout request and, once the backend accepts it, deducts the spent coins. The user
 * enters a payout id. The form then sends a GET whose path holds the stored user id, that payout
 * id, the coin amount from the intent, a fixed extra value and an account name. When the backend
 * answers requestCode "1", a POST to the currency-adjustment URL takes the coins off remotely, the
 * application's local coin total is lowered to match, and the screen closes. Any other code, a
 * parse failure or a network error shows a toast and leaves the form open.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRequestForm extends AppCompatActivity {
    String requestUrl = "https://rewards.example/_ah/api/handlert/v1/putRequest/";
    /**
     * Prefix only; onCreate appends the user id and query, and each request appends the signed
     * amount.
     */
    String adscendUrl = "https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
    EditText paypalInput;
    ProgressDialog progressDialog;
    String uniqueId;
    SharedPreferences prefs;
    String paypalId;
    String coinsSpent;
    /**
     * Sent as a fixed path segment; onCreate sets it to "0".
     */
    String extraParam;
    String accountName;
    int timeoutMs=60000;
    /**
     * Second stage of a submission, given the string form of the backend's reply by sendRequest.
     * The dialog stays up from sendRequest through the adjustment POST and is hidden on every exit
     * path.
     */
    void handleRequestCode(String response){
        try {
            JSONObject jsonObject=new JSONObject(response);
            String code = jsonObject.getString("requestCode");
            // Compared as a string; getString also turns a numeric 1 in the JSON into "1".
            if(code.equals("1")) {
                progressDialog.setMessage("Updating coins count");
                // Appends a minus sign and the amount to the open currency_adjustment parameter,
                // e.g. 500 coins gives currency_adjustment=-500.
                String updateUrl = adscendUrl + "-" + coinsSpent;
                final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, updateUrl,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.hide();
                                int coinValue = ((MyAppinit) getApplication()).getCoins();
                                // coinsSpent must be a decimal integer for parseInt; e.g. 1200
                                // held and 500 spent leaves 700.
                                coinValue = coinValue - Integer.parseInt(coinsSpent);
                                ((MyAppinit) getApplication()).setCoins(coinValue);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        Toast.makeText(RewardRequestForm.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
                    }
                });
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        timeoutMs,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
            }
            else {
                progressDialog.hide();
                Toast.makeText(this,"Something went wrong!!",Toast.LENGTH_LONG).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hide();
            Toast.makeText(this,"Something went wrong!!",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Click handler for the submit button; only a completely empty field is rejected here.
     */
    public void addtoBackendQ(View b){
        if( paypalInput.getText().toString().equals("")){
            Toast.makeText(this,"The field cannot be empty!",Toast.LENGTH_LONG).show();
        }
        else{
            // Reset to the bare base each time, so a second tap does not append its segments to
            // the previous URL.
            requestUrl="https://rewards.example/_ah/api/handlert/v1/putRequest/";
            // Removes all whitespace, inner spaces included, before the id goes into the path.
            paypalId=paypalInput.getText().toString().replaceAll("\\s+","");
            // Segment order is user id, payout id, coins, extra value, account name, e.g.
            // .../putRequest/<id>/<payout>/500/0/appaccount01.
            requestUrl=requestUrl+uniqueId+"/"+paypalId+"/"+coinsSpent+"/"+extraParam+"/"+accountName;
            sendRequest();
        }
    }
    /**
     * Sends the URL built by addtoBackendQ; on success the reply goes to handleRequestCode, which
     * then owns hiding the dialog.
     */
    void sendRequest(){
        progressDialog.show();
        final JsonObjectRequest jsonObjReq=new JsonObjectRequest(Request.Method.GET, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleRequestCode(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RewardRequestForm.this,"Something went wrong!!",Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_request_form);
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Adding request");
        paypalInput=(EditText)findViewById(R.id.paypalid);
        uniqueId=prefs.getString("uniqueid","0");
        accountName="appaccount01";
        // Null when the starting intent carries no COINS_SPEND extra.
        coinsSpent=getIntent().getStringExtra("COINS_SPEND");
        extraParam="0";
        // Completes the adjustment URL once the user id is known, leaving only the signed amount
        // for handleRequestCode to add.
        adscendUrl+=uniqueId+"/transactions.json?api_key=YOUR_API_KEY&currency_adjustment=";
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }
}
