/*
 * Application object that holds the last fetched coin count for activities to read and makes three
 * library setup calls each time the process starts.
 */
package com.renravel.earnquick;

import android.app.Application;

public class MyAppinit extends Application {

    int coins;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.a.a.a_2.a(false);
        com.a.a.a_2.a(this, "YOUR_API_KEY");
        com.applovin.c.m.b(getApplicationContext());

    }
}
