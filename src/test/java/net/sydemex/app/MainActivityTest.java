/*
 * Drives MainActivity under Robolectric with a saved school code and checks its behaviour through
 * the shadow WebView, which records the last loaded URL and counts reload and goBack calls. No
 * page really loads, so the tests invoke the captured WebViewClient callbacks themselves to play
 * page start, finish and error. Dialog buttons are clicked on the latest dialog, and the main
 * looper is idled so their listeners run before the assertions.
 */
package net.sydemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URL the activity is expected to load for the saved code demo.
     */
    private static final String PORTAL = "https://demo.school-portal.example";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * commit writes synchronously, so the code is stored before setup runs onCreate, which reads
     * it to build the URL; each test builds a fresh activity, so the reload and goBack counts
     * start at zero.
     */
    @Before
    public void startWithSavedSchool() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConstants.KEY_SCHOOL_CODE, "demo").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
        // The client set in onCreate, kept so tests can call its callbacks directly.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheSavedSchoolAndPullReloadsUntilThePageHasFinished() {
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // A real drag gesture, so the test covers the layout firing its refresh listener and not
        // just a direct reload call.
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // Exactly one reload, coming from the pull alone.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        View progress = activity.findViewById(R.id.progress_bar);
        // Plays a page load by hand: start shows the bar, and finish hides it and ends the spinner
        // the pull left on.
        client.onPageStarted(webView, PORTAL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, PORTAL);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void schoolLinksStayAndOtherLinksOpenInTheBrowser() {
        // false means the WebView keeps the load itself, so no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, PORTAL + "/timetable"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.example/page", intent.getDataString());
    }

    @Test
    public void failedPageShowsOfflineViewAndRetryReloads() {
        // A host lookup error on a portal page, as when the device is offline; the failing URL
        // must appear in the offline view.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PORTAL + "/news");
        View offline = activity.findViewById(R.id.offline_view);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(PORTAL + "/news", ((TextView) activity.findViewById(R.id.tv_offline_url)).getText().toString());

        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The only reload in this test, coming from the retry click.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void menuRefreshesShowsAboutAndChangesSchool() {
        // RoboMenu lets onCreateOptionsMenu inflate the real menu so items can be found by id.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        TextView about = latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.about_text), about.getText().toString());
        // Closes the about dialog before the next menu item opens its own.
        latestDialog().dismiss();

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_change_school));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog runs button listeners through a Handler, so the looper is idled before
        // checking that changeSchool cleared the code and started onboarding.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(AppConstants.KEY_SCHOOL_CODE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStepsThroughHistoryThenAsksBeforeLeaving() {
        // With history available, back calls goBack once.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        // Stay has no listener, so the activity must still be running after the dialog closes.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // OK finishes the activity.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Drags down the middle of the layout from y 10 to 800 in twenty 40-pixel moves over 900 ms,
     * long enough for the layout to start refreshing, then gives the release animation a second of
     * looper time.
     */
    private static void pullDown(SwipeRefreshLayout swipe) {
        long start = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + 900, MotionEvent.ACTION_UP, x, 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner hands the pull on when its animation ends while it is drawn, and Robolectric
        // draws nothing: end it as a drawn frame would
        View spinner = ReflectionHelpers.getField(swipe, "mCircleView");
        // Ending the animation by hand lets the layout fire its refresh listener, so isRefreshing
        // and the reload count can be asserted.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }

    /**
     * The dialog most recently shown, cast to the appcompat AlertDialog that the activity builds.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
