package com.velvibex.mytvappiptv.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The account info screen. Nothing says what it shows, so it opens empty.
 */
public class AccountInfoActivity extends AppCompatActivity {
}
