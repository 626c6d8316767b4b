/*
 * Static helpers shared by the Robolectric tests: restarting StandinServer, draining Volley and
 * the paused main looper, running started services and activities from their recorded Intents,
 * installing launchable packages and collecting visible texts. Volley answers on its own threads
 * and posts to the main looper, which Robolectric only runs when idled, so tests poll with
 * idleUntil rather than idling once. The server rule clears the server before each test and drains
 * Volley after it, so no request or delivery leaks into the next test. The service and activity
 * helpers consume Robolectric's queue of recorded starts, one entry per call.
 */
package com.renravel.earnquick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/** What the tests need of the host: the stand-in server, and a main looper run until a result shows. */
final class Host {
    private Host() {
    }

    /** Starts the stand-in server afresh. */
    static void startServer() {
        StandinServer.start();
        // start may find the server already running from an earlier test; reset then clears it, so
        // a test that expects no requests at all sees none from earlier tests.
        StandinServer.reset();
    }

    /** For each test: the stand-in server started afresh before it, its Volley requests finished after it. */
    static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() {
                startServer();
            }

            @Override
            protected void after() {
                finishRequests();
            }
        };
    }

    /**
     * Cancels the test's Volley requests and idles until Volley has finished each. Robolectric drops the main
     * looper's messages between tests; a dropped delivery would leave its URL in Volley's in-flight set, and
     * every later GET of that URL would wait behind it.
     */
    static void finishRequests() {
        com.android.volley.RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // The first pass cancels everything; a cancelled request still has to pass through
        // Volley's finish step before it leaves the queue.
        queue.cancelAll(request -> true);
        int[] open = new int[1];
        if (!idleUntil(() -> {
            open[0] = 0;
            // The predicate counts every request still held by the queue and always returns false,
            // since the count never goes negative, so this pass cancels nothing and only counts;
            // the wait ends when the count reaches 0.
            queue.cancelAll(request -> ++open[0] < 0);
            return open[0] == 0;
        })) {
            throw new AssertionError(open[0] + " Volley requests never finished");
        }
    }

    /** Volley answers on its own threads and posts to the paused main looper: idle it until the condition holds. */
    static boolean idleUntil(BooleanSupplier condition) {
        // At most 400 rounds with a 25 ms sleep, about ten seconds plus idle time. A condition
        // already true after the first idle returns without sleeping.
        for (int i = 0; i < 400; i++) {
            // Idle runs only messages already posted; the sleep gives Volley's threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Sends a GET through the redirect, as the app's other clients would, and returns the body. */
    static String get(String url) {
        // Any IOException, including one for an error status from the connection, fails the test.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the next service the app started, as Android runs a started service. */
    static Intent runStartedService() {
        // Taking the entry removes it, so each call runs the next started service. With none
        // recorded, intent is null and the next step throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // create and then one startCommand with flags 0 and startId 1, the calls Android makes
            // for a service that was just started.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return intent;
    }

    /** The next activity the app started, or null. */
    static Intent nextActivity() {
        // Each call removes the intent it returns, so the next call yields the following start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity the app started, from its Intent, and returns the text it shows. */
    static List<String> openNextActivity(Class<? extends Activity> expected) {
        Intent intent = nextActivity();
        // A wrong screen fails with the name of the class that was started instead.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        List<String> texts = new ArrayList<>();
        // Built from the recorded Intent, so its extras reach the activity as in a real start.
        visibleTexts(Robolectric.buildActivity(expected, intent).setup().get().getWindow().getDecorView(), texts);
        return texts;
    }

    /** Installs a package with a launcher activity, so that getLaunchIntentForPackage finds it. */
    static void installLaunchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Resolving a launch intent needs both an activity in the package and a MAIN/LAUNCHER
        // filter on it; an existing activity is kept.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the fragment on MainActivity's pager page, once shown. */
    static View tab(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Idling lets the pager attach the fragment for that page before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A new adapter is built only to learn which fragment class sits on that page; the live
        // instance is then found by that class.
        return fragment(main, new EarnPagerAdapter(main.getSupportFragmentManager(), 7).getItem(page).getClass()).getView();
    }

    /** MainActivity's fragment of that type, once shown. */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of that type in the manager's list and throws if there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    static SharedPreferences prefs() {
        // Tests seed and read app state through this preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypref", Context.MODE_PRIVATE);
    }

    /** The text of every TextView on screen under the view, in layout order. */
    static void visibleTexts(View view, List<String> out) {
        // getGlobalVisibleRect is false for views clipped off screen, such as pager pages beside
        // the current one. A hidden or off-screen group prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so texts come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
