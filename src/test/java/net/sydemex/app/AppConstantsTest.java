/*
 * Checks isAllowedUrl, the rule MainActivity uses to keep links in its WebView, against URLs that
 * must pass and URLs that must not.
 */
package net.sydemex.app;

import static net.sydemex.app.AppConstants.isAllowedUrl;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConstantsTest {

    @Test
    public void onlyHttpsPagesOfSchoolSubdomainsAreAllowed() {
        assertTrue(isAllowedUrl("https://demo.school-portal.example/news?id=1"));
        // Host case does not matter, and a bare host with no path passes.
        assertTrue(isAllowedUrl("https://DEMO.School-Portal.example"));
        assertFalse(isAllowedUrl(null));
        assertFalse(isAllowedUrl("http://demo.school-portal.example"));
        // The bare domain fails because a school subdomain is required.
        assertFalse(isAllowedUrl("https://school-portal.example/register"));
        assertFalse(isAllowedUrl("https://xschool-portal.example"));
        // The domain text in the path or in the query does not count.
        assertFalse(isAllowedUrl("https://other.example/demo.school-portal.example"));
        assertFalse(isAllowedUrl("https://other.example?next=demo.school-portal.example"));
    }
}
