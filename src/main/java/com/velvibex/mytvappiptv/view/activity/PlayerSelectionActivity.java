/*
 * Lets the user pick one of three player radio buttons: it restores the choice from the
 * "selectedPlayer" preferences file and saves the checked button's label back when Save is
 * pressed. The activity also hosts the shared navigation drawer and toolbar menu. These open other
 * screens, or ask for confirmation and then reload channels/VOD or the TV guide, but only when the
 * status rows read through LiveStreamDBHandler ("Channels"/"1", "EPG"/"2") say no import is
 * running. onCreate binds the views and then calls initialize, which creates the context, database
 * handler and presenter that the later handlers rely on. As the XMLTVInterface callback, it takes
 * parsed programme data from XMLTVPresenter, replaces the stored guide on a background AsyncTask
 * and marks the EPG row "Finished", or marks it "Failed" when the presenter reports a failed
 * update.
 */
package com.velvibex.mytvappiptv.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvibex.mytvappiptv.R;
import com.velvibex.mytvappiptv.miscelleneious.common.Utils;
import com.velvibex.mytvappiptv.model.callback.XMLTVCallback;
import com.velvibex.mytvappiptv.model.database.DatabaseUpdatedStatusDBModel;
import com.velvibex.mytvappiptv.model.database.LiveStreamDBHandler;
import com.velvibex.mytvappiptv.presenter.XMLTVPresenter;
import com.velvibex.mytvappiptv.view.interfaces.XMLTVInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own drawer item listener, as the click listener for the header title and the
 * drawer's close icon, and as the view that initialize passes to XMLTVPresenter.
 */
public class PlayerSelectionActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, XMLTVInterface {

    /*
    * PlayerSelectionActivity
    * Used for select player
    * vlc player & mx player & ijk player
    * */

    @BindView(R.id.tv_header_title)
    ImageView tvHeaderTitle;
    /**
     * Supplies the checked button id when Save is pressed.
     */
    @BindView(R.id.rg_radio)
    RadioGroup rgRadio;
    /**
     * The button's label is what gets saved, and initialize compares the stored value with
     * R.string.vlc_player. The label and that resource must match for the choice to be restored.
     */
    @BindView(R.id.rb_vlc_player)
    RadioButton rbVlcPlayer;
    @BindView(R.id.rb_mx_player)
    RadioButton rbMxPlayer;
    /**
     * Checked as the fallback whenever the stored value is empty or matches neither of the other
     * two player strings.
     */
    @BindView(R.id.rb_ijk_player)
    RadioButton rbIjkPlayer;
    @BindView(R.id.bt_save_changes)
    Button btSaveChanges;
    @BindView(R.id.btn_back_playerselection)
    Button btnBackPlayerselection;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.content_drawer)
    RelativeLayout contentDrawer;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.appbar_toolbar)
    AppBarLayout appbarToolbar;

    /**
     * Set to this activity in initialize; many handlers check it for null because it stays null
     * until onCreate has run initialize.
     */
    private Context context;
    /**
     * Both status models start as empty instances so the non-null guards in the status checks pass
     * on first use. Each query replaces them, and if getdateDBStatus returns null the field stays
     * null, so later guarded checks return false without querying again.
     */
    private DatabaseUpdatedStatusDBModel databaseUpdatedStatusDBModelLive = new DatabaseUpdatedStatusDBModel();
    private DatabaseUpdatedStatusDBModel databaseUpdatedStatusDBModelEPG = new DatabaseUpdatedStatusDBModel();
    private LiveStreamDBHandler liveStreamDBHandler;
    private XMLTVPresenter xmltvPresenter;
    /**
     * Returned by getUserName/getUserPassword only when context is null; nothing shown assigns
     * them.
     */
    private String userName = "";
    private String userPassword = "";
    /**
     * Points at different files over time: "selectedPlayer" in initialize and on save, and
     * "loginPrefs" after the credential getters or onResume. headerView reads "username" from
     * whichever file it last pointed to.
     */
    private SharedPreferences loginPreferencesAfterLogin;
    private SharedPreferences.Editor loginPrefsEditor;
    private TextView clientNameTv;
    private TypedValue tv;
    private int actionBarHeight;
    /**
     * The same view id is also looked up into a local in onCreate; setToggleIconPosition and
     * onCreateOptionsMenu use this bound field.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_selection);
        // Must follow setContentView, because ButterKnife looks up the annotated views in the
        // inflated layout.
        ButterKnife.bind(this);
        changeStatusBarColor();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Runs after the toggle is attached to the toolbar, since it adjusts the toolbar's
        // ImageButton children.
        setToggleIconPosition();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
        // Must run before anything that touches context, liveStreamDBHandler or xmltvPresenter,
        // which are all null until it runs.
        initialize();
        if (tvHeaderTitle != null) {
            tvHeaderTitle.setOnClickListener(this);
        }
    }

    /**
     * Resolves the theme's actionBarSize into pixels in actionBarHeight, then sets CENTER_VERTICAL
     * on the existing layout params of every ImageButton child of the toolbar.
     */
    private void setToggleIconPosition() {
        tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, leaving
        // actionBarHeight at 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
            }
        }
    }

    private void initialize() {
        context = PlayerSelectionActivity.this;
        liveStreamDBHandler = new LiveStreamDBHandler(context);
        xmltvPresenter = new XMLTVPresenter(this, context);
        loginPreferencesAfterLogin = getSharedPreferences("selectedPlayer", MODE_PRIVATE);

        // The default "" matches neither string, so with no saved choice the IJK button ends up
        // checked.
        String selectedPlayer = loginPreferencesAfterLogin.getString("selectedPlayer", "");
        if (selectedPlayer.equals(getResources().getString(R.string.vlc_player))) {
            rbVlcPlayer.setChecked(true);
        } else if (selectedPlayer.equals(getResources().getString(R.string.mx_player))) {
            rbMxPlayer.setChecked(true);
        } else {
            rbIjkPlayer.setChecked(true);
        }
    }

    /**
     * Drops the translucent status flag on KitKat and later; on Lollipop and later it sets the
     * status bar to colorPrimaryDark. The color only shows because
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first.
     */
    private void changeStatusBarColor(){
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, a first back press only closes it; the next one leaves the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every branch falls through to closing the drawer and returning true, so the tapped item
        // shows as selected, even for ids matched by no branch.
        if (id == R.id.nav_home) {
            startActivity(new Intent(PlayerSelectionActivity.this, DashboardActivity.class));
        } else if (id == R.id.nav_live_tv) {
            Utils.set_layout_live(context);
        } else if (id == R.id.nav_vod) {
            Utils.set_layout_vod(context);
        } else if (id == R.id.nav_support) {
            startActivity(new Intent(PlayerSelectionActivity.this, SupportActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(PlayerSelectionActivity.this, SettingsActivity.class));
        } else if (id == R.id.nav_archive) {
            startActivity(new Intent(PlayerSelectionActivity.this, TVArchiveActivity.class));
        } else if (id == R.id.nav_series) {
            startActivity(new Intent(this, SeriesTabActivity.class));
        } else if (id == R.id.nav_account_info) {
            startActivity(new Intent(PlayerSelectionActivity.this, AccountInfoActivity.class));
        } else if (id == R.id.nav_live_tv_guide) {
            // Opens the guide only when the Channels row reads "Finished"; a missing row or any
            // other state shows the wait toast. If the handler or the cached model is null,
            // nothing happens at all.
            if (context != null && databaseUpdatedStatusDBModelLive != null) {
                if(liveStreamDBHandler != null) {
                    databaseUpdatedStatusDBModelLive = liveStreamDBHandler.getdateDBStatus("Channels", "1");
                    // Calling equals on the literal means a null state counts as not finished
                    // instead of throwing.
                    if (databaseUpdatedStatusDBModelLive != null && "Finished".equals(databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState())) {
                        startDashboardActivity();
                    }else{
                        Utils.showToast(context, getResources().getString(R.string.udpating_channels_please_wait));
                    }
                }
            }
        } else if (id == R.id.nav_logout) {
            if (context != null) {
                Utils.logoutUser(context);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the dashboard with a "launchtvguide" string extra. What that extra triggers is up to
     * DashboardActivity.
     */
    private void startDashboardActivity() {
        Intent myIntent = new Intent(this, DashboardActivity.class);
        myIntent.putExtra("launchtvguide", "launchtvguide");
        startActivity(myIntent);
    }

    /**
     * Feeds startXMLTV the credentials from "loginPrefs" and today's date, formatted by
     * currentDateValue.
     */
    private void launchTvGuide() {
        startXMLTV(getUserName(), getUserPassword(), currentDateValue());
    }

    /**
     * Chooses among three paths. With no stored EPG rows it opens the import screen. Otherwise it
     * uses the age in days of the last EPG update: 0 to 2 opens the guide, over 2 requests a
     * refresh through executeXMLTV, and a negative age does nothing. For example, a last update
     * four days before today gives 4 and triggers a refresh.
     */
    public void startXMLTV(String userName, String userPassword, String currentDateValue) {
        int epgCount = liveStreamDBHandler.getEPGCount();
        SimpleDateFormat simpleDateFormat;
        String epgUpdateStatus = "", epg_last_updated_date = "";
        long dateDiffValue;
        // Both the stored date and currentDateValue must use this dd/MM/yyyy pattern. Otherwise
        // parsing fails, getDateDiff returns 0, and a stale guide is opened as if it were fresh.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        databaseUpdatedStatusDBModelEPG = liveStreamDBHandler.getdateDBStatus("EPG", "2");
        if (databaseUpdatedStatusDBModelEPG != null) {
            epgUpdateStatus = databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState();
            epg_last_updated_date = databaseUpdatedStatusDBModelEPG.getDbLastUpdatedDate();
        }
        dateDiffValue = getDateDiff(simpleDateFormat, epg_last_updated_date, currentDateValue);

        if (epgCount == 0) {
            startImportTvGuideActivity();
        } else {
            if (dateDiffValue >= 0 && (dateDiffValue <= 2)) {
                startTvGuideActivity();
            } else if (dateDiffValue > 2) {
                executeXMLTV(userName, userPassword, epgUpdateStatus, currentDateValue);
            }
        }

    }

    /**
     * Refreshes only when both credentials are non-empty and the EPG row reads "Finished" or
     * "Failed". A "Processing" state or a missing row starts no second download.
     */
    private void executeXMLTV(String userName, String userPassword, String epgUpdateStatus, String currentDateValue) {
        if ((!userName.equals("") && !userPassword.equals("") && epgUpdateStatus != null && !epgUpdateStatus.equals("") && !epgUpdateStatus.isEmpty() && epgUpdateStatus.equals("Finished"))
                || (!userName.equals("") && !userPassword.equals("") && epgUpdateStatus != null && !epgUpdateStatus.equals("") && !epgUpdateStatus.isEmpty() && epgUpdateStatus.equals("Failed"))) {
            // Marks the row "Processing" with today's date before the request starts, so repeat
            // calls skip while the download runs. epgXMLTV or epgXMLTVUpdateFailed later moves the
            // row to "Finished" or "Failed".
            liveStreamDBHandler.updateDBStatusAndDate("EPG", "2", "Processing", currentDateValue);
            xmltvPresenter.epgXMLTV(userName, userPassword);
        }
    }

    public void startTvGuideActivity() {
        // finish drops this screen from the back stack, so back from the guide does not return
        // here.
        startActivity(new Intent(this, NewEPGActivity.class));
        finish();
    }

    public void startImportTvGuideActivity() {
        startActivity(new Intent(this, ImportEPGActivity.class));
        finish();
    }

    /**
     * Returns the whole days between two dd/MM/yyyy dates, newDate minus oldDate. Both parse to
     * local midnight, so a last update three days before today gives 3. Any parse failure returns
     * 0, including an empty oldDate when no EPG status row exists, and startXMLTV reads 0 as a
     * guide that is still fresh. The span is rounded to whole days, so one that crosses a shorter
     * or longer clock-change day still counts that day.
     */
    public static long getDateDiff(SimpleDateFormat simpleDateFormat, String oldDate, String newDate) {
        try {
            return Math.round((simpleDateFormat.parse(newDate).getTime() - simpleDateFormat.parse(oldDate).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Passes Date.toString() through Utils.parseDateToddMMyyyy. The result is both the current
     * date for getDateDiff and the date stored with "Processing", so it must come out as
     * dd/MM/yyyy.
     */
    private String currentDateValue() {
        Calendar c = Calendar.getInstance();
        return Utils.parseDateToddMMyyyy(c.getTime().toString());
    }

    /**
     * Reads "username" from "loginPrefs" and, as a side effect, repoints
     * loginPreferencesAfterLogin at that file; an absent key gives "".
     */
    public String getUserName() {
        if (context != null) {
            loginPreferencesAfterLogin = context.getSharedPreferences("loginPrefs", MODE_PRIVATE);
            return loginPreferencesAfterLogin.getString("username", "");
        } else
            return userName;
    }

    /**
     * Same as getUserName but reads the "password" key, with the same side effect on
     * loginPreferencesAfterLogin.
     */
    public String getUserPassword() {
        if (context != null) {
            loginPreferencesAfterLogin = context.getSharedPreferences("loginPrefs", MODE_PRIVATE);
            return loginPreferencesAfterLogin.getString("password", "");
        } else
            return userPassword;
    }

    @Override
    protected void onPause() {
        Utils.appResume(context);
        super.onPause();
    }

    /**
     * Inflates the menu straight into the bound toolbar instead of the passed menu. It then
     * vertically centres each ActionMenuView child and returns true so the menu shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_text_icon);
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * Each item id is tested in its own if, and the two reload items only act after the user taps
     * Yes in a confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            if (context != null) {
                Utils.logoutUser(context);
            }
        }
        if (id == R.id.menu_load_channels_vod) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Setting Dialog Title
            alertDialog.setTitle(getResources().getString(R.string.confirm_refresh));
            // Setting Dialog Message
            alertDialog.setMessage(getResources().getString(R.string.confirm_procees));
            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.questionmark);
            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loadChannelsAndVod();
                }
            });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Showing Alert Message
            alertDialog.show();

        }
        if (id == R.id.menu_load_tv_guide) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.confirm_refresh));
            // Setting Dialog Message
            alertDialog.setMessage(getResources().getString(R.string.confirm_procees));
            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.questionmark);
            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loadTvGuide();
                }
            });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();

        }
        // The return value comes from the superclass for every item, including those handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads only when no channel import is running: it clears every channel and VOD table
     * through a fresh handler, then opens ImportStreamsActivity to refill them. If an import is
     * running it shows a toast instead.
     */
    private void loadChannelsAndVod() {
        if (context != null) {
            if (getChannelVODUpdateStatus()) {
                LiveStreamDBHandler liveStreamDBHandler = new LiveStreamDBHandler(context);
                // The tables are emptied before the import screen opens, so that screen starts
                // from empty tables.
                liveStreamDBHandler.makeEmptyAllChannelsVODTablesRecords();
                startActivity(new Intent(context, ImportStreamsActivity.class));
            } else {
                if (context != null) {
                    Utils.showToast(context, getResources().getString(R.string.upadating_channels_vod));
                }
            }
        }
    }

    /**
     * True when the Channels state is "Finished", "Failed" or null. It is false for a missing row,
     * for any other state such as "Processing" or "", and when the handler or cached model is
     * null. For example, "Processing" gives false, and loadChannelsAndVod shows its toast.
     */
    private boolean getChannelVODUpdateStatus() {
        boolean isUpdateFinished = false;
        if (liveStreamDBHandler != null && databaseUpdatedStatusDBModelLive != null) {
            databaseUpdatedStatusDBModelLive = liveStreamDBHandler.getdateDBStatus("Channels", "1");
            if (databaseUpdatedStatusDBModelLive != null) {
                if (databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState() != null) {
                    if (databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Finished") || databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Failed"))
                        isUpdateFinished = true;
                } else {
                    isUpdateFinished = true;
                }
            }
        }
        return isUpdateFinished;
    }

    /**
     * When no EPG import is running, it writes "skip" = "autoLoad" to "loginPrefs", clears the
     * stored guide and opens ImportEPGActivity. commit finishes the write before the import screen
     * starts.
     */
    private void loadTvGuide() {
        if (context != null) {
            if (getEPGUpdateStatus()) {
                SharedPreferences preferencesafterlogin = context.getSharedPreferences("loginPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencesafterlogin.edit();

                if (editor != null) {
                    editor.putString("skip", "autoLoad");
                    editor.commit();
                    preferencesafterlogin.getString("skip", "");
                    LiveStreamDBHandler liveStreamDBHandler = new LiveStreamDBHandler(context);
                    liveStreamDBHandler.makeEmptyEPG();
                    startActivity(new Intent(context, ImportEPGActivity.class));
                }
            } else {
                if (context != null) {
                    Utils.showToast(context, getResources().getString(R.string.upadating_tv_guide));
                }
            }
        }
    }

    /**
     * Unlike the channel check, this also treats an empty state as idle. It is true for
     * "Finished", "Failed", "" or a null state, and false for a missing row, any other state, or a
     * null handler or cached model.
     */
    private boolean getEPGUpdateStatus() {
        boolean isUpdateFinished;
        if (liveStreamDBHandler != null && databaseUpdatedStatusDBModelEPG != null) {
            databaseUpdatedStatusDBModelEPG = liveStreamDBHandler.getdateDBStatus("EPG", "2");
            if (databaseUpdatedStatusDBModelEPG != null) {
                if (databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState() != null) {
                    // an empty status also counts as not busy
                    isUpdateFinished = databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Finished") || databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Failed") || databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("");
                } else {
                    isUpdateFinished = true;
                }
            } else {
                isUpdateFinished = false;
            }
        } else {
            isUpdateFinished = false;
        }
        return isUpdateFinished;
    }

    /**
     * True when each of the two states is "Finished" or "Failed", in any of the four pairings, or
     * when either state is null. For example, Channels "Finished" with EPG "Processing" gives
     * false, and a missing row of either kind also gives false.
     */
    private boolean getChannelEPGUpdateStatus() {
        boolean isUpdateFinished;
        if (liveStreamDBHandler != null && databaseUpdatedStatusDBModelLive != null && databaseUpdatedStatusDBModelEPG != null) {
            databaseUpdatedStatusDBModelLive = liveStreamDBHandler.getdateDBStatus("Channels", "1");
            databaseUpdatedStatusDBModelEPG = liveStreamDBHandler.getdateDBStatus("EPG", "2");
            if (databaseUpdatedStatusDBModelLive != null && databaseUpdatedStatusDBModelEPG != null) {
                if (databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState() != null && databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState() != null) {
                    isUpdateFinished = (databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Finished") && databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Finished")) || (databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Failed") && databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Failed")) || (((databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Finished") && databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Failed")) || ((databaseUpdatedStatusDBModelLive.getDbUpdatedStatusState().equals("Failed") && databaseUpdatedStatusDBModelEPG.getDbUpdatedStatusState().equals("Finished")))));
                } else {
                    isUpdateFinished = true;
                }
            } else {
                isUpdateFinished = false;
            }
        } else {
            isUpdateFinished = false;
        }
        return isUpdateFinished;
    }

    /**
     * Sends the user to LoginActivity only when both stored credentials are empty; this activity
     * stays open underneath. headerView runs either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.appResume(context);
        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        String userName = loginPreferencesAfterLogin.getString("username", "");
        String userPassword = loginPreferencesAfterLogin.getString("password", "");

        if (userName.equals("") && userPassword.equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (context != null) {

            }
        }
        // Relies on loginPreferencesAfterLogin having just been pointed at "loginPrefs", so the
        // header shows the stored username.
        headerView();
    }

    /**
     * Fills the first navigation header with the username and wires its close icon to onClick. It
     * runs on every resume, so the name stays current.
     */
    private void headerView() {
        View hView = navView.getHeaderView(0);
        ImageView closeDrawer = hView.findViewById(R.id.iv_close_drawer);
        clientNameTv = hView.findViewById(R.id.tv_client_name);
        clientNameTv.setText(loginPreferencesAfterLogin.getString("username", ""));
        closeDrawer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_drawer:
                drawerLayout.closeDrawers();
                break;
            case R.id.tv_header_title:
                startActivity(new Intent(PlayerSelectionActivity.this, DashboardActivity.class));
                break;
        }
    }

    @OnClick({R.id.bt_save_changes, R.id.btn_back_playerselection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_save_changes:
                // The saved value is the checked button's label, which initialize later compares
                // with the player string resources.
                int selectedId = rgRadio.getCheckedRadioButtonId();
                loginPreferencesAfterLogin = getSharedPreferences("selectedPlayer", MODE_PRIVATE);
                RadioButton radioButton = findViewById(selectedId);
                loginPrefsEditor = loginPreferencesAfterLogin.edit();
                if (loginPrefsEditor != null) {
                    loginPrefsEditor.putString("selectedPlayer", radioButton.getText().toString());
                    // commit writes synchronously, so the choice is stored before the confirmation
                    // toast and finish.
                    loginPrefsEditor.commit();

                    Toast.makeText(PlayerSelectionActivity.this, getResources().getString(R.string.player_setting_save), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PlayerSelectionActivity.this, getResources().getString(R.string.player_setting_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_back_playerselection:
                finish();
                break;
        }
    }

    /**
     * When the callback carries programme data, it clears the stored guide on the calling thread,
     * inserts the new entries on a background task, and marks the EPG row "Finished" once that
     * task completes. With no data nothing changes, and the row keeps the "Processing" state set
     * by executeXMLTV.
     */
    @Override
    public void epgXMLTV(XMLTVCallback xmlTVCallback) {
        if (xmlTVCallback != null && context != null) {
            if (xmlTVCallback.programmePojos != null) {

                // The old guide is emptied before the insert, so old and new programmes are never
                // stored together.
                liveStreamDBHandler.makeEmptyEPG();
                // A local class, so it can use the callback parameter and the activity's
                // liveStreamDBHandler directly.
                class NewAsyncTask extends AsyncTask<String, Integer, Boolean> {
                    private Context mcontext = null;
                    final int ITERATIONS = xmlTVCallback.programmePojos.size();

                    NewAsyncTask(Context context) {
                        this.mcontext = context;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    /**
                     * Runs the bulk insert off the main thread; its result is true in every case
                     * and is not read in onPostExecute.
                     */
                    protected Boolean doInBackground(String... params) {
                        publishProgress(0);
                        if (liveStreamDBHandler != null) {
                            liveStreamDBHandler.addEPG(xmlTVCallback.programmePojos);
                        }
                        return true;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {

                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // Runs on the main thread once the insert returns, which lets executeXMLTV
                        // allow the next refresh.
                        liveStreamDBHandler.updateDBStatus("EPG", "2", "Finished");
                        if (context != null) {

                        }
                    }
                }
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// API 11
                    new NewAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new NewAsyncTask(context).execute();
                }
            }
        }
    }

    @Override
    public void atStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailed(String errorMessage) {


    }

    @Override
    public void epgXMLTVUpdateFailed(String epg_status) {
        // Only the exact status "Failed" updates the row, and a "Failed" row lets executeXMLTV try
        // again later.
        if (epg_status.equals("Failed")) {
            if (liveStreamDBHandler != null) {
                liveStreamDBHandler.updateDBStatus("EPG", "2", "Failed");
            }
        }
    }
}
