/*
 * Shows a support menu whose titles, subtitles and icons come from parallel arrays. A tap is
 * routed by the row's icon: contactus opens an email chooser, info opens the privacy policy, and
 * info_tos opens the terms screen. The constructor reads the user id and country code from
 * "Mypref" once, and the email subject uses those saved values. Any other icon does nothing when
 * tapped.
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
import android.widget.ImageView;
import android.widget.TextView;

public class SupportMenuAdapter extends RecyclerView.Adapter<SupportMenuAdapter.SupportViewHolder> {

    public static class SupportViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        ImageView imageView;
        CardView cardView;

        public SupportViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.earn_coins_title);
            descView = (TextView) itemView.findViewById(R.id.earn_coins_smalldesc);
            imageView = (ImageView) itemView.findViewById(R.id.earn_coins_image);
            cardView = (CardView) itemView.findViewById(R.id.content_card_coins);
        }
    }

    /**
     * These arrays are indexed by position. getItemCount uses titles.length, so the other two must
     * be at least as long.
     */
    String [] titles;
    String [] subtitles;
    int [] icons;
    Context context;
    SharedPreferences prefs;
    /**
     * Both values are read only in the constructor, with defaults "0" and "US". Later changes to
     * the preferences do not reach this instance.
     */
    String uniqueId,countryCode;

    public SupportMenuAdapter(Context context,String[] titles, String[] subtitles, int[] icons, RecyclerView recyclerView) {


        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.icons = icons;
        prefs= this.context.getSharedPreferences("Mypref", context.MODE_PRIVATE);
        uniqueId = prefs.getString("uniqueid","0");
        countryCode = prefs.getString("Country_code","US");

    }

    @Override
    public int getItemCount() {
        return titles.length;
    }


    @Override
    public SupportMenuAdapter.SupportViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {

        // With attachToRoot false, RecyclerView attaches the row itself. The layout is shared with
        // the other menu adapters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.earncoins_layout, parent, false);
        return new SupportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SupportViewHolder holder,
                                 final int position) {

        // Both typefaces are loaded from assets on every bind: font2 for the title and font1 for
        // the description.
        Typeface type1 = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface type2 = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.titleView.setTypeface(type2);
        holder.descView.setTypeface(type1);

        holder.titleView.setText(titles[position]);
        holder.descView.setText(subtitles[position]);
        holder.imageView.setImageResource(icons[position]);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Actions are keyed on icon ids, so row order does not matter. The info icon opens
                // PrivacyPolicyActivity here, because each adapter maps icons to actions on its
                // own.
                if(icons[position]== R.drawable.contactus){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
                    // For example, with uniqueId "123" and countryCode "IN", the subject reads
                    // "Customer id: 123  33IN".
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Customer id: " + uniqueId + "  33" + countryCode);
                    emailIntent.setType("plain/text");
                    // The chooser lets the user pick which app handles the send intent.
                    context.startActivity(Intent.createChooser(emailIntent, "Contact Us"));
                }
                else if(icons[position]== R.drawable.info) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    context.startActivity(intent);
                }
                else if(icons[position]== R.drawable.info_tos) {
                    Intent intent = new Intent(context, ToSActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }// end OnBindViewHolder

}
