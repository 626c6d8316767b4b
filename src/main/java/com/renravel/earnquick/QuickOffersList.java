/*
 * Menu screen that lists three offer entries in a vertical RecyclerView. The entries come from
 * three arrays with matching indexes, passed to OffersMenuAdapter along with this activity and the
 * list view.
 */
package com.renravel.earnquick;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

public class QuickOffersList extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OffersMenuAdapter offersAdapter;
    /**
     * Titles, subtitles and icons each hold three entries in the same order; keep their lengths
     * and order matched when editing any one of them.
     */
    String offerTitles[] = {"Featured Offers", "Quick Offers List I", "Quick Offers List II"};
    String offerSubtitles[] = {"Offers that pay you coins quickly!", "Offers that pay you coins quickly!", "Offers that pay you coins quickly!"};
    int offerIcons[] = {R.drawable.coin_stack, R.drawable.coin_stack, R.drawable.coin_stack};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_offers_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_offers);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        offersAdapter = new OffersMenuAdapter(this, offerTitles, offerSubtitles, offerIcons, recyclerView);
        recyclerView.setAdapter(offersAdapter);
    }
}
