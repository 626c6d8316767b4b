/*
 * Shows one shareable offer and gives the user a personal short link for it. onCreate reads the
 * offer's id, name, link, image and coin value from the intent and appends the stored user id to
 * the link. It then shows either a short code saved earlier for this offer or the generate button.
 * Generating picks a random lowercase code, sends it with the URL-encoded link to the shortener
 * backend, and on requestCode 1 saves it under "short_<offerId>" so later visits reuse it. The
 * copy button puts a recommendation text with the current short link on the clipboard.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import lib.text.random.util.RandomStringGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SharenEarn_GenerateShort extends AppCompatActivity {
    public TextView titleText;
    public TextView descText;
    public TextView headingText;
    NetworkImageView image;
    Button generateButton;
    LinearLayout generatedLayout;
    Button copyButton;
    /**
     * Offer link from the intent; onCreate appends the user id, so the encoded link sent to the
     * shortener is the personalised one.
     */
    String link;
    /**
     * Holds either the code being generated or the one loaded from preferences, where "0" means
     * none is stored.
     */
    String shortCode;
    ImageLoader imageLoader;
    String imageLink;
    int offerId;
    String offerName;
    String packageName;
    int coins;
    public TextView instructionText;
    /**
     * Rebuilt from its base on every generate tap, so earlier segments never accumulate.
     */
    String requestUrl="";
    int timeoutMs=60000;
    public TextView shareLinkText;
    SharedPreferences prefs;
    String uniqueId;
    SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    /**
     * Parses the shortener's reply. Code 0 asks for another try, and code 1 reveals the link and
     * saves the code. Any other value, or a requestCode that is missing or not an integer, leaves
     * the screen unchanged.
     */
    void handleShortLinkResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int reqCode = jsonObject.getInt("requestCode");
            if(reqCode==0){
                Toast.makeText(this,"Try Generating Again!",Toast.LENGTH_LONG).show();
            }
            else if(reqCode==1){
                generatedLayout.setVisibility(View.VISIBLE);
                generateButton.setVisibility(View.GONE);
                shareLinkText.setText("http://shortlinks.example/"+shortCode);
                editor=prefs.edit();
                // Keyed per offer, so each offer keeps its own code, e.g. offer 17 is stored under
                // short_17.
                editor.putString("short_"+offerId,shortCode);
                editor.commit();
            }
        } catch (JSONException e) {
        }
    }
    /**
     * Each call draws a new random code, so a rejected attempt is retried with a fresh one rather
     * than the same code.
     */
    void generateShortLink(){
        progressDialog.show();
        requestUrl="https://shortener.example/_ah/api/shareandearn/v1/object/";
        shortCode=RandomStringGenerator.generate(8,true,true);
        // Lowercased before it is sent, saved and shown, so all three use the same form.
        shortCode=shortCode.toLowerCase();
        String realLink="";
        try {
            // Encoding turns the link's slashes and query characters into percent escapes, so the
            // whole link fits in one path segment; UTF-8 is always supported, so realLink is not
            // expected to stay empty.
            realLink= URLEncoder.encode(link, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Path order is code, encoded link, then a fixed trailing segment.
        requestUrl=requestUrl+shortCode+"/"+realLink+"/386544";
        final JsonObjectRequest jsonObjRequest=new JsonObjectRequest(Request.Method.GET, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so every reply leaves the dialog closed whatever
                        // its code.
                        progressDialog.hide();
                        handleShortLinkResponse(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(SharenEarn_GenerateShort.this,"Try Generating Again!",Toast.LENGTH_LONG).show();
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharenearn_generateurl);
        // Defaults to 0 when the extra is missing; this id also keys the saved code.
        offerId=getIntent().getIntExtra("O_id",0);
        offerName=getIntent().getStringExtra("O_name");
        packageName=getIntent().getStringExtra("O_pn");
        link=getIntent().getStringExtra("O_link");
        imageLink=getIntent().getStringExtra("O_imagelink");
        coins=getIntent().getIntExtra("O_coins",0);
        progressDialog=new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Generating your Short Link!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "font2.ttf");
        // Uses the shared Volley image loader, so the offer image is fetched through the same
        // singleton as the requests.
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();
        prefs=getSharedPreferences("Mypref",MODE_PRIVATE);
        uniqueId=prefs.getString("uniqueid","0");
        titleText = (TextView) findViewById(R.id.qp_title);
        descText = (TextView) findViewById(R.id.qp_smalldesc);
        headingText = (TextView) findViewById(R.id.heading);
        image = (NetworkImageView) findViewById(R.id.qp_image);
        generatedLayout=(LinearLayout)findViewById(R.id.generated);
        instructionText=(TextView)findViewById(R.id.instruct_1);
        shareLinkText=(TextView)findViewById(R.id.sharelink);
        shareLinkText.setTypeface(typeface1);
        generateButton=(Button) findViewById(R.id.sharenearn_generateurl);
        copyButton=(Button)findViewById(R.id.sharenearn_copycode);
        headingText.setTypeface(typeface1);
        titleText.setTypeface(typeface1);
        descText.setTypeface(typeface);
        titleText.setText(offerName);
        descText.setText("Earn " + coins + " Coins");
        image.setImageUrl(imageLink, imageLoader);
        // Concatenated with no separator, e.g. link L and id abc give Labc, so the intent's link
        // must already end where the id belongs.
        link=link+uniqueId;
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateShortLink();
            }
        });
        // Click handler for the copy button, which is visible only once a code exists. It copies
        // whatever shortCode holds at click time.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("label",
                        "I recommend you guys checking out this cool app \n" +
                        "http://shortlinks.example/"+shortCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(SharenEarn_GenerateShort.this,"Link copied",Toast.LENGTH_LONG).show();
            }
        });
        // Restores a code generated on an earlier visit, so the user keeps one link per offer.
        shortCode=prefs.getString("short_"+offerId,"0");
        if(shortCode.equals("0")){
            generatedLayout.setVisibility(View.GONE);
            generateButton.setVisibility(View.VISIBLE);
        }
        else{
            generatedLayout.setVisibility(View.VISIBLE);
            generateButton.setVisibility(View.GONE);
            shareLinkText.setText("http://shortlinks.example/"+shortCode);
        }
        // Offer names containing CPE get a different first instruction line.
        if(offerName.contains("CPE")){
            instructionText.setText("1. Your friend needs to run the app and complete tutorial.");
        }
        // One specific offer id shows a coin range instead of its fixed value.
        if(offerId==2373){
            descText.setText("Earn 10 to 150 Coins");
        }
        String title=offerName;
        // The title is cut at the first hyphen, e.g. "Game X - CPE" shows "Game X " with the
        // trailing space kept; names without a hyphen are shown whole.
        int index=title.indexOf('-');
        if(index!=-1) {
            title = title.substring(0, index);
        }
        titleText.setText(title);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
