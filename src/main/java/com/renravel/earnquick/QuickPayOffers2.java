/*
 * Shows a list of app-install offers fetched from a remote JSON feed, keeping only offer ids the
 * class knows and pairing each with an app package by position. onCreate appends the saved country
 * code to url and, unless the application's coin balance exceeds 3500, calls fetchOffers. Volley
 * then hands the response to parseOffers, which filters the entries, converts payouts to coins,
 * adds them to the shared offers list, sorts it and calls showOffers to bind it to the
 * RecyclerView. A failed request only shows a toast, so in that case the list is never bound.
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

public class QuickPayOffers2 extends AppCompatActivity {

    RecyclerView offersList;
    private RecyclerView.LayoutManager layoutManager;
    private AltOfferListAdapter adapter;
    TextView errorText;
    Button button;
    /**
     * Ends with "country=" so onCreate can append the country code and the remaining query
     * parameters; the full string is built once per activity instance.
     */
    String url = "https://mobverify.com/api/v1/?affiliateid=YOUR_AFFILIATE_ID&country=";
    /**
     * Milliseconds Volley waits for a response; 60000 is one minute, which matches the progress
     * message shown while waiting.
     */
    int timeout = 60000;
    int balance;
    SharedPreferences prefs;
    String solitairePackage = "com.sampleauthor.solitaireGooglePlay";
    String whoCalledMePackage = "org.reverseaustralia.android.whocalledme";
    String smonPackage = "com.com2us.smon.normal.freefull.google.kr.android.common";
    String aliexpressPackage = "com.alibaba.aliexpresshd";
    String gowPackage = "com.machinezone.gow";
    String epicWarPackage = "com.epicwaronline.ms";
    /**
     * Parallel to packageNames: the package for the offer at offerIds[i] is packageNames[i], so an
     * id added or removed here must be matched at the same position in packageNames.
     */
    int[] offerIds = {1416, 1996, 2026, 2151, 2171, 2639, 2701, 2703, 2797, 2799, 2801, 2803, 2805, 2807, 2809, 4834,
            3201, 3287, 3289, 4832, 2993, 3567, 3613, 3649, 3651, 3719, 3721, 3813,
            3873, 3883, 3885, 3985, 4061, 4075, 4818, 4117, 4119, 4205, 4211, 4321,
            4305, 4479, 4494, 4496, 4487, 4399, 4606, 3777, 4608, 4640, 4622, 4642,
            4644, 4716, 4748, 3291, 4754, 4756, 3283, 3559, 3281, 4744, 4746, 4742,
            4700, 4696, 4702, 4782, 4786, 4790, 4794, 4798, 4802, 4774, 4778, 4804,
            4443, 4874, 4876, 4858, 4862, 4872, 5254, 5178, 5180, 5182, 5184, 5188,
            5190, 5220, 5222, 5224, 5226, 5230, 5232};
    /**
     * Several entries repeat because more than one offer points at the same app; values are looked
     * up only by the index indexOfOffer returns.
     */
    String[] packageNames = {gowPackage, solitairePackage, solitairePackage, gowPackage, gowPackage, gowPackage, solitairePackage,
            solitairePackage, solitairePackage, solitairePackage, solitairePackage, solitairePackage, solitairePackage, solitairePackage,
            solitairePackage, "com.fundabo.go", solitairePackage, "com.igg.castleclash_es", "com.igg.android.castleclasharb", "com.igg.clashoflords2", "com.igg.castleclash", "com.igg.castleclash_id"
            , smonPackage, gowPackage, epicWarPackage, "com.audible.application", "com.surveysampling.mobile.quickthoughts", gowPackage,
            "com.upjers.railworld", "com.igg.castleclash", "com.igg.castleclash", "com.psafe.msuite", "com.igg.clashoflords2", "com.igg.castleclash_es", smonPackage, smonPackage,
            "com.psafe.msuite", "com.igg.android.clashoflords2_arb", "com.xgg.ml", "com.hotheadgames.google.free.ks2", "com.postmates.android", "com.backflipstudios.mylittleponypuzzleadventure", "com.longtech.lastwars.gp", "com.longtech.lastwars.gp", "com.tokopedia.tkpd", "com.paltalk.chat.android"
            , "com.gamecircus.tycoon", smonPackage, aliexpressPackage, "com.gamecircus.tycoon", aliexpressPackage, "com.gamecircus.tycoon", "com.gamecircus.tycoon", "com.playrix.township", "com.upjers.spacebash", "com.igg.castleclash_tr",
            "com.igg.castleclash_ru", "com.igg.castleclash_it", "com.igg.castleclash_fr", "com.igg.castleclash", "com.igg.castleclash_de", "com.igg.clashoflords2_de", "com.igg.clashoflords2_fr", "com.igg.clashoflords2", "com.playrix.fishdomdd.gplay",
            "com.playrix.fishdomdd.gplay", "com.playrix.fishdomdd.gplay", aliexpressPackage, aliexpressPackage, aliexpressPackage, aliexpressPackage, aliexpressPackage, aliexpressPackage, gowPackage, epicWarPackage, "com.upjers.famo", gowPackage, "com.ea.game.maddenmobile15_row", "com.ea.game.maddenmobile15_row", epicWarPackage, gowPackage, "com.move.realtor", "com.hulu.plus",
            gowPackage, gowPackage, gowPackage, gowPackage, gowPackage, gowPackage, epicWarPackage, epicWarPackage, epicWarPackage, epicWarPackage, epicWarPackage, epicWarPackage};
    ProgressDialog progressDialog;
    /**
     * Filled by parseOffers and read by showOffers and the adapter; it is never cleared, so a
     * second parse would append to what is already there.
     */
    ArrayList<Offer> offers = new ArrayList<>();

    /**
     * Takes the response as text and re-parses it to read the "offers" array; each field is read
     * with get(...).toString(), so a value the feed sends as either a JSON number or a string is
     * accepted before parsing.
     */
    void parseOffers(String offersResponse) {
        JSONObject jsonRootObject = null;
        JSONArray offersArray = null;
        try {
            jsonRootObject = new JSONObject(offersResponse);
            offersArray = jsonRootObject.getJSONArray("offers");
            for (int i = 0; i < offersArray.length(); i++) {

                if (offersArray.getJSONObject(i) != null) {
                    JSONObject jsonObject = offersArray.getJSONObject(i);
                    int offerid = Integer.parseInt(jsonObject.get("offerid").toString());
                    String name = jsonObject.get("name").toString();
                    String link = jsonObject.get("link").toString();
                    // The tracking value comes from preferences with "0" as the default, so every
                    // link carries an aff_sub3 parameter even before a value has been saved.
                    link = link + "&aff_sub3=" + prefs.getString("subid3_affliate", "0");
                    // Spaces are percent-encoded so the image URL stays valid, e.g. "my icon.png"
                    // becomes "my%20icon.png".
                    String picture = jsonObject.get("picture").toString().replaceAll(" ", "%20");
                    double payout = Double.parseDouble(jsonObject.get("payout").toString());
                    // 150 coins per unit of payout, truncated toward zero: a payout of 0.45 gives
                    // 67.5 and is stored as 67.
                    int coins = (int) (150 * payout);
                    int offerIndex = indexOfOffer(offerid);
                    if (offerIndex != 9999) {// only offers listed in offerIds are shown
                        Offer offer = new Offer(offerid, name, packageNames[offerIndex], link, coins, picture, payout);
                        offers.add(offer);
                        Log.d("Offer: ", "" + offerid + " " + packageNames[offerIndex] + " " + name + " " + link + " " + link + " " + payout + " " + coins + " " + picture);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry or missing key ends the loop here; offers parsed before it are
            // kept and are still sorted and shown.
            e.printStackTrace();
        }
        // sort offers by coins, highest first
        Collections.sort(offers, new Comparator<Offer>() {

            @Override
            public int compare(Offer o1, Offer o2) {
                // Subtracting puts larger coin counts first; Collections.sort is stable, so offers
                // with equal coins keep their feed order.
                return o2.getCoins() - o1.getCoins();
            }
        });
        showOffers();

    }

    // returns 9999 when the offer id is not in offerIds
    int indexOfOffer(int offerId) {
        for (int i = 0; i < offerIds.length; i++) {
            if (offerId == offerIds[i])
                return i;
        }
        return 9999;
    }

    /**
     * Builds a new layout manager and adapter on each call; with an empty list the error text is
     * shown, but an empty adapter is still attached.
     */
    void showOffers() {
        if (offers.size() == 0) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("No Offers are available! Check Offer List I");
        }
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        offersList.setLayoutManager(layoutManager);
        adapter = new AltOfferListAdapter(this, offers);
        offersList.setAdapter(adapter);
    }

    // Request the offers as a JSON object from the provided URL.
    void fetchOffers() {
        // Shown before the request is queued and hidden by whichever listener runs; because it is
        // not cancelable, the user waits for one of them.
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hiding rather than dismissing keeps the dialog for reuse; onDestroy
                        // dismisses it.
                        progressDialog.hide();
                        parseOffers(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast appears; parseOffers and showOffers are not called, so the list
                // stays unbound.
                Toast.makeText(QuickPayOffers2.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.hide();
            }
        });
        //set timeout to increase connection time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above allows one attempt with zero retries, so a response slower than
        // timeout goes straight to the error listener; the request runs on the app-wide queue
        // obtained from VolleySingleton.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the sizes of the two parallel arrays that indexOfOffer relies on being aligned.
        Log.d("length", offerIds.length + " " + packageNames.length);
        setContentView(R.layout.activity_quick_pay_offers);
        offersList = (RecyclerView) findViewById(R.id.qp_offers_list);
        errorText = (TextView) findViewById(R.id.errortext);
        button = (Button) findViewById(R.id.button3);
        prefs = getSharedPreferences("Mypref", MODE_PRIVATE);
        String country = prefs.getString("Country_code", "US");
        // With no saved code the default gives a URL ending "country=US&device=android&ctype=1".
        url = url + country + "&device=android&ctype=1";
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching offers! Might take upto 1 minute");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The dialog starts hidden and is shown only by fetchOffers.
        progressDialog.hide();
        button.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        // The balance is read once on creation from the application object. Above 3500 the button
        // and error text are shown instead of fetching; at 3500 or below offers are fetched and
        // both stay hidden.
        balance = ((MyAppinit) getApplication()).getCoins();
        if (balance > 3500){
            button.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
        }else
        fetchOffers();
    }

    /**
     * The public void method taking a View is the form Android requires of a handler named in a
     * layout's onClick attribute; it starts WebCPALead with no extras.
     */
    public void sendtoadscend(View view) {
        Intent i = new Intent(QuickPayOffers2.this, WebCPALead.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here releases the dialog window before the activity is destroyed, since the
        // listeners only hide it.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
