package com.velvibex.mytvappiptv.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The series screen. Nothing says what it shows, so it opens empty.
 */
public class SeriesTabActivity extends AppCompatActivity {
}
