/*
 * Robolectric tests for the share-to-app tasks, the reward catalogue and request form, the
 * ad-backed must-have-apps button and the More tab, all for user "user-9" in country "DE". setUp
 * writes those preferences before each test, because the activities read them at creation. The
 * click() helper presses a button by its text and then idles the main looper, so synchronous click
 * handling has finished before the next assertion. Asynchronous server work is awaited with
 * Host.idleUntil, and the results are checked through toasts, preferences, the app's coin count
 * and StandinServer.
 */
package com.renravel.earnquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.appnext.ads.interstitial.Interstitial;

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

import java.util.ArrayList;
import java.util.List;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class TasksAndRewardsTest {
    /**
     * The user id written to preferences, and the key used for all server balance checks.
     */
    private static final String UID = "user-9";

    @Rule
    public final ExternalResource server = Host.server();

    /**
     * Runs before every test, so each activity is created with this user, country and a set rating
     * flag.
     */
    @Before
    public void setUp() throws Exception {
        Host.prefs().edit().putString("uniqueid", UID).putInt("dialog_RATE_PRESSED", 1)
                .putInt("Fixed_Location", 1).putString("Country_code", "DE").commit();
    }

    @Test
    public void whatsappShareNeedsSharingAndTheAppThenPaysOnce() throws Exception {
        // Setting up the share screen already copies the message to the clipboard, ending with the
        // app's download link.
        Activity share = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("https://download.example/app"));
        // Claiming before sharing is refused.
        click(share, "Claim coins");
        assertEquals("Please first share the message", ShadowToast.getTextOfLatestToast());
        click(share, "Share");
        // Without the target app installed, Share only shows a toast, and the share does not
        // count.
        assertEquals("Please install Whatsapp first!", ShadowToast.getTextOfLatestToast());
        click(share, "Claim coins");
        assertEquals("Please first share the message", ShadowToast.getTextOfLatestToast());

        // Installs the app, shares and claims, which pays 50 coins once.
        shareAndClaim(share, "com.whatsapp", "50 coin added!");
        assertEquals(50, StandinServer.balance(UID));
        // A second claim is refused and the server balance stays at 50.
        click(share, "Claim coins");
        assertEquals("You Have Already done this task!", ShadowToast.getTextOfLatestToast());
        assertEquals(50, StandinServer.balance(UID));
    }

    @Test
    public void facebookShareOpensItsAppAndPays50() throws Exception {
        shareAndClaim(Robolectric.buildActivity(ShareActivity_fb.class, new Intent()).setup().get(),
                "com.facebook.katana", "50 coin added!");
        assertEquals(50, StandinServer.balance(UID));
    }

    @Test
    public void twitterShareOpensItsAppAndPays30() throws Exception {
        shareAndClaim(Robolectric.buildActivity(ShareActivity_tw.class, new Intent()).setup().get(),
                "com.twitter.android", "30 coin added!");
        assertEquals(30, StandinServer.balance(UID));
    }

    @Test
    public void rewardOpensTheFormOnlyWhenTheServerBalanceCoversThePrice() {
        // The balance is 5000 coins, which covers the first reward but not the second.
        StandinServer.addTransaction(UID, 5000, "earned");
        RecyclerView list = Host.tab(main(), 1).findViewById(R.id.recycle_reward);
        // The rewards tab lists seven rewards.
        assertEquals(7, list.getAdapter().getItemCount());
        // The price is checked against the server balance asynchronously, so the toast is polled.
        tapCard(list, 1, R.id.content_card_rewards);
        assertTrue(Host.idleUntil(() -> "Insufficient Coins!!! Please earn more and Try again."
                .equals(ShadowToast.getTextOfLatestToast())));
        tapCard(list, 0, R.id.content_card_rewards);
        // A one-element array lets the lambda keep the intent it found while polling.
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextActivity()) != null));
        assertEquals(RewardRequestForm.class.getName(), next[0].getComponent().getClassName());
        // The form receives the price as the string "5000".
        assertEquals("5000", next[0].getStringExtra("COINS_SPEND"));
    }

    @Test
    public void rewardRequestIsStoredThenTheCoinsAreTakenAndTheFormCloses() {
        // The server and the app both start at 6000 coins.
        StandinServer.addTransaction(UID, 6000, "earned");
        MyAppinit app = (MyAppinit) RuntimeEnvironment.getApplication();
        app.setCoins(6000);
        Activity form = Robolectric.buildActivity(RewardRequestForm.class,
                new Intent(app, RewardRequestForm.class).putExtra("COINS_SPEND", "5000")).setup().get();
        click(form, "Submit");
        // An empty field is rejected before any request is sent, so the request log stays empty.
        assertEquals("The field cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(StandinServer.requests().isEmpty());

        ((EditText) form.findViewById(R.id.paypalid)).setText(" me @ pay.example ");
        click(form, "Submit");
        assertTrue(Host.idleUntil(form::isFinishing));
        // The stored request is the user, the cleaned id, the price, 0 and "appaccount01", joined
        // by slashes.
        assertEquals(List.of(UID + "/me@pay.example/5000/0/appaccount01"), StandinServer.rewardRequests());
        // After the request is stored, the price is deducted on the server and locally: 6000 −
        // 5000 = 1000. Then the form finishes.
        assertEquals(1000, StandinServer.balance(UID));
        assertEquals(1000, app.getCoins());
    }

    @Test
    public void rejectedRequestOrUnchargedCoinsAreReported() {
        ((MyAppinit) RuntimeEnvironment.getApplication()).setCoins(6000);
        RewardRequestForm form = Robolectric.buildActivity(RewardRequestForm.class,
                new Intent().putExtra("COINS_SPEND", "5000")).setup().get();
        // A response with requestCode "0" is treated as a rejection.
        form.handleRequestCode("{\"requestCode\":\"0\"}");
        assertEquals("Something went wrong!!", ShadowToast.getTextOfLatestToast());

        // Clears the earlier identical toast, so the poll below only matches a new one.
        ShadowToast.reset();
        // Makes the POST that charges the coins fail, while the request itself is still stored.
        StandinServer.fail("POST adscendmedia.com");
        ((EditText) form.findViewById(R.id.paypalid)).setText("me");
        click(form, "Submit");
        assertTrue(Host.idleUntil(() -> "Something went wrong!!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of(UID + "/me/5000/0/appaccount01"), StandinServer.rewardRequests());
        // When the charge fails, the form stays open and the local coins stay at 6000.
        assertFalse(form.isFinishing());
        assertEquals(6000, ((MyAppinit) RuntimeEnvironment.getApplication()).getCoins());
    }

    @Test
    public void failedRequestOrClaimChangesNothingAndCanBeRetried() throws Exception {
        ((MyAppinit) RuntimeEnvironment.getApplication()).setCoins(6000);
        Activity form = Robolectric.buildActivity(RewardRequestForm.class,
                new Intent().putExtra("COINS_SPEND", "5000")).setup().get();
        ((EditText) form.findViewById(R.id.paypalid)).setText("me");
        // With w_app preset, the claim goes straight to the server without a share first.
        Host.prefs().edit().putInt("w_app", 1).commit();
        Activity share = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        String port = System.getProperty("standin.port");
        // Pointing standin.port at 1 makes every request in the try block fail. The original value
        // is restored in finally, so later requests and other tests are unaffected.
        System.setProperty("standin.port", "1");
        try {
            click(form, "Submit");
            assertTrue(Host.idleUntil(() -> "Something went wrong!!".equals(ShadowToast.getTextOfLatestToast())));
            click(share, "Claim coins");
            // The claim shows a loading dialog, which must close even though the request failed.
            View spinner = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(Host.idleUntil(() -> spinner.getVisibility() != View.VISIBLE));
        } finally {
            System.setProperty("standin.port", port);
        }
        assertFalse(form.isFinishing());
        assertEquals(6000, ((MyAppinit) RuntimeEnvironment.getApplication()).getCoins());
        // A failed claim leaves w_done at 0, so the task can still be paid.
        assertEquals(0, Host.prefs().getInt("w_done", 0));
        // Once the port is restored, the same claim succeeds and pays 50.
        click(share, "Claim coins");
        assertTrue(Host.idleUntil(() -> "50 coin added!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(50, StandinServer.balance(UID));
    }

    @Test
    public void mustHaveAppsShowsTheAdOnceLoaded() {
        // Tab index 5 holds the must-have-apps button. It shows a loading dialog while the
        // interstitial loads.
        Host.tab(main(), 5).findViewById(R.id.visitStore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.idleUntil(() -> !dialog.isShowing()));
        // Once the ad has loaded, the dialog closes and a "showAd" entry is logged under the
        // Appnext tag.
        assertTrue(ShadowLog.getLogsForTag("Appnext").stream().anyMatch(l -> l.msg.startsWith("showAd")));
    }

    @Test
    public void mustHaveAppsWithoutAnAdClosesTheLoading() {
        // noFill is a static flag that persists across tests, so it is reset in finally.
        Interstitial.noFill = true;
        try {
            Host.tab(main(), 5).findViewById(R.id.visitStore).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Host.idleUntil(() -> !dialog.isShowing()));
        } finally {
            Interstitial.noFill = false;
        }
        // Without an ad, the dialog still closes and showAd is never logged.
        assertFalse(ShadowLog.getLogsForTag("Appnext").stream().anyMatch(l -> l.msg.startsWith("showAd")));
    }

    @Test
    public void moreOpensContactMailPrivacyAndTerms() {
        // Tab index 6 lists the contact, privacy and terms cards in that order.
        RecyclerView list = Host.tab(main(), 6).findViewById(R.id.recycle_offers);
        tapCard(list, 0, R.id.content_card_coins);
        Intent chooser = Host.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail subject carries the user id and the country code.
        assertEquals("Customer id: " + UID + "  33DE", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        tapCard(list, 1, R.id.content_card_coins);
        assertTrue(Host.openNextActivity(PrivacyPolicyActivity.class).size() > 1);
        tapCard(list, 2, R.id.content_card_coins);
        assertTrue(Host.openNextActivity(ToSActivity.class).size() > 1);
    }

    /**
     * Installs a launchable package first, so Share opens that app; the started activity must
     * belong to it.
     */
    private static void shareAndClaim(Activity share, String pkg, String toast) throws Exception {
        Host.installLaunchable(pkg);
        click(share, "Share");
        assertEquals(pkg, Host.nextActivity().getComponent().getPackageName());
        click(share, "Claim coins");
        assertTrue(Host.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }


    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, which makes
     * this throw. It only works for rows already bound.
     */
    private static void tapCard(RecyclerView list, int position, int card) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(card).performClick();
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively as a substring, so the filter keeps
        // only the first Button. get() fails the test if there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
