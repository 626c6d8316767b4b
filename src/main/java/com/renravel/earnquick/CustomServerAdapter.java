/*
 * Shows a list of offers as tappable cards and, on a tap, opens the QuickPayMS4_CustomServer
 * screen with that offer's fields. The constructor fetches the shared Volley image loader once.
 * onCreateViewHolder inflates verify_and_download_layout, the holder caches its four views, and
 * onBindViewHolder fills them from the offer at the bound position and attaches the click handler.
 * The offers list is kept by reference, so the item count always follows whatever the caller later
 * does to that list.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.model.Offer;

import java.util.ArrayList;

public class CustomServerAdapter extends RecyclerView.Adapter<CustomServerAdapter.CustomServerViewHolder> {

    Context context;
    ArrayList<Offer> offers;
    ImageLoader imageLoader;
    SharedPreferences preferences;

    public CustomServerAdapter(Context context, ArrayList<Offer> offers){

        this.context = context;
        this.offers = offers;

        // The shared loader lets every NetworkImageView bound here fetch and cache thumbnails
        // through the same VolleySingleton queue used by the other offer adapters.
        imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
        preferences = this.context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);

    }


    public static class CustomServerViewHolder extends RecyclerView.ViewHolder{

        CardView card;
        public TextView title;
        public TextView description;
        NetworkImageView image;

        public CustomServerViewHolder(View itemView){
            super(itemView);

            // These ids are the same ones QuickPayAdapter and SharenEarnAdapter look up, so any
            // layout used with this holder must contain all four or the fields stay null.
            card = (CardView) itemView.findViewById(R.id.qp_layout);
            title = (TextView) itemView.findViewById(R.id.qp_title);
            description = (TextView) itemView.findViewById(R.id.qp_smalldesc);
            image = (NetworkImageView) itemView.findViewById(R.id.qp_image);
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public CustomServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_and_download_layout, parent, false);

        return new CustomServerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomServerViewHolder holder, final int position) {


        // Both typefaces are loaded from the app's assets on every bind; font2 goes to the title
        // and font1 to the description.
        Typeface fontTypeface = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.title.setTypeface(titleTypeface);
        holder.description.setTypeface(fontTypeface);

        holder.title.setText(offers.get(position).getName());

        // The coin count is printed as a whole number, so an offer worth 125 coins reads "Earn 125
        // Coins".
        holder.description.setText("Earn " + offers.get(position).getCoins() + " Coins");

        holder.image.setImageUrl(offers.get(position).getImageLink(), imageLoader);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The six extras below carry the id, name, package name, image link, link and coin
                // count, under the same O_ keys that the other offer adapters send.
                Intent startAppDownloadIntent = new Intent(context, QuickPayMS4_CustomServer.class);

                // The position read here is the final parameter captured when this row was bound,
                // not looked up again at click time.
                startAppDownloadIntent.putExtra("O_id", offers.get(position).getId());
                startAppDownloadIntent.putExtra("O_name", offers.get(position).getName());
                startAppDownloadIntent.putExtra("O_pn", offers.get(position).getPackageName());
                startAppDownloadIntent.putExtra("O_imagelink", offers.get(position).getImageLink());
                startAppDownloadIntent.putExtra("O_link", offers.get(position).getLink());
                startAppDownloadIntent.putExtra("O_coins", offers.get(position).getCoins());

                context.startActivity(startAppDownloadIntent);

            }
        });


    }
}
