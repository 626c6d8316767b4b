/*
 * Shows an offer passed in through the launching Intent and, on download, opens the offer link
 * with the user's stored id and an affiliate sub id appended. onCreate reads the extras, loads
 * "uniqueid" from the "Mypref" preferences once, fills the title, coin line and image, and wires
 * only the download button.
 */
package com.renravel.earnquick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class QuickPayMS3 extends AppCompatActivity {
    public TextView titleText;
    public TextView smallDescText,point2Text,impText,headingText;
    NetworkImageView imageView;
    Button downloadButton,verifyButton;
    String link,imageLink;
    ImageLoader imageLoader;
    SharedPreferences prefs;
    int coins,offerId;
    String offerName,packageName,uniqueId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_ms2);
        offerId=getIntent().getIntExtra("O_id",0);
        offerName=getIntent().getStringExtra("O_name");
        packageName=getIntent().getStringExtra("O_pn");
        link=getIntent().getStringExtra("O_link");
        imageLink=getIntent().getStringExtra("O_imagelink");
        coins=getIntent().getIntExtra("O_coins",0);


        Typeface smallDescFont = Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "font2.ttf");
        imageLoader= VolleySingleton.getInstance(this).getImageLoader();
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        // Read once here, so a change to "uniqueid" after the screen opens is not seen until it is
        // recreated; an absent entry yields "0".
        uniqueId=prefs.getString("uniqueid","0");

        titleText=(TextView)findViewById(R.id.qp_title);
        smallDescText=(TextView)findViewById(R.id.qp_smalldesc);
        imageView=(NetworkImageView)findViewById(R.id.qp_image);
        downloadButton=(Button)findViewById(R.id.qp_download);
        verifyButton=(Button)findViewById(R.id.qp_verify);
        point2Text=(TextView)findViewById(R.id.verify_point2);
        impText=(TextView)findViewById(R.id.verify_imp);
        headingText=(TextView)findViewById(R.id.heading);

        headingText.setTypeface(titleFont);
        titleText.setTypeface(titleFont);
        smallDescText.setTypeface(smallDescFont);
        titleText.setText(offerName);
        smallDescText.setText("Earn "+coins+" Coins");
        imageView.setImageUrl(imageLink,imageLoader);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click, unlike uniqueId; an absent entry gives "0".
                String aff3=prefs.getString("subid3_affliate","0");
                // The offer link is completed with the user's id and the affiliate sub id
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(  link+uniqueId+"&aff_sub3="+aff3) );
                startActivity(intent);
            }
        });
    }
}
