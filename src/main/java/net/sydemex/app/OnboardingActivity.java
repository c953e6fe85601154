/*
 * Collects a school code, shows a live preview of the URL built from it, validates it locally,
 * then checks on one background thread that the URL answers before saving the code and opening
 * MainActivity. attemptContinue does the local checks and starts the network check. The result is
 * posted back to the UI thread, which ends the loading state and calls either saveAndProceed or
 * showError. The executor lasts as long as the activity and is shut down in onDestroy.
 */
package net.sydemex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the user for their school code.
 * On success, saves the code to SharedPreferences and opens MainActivity.
 */
public class OnboardingActivity extends AppCompatActivity {

    private EditText editSchool;
    private Button btnContinue;
    private ProgressBar progressBar;
    private TextView tvError, tvPreview;

    // Background thread to check school exists before saving
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        editSchool  = findViewById(R.id.et_school_code);
        btnContinue = findViewById(R.id.btn_continue);
        tvPreview   = findViewById(R.id.tv_url_preview);
        tvError     = findViewById(R.id.tv_error);
        progressBar = findViewById(R.id.progress_bar);

        // Live preview — show the full URL as the user types
        editSchool.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                tvError.setVisibility(View.GONE);
                String code = s.toString().trim().toLowerCase();
                if (code.isEmpty()) {
                    tvPreview.setVisibility(View.GONE);
                } else {
                    tvPreview.setText(AppConstants.buildSchoolUrl(code));
                    tvPreview.setVisibility(View.VISIBLE);
                }
            }
        });

        btnContinue.setOnClickListener(v -> attemptContinue());

        // Registration link
        TextView tvRegister = findViewById(R.id.tv_register_link);
        tvRegister.setOnClickListener(v ->
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://school-portal.example/register")))
        );
    }

    private void attemptContinue() {
        // Normalised here again because the preview's cleaned text is never written back into the
        // field.
        String code = editSchool.getText().toString().trim().toLowerCase();

        if (code.isEmpty()) {
            showError("Please enter your school code.");
            return;
        }

        // Basic sanity check — only letters, numbers, no spaces
        if (!code.matches("[a-z0-9]+")) {
            showError("School code can only contain letters and numbers.");
            return;
        }

        // Both checks passed, so the code is one lowercase alphanumeric label and the built host
        // gains no extra dots or spaces. Disabling the button and field now stops a second click
        // from queuing another check.
        setLoading(true);

        // Check on background thread that the subdomain actually exists
        String url = AppConstants.buildSchoolUrl(code);
        executor.execute(() -> {
            boolean reachable = checkUrlReachable(url);

            // Views may only be touched on the UI thread, so the result is posted back. The code
            // saved is the one captured before the request, not the field's current text.
            runOnUiThread(() -> {
                setLoading(false);
                if (reachable) {
                    saveAndProceed(code);
                } else {
                    showError("School not found. Check the code and try again.");
                }
            });
        });
    }

    /** HEAD request — fast, no body download */
    private boolean checkUrlReachable(String urlString) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("HEAD");
            conn.setInstanceFollowRedirects(true);
            // Redirects are followed, so this is the status of the final response. A 404 counts as
            // reachable, but a 503 does not.
            int code = conn.getResponseCode();
            return code < 500;   // any response below a server error counts as reachable
        } catch (IOException e) {
            // Connect or read timeouts after 8000 ms, unknown hosts and TLS failures all end up
            // here and count as unreachable.
            return false;
        } finally {
            if (conn != null) conn.disconnect();   // also released when the read times out
        }
    }

    private void saveAndProceed(String schoolCode) {
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the value can be read as soon as the next activity starts.
        prefs.edit().putString(AppConstants.KEY_SCHOOL_CODE, schoolCode).apply();

        startActivity(new Intent(this, MainActivity.class));
        // Finishing means Back from MainActivity does not return to this screen.
        finish();   // Remove onboarding from the back stack
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnContinue.setEnabled(!loading);
        btnContinue.setText(loading ? "Checking..." : "Continue");
        editSchool.setEnabled(!loading);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets a check already running finish on the worker thread.
        executor.shutdown();
    }
}
