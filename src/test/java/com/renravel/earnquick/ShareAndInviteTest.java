/*
 * Robolectric tests that drive MainActivity's share-and-earn, invite and invitation tabs, along
 * with the statistics, short-link and backup/commit services, and check both the screens and
 * StandinServer's recorded state. Every test opens MainActivity through controller(), which first
 * writes user "u1" and a fixed country into the shared preferences. A test then clicks views and
 * polls with Host.idleUntil until the asynchronous requests have settled. Assertions read UI text,
 * toasts, preferences and server-side balances, points, links and request logs. Host supplies tab
 * switching, preference access, started activity and service inspection, and the main-looper
 * waiting.
 */
package com.renravel.earnquick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.services.BackupUser;
import com.services.CommitChangesBackend;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ShareAndInviteTest {
    /**
     * Endpoint prefix for invite codes. Host.get(INVITES + code) registers a code, and each call
     * with "/none" appended adds one invited friend to that code.
     */
    private static final String INVITES = "https://invites.example/_ah/api/handlert/v1/object/";
    /**
     * The exact offer-feed request MainActivity sends; the reload test counts how many times it
     * appears in the request log.
     */
    private static final String FEED = "mobverify.com/api/v1/?affiliateid=YOUR_AFFILIATE_ID&country=US&device=android&ctype=1";
    /**
     * Prefix shared by the referral backend paths the services call, such as twoupdateRef and
     * userAccountI.
     */
    private static final String REFERRALS = "referral-backend.example/_ah/api/handlert/v1/";

    /**
     * Every test runs with the resource returned by Host.server(), and it relies on StandinServer
     * answering the app's requests.
     */
    @Rule
    public final ExternalResource server = Host.server();

    @Test
    public void shareAndEarnListsOffersHighestFirstAndOpensGuideAndStatistics() {
        // Tab index 2 is the share-and-earn offer list, and country "US" selects the three-offer
        // feed.
        View tab = Host.tab(main("US"), 2);
        List<String> coins = offerTexts(tab, R.id.qp_smalldesc, 3);
        // Rows are sorted by reward in descending order: 200, then 125, then 80.
        assertEquals(List.of("Earn 200 Coins", "Earn 125 Coins", "Earn 80 Coins"), coins);
        // The top row's title belongs to the 200-coin offer, which shows that titles move together
        // with their rewards when sorted.
        assertEquals("Sample Recipe Signup (Works for both Android & iOS )", offerTexts(tab, R.id.qp_title, 3).get(0));

        tab.findViewById(R.id.sharenearn_b1).performClick();
        assertTrue(Host.openNextActivity(SharenEarnGuideActivity.class).size() > 1);
        tab.findViewById(R.id.sharenearn_b2).performClick();
        // The statistics screen is only requested here. It is built below with this same intent,
        // after the transactions exist.
        Intent stats = Host.nextActivity();
        assertEquals(StatisticsActivity.class.getName(), stats.getComponent().getClassName());

        // Only the "shareandearn" entry counts as a conversion; the "invite" entry is filtered
        // out. So two transactions give "Total conversions: 1" and a single list row.
        StandinServer.addTransaction("u1", 150, "shareandearn");
        StandinServer.addTransaction("u1", 60, "invite");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, stats).setup().get();
        TextView count = activity.findViewById(R.id.stats_conversion);
        // Statistics load asynchronously, so the text is polled rather than read right after
        // setup.
        assertTrue(Host.idleUntil(() -> count.getText().toString().equals("Total conversions: 1")));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.stats_list)).getAdapter().getItemCount());
    }

    @Test
    public void shareAndEarnListLoadsOnceMoreWhenItsViewComesBack() {
        MainActivity main = main("US");
        offerTexts(Host.tab(main, 2), R.id.qp_smalldesc, 3);
        Host.tab(main, 6);
        assertEquals(List.of("Earn 200 Coins", "Earn 125 Coins", "Earn 80 Coins"), offerTexts(Host.tab(main, 2), R.id.qp_smalldesc, 3));
        // Exactly two feed requests: one for the first view and one for the returning view.
        assertEquals(List.of(FEED, FEED), StandinServer.requests().stream().filter(r -> r.startsWith("mobverify.com")).toList());
    }

    @Test
    public void emptyFeedShowsAppOfTheDayAndNoTransactionsCountZero() {
        // Country "FR" receives an empty feed. The list then falls back to a single "App of the
        // Day" row whose reward is a range.
        View tab = Host.tab(main("FR"), 2);
        assertEquals("App of the Day (Works for both Android & iOS )", offerTexts(tab, R.id.qp_title, 1).get(0));
        assertEquals("Earn 10 to 150 Coins", offerTexts(tab, R.id.qp_smalldesc, 1).get(0));

        // With no transactions on the server, the count must settle at zero rather than stay
        // unset.
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.stats_conversion);
        assertTrue(Host.idleUntil(() -> count.getText().toString().equals("Total conversions: 0")));
    }

    @Test
    public void shortLinkIsReservedShownCopiedAndKeptForTheOffer() {
        View tab = Host.tab(main("US"), 2);
        // Waits for and lays out the rows so that child 1 (the 125-coin offer) exists and can be
        // clicked.
        offerTexts(tab, R.id.qp_title, 3);
        ((RecyclerView) tab.findViewById(R.id.qp_offers_list)).getChildAt(1).findViewById(R.id.qp_layout).performClick();
        Intent open = Host.nextActivity();
        // The second row opens the short-link screen for offer 1416.
        assertEquals(1416, open.getIntExtra("O_id", 0));

        SharenEarn_GenerateShort share = Robolectric.buildActivity(SharenEarn_GenerateShort.class, open).setup().get();
        share.findViewById(R.id.sharenearn_generateurl).performClick();
        View generated = share.findViewById(R.id.generated);
        assertTrue(Host.idleUntil(() -> generated.getVisibility() == View.VISIBLE));
        // The reserved code is kept in preferences under "short_" plus the offer id.
        String code = Host.prefs().getString("short_1416", "");
        // The generated code is eight lowercase letters or digits. The code is the assertion
        // message, so a failure shows it.
        assertTrue(code, code.matches("[a-z0-9]{8}"));
        String link = "http://shortlinks.example/" + code;
        assertEquals(link, ((TextView) share.findViewById(R.id.sharelink)).getText().toString());
        // The server maps the code to the offer's click link, which carries the offer id 1416 and
        // the user id u1 as the share source.
        assertEquals("https://offers.example.com/click?offer=1416&src=feed&aff_sub=SHARE-u1", StandinServer.shortLink(code));

        share.findViewById(R.id.sharenearn_copycode).performClick();
        // The copied text is a message followed by a newline and then the link.
        assertTrue(clipboard().endsWith("\n" + link));

        // Repeating the reservation request with the same requestUrl returns a response that the
        // handler reports with the retry toast.
        share.handleShortLinkResponse(Host.get(share.requestUrl));
        assertEquals("Try Generating Again!", ShadowToast.getTextOfLatestToast());

        // A fresh screen for the same offer reads short_1416. It hides the generate button and
        // shows the kept link without reserving again.
        SharenEarn_GenerateShort again = Robolectric.buildActivity(SharenEarn_GenerateShort.class, open).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.sharenearn_generateurl).getVisibility());
        assertEquals(link, ((TextView) again.findViewById(R.id.sharelink)).getText().toString());
    }

    @Test
    public void inviteCodeIsReservedBackedUpCopiedAndRefreshedInvitesPaid() {
        Host.prefs().edit().putString("user_ip", "127.0.0.1").commit();
        // Tab index 3 is the invite tab, where a user reserves and shares their own code.
        View tab = Host.tab(main("US"), 3);
        tab.findViewById(R.id.ref_generate).performClick();
        assertTrue(Host.idleUntil(() -> tab.findViewById(R.id.share_invite).getVisibility() == View.VISIBLE));
        String code = Host.prefs().getString("referral_id", "");
        // Invite codes are seven lowercase letters or digits.
        assertTrue(code, code.matches("[a-z0-9]{7}"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.invite_download1).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.invite_download2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ref_generate).getVisibility());
        assertEquals(code, ((TextView) tab.findViewById(R.id.ref_id)).getText().toString());

        // Generating a code starts BackupUser. runStartedService returns that intent and runs the
        // service, which stores "u1/" plus the code under the IP.
        assertEquals("com.services.BackupUser", Host.runStartedService().getComponent().getClassName());
        assertTrue(Host.idleUntil(() -> ("u1/" + code).equals(StandinServer.backupOf("127.0.0.1"))));

        tab.findViewById(R.id.invite_download1).performClick();
        assertTrue(clipboard().contains("Invitation Code " + code + " "));

        // Two friends redeem the code before the user refreshes.
        Host.get(INVITES + code + "/none");
        Host.get(INVITES + code + "/none");
        tab.findViewById(R.id.invite_download2).performClick();
        // Refreshing pays 60 coins per new invite: 2 × 60 = 120.
        assertTrue(Host.idleUntil(() -> StandinServer.balance("u1") == 120));
        TextView count = tab.findViewById(R.id.invite_friend_count);
        assertEquals("2", count.getText().toString());
        assertTrue(Host.idleUntil(() -> "Added successfully! Click above refresh icon to check!".equals(ShadowToast.getTextOfLatestToast())));
        // After paying, CommitChangesBackend resets the code's pending points to 0, so a later
        // refresh does not pay them again.
        assertEquals("com.services.CommitChangesBackend", Host.runStartedService().getComponent().getClassName());
        assertTrue(Host.idleUntil(() -> StandinServer.points(code) == 0));

        // A refresh with no new invites pays nothing and only shows a toast.
        tab.findViewById(R.id.invite_download2).performClick();
        assertTrue(Host.idleUntil(() -> "No new Invites!".equals(ShadowToast.getTextOfLatestToast())));

        // 29 more invites bring the code to 31. That is over the cap of 30 for the listed
        // countries, so the toast reports the cap, the counter stops at 30 and the balance stays
        // at 120.
        for (int i = 0; i < 29; i++) {
            Host.get(INVITES + code + "/none");
        }
        tab.findViewById(R.id.invite_download2).performClick();
        assertTrue(Host.idleUntil(() -> "MAX Invites Reached!!!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("30", count.getText().toString());
        assertEquals(120, StandinServer.balance("u1"));
    }

    @Test
    public void outsideTheListedCountriesInvitesAreNotCapped() {
        Host.prefs().edit().putString("referral_id", "abc1234").commit();
        // Registers abc1234 on the server. The preference above makes it the user's own code
        // without generating one.
        Host.get(INVITES + "abc1234");
        for (int i = 0; i < 31; i++) {
            Host.get(INVITES + "abc1234/none");
        }
        View tab = Host.tab(main("GB"), 3);
        tab.findViewById(R.id.invite_download2).performClick();
        assertTrue(Host.idleUntil(() -> "Added successfully! Click above refresh icon to check!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(31 * 60, StandinServer.balance("u1"));
        assertEquals("31", ((TextView) tab.findViewById(R.id.invite_friend_count)).getText().toString());
    }

    @Test
    public void invitationCodeIsCheckedAndAValidOneRewardsBoth() {
        Host.prefs().edit().putString("referral_id", "mine123").commit();
        // Tab index 4 is where a user enters someone else's invitation code.
        View tab = Host.tab(main("US"), 4);
        EditText input = tab.findViewById(R.id.editText);
        View enter = tab.findViewById(R.id.ref_enter);
        enter.performClick();
        // The empty-field and own-code checks are asserted without waiting, so they are decided
        // without a server request.
        assertEquals("Field cannot be empty!", ShadowToast.getTextOfLatestToast());
        input.setText("mine123");
        enter.performClick();
        assertEquals("You Cannot Enter Your Own Invitation Code!", ShadowToast.getTextOfLatestToast());
        input.setText("nobody1");
        enter.performClick();
        // An unregistered code is rejected by the server and pays nothing.
        assertTrue(Host.idleUntil(() -> "Try Again! Make Sure Invite Code Is Correct".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, StandinServer.balance("u1"));

        Host.get(INVITES + "friend7");
        input.setText("friend7");
        enter.performClick();
        // A valid code hides the input, shows the already-redeemed view, pays the entering user 60
        // and adds one referral to friend7.
        assertTrue(Host.idleUntil(() -> tab.findViewById(R.id.already_redeem).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(60, StandinServer.balance("u1"));
        assertEquals(1, StandinServer.referrals("friend7"));
    }

    @Test
    public void inviteRewardsAnsweredAfterTheScreenIsLeftStillLand() {
        Host.prefs().edit().putString("referral_id", "abc1234").commit();
        ActivityController<MainActivity> controller = controller("US");
        Host.tab(controller.get(), 4);
        // Both reward calls are issued and then the activity is destroyed straight away. Their
        // responses arrive after the screen is gone and must still record invitation_done and
        // start the commit service.
        Host.fragment(controller.get(), InviteFragment.class).addCoins(1);
        Host.fragment(controller.get(), InvitationFragment.class).sendInvitationReward();
        controller.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> Host.prefs().getInt("invitation_done", 0) == 1
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        // The started service carries the user's own code as ref_id and sends twoupdateRef for it.
        assertEquals("abc1234", Host.runStartedService().getStringExtra("ref_id"));
        assertTrue(Host.idleUntil(() -> StandinServer.requests().contains(REFERRALS + "twoupdateRef/abc1234")));
        // 120 is the combined result of both reward calls, paid even though the activity was
        // destroyed.
        assertEquals(120, StandinServer.balance("u1"));
    }

    @Test
    public void backupAndCommitServicesBuildEachRequestFromItsOwnIntent() {
        Host.prefs().edit().putString("uniqueid", "u1").putString("user_ip", "10.0.0.5").putString("referral_id", "abc1234").commit();
        ServiceController<BackupUser> backup = Robolectric.buildService(BackupUser.class).create();
        // BackupUser builds its path from preferences only, so both starts send the same
        // userAccountI request.
        backup.startCommand(0, 1);
        backup.startCommand(0, 2);
        ServiceController<CommitChangesBackend> commit = Robolectric.buildService(CommitChangesBackend.class).create();
        commit.withIntent(new Intent().putExtra("ref_id", "abc1234")).startCommand(0, 1);
        commit.withIntent(new Intent().putExtra("ref_id", "def5678")).startCommand(0, 2);
        // The services answer off the main thread in no fixed order, so the test waits for all
        // four requests and compares them sorted.
        assertTrue(Host.idleUntil(() -> StandinServer.requests().size() == 4));
        assertEquals(List.of(REFERRALS + "twoupdateRef/abc1234", REFERRALS + "twoupdateRef/def5678",
                REFERRALS + "userAccountI/10.0.0.5/u1/abc1234", REFERRALS + "userAccountI/10.0.0.5/u1/abc1234"),
                StandinServer.requests().stream().sorted().toList());
    }

    /**
     * Returns the activity from controller(), for tests that never drive its lifecycle.
     */
    private static MainActivity main(String country) {
        return controller(country).get();
    }

    /**
     * Preferences are written before the activity is built, because setup reads them: the user id,
     * a fixed location, the country and a set rating flag.
     */
    private static ActivityController<MainActivity> controller(String country) {
        Host.prefs().edit().putString("uniqueid", "u1").putInt("dialog_RATE_PRESSED", 1)
                .putInt("Fixed_Location", 1).putString("Country_code", country).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }


    /** Waits for the offer list to hold n offers, lays it out and reads one text of each row. */
    private static List<String> offerTexts(View tab, int id, int n) {
        // The adapter is set asynchronously, so the poll first checks it is non-null and then that
        // it holds exactly n items.
        RecyclerView list = tab.findViewById(R.id.qp_offers_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n));
        // Robolectric does no real layout, so the list is measured and laid out at 1080×4000.
        // Without this, getChildCount() is 0 and no rows can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        // Children are read in layout order, which matches adapter order for the first rows. Only
        // rows that fit into the 4000-pixel height are returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String clipboard() {
        // Reads the first item of the primary clip. It throws if nothing has been copied yet.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
