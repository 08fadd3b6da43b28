package com.dalsato.alleventsorg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalsato.allevents.organizer.auth.LoginActivity;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;

/**
 * The launcher: the main screen when a session is stored, else the login screen.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceConnector.readBoolean(this, "isLoggedIn", false)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
