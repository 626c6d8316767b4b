/*
 * Lists offers from one of two remote JSON sources, chosen by the saved country code: "US" uses
 * mobverifyUrl, which returns an object holding an "offers" array, and any other code uses
 * adworkUrl, which returns a bare array. onCreate appends the country to both URLs and starts one
 * fetch. That fetch's listener passes the data to the matching parse method, which adds offers to
 * the shared list, sorts it by coins and calls showOffers to bind a QuickPayAdapter. From the
 * array feed only entries whose conversion point is "E-mail Submit" are kept, and every offer gets
 * the same fixed package name.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayOffers3_submits extends AppCompatActivity {
    RecyclerView offersList;
    private RecyclerView.LayoutManager layoutManager;
    private QuickPayAdapter adapter;
    TextView errorText;
    Button button;
    /**
     * Both URLs end with an open country parameter so that onCreate can append the saved code.
     */
    String adworkUrl = "https://www.adworkmedia.com/api/index.php?pubID=YOUR_PUB_ID&apiID=YOUR_API_KEY&campDetails=true&format=json&incentType=2&oType=1&country_code=";
    String mobverifyUrl = "https://mobverify.com/api/v1/?affiliateid=YOUR_AFFILIATE_ID&device=android&ctype=2&country=";
    int timeout = 60000;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Shared by whichever parse method runs; it is not cleared, so results would accumulate if a
     * parse ran again.
     */
    ArrayList<Offer> offers = new ArrayList<>();
    /**
     * Reads each campaign's fields as text. If any entry lacks a key, the JSONException ends the
     * loop and only earlier offers are kept, but the list is still sorted and shown.
     */
    void parseEmailSubmitOffers(JSONArray offersArray) {
        try {
            for (int i = 0; i < offersArray.length(); i++) {
                if (offersArray.getJSONObject(i) != null) {
                    JSONObject jsonObject = offersArray.getJSONObject(i);
                    int offerId = Integer.parseInt(jsonObject.get("campaign_id").toString());
                    String name = jsonObject.get("campaign_name").toString();
                    // The feed escapes ampersands as "&amp;", so they are turned back into "&" in
                    // links and images.
                    String link = jsonObject.get("url").toString().replaceAll("&amp;", "&");
                    String picture = jsonObject.get("image").toString().replaceAll(" ", "%20").replaceAll("&amp;", "&");
                    // The dollar sign is stripped before parsing, so "$1.25" becomes 1.25 and then
                    // 125 coins at 100 per unit, truncated toward zero.
                    double payout = Double.parseDouble(jsonObject.get("payout").toString().replace("$", ""));
                    int coins = (int) (100 * payout);
                  // getString throws when "conversion_point" is missing, which ends the loop; the
                  // match is exact and case-sensitive, so every other conversion type is skipped.
                  if(jsonObject.getString("conversion_point").equals("E-mail Submit")) {
                      // The package is the same fixed value for every offer built here because the
                      // feed supplies none.
                      Offer offer = new Offer(offerId, name, "com.example.lol", link, coins, picture, payout);
                      offers.add(offer);
                      Log.d("Offer: ", offerId + " " + name + " " + link + "  " + payout + " " + coins);
                  }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(offers, new Comparator<Offer>() {

            @Override
            public int compare(Offer o1, Offer o2) {
                return o2.getCoins() - o1.getCoins();

            }
        });
        showOffers();
    }

    /**
     * Parses the object returned from mobverifyUrl. Every entry in "offers" is
     * kept, with no filtering.
     */
    void parseMobverifyOffers(JSONObject offersresponse) {
        try {
            JSONArray offersArray = offersresponse.getJSONArray("offers");
            for (int i = 0; i < offersArray.length(); i++) {
                if (offersArray.getJSONObject(i) != null) {
                    JSONObject jsonObject = offersArray.getJSONObject(i);
                    // getInt and getString throw on missing keys, which stops the loop at that
                    // entry through the catch below.
                    int offerId = jsonObject.getInt("offerid");
                    String name = jsonObject.getString("name");
                    // The aff_sub parameter is appended with an empty value.
                    String link = jsonObject.getString("link") + "&aff_sub=";
                    String picture = jsonObject.get("picture").toString().replaceAll(" ", "%20");
                    double payout = Double.parseDouble(jsonObject.getString("payout"));
                    // Same 100-per-unit rule as the array feed: a payout of 0.8 becomes 80 coins.
                    int coins = (int) (100 * payout);
                    Offer offer = new Offer(offerId, name, "com.example.lol", link, coins, picture, payout);
                    offers.add(offer);
                    Log.d("Offer: ", offerId + " " + name + " " + link + "  " + payout + " " + coins);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorts by coins, highest first; equal counts keep feed order because Collections.sort is
        // stable.
        Collections.sort(offers, new Comparator<Offer>() {

            @Override
            public int compare(Offer o1, Offer o2) {
                return o2.getCoins() - o1.getCoins();
            }
        });
        showOffers();
    }

    /**
     * Called at the end of either parse method; its empty-list message is the same one the array
     * listener shows.
     */
    void showOffers() {
        if (offers.size() == 0) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("No Offers are available! Check Other networks!");
        }
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        offersList.setLayoutManager(layoutManager);
        adapter = new QuickPayAdapter(this, offers);
        offersList.setAdapter(adapter);
    }

        // Request the offers as a JSON array from the provided URL.
    void fetchAdworkOffers() {
        progressDialog.show();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, adworkUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray offersArray) {
                        progressDialog.hide();
                        Log.d("","" + offersArray.length());
                        // An empty array skips parsing entirely, so no adapter is attached and
                        // only the message is shown.
                        if(offersArray.length()==0) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("No Offers are available! Check Other networks!");
                        }else {
                            parseEmailSubmitOffers(offersArray);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(QuickPayOffers3_submits.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        //set timeout to increase connection time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One attempt with no retries and a 60-second timeout; on failure only a toast appears and
        // no list is bound.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    // Request the offers as a JSON object from the provided URL.
    void fetchMobverifyOffers() {
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, mobverifyUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        // The object goes straight to the parser, without being converted to text
                        // first.
                        parseMobverifyOffers(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(QuickPayOffers3_submits.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        //set timeout to increase connection time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_offers);
        offersList = (RecyclerView) findViewById(R.id.qp_offers_list);
        errorText = (TextView) findViewById(R.id.errortext);
        button = (Button) findViewById(R.id.button3);
        prefs = getSharedPreferences("Mypref", MODE_PRIVATE);
        String country=prefs.getString("Country_code", "US");
        adworkUrl = adworkUrl + country;
        mobverifyUrl = mobverifyUrl + country;
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching offers! Might take upto 1 minute");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.hide();
        button.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        // The match on "US" is exact, and "US" is also the default when no code is saved, so a
        // device with no saved code takes the object feed.
        if(country.equals("US")) fetchMobverifyOffers();
        else fetchAdworkOffers();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog window, since the listeners only hide it.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
