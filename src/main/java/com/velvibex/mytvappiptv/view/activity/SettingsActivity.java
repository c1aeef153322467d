/*
 * Shows one button as its whole content; clicking it starts PlayerSelectionActivity without
 * finishing this screen.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.velvibex.mytvappiptv.R;

/**
 * The settings screen, from which player selection is reached.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btPlayerSelection = new Button(this);
        btPlayerSelection.setText(R.string.player_selection);
        btPlayerSelection.setOnClickListener(this);
        // The button is the content root itself, so it is the first child of android.R.id.content.
        setContentView(btPlayerSelection);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, PlayerSelectionActivity.class));
    }
}
