package net.sydemex.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen.
 * Opens MainActivity when a school code is saved, OnboardingActivity when none is.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String schoolCode = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE)
                .getString(AppConstants.KEY_SCHOOL_CODE, null);
        startActivity(new Intent(this,
                schoolCode == null ? OnboardingActivity.class : MainActivity.class));
        finish();   // Back from the next screen leaves the app instead of returning here
    }
}
