/*
 * Shows a menu whose titles, subtitles and icons come from parallel arrays supplied by the caller.
 * Taps are routed by row position: position 0 opens QuickPayOffers2, 1 opens QuickPayOffers, and 2
 * opens QuickPayOffers4_CustomServer. Tapping any later position does nothing. The adapter keeps
 * no state beyond the arrays and the context.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class OffersMenuAdapter extends RecyclerView.Adapter<OffersMenuAdapter.OffersViewHolder> {

    public static class OffersViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        ImageView imageView;
        CardView cardView;

        public OffersViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.earn_coins_title);
            descView = (TextView) itemView.findViewById(R.id.earn_coins_smalldesc);
            imageView = (ImageView) itemView.findViewById(R.id.earn_coins_image);
            cardView = (CardView) itemView.findViewById(R.id.content_card_coins);
        }
    }

    /**
     * The three arrays are indexed by position, and getItemCount uses titles.length, so subtitles
     * and icons must be at least as long.
     */
    String [] titles;
    String [] subtitles;
    int [] icons;
    Context context;

    public OffersMenuAdapter(Context context, String[] titles, String[] subtitles, int[] icons, RecyclerView recyclerView) {

        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.icons = icons;

    }

    @Override
    public int getItemCount() {
        return titles.length;
    }


    @Override
    public OffersMenuAdapter.OffersViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {

        // With attachToRoot false, RecyclerView attaches the row itself. The same layout and ids
        // as the earn-coins menu are used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.earncoins_layout, parent, false);
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder holder,
                                 final int position) {

        // Both typefaces are loaded from assets on every bind: font2 for the title and font1 for
        // the description.
        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface type2 = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.titleView.setTypeface(type2);
        holder.descView.setTypeface(type1);

        holder.titleView.setText(titles[position]);
        holder.descView.setText(subtitles[position]);
        // Icons are only displayed here. Unlike the earn-coins menu, they do not decide which
        // screen a tap opens.
        holder.imageView.setImageResource(icons[position]);

        // The listener captures the position from this bind and compares it with fixed indexes
        // when tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routing depends on array order. If titles or icons are reordered without
                // changing these branches, rows open the wrong screens.
                if(position==0)
                {
                    Intent intent = new Intent(context, QuickPayOffers2.class);
                    context.startActivity(intent);
                }
                else if(position==1)
                {
                    Intent intent = new Intent(context, QuickPayOffers.class);
                    context.startActivity(intent);
                }
                else if(position==2)
                {
                    Intent intent = new Intent(context, QuickPayOffers4_CustomServer.class);
                    context.startActivity(intent);
                }

            }
        });

    }// end OnBindViewHolder

}
