/*
 * Lets the user enter someone else's invitation code once and get a reward for it. The button
 * handler rejects empty input and the user's own referral_id. verifyCode asks a remote endpoint
 * about the code, and handleVerifyResponse reads its requestCode; on 1, sendInvitationReward posts
 * a 60-coin currency adjustment for the stored uniqueid. The invitation_done flag in the Mypref
 * preferences is set only after that post succeeds, and onActivityCreated uses it to show either
 * the input form or the already-redeemed text. onCreateView must run first, because it creates the
 * dialog, preferences and view references that every other method uses.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationFragment extends Fragment {

    /**
     * Opened in onCreateView from the Mypref file, the same file the other screens read uniqueid
     * from.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    // for answers that arrive after the fragment has left its activity
    Context appContext;
    /**
     * One dialog serves both the verify request and the reward request. It is shown before each
     * request and hidden in every listener. Its message starts as the checking text set in
     * onCreateView, and sendInvitationReward replaces it.
     */
    ProgressDialog progressDialog;

    EditText codeInput;
    TextInputLayout inputLayout;
    Button enterButton;
    TextView headText,redeemText;

    String requestUrl;
    int timeout = 60000;

    /**
     * Called only from handleVerifyResponse after the code is accepted. It posts
     * currency_adjustment=60 for the stored uniqueid, which defaults to "0". The response body is
     * never read: any success sets invitation_done=1 and swaps the form for the redeemed text, the
     * same layout as the else branch of onActivityCreated.
     */
    void sendInvitationReward(){
        progressDialog.setMessage("Adding 60 coins");
        progressDialog.show();
        String url = "https://adscendmedia.com/adwall/api/publisher/ADSCEND_PUBLISHER_ID/profile/ADSCEND_PROFILE_ID/user/"+prefs.getString("uniqueid","0")+"/transactions.json?api_key=ADSCEND_API_KEY&currency_adjustment=60";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        Toast.makeText(appContext,"Added successfully! Click above refresh icon to check!",Toast.LENGTH_LONG).show();
                        // commit writes synchronously, so the flag is on disk before the form is
                        // hidden. If the post fails, this line is never reached and the form stays
                        // available for another try.
                        editor = prefs.edit();
                        editor.putInt("invitation_done",1);
                        editor.commit();
                        codeInput.setVisibility(View.GONE);
                        enterButton.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.GONE);
                        headText.setVisibility(View.GONE);
                        redeemText.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(appContext,"Something went wrong..Try Again!",Toast.LENGTH_LONG).show();
            }
        });

        // Zero retries with a 60-second timeout, so Volley never resends this POST by itself after
        // a timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The context matters only on the first call to VolleySingleton; later calls reuse the
        // existing queue.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * The click handler has already stripped whitespace from the code. Uri.encode escapes the code
     * as one path segment, so "AB/12" becomes "AB%2F12" and cannot add path levels.
     */
    void verifyCode(String code){
        progressDialog.show();
        requestUrl = "https://invites.example/_ah/api/handlert/v1/object/"+Uri.encode(code)+"/none";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        // The parsed JSONObject is turned back into a string and parsed again in
                        // handleVerifyResponse.
                        handleVerifyResponse(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(appContext, "Try Again!", Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * requestCode 0 is treated as a wrong code and 1 as an accepted one. Any other integer does
     * nothing and shows no toast. A missing or non-integer requestCode throws JSONException and
     * shows the generic retry toast.
     */
    void handleVerifyResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("requestCode");
            if(success==0){
                Toast.makeText(appContext,"Try Again! Make Sure Invite Code Is Correct",Toast.LENGTH_LONG).show();
            }
            else if (success==1){
                sendInvitationReward();
            }
        } catch (JSONException e) {
            Toast.makeText(appContext, "Try Again!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Picks the starting layout from the stored flag. A value of 0, or no value at all, shows
        // the code form; anything else shows only the redeemed text. This runs after onCreateView,
        // so prefs and all the views are already set.
        if(prefs.getInt("invitation_done",0)==0){
            codeInput.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            headText.setVisibility(View.VISIBLE);
            redeemText.setVisibility(View.GONE);
        }
        else {
            codeInput.setVisibility(View.GONE);
            enterButton.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            headText.setVisibility(View.GONE);
            redeemText.setVisibility(View.VISIBLE);
        }

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with the cleaned input, so the user's own code is refused before any
                // request is made.
                String myId = prefs.getString("referral_id","0");
                // Removes every whitespace character, not only the ends. For example, " AB 12 "
                // becomes "AB12".
                String input = codeInput.getText().toString().replaceAll("\\s","");
                if (input.equals("") || input.equals(" ")){
                    Toast.makeText(getContext(),"Field cannot be empty!",Toast.LENGTH_LONG).show();
                }
                else if(input.equals(myId)){
                    Toast.makeText(getContext(),"You Cannot Enter Your Own Invitation Code!",Toast.LENGTH_LONG).show();
                }
                else{
                    String inputCode = input.replaceAll("\\s","");
                    verifyCode(inputCode);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before the view is inflated. setCancelable(false) stops the user from dismissing
        // it while a request runs; only the listeners hide it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Checking invitation code!!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        prefs = getContext().getSharedPreferences("Mypref",Context.MODE_PRIVATE);
        appContext = getContext().getApplicationContext();

        View myView = inflater.inflate(R.layout.fragment_input_invitation,container,false);

        codeInput = (EditText)myView.findViewById(R.id.editText);
        enterButton = (Button)myView.findViewById(R.id.ref_enter);
        inputLayout = (TextInputLayout)myView.findViewById(R.id.til);
        headText = (TextView)myView.findViewById(R.id.input_head);
        redeemText = (TextView)myView.findViewById(R.id.already_redeem);

        return myView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down, so the dialog window does not outlive the
        // fragment's activity. A listener that fires later only calls hide on it.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
