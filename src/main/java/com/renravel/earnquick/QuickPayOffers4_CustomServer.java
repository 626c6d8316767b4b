/*
 * Lists offers from a backend whose JSON object holds an "items" array with coins and package
 * names already set, then adds two fixed offers worth 15 coins each. onCreate sets up the views
 * and the dialog and calls fetchOffers. The Volley listener passes the response text to
 * parseOffers, which fills the shared offers list, sorts it by coins and binds it through
 * showOffers with a CustomServerAdapter. Payout is recorded as 0.00 for every offer because coins
 * come straight from the server.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.model.Offer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayOffers4_CustomServer extends AppCompatActivity {
    RecyclerView offersList;
    private RecyclerView.LayoutManager layoutManager;
    private CustomServerAdapter adapter;
    TextView errorText;
    Button button;
    String url = "https://offers-backend.example/_ah/api/handlert/v1/offer_Get";
    int timeout = 60000;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    ArrayList<Offer> offers = new ArrayList<>();

    /**
     * Does no coin conversion and no id filtering; each field is read with get(...).toString(),
     * and coins are parsed as an integer.
     */
    void parseOffers(String offersResponse) {

        JSONObject jsonRootObject = null;
        JSONArray offersArray = null;
        try {
            jsonRootObject = new JSONObject(offersResponse);
            offersArray = jsonRootObject.getJSONArray("items");
            for (int i = 0; i < offersArray.length(); i++) {
                if (offersArray.getJSONObject(i) != null) {
                    JSONObject jsonObject = offersArray.getJSONObject(i);
                    int offerid = Integer.parseInt(jsonObject.get("offer_id").toString());
                    String name = jsonObject.get("offer_name").toString();
                    String packageName = jsonObject.get("package_name").toString();
                    String link = jsonObject.get("p_link").toString();
                    String picture = jsonObject.get("image_url").toString();
                    int coins = Integer.parseInt(jsonObject.get("coins").toString());
                    Offer offer = new Offer(offerid, name, packageName, link, coins, picture, 0.00);
                    offers.add(offer);
                    Log.d("Offer: ", "" + offerid + " " + packageName + " " + name + " " + link + " " + link + " " + 0.00 + " " + coins + " " + picture);

                }
            }
        } catch (JSONException e) {
            // A bad entry stops the loop; entries read before it are kept, and the two fixed
            // offers below are still added.
            e.printStackTrace();
        }

        // offers added by hand
        Offer offer1 = new Offer(120,"Plants Vs Zombies","com.ea.game.pvzfree_row","https://play.google.com/store/apps/details?id=com.ea.game.pvzfree_row",15,"https://i.imgsafe.org/77b8c9acec.png",0.00);
        offers.add(offer1);

        Offer offer2 = new Offer(121,"Puppet Soccer","air.com.noxgames.PuppetSoccer2014","https://play.google.com/store/apps/details?id=air.com.noxgames.PuppetSoccer2014",15,"https://i.imgsafe.org/77b4b95f52.jpg",0.00);
        offers.add(offer2);

        // sort offers by coins, highest first
        Collections.sort(offers, new Comparator<Offer>() {

            @Override
            public int compare(Offer o1, Offer o2) {
                // Sorts highest coins first; because Collections.sort is stable, the two fixed
                // offers stay in the order 120 then 121, after any server offer also worth 15.
                return  o2.getCoins() - o1.getCoins();
            }
        });
        showOffers();

    }

    /**
     * Replaces the layout manager and adapter on each call, so the list shown is whatever offers
     * holds at that moment.
     */
    void showOffers() {
        if (offers.size() == 0) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("No Offers are available! Check Later");
        }
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        offersList.setLayoutManager(layoutManager);
        adapter = new CustomServerAdapter(this, offers);
        offersList.setAdapter(adapter);
    }

    // Request the offers as a JSON object from the provided URL.
    void fetchOffers() {
        // Shown before the request is queued; it is not cancelable, so the user waits for a
        // listener to hide it.
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        parseOffers(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast appears; parseOffers is not called, so even the fixed
                // offers are not shown.
                Toast.makeText(QuickPayOffers4_CustomServer.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        //set timeout to increase connection time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent as a single attempt with a 60-second timeout and no retries, on the shared queue
        // from VolleySingleton.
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
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching offers! Might take upto 1 minute");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.hide();
        button.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        fetchOffers();
    }

    /**
     * Has the public void signature taking a View that a layout onClick handler needs; it starts
     * WebAdscend with no extras.
     */
    public void sendtoadscend(View view) {
        Intent i = new Intent(QuickPayOffers4_CustomServer.this, WebAdscend.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is destroyed, since the listeners only hide it.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
