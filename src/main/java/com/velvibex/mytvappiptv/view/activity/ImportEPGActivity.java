/*
 * Fetches the guide through XMLTVPresenter and replaces the stored guide with it. onClick marks
 * the EPG row Processing with today's date and starts the download. epgXMLTV then empties epg,
 * stores the new programmes, marks the row Finished and opens NewEPGActivity. A failure sets the
 * state to "Failed" and shows the error message as a toast. With autoLoad, onCreate calls onClick
 * with a null view, which onClick does not use, and no button is shown.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.velvibex.mytvappiptv.R;
import com.velvibex.mytvappiptv.miscelleneious.common.Utils;
import com.velvibex.mytvappiptv.model.callback.XMLTVCallback;
import com.velvibex.mytvappiptv.model.database.LiveStreamDBHandler;
import com.velvibex.mytvappiptv.presenter.XMLTVPresenter;
import com.velvibex.mytvappiptv.view.interfaces.XMLTVInterface;

import java.util.Date;

/**
 * The TV guide's import screen. With "skip" set to "autoLoad" in loginPrefs the download starts
 * at once; otherwise its one button starts it.
 */
public class ImportEPGActivity extends AppCompatActivity implements XMLTVInterface, View.OnClickListener {

    private LiveStreamDBHandler liveStreamDBHandler;
    private SharedPreferences loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveStreamDBHandler = new LiveStreamDBHandler(this);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        if (loginPreferences.getString("skip", "").equals("autoLoad")) {
            onClick(null);
        } else {
            Button btLoadTvGuide = new Button(this);
            btLoadTvGuide.setText(R.string.load_tv_guide);
            btLoadTvGuide.setOnClickListener(this);
            setContentView(btLoadTvGuide);
        }
    }

    @Override
    public void onClick(View view) {
        // The date is written only here. The later Finished update leaves it alone, so the stored
        // date is the day the import started.
        liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Processing", Utils.parseDateToddMMyyyy(new Date().toString()));
        new XMLTVPresenter(this, this).epgXMLTV(loginPreferences.getString("username", ""), loginPreferences.getString("password", ""));
    }

    @Override
    public void epgXMLTV(XMLTVCallback xmlTVCallback) {
        // The table is emptied only after a successful download. On failure this method is not
        // called, so the previous guide stays stored.
        liveStreamDBHandler.makeEmptyEPG();
        liveStreamDBHandler.addEPG(xmlTVCallback.programmePojos);
        liveStreamDBHandler.updateDBStatus("EPG", "2", "Finished");
        startActivity(new Intent(this, NewEPGActivity.class));
        finish();
    }

    @Override
    public void epgXMLTVUpdateFailed(String epg_status) {
        liveStreamDBHandler.updateDBStatus("EPG", "2", epg_status);
    }

    @Override
    public void onFailed(String errorMessage) {
        Utils.showToast(this, errorMessage);
    }

    @Override
    public void atStart() {
    }

    @Override
    public void onFinish() {
    }
}
