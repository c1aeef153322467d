/*
 * Robolectric tests that drive the player selection screen, the login and import screens and
 * LiveStreamDBHandler, and check their visible effects: started intents, toasts, status rows, row
 * counts and loginPrefs. setUp stores a user name and password, so each test starts logged in, and
 * makes AsyncTask work run inline. The three import tests also start IptvServer on a local port,
 * so Utils.openServer makes real HTTP requests. The helpers open the screen fresh, read the next
 * started activity, pick drawer or toolbar items and answer the latest dialog.
 */
package com.velvibex.mytvappiptv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvibex.mytvappiptv.miscelleneious.common.Utils;
import com.velvibex.mytvappiptv.model.database.LiveStreamDBHandler;
import com.velvibex.mytvappiptv.model.pojo.XMLTVProgrammePojo;
import com.velvibex.mytvappiptv.view.activity.*;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the player selection screen does, started as the manifest joins it, and the rules it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSelectionActivityTest {

    private Context context;
    private SharedPreferences loginPrefs;
    private LiveStreamDBHandler liveStreamDBHandler;

    @Before
    public void setUp() {
        // Runnable::run makes the background step run inline when a task executes, so a test only
        // has to idle the main looper for onPostExecute to arrive.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        loginPrefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefs.edit().putString("username", "user").putString("password", "pass").commit();
        liveStreamDBHandler = new LiveStreamDBHandler(context);
    }

    /**
     * Starts the stubs/ stand-in on a free loopback port and logs in to it with the given password.
     */
    private void loginToServer(String password) throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed at once so the server
        // started next can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Reflection is used because IptvServer is in the default package, which a named package
        // cannot import. Its arguments are the port, the user name and password set in setUp, and
        // a data file path.
        Class.forName("IptvServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{"" + port, "user", "pass", "stubs/iptv.tsv"});
        // Only the password is varied here; loginToServer("wrong") is how the failure cases are
        // produced.
        loginPrefs.edit().putString("serverUrl", "http://localhost:" + port).putString("password", password).commit();
    }

    private String state(String type, String id) {
        // Throws NullPointerException for an unknown pair, since getdateDBStatus returns null
        // then.
        return liveStreamDBHandler.getdateDBStatus(type, id).getDbUpdatedStatusState();
    }

    private PlayerSelectionActivity open() {
        return Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activities started since the previous call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void select(Activity activity, int navItemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItemId, 0);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void menu(Activity activity, int menuItemId) {
        // AppCompat builds the toolbar menu from a posted message, so the looper is idled before
        // the item is looked up.
        idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItemId, 0);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dialog's dismissal and the click handler's follow-up work run before the
        // assertions.
        idle();
    }

    private static boolean checked(Activity activity, int radioButtonId) {
        return ((RadioButton) activity.findViewById(radioButtonId)).isChecked();
    }

    @Test
    public void opensWithTheStoredPlayerSettingsAndTheUserName() {
        PlayerSelectionActivity activity = open();
        // With no selectedPlayer stored, the IJK option is the checked one.
        assertTrue(checked(activity, R.id.rb_ijk_player));
        NavigationView navView = activity.findViewById(R.id.nav_view);
        assertTrue(navView.getMenu().findItem(R.id.nav_settings).isChecked());
        assertEquals("user", ((TextView) navView.getHeaderView(0).findViewById(R.id.tv_client_name)).getText().toString());
        // A stored label selects the matching radio button when the screen is opened again.
        context.getSharedPreferences("selectedPlayer", Context.MODE_PRIVATE).edit().putString("selectedPlayer", "VLC Player").commit();
        assertTrue(checked(open(), R.id.rb_vlc_player));
    }

    @Test
    public void saveStoresTheCheckedLabelAndReopeningShowsIt() {
        PlayerSelectionActivity activity = open();
        activity.findViewById(R.id.rb_mx_player).performClick();
        activity.findViewById(R.id.bt_save_changes).performClick();
        // The stored value is the label "MX Player", kept in a preferences file that is itself
        // named selectedPlayer.
        assertEquals("MX Player", context.getSharedPreferences("selectedPlayer", Context.MODE_PRIVATE).getString("selectedPlayer", ""));
        assertEquals(context.getString(R.string.player_setting_save), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(checked(open(), R.id.rb_mx_player));
    }

    private static void openDrawer(DrawerLayout drawer) {
        drawer.openDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * Draws the frames that move a closing drawer, as the host would.
     */
    private static void settle(Activity activity) {
        // DrawerLayout moves a settling drawer from computeScroll, which runs when the view draws,
        // so each 20 ms clock step is followed by a draw. Thirty steps advance the clock by 600
        // ms.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenTheScreenAndTheCloseIconClosesIt() {
        PlayerSelectionActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        openDrawer(drawer);
        // With the drawer open, back only closes the drawer; the screen must stay.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        openDrawer(drawer);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.iv_close_drawer).performClick();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer already closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = open();
        activity.findViewById(R.id.btn_back_playerselection).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLoginTheLoginScreenOpensRefusesAnEmptyFieldAndStartsTheImport() {
        loginPrefs.edit().clear().commit();
        Intent login = shadowOf(open()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // LoginActivity's LinearLayout is the first child of the content frame, and its children
        // at indexes 0 to 3 are server, user, password and button.
        ViewGroup fields = (ViewGroup) ((ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("http://localhost:1");
        ((EditText) fields.getChildAt(1)).setText("user");
        // The password is still empty, so the click must show a toast and store nothing.
        fields.getChildAt(3).performClick();
        assertEquals(context.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(loginPrefs.contains("username"));
        ((EditText) fields.getChildAt(2)).setText("pass");
        fields.getChildAt(3).performClick();
        assertEquals("http://localhost:1 user pass", loginPrefs.getString("serverUrl", "") + " "
                + loginPrefs.getString("username", "") + " " + loginPrefs.getString("password", ""));
        assertEquals(ImportStreamsActivity.class.getName(), next(loginActivity));
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void drawerItemsAndTheLogoOpenTheirScreensLiveTvAndVodThroughUtils() {
        PlayerSelectionActivity activity = open();
        // The two arrays pair by index: each drawer item must start the screen at the same
        // position in screens.
        int[] items = {R.id.nav_home, R.id.nav_live_tv, R.id.nav_vod, R.id.nav_support, R.id.nav_settings,
                R.id.nav_archive, R.id.nav_series, R.id.nav_account_info};
        Class<?>[] screens = {DashboardActivity.class, LiveActivity.class, VodActivity.class, SupportActivity.class,
                SettingsActivity.class, TVArchiveActivity.class, SeriesTabActivity.class, AccountInfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(screens[i].getName(), next(activity));
        }
        activity.findViewById(R.id.tv_header_title).performClick();
        assertEquals(DashboardActivity.class.getName(), next(activity));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(PlayerSelectionActivity.class.getName(), next(settings));
    }

    @Test
    public void tvGuideItemWaitsForChannelsThenOpensTheGuideThroughTheDashboard() {
        PlayerSelectionActivity activity = open();
        select(activity, R.id.nav_live_tv_guide);
        // With the Channels state still "", the guide item shows the please-wait toast and starts
        // nothing.
        assertEquals(context.getString(R.string.udpating_channels_please_wait), ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        // A null state must also start nothing.
        liveStreamDBHandler.updateDBStatus("Channels", "1", null);
        select(activity, R.id.nav_live_tv_guide);
        assertNull(next(activity));
        // With Finished, the guide opens by way of DashboardActivity with the extra
        // launchtvguide=launchtvguide, whose onCreate then starts NewEPGActivity.
        liveStreamDBHandler.updateDBStatus("Channels", "1", "Finished");
        select(activity, R.id.nav_live_tv_guide);
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals("launchtvguide", dashboard.getStringExtra("launchtvguide"));
        assertEquals(NewEPGActivity.class.getName(), next(Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get()));
    }

    @Test
    public void logoutFromTheDrawerAndTheMenuForgetsTheLogin() {
        // setUp runs again inside the loop, so both paths start logged in with fresh preferences
        // and a fresh handler.
        for (int id : new int[]{R.id.nav_logout, R.id.action_logout}) {
            setUp();
            PlayerSelectionActivity activity = open();
            if (id == R.id.nav_logout) {
                select(activity, id);
            } else {
                menu(activity, id);
            }
            assertFalse(loginPrefs.contains("username") || loginPrefs.contains("password"));
            assertEquals(LoginActivity.class.getName(), next(activity));
        }
    }

    @Test
    public void refreshChannelsAsksFirstAndEmptiesTheTablesOnlyWhenNoUpdateRuns() {
        PlayerSelectionActivity activity = open();
        // One stream row exists before the refresh, so the row count shows whether the table was
        // emptied.
        liveStreamDBHandler.addStream("get_live_streams", "1", "News");
        menu(activity, R.id.menu_load_channels_vod);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // While the state is Processing, confirming only shows a toast and the row stays.
        liveStreamDBHandler.updateDBStatus("Channels", "1", "Processing");
        menu(activity, R.id.menu_load_channels_vod);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.upadating_channels_vod), ShadowToast.getTextOfLatestToast());
        assertEquals(1, streamCount());
        // Failed does not block: confirming empties streams and starts ImportStreamsActivity.
        liveStreamDBHandler.updateDBStatus("Channels", "1", "Failed");
        menu(activity, R.id.menu_load_channels_vod);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, streamCount());
        assertEquals(ImportStreamsActivity.class.getName(), next(activity));
    }

    private long streamCount() {
        return android.database.DatabaseUtils.queryNumEntries(liveStreamDBHandler.getReadableDatabase(), "streams");
    }

    @Test
    public void refreshTvGuideEmptiesTheGuideOnlyWhenNoUpdateRuns() {
        PlayerSelectionActivity activity = open();
        // A single row with all columns null is enough for the count.
        liveStreamDBHandler.addEPG(Collections.singletonList(new XMLTVProgrammePojo()));
        liveStreamDBHandler.updateDBStatus("EPG", "2", "Processing");
        menu(activity, R.id.menu_load_tv_guide);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.upadating_tv_guide), ShadowToast.getTextOfLatestToast());
        assertEquals(1, liveStreamDBHandler.getEPGCount());
        liveStreamDBHandler.updateDBStatus("EPG", "2", "Finished");
        menu(activity, R.id.menu_load_tv_guide);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After Finished, confirming sets skip=autoLoad, empties epg and starts ImportEPGActivity,
        // which then starts the download in onCreate without showing its button.
        assertEquals("autoLoad", loginPrefs.getString("skip", ""));
        assertEquals(0, liveStreamDBHandler.getEPGCount());
        assertEquals(ImportEPGActivity.class.getName(), next(activity));
    }

    @Test
    public void startXMLTVImportsWithoutEpgOpensAFreshGuideAndIgnoresADateAhead() {
        PlayerSelectionActivity activity = open();
        // The third argument is today's date as dd/MM/yyyy. With epg empty, the call goes to
        // ImportEPGActivity and finishes the screen.
        activity.startXMLTV("user", "pass", "16/12/2026");
        assertEquals(ImportEPGActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
        liveStreamDBHandler.addEPG(Collections.singletonList(new XMLTVProgrammePojo()));
        // A Finished guide dated two days before the given date opens NewEPGActivity directly.
        liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Finished", "14/12/2026");
        activity = open();
        activity.startXMLTV("user", "pass", "16/12/2026");
        assertEquals(NewEPGActivity.class.getName(), next(activity));
        // A stored date after the given one starts nothing, leaves the screen open and keeps the
        // state.
        liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Finished", "17/12/2026");
        activity = open();
        activity.startXMLTV("user", "pass", "16/12/2026");
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
        assertEquals("Finished", state("EPG", "2"));
    }

    @Test
    public void getDateDiffCountsWholeDaysAcrossAClockChange() {
        TimeZone timeZone = TimeZone.getDefault();
        // In Europe/Berlin, the clocks move forward inside this three-day span, so it is 71 hours
        // rather than 72. Dividing the milliseconds by one day and truncating would give 2, while
        // whole calendar days give 3. The default zone is restored in finally so later tests run
        // in the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(3, PlayerSelectionActivity.getDateDiff(new SimpleDateFormat("dd/MM/yyyy"), "28/03/2026", "31/03/2026"));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    public void importStreamsStoresChannelsAndVodFromTheServerOrMarksFailed() throws Exception {
        loginToServer("pass");
        ImportStreamsActivity activity = Robolectric.buildActivity(ImportStreamsActivity.class).setup().get();
        idle();
        // Four rows in all are expected across the live and VOD actions.
        assertEquals(4, streamCount());
        assertEquals("Finished", state("Channels", "1"));
        assertTrue(activity.isFinishing());
        // A wrong password makes the download fail, so the status becomes Failed and the
        // import_failed toast appears.
        loginToServer("wrong");
        Robolectric.buildActivity(ImportStreamsActivity.class).setup();
        idle();
        assertEquals("Failed", state("Channels", "1"));
        assertEquals(context.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startXMLTVRefreshesAStaleGuideFromTheServerOrMarksFailed() throws Exception {
        loginToServer("pass");
        liveStreamDBHandler.addEPG(Collections.singletonList(new XMLTVProgrammePojo()));
        // A Failed state with a date six days back triggers a new download. The two served
        // programmes replace the one stored row, so the count is 2, not 3.
        liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Failed", "10/12/2026");
        open().startXMLTV("user", "pass", "16/12/2026");
        idle();
        assertEquals(2, liveStreamDBHandler.getEPGCount());
        assertEquals("Finished", state("EPG", "2"));
        liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Finished", "10/12/2026");
        // A wrong password marks the EPG row Failed through epgXMLTVUpdateFailed.
        open().startXMLTV("user", "wrong", "16/12/2026");
        idle();
        assertEquals("Failed", state("EPG", "2"));
    }

    @Test
    public void tvGuideImportWithAutoLoadStoresTheGuideAndTheGuideShowsIt() throws Exception {
        loginToServer("pass");
        loginPrefs.edit().putString("skip", "autoLoad").commit();
        ImportEPGActivity activity = Robolectric.buildActivity(ImportEPGActivity.class).setup().get();
        idle();
        assertEquals(2, liveStreamDBHandler.getEPGCount());
        assertEquals("Finished", state("EPG", "2"));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEPGActivity.class.getName(), guide.getComponent().getClassName());
        ListView lvEpg = (ListView) ((ViewGroup) Robolectric.buildActivity(NewEPGActivity.class, guide).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The line is start, two spaces, channel, two spaces, title, joined as getAllEPG builds
        // it.
        assertEquals("20261216180000 +0000  1  Evening News", lvEpg.getAdapter().getItem(0));
    }

    @Test
    public void statusRowsStartEmptyAndAreNullWhenUnknown() {
        // The joined string is "" only if all three values are "", since a null would appear as
        // "null".
        assertEquals("", state("Channels", "1") + state("EPG", "2") + liveStreamDBHandler.getdateDBStatus("EPG", "2").getDbLastUpdatedDate());
        assertNull(liveStreamDBHandler.getdateDBStatus("EPG", "1"));
    }

    @Test
    public void parseDateToddMMyyyyReadsDateToString() {
        // Input in the Date.toString() form gives dd/MM/yyyy; input already in dd/MM/yyyy does not
        // parse and gives "".
        assertEquals("05/03/2026", Utils.parseDateToddMMyyyy("Thu Mar 05 18:43:24 UTC 2026"));
        assertEquals("", Utils.parseDateToddMMyyyy("05/03/2026"));
    }
}
