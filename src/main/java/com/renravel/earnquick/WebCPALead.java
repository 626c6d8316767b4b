/*
 * Shows a second offer page in a WebView, passing the stored uniqueid as subid and the affiliate
 * id as subid3. It reuses the activity_web_adscend layout and its view ids. The nested PageClient
 * opens every followed link in an external app and swaps the progress bar and refresh button as
 * each load starts and finishes. refreshPage reloads the starting URL.
 */
package com.renravel.earnquick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class WebCPALead extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    ImageView refreshButton;

    String uniqueId,affiliateId;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_adscend);

        prefs = getSharedPreferences("Mypref",MODE_PRIVATE);

        uniqueId= prefs.getString("uniqueid", "0");
        // Same keys and same "0" fallbacks as the other offer screens, so all of them tag the page
        // with the same user.
        affiliateId = prefs.getString("subid3_affliate", "0");

        webView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.adscend_pb);
        refreshButton = (ImageView)findViewById(R.id.adscend_refresh_button);

        // Hidden until onPageFinished first fires.
        refreshButton.setVisibility(View.INVISIBLE);

        // Attached before the first load, so that load also drives the progress bar and refresh
        // button.
        webView.setWebViewClient(new PageClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("https://cpalead.com/mobile/locker/?pub=CPALEAD_PUBLISHER_ID&gateid=CPALEAD_GATE_ID&subid="+uniqueId+"&subid3="+affiliateId);
    }

    /**
     * Bound from the layout by name, so the public signature with one View argument must stay as
     * it is.
     */
    public void refreshPage(View view){
        webView.loadUrl("https://cpalead.com/mobile/locker/?pub=CPALEAD_PUBLISHER_ID&gateid=CPALEAD_GATE_ID&subid="+uniqueId+"&subid3="+affiliateId);
    }

    class PageClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including reloads, so the refresh button is shown
            // again after each one.
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
        }
    }
}
