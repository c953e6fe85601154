/*
 * Loads the portal URL built from the saved school code into a WebView and keeps navigation,
 * loading state and errors on one screen. The WebViewClient decides for each link whether it stays
 * in the WebView or goes out through an ACTION_VIEW intent. It shows the progress bar between page
 * start and finish, and swaps the WebView for the offline view on a main-page error, which the
 * retry button swaps back. Pull-to-refresh, the refresh menu item and retry all call reload, and
 * only onPageFinished stops the pull spinner. Changing school clears the saved code and hands over
 * to onboarding.
 */
package net.sydemex.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shows the saved school's portal in a WebView.
 * Links outside the school domain open in the browser; a page that fails to load shows the
 * offline view instead.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Views looked up once in onCreate and then used by the client callbacks and listeners; they
     * stay null until onCreate has assigned them.
     */
    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private View offlineView;
    private TextView tvOfflineUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView      = findViewById(R.id.web_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar  = findViewById(R.id.progress_bar);
        offlineView  = findViewById(R.id.offline_view);
        tvOfflineUrl = findViewById(R.id.tv_offline_url);

        // The portal is a web app and needs JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // A single client handles link routing, the progress bar and errors for every page the
        // WebView loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // isAllowedUrl is the only gate here, so a link to a URL it rejects never loads
                // inside the WebView.
                if (AppConstants.isAllowedUrl(url)) {
                    return false;   // the school's own pages stay in the WebView
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar stays visible until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Ends the spinner that a pull-to-refresh started; without this it would keep
                // turning after the reload is done.
                swipeRefresh.setRefreshing(false);
            }

            // This form is only called for the main page, so a missing image leaves the page up
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Hides the WebView so its error page is not shown, and puts the failing address
                // in the offline view so the user sees what did not load.
                webView.setVisibility(View.GONE);
                tvOfflineUrl.setText(failingUrl);
                offlineView.setVisibility(View.VISIBLE);
            }
        });

        // Only reloads; the spinner that the pull shows is turned off in onPageFinished.
        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        findViewById(R.id.btn_retry).setOnClickListener(v -> {
            // Undoes the swap made by onReceivedError before reloading so the new page is visible;
            // if the load fails again, onReceivedError swaps back.
            offlineView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        });

        // An empty default is used when no code is saved; SplashActivity opens this screen only
        // when one is.
        String schoolCode = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE)
                .getString(AppConstants.KEY_SCHOOL_CODE, "");
        webView.loadUrl(AppConstants.buildSchoolUrl(schoolCode));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item falls through to return true; any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            webView.reload();
        } else if (id == R.id.menu_change_school) {
            // Asks first because this discards the saved code; only the positive button calls
            // changeSchool, and cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.change_school_title)
                    .setMessage(R.string.change_school_message)
                    .setPositiveButton(R.string.continue_btn, (d, which) -> changeSchool())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.id.menu_about) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.about_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Forgets the saved school and asks for a new one */
    private void changeSchool() {
        // Removing the key, rather than storing an empty value, makes SplashActivity's null check
        // send the next launch to onboarding as well.
        getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE)
                .edit().remove(AppConstants.KEY_SCHOOL_CODE).apply();
        startActivity(new Intent(this, OnboardingActivity.class));
        // Finishing drops this portal from the back stack, so back from onboarding does not return
        // to the old school.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first, one page per press.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // On the portal's first page, ask before leaving the app
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_confirm)
                .setMessage(R.string.exit_message)
                .setPositiveButton(android.R.string.ok, (d, which) -> finish())
                .setNegativeButton(R.string.stay_btn, null)
                .show();
    }
}
