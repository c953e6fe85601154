/*
 * Exercises OnboardingActivity under Robolectric: the live address preview, the input messages,
 * the check of a code against the portal and the register link. Codes are checked against the
 * local HTTPS server that SchoolPortalServer starts, so the hosted code greenfield is expected to
 * succeed and nowhere to fail. The check runs off the main thread, so awaitCheck polls and idles
 * the main looper until its result has been applied.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolportal.SchoolPortalServer;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private OnboardingActivity activity;
    private EditText field;
    private Button button;
    private TextView error;

    @BeforeClass
    public static void startPortal() throws Exception {
        SchoolPortalServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        field  = activity.findViewById(R.id.et_school_code);
        button = activity.findViewById(R.id.btn_continue);
        error  = activity.findViewById(R.id.tv_error);
    }

    @Test
    public void typingShowsTheAddressAndClearingHidesIt() {
        TextView preview = activity.findViewById(R.id.tv_url_preview);
        // Surrounding spaces and upper case are expected to be dropped from the preview.
        field.setText(" Demo ");
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("https://demo.school-portal.example", preview.getText().toString());
        field.setText("");
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void emptyAndNonAlphanumericCodesShowTheirMessage() {
        // An empty field shows the empty-code message.
        button.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please enter your school code.", error.getText().toString());

        // The space makes the code non-alphanumeric; the button stays enabled because no check was
        // started.
        field.setText("my school");
        button.performClick();
        assertEquals("School code can only contain letters and numbers.", error.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void hostedSchoolIsSavedAndOpensThePortal() throws Exception {
        // Mixed case with spaces, expected to be saved as greenfield once the server answers.
        field.setText("  GreenField ");
        button.performClick();
        // While the check runs, the field and button are locked and the progress bar shows.
        assertFalse(button.isEnabled());
        assertFalse(field.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        awaitCheck();
        assertEquals("greenfield", activity.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.KEY_SCHOOL_CODE, null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schoolThatIsNotHostedIsNotFound() throws Exception {
        field.setText("nowhere");
        button.performClick();

        awaitCheck();
        // After a failed check the message shows, the inputs unlock and no activity is started.
        assertEquals("School not found. Check the code and try again.", error.getText().toString());
        assertTrue(button.isEnabled());
        assertTrue(field.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerLinkOpensTheRegistrationPage() {
        activity.findViewById(R.id.tv_register_link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://school-portal.example/register", intent.getDataString());
    }

    /** Runs the main looper until the background check has handed its result back */
    private void awaitCheck() throws InterruptedException {
        // Waits at most 400 rounds of 50 ms, about 20 seconds; sleeping gives the background
        // thread time, and idling runs what it posted to the main looper.
        for (int i = 0; i < 400 && !button.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
