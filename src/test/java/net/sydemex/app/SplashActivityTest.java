/*
 * Checks that launching the app routes by the saved school code, to OnboardingActivity without one
 * and to MainActivity with one, and that the launcher finishes in both cases. The launcher class
 * is read from the manifest's launch intent rather than named directly.
 */
package net.sydemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensOnboardingWithoutSavedSchool() throws Exception {
        // No code is saved in this test, so the launcher must route to onboarding.
        assertLauncherOpens(OnboardingActivity.class);
    }

    @Test
    public void launcherOpensPortalWithSavedSchool() throws Exception {
        // commit stores the code before the launcher's onCreate reads it.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConstants.KEY_SCHOOL_CODE, "demo").commit();
        assertLauncherOpens(MainActivity.class);
    }

    /** Starts the activity that the manifest declares as launcher, as the device would */
    private static void assertLauncherOpens(Class<? extends Activity> expected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so a manifest naming another launcher
        // activity makes the test fail.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The launcher must be finishing after it hands over.
        assertTrue(activity.isFinishing());
    }
}
