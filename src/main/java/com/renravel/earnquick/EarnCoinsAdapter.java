/*
 * Runs the earn-coins menu. Each row shows a title, subtitle and icon from three parallel arrays,
 * and a tap is routed by the row's icon to a screen, a rewarded ad, a share chooser, the store
 * page, or the daily check-in. The check-in fetches the server's current date, compares it with
 * the time stored under "check_in_server_date", and, once a full day has passed, posts to the coin
 * URL and stores that server time. The first check-in (firstCheckIn, then parseServerDate, then
 * addCoins) skips the comparison. Later ones go through checkDailyReward and then
 * processDailyReward. The dialog fields and lastCheckIn are shared between a tap and the network
 * callbacks it starts.
 */
package com.renravel.earnquick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.adview.AppLovinInterstitialAd;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnCoinsAdapter extends RecyclerView.Adapter<EarnCoinsAdapter.EarnCoinsViewHolder> {


    public static class EarnCoinsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        ImageView imageView;
        CardView cardView;

        public EarnCoinsViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.earn_coins_title);
            descView = (TextView) itemView.findViewById(R.id.earn_coins_smalldesc);
            imageView = (ImageView) itemView.findViewById(R.id.earn_coins_image);
            cardView = (CardView) itemView.findViewById(R.id.content_card_coins);
        }
    }

    /**
     * titles, subtitles and icons are parallel arrays indexed by adapter position. getItemCount
     * uses titles.length, so the other two arrays must be at least that long.
     */
    String [] titles;
    String [] subtitles;
    /**
     * Icon resource ids also serve as the action key in the click handler. Two rows with the same
     * icon therefore do the same thing, and an icon the handler does not list does nothing.
     */
    int [] icons;
    Context context;
    SharedPreferences prefs;
    /**
     * Each dialog is created just before its request starts and hidden in both the success and
     * error callbacks. A second tap replaces the field, so the callbacks act on whichever dialog
     * is newest.
     */
    ProgressDialog firstCheckDialog,dailyTimeDialog,addCoinsDialog,adProgressDialog;
    /**
     * Read from "uniqueid" in "Mypref", with "0" as the default. It becomes the user part of both
     * coin URLs.
     */
    String uniqueId;
    SharedPreferences.Editor editor;
    /**
     * Server time, in milliseconds, of the last rewarded check-in. It is set only on the click
     * path that finds a stored value, and processDailyReward reads it.
     */
    Long lastCheckIn;
    /**
     * Handles the rewarded ad zone "QuickCasherReward". It closes the loading dialog when it gets
     * FETCHED, NO_FILL or ERROR, and shows the ad only on FETCHED.
     */
    OnAdEventV2 adListener;
    /**
     * The same socket timeout applies to all three requests. With zero retries, a slow server
     * fails after 60 seconds.
     */
    int timeoutMs = 60000;
    String serverDateUrl = "https://backend.example/_ah/api/handlert/v1/serverDate";
    String addCoinsUrl = "https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";
    String transactionsUrl= "https://adscendmedia.com/adwall/api/publisher/PUBLISHER_ID/profile/PROFILE_ID/user/";

    public EarnCoinsAdapter(Context context, String[] titles, String[] subtitles, int[] icons, RecyclerView recyclerView) {


        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.icons = icons;

        prefs= this.context.getSharedPreferences("Mypref", context.MODE_PRIVATE);
        uniqueId = prefs.getString("uniqueid","0");
        // The coin URL is fixed when the adapter is built, with an adjustment of 50, which matches
        // the "Adding 50 coins" message. A user id saved after construction does not reach this
        // instance.
        addCoinsUrl = addCoinsUrl + uniqueId + "/transactions.json?api_key=API_KEY&currency_adjustment=50";
        // This string ends right after currency_adjustment=, so an amount has to be appended
        // before it forms a complete query.
        transactionsUrl = transactionsUrl + uniqueId + "/transactions.json?api_key=API_KEY&currency_adjustment=";

        adListener = new OnAdEventV2() {
            @Override
            public void onEvent(AdEvent event, AdInfo ad, String zoneName) {
                switch (event) {
                    case FETCHED:
                        //Ad has been fetched and ready to show
                        adProgressDialog.dismiss();
                        // Both fetchAd and showReadyAd cast context to MainActivity. The nativex
                        // row works only if this adapter was built with that activity as its
                        // context.
                        MonetizationManager.showReadyAd((MainActivity) context, "QuickCasherReward",
                                null);
                        break;

                    case NO_FILL:
                    case ERROR:
                        adProgressDialog.dismiss();
                        break;
                }
            }
        };

    }

    @Override
    public int getItemCount() {
        return titles.length;
    }



    @Override
    public EarnCoinsAdapter.EarnCoinsViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.earncoins_layout, parent, false);
        return new EarnCoinsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EarnCoinsViewHolder holder,
                                 final int position) {

        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface type2 = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.titleView.setTypeface(type2);
        holder.descView.setTypeface(type1);

        holder.titleView.setText(titles[position]);
        holder.descView.setText(subtitles[position]);
        holder.imageView.setImageResource(icons[position]);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because routing compares icon ids rather than positions, each action stays with
                // its icon whatever order the arrays use.
                if(icons[position]== R.drawable.calendarcheck)
                {
                    // Zero is the getLong default and means no check-in has been stored yet. In
                    // that case the first check-in grants coins without any time comparison.
                    if(!(prefs.getLong("check_in_server_date", 0)==0)) {
                        lastCheckIn = prefs.getLong("check_in_server_date", 0);
                        checkDailyReward();
                    }
                    else
                    {
                        firstCheckIn();
                    }

                }
                else if(icons[position]== R.drawable.info){
                    Intent intent = new Intent(context, Instructions.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.coin_stack){
                    Intent intent = new Intent(context, QuickOffersList.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.adscend){
                    Intent intent = new Intent(context, WebAdscend.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.wa){
                    Intent intent = new Intent(context, ShareActivity.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.fb){
                    Intent intent = new Intent(context, ShareActivity_fb.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.tw){
                    Intent intent = new Intent(context, ShareActivity_tw.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.nativex){
                    // The dialog cannot be cancelled, so it stays up until adListener receives one
                    // of the events that dismiss it.
                    adProgressDialog = new ProgressDialog(context);
                    adProgressDialog.setIndeterminate(true);
                    adProgressDialog.setMessage("Loading");
                    adProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    adProgressDialog.setCancelable(false);
                    adProgressDialog.show();
                    MonetizationManager.fetchAd((MainActivity) context, "QuickCasherReward", adListener);
                }
                else if(icons[position]== R.drawable.share){
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share to your friends");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "The Highest Paying App ever!!! Make money within short span of time. Try it, you won't regret it! " + "Link:" + "https://share.example/app");
                    context.startActivity(Intent.createChooser(shareIntent, "Share to your friends!"));
                }
                else if(icons[position]== R.drawable.awm){
                    Intent intent = new Intent(context, QuickPayOffers3_submits.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.cpalead){
                    Intent intent = new Intent(context, WebCPALead.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.play_icon){

                    final String LINK_TO_RATE_APP = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                    // The market: scheme opens the store app. If no activity handles it, the catch
                    // block opens the web page for the same package name instead.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(LINK_TO_RATE_APP)));
                    }

                }

            }
        });

    }// end OnBindViewHolder

    /**
     * Handles the first check-in response. It reads the server date text from "requestMessage",
     * parses it and calls addCoins directly. A JSON or parse failure shows the generic error toast
     * and stores nothing.
     */
    void parseServerDate(String ServerjsonResponse)
    {
        try {
            // Get servedate
            JSONObject fetchDate = new JSONObject(ServerjsonResponse);
            String serverDate = fetchDate.getString("requestMessage");
            // Locale.ENGLISH keeps day and month names parseable on devices with another default
            // language. The text must give day name, month, day, time, zone and year in that
            // order, as Date.toString prints them.
            DateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
            Date date=null;

            try {
                date = df.parse(serverDate);
                addCoins(date);
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts to the coin URL behind an indeterminate dialog. The given server date is saved as the
     * new check-in time only on success, so a failed post keeps the previous time and the user can
     * try again.
     */
    public void addCoins(final Date date){

        addCoinsDialog = new ProgressDialog(context);
        addCoinsDialog.setIndeterminate(true);
        addCoinsDialog.setMessage("Adding 50 coins");
        addCoinsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        addCoinsDialog.setCancelable(false);
        addCoinsDialog.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, addCoinsUrl, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        addCoinsDialog.hide();
                        Toast.makeText(context,"50 coins added. click refresh icon to check",Toast.LENGTH_LONG).show();

                        editor= prefs.edit();
                        // The stored value is the server's time, not the device clock, so changing
                        // the phone's date does not change when the next reward is due.
                        editor.putLong("check_in_server_date",date.getTime());
                        editor.commit();
                        // The interstitial appears only if the ad library reports one ready, and
                        // context must be an Activity for the cast to succeed.
                        if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity) context)) {
                            AppLovinInterstitialAd.show((Activity) context);
                        }

                    }} , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                addCoinsDialog.hide();
                Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
            }
        });

        // With zero retries, a POST that times out is not sent a second time.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(context).
                addToRequestQueue(jsObjRequest);
    }

    /**
     * Handles the second and later check-ins. It fetches the server date and passes the raw
     * response to processDailyReward, which decides whether coins are due. lastCheckIn must be set
     * before the call, as the click handler does.
     */
    public void checkDailyReward(){

        dailyTimeDialog = new ProgressDialog(context);
        dailyTimeDialog.setIndeterminate(true);
        dailyTimeDialog.setMessage("Getting time");
        dailyTimeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dailyTimeDialog.setCancelable(false);
        dailyTimeDialog.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, serverDateUrl, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        dailyTimeDialog.hide();
                        processDailyReward(response.toString());


                    }} , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dailyTimeDialog.hide();
                Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(context).
                addToRequestQueue(jsObjRequest);
    }

    /**
     * Parses the server date the same way parseServerDate does, then measures how long it has been
     * since the stored check-in.
     */
    void processDailyReward(String ServerjsonResponse){
        try {
            // Get servedate
            JSONObject fetchDate = new JSONObject(ServerjsonResponse);
            String serverDate = fetchDate.getString("requestMessage");
            DateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
            Date date=null;
            try {
                date = df.parse(serverDate);

                // The result is the current server time minus the stored check-in time, in
                // milliseconds.
                long nextCheckIn = date.getTime()- lastCheckIn;
                // toDays truncates, so a full 24 hours must pass. For example, 23 hours is
                // 82,800,000 ms, which gives 0 days and 82,800 s; the toast then shows 86,400 −
                // 82,800 = 3,600 s, formatted as "1:00:00". At 25 hours, diffDays is 1 and
                // addCoins runs.
                long diffDays = TimeUnit.MILLISECONDS.toDays(nextCheckIn);
                long diffServer = TimeUnit.MILLISECONDS.toSeconds(nextCheckIn);
                // The number of seconds in a day, which the countdown is measured against.
                final long mSecondDay = 86400L;
                if(diffDays > 0){
                    addCoins(date);
                }
                else {
                    Toast.makeText(context,"Next Daily Reward in " +  DateUtils.formatElapsedTime(mSecondDay - diffServer),Toast.LENGTH_LONG).show();
                    // An interstitial can also show when the reward is not yet due, again only if
                    // one is ready.
                    if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity) context)) {
                        AppLovinInterstitialAd.show((Activity) context);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the same server-date request as checkDailyReward, but sends the result to
     * parseServerDate, which runs no elapsed-time test.
     */
    public void firstCheckIn(){

        firstCheckDialog = new ProgressDialog(context);
        firstCheckDialog.setIndeterminate(true);
        firstCheckDialog.setMessage("Getting time");
        firstCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        firstCheckDialog.setCancelable(false);
        firstCheckDialog.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, serverDateUrl, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        firstCheckDialog.hide();
                        parseServerDate(response.toString());


                    }} , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                firstCheckDialog.hide();
                Toast.makeText(context,"Something went wrong. Try again!",Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(context).
                addToRequestQueue(jsObjRequest);
    }



}// Bottom most
