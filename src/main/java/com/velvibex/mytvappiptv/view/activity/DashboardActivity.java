package com.velvibex.mytvappiptv.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The home screen. The "launchtvguide" extra makes it go on to the TV guide.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("launchtvguide")) {
            startActivity(new Intent(this, NewEPGActivity.class));
        }
    }
}
