/*
 * Reads the lines from LiveStreamDBHandler.getAllEPG once, in onCreate, and shows them in a plain
 * ListView; the list is not reloaded while the screen stays open.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvibex.mytvappiptv.model.database.LiveStreamDBHandler;

/**
 * The TV guide: the stored programmes, one line each.
 */
public class NewEPGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvEpg = new ListView(this);
        lvEpg.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new LiveStreamDBHandler(this).getAllEPG()));
        setContentView(lvEpg);
    }
}
