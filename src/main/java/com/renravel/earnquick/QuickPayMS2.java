/*
 * Shows one app-install offer passed in through the launching Intent, and credits coins after a
 * timed check. onCreate reads the offer extras, fills the views and wires two buttons. Download
 * opens the offer link. Verify launches the installed package and starts a 60-second
 * CountDownTimer whose finish starts PointIncrement_BG with the coin count and an "og"-prefixed
 * offer key, the same key verify reads from "Mypref" to refuse a repeat. The timer field is shared
 * with onBackPressed and onDestroy, which cancel it so leaving early sends no credit.
 */
package com.renravel.earnquick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.services.PointIncrement_BG;

public class QuickPayMS2 extends AppCompatActivity {
    public TextView titleText;
    public TextView smallDescText,timerText,point2Text,impText,headingText;
    NetworkImageView imageView;
    Button downloadButton,verifyButton;
    String link,imageLink;
    ImageLoader imageLoader;
    SharedPreferences prefs;
    int coins,offerId;
    String offerName,packageName;
    CountDownTimer timer;

    @Override
    public void onBackPressed() {
        // Cancelling means onFinish never runs, so leaving before the 60 seconds are up starts no
        // credit service; timer stays null until verify has launched the app once, hence the
        // check.
        super.onBackPressed();
        if(timer!=null)
            timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_ms);
        // Missing int extras fall back to 0, so an offer without "O_id" checks and credits under
        // the key "og0", and a missing "O_coins" shows and sends 0 coins.
        offerId=getIntent().getIntExtra("O_id",0);
        offerName=getIntent().getStringExtra("O_name");
        packageName=getIntent().getStringExtra("O_pn");
        link=getIntent().getStringExtra("O_link");
        imageLink=getIntent().getStringExtra("O_imagelink");
        coins=getIntent().getIntExtra("O_coins",0);

        Log.d(" ",offerId+" "+offerName+" "+packageName+" "+link+" "+imageLink+" "+coins+" ");


        Typeface smallDescFont = Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "font2.ttf");
        imageLoader= VolleySingleton.getInstance(this).getImageLoader();
        // Same preferences file the verify check reads; an absent "og"+offerId entry reads as 0,
        // meaning not yet completed.
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);


        titleText=(TextView)findViewById(R.id.qp_title);
        smallDescText=(TextView)findViewById(R.id.qp_smalldesc);
        imageView=(NetworkImageView)findViewById(R.id.qp_image);
        downloadButton=(Button)findViewById(R.id.qp_download);
        verifyButton=(Button)findViewById(R.id.qp_verify);
        timerText=(TextView)findViewById(R.id.qp_timer);
        timerText.setText("Use launched app for Time: 60 seconds");
        point2Text=(TextView)findViewById(R.id.verify_point2);
        impText=(TextView)findViewById(R.id.verify_imp);
        headingText=(TextView)findViewById(R.id.heading);

        headingText.setTypeface(titleFont);
        titleText.setTypeface(titleFont);
        smallDescText.setTypeface(smallDescFont);
        titleText.setText(offerName);
        smallDescText.setText("Earn "+coins+" Coins");
        imageView.setImageUrl(imageLink,imageLoader);


        point2Text.setText("2. When you click on VERIFY, it will launch the downloaded app and you have use it for 1 min. Then a popup will appear " +
                "notifying that your coins have been credited.(Please only use VERIFY BUTTON to launch app)");
        impText.setText("IMPORTANT: You will get your coins exactly after 1 minute. That's guaranteed!");

        // These offers additionally require the tutorial to be completed
        if(offerId==4774||offerId==4778||offerId==4862||offerId==4858||
                offerId==4606||offerId==4640||offerId==4642||offerId==5178||offerId==5180||
                offerId==5182){
            // The ids listed here and in the next branch get the extra tutorial warning; every
            // other id keeps the plain notice.
            impText.setText("IMPORTANT: You will get your coins exactly after 1 minute. " +
                    "That's guaranteed! \nIMPORTANT: Please complete the tutorial for this offer else will result in coin deduction!");
        }else if(offerId==5184||offerId==5188||offerId==5190||offerId==5220||
                offerId==5222||offerId==5224||offerId==5226||offerId==5230||
                offerId==5232){
            impText.setText("IMPORTANT: You will get your coins exactly after 1 minute. " +
                    "That's guaranteed! \nIMPORTANT: Please complete the tutorial for this offer else will result in coin deduction!");
        }else {
            impText.setText("IMPORTANT: You will get your coins exactly after 1 minute. That's guaranteed!");
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        });


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero value under "og"+offerId, e.g. "og4774" for offer 4774, marks the
                // offer done and only shows a toast; this class only reads that entry and never
                // writes it.
                if(prefs.getInt("og"+offerId,0)==0) {
                    try {

                        // If the package is not installed there is no launch intent, the launch
                        // fails, and the catch shows the download hint before the button is
                        // disabled or a timer is created.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(launchIntent);

                        // Disabling the button stops a second press from replacing the timer field
                        // while a countdown runs; onFinish turns it back on.
                        verifyButton.setEnabled(false);
                        timer=new CountDownTimer(60000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // Ticks come about once per second and the integer division
                                // truncates, so 59999 ms remaining shows as 59.
                                timerText.setText("Use launched app for Time: " + millisUntilFinished / 1000 + "seconds");
                            }

                            public void onFinish() {
                                verifyButton.setEnabled(true);
                                timerText.setText("Offer completed!");

                                // "offer_id" carries the same "og"+offerId string checked at the
                                // start of this handler, alongside the coin count.
                                Intent ServiceIntent = new Intent(QuickPayMS2.this, PointIncrement_BG.class);

                                ServiceIntent.putExtra("coins",coins);
                                ServiceIntent.putExtra("offer_id","og"+offerId);

                                startService(ServiceIntent);
                            }
                        }.start();


                    } catch (Exception e) {
                        Toast.makeText(QuickPayMS2.this, "Make sure you download the app first", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(QuickPayMS2.this, "You have already completed this offer", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancel before teardown so a pending onFinish cannot start the service from a destroyed
        // screen.
        if(timer!=null)
            timer.cancel();
        super.onDestroy();
    }
}
