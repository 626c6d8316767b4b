/*
 * Shows a single button that loads an interstitial ad and displays it once it is ready, blocking
 * the screen with a spinner meanwhile. onCreateView finds the button, and onActivityCreated, which
 * the framework calls afterwards, builds the dialog and wires the click, so visitButton is always
 * set before it is used. Each click creates its own ad object, whose loaded and error callbacks
 * are the only places that close the spinner.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class RecommendedAppsFragment extends Fragment {


    Button visitButton;
    ProgressDialog progressDialog;

    public RecommendedAppsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog is built once and reused on every click. Because setCancelable(false) stops
        // the back key from closing it, only the two ad callbacks below can dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);


        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A new interstitial is made per click, and the callbacks close over this
                // instance, so they show or drop exactly the ad that was requested.
                final Interstitial interstitialAd = new Interstitial(getContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                interstitialAd.setSkipText("Close");

                interstitialAd.loadAd();

                progressDialog.show();

                interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                    @Override
                    public void adLoaded() {

                        progressDialog.dismiss();
                        // The spinner is closed before the ad is shown so it does not stay on
                        // screen behind the ad.
                        interstitialAd.showAd();

                    }
                });
                interstitialAd.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String error) {
                        // On failure the spinner closes and nothing else is shown; the error text
                        // passed in is not used.
                        progressDialog.dismiss();
                    }
                });

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recommended_apps, container, false);

        visitButton = (Button) view.findViewById(R.id.visitStore);

        return view;
    }

}
