/*
 * Shows a static guide screen for the sharing feature, installing the layout's toolbar as the
 * action bar before setting the title it displays.
 */
package com.renravel.earnquick;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class SharenEarnGuideActivity extends AppCompatActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharen_earn_guide);
        toolbar = (Toolbar) findViewById(R.id.toolbar234);
        setSupportActionBar(toolbar);
        setTitle("Guide for sharing");
    }
}
