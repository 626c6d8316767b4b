/*
 * Detail screen for one install offer, filled from intent extras. Download opens the offer link;
 * Verify launches the installed package and runs a two-minute countdown. When the countdown ends,
 * PointIncrement_BG is started with the coin amount and offer id, and Verify is re-enabled 3.5 s
 * later. An offer counts as done when prefs holds a non-zero int under its id as a string; this
 * class only reads that key.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.services.PointIncrement_BG;

public class QuickPayMS extends AppCompatActivity {
    public TextView titleText, descText, timerText, points2Text, impText, headingText;
    NetworkImageView imageView;
    Button downloadButton, verifyButton;
    ImageLoader imageLoader;
    SharedPreferences prefs;
    int offerId, coins;
    String offerName, offerPackage, offerLink, offerImageLink;
    CountDownTimer countDownTimer;
    Handler handler;
    Runnable resetButtonRunnable;

    /**
     * Cancelling stops onFinish from starting the coin service after the user leaves; the
     * re-enable runnable exists only after onFinish has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (countDownTimer != null)
            countDownTimer.cancel();

        if (handler != null && resetButtonRunnable != null)
            handler.removeCallbacks(resetButtonRunnable);



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_ms);


        // Missing extras give 0 for ints and null for strings; offerId 0 then reads the prefs key
        // "0".
        offerId = getIntent().getIntExtra("O_id", 0);
        offerName = getIntent().getStringExtra("O_name");
        offerPackage = getIntent().getStringExtra("O_pn");
        offerLink = getIntent().getStringExtra("O_link");
        offerImageLink = getIntent().getStringExtra("O_imagelink");
        coins = getIntent().getIntExtra("O_coins", 0);

        Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "font2.ttf");

        imageLoader = VolleySingleton.getInstance(QuickPayMS.this).getImageLoader();

        prefs = getSharedPreferences("Mypref", Context.MODE_PRIVATE);

        titleText = (TextView) findViewById(R.id.qp_title);
        descText = (TextView) findViewById(R.id.qp_smalldesc);
        imageView = (NetworkImageView) findViewById(R.id.qp_image);
        imageView.setErrorImageResId(R.drawable.nopreview);
        downloadButton = (Button) findViewById(R.id.qp_download);
        verifyButton = (Button) findViewById(R.id.qp_verify);
        timerText = (TextView) findViewById(R.id.qp_timer);
        points2Text = (TextView) findViewById(R.id.verify_point2);
        impText = (TextView) findViewById(R.id.verify_imp);
        headingText = (TextView) findViewById(R.id.heading);
        headingText.setTypeface(font2);

        titleText.setTypeface(font2);
        descText.setTypeface(font1);

        titleText.setText(offerName);
        descText.setText("Earn " + coins + " Coins");
        // The image loads asynchronously through the shared loader; a failed load shows the
        // nopreview drawable set above.
        imageView.setImageUrl(offerImageLink, imageLoader);

        handler = new Handler();
        points2Text.setText("2. When you click on VERIFY, it will launch the downloaded app and you have use it for 2 mins. Then a popup will appear notifying that your coins have been credited.(Please only use VERIFY BUTTON to launch app)");
        impText.setText("IMPORTANT: You will get your coins exactly after 2 minutes. That's guaranteed! \nIMPORTANT: Please take some action if possible in the app that will launch.(Action means; completing a tutorial or signing up ) \nIMPORTANT: It is compulsary to use the app for 2 minutes. Failing to do so will result in coin deduction!");

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens offerLink with whichever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerLink));
                startActivity(intent);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: offerId 42 reads key "42"; any non-zero value there means the offer is
                // already done, and only a toast is shown.
                if (prefs.getInt("" + offerId, 0) == 0) {

                    try {
                        // With no launch intent for the package, the launch fails and the catch
                        // shows the download toast; Verify stays enabled because it is disabled
                        // only after a successful launch.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(offerPackage);
                        startActivity(intent);
                        verifyButton.setEnabled(false);


                        // Runs 120 000 ms in 1 000 ms ticks; a tick with 95 400 ms left shows 95,
                        // because integer division drops the remainder.
                        countDownTimer = new CountDownTimer(120000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                timerText.setText("Use launched app for Time: " + (millisUntilFinished / 1000)+"seconds");


                            }

                            @Override
                            public void onFinish() {
                                timerText.setText("Offer completed!");


                                Intent pointService = new Intent(QuickPayMS.this, PointIncrement_BG.class);
                                pointService.putExtra("coins", coins);
                                pointService.putExtra("offer_id", offerId + "");


                                // Re-enables Verify 3.5 s after the countdown ends; the field
                                // keeps a reference so onBackPressed can remove it.
                                resetButtonRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyButton.setEnabled(true);

                                    }
                                };

                                handler.postDelayed(resetButtonRunnable, 3500);


                                // The coin amount is sent as an int extra and the offer id as a
                                // string extra.
                                startService(pointService);

                            }
                        }.start();


                    } catch (Exception e) {
                        Toast.makeText(QuickPayMS.this, "Make sure you download the app first", Toast.LENGTH_LONG).show();
                    }

                } else
                    Toast.makeText(QuickPayMS.this, "You have already completed this offer", Toast.LENGTH_LONG).show();

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its onFinish cannot start the service after this screen is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
