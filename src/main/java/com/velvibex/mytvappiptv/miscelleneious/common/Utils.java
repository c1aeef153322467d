package com.velvibex.mytvappiptv.miscelleneious.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velvibex.mytvappiptv.view.activity.LiveActivity;
import com.velvibex.mytvappiptv.view.activity.LoginActivity;
import com.velvibex.mytvappiptv.view.activity.VodActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns Date.toString()'s form, "EEE MMM dd HH:mm:ss zzz yyyy", into dd/MM/yyyy, or "" when it
     * does not parse.
     */
    public static String parseDateToddMMyyyy(String time) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Forgets the login and opens the login screen.
     */
    public static void logoutUser(Context context) {
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void set_layout_live(Context context) {
        context.startActivity(new Intent(context, LiveActivity.class));
    }

    public static void set_layout_vod(Context context) {
        context.startActivity(new Intent(context, VodActivity.class));
    }

    // Every screen calls this on resume and on pause. Nothing says what it does, so it does nothing.
    public static void appResume(Context context) {
    }

    /**
     * Opens GET {serverUrl}/{page}?username=…&password=…{query}, serverUrl being the address that
     * the login screen stored in loginPrefs.
     */
    public static InputStream openServer(Context context, String page, String userName, String password, String query) throws IOException {
        String serverUrl = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("serverUrl", "");
        return new URL(serverUrl + "/" + page + "?username=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + query).openConnection().getInputStream();
    }
}
