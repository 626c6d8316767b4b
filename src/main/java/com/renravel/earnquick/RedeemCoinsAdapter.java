/*
 * Lists the rewards a user can redeem, built from parallel arrays, and on a tap checks the user's
 * current coin balance on a remote server before opening the reward request form. The flow is
 * click → requestBalance → Volley GET → handleBalanceResponse, which stores the balance in the
 * MyAppinit application object and compares it with the row's price. The request URL is completed
 * once in the constructor from the unique id saved in preferences.
 */
package com.renravel.earnquick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCoinsAdapter extends RecyclerView.Adapter<RedeemCoinsAdapter.RedeemCoinsViewHolder> {


    /**
     * titles, descriptions, coins and images are parallel arrays indexed by row position.
     * getItemCount uses titles.length, so the other three must be at least as long.
     */
    Context context;
    String titles[];
    String descriptions[];
    int coins[];
    int images[];

    SharedPreferences preferences;
    String transactionsUrl = "http://adscendmedia.com/adwall/api/publisher/YOUR_PUBLISHER_ID/profile/YOUR_PROFILE_ID/user/";
    String uniqueId;

    /**
     * requestBalance matches this text against the error cause to tell an unparsable body apart
     * from other failures.
     */
    final String jsonExceptionName = "org.json.JSONException";
    /**
     * Sixty seconds, applied below together with zero retries.
     */
    int timeoutMs = 60000;

    public RedeemCoinsAdapter(Context context, String[] titles, String[] descriptions, int[] images, int[] coins){

        this.context = context;
        this.titles = titles;
        this.descriptions = descriptions;
        this.images = images;
        this.coins = coins;

        preferences = this.context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        // When no id has been stored, the default "0" is placed in the request path.
        uniqueId = preferences.getString("uniqueid", "0");

        // The URL is fixed here, so a unique id saved after the adapter is built is not seen until
        // a new adapter is created.
        transactionsUrl = transactionsUrl + uniqueId + "/transactions.json";

    }


    public static class RedeemCoinsViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView description;
        public TextView coins;
        ImageView image;
        CardView card;

        public RedeemCoinsViewHolder(View itemView){
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.redeem_reward_title);
            description = (TextView) itemView.findViewById(R.id.redeem_smalldesc);
            coins = (TextView) itemView.findViewById(R.id.redeem_coinsneeded);
            image = (ImageView) itemView.findViewById(R.id.redeem_reward_image);
            card = (CardView) itemView.findViewById(R.id.content_card_rewards);

        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public RedeemCoinsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.redeemcoins_layout, parent, false);

        return new RedeemCoinsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RedeemCoinsViewHolder holder, final int position) {


        Typeface fontTypeface = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.title.setTypeface(titleTypeface);
        holder.description.setTypeface(fontTypeface);

        holder.title.setText(titles[position]);
        holder.description.setText(descriptions[position]);
        // Appending "" turns the int into text; setText with a bare int would be treated as a
        // string resource id instead.
        holder.coins.setText(coins[position] + "");
        holder.image.setImageResource(images[position]);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only this row's price is passed on; whether the form opens is decided later,
                // when the network reply arrives.
                requestBalance(coins[position]);

            }
        });

    }

    /**
     * Reads currency_count as a string, parses it, records it app-wide and then compares it with
     * the price. With a balance of 6000, a 5000-coin reward opens RewardRequestForm, while a
     * balance of 4000 shows the insufficient-coins toast. If the JSON cannot be read, the
     * exception is only printed and the user sees nothing.
     */
    void handleBalanceResponse(String response, int price){
        try {

            String coins = new JSONObject(response).getString("currency_count");

            ((MyAppinit) ((Activity)context).getApplication()).setCoins(Integer.parseInt(coins));

            if(Integer.parseInt(coins) >= price){
                Intent startQuickPayIntent = new Intent(context, RewardRequestForm.class);

                // FLAG_ACTIVITY_NO_HISTORY keeps the form out of the back stack once the user
                // leaves it.
                startQuickPayIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The price travels as a String, e.g. "5000", under COINS_SPEND.
                startQuickPayIntent.putExtra("COINS_SPEND", "" + price);

                context.startActivity(startQuickPayIntent);
            }
            else{
                Toast.makeText(context, "Insufficient Coins!!! Please earn more and Try again.", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    void requestBalance(final int price){

        // Volley hands over a parsed JSONObject; it is turned back into text so
        // handleBalanceResponse can parse it itself, and price is captured as final for the
        // listener.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, transactionsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                handleBalanceResponse(response.toString(), price );
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // a response that is not valid JSON means there is no balance yet
                if(error.getCause() != null && error.getCause().toString().contains(jsonExceptionName)) {
                    ((MyAppinit) ((Activity) context).getApplication()).setCoins(0);
                }
                else
                    Toast.makeText(context, "Something went wrong. Try again!", Toast.LENGTH_LONG).show();

            }
        });


        // A timeout of timeoutMs with 0 retries means a slow or failed call reaches the error
        // listener after a single attempt.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes on the shared Volley queue, and Volley delivers both listeners on the
        // main thread, so the toasts and startActivity calls run there.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);

    }


}
