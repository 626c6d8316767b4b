/*
 * Shows the user's share-and-earn history. onCreate completes the transactions URL from the stored
 * uniqueid and starts fetchTransactions, whose Volley response goes to parseTransactions. That
 * method keeps only entries whose description is "shareandearn", appends their count to the
 * conversion label and calls updateView. updateView attaches a StatisticsAdapter over the
 * collected offers and shows the no-data text when none matched. The url field must be completed
 * in onCreate before the fetch, because the fetch reads it.
 */
package com.renravel.earnquick;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.model.Offer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends AppCompatActivity {

    int timeout = 60000;
    SharedPreferences prefs;
    String uniqueId;

    ProgressBar progressBar;
    TextView conversionText,noDataText;
    RecyclerView transactionList;
    private RecyclerView.LayoutManager layoutManager;
    private StatisticsAdapter adapter;

    /**
     * Only the base. onCreate appends uniqueid and then "/transactions.json" exactly once, so the
     * request goes to .../user/<uniqueid>/transactions.json.
     */
    String url = "http://adscendmedia.com/adwall/api/publisher/ADSCEND_PUBLISHER_ID/profile/ADSCEND_PROFILE_ID/user/";

    /**
     * Matched as a substring of the error cause's text in the error listener.
     */
    final String jsonExceptionName = "org.json.JSONException";
    /**
     * Reset to zero at the start of every parse.
     */
    int shareCount = 0;

    ArrayList<Offer> transactions = new ArrayList<>();

    /**
     * Reads transaction_id, description, timestamp and currency_adjustment from each entry. A
     * missing field throws JSONException, which ends the loop, keeps the entries gathered so far
     * and still reaches the label update and updateView. Example: descriptions "shareandearn",
     * "offer", "shareandearn" give shareCount 2 and two list rows.
     */
    void parseTransactions(String responseString){

        shareCount = 0;
        try {
            JSONObject responseJsonObject = new JSONObject(responseString);
            JSONArray transactionsArray = responseJsonObject.getJSONArray("transactions");

            for (int i=0;i<transactionsArray.length();i++) {
                if(transactionsArray.getJSONObject(i)!=null) {
                    JSONObject transaction = transactionsArray.getJSONObject(i);

                    String txId = transaction.get("transaction_id").toString();
                    String description = transaction.get("description").toString();
                    String timestamp = transaction.get("timestamp").toString();
                    int adjustment = transaction.getInt("currency_adjustment");

                    if(description.equals("shareandearn")) {
                        shareCount += 1;
                        // Only txId, timestamp, description and adjustment come from the
                        // transaction; the other constructor arguments are fixed values.
                        Offer offer = new Offer(111111, txId,timestamp,description,adjustment,"dff",1.0);
                        transactions.add(offer);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Appends to the label's current text rather than replacing it. A label reading
        // "Conversions: " becomes "Conversions: 2".
        conversionText.setText(conversionText.getText() + String.valueOf(shareCount));

        updateView();
    }

    void fetchTransactions(){
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        parseTransactions(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A response that fails to parse as JSON counts as zero conversions
                if(error.getCause()!=null) {
                    // For a JsonObjectRequest, Volley wraps a JSON parse failure in a ParseError
                    // whose cause is the JSONException, so the cause's text starts with that class
                    // name. Network errors and timeouts leave the label as it is and never call
                    // updateView, so neither the list nor the no-data text appears.
                    if(error.getCause().toString().contains(jsonExceptionName)) {
                        conversionText.setText(conversionText.getText() + "0");
                    }
                }
            }
        });

        // Zero retries with a 60-second timeout. Both listeners hide the progress bar first.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Called only after a successful response. It builds a new layout manager and a new adapter
     * over the same transactions list each time.
     */
    void updateView(){
        if (transactions.size()==0){
            noDataText.setVisibility(View.VISIBLE);
        }

        layoutManager = new LinearLayoutManager(this);
        transactionList.setLayoutManager(layoutManager);
        adapter = new StatisticsAdapter(this, transactions);
        transactionList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        progressBar = (ProgressBar)findViewById(R.id.pb);
        conversionText = (TextView)findViewById(R.id.stats_conversion);
        noDataText = (TextView)findViewById(R.id.stats_nodata);
        transactionList = (RecyclerView)findViewById(R.id.stats_list);

        // The same Mypref file the other screens use. uniqueid falls back to "0" when it is
        // absent.
        prefs = getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId = prefs.getString("uniqueid","0");
        url+=uniqueId+"/transactions.json";

        // Stays hidden unless updateView finds the list empty.
        noDataText.setVisibility(View.GONE);
        fetchTransactions();
    }
}
