/*
 * Shows a list of Offer objects as cards, each with the offer name, an "Earn N Coins" line and a
 * picture loaded from the network. Tapping a card opens QuickPayMS2 and passes the tapped offer's
 * fields as intent extras. The constructor keeps the caller's list by reference and takes one
 * image loader from VolleySingleton, which every bound row then uses. Rows read the list by
 * position, so changes to it appear only after the adapter is notified.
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

public class AltOfferListAdapter extends RecyclerView.Adapter<AltOfferListAdapter.AltOfferViewHolder> {
    /**
     * This is the caller's list, not a copy. getItemCount, every bind and every click read it, so
     * it must not be null.
     */
    ArrayList<Offer> offers;
    Context context;
    ImageLoader imageLoader;
    SharedPreferences prefs;

    public static class AltOfferViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        public TextView titleView;
        public TextView descView;
        NetworkImageView imageView;

        public AltOfferViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in verify_and_download_layout, which onCreateViewHolder
            // inflates. If one is missing, findViewById returns null and the first bind that uses
            // that field throws.
            cardView = (CardView) itemView.findViewById(R.id.qp_layout);
            titleView = (TextView) itemView.findViewById(R.id.qp_title);
            descView = (TextView) itemView.findViewById(R.id.qp_smalldesc);
            imageView = (NetworkImageView) itemView.findViewById(R.id.qp_image);
        }
    }

    public AltOfferListAdapter(Context context,ArrayList<Offer> offersList) {
        this.context=context;
        this. offers = offersList;
        // One loader per adapter is passed to every row's setImageUrl call.
        imageLoader = VolleySingleton.getInstance(this.context).getImageLoader();
        prefs= this.context.getSharedPreferences("Mypref", context.MODE_PRIVATE);


    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public AltOfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself but still applies the
        // parent's layout params to it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.verify_and_download_layout, viewGroup, false);
        return new AltOfferViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AltOfferViewHolder offerViewHolder, final int pos) {

        // Both typefaces are loaded from assets on every bind. font2 styles the title and font1
        // styles the description.
        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface type2 = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        offerViewHolder.titleView.setTypeface(type2);
        offerViewHolder.descView.setTypeface(type1);

        offerViewHolder.titleView.setText(offers.get(pos).getName());
        // For example, an offer worth 120 coins shows "Earn 120 Coins".
        offerViewHolder.descView.setText("Earn " + offers.get(pos).getCoins() + " Coins");
        // Setting a new URL on a recycled NetworkImageView replaces its earlier request, so the
        // row shows this offer's image. No error image is set, so a failed load leaves the view
        // without a picture.
        offerViewHolder.imageView.setImageUrl(offers.get(pos).getImageLink(), imageLoader);


        // The listener captures pos from this bind. It reads the offer from the list when the
        // click happens, not when the row was bound.
        offerViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuickPayMS2.class);
                intent.putExtra("O_id",offers.get(pos).getId());
                intent.putExtra("O_name",offers.get(pos).getName());
                intent.putExtra("O_pn",offers.get(pos).getPackageName());
                intent.putExtra("O_imagelink",offers.get(pos).getImageLink());
                intent.putExtra("O_link",offers.get(pos).getLink());
                intent.putExtra("O_coins",offers.get(pos).getCoins());
                context.startActivity(intent);
            }
        });

    }
} // Bottom Most
