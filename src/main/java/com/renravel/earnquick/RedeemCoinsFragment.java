/*
 * Displays the fixed reward catalogue as a vertical list. It hands four parallel arrays to
 * RedeemCoinsAdapter, which handles the taps and the balance check.
 */
package com.renravel.earnquick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RedeemCoinsFragment extends Fragment {


    private RecyclerView.LayoutManager layoutManager;

    RecyclerView recyclerView;


    /**
     * The four arrays are read together by index, so a reward added to one must be added at the
     * same index in all of them; each now holds seven entries.
     */
    String rewardTitles[] = { "$15 Google Play Card", "$25 Google Play Card", "$15 Paypal Cash", "$25 Paypal Cash", "$15 Amazon Gift Card" ,"$15 Steam Gift Card" ,"$15 iTunes Gift Card"};

    String rewardDescriptions[] = { "Trade 5000 coins for $15 Google Play Card", "Trade 7500 coins for $25 Google Play Card", "Trade 5000 coins for $15 Paypal Transfer", "Trade 7500 coins for $25 Paypal Transfer", "Trade 5000 coins for $15 Amazon Gift Card", "Trade 5000 coins for $15 Steam Gift Card", "Trade 5000 coins for $15 iTunes Gift Card" };

    int rewardIcons[] = { R.drawable.play_icon, R.drawable.play_icon, R.drawable.paypal_icon, R.drawable.paypal_icon, R.drawable.aicon ,R.drawable.stea ,R.drawable.itunes};

    /**
     * These prices are what the fetched balance is compared with. The description strings are
     * typed by hand and not derived from them, so the two must be kept in step, as in index 1,
     * where both say 7500.
     */
    int rewardCoins[] = { 5000, 7500, 5000, 7500, 5000, 5000, 5000 };

    private RedeemCoinsAdapter adapter;


    public RedeemCoinsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_redeem_coins, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_reward);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built every time the view is created, using the fragment's current
        // context.
        adapter = new RedeemCoinsAdapter(getContext(), rewardTitles, rewardDescriptions, rewardIcons, rewardCoins);
        recyclerView.setAdapter(adapter);

        return view;

    }






}
