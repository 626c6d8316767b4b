/*
 * Shows a vertical list of ways to earn coins. Three parallel arrays of titles, descriptions and
 * drawable ids go to EarnCoinsAdapter, which builds one row per index inside the RecyclerView
 * inflated from fragment_earn_coins.
 */
package com.renravel.earnquick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EarnCoinsFragment extends Fragment {

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EarnCoinsAdapter adapter;

    /**
     * Index i of titles, descriptions and icons describes the same row, so all three arrays must
     * keep the same length (twelve) and the same order when a row is added or moved. Two rows
     * share a title and differ only in description and icon, so a title cannot identify a row.
     */
    String[] titles = {"Daily Check-In","Instructions(Please Read)","Earn Quick Coins",
            "Submit Offers: AdworkMedia","Extra Offers: AdscendMedia","Extra Offers: NativeX", "Extra Offers: CPALead",
            "Quickly Earn 50 coins by Sharing", "Rate us (Will take only 15 Seconds)",
            "Quickly Earn 50 coins by Sharing", "Quickly Earn 30 coins by Sharing","Share"};

    String[] descriptions = {"Get 50 coins Daily by just checking in","A guide on how to earn coins quickly","Offers that pays you coins quickly!",
    "High Paying Submits","High paying offers","High paying offers",
            "High Paying offers","Share on 3 Whatsapp groups","Rate Quick Casher on Play Store ","Share on 3 fb groups","Share on Twitter","Let your friends know about this app"};

    int[] icons = {R.drawable.calendarcheck,R.drawable.info, R.drawable.coin_stack,
            R.drawable.awm, R.drawable.adscend,
    R.drawable.nativex, R.drawable.cpalead,
    R.drawable.wa, R.drawable.play_icon,R.drawable.fb,R.drawable.tw,R.drawable.share};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_earn_coins,container,false);

        recyclerView = (RecyclerView)myView.findViewById(R.id.recycle_offers);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the RecyclerView itself along with the context and the three arrays. A
        // new adapter is built each time the view is created.
        adapter = new EarnCoinsAdapter(getContext(),titles, descriptions,icons,recyclerView);
        recyclerView.setAdapter(adapter);

        return myView;
    }
}
