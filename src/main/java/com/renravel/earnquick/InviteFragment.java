/*
 * Lets the user create a referral code, share or copy an invitation that contains it, and ask the
 * invite server for rewards earned through it. onCreateView loads the "Mypref" preferences, binds
 * the views and builds one ProgressDialog that every request reuses. onActivityCreated then shows
 * either the generate button or the share/copy/refresh group, depending on whether a referral_id
 * is already stored, and wires the clicks. Generating sends a GET carrying a random code and saves
 * it when the server answers requestCode 1. Refreshing fetches counts for that code, and when
 * points are left it posts a currency adjustment and then starts CommitChangesBackend.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.services.BackupUser;
import com.services.CommitChangesBackend;

import org.json.JSONException;
import org.json.JSONObject;

import lib.text.random.util.RandomStringGenerator;

public class InviteFragment extends Fragment {

    /**
     * Set in onCreateView, so every method that reads it relies on the view having been created;
     * the keys used here are referral_id, friends_invited, uniqueid, user_ip and Country_code.
     */
    SharedPreferences prefs;
    /**
     * Reassigned from prefs.edit() before each batch of writes rather than kept open.
     */
    SharedPreferences.Editor prefsEditor;
    // for answers that arrive after the fragment has left its activity
    Context appContext;

    /**
     * Holds "0" when no code is stored; it is filled from prefs in onActivityCreated or freshly in
     * generateReferralCode, then reused in the share text, the refresh URL and the
     * CommitChangesBackend extra.
     */
    String referralId;
    /**
     * countryCode is read once in onCreateView with a default of "US", and it decides both the
     * warning text and whether the 30-invite cap applies.
     */
    String uniqueId,countryCode;


    Button generateButton,shareButton,copyButton,refreshButton;

    //Generate invitation String Url
    String generateUrl;
    String retrieveUrl;
    String transactionsUrl;

    //ProgressDialog and TimeOut variables to set timeout and attempts
    ProgressDialog progressDialog;
    /**
     * 60000 ms is a 60 s socket timeout per request; passing attempts as 0 retries to
     * DefaultRetryPolicy means Volley sends each request once.
     */
    int timeoutMs = 60000;
    int attempts = 0;

    TextView refIdText,inviteFriendCount;
    TextView inviteHead,inviteFriendHead;

    TextView inviteWarning,refreshInstruct;

    public InviteFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the spinner, builds a code, asks the server to register it, and passes the answer to
     * handleGenerateResponse; network errors only hide the dialog and toast.
     */
    void generateReferralCode(){
        progressDialog.show();
        generateUrl="https://invites.example/_ah/api/handlert/v1/object/";
        // The code is 7 characters, lowercased so that the value in the URL, the one saved and the
        // one shared all match; for example "AbC12xY" becomes "abc12xy" and is appended after
        // ".../object/".
        referralId=RandomStringGenerator.generate(7, true, true);
        referralId=referralId.toLowerCase();
        generateUrl+=referralId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, generateUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.hide();
                        // The response object is serialized and parsed again inside
                        // handleGenerateResponse.
                        handleGenerateResponse(jsonObject.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
                Toast.makeText(appContext,"Try Generating Again!", Toast.LENGTH_LONG).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                attempts,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Each credit is worth 60 coins: totalCredits 3 gives the message "Adding 180 coins" and
     * currency_adjustment=180 in the POST URL.
     */
    void addCoins(int totalCredits){

        progressDialog.setMessage("Adding "+(totalCredits*60)+" coins");
        progressDialog.show();
        transactionsUrl="https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
        // Falls back to "0" when no uniqueid is stored, and that value becomes the user path
        // segment.
        uniqueId=prefs.getString("uniqueid","0");
        transactionsUrl=transactionsUrl+uniqueId+"/transactions.json?api_key=YOUR_API_KEY&currency_adjustment="+(totalCredits*60);
        JsonObjectRequest request ;
        request = new JsonObjectRequest(Request.Method.POST, transactionsUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.hide();
                        Toast.makeText(appContext,"Added successfully! Click above refresh icon to check!", Toast.LENGTH_LONG).show();
                        // CommitChangesBackend starts only after the adjustment request succeeds,
                        // and it receives the current referral code.
                        Intent intent = new Intent(appContext, CommitChangesBackend.class);
                        intent.putExtra("ref_id", referralId);
                        appContext.startService(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
                Toast.makeText(appContext,"Something went wrong..Try Again!", Toast.LENGTH_LONG).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                attempts,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * A requestCode of 0 asks the user to retry, 1 means the code was accepted, and any other
     * value changes nothing; a missing key or malformed JSON ends in the retry toast.
     */
    void handleGenerateResponse(String jsonString){
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            int requestCode=jsonObject.getInt("requestCode");
            if(requestCode==0){
                Toast.makeText(appContext,"Try Generating Again!", Toast.LENGTH_LONG).show();
            }
            else if(requestCode==1){
                // Switches the buttons to the same state onActivityCreated shows when a code is
                // already stored.
                shareButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                refreshInstruct.setVisibility(View.VISIBLE);
                generateButton.setVisibility(View.GONE);
                prefsEditor = prefs.edit();
                prefsEditor.putString("referral_id", referralId);
                // commit writes synchronously, so referral_id is on disk before BackupUser may be
                // started below.
                prefsEditor.commit();
                refIdText.setText(referralId);
                // "0" is the default that means no user_ip is stored; BackupUser starts only when
                // one exists.
                if(prefs.getString("user_ip","0").equals("0")){
                    Log.d("DATA PUSHED","FALSE");
                }
                else{
                    Log.d("DATA PUSHED","TRUE");
                    Intent intent = new Intent(appContext, BackupUser.class);
                    appContext.startService(intent);
                }
            }
        } catch (JSONException e) {
            Toast.makeText(appContext,"Try Generating Again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the current referralId; the refresh button is visible only after a code was loaded or
     * generated.
     */
    void checkInvitations(){
        progressDialog.setMessage("Checking for new invitations!");
        progressDialog.show();
        retrieveUrl="https://invites.example/_ah/api/handlert/v1/retrieveRef/"+referralId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, retrieveUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.hide();
                        handleInvitesResponse(jsonObject.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
                Toast.makeText(appContext,"Something went wrong..Try Again!", Toast.LENGTH_LONG).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                attempts,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    void handleInvitesResponse(String jsonString){
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            // throws when the response carries no referral id
            jsonObject.getString("referral_id");
            // count_referred is the total number of invited friends, and points_left is the number
            // of credits not yet paid out, which addCoins turns into coins.
            int inviteCount=jsonObject.getInt("count_referred");
            int rewardsCount=jsonObject.getInt("points_left");
            prefsEditor = prefs.edit();
            // The raw count is saved first; the capped branch below may overwrite it.
            prefsEditor.putInt("friends_invited", inviteCount);
            prefsEditor.commit();
            // The same 23 codes gate the 30-invite warning in onCreateView, so both lists must
            // change together for the message to match the cap.
            if(countryCode.equalsIgnoreCase("ID")||countryCode.equalsIgnoreCase("BR")||countryCode.equalsIgnoreCase("MX")||countryCode.equalsIgnoreCase("ES")||countryCode.equalsIgnoreCase("AR")||
                    countryCode.equalsIgnoreCase("IT")||countryCode.equalsIgnoreCase("DE")||countryCode.equalsIgnoreCase("FR")||countryCode.equalsIgnoreCase("VN")||countryCode.equalsIgnoreCase("IN")||
                    countryCode.equalsIgnoreCase("PA")||countryCode.equalsIgnoreCase("RU")||countryCode.equalsIgnoreCase("US")||countryCode.equalsIgnoreCase("CA")||countryCode.equalsIgnoreCase("PH")||
                    countryCode.equalsIgnoreCase("AE")||countryCode.equalsIgnoreCase("PE")||countryCode.equalsIgnoreCase("MY")||countryCode.equalsIgnoreCase("NP")||countryCode.equalsIgnoreCase("LU")||
                    countryCode.equalsIgnoreCase("EC")||countryCode.equalsIgnoreCase("JM")||countryCode.equalsIgnoreCase("CO")){
                // For example, count_referred 35 shows and stores 30 and skips addCoins even when
                // points_left is above 0; exactly 30 falls into the else branch and is still paid.
                if(inviteCount>30){
                    inviteFriendCount.setText(30+"");
                    // The same editor is reused after commit, replacing the value written above.
                    prefsEditor.putInt("friends_invited", 30);
                    prefsEditor.commit();
                    Toast.makeText(appContext,"MAX Invites Reached!!!", Toast.LENGTH_LONG).show();
                }
                else{
                    inviteFriendCount.setText(inviteCount+"");
                    // A negative points_left neither credits coins nor shows a toast.
                    if(rewardsCount>0)
                        addCoins(rewardsCount);

                    else if(rewardsCount==0)
                        Toast.makeText(appContext,"No new Invites!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                // Countries outside the list have no cap on the shown count or on payouts.
                inviteFriendCount.setText(inviteCount+"");
                if(rewardsCount>0)
                    addCoins(rewardsCount);

                else if(rewardsCount==0)
                    Toast.makeText(appContext,"No new Invites!", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(appContext,"Something went wrong..Try Again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after onCreateView, so prefs and all the views are already assigned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored code decides the layout: "0" shows only generate, and anything else hides
        // generate and restores the code and the last saved invite count.
        referralId=prefs.getString("referral_id","0");
        if(referralId.equals("0")){
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            refreshInstruct.setVisibility(View.GONE);
        }
        else{
            generateButton.setVisibility(View.GONE);
            refIdText.setText(referralId);
            inviteFriendCount.setText(prefs.getInt("friends_invited",0)+"");
        }
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReferralCode();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share and copy actions build the same message around referralId, so edits to
                // one text usually belong in both.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, "Share to your friends");
                share.putExtra(Intent.EXTRA_TEXT, "I just found a new Reward App, which will help you get free PayPal Cash,\n" +
                        "Amazon, GooglePlay, iTunes Gift Cards and more as Rewards for Trying Free Apps. The Best part is they give you coins immediately within 1 minute.\nPlease Input My Invitation Code "+referralId+" after installation, and you will get an extra 60 Credits From Me! You can Download it from Google Play here \nhttps://link.example/app");
                getContext().startActivity(Intent.createChooser(share, "Share to your friends!"));
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same invitation text as the share action, for pasting by hand.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "I just found a new Reward App, which will help you get free PayPal Cash,\n" +
                        "Amazon, GooglePlay, iTunes Gift Cards and more as Rewards for Trying Free Apps. The Best part is they give you coins immediately within 1 minute.\nPlease Input My Invitation Code "+referralId+" after installation, and you will get an extra 60 Credits From Me! You can Download it from Google Play here \nhttps://link.example/app");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(),"Invitation Messaged copied", Toast.LENGTH_LONG).show();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInvitations();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Private preferences that the other screens of the app share under the name "Mypref".
        prefs = getContext().getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        appContext = getContext().getApplicationContext();

        // Two fonts are loaded from assets: the light one styles headings, and the other styles
        // the code and the count.
        Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "font1.ttf");

        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "font2.ttf");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        inviteHead=(TextView)rootView.findViewById(R.id.invite_head);
        refIdText=(TextView)rootView.findViewById(R.id.ref_id);
        inviteFriendHead=(TextView)rootView.findViewById(R.id.invite_friend_head);
        inviteFriendCount=(TextView)rootView.findViewById(R.id.invite_friend_count);
        inviteWarning=(TextView)rootView.findViewById(R.id.invite_warning);
        refreshInstruct=(TextView)rootView.findViewById(R.id.refresh_instruct);
        generateButton=(Button)rootView.findViewById(R.id.ref_generate);
        shareButton=(Button)rootView.findViewById(R.id.share_invite);
        copyButton=(Button)rootView.findViewById(R.id.invite_download1);
        refreshButton=(Button)rootView.findViewById(R.id.invite_download2);
        inviteFriendHead.setTypeface(tfLight);
        inviteFriendCount.setTypeface(face);
        inviteHead.setTypeface(tfLight);
        refIdText.setTypeface(face);
        // One dialog serves every request; setCancelable(false) keeps it on screen until a
        // callback hides it, and addCoins and checkInvitations replace its message.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Generating your Invite code!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // Defaults to "US", which is in the list below, so the cap and warning apply when no
        // country is stored.
        countryCode =prefs.getString("Country_code", "US");
        if(countryCode.equalsIgnoreCase("ID")||countryCode.equalsIgnoreCase("BR")||countryCode.equalsIgnoreCase("MX")||countryCode.equalsIgnoreCase("ES")||countryCode.equalsIgnoreCase("AR")||
                countryCode.equalsIgnoreCase("IT")||countryCode.equalsIgnoreCase("DE")||countryCode.equalsIgnoreCase("FR")||countryCode.equalsIgnoreCase("VN")||countryCode.equalsIgnoreCase("IN")||
                countryCode.equalsIgnoreCase("PA")||countryCode.equalsIgnoreCase("RU")||countryCode.equalsIgnoreCase("US")||countryCode.equalsIgnoreCase("CA")||countryCode.equalsIgnoreCase("PH")||
                countryCode.equalsIgnoreCase("AE")||countryCode.equalsIgnoreCase("PE")||countryCode.equalsIgnoreCase("MY")||countryCode.equalsIgnoreCase("NP")||countryCode.equalsIgnoreCase("LU")||
                countryCode.equalsIgnoreCase("EC")||countryCode.equalsIgnoreCase("JM")||countryCode.equalsIgnoreCase("CO")){
            inviteWarning.setText("Invite your friends to try our app and you both get 60 coins as soon as they enter your invitation code. No minimum coins requirement.\n" +
                    "IMPORTANT: YOU CAN INVITE MAXIMUM 30 FRIENDS");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // dismiss rather than hide releases the dialog, which was built on this fragment's
        // context, when the view goes away.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
