/*
 * Robolectric tests of the offer screens against StandinServer: the menu that opens three offer
 * lists, how each list filters, orders and prices the server's feed by the user's coin balance and
 * country, the verify flow that launches an installed app and credits coins through a delayed
 * service, and the web offer walls. The balance is set on the app before each screen is built; the
 * user id and affiliate come from preferences and reappear in links and server records. list waits
 * until rows are laid out, and idle advances the paused main looper's clock so timed steps can be
 * reached to the second. rows and coins flatten offers to strings for one-line comparisons.
 */
package com.renravel.earnquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.model.Offer;
import com.services.PointIncrement_BG;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Rule
    public final ExternalResource server = Host.server();

    @Before
    public void setUp() {
        Host.prefs().edit().putString("uniqueid", "user-1").putString("subid3_affliate", "aff9").commit();
    }

    @Test
    public void offersMenuOpensTheThreeLists() {
        // The menu is built without a balance; idle(0) then runs the posted layout so the rows
        // exist.
        Activity menu = Robolectric.buildActivity(QuickOffersList.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recycle_offers);
        idle(0);
        Class<?>[] opened = {QuickPayOffers2.class, QuickPayOffers.class, QuickPayOffers4_CustomServer.class};
        for (int i = 0; i < 3; i++) {
            // Tapping the coin card of rows 0, 1 and 2 opens the three lists in that order.
            list.getChildAt(i).findViewById(R.id.content_card_coins).performClick();
            assertEquals(opened[i].getName(), Host.nextActivity().getComponent().getClassName());
        }
    }

    @Test
    public void featuredListShowsListedFeedOffersAt150CoinsPerUnit() {
        // 3500 is the highest balance that still fetches; the next test shows 3501 fetching
        // nothing.
        QuickPayOffers2 a = list(QuickPayOffers2.class, 3500);
        assertEquals("[1416 com.machinezone.gow 187, 2151 com.machinezone.gow 120]", rows(a.offers));
        // The click link gets aff_sub3 from the stored affiliate, and the image link has its space
        // encoded as %20.
        assertEquals("https://offers.example.com/click?offer=1416&src=feed&aff_sub3=aff9", a.offers.get(0).getLink());
        assertEquals("https://img.example.com/offers/demo%20castle.png", a.offers.get(0).getImageLink());
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(a.offersList, texts);
        // Each row shows the name and then Earn N Coins.
        assertEquals(List.of("Demo Castle Builder", "Earn 187 Coins", "Demo Star Miner", "Earn 120 Coins"), texts);
    }

    @Test
    public void featuredListAbove3500CoinsFetchesNothing() {
        QuickPayOffers2 a = open(QuickPayOffers2.class, 3501);
        idle(0);
        assertEquals(View.VISIBLE, a.button.getVisibility());
        assertEquals(View.VISIBLE, a.errorText.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // No request reaches the server; the button and error text show instead.
        assertEquals(List.of(), StandinServer.requests());
    }

    @Test
    public void quickListShowsIncentivizedCpiOffersRemappedForTheCountry() {
        QuickPayOffers a = list(QuickPayOffers.class, 2800);
        // Sorted by coins, highest first: 70, 50, 25, 20, 10.
        assertEquals("[5002 com.example.farmdays 70, 5001 com.example.puzzlerooms 50, 5003 com.example.spacetraders 25,"
                + " 5005 com.example.stickermaker 20, 5004 com.example.flashlight 10]", rows(a.offers));
        assertEquals("https://track.example.com/c?o=5002&a=1&aff_sub3=aff9", a.offers.get(0).getLink());

        // With country DE the same balance gets another set: 5011 replaces 5002, and 5001 pays 60
        // instead of 50.
        Host.prefs().edit().putString("Country_code", "DE").commit();
        a = list(QuickPayOffers.class, 1);
        assertEquals("[5011 com.example.railplanner 70, 5001 com.example.puzzlerooms 60]", rows(a.offers));
    }

    @Test
    public void quickListWithoutBalanceOrAbove2800ShowsTheFixedNine() {
        // Balance 0 and balance 2801 both give the same fixed list of nine offers.
        for (int coins : new int[] {0, 2801}) {
            QuickPayOffers a = list(QuickPayOffers.class, coins);
            assertEquals("[30, 24, 17, 16, 12, 6, 8, 10, 8]", coins(a.offers));
            assertEquals("org.orangenose.games", a.offers.get(0).getPackageName());
        }
    }

    @Test
    public void quickListWhenTheFeedIsUnreachable() {
        String port = System.getProperty("standin.port");
        System.setProperty("standin.port", "1");
        try {
            // With the server unreachable, balance 0 still shows a fixed list, with other coins;
            // balance 100 fetches live and ends with a toast and no offers.
            assertEquals("[60, 44, 32, 23, 12, 10, 10, 10, 8]", coins(list(QuickPayOffers.class, 0).offers));
            QuickPayOffers live = open(QuickPayOffers.class, 100);
            assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(0, live.offers.size());
        } finally {
            System.setProperty("standin.port", port);
        }
    }

    @Test
    public void customServerListShowsBackendItemsAndTheTwoAddedOffers() {
        QuickPayOffers4_CustomServer a = list(QuickPayOffers4_CustomServer.class, 100);
        // Backend items plus ids 120 and 121, sorted by coins highest first.
        assertEquals("[301 com.example.puzzlegarden 40, 302 com.example.towerstacker 15, 120 com.ea.game.pvzfree_row 15,"
                + " 121 air.com.noxgames.PuppetSoccer2014 15, 303 com.example.noteslite 5]", rows(a.offers));
    }

    @Test
    public void verifyingAnOfferCreditsItsCoinsOnce() {
        QuickPayOffers offers = list(QuickPayOffers.class, 100);
        // The first row is offer 5002 for 70 coins.
        QuickPayMS ms = openFirstOffer(offers.offersList, QuickPayMS.class);

        ms.downloadButton.performClick();
        Intent view = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://track.example.com/c?o=5002&a=1&aff_sub3=aff9", view.getDataString());

        ms.verifyButton.performClick();
        // Verifying before the app is installed only shows a toast; once installed, verifying
        // launches it.
        assertEquals("Make sure you download the app first", ShadowToast.getTextOfLatestToast());
        Host.installLaunchable("com.example.farmdays");
        ms.verifyButton.performClick();
        assertEquals("com.example.farmdays", Host.nextActivity().getComponent().getPackageName());
        // The credit service starts after 120 seconds of looper time: none at 119, one at 120.
        idle(119);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        idle(1);
        Host.runStartedService();
        // The offer id is the preference key; the server records one transaction and a balance of
        // 70.
        assertTrue(Host.idleUntil(() -> Host.prefs().getInt("5002", 0) == 1));
        assertEquals(List.of("5002"), StandinServer.transactions("user-1"));
        assertEquals(70, StandinServer.balance("user-1"));

        idle(4);
        // Verifying again only shows a toast and starts nothing.
        ms.verifyButton.performClick();
        assertEquals("You have already completed this offer", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextActivity());
    }

    @Test
    public void twoOffersQueuedToOneCreditServiceAreEachCreditedUnderTheirOwnKey() throws Exception {
        // One created service receives two start commands with distinct startIds, as Android
        // delivers to a service that is already running.
        ServiceController<PointIncrement_BG> service = Robolectric.buildService(PointIncrement_BG.class).create();
        Intent credit = new Intent(RuntimeEnvironment.getApplication(), PointIncrement_BG.class);
        service.withIntent(new Intent(credit).putExtra("offer_id", "7001").putExtra("coins", 20)).startCommand(0, 1);
        service.withIntent(new Intent(credit).putExtra("offer_id", "7002").putExtra("coins", 30)).startCommand(0, 2);
        // both answers wait on the paused main looper until both requests have gone out
        for (int i = 0; i < 400 && StandinServer.requests().size() < 2; i++) {
            Thread.sleep(25);
        }
        // Both keys must be set and the balance must be 20 + 30 = 50; the transactions are sorted
        // because the two requests may finish in either order.
        assertTrue(Host.idleUntil(() -> Host.prefs().getInt("7001", 0) == 1 && Host.prefs().getInt("7002", 0) == 1));
        assertEquals(50, StandinServer.balance("user-1"));
        assertEquals(List.of("7001", "7002"), StandinServer.transactions("user-1").stream().sorted().toList());
    }

    @Test
    public void featuredOfferIsVerifiedUnderItsOwnKeyAfter60Seconds() {
        // Featured offers are keyed with prefix og, custom-server offers with cu; both credit
        // after 60 seconds.
        verifyAfter60Seconds(QuickPayMS2.class, "og");
    }

    @Test
    public void customServerOfferIsVerifiedUnderItsOwnKeyAfter60Seconds() {
        verifyAfter60Seconds(QuickPayMS4_CustomServer.class, "cu");
    }

    @Test
    public void submitOffersInTheUsComeFromTheVerifyFeedAndDownloadCarriesTheUser() {
        QuickPayOffers3_submits a = list(QuickPayOffers3_submits.class, 100);
        // With no country code stored, the list comes from the verify feed: 225 and 50 coins.
        assertEquals("[7101 com.example.lol 225, 7102 com.example.lol 50]", rows(a.offers));
        QuickPayMS3 ms = openFirstOffer(a.offersList, QuickPayMS3.class);
        ms.downloadButton.performClick();
        Intent view = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download link carries both the user id and the affiliate.
        assertEquals("https://offers.example.com/click?offer=7101&src=submit&aff_sub=user-1&aff_sub3=aff9", view.getDataString());
    }

    @Test
    public void submitOffersElsewhereAreTheEmailSubmitsOfTheCountry() {
        Host.prefs().edit().putString("Country_code", "DE").commit();
        QuickPayOffers3_submits a = list(QuickPayOffers3_submits.class, 100);
        // With country DE the list holds the email submits, highest first, and the link carries
        // s=de.
        assertEquals("[8802 com.example.lol 110, 8801 com.example.lol 75]", rows(a.offers));
        assertEquals("https://adwork.example.com/go?c=8802&s=de", a.offers.get(0).getLink());
        assertEquals("https://img.example.com/aw/travel%20news.png?w=80&h=80", a.offers.get(0).getImageLink());

        Host.prefs().edit().putString("Country_code", "FR").commit();
        // With country FR no offers come, and the error text must appear.
        QuickPayOffers3_submits none = open(QuickPayOffers3_submits.class, 100);
        assertTrue(Host.idleUntil(() -> none.errorText.getVisibility() == View.VISIBLE));
        assertEquals("No Offers are available! Check Other networks!", none.errorText.getText().toString());
        assertEquals(0, none.offers.size());
    }

    @Test
    public void offerWallsLoadTheirUrlForTheUserAndOpenLinksOutside() {
        // Each wall must load its URL with the user id and, where present, the affiliate.
        checkWall(WebAdscend.class, "https://adscendmedia.com/adwall/publisher/ADSCEND_PUBLISHER_ID/profile/ADSCEND_PROFILE_ID?subid1=user-1&subid3=aff9");
        checkWall(WebCPALead.class, "https://cpalead.com/mobile/locker/?pub=CPALEAD_PUBLISHER_ID&gateid=CPALEAD_GATE_ID&subid=user-1&subid3=aff9");
        checkWall(WebPersonly.class, "https://persona.ly/widget/?appid=PERSONALY_APP_ID&userid=user-1");
    }

    private void checkWall(Class<? extends Activity> type, String url) {
        Activity wall = Robolectric.buildActivity(type).setup().get();
        WebView webView = wall.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        webView.loadUrl("https://offers.example.com/elsewhere");
        // After navigating away, the refresh button must reload the wall's own URL.
        wall.findViewById(R.id.adscend_refresh_button).performClick();
        assertEquals(url, shadow.getLastLoadedUrl());
        // Calling the WebViewClient directly acts as a tapped link, which must open outside as
        // ACTION_VIEW.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://offers.example.com/click?offer=1");
        Intent view = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://offers.example.com/click?offer=1", view.getDataString());
    }

    private void verifyAfter60Seconds(Class<? extends Activity> type, String prefix) {
        // The extras an offer screen is started with; O_id 42 becomes the key prefix plus 42.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("O_id", 42).putExtra("O_name", "Demo")
                .putExtra("O_pn", "com.example.demo").putExtra("O_link", "https://offers.example.com/click?offer=42")
                .putExtra("O_imagelink", "https://img.example.com/42.png").putExtra("O_coins", 15);
        Activity ms = Robolectric.buildActivity(type, intent).setup().get();
        Host.installLaunchable("com.example.demo");
        ms.findViewById(R.id.qp_verify).performClick();
        // Takes the launched app's intent off the queue.
        Host.nextActivity();
        idle(59);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        idle(1);
        // The service's offer_id extra carries the prefixed key.
        assertEquals(prefix + "42", Host.runStartedService().getStringExtra("offer_id"));
        assertTrue(Host.idleUntil(() -> Host.prefs().getInt(prefix + "42", 0) == 1));
        assertEquals(List.of(prefix + "42"), StandinServer.transactions("user-1"));
        ms.findViewById(R.id.qp_verify).performClick();
        assertEquals("You have already completed this offer", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Class<T> type, int coins) {
        ((MyAppinit) RuntimeEnvironment.getApplication()).setCoins(coins);
        // The balance is set before the activity is built, so it is in place when the screen is
        // created.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps the list's first offer and opens the screen it starts, from its Intent. */
    private static <T extends Activity> T openFirstOffer(RecyclerView list, Class<T> type) {
        list.getChildAt(0).findViewById(R.id.qp_layout).performClick();
        Intent tapped = Host.nextActivity();
        assertEquals(type.getName(), tapped.getComponent().getClassName());
        return Robolectric.buildActivity(type, tapped).setup().get();
    }

    /** Opens the list and waits until its offers are shown. */
    private static <T extends Activity> T list(Class<T> type, int coins) {
        T a = open(type, coins);
        RecyclerView view = a.findViewById(R.id.qp_offers_list);
        // Fails when no row is laid out within idleUntil's limit.
        assertTrue(Host.idleUntil(() -> view.getChildCount() > 0));
        return a;
    }

    private static String rows(List<Offer> offers) {
        List<String> out = new ArrayList<>();
        for (Offer o : offers) {
            // For example "5002 com.example.farmdays 70".
            out.add(o.getId() + " " + o.getPackageName() + " " + o.getCoins());
        }
        return out.toString();
    }

    private static String coins(List<Offer> offers) {
        return offers.stream().map(Offer::getCoins).toList().toString();
    }


    private static void idle(int seconds) {
        // idleFor advances the looper's clock and runs what falls due; idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
