/*
 * Keeps one SQLite database with three tables that the import screens write and the guide screen
 * reads. Each db_status row holds a state and a date for one (type, id) pair: an import sets it to
 * Processing with a date, then to Finished or Failed. epg receives whole parsed guides in one
 * transaction and is read back as display lines; streams gets one row per channel or VOD item.
 * Inserts only append, so callers empty a table with a makeEmpty method before storing a full new
 * set.
 */
package com.velvibex.mytvappiptv.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvibex.mytvappiptv.model.pojo.XMLTVProgrammePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the update status rows ("Channels"/"1" and "EPG"/"2"), the TV guide's programmes and the
 * imported channels and VOD.
 */
public class LiveStreamDBHandler extends SQLiteOpenHelper {

    public LiveStreamDBHandler(Context context) {
        // onCreate runs only when the file named here does not exist yet, so the two status rows
        // are inserted once per install and not on later opens.
        super(context, "iptv_db", null, 1);
    }

    // Both status rows start with state "", meaning no update has run yet.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE db_status (type TEXT, id TEXT, state TEXT, date TEXT)");
        db.execSQL("CREATE TABLE epg (channel TEXT, start TEXT, stop TEXT, title TEXT)");
        db.execSQL("CREATE TABLE streams (action TEXT, stream_id TEXT, name TEXT)");
        // The four bound values fill the two rows in order, giving (Channels, 1) and (EPG, 2).
        // Each status query and update matches on both columns, so a mixed pair such as (EPG, 1)
        // finds no row and an update on it changes nothing without error.
        db.execSQL("INSERT INTO db_status VALUES (?, ?, '', ''), (?, ?, '', '')", new Object[]{"Channels", "1", "EPG", "2"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Returns the status row, or null when there is none.
    public DatabaseUpdatedStatusDBModel getdateDBStatus(String type, String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT state, date FROM db_status WHERE type = ? AND id = ?", new String[]{type, id});
        DatabaseUpdatedStatusDBModel status = null;
        if (cursor.moveToFirst()) {
            status = new DatabaseUpdatedStatusDBModel();
            status.setDbUpdatedStatusState(cursor.getString(0));
            status.setDbLastUpdatedDate(cursor.getString(1));
        }
        cursor.close();
        return status;
    }

    public void updateDBStatus(String type, String id, String state) {
        getWritableDatabase().execSQL("UPDATE db_status SET state = ? WHERE type = ? AND id = ?", new Object[]{state, type, id});
    }

    public void updateDBStatusAndDate(String type, String id, String state, String date) {
        getWritableDatabase().execSQL("UPDATE db_status SET state = ?, date = ? WHERE type = ? AND id = ?", new Object[]{state, date, type, id});
    }

    public void addEPG(List<XMLTVProgrammePojo> programmePojos) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list writes a large guide in a single commit. If an insert
        // throws, setTransactionSuccessful is skipped and endTransaction in finally rolls back
        // every row of this call.
        db.beginTransaction();
        try {
            for (XMLTVProgrammePojo programme : programmePojos) {
                db.execSQL("INSERT INTO epg VALUES (?, ?, ?, ?)", new Object[]{programme.channel, programme.start, programme.stop, programme.title});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getEPGCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "epg");
    }

    // The guide's lines: start, channel and title of each programme, in start order.
    public List<String> getAllEPG() {
        // start is sorted as text, which puts XMLTV timestamps of the same layout and offset in
        // time order. In SQLite, || with a NULL column yields NULL, so a programme missing any of
        // the three values gives a null line.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT start || '  ' || channel || '  ' || title FROM epg ORDER BY start", null);
        List<String> lines = new ArrayList<>();
        while (cursor.moveToNext()) {
            lines.add(cursor.getString(0));
        }
        cursor.close();
        return lines;
    }

    public void makeEmptyEPG() {
        getWritableDatabase().delete("epg", null, null);
    }

    // Stores one channel or VOD item under the player_api action that listed it.
    public void addStream(String action, String streamId, String name) {
        getWritableDatabase().execSQL("INSERT INTO streams VALUES (?, ?, ?)", new Object[]{action, streamId, name});
    }

    public void makeEmptyAllChannelsVODTablesRecords() {
        getWritableDatabase().delete("streams", null, null);
    }
}
