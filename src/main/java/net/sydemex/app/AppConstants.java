package net.sydemex.app;

import android.net.Uri;

public final class AppConstants {

    private AppConstants() {}

    /** Base domain for all school subdomains */
    public static final String BASE_DOMAIN = "school-portal.example";

    /** Build the full URL for a given school code */
    public static String buildSchoolUrl(String schoolCode) {
        return "https://" + schoolCode.trim().toLowerCase() + "." + BASE_DOMAIN;
    }

    /** Check that a URL belongs to our domain before loading it */
    public static boolean isAllowedUrl(String url) {
        if (url == null || !url.startsWith("https://")) {
            return false;
        }
        // Compare the parsed host, not the raw string, so paths or queries can't fake the domain
        String host = Uri.parse(url).getHost();
        // The leading dot is required, so the bare base domain and hosts like
        // xschool-portal.example are both rejected.
        return host != null && host.toLowerCase().endsWith("." + BASE_DOMAIN);
    }

    /** SharedPreferences keys */
    public static final String PREFS_NAME          = "ep_prefs";
    public static final String KEY_SCHOOL_CODE     = "school_code";
}
