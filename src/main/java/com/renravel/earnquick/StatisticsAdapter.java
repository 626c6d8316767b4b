/*
 * Shows read-only transaction rows, using Offer objects as carriers: the name is displayed as the
 * transaction id, the coin count as the amount earned and the package name as the date text. There
 * is no click handling. The list is kept by reference, so the row count is whatever the list holds
 * when RecyclerView asks.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.Offer;

import java.util.ArrayList;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.StatisticsViewHolder> {

    Context context;
    /**
     * Each Offer here stands for one transaction, with its fields reused as described in the file
     * overview.
     */
    ArrayList<Offer> transactions;

    public StatisticsAdapter(Context context, ArrayList<Offer> transactions){

        this.context = context;
        this.transactions = transactions;


    }



    public static class StatisticsViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView description;
        public TextView date;

        public StatisticsViewHolder(View itemView){
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.qp_title);
            description = (TextView) itemView.findViewById(R.id.qp_smalldesc);
            date = (TextView) itemView.findViewById(R.id.stats_date);
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public StatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // statistics_singleitem must contain qp_title, qp_smalldesc and stats_date for the
        // holder's lookups to find them.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_singleitem, parent, false);

        return new StatisticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StatisticsViewHolder holder, final int position) {


        Typeface fontTypeface = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "font2.ttf");

        holder.title.setTypeface(titleTypeface);
        holder.description.setTypeface(fontTypeface);
        // The date uses the same font as the description.
        holder.date.setTypeface(fontTypeface);

        holder.description.setText("COINS EARNED: " + transactions.get(position).getCoins());
        holder.title.setText("TRANSACTION ID: " + transactions.get(position).getName());
        // Concatenating with "" forces a String, so a null package name would be shown as the text
        // "null".
        holder.date.setText("" + transactions.get(position).getPackageName());

    }
}
