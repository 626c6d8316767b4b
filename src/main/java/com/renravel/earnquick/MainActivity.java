/*
 * Home screen that shows the coin balance, hosts seven earning tabs and runs one-time startup
 * steps. onCreate binds the views, then initPrefs supplies the persistent uniqueId that is
 * appended to both request URLs, so the URLs must be built after initPrefs. The location lookup
 * and the bonus prompt repeat on each onCreate until their SharedPreferences flag is 1. Every
 * request goes through the shared Volley queue with a 60 s timeout and no retries. A fetched
 * balance is written both to coinsText and to the MyAppinit application object.
 */
package com.renravel.earnquick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.listeners.SessionListener;
import com.services.InstallsPoints_BG;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleText, coinsText, balanceText;
    ProgressBar progressBar;
    ImageView refreshButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Base balance URL; onCreate appends uniqueId and "/transactions.json", so it is incomplete
     * until then.
     */
    String userUrl = "http://adscendmedia.com/adwall/api/publisher/YOUR_PUBLISHER_ID/profile/YOUR_PROFILE_ID/user/";
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    String uniqueId;
    /**
     * loadCoins matches this class name against a Volley error's cause to tell a response body
     * that failed to parse from other failures.
     */
    final String jsonExceptionName = "org.json.JSONException";
    /**
     * Base for the bonus POST; onCreate appends uniqueId and a query string that carries a
     * currency adjustment of 100.
     */
    String transactionsUrl ="https://adscendmedia.com/adwall/api/publisher/YOUR_PUBLISHER_ID/profile/YOUR_PROFILE_ID/user/";
    SessionListener sessionListener;

    /**
     * Per-request timeout in milliseconds (60 s), used by every request here, each with zero
     * retries.
     */
    int timeoutMs = 60000;


    /**
     * An absent package makes getPackageInfo throw NameNotFoundException, which becomes false; any
     * other exception propagates.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Modal alert that back cannot cancel; its only button also finishes this activity, so the
     * screen cannot be used after it appears.
     */
    public void showAlert(String mess) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(mess);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });

        alertDialog.show();

    }


    /**
     * Parses the raw JSON text, shows currency_count as received and stores it as an int on the
     * application; a missing key throws JSONException, which is caught and leaves both values
     * unchanged.
     */
    void updateCoins(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String coins = jsonObject.getString("currency_count");
            coinsText.setText("" + coins);
            MyAppinit app = (MyAppinit) getApplication();
            app.setCoins(Integer.parseInt(coins));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a View so it can serve as a click handler; it shows the spinner and hides the button,
     * and loadCoins' callbacks restore both.
     */
    public void fetchCoins(View view) {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        loadCoins();
    }

    /**
     * Looks up the country: on success it stores Country_code and sets Fixed_Location to 1, which
     * stops onCreate from calling this again.
     */
    void fetchLocation() {
        progressDialog.show();
        String url = "http://location.example/getloc";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The dialog is only hidden here and is reused; onDestroy dismisses it.
                        progressDialog.hide();
                        try {
                            // Re-parses the response text; a missing countryCode throws
                            // JSONException and leaves both keys unset, so the next onCreate
                            // retries.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String countryCode = jsonObject.getString("countryCode");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("Fixed_Location", 1);
                            editor.putString("Country_code", countryCode);
                            editor.commit();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the dialog; Fixed_Location stays 0, so the lookup repeats on
                // the next onCreate.
                progressDialog.hide();

            }
        }
        );

        // Zero retries: a lookup that times out after 60 000 ms fails once instead of being
        // resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    public void test(View view) {
        startActivity(new Intent(this, WebAdscend.class));
    }

    /**
     * Rebuilds the seven tabs and passes the tab count (7) to the pager adapter, so tab positions
     * and page indexes line up.
     */
    void setupTabs() {

        // Clearing first keeps a repeated call from duplicating tabs.
        tabLayout.removeAllTabs();


        tabLayout.addTab(tabLayout.newTab().setText("Earn Coins"));
        tabLayout.addTab(tabLayout.newTab().setText("Rewards"));
        tabLayout.addTab(tabLayout.newTab().setText("Share & Earn"));
        tabLayout.addTab(tabLayout.newTab().setText("Invite"));
        tabLayout.addTab(tabLayout.newTab().setText("Input Invitation Code"));
        tabLayout.addTab(tabLayout.newTab().setText("Must Have Apps"));
        tabLayout.addTab(tabLayout.newTab().setText("More"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final EarnPagerAdapter adapter = new EarnPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);


        // Pager swipes move the tab selection; the tab listener in onCreate handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    /**
     * Loads or creates the per-install uniqueId and, when a stored affiliate value exists, starts
     * the install service while isInstallRecorded is 0.
     */
    void initPrefs() {
        prefs = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        // "0" is the default that marks "no id yet".
        uniqueId = prefs.getString("uniqueid", "0");
        String affiliate=prefs.getString("subid3_affliate","0");
        Log.d("Affiliate",affiliate);
        if(!affiliate.equals("0"))
        {
            // This method only reads isInstallRecorded, so the service is started on every call
            // while that value stays 0.
            if(prefs.getInt("isInstallRecorded",0)==0)
            {
                Intent intent=new Intent(this, InstallsPoints_BG.class);
                startService(intent);
                Log.d("Install: ","Recorded" );

            }

        }

        // First run: a random UUID is saved with commit(), so later launches and the URLs built in
        // onCreate reuse the same id.
        if (uniqueId.equals("0")) {
            uniqueId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uniqueid", uniqueId);
            editor.commit();
        }
    }

    /**
     * GETs the balance from userUrl; both callbacks hide the spinner and show the refresh button,
     * so a caller only has to show the spinner first.
     */
    void loadCoins() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, userUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        updateCoins(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                refreshButton.setVisibility(View.VISIBLE);

                // A parse failure, recognized by its cause's text, counts as a zero balance; any
                // other error shows a toast and keeps the old value.
                if (error.getCause() != null && error.getCause().toString().contains(jsonExceptionName)) {

                    coinsText.setText("0");
                    MyAppinit app = (MyAppinit) getApplication();
                    app.setCoins(0);
                }
                else
                    Toast.makeText(MainActivity.this, "Something went wrong. Try again!", Toast.LENGTH_LONG).show();
            }

        }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Bonus dialog that cannot be cancelled; OK POSTs a 100-coin adjustment to transactionsUrl.
     * dialog_RATE_PRESSED is written only on success, so a failed POST brings the prompt back on
     * the next onCreate.
     */
    void showRatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setMessage("We are giving you 100 coins as bonus for keeping faith in us,Enjoy!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.INVISIBLE);

                // onCreate shows this dialog before it completes transactionsUrl, but a click can
                // only arrive after onCreate returns, so the full URL is used.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, transactionsUrl,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putInt("dialog_RATE_PRESSED", 1);
                                prefsEditor.commit();
                                progressBar.setVisibility(View.INVISIBLE);
                                refreshButton.setVisibility(View.VISIBLE);
                                Toast.makeText(MainActivity.this, "100 coin added. click refresh icon to check", Toast.LENGTH_LONG).show();
                                // The spinner is shown again straight after the toast because
                                // loadCoins runs next and its callbacks hide it.
                                progressBar.setVisibility(View.VISIBLE);
                                refreshButton.setVisibility(View.INVISIBLE);
                                loadCoins();


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only restores the refresh button; the flag stays 0.
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
                );
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(jsonObjectRequest);


            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);

        alert.show();

    }

    /**
     * Wires views and fonts, then runs startup in a fixed order: tabs, initPrefs, the once-only
     * location and bonus steps, URL building from uniqueId and a first balance load. onResume runs
     * next and loads the balance again, so each launch sends two balance requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.textView);
        coinsText = (TextView) findViewById(R.id.textview3);
        balanceText = (TextView) findViewById(R.id.textview2);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        refreshButton = (ImageView) findViewById(R.id.imagebutton1);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Determining your location!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);


        Typeface font2 = Typeface.createFromAsset(getAssets(), "font2.ttf");
        coinsText.setTypeface(font2);
        balanceText.setTypeface(font2);


        // Tab taps move the pager; setupTabs handles the reverse direction.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        setupTabs();

        // Must come before the URL building below, which needs uniqueId.
        initPrefs();

        // Only a successful lookup sets Fixed_Location.
        if (prefs.getInt("Fixed_Location", 0) == 0)
            fetchLocation();

        if (prefs.getInt("dialog_RATE_PRESSED", 0) == 0)
            showRatePrompt();


        // The refresh button starts hidden; loadCoins' callbacks show it.
        refreshButton.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);

        // Example: with uniqueId "abc", userUrl ends in "user/abc/transactions.json".
        userUrl = userUrl + uniqueId + "/transactions.json";

        transactionsUrl=transactionsUrl+uniqueId+"/transactions.json?api_key=YOUR_API_KEY&currency_adjustment=100&description=free_100";

        loadCoins();

        // No-op callback, created here so it exists before onResume passes it to createSession.
        sessionListener = new SessionListener() {
            @Override
            public void createSessionCompleted(boolean b, boolean b1, String s) {

            }
        };



    }

    /**
     * Runs after onCreate and on every return to the screen: it opens a monetization session for
     * uniqueId, checks four package names and reloads the balance.
     */
    @Override
    public void onResume() {
        super.onResume();

        MonetizationManager.createSession(getApplicationContext(),
                "YOUR_NATIVEX_APP_ID", uniqueId,sessionListener);

        PackageManager packageManager = getPackageManager();

        // The else-if chain shows at most one alert, for the first listed package found; its OK
        // finishes the activity, but the balance reload below still starts.
        if(isPackageInstalled("org.sbtools.gamehack", packageManager))
        {
            showAlert("To use this app please remove hack application installed on your phone");
        }
        else if(isPackageInstalled("org.h1", packageManager))
        {
            showAlert("To use this app please remove hack application installed on your phone");
        }
        else if(isPackageInstalled("cn.mm.gk", packageManager))
        {
            showAlert("To use this app please remove hack application installed on your phone");
        }
        else if(isPackageInstalled("com.example.apkeditor.pro", packageManager))
        {
            showAlert("To use this app please remove APK Editor Pro application installed on your phone! If it is detected again & again It may lead to suspension of your account.");
        }


        // Shows the spinner before loadCoins, whose callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);

        loadCoins();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
