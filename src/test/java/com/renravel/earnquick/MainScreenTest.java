/*
 * Robolectric tests of MainActivity against StandinServer: balance loading and refresh, tab
 * titles, the first-run bonus dialog, the location fetch, the alert for listed packages, daily
 * check-in timing, items of the earn list, and install-referrer tracking. Each test starts with
 * user id u1 and two flags stored; a test removes a flag to bring back the bonus dialog or the
 * location fetch. start builds a fresh MainActivity each time, and clickEarn scrolls the earn list
 * so the row exists before tapping it. Server answers come through Volley on other threads, so
 * assertions wait with Host.idleUntil.
 */
package com.renravel.earnquick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.nativex.monetization.enums.AdEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Cast to MyAppinit so tests can set and read the app's coin count directly.
     */
    private final MyAppinit app = (MyAppinit) RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource server = Host.server();

    @Before
    public void setUp() {
        // commit writes synchronously, so the values are stored before any activity reads them.
        Host.prefs().edit().putString("uniqueid", "u1").putInt("dialog_RATE_PRESSED", 1).putInt("Fixed_Location", 1).commit();
    }

    @Test
    public void balanceTabsRefreshAndSession() {
        // Setting -1 first means the later wait for 0 sees the balance loaded from the server, not
        // a leftover.
        app.setCoins(-1);
        MainActivity main = start();
        TextView coins = main.findViewById(R.id.textview3);
        assertTrue(Host.idleUntil(() -> app.getCoins() == 0));
        assertEquals("0", coins.getText().toString());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Earn Coins", "Rewards", "Share & Earn", "Invite", "Input Invitation Code",
                "Must Have Apps", "More"), titles);
        // The session call is expected to be logged with the user id as its last word.
        assertTrue(ShadowLog.getLogsForTag("NativeX").stream().anyMatch(l -> l.msg.startsWith("createSession") && l.msg.endsWith(" u1")));
        assertNull(ShadowDialog.getLatestDialog());
        // With Fixed_Location set, the test expects no location request and no started service.
        assertFalse(StandinServer.requests().stream().anyMatch(r -> r.contains("getloc")));
        assertNull(shadowOf(app).getNextStartedService());

        // The transaction is added after start, so only the refresh button can bring it in: the
        // balance goes from 0 to 30.
        StandinServer.addTransaction("u1", 30, "offer");
        main.findViewById(R.id.imagebutton1).performClick();
        assertTrue(Host.idleUntil(() -> app.getCoins() == 30));
        assertEquals("30", coins.getText().toString());
    }

    @Test
    public void locationIsFetchedWhileNotFixed() {
        Host.prefs().edit().remove("Fixed_Location").commit();
        // Set for this test only; finally clears it even when the wait fails, so later tests see
        // the default country.
        System.setProperty("standin.country", "DE");
        try {
            start();
            // Fixed_Location turning 1 marks the fetch as done; the country code is read after
            // that.
            assertTrue(Host.idleUntil(() -> Host.prefs().getInt("Fixed_Location", 0) == 1));
        } finally {
            System.clearProperty("standin.country");
        }
        assertEquals("DE", Host.prefs().getString("Country_code", null));
    }

    @Test
    public void failedLocationOrBonusLeavesNoSpinnerAndTheBonusForLater() {
        Host.prefs().edit().remove("Fixed_Location").remove("dialog_RATE_PRESSED").commit();
        // Both the location lookup and the bonus POST are made to fail.
        StandinServer.fail("GET location.example");
        StandinServer.fail("POST adscendmedia.com");
        app.setCoins(-1);
        MainActivity main = start();
        View located = main.progressDialog.getWindow().getDecorView();
        // Both failures must still take the progress dialog off screen and leave the balance
        // loaded.
        assertTrue(Host.idleUntil(() -> located.getVisibility() != View.VISIBLE && app.getCoins() == 0));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.pb).getVisibility() != View.VISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagebutton1).getVisibility());
        assertEquals(0, Host.prefs().getInt("dialog_RATE_PRESSED", 0));
        // Reset so the latest dialog can only come from the next start.
        ShadowDialog.reset();
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void eachHackPackageRaisesTheAlertAndOkFinishes() {
        String[] hacks = {"org.sbtools.gamehack", "org.h1", "cn.mm.gk", "com.example.apkeditor.pro"};
        // Each package is installed alone, checked, and removed at the end of its round, so every
        // round sees one listed package.
        for (String hack : hacks) {
            PackageInfo info = new PackageInfo();
            info.packageName = hack;
            shadowOf(app.getPackageManager()).installPackage(info);
            MainActivity main = start();
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(hack, alert.isShowing());
            TextView message = alert.findViewById(android.R.id.message);
            // A package ending in pro expects the editor-specific message; the others expect the
            // generic one.
            assertTrue(hack, message.getText().toString().contains(hack.endsWith("pro") ? "APK Editor Pro" : "remove hack application"));
            // The neutral button must finish the activity.
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(main.isFinishing());
            shadowOf(app.getPackageManager()).removePackage(hack);
        }
    }

    @Test
    public void firstRunBonusOnceAndBalanceReloads() {
        Host.prefs().edit().remove("dialog_RATE_PRESSED").commit();
        StandinServer.addTransaction("u1", 20, "offer");
        MainActivity main = start();
        // The balance is first loaded as 20 from the existing transaction.
        assertTrue(Host.idleUntil(() -> app.getCoins() == 20));
        AlertDialog bonus = (AlertDialog) ShadowDialog.getLatestDialog();
        bonus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bonus adds 100: 20 + 100 = 120, recorded after the offer transaction.
        assertTrue(Host.idleUntil(() -> app.getCoins() == 120));
        assertEquals("120", ((TextView) main.findViewById(R.id.textview3)).getText().toString());
        assertEquals(List.of("offer", "free_100"), StandinServer.transactions("u1"));
        ShadowDialog.reset();
        start();
        // The bonus was taken, so a second start shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyCheckInOncePerDay() {
        MainActivity main = start();
        clickEarn(main, 0);
        // The date is stored only after a successful check-in, which adds 50 to the server
        // balance.
        assertTrue(Host.idleUntil(() -> Host.prefs().getLong("check_in_server_date", 0) > 0));
        assertEquals(50, StandinServer.balance("u1"));
        assertTrue(ShadowLog.getLogsForTag("AppLovin").stream().anyMatch(l -> l.msg.equals("show interstitial")));

        clickEarn(main, 0);
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Next Daily Reward in ")));
        // Either 24:00:00 or 23:59:ss is accepted, since a second may pass between the check-in
        // and the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Next Daily Reward in (24:00:00|23:59:\\d\\d)"));
        assertEquals(50, StandinServer.balance("u1"));

        long first = Host.prefs().getLong("check_in_server_date", 0);
        // Moving the stored date back one day plus one second (86,400,000 ms + 1000) makes the
        // next check-in due, so the balance goes from 50 to 100.
        Host.prefs().edit().putLong("check_in_server_date", first - 86_400_000L - 1000).commit();
        clickEarn(main, 0);
        assertTrue(Host.idleUntil(() -> StandinServer.balance("u1") == 100));
        // The successful check-in stores a new date no earlier than the first one.
        assertTrue(Host.idleUntil(() -> Host.prefs().getLong("check_in_server_date", 0) >= first));
    }

    @Test
    public void failedCheckInStoresNoDate() {
        MainActivity main = start();
        String port = System.getProperty("standin.port");
        // Pointing standin.port at 1 makes the check-in request fail; finally restores the old
        // value.
        System.setProperty("standin.port", "1");
        try {
            clickEarn(main, 0);
            assertTrue(Host.idleUntil(() -> "Something went wrong. Try again!".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("standin.port", port);
        }
        assertEquals(0, Host.prefs().getLong("check_in_server_date", 0));
    }

    @Test
    public void instructionsItemOpensInstructions() {
        // Item 1 opens Instructions, which must show more than one text.
        clickEarn(start(), 1);
        assertTrue(Host.openNextActivity(Instructions.class).size() > 1);
    }

    @Test
    public void nativeXItemShowsLoadingUntilTheAdIsFetched() {
        // Item 5 shows a Loading dialog that the idle must close once the ad is fetched.
        clickEarn(start(), 5);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading", shadowOf(loading).getMessage().toString());
        shadowOf(getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(ShadowLog.getLogsForTag("NativeX").stream().anyMatch(l -> l.msg.startsWith("showReadyAd")));
    }

    @Test
    public void nativeXWithoutAnAdClosesTheLoading() {
        MainActivity main = start();
        clickEarn(main, 5);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The no-fill event is sent straight to the earn adapter's listener; the Loading dialog
        // must close without an ad.
        earn(main).adListener.onEvent(AdEvent.NO_FILL, null, "QuickCasherReward");
        assertFalse(loading.isShowing());
    }

    @Test
    public void rateUsOpensMarketAndShareOpensChooser() {
        MainActivity main = start();
        // Item 8 opens the store page and item 11 a chooser around a send intent.
        clickEarn(main, 8);
        Intent rate = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.renravel.earnquick", rate.getDataString());
        clickEarn(main, 11);
        Intent chooser = Host.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void installReferrerIsRecordedOnce() {
        // The utm_source value is stored as the affiliate even with an empty utm_term; the second
        // broadcast overwrites it whatever the parameter order.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_medium=cpc&utm_term=&utm_source=aff7"));
        shadowOf(getMainLooper()).idle();
        assertEquals("aff7", Host.prefs().getString("subid3_affliate", null));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=aff42&utm_medium=x"));
        shadowOf(getMainLooper()).idle();
        assertEquals("aff42", Host.prefs().getString("subid3_affliate", null));
        start();
        // Starting the activity starts a service that records the install; after it runs, the flag
        // is 1 and the server counts one install for aff42, so a second start starts no service.
        Host.runStartedService();
        assertTrue(Host.idleUntil(() -> Host.prefs().getInt("isInstallRecorded", 0) == 1));
        assertEquals(1, StandinServer.installs("aff42"));
        start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static MainActivity start() {
        // An explicit intent as a launcher would send; setup runs the lifecycle through resume.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    private static EarnCoinsAdapter earn(MainActivity main) {
        return (EarnCoinsAdapter) Host.fragment(main, EarnCoinsFragment.class).recyclerView.getAdapter();
    }

    private static void clickEarn(MainActivity main, int position) {
        EarnCoinsFragment earn = Host.fragment(main, EarnCoinsFragment.class);
        // RecyclerView binds only rows near the visible window, so the list is scrolled and laid
        // out first; otherwise findViewHolderForAdapterPosition returns null.
        earn.recyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        earn.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
