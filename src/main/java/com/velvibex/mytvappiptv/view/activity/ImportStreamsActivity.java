/*
 * Runs as soon as it is created. It marks the Channels row Processing with today's date. An
 * AsyncTask then fetches the player_api.php list for each of the two actions in turn and inserts
 * each entry as a stream row. Success marks the row Finished with the same date and closes the
 * screen. Any exception marks it Failed, shows a toast and leaves the screen open.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvibex.mytvappiptv.R;
import com.velvibex.mytvappiptv.miscelleneious.common.Utils;
import com.velvibex.mytvappiptv.model.database.LiveStreamDBHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

/**
 * Downloads the user's live channels and VOD from the server and stores them, marking the
 * "Channels" state "Processing", then "Finished" or "Failed".
 */
public class ImportStreamsActivity extends AppCompatActivity {

    private LiveStreamDBHandler liveStreamDBHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveStreamDBHandler = new LiveStreamDBHandler(this);
        // Computed once, so Processing and Finished carry the same date even if the import runs
        // past midnight.
        final String currentDateValue = Utils.parseDateToddMMyyyy(new Date().toString());
        final SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        liveStreamDBHandler.updateDBStatusAndDate("Channels", "1", "Processing", currentDateValue);
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... actions) {
                try {
                    // Each addStream commits on its own, so rows from an earlier action stay
                    // stored when a later action throws, even though the status still becomes
                    // Failed.
                    for (String action : actions) {
                        try (InputStream in = Utils.openServer(ImportStreamsActivity.this, "player_api.php",
                                loginPreferences.getString("username", ""), loginPreferences.getString("password", ""), "&action=" + action)) {
                            // The \A delimiter makes next() return the whole body as one token.
                            // The body must be a JSON array of objects with stream_id and name. An
                            // empty body, other JSON or a missing key throws, and the import is
                            // marked failed.
                            JSONArray streams = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                            for (int i = 0; i < streams.length(); i++) {
                                JSONObject stream = streams.getJSONObject(i);
                                liveStreamDBHandler.addStream(action, stream.getString("stream_id"), stream.getString("name"));
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean imported) {
                if (imported) {
                    liveStreamDBHandler.updateDBStatusAndDate("Channels", "1", "Finished", currentDateValue);
                    finish();
                } else {
                    liveStreamDBHandler.updateDBStatus("Channels", "1", "Failed");
                    Utils.showToast(ImportStreamsActivity.this, getResources().getString(R.string.import_failed));
                }
            }
        }.execute("get_live_streams", "get_vod_streams");
    }
}
