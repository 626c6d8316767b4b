/*
 * Shows a list of app-install offers in a RecyclerView, taken either from a remote JSON offer feed
 * or, for some coin balances, from nine built-in entries. onCreate wires up the views and
 * preferences, reads the coin balance from the application object and picks fetchOffers or
 * fetchOffersWithFallback. Both fetch methods queue a Volley GET and show a spinner that cannot be
 * cancelled until the callback runs. fetchOffers passes the JSON to parseOffers, which filters,
 * converts and sorts the entries before showOffers binds them; the fallback path adds fixed offers
 * and calls showOffers directly. Every path appends to the shared offers field, which the adapter
 * is built over.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayOffers extends AppCompatActivity {
    TextView errorText;
    Button actionButton;
    /**
     * Feed URL requested by both fetch methods; parseOffers expects the JSON this endpoint
     * returns, nested under data and then Offers.
     */
    String mobligoUrl="http://partners.mobligo.com/api/api_offers/get_all?aff_id=YOUR_AFF_ID&api_key=YOUR_API_KEY&filters[statuses][0]=ACTIVE";
    String adscendUrl="https://api.adscendmedia.com/v1/publisher/YOUR_PUBLISHER_ID/offers.json?target_system[]=40&conversion_point=14&order_by=conversion_rate_network&order_direction=desc&countries[]=";
    String tapgerineUrl="http://api.tapgerine.net/affiliate/offer/findAll/?token=YOUR_API_TOKEN&platforms=Android&approved=1&type=incent&countries=";
    RecyclerView offersList;
    private RecyclerView.LayoutManager layoutManager;
    private OfferListAdapter adapter;
    /**
     * Opened in onCreate from the private Mypref file, so onCreate must run before any parsing;
     * parseOffers reads Country_code (default US) and subid3_affliate (default 0) from it.
     */
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Coin total read from the application in onCreate; here it only decides which fetch path
     * runs.
     */
    int balance;
    /**
     * Per-request timeout of one minute, matching the dialog's message; both requests pair it with
     * zero retries.
     */
    int timeoutMs=60000;

    /**
     * Shared list that both fetch paths append to and showOffers hands to the adapter; nothing
     * shown here clears it, so a second fetch adds to the earlier entries.
     */
    ArrayList<Offer> offers=new ArrayList<>();

    /**
     * Keeps an offer only if it is incentivized with engagement_type CPI, its bundle_ids has an
     * Android key, and its rates has an entry for the stored country code that in turn has an
     * Android rate. If data or Offers is missing, the outer catch logs the error and the method
     * still sorts and shows whatever offers already holds.
     */
    void parseOffers(String response)
    {
        String country= prefs.getString("Country_code","US");
    try
    {
    JSONObject subObject=new JSONObject(response);
    subObject=subObject.getJSONObject("data");
    JSONObject offersObject=subObject.getJSONObject("Offers");
    // An offer that lacks a required field (engagement_type, allow_incentivized_traffic,
    // offer_id, name, tracking_code, image) is skipped; the others are still added, sorted and
    // shown below.
    Iterator<String> iter=offersObject.keys();
    while (iter.hasNext())
    {
        String key = iter.next();
        try {

         subObject=offersObject.getJSONObject(key);
        String engagement_type=subObject.getString("engagement_type");
        boolean incentivized=subObject.getBoolean("allow_incentivized_traffic");
        // Both conditions must hold; a false flag or any other engagement type drops the offer
        // before bundle_ids or rates are read.
        if(incentivized && engagement_type.equals("CPI"))
        {
            JSONObject bundleObj = null;
            Iterator<String> iter1 = null;
            try {
                // A missing bundle_ids object leaves iter1 null, so the offer is dropped silently
                // instead of reaching the catch that logs.
                bundleObj = subObject.getJSONObject("bundle_ids");
                iter1=bundleObj.keys();
            }
            catch(JSONException e)
            {
            }


            if (iter1!=null) {
                while (iter1.hasNext()) {
                    String key1 = iter1.next();
                    // The key loops only test that a key exists; a JSON object's keys are unique,
                    // so each matching branch runs at most once per offer.
                    if (key1.equals("Android")) {

                        JSONObject ratesObj = null;
                        Iterator<String> iter2=null;

                        try {
                            ratesObj = subObject.getJSONObject("rates");
                            iter2 = ratesObj.keys();
                        }
                        catch (JSONException e)
                        {
                        }

                        if(iter2!=null) {
                            while (iter2.hasNext()) {
                                String key2 = iter2.next();

                                // Rate keys are compared to the stored country with case-sensitive
                                // equals, so a code stored in different case never matches.
                                if (key2.equals(country)) {
                                    JSONObject ratesInternal = ratesObj.getJSONObject(key2);
                                    Iterator<String> internal = ratesInternal.keys();
                                    while (internal.hasNext()) {
                                        String keyInternal = internal.next();
                                        if (keyInternal.equals("Android")) {

                                            int id = subObject.getInt("offer_id");
                                            String name = subObject.getString("name");
                                            String packageName = bundleObj.getString("Android");
                                            String url = subObject.getString("tracking_code");
                                            // Appends the stored sub-id as aff_sub3, or 0 when
                                            // none has been saved.
                                            url+="&aff_sub3="+prefs.getString("subid3_affliate","0");
                                            String picUrl = subObject.getString("image");
                                            double pay=ratesInternal.getDouble("Android");
                                            // Scales the decimal rate by 100 and truncates toward
                                            // zero: 1.5 gives 150 and 0.0625 gives 6.25, which
                                            // becomes 6.
                                            int paymentUsd=(int)(pay*100);

                                            // payouts outside 40..100 are mapped to fixed values
                                            if((paymentUsd<40 || paymentUsd>100))
                                            {
                                                // Worked cases: 150 is above 100 and below 250, so
                                                // it becomes 70; 300 becomes 25, as does exactly
                                                // 250; 6 becomes 10; values from 10 to 39, and
                                                // exactly 100, stay unchanged.
                                                if(paymentUsd>100 && paymentUsd<250)
                                                    paymentUsd=70;
                                                else if(paymentUsd>=250)
                                                    paymentUsd=25;
                                                else if(paymentUsd<10)
                                                    paymentUsd=10;
                                            }

                                            // skip excluded offer ids
                                            if(id==8302 || id==9432 || id==571 || id==7587 || id==1920 || id==8705 || id==4346)
                                                continue;

                                            // The excluded-id continue moves to the next key of
                                            // the innermost loop, so an excluded id never reaches
                                            // this constructor; the offer keeps both the mapped
                                            // int payout and the raw rate.
                                            Offer offer=new Offer(id,name,packageName,url,paymentUsd,picUrl,pay);
                                            offers.add(offer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        } catch (JSONException e) {
            // Only this offer is lost; the outer loop moves on to the next key.
            e.printStackTrace();
        }
    }
    }
    catch(JSONException j)
    {

       j.printStackTrace();
    }

        // highest payout first
        Collections.sort(offers, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                // The raw Comparator casts each element, which holds because only Offer objects
                // are ever added to the list.
                return compareOffers((Offer)o,(Offer) o1);
            }

            int compareOffers(Offer offer1,Offer offer2)
            {
                // Subtraction gives descending order by getCoins: comparing an offer worth 70 with
                // one worth 25 returns 25 minus 70, which is negative, so the 70 offer comes
                // first.
                return offer2.getCoins()-offer1.getCoins();
            }
        });
        // Runs even when nothing matched, so an empty list is bound and errorText stays invisible.
        showOffers();
    }

    void showOffers()
    {
        // A new layout manager and adapter are built on each call, so the view shows the current
        // contents of offers.
        layoutManager =new LinearLayoutManager(this);
        offersList.setLayoutManager(layoutManager);
        adapter=new OfferListAdapter(this,offers);
        offersList.setAdapter(adapter);

    }

    /**
     * Requests the feed only to wait for an answer; the response body is never read. Success adds
     * nine fixed offers with lower coin values, failure adds the same nine with equal or higher
     * values, and neither path sorts the list before showOffers.
     */
    void fetchOffersWithFallback()
    {
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                mobligoUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // hide keeps the dialog object for reuse; onDestroy is where it is
                        // dismissed.
                        progressDialog.hide();

                        Offer offer1=new Offer(1,"Hardest Game Ever","org.orangenose.games","https://play.google.com/store/apps/details?id=org.orangenose.games",30,"https://lh3.ggpht.com/ZDGcNbm0S5MzXNNlmZEOiSk1E7j1Twz5e5lnug8Ff8q4jgD6Hre-KRbKvWaVR80r6gk=w300",0.0);
                        offers.add(offer1);

                        Offer offer2=new Offer(2,"30 Day Fitness Challenge","com.popularapp.thirtydayfitnesschallenge","https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallenge",24,"https://lh3.googleusercontent.com/dCM0CyWMQ9wWUVYw-Xx0s4FlYtzS-PiAmo-mbEkpxTDYF-x8NitA8g89ebGiHMp0cPI=w300-rw",0.0);
                        offers.add(offer2);

                        Offer offer3=new Offer(3,"Pou","me.pou.app","https://play.google.com/store/apps/details?id=me.pou.app",17,"https://lh3.googleusercontent.com/xToRFw-mqA18HtizgutV0K1IouakfR8iJ3PW75u-1n1oxbP7hVfBMlgHWIwuUYKKS_s=w300",0.0);
                        offers.add(offer3);

                        Offer offer4=new Offer(4,"Meme Generator","com.zombodroid.MemeGeneratorClassic","https://play.google.com/store/apps/details?id=com.zombodroid.MemeGeneratorClassic",16,"https://lh3.googleusercontent.com/svHhWJMxFCrgdeRKhpzC-S0iodil6g-4c5rZCPKsFFHfXY1O3tEgWDQpAEusX1UQHM4=w300",0.0);
                        offers.add(offer4);

                        Offer offer5=new Offer(5,"Draw N Guess","com.timeplusq.drawnguess","https://play.google.com/store/apps/details?id=com.timeplusq.drawnguess",12,"https://lh3.ggpht.com/nT8Bkll5UeJTRpTmhulELLVxdIs5MW_KaXYRvQUljrHmDzNMdkgDAhdB_FBTeNfS=w300",0.0);
                        offers.add(offer5);

                        Offer offer6=new Offer(6,"Egg","com.auxbrain.egginc","https://play.google.com/store/apps/details?id=com.auxbrain.egginc",6,"https://lh3.googleusercontent.com/hgRyd5BH9pupoIxQA2604Cym5apAVbDeVfnn1TeN5exeEwKU0CPybYiPchweC9Z0nJI=w300",0.0);
                        offers.add(offer6);

                        Offer offer7=new Offer(7,"BottleFlip 2k16","com.bottleflip2k16","https://play.google.com/store/apps/details?id=com.bottleflip2k16",8,"https://lh3.googleusercontent.com/JZse7aD0QHfmJONT3EqRf5qRHQI43F94ZaZmkeHeTdaqbfCfZWgMhgSnYKtAEehF-w=w300",0.0);
                        offers.add(offer7);

                        Offer offer8=new Offer(8,"OutFold","com.threesprockets.outfolded","https://play.google.com/store/apps/details?id=com.threesprockets.outfolded",10,"https://lh3.googleusercontent.com/n_-xZbEF-djW7e46cA_PjP3wwYx-B1trjlXn1kIK9yZOfNHaROLfKvKeo2exxCxDvYU=w300",0.0);
                        offers.add(offer8);

                        Offer offer9=new Offer(9,"Titan Brawl","com.omnidrone.lanes","https://play.google.com/store/apps/details?id=com.omnidrone.lanes",8,"https://lh3.googleusercontent.com/H1_gPwPcuJ69cYB5WqzTdk23axIIlK-SxV6AEEDsLolXGlG553_nKVfDGpet4-yyDMU=w300",0.0);
                        offers.add(offer9);
                        showOffers();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                {


                    Offer offer1=new Offer(1,"Hardest Game Ever","org.orangenose.games","https://play.google.com/store/apps/details?id=org.orangenose.games",60,"https://lh3.ggpht.com/ZDGcNbm0S5MzXNNlmZEOiSk1E7j1Twz5e5lnug8Ff8q4jgD6Hre-KRbKvWaVR80r6gk=w300",0.0);
                    offers.add(offer1);

                    Offer offer2=new Offer(2,"30 Day Fitness Challenge","com.popularapp.thirtydayfitnesschallenge","https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallenge",44,"https://lh3.googleusercontent.com/dCM0CyWMQ9wWUVYw-Xx0s4FlYtzS-PiAmo-mbEkpxTDYF-x8NitA8g89ebGiHMp0cPI=w300-rw",0.0);
                    offers.add(offer2);

                    Offer offer3=new Offer(3,"Pou","me.pou.app","https://play.google.com/store/apps/details?id=me.pou.app",32,"https://lh3.googleusercontent.com/xToRFw-mqA18HtizgutV0K1IouakfR8iJ3PW75u-1n1oxbP7hVfBMlgHWIwuUYKKS_s=w300",0.0);
                    offers.add(offer3);

                    Offer offer4=new Offer(4,"Meme Generator","com.zombodroid.MemeGeneratorClassic","https://play.google.com/store/apps/details?id=com.zombodroid.MemeGeneratorClassic",23,"https://lh3.googleusercontent.com/svHhWJMxFCrgdeRKhpzC-S0iodil6g-4c5rZCPKsFFHfXY1O3tEgWDQpAEusX1UQHM4=w300",0.0);
                    offers.add(offer4);

                    Offer offer5=new Offer(5,"Draw N Guess","com.timeplusq.drawnguess","https://play.google.com/store/apps/details?id=com.timeplusq.drawnguess",12,"https://lh3.ggpht.com/nT8Bkll5UeJTRpTmhulELLVxdIs5MW_KaXYRvQUljrHmDzNMdkgDAhdB_FBTeNfS=w300",0.0);
                    offers.add(offer5);

                    Offer offer6=new Offer(6,"Egg","com.auxbrain.egginc","https://play.google.com/store/apps/details?id=com.auxbrain.egginc",10,"https://lh3.googleusercontent.com/hgRyd5BH9pupoIxQA2604Cym5apAVbDeVfnn1TeN5exeEwKU0CPybYiPchweC9Z0nJI=w300",0.0);
                    offers.add(offer6);

                    Offer offer7=new Offer(7,"BottleFlip 2k16","com.bottleflip2k16","https://play.google.com/store/apps/details?id=com.bottleflip2k16",10,"https://lh3.googleusercontent.com/JZse7aD0QHfmJONT3EqRf5qRHQI43F94ZaZmkeHeTdaqbfCfZWgMhgSnYKtAEehF-w=w300",0.0);
                    offers.add(offer7);

                    Offer offer8=new Offer(8,"OutFold","com.threesprockets.outfolded","https://play.google.com/store/apps/details?id=com.threesprockets.outfolded",10,"https://lh3.googleusercontent.com/n_-xZbEF-djW7e46cA_PjP3wwYx-B1trjlXn1kIK9yZOfNHaROLfKvKeo2exxCxDvYU=w300",0.0);
                    offers.add(offer8);

                    Offer offer9=new Offer(9,"Titan Brawl","com.omnidrone.lanes","https://play.google.com/store/apps/details?id=com.omnidrone.lanes",8,"https://lh3.googleusercontent.com/H1_gPwPcuJ69cYB5WqzTdk23axIIlK-SxV6AEEDsLolXGlG553_nKVfDGpet4-yyDMU=w300",0.0);
                    offers.add(offer9);
                    showOffers();

                }
            }
        });
        // With zero retries there is a single attempt that fails after timeoutMs, so the backoff
        // multiplier never applies.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the queue held by VolleySingleton; Volley delivers callbacks on the main
        // thread, which the dialog and view calls inside them rely on.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);

    }

    /**
     * On success the whole JSON object is turned back into a string for parseOffers; on failure
     * the error text is shown as a long toast and nothing is added, so the list is never bound.
     */
    void fetchOffers()
    {
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                mobligoUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        parseOffers(response.toString());

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(QuickPayOffers.this,error.toString(),Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_offers);
        offersList=(RecyclerView)findViewById(R.id.qp_offers_list);
        errorText=(TextView)findViewById(R.id.errortext);
        actionButton=(Button)findViewById(R.id.button3);
        // Must be assigned before either fetch starts, since parseOffers reads the country and
        // sub-id from it.
        prefs = getSharedPreferences("Mypref", MODE_PRIVATE);

        // Built once and hidden; the fetch methods show it and their callbacks hide it, and
        // setCancelable(false) stops the back button from closing it while a request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching offers! Might take upto 1 minute");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.hide();
        actionButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        // The cast requires the app's application class to be MyAppinit.
        balance=((MyAppinit) getApplication()).getCoins();

        // A balance of 2800 or less that is not zero (negatives included) takes the live feed
        // path; 0, or 2801 and above, takes the fixed-offer path.
        if (balance<= 2800 && balance!=0) {
            String country= prefs.getString("Country_code","US");
            adscendUrl+=country;

            if(!(country.equalsIgnoreCase("ID") || country.equalsIgnoreCase("ES") || country.equalsIgnoreCase("IN") || country.equalsIgnoreCase("FR") || country.equalsIgnoreCase("DE") || country.equalsIgnoreCase("IT") || country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("GB") || country.equalsIgnoreCase("MX") || country.equalsIgnoreCase("RU") || country.equalsIgnoreCase("SG") || country.equalsIgnoreCase("CA") || country.equalsIgnoreCase("DK") || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("BR") || country.equalsIgnoreCase("NL") || country.equalsIgnoreCase("MY") || country.equalsIgnoreCase("US") ))
                fetchOffers();
            else
                fetchOffers();

        }else
        {
           // shows the built-in default offers
           fetchOffersWithFallback();
        }



    }

    /**
     * A public void method taking a View is the form a layout's android:onClick attribute calls;
     * it opens the WebAdscend activity.
     */
    public void sendtoadscend(View v)
    {
        Intent i=new Intent(this,WebAdscend.class);
        startActivity(i);
        return;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy releases the dialog's window, so it is not leaked if
        // the activity closes while a request is still showing the spinner.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
