/*
 * Shows a fixed support menu of three rows (contact, privacy policy, terms) in a vertical list.
 * onCreateView inflates the layout, attaches a LinearLayoutManager and hands the title, subtitle
 * and icon arrays, plus the RecyclerView itself, to SupportMenuAdapter.
 */
package com.renravel.earnquick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoreFragment extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    private SupportMenuAdapter adapter;
    RecyclerView recyclerView;

    /**
     * The three arrays are parallel: index i in each one describes the same row, so they must keep
     * the same length and order.
     */
    String[] titles={"Contact Us","Privacy Policy","Terms of Service"};
    String[] subtitles={"More than Happy to help you!","Read our privacy policy","Read our Terms of Service"};
    int[] icons={R.drawable.contactus,R.drawable.info,R.drawable.info_tos};

    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.recycle_offers);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the arrays and the RecyclerView directly; row handling is left to
        // SupportMenuAdapter.
        adapter = new SupportMenuAdapter(getContext(),titles,subtitles,icons,recyclerView);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

}
