package com.velvibex.mytvappiptv.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The VOD screen. Nothing says what it shows, so it opens empty.
 */
public class VodActivity extends AppCompatActivity {
}
