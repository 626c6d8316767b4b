/*
 * Fetches a country-specific offer feed, turns each entry into an Offer, sorts the offers by coins
 * from highest to lowest and shows them through SharenEarnAdapter; two buttons open the guide and
 * statistics screens. The required order is: onCreateView binds the views, then onActivityCreated
 * builds apiUrl from the stored country code, wires the buttons and calls loadOffers. A Volley
 * reply then runs parseOffers and populateList. The offers list is a single instance shared with
 * the adapter and is cleared on every parse.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharenEarnFragment extends Fragment {


    ProgressBar progressBar;
    /**
     * Milliseconds; used with zero retries, so each load makes one attempt of up to 60 seconds.
     */
    int timeoutMs = 60000;


    TextView refIdText;

    /**
     * onActivityCreated appends the country code and the remaining query parameters to this
     * prefix.
     */
    final String feedUrl = "http://mobverify.com/api/v1/?affiliateid=YOUR_AFFILIATE_ID&country=";
    String apiUrl;
    SharedPreferences preferences;

    /**
     * The same list object is reused across loads: parseOffers empties and refills it, and the
     * adapter is handed this exact instance.
     */
    ArrayList<Offer> offers = new ArrayList<>();

    private RecyclerView.LayoutManager layoutManager;
    RecyclerView offersList;

    private SharenEarnAdapter adapter;

    Button guideButton;
    Button statisticsButton;

    public SharenEarnFragment() {
        // Required empty public constructor
    }


    void loadOffers() {

        // The spinner is shown before the request is queued and hidden in both listeners, so it
        // never stays up after a reply or an error.
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                progressBar.setVisibility(View.GONE);

                parseOffers(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path never calls populateList, so the offers shown before, if any,
                // remain on screen.
                progressBar.setVisibility(View.GONE);

                //Api error

                if (getContext() != null)
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();

            }
        });

        // timeoutMs with 0 retries: a single attempt, then the error listener runs.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonRequest);

    }

    void parseOffers(String response){

        // The list is cleared first so a reload replaces the offers instead of adding to them.
        offers.clear();
        try {
            // If the reply has no "offers" array, the outer catch leaves the list empty, and
            // populateList then shows the fallback entry.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("offers");

            for(int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.getJSONObject(i) != null) {
                    // an offer that lacks a field is skipped, the others still load
                    try {

                        JSONObject eachOffer = jsonArray.getJSONObject(i);

                        int id = Integer.parseInt(eachOffer.get("offerid").toString());
                        String name = eachOffer.get("name").toString();
                        String link = eachOffer.get("link").toString();
                        // Every link gets the suffix "&aff_sub=SHARE-" appended to its query
                        // string.
                        link = link + "&aff_sub=SHARE-";
                        // The feed supplies no package name, so every parsed offer gets this fixed
                        // value.
                        String packageName = "com.example.lol";                   // default;
                        String imageLink = eachOffer.get("picture").toString();
                        // Spaces become %20 so the image URL can be requested as is by
                        // NetworkImageView.
                        imageLink = imageLink.replaceAll(" ", "%20");

                        double payout = Double.parseDouble(eachOffer.get("payout").toString());
                        // Payout is scaled by 100 and truncated by the cast: 1.25 gives 125, and
                        // 0.999 gives 99 because 99.9 is cut down.
                        int coins = (int) (payout*100);

                        Offer offer = new Offer(id, name, packageName, link, coins, imageLink, payout);

                        offers.add(offer);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        // This raw Comparator casts both arguments to Offer, which works because the list holds
        // only Offers.
        Collections.sort(offers, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {

                return compareOffers((Offer) t1, (Offer) t2);
            }

            int compareOffers(Offer firstOffer, Offer secondOffer){

                int firstCoins = firstOffer.getCoins();
                int secondCoins = secondOffer.getCoins();

                // The result is positive when the second offer has more coins, so the order is
                // descending: comparing 500 with 120 gives 120 − 500 = −380, which puts 500 first.
                return secondCoins - firstCoins;
            }
        });

        populateList();

    }

    void populateList(){

        // The list is empty when the feed was empty or unreadable. The fallback offer uses id
        // 2373, which SharenEarnAdapter recognises to label it differently, and because it is
        // added after sorting, its 9999 coins never affect the order.
        if(offers.size() == 0){

            Offer appoftheday = new Offer(2373, "App of the Day", "com.example.lolo","http://jump.ogtrk.net/aff_c?aff_id=YOUR_AFFILIATE_ID&offer_id=2373&aff_sub=SHARE-", 9999, "https://media.go2speed.org/brand/files/ogmobi/2373/thumbnails_100/appoftheday.png", 1.0000);

            offers.add(appoftheday);
        }


        // Each call builds a new layout manager and adapter on offersList, replacing whatever was
        // shown before.
        layoutManager = new LinearLayoutManager(getContext());
        offersList.setLayoutManager(layoutManager);

        adapter = new SharenEarnAdapter(getContext(), offers);
        offersList.setAdapter(adapter);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Preferences are read here because getContext returns null until the fragment is
        // attached.
        preferences = getContext().getSharedPreferences("Mypref", Context.MODE_PRIVATE);

        // If no country code has been saved, "US" is used.
        String country = preferences.getString("Country_code", "US");

        // With country "US", the URL ends in country=US&device=android&ctype=1.
        apiUrl = feedUrl + country + "&device=android&ctype=1";


        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getContext(), SharenEarnGuideActivity.class));

            }
        });


        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getContext(), StatisticsActivity.class));

            }
        });


        // loadOffers runs last because it needs apiUrl and the progress bar, both set up by this
        // point.
        loadOffers();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sharen_earn, container, false);

        // offersList, progressBar and the two buttons found here are used later by
        // onActivityCreated, loadOffers and populateList.
        offersList = (RecyclerView) view.findViewById(R.id.qp_offers_list);

        Typeface fontTypeface = Typeface.createFromAsset(getContext().getAssets(), "font1.ttf");
        Typeface titleTypeface = Typeface.createFromAsset(getContext().getAssets(), "font2.ttf");

        progressBar = (ProgressBar) view.findViewById(R.id.pb);

        refIdText = (TextView) view.findViewById(R.id.ref_id);
        refIdText.setTypeface(titleTypeface);


        guideButton = (Button) view.findViewById(R.id.sharenearn_b1);
        statisticsButton = (Button) view.findViewById(R.id.sharenearn_b2);

        return view;

    }






}
