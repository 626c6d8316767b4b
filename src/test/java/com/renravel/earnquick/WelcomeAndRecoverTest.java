/*
 * Robolectric tests for the three-page welcome wizard and for RecoverActivity, which decides at
 * startup whether a user is known, restored from a server backup or new. The wizard tests page
 * with fake drags and check when the "got it" button appears and where it leads. The recover tests
 * control the location and backup answers through StandinServer and the standin.port and
 * standin.country system properties. They wait for the next started activity with waitForActivity
 * and then read the preferences it left behind.
 */
package com.renravel.earnquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mivarix.WelcomeCoordinatorLayout;
import com.services.SetTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndRecoverTest {

    @Rule
    public final ExternalResource server = Host.server();

    @Test
    public void gotItShowsOnTheLastWelcomePageAndOpensRecover() {
        // The wizard has three pages, and the button stays hidden until the last page (index 2).
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Button gotIt = wizard.findViewById(R.id.gotit);
        WelcomeCoordinatorLayout coordinator = wizard.findViewById(R.id.coordinator);
        assertEquals(3, coordinator.getAdapter().getCount());
        assertEquals(View.GONE, gotIt.getVisibility());
        swipeToNextPage(coordinator);
        assertEquals(1, coordinator.getCurrentItem());
        assertEquals(View.GONE, gotIt.getVisibility());
        swipeToNextPage(coordinator);
        assertEquals(2, coordinator.getCurrentItem());
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        // Paging alone never starts another activity.
        assertNull(Host.nextActivity());

        // The click records IS_WIZARD_SEEN and opens RecoverActivity.
        gotIt.performClick();
        assertEquals(1, Host.prefs().getInt("IS_WIZARD_SEEN", 0));
        assertEquals(RecoverActivity.class.getName(), Host.nextActivity().getComponent().getClassName());

        // Once the wizard has been seen, a new wizard goes straight to RecoverActivity.
        Robolectric.buildActivity(WizardActivity.class).setup();
        assertEquals(RecoverActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void newUserWithoutBackupOpensMainAsNewUser() {
        Robolectric.buildActivity(RecoverActivity.class).setup();
        Intent next = waitForActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("US", Host.prefs().getString("Country_code", null));
        assertEquals("127.0.0.1", Host.prefs().getString("user_ip", null));
        assertEquals(1, Host.prefs().getInt("Fixed_Location", 0));
        assertEquals("0", Host.prefs().getString("uniqueid", "0"));
    }

    @Test
    public void backedUpAccountIsRestored() {
        // standin.country makes the location lookup answer "DE". It is cleared in finally so other
        // tests get the default.
        System.setProperty("standin.country", "DE");
        try {
            Host.get("https://referral-backend.example/_ah/api/handlert/v1/userAccountI/127.0.0.1/user-7/code123");
            Robolectric.buildActivity(RecoverActivity.class).setup();
            assertEquals(MainActivity.class.getName(), waitForActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("standin.country");
        }
        assertEquals("DE", Host.prefs().getString("Country_code", null));
        assertEquals("user-7", Host.prefs().getString("uniqueid", null));
        assertEquals("code123", Host.prefs().getString("referral_id", null));
        // Restoring also marks the share task and the invitation as done.
        assertEquals(1, Host.prefs().getInt("w_done", 0));
        assertEquals(1, Host.prefs().getInt("invitation_done", 0));

        // The restore starts SetTime, which must store a positive check_in_server_date once it
        // runs.
        Intent service = Host.runStartedService();
        assertEquals(SetTime.class.getName(), service.getComponent().getClassName());
        assertTrue(Host.idleUntil(() -> Host.prefs().getLong("check_in_server_date", 0) > 0));
    }

    @Test
    public void failedLocationShowsRetryAndRetryAsksAgain() {
        String port = System.getProperty("standin.port");
        // Port 1 makes the location request fail, so the retry button appears. The original port
        // is restored before the retry.
        System.setProperty("standin.port", "1");
        // Declared outside the try block so the retry can be clicked after the port is restored.
        RecoverActivity recover;
        try {
            recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
            Button retry = recover.findViewById(R.id.button);
            assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        } finally {
            System.setProperty("standin.port", port);
        }
        recover.findViewById(R.id.button).performClick();
        // A retry with a working server completes the new-user path.
        assertEquals(MainActivity.class.getName(), waitForActivity().getComponent().getClassName());
        assertEquals("127.0.0.1", Host.prefs().getString("user_ip", null));
    }

    @Test
    public void accountLookUpAnsweredWithAnErrorShowsRetry() {
        // A failing account lookup shows the retry button and an error toast, and no activity
        // starts.
        StandinServer.fail("GET referrals.example");
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        Button retry = recover.findViewById(R.id.button);
        assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals("Something Went Wrong! Try Again!", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextActivity());
    }

    @Test
    public void knownUserOpensMainAtOnce() {
        // An existing uniqueid skips all lookups, so MainActivity is started during setup without
        // waiting.
        Host.prefs().edit().putString("uniqueid", "user-1").commit();
        Robolectric.buildActivity(RecoverActivity.class).setup();
        assertEquals(MainActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    private static void swipeToNextPage(WelcomeCoordinatorLayout pager) {
        pager.beginFakeDrag();
        // Dragging left by 70% of the width passes the halfway point, so the pager settles on the
        // next page; idling the main looper lets it settle.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls until an activity has been started and returns its intent. The test fails if none
     * arrives.
     */
    private static Intent waitForActivity() {
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextActivity()) != null));
        return next[0];
    }
}
