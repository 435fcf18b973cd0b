/*
 * Hosts the app's navigation drawer and swaps fragments into container_body according to the
 * tapped drawer title and the "key", "url", "subMenuList" and "login_required" values stored in
 * the "Login" SharedPreferences. Sections that need a login first check the session, then confirm
 * the stored access token with a Volley POST before showFragment picks the fragment. When
 * "beacon_status" is "on" it runs the Estimote requirements wizard, starts or binds BeaconServices
 * and BackgroundBTService, and passes the bound BeaconServices to ShareIBeaconInfo. It also turns
 * server message-group JSON into static arrays on Methods, manages push tags and the notification
 * switch through UAirship, and toggles alerts from the options menu. Each request that sends an
 * access_token query value first refreshes the shared encryptKey field from a timestamped string.
 */
package com.belbetix.fusefm;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Drawer.FragmentDrawer;
import com.belbetix.fusefm.Fragments.Aboutus_Fragment;
import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.HappyMeter_Fragment;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.Fragments.Location_Fragment;
import com.belbetix.fusefm.Fragments.New_NotificationFragment;
import com.belbetix.fusefm.Fragments.News_TabFragment;
import com.belbetix.fusefm.Fragments.Social_Fragment;
import com.belbetix.fusefm.Fragments.SongRequestFragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Fragments.Update_Profile;
import com.belbetix.fusefm.Fragments.Webview_Fragment;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.Methods;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.BeaconServices;
import com.belbetix.fusefm.blescanner.BackgroundBTService;
import com.belbetix.fusefm.blescanner.MyWorker;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.belbetix.fusefm.blescanner.Utils;
import com.belbetix.fusefm.login.Log_in;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the drawer fragment in onCreate, so every drawer tap comes back through
 * onDrawerItemSelected and then displayView.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Toolbar and its buttons are public so fragments can reach them; displayView and showFragment
     * set the visibility of each of the four views on every navigation.
     */
    public Toolbar mToolbar;
    public FragmentDrawer drawerFragment;
    public Button setting_btn;
    public Button refresh_pdflist;
    public Button refresh_jsonfeed;
    public ImageView img_back;
    String TAG = MainActivity.class.getSimpleName();
    private int REQUEST_CHECK_SETTINGS = 99;

    public boolean isShowBtn = false;
    /**
     * Reassigned by each ProgressDialog.show call, so only the most recent dialog is reachable
     * here; EnableAlerts dismisses its own dialog, while other callers pass theirs to
     * URLs.saveChannelId or Methods.showMessageGroupDialog.
     */
    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * The "Login" preferences file, assigned in onCreate; every later read of user, beacon and
     * alert values goes through it, so it is null until onCreate has run.
     */
    SharedPreferences preferences;
    String shop_id, user_id;
    String shop_name, email, password, username, name, ProfilePic;
    /**
     * Shared request token: showNotificationPopUp, validateAccessToken and EnableAlerts overwrite
     * it just before sending, and validateParentPassword reads it instead of taking a parameter.
     */
    String encryptKey;
    String CipherMode;
    String galleryAdmin;
    String shopId;
    Integer login_req;
    Integer self_req;
    ToggleButton toggleButton1;

    /**
     * Filled only by enableBeaconNotifications, which runs once the requirements wizard reports
     * every requirement fulfilled.
     */
    String beaconAppId, beaconAppToken;
    String beaconStatus;
    /**
     * onBackPressed uses this as the toolbar title when it is non-empty and more than one
     * back-stack entry is counted.
     */
    public String header;
    BeaconServices beaconServices;
    /**
     * Set when mConnectionsBluetooth connects and cleared when the service disconnects; null until
     * then.
     */
    public BackgroundBTService backgroundBTService;

    public SimpleExoPlayer player;
    public MediaPlayer mediaPlayer;

    /**
     * Points at the most recently created activity; onCreate assigns it, so it is null before the
     * first onCreate and moves to the newest instance each time the activity is restarted.
     */
    private static MainActivity sInstance;
    private Context context;

    /**
     * Lets other classes call methods such as setInfo on the live activity without holding a
     * reference to it.
     */
    public static MainActivity getInstance() {
        return sInstance;
    }

    /**
     * Only stores the two values; it starts no scanning itself.
     */
    public void enableBeaconNotifications(String beaconId, String beaconTocken) {
        this.beaconAppId = beaconId;
        this.beaconAppToken = beaconTocken;
    }

    /**
     * Requires BackgroundBTService to return its LocalBinder from onBind, or the cast below throws
     * ClassCastException.
     */
    public ServiceConnection mConnectionsBluetooth = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("mConnectionsBluetooth()", "Service Connected");

            BackgroundBTService.LocalBinder binder = (BackgroundBTService.LocalBinder) service;
            backgroundBTService = binder.getService();
        }

        // Called only when the service process dies unexpectedly; the field is cleared so no stale
        // service is used.
        public void onServiceDisconnected(ComponentName className) {
            backgroundBTService = null;
        }

    };

    /**
     * Starts the Bluetooth service first (API 26 and up only), then makes sure BeaconServices is
     * running, choosing how to start it by API level and manufacturer.
     */
    private void startBgService() {
        startBGServiceForBluetooth();
        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a background app must start the service with startForegroundService, and
            // the platform then requires the service to call startForeground soon, so the
            // foreground action string is set on the intent.
            if (!isMyBgServiceRunning()) {
                Log.e(TAG, "service is not running");
                Intent intent = new Intent(this, BeaconServices.class);
                intent.setAction("com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE");
                startForegroundService(intent);

            } else {
                Log.e(TAG, "service is running");
            }
        } else {
            Log.e(TAG, "less than oreo");
            String manufacturer = android.os.Build.MANUFACTURER;
            // Below API 26 the five listed manufacturers get the foreground-action intent and no
            // binding, while all others get a plain start plus a bind through mConnections so the
            // activity receives the service instance.
            if (!isMyBgServiceRunning()) {

                if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") ||
                        manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") ||
                        manufacturer.equalsIgnoreCase("huawei")) {
                    Intent intent = new Intent(this, BeaconServices.class);
                    intent.setAction("com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE");
                    startService(intent);
                } else {
                    Intent intent = new Intent(getBaseContext(), BeaconServices.class);
                    startService(intent);
                    bindService(intent, mConnections, Context.BIND_AUTO_CREATE);
                }

            } else {

                Log.e(TAG, "service is running 2");
                // These manufacturers run the service in the foreground, so it is not bound here
                if (!(manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") ||
                        manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") ||
                        manufacturer.equalsIgnoreCase("huawei"))) {
                    bindService(new Intent(getBaseContext(), BeaconServices.class), mConnections, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Publishes the bound BeaconServices to ShareIBeaconInfo so stopBeaconServie can reach the
     * instance later, even from another activity.
     */
    public ServiceConnection mConnections = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires BeaconServices to return its LocalBinder from onBind.
            BeaconServices.LocalBinder binder = (BeaconServices.LocalBinder) service;
            beaconServices = binder.getService();
            if (beaconServices != null) {
                ShareIBeaconInfo.INSTANCE.setBeaconServices(beaconServices);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            beaconServices = null;
        }

    };

    /**
     * Sets up session data, push tags, beacon scanning, permissions, the toolbar buttons and the
     * drawer, then shows the homepage and handles any launch extras. Beacon services start only
     * when "beacon_status" is "on" and stop otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Any exception from this call is caught and printed, so onCreate always continues.
            GCPRestriction.main();
        }catch(Exception e){
            e.printStackTrace();
        }
        System.gc();
        context = this;
        // sInstance must be assigned before the next line, because that line reaches the
        // preferences through getInstance(); in the other order it would dereference null.
        sInstance = this;
        preferences = getInstance().getSharedPreferences("Login", Context.MODE_PRIVATE);

        pDialog = new ProgressDialog(this);
        // Holds a non-cancellable dialog even before any request, so later checks on pDialog do
        // not hit null.
        pDialog.setCancelable(false);

        // Every value falls back to "" when the key is missing, so a logged-out user leaves
        // user_id empty and the push-channel block below is skipped.
        user_id = preferences.getString("user_id", "");
        shop_id = preferences.getString("shop_id", "");
        shop_name = preferences.getString("shop_name", "");

        // Load the logged-in user's details
        email = preferences.getString("email","");
        password = preferences.getString("password","");
        username = preferences.getString("username","");
        name = preferences.getString("name","");
        ProfilePic = preferences.getString("img","");
        Log.i("Log", "profilr: " + ProfilePic);

        Log.i("log", "user_id" + user_id);

        /* add Channal ID */
        if (user_id != null && !user_id.equalsIgnoreCase("")) {
            // A logged-in user is always tagged with the shared "all" tag before the channel id is
            // saved, so pushes sent to that tag reach them even before they pick message groups.
            UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
            String channelId = UAirship.shared().getPushManager().getChannelId();
            // The dialog shown here is handed to URLs.saveChannelId together with the channel id
            // and user id.
            pDialog = ProgressDialog.show(this, null, "Please wait ...", true);
            URLs.saveChannelId(this, channelId, user_id, pDialog);
        }

        // Beacon settings come from the "Login" preferences; only the exact value "on" (any case)
        // enables the wizard, the battery screens and the services.
        beaconStatus = preferences.getString("beacon_status", "");
        String beaconId = preferences.getString("beacon_appid", "");
        String beaconToken = preferences.getString("beacon_apptoken", "");

        if (beaconStatus.equalsIgnoreCase("on")) {
            callRequirementsWizardFactory(beaconId, beaconToken);
        }
        // Runtime permissions exist only from API 23, so older devices skip the storage permission
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        // check auto start enabled or not for manufacturers
        if (beaconStatus.equalsIgnoreCase("on")) {
            appAutoRestart();
        }

        // img_back sits inside the toolbar layout, so it is looked up on mToolbar rather than on
        // the activity.
        mToolbar = findViewById(R.id.toolbar);
        img_back = mToolbar.findViewById(R.id.img_back);

        setting_btn = findViewById(R.id.setting);
        refresh_pdflist = findViewById(R.id.refresh_pdflist);
        refresh_jsonfeed = findViewById(R.id.refresh_jsonfeed);
        // Refresh for the gallery/news view: builds a new News_TabFragment and titles it with the
        // news_feed string.
        refresh_pdflist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new News_TabFragment();
                replaceFragment(fragment, getString(R.string.news_feed));

            }
        });

        refresh_jsonfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh MainActivity on top of this one; its onCreate reloads
                // preferences, reruns setup and repoints sInstance.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // Opens the message-group picker with the groups the user saved earlier; when no groups
        // are loaded it shows a toast and re-adds the "all" push tag instead.
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> selectedIds = new ArrayList<>();
                ArrayList<String> selected_MessageList;
                SharedPreferences dataprefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
                String selected_message_id = dataprefs.getString("checked_message_newlist", "");
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // The saved selection is a JSON list of strings; Gson returns null for an empty
                // string, so with nothing saved selectedIds stays empty.
                selected_MessageList = new Gson().fromJson(selected_message_id, type);

                if (selected_MessageList != null && selected_MessageList.size() > 0) {
                    selectedIds = new ArrayList<>(selected_MessageList);
                }
                // Methods.message_array is filled by getMessageGroup, so the dialog is offered
                // only after a server response has supplied at least one group.
                if (Methods.message_array != null && Methods.message_array.length > 0) {
                    pDialog = ProgressDialog.show(context, null, "Please wait ...", true);
                    Methods.showMessageGroupDialog(MainActivity.this, pDialog, Methods.message_array, selectedIds, Methods.special_message_array);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.no_message_group), Toast.LENGTH_LONG).show();
                    UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
                }
            }
        });

        session = new SessionManager(this);
        setSupportActionBar(mToolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment must exist in activity_main; setUp wires it to the drawer layout and
        // toolbar, and setDrawerListener routes taps back to this activity.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        // The homepage fragment is added before any launch extras are processed, so a requested
        // section replaces it rather than sitting under it.
        setInfo();

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("STARTUP") != null) {

                // When launched with a "STARTUP" extra the activity finishes itself 12000 ms (12
                // seconds) later, whatever the user is doing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                    }
                }, 12000);
            }

            // A launch intent can name the section to open; a missing "fragment" extra passes
            // null, which skips the Homepage branch and falls through to the key-based checks.
            displayView(getIntent().getExtras().getString("fragment"));
        }

        // Read again here so the value is current after the wizard and permission steps above.
        beaconStatus = preferences.getString("beacon_status", "");
        Log.e(TAG, "beaconStatus :---1:- " + beaconStatus);

        // initPermission starts BeaconServices once ACCESS_COARSE_LOCATION is granted.
        if (beaconStatus.equalsIgnoreCase("on")) {
            Log.e(TAG, "----- start BeaconServices 1======= ");
            initPermission();
        } else {
            Log.e(TAG, "----- stop BeaconServices 1======= ");
            // When beacons are off, a running BeaconServices is stopped; if it is not running
            // nothing happens.
            stopBeaconServie();
        }
    }



    /**
     * Called from onCreate and after the storage permission is granted; below API 23 the location
     * check always passes, so the services start at once.
     */
    public void initPermission() {
        // starts the beacon service when the location permission is granted
        if (checkLocationPermissionGranted()) {
            startBgService();
        }
    }

    /**
     * Returns true below API 23, where permissions are granted at install; otherwise reflects only
     * ACCESS_COARSE_LOCATION.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Process JSON Response
     */
    public void getMessageGroup(JSONObject response) {
        // The current selection is loaded first so that an automatic dialog opened below can
        // pre-check what the user chose before.
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String selected_message_id = prefs.getString("checked_message_newlist", "");
        ArrayList<String> selectedIds;
        ArrayList<String> selected_MessageList;
        Type type = new TypeToken<List<String>>() {
        }.getType();
        selected_MessageList = new Gson().fromJson(selected_message_id, type);

        selectedIds = new ArrayList<>();

        if (selected_MessageList != null && selected_MessageList.size() > 0) {
            selectedIds = new ArrayList<>(selected_MessageList);
        }

        // The special-groups map is rebuilt from scratch on each response; a parse error leaves
        // the previous Methods.special_message_array in place.
        if (response.has("message_special_groups")) {
            try {
                JSONArray msgSpecialGroupsJSONArray = response.getJSONArray("message_special_groups");
                HashMap<String, String> specialMsgSet = new HashMap<>();

                // An empty or null "message_special_groups" array resets the map to empty instead
                // of keeping old entries.
                if (msgSpecialGroupsJSONArray != null && msgSpecialGroupsJSONArray.length() > 0) {
                    for (int i = 0; i < msgSpecialGroupsJSONArray.length(); i++) {
                        // Each inner array is keyed by its first element. The last write
                        // wins, so ["a","b","c"] leaves a→c. An empty inner array adds
                        // nothing, and a later group with the same first element overwrites an
                        // earlier one.
                        JSONArray specialMsgGroup = msgSpecialGroupsJSONArray.getJSONArray(i);
                        for (int k = 0; k < specialMsgGroup.length(); k++) {
                            specialMsgSet.put(specialMsgGroup.getString(0), specialMsgGroup.getString(k));
                        }
                    }
                    Methods.special_message_array = specialMsgSet;
                    Log.e("Log", "special_messagegroup " + specialMsgSet.toString());
                } else {
                    Methods.special_message_array = new HashMap<String, String>();
                }

            } catch (Exception e) {
                Log.e("Log", "special_messagegroup " + e);
            }
        }

        // Group names are trimmed, so [" News ", "Sports"] becomes {"News", "Sports"} in
        // Methods.message_array.
        if (response.has("message_groups")) {
            try {
                JSONArray msgGroupsJSONArray = response.getJSONArray("message_groups");
                ArrayList<String> msgSet = new ArrayList<>();

                if (msgGroupsJSONArray != null && msgGroupsJSONArray.length() > 0) {
                    for (int i = 0; i < msgGroupsJSONArray.length(); i++) {
                        msgSet.add(msgGroupsJSONArray.getString(i).trim());
                    }

                    Methods.message_array = msgSet.toArray(new String[msgSet.size()]);

                    // The picker opens automatically only while "openFirst" is false or missing;
                    // once another part of the app stores true, the user must open it from the
                    // setting button.
                    boolean isOpenFirst = prefs.getBoolean("openFirst", false);
                    if (!isOpenFirst) {
                        pDialog = ProgressDialog.show(context, null, "Please wait ...", true);
                        Methods.showMessageGroupDialog(MainActivity.this, pDialog, Methods.message_array, selectedIds, Methods.special_message_array);
                    }

                } else {
                    // An empty "message_groups" array yields a zero-length array (msgSet is
                    // empty), and the user is tagged "all" so pushes still arrive.
                    Methods.message_array = new String[msgSet.size()];
                    UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
                }
            } catch (Exception e) {
                Log.e("log", "exception_messagegroup " + e);
            }
        } else {
            // With no "message_groups" key at all the user is also tagged "all".
            UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
        }
    }

    /**
     * Only on the five listed manufacturers: from API 23 it opens the battery-optimisation screen,
     * then, while the stored autoStartUp flag is still "true", it calls
     * Utils.startPowerSaverIntent.
     */
    private void appAutoRestart() {

        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") ||
                manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") ||
                manufacturer.equalsIgnoreCase("huawei")) {

            // The flag defaults to "true"; checkAutoStartUpApp stores "false", which stops the
            // power-saver intent from being launched on later starts.
            String autostart = Utils.getStringFromPref(context, getString(R.string.autoStartUp), "true");
            Intent intent = new Intent();
            String pkgName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If the app is already exempt, the general exemption list opens; otherwise the
                // per-package request opens with a "package:" URI built from this app's package
                // name.
                if (pm.isIgnoringBatteryOptimizations(pkgName)) {
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                } else {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + pkgName));
                }
                context.startActivity(intent);
            }
            if (autostart.equalsIgnoreCase("true"))
                Utils.startPowerSaverIntent(context);

        }
    }

    /**
     * Writes "false" to the autoStartUp flag first, so appAutoRestart stops calling
     * Utils.startPowerSaverIntent, then opens the manufacturer's auto-start settings screen by
     * explicit component name; on other manufacturers it only writes the flag.
     */
    public void checkAutoStartUpApp() {

        Utils.setStringToPref(context, getString(R.string.autoStartUp), "false");

        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("Honor")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("huawei")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE against the activity returned by getInstance, which onCreate
     * has already assigned.
     */
    protected boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(
                getInstance(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        );

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    protected void requestPermission() {
        Log.e(TAG, "requestPermission");
        // When the system says a rationale should be shown, only a toast appears and no request is
        // made, so onRequestPermissionsResult does not run on that path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new
                                String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Request_Permission);
            }
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int Request_Permission = 100;

    /**
     * Only a storage-permission grant is handled; it re-reads "beacon_status" and then starts the
     * beacon services (still subject to the location check) or stops them.
     */
    @Override
    public void onRequestPermissionsResult(int code,
                                           String[] permissions, int[] grants) {
        Log.e(TAG, "onRequestPermissionsResult");
        switch (code) {
            case Request_Permission:

                // grants is empty when the request was interrupted, so the length check comes
                // before reading grants[0].
                if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
                    beaconStatus = preferences.getString("beacon_status", "");
                    Log.e(TAG, "beaconStatus :---2:-- " + beaconStatus);
                    if (beaconStatus.equalsIgnoreCase("on")) {
                        Log.e(TAG, "----- start BeaconServices 2======= ");
                        initPermission();
                    } else {
                        Log.e(TAG, "----- stop BeaconServices 2======= ");
                        stopBeaconServie();
                    }
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Shows the dialog only when both the GPS and network providers are disabled; with either
     * enabled it does nothing.
     */
    public void OnLocation() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Location Permission");
            dialog.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The positive button opens the system location settings; nothing here checks
                    // the result afterwards.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            dialog.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The row position is only logged; navigation uses the text of the row's R.id.title view,
     * which displayView compares against "Homepage".
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        Log.i("Log", "onDrawerItemSelected : " + position);
        displayView(((TextView) view.findViewById(R.id.title)).getText().toString());

    }

    /**
     * Chooses what to open in this order: a "Homepage" title, the social key, the "gallery" key,
     * any section with login_required 1, and finally showFragment for everything else. The key and
     * login flag come from "Login" preferences, not from the title.
     */
    private void displayView(String title) {
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Food>>() {
        }.getType();
        Gson gson = new Gson();
        String key = prefs.getString("key", "");
        int login_required = prefs.getInt("login_required", 0);
        String subMenuList = prefs.getString("subMenuList", "");
        String member = prefs.getString("member", "0");
        String accesstoken = prefs.getString("access_token", "");
        List<Food> submenuList = gson.fromJson(subMenuList, type);

        String testurl = "";
        if (prefs.getString("url", "") != null) {
            testurl = prefs.getString("url", "");
        }
        // Checked first, so a Homepage title wins over whatever key is stored.
        if (title != null && title.equalsIgnoreCase("Homepage")) {
            Fragment fragment = new Info_Fragment();
            refresh_jsonfeed.setVisibility(View.VISIBLE);
            setting_btn.setVisibility(View.GONE);
            refresh_pdflist.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            replaceFragment(fragment, title);

        } else if (key.equalsIgnoreCase(getString(R.string.social))) {
            setting_btn.setVisibility(View.GONE);
            refresh_pdflist.setVisibility(View.GONE);
            refresh_jsonfeed.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            Fragment fragment = new Social_Fragment();
            replaceFragment(fragment, title);
        } else if(key.equalsIgnoreCase("gallery")){
            setting_btn.setVisibility(View.GONE);
            refresh_pdflist.setVisibility(View.VISIBLE);
            refresh_jsonfeed.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            if (!session.isLoggedIn()) {
                setting_btn.setVisibility(View.GONE);
                refresh_pdflist.setVisibility(View.GONE);
                refresh_jsonfeed.setVisibility(View.GONE);
                img_back.setVisibility(View.GONE);
                Fragment fragment = openLogin(title, key, getString(R.string.login));
                replaceFragment(fragment, getString(R.string.login));
            } else {
                validateAccessToken(accesstoken, key, getString(R.string.news_feed));
            }
        }else if (login_required == 1) {
            setting_btn.setVisibility(View.GONE);
            refresh_pdflist.setVisibility(View.GONE);
            refresh_jsonfeed.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            if (!session.isLoggedIn()) {
                setting_btn.setVisibility(View.GONE);
                refresh_pdflist.setVisibility(View.GONE);
                refresh_jsonfeed.setVisibility(View.GONE);
                img_back.setVisibility(View.GONE);
                Fragment fragment = openLogin(title, key, getString(R.string.login));
                replaceFragment(fragment, getString(R.string.login));
            } else {
                // member defaults to "0", so a user whose membership value was never stored is
                // refused and sent back to the homepage.
                if (member.equalsIgnoreCase("0")) {
                    Toast.makeText(this, getString(R.string.invalid_member), Toast.LENGTH_SHORT).show();
                    setInfo();
                } else {
                    validateAccessToken(accesstoken, key, title);
                }
            }
        } else {
            showFragment(title);
        }

    }

    /**
     * Hides all four toolbar buttons, then chooses the fragment from the stored key: the first
     * nine product keys prefer a submenu when "subMenuList" has entries, then (from product7 on) a
     * web view when a "url" is stored, then a built-in fragment. An unmatched key leaves fragment
     * null, and replaceFragment then does nothing.
     */
    public void showFragment(String title) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        Type type = new TypeToken<List<Food>>() {
        }.getType();
        Gson gson = new Gson();
        String key = prefs.getString("key", "");
        int login_required = prefs.getInt("login_required", 0);
        String subMenuList = prefs.getString("subMenuList", "");
        String member = prefs.getString("member", "0");
        String gallery = prefs.getString("gallery_admin", "");
        String accesstoken = prefs.getString("access_token", "");
        setting_btn.setVisibility(View.GONE);
        refresh_pdflist.setVisibility(View.GONE);
        refresh_jsonfeed.setVisibility(View.GONE);
        img_back.setVisibility(View.GONE);
        // Gson returns null for the empty default, so every submenu check tests for null before
        // size.
        List<Food> submenuList = gson.fromJson(subMenuList, type);
        String testurl = "";
        if (prefs.getString("url", "") != null) {
            testurl = prefs.getString("url", "");
        }
        // For product keys 1 to 6 there is no built-in fallback: without submenu entries a
        // Webview_Fragment always opens, with the back button shown.
        if (key.equalsIgnoreCase(getString(R.string.product1_key)) || key.equalsIgnoreCase(getString(R.string.product2_key)) ||
                key.equalsIgnoreCase(getString(R.string.product3_key)) || key.equalsIgnoreCase(getString(R.string.product4_key)) ||
                key.equalsIgnoreCase(getString(R.string.product5_key)) || key.equalsIgnoreCase(getString(R.string.product6_key))) {
            if (submenuList != null && submenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                args.putString("submenu_header", title);
                fragment.setArguments(args);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }

        } else if(key.equalsIgnoreCase("gallery")){
            refresh_pdflist.setVisibility(View.VISIBLE);
            fragment = new News_TabFragment();
            title = getString(R.string.news_feed);
        }
        else if (key.equalsIgnoreCase(getString(R.string.product7_key))) {

            if (submenuList != null && submenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                args.putString("submenu_header", title);
                fragment.setArguments(args);
            } else if (!testurl.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                fragment = new HappyMeter_Fragment();
            }
        } else if (key.equalsIgnoreCase(getString(R.string.product8_key))) {
            if (submenuList != null && submenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                args.putString("submenu_header", title);
                fragment.setArguments(args);
            } else if (!testurl.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                // Chat without a URL needs a session; a logged-out user gets Log_in with page
                // "Chat" so the login screen knows where the user was heading.
                if (!session.isLoggedIn()) {

                    fragment = new Log_in();
                    args.putString("page", "Chat");
                    fragment.setArguments(args);
                    title = "Login";
                } else {
                    fragment = new Chat_Fragment();
                }
            }
        } else if (key.equalsIgnoreCase(getString(R.string.product9_key))) {
            if (submenuList != null && submenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                args.putString("submenu_header", title);
                fragment.setArguments(args);
            } else if (!testurl.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                fragment = new Aboutus_Fragment();
            }
        } else if (key.equalsIgnoreCase(getString(R.string.product10_key))) {
            if (submenuList != null && submenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                args.putString("submenu_header", title);
                fragment.setArguments(args);
            } else if (!testurl.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                fragment = new Location_Fragment();
            }
        } else if (key.equalsIgnoreCase(getString(R.string.notification))) {
            // The notification section is the only branch that shows the setting button, which
            // opens the message-group picker.
            setting_btn.setVisibility(View.VISIBLE);
            if (!testurl.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                fragment = new New_NotificationFragment();
            }
        } else if (key.equalsIgnoreCase("livestreaming")) {
            fragment = new StreamingFragment();
        } else if (key.equalsIgnoreCase("songrequest")) {
            fragment = new SongRequestFragment();
            title= "Add Request";
        }
        replaceFragment(fragment, title);
    }

    /**
     * Packs the target page, its key and a display name into the login fragment's arguments; the
     * caller must still place it with replaceFragment.
     */
    public Fragment openLogin(String page, String key, String keyname) {
        Fragment fragment = new Log_in();
        Bundle args = new Bundle();
        args.putString("page", page);
        args.putString("key_value", key);
        args.putString("keyname", keyname);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses add with addToBackStack rather than replace, so Back removes the login screen and shows
     * the submenu again.
     */
    public void openLoginSubmenu(Food model) {
        Fragment login = new Log_in();
        Bundle args = new Bundle();
        args.putSerializable("submenu_model", model);
        login.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_body, login);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(getString(R.string.login));

    }
    /**
     * Replaces without adding to the back stack, so Back from these screens reaches
     * onBackPressed's drawer or quit handling; a null fragment changes neither the container nor
     * the title.
     */
    public void replaceFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Pops the top back-stack entry first, so opening one submenu page after another keeps a
     * single entry: with one entry it is popped, then the new page is pushed, leaving the count at
     * 1.
     */
    public void replaceSubMenuFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        if (fragment != null) {
            // Overwrites any arguments already set on the fragment, leaving only "submenu_header".
            Bundle args = new Bundle();
            args.putString("submenu_header", title);
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }


    /**
     * Goes through getInstance, so it sets the title on the most recently created MainActivity
     * rather than necessarily on this one.
     */
    public void setCustomActionBar(String header) {
       MainActivity.getInstance().getSupportActionBar().setTitle(header);
    }

    /**
     * Dispatches on the submenu type, ignoring case: "url" and "pdf" go through appendUrlForPdf,
     * "cms" and "audio" open their own activities, "xml" only shows a toast, and any other type
     * does nothing.
     */
    public void showSubmenu(Food model) {
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        int add_to_news_room = model.getAdd_to_news_room();
        String username = prefs.getString("username", "");

        if (model.getSubmenu_type().equalsIgnoreCase("url")) {
            if (add_to_news_room == 1) {
                String url = encodeUrl(model.getUrls()) + "?username=" + username;
                appendUrlForPdf(url, model.getSubmenu_title(), this);

            } else {
                appendUrlForPdf(encodeUrl(model.getUrls()), model.getSubmenu_title(), this);
            }

        } else if (model.getSubmenu_type().equalsIgnoreCase("pdf")) {
           // For pdf items the stored path is relative, so it is joined to URLs.BASE_URL with a
           // "/" before being normalised.
           appendUrlForPdf(encodeUrl(URLs.BASE_URL+"/"+model.getUrls()), model.getSubmenu_title(),this);

        } else if (model.getSubmenu_type().equalsIgnoreCase("cms")) {
            showCmsData(model.getCmsdata(), model.getSubmenu_title());

        } else if (model.getSubmenu_type().equalsIgnoreCase("audio")) {
            showAudioView(model.getAudioUrl(),model.getSubmenu_title());
        }else if (model.getSubmenu_type().equalsIgnoreCase("xml")) {
            Toast.makeText(this, "Under development", Toast.LENGTH_LONG).show();
        }
    }

    public void appendUrlForPdf(final String url, final String title, Context context) {

        // The suffix runs from the last '.' to the end, so the URL must contain a '.'; without
        // one, substring(-1) throws. "…/docs/report.pdf" gives ".pdf"; ".pdf", ".xls" and ".doc" go
        // to URLs.createDir. Any other suffix opens in SubMenu_Webview_Activity.
        String fileType = url.substring(url.lastIndexOf("."));

        // Slashes are removed so the title can be used as a file name: "Term 1/2" becomes "Term
        // 12".
        final String filename = title.replace("/", "");

        if (fileType.equalsIgnoreCase(".pdf") || fileType.equalsIgnoreCase(".xls") || fileType.equalsIgnoreCase(".doc")) {
            URLs.createDir(url, filename,context);
            Log.i("log", "pdfurl" + url);
        } else {
            showWebView(url, title);
            Log.i("log", "webviewurl" + url);
        }
    }

    /**
     * Reverses three form-encoding artefacts: "a+b%2Fc%3Ad" becomes "a%20b/c:d". Each replace is
     * independent, and no other escapes are touched.
     */
    private String encodeUrl(String url) {
        String encodedUrl;
        encodedUrl = url.replace("+", "%20");
        encodedUrl = encodedUrl.replace("%2F", "/");
        encodedUrl = encodedUrl.replace("%3A", ":");
        return encodedUrl;
    }

    private String encodePdfUrl(String Url) {
        String encodedUrl;
        String url=URLs.getBaseUrl() + "/";
        encodedUrl = Url.replace("+", "%20");
        encodedUrl = encodedUrl.replace("%2F", "/");
        encodedUrl = encodedUrl.replace(":", "%3A");
        return url + encodedUrl;
    }





    /**
     * Passes the submenu's stored CMS content under the "cmsdata" extra together with the title.
     */
    private void showCmsData(String Url, String title) {
        Intent intent = new Intent(this, SubMenu_Cms_Activity.class);
        intent.putExtra("cmsdata", Url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Also saves the URL and title to "Login" preferences; showFragment later reads that same
     * "url" value to decide whether a section opens as a web view.
     */
    private void showWebView(String Url, String title) {
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("url", Url);
        editor.putString("title", title);
        editor.apply();

        Intent intent = new Intent(this, SubMenu_Webview_Activity.class);
        intent.putExtra("url", Url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Like showWebView, the URL and title are saved to preferences and also passed as extras, here
     * to SubMenu_Audio_Activity.
     */
    private void showAudioView(String Url, String title) {
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("url", Url);
        editor.putString("title", title);
        editor.apply();

        Intent intent = new Intent(this, SubMenu_Audio_Activity.class);
        intent.putExtra("url", Url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Stops the service only when it is running and ShareIBeaconInfo holds its instance;
     * otherwise nothing happens.
     */
    public void stopBeaconServie() {
        if (isMyBgServiceRunning()) {
            if (ShareIBeaconInfo.INSTANCE.getBeaconServices() != null) {
                Log.e(TAG, "-------not null service 3----");
                ShareIBeaconInfo.INSTANCE.getBeaconServices().stopForegroundService();
            }
        } else {
            Log.e(TAG, "----- BeaconServices not running 3======= ");
        }
    }

    /**
     * Looks for the file in a "pdf" folder at the root of external storage and shares it through
     * the FileProvider authority "<package>.fileprovider" with read permission granted; any
     * failure, such as a path the provider does not cover or no viewer app, is printed and the
     * method returns.
     */
    public void showPdf(String fileName) {
        try {
            Log.i("Log", "pdf: " + fileName);
            File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
            PackageManager packageManager = getPackageManager();
            Intent testIntent = new Intent();
            testIntent.setAction(Intent.ACTION_VIEW);
            testIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf");
            testIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            testIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(testIntent);
        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
        }
    }

    /**
     * Uses add, not replace, so the homepage is layered into container_body;
     * commitAllowingStateLoss lets it run from network callbacks even after the activity state has
     * been saved.
     */
    public void setInfo() {
        refresh_jsonfeed.setVisibility(View.VISIBLE);
        Fragment fragment = new Info_Fragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container_body, fragment);
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Homepage");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is cleared every time the activity stops, including when it only goes to the
        // background.
        URLs.deleteCache(this.getApplicationContext());
        Log.i("LOG", "stop: ");
    }

    /**
     * Back first pops a back-stack entry, then closes an open drawer, and only then asks whether
     * to quit.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // popBackStack is asynchronous, so this count still includes the entry being popped:
            // with two entries the count reads 2 and the stored header is shown; with one it reads
            // 1 and the title becomes "Info".
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 && header != null && !header.equalsIgnoreCase("")) {
                getSupportActionBar().setTitle(header);
            } else {
                getSupportActionBar().setTitle("Info");
            }
            // After any pop the drawer highlight returns to the first row.
            drawerFragment.mAdapter.setSelectedItem(0);
            drawerFragment.mAdapter.notifyDataSetChanged();

        } else if (drawerFragment.mDrawerLayout.isDrawerOpen(drawerFragment.containerView)) {
            drawerFragment.mDrawerLayout.closeDrawer(drawerFragment.containerView);
        } else {
            backButtonHandler();
        }

    }

    private void backButtonHandler() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Are You Sure You Want To Quit?");
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();

            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for a password with a masked 200-pixel-wide field and sends it for this shop. The flag
     * recording that the pop-up was shown is saved before the dialog appears, so it stays set even
     * if the user cancels.
     */
    public void showNotificationPopUp(final String shopId) {
        final SharedPreferences.Editor privateEdit = preferences.edit();
        privateEdit.putBoolean("isNotificationPopUpShow", true);
        privateEdit.apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter Parent Password.");
        // The buttons get null listeners here and real ones in onShow; those do not close the
        // dialog on their own, so an empty entry can keep it open with a toast.
        builder.setPositiveButton("ok", null);
        builder.setNegativeButton("Cancel", null);
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                200, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button okButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String Password_att = input.getText().toString();
                        if (!input.getText().toString().equalsIgnoreCase("")) {
                            mAlertDialog.dismiss();
                            // This token is rebuilt on every tap from "SIGNIN_ENC|" plus the
                            // current timestamp. It must be assigned to encryptKey before
                            // validateParentPassword runs, because that method reads the field rather than
                            // taking it as an argument.
                            String value = "SIGNIN_ENC|" + URLs.Timestamps();
                            encryptKey = Encrypt_Decrypt.encrypt(value, URLs.KEY, URLs.IV);
                            Log.i("LOG", "encryptKey generated");
                            validateParentPassword(Password_att, shopId);

                        } else {
                            Toast toast = Toast.makeText(MainActivity.this, "Please enter code", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });

                Button cancelButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Cancel turns user notifications off and records buttonHide as false in the same
                // preferences editor.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        privateEdit.putBoolean("buttonHide", false);
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                        privateEdit.apply();

                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Posts shop_id and the password as a form body to VALIDATE_SHOP, passing the current
     * encryptKey as the access_token query value. A success of 1 enables notifications and
     * restarts the activity; any other value disables them. Network errors and malformed JSON are
     * only logged.
     */
    public void validateParentPassword(final String Password, final String shop_Id) {
        Log.i("Log", "validateParentPassword: " + shop_Id);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String URL = URLs.getBaseUrl() + URLs.VALIDATE_SHOP + "?access_token=" + encryptKey;
        final StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Log", "Respoce: " + response);
                        try {
                            JSONObject myResponse = new JSONObject(response);
                            int success = myResponse.getInt("success");
                            // success must be a JSON integer; getInt throws on a missing key,
                            // which the catch below logs without changing any setting.
                            if (success == 1) {
                                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("NotificationEnable", true);
                                editor.putBoolean("buttonHide", true);
                                editor.putBoolean("showNotificationButton", false);
                                editor.putBoolean("showNotificationMenu", true);
                                editor.apply();
                                getInstance().setInfo();

                                Toast toast = Toast.makeText(MainActivity.this, "Notification enabled successfully", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                              // A new MainActivity is started and this one finished, so the
                              // homepage and menu rebuild with the new notification flags.
                              Intent i = new Intent(MainActivity.this,MainActivity.class);
                              startActivity(i);
                              finish();
                            } else {
                                UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("NotificationEnable", false);
                                editor.putBoolean("buttonHide", false);
                                editor.putBoolean("showNotificationButton", true);
                                editor.putBoolean("showNotificationMenu", false);
                                MainActivity.getInstance().setInfo();
                                editor.apply();
                                Toast toast = Toast.makeText(MainActivity.this, "Notification disabled ", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            }
                        } catch (Exception e) {
                            Log.i("Log", "Exception: " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Log", "error : " + error);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", shop_Id);
                params.put("password", Password);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);

    }

    // Validates the stored access token before opening a protected section
    public void validateAccessToken(final String accesstoken, final String key, final String keyname) {
        // A fresh timestamped token is made on each call, so repeated navigations never reuse the
        // previous encryptKey.
        String value = "SIGNIN_ENC|" + URLs.Timestamps();
        encryptKey = Encrypt_Decrypt.encrypt(value, URLs.KEY, URLs.IV);
        Log.i("LOG", "encryptKey generated");

        final String id = preferences.getString("user_id", "");
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String URL = URLs.getBaseUrl() + URLs.VALIDATE_ACCESS_TOKEN + "?access_token=" + encryptKey;
        // Sends the stored user id and access token as form fields; the response decides between
        // showing the section and returning to login.
        final StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Log", "Respoce: " + response);
                        try {
                            JSONObject myResponse = new JSONObject(response);
                            String res = myResponse.getString("success");
                            // Android's JSONObject.getString turns non-string values into text, so
                            // {"success":true} yields "true" and passes, while {"success":1}
                            // yields "1" and is treated as an invalid token.
                            if (res.equalsIgnoreCase("True")) {
                                showFragment(keyname);
                            } else {
                                Toast.makeText(MainActivity.this, R.string.invald_token, Toast.LENGTH_SHORT).show();
                                // On an invalid token the login fragment gets the section name as
                                // its page, so the original section can be reopened after signing
                                // in.
                                Fragment fragment = openLogin(keyname, key, getString(R.string.login));
                                replaceFragment(fragment, getString(R.string.login));
                            }
                        } catch (Exception e) {
                            Log.i("Log", "Exception: " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Log", "error : " + error);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("accesstoken", accesstoken);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);

    }

    /**
     * Like validateAccessToken, but the key argument itself is used as the access_token query
     * value, and a valid token opens the submenu item through showSubmenu.
     */
    public void validateSubmenuAccessToken(final Food model, final String accesstoken, final String key) {

        final String id = preferences.getString("user_id", "");
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String URL = URLs.getBaseUrl() + URLs.VALIDATE_ACCESS_TOKEN + "?access_token=" + key;
        final StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Log", "Respoce: " + response);
                        try {
                            JSONObject myResponse = new JSONObject(response);
                            String res = myResponse.getString("success");
                            if (res.equalsIgnoreCase("True")) {
                                // Token is valid, open submenu
                                showSubmenu(model);
                            } else {
                                Toast.makeText(MainActivity.this, R.string.invald_token, Toast.LENGTH_SHORT).show();
                                // The login fragment gets the submenu model's key, with the login
                                // string as both page and display name.
                                Fragment fragment = openLogin(getString(R.string.login), model.getKey(), getString(R.string.login));
                                replaceFragment(fragment, getString(R.string.login));
                            }
                        } catch (Exception e) {
                            Log.i("Log", "Exception: " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Log", "error : " + error);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("accesstoken", accesstoken);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);

    }


    /**
     * Unbinds both service connections while still in a try block, so a failure to unbind is
     * logged and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {

                String manufacturer = android.os.Build.MANUFACTURER;
                if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") ||
                        manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") ||
                        manufacturer.equalsIgnoreCase("huawei")) {
                    if (mConnections != null)
                        unbindService(mConnections);
                } else {
                    try {
                        if (mConnections != null)
                            unbindService(mConnections);
                        Log.e(TAG, "unbind service");
                    } catch (Exception exe) {
                        Log.e(TAG, "exe : " + exe.getMessage());
                    }
                }

            } else {
                try {
                    if (mConnections != null)
                        unbindService(mConnections);
                    Log.e(TAG, "unbind service");
                } catch (Exception exe) {
                    Log.e(TAG, "exe : " + exe.getMessage());
                }
            }
            if (mConnectionsBluetooth != null)
                unbindService(mConnectionsBluetooth);
        } catch (Exception e) {
            Log.e(TAG, " OnDestroy ");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs the Estimote requirements wizard, which checks things such as Bluetooth and location on
     * the device. When all are met it records BeaconScanPermission in the "beacon" preferences and
     * stores the beacon id and token; missing requirements and errors are only logged.
     */
    public void callRequirementsWizardFactory(String beaconId, String beaconTocken) {
        RequirementsWizardFactory.createEstimoteRequirementsWizard().fulfillRequirements(
                this,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Log.d("app", "requirements fulfilled");
                        getSharedPreferences("beacon", MODE_PRIVATE).edit().putBoolean("BeaconScanPermission", true).apply();
                        enableBeaconNotifications(beaconId, beaconTocken);
                        // These callbacks implement Kotlin function types returning Unit, so Java
                        // returns null here.
                        return null;
                    }
                },
                new Function1<List<? extends Requirement>, Unit>() {
                    @Override
                    public Unit invoke(List<? extends Requirement> list) {
                        Log.e("app", "requirements missing: " + list);
                        return null;
                    }
                },
                new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        Log.e("app", "requirements error: " + throwable);
                        return null;
                    }
                });
    }

    private void doWorkManger() {
        Log.e(TAG, " call doWorkManager");
        PeriodicWorkRequest request = new PeriodicWorkRequest
                .Builder(MyWorker.class, 1, TimeUnit.MINUTES).build();
        WorkManager
                .getInstance()
                .enqueue(request);
    }

    /**
     * Scans the running services for BeaconServices by class name; any exception from the system
     * call is swallowed and treated as not running.
     */
    public boolean isMyBgServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BeaconServices.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    //bluetooth background service

    public void startBGServiceForBluetooth() {
        // Does nothing below API 26, so on older devices backgroundBTService stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyServiceRunningBluetooth()) {
                Log.e("startBGService()", "Go For create and binding service");
                Intent fullIntent = new Intent(getBaseContext(), BackgroundBTService.class);
                startService(fullIntent);
                // Starting as well as binding keeps the service alive after the activity unbinds;
                // when it is already running it is only bound.
                bindService(fullIntent, mConnectionsBluetooth, Context.BIND_AUTO_CREATE);
            } else {
                bindService(new Intent(getBaseContext(), BackgroundBTService.class), mConnectionsBluetooth, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Same scan as isMyBgServiceRunning, but for BackgroundBTService.
     */
    public boolean isMyServiceRunningBluetooth() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BackgroundBTService.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    //Alert options
    private Menu menu = null;

    /**
     * The menu is kept because EnableAlerts reads the alert item in its response callback.
     * onPrepareOptionsMenu, which runs after this, sets that item's title from the stored "alert" value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // Account values are re-read on every tap, so the profile screen gets whatever is stored
         // now rather than what onCreate saw.
         user_id = preferences.getString("user_id", "");

        email = preferences.getString("email","");
        password = preferences.getString("password","");
        username = preferences.getString("username","");
        name = preferences.getString("name","");
        ProfilePic = preferences.getString("img","");

        int id = item.getItemId();
        switch (id) {
            case R.id.menuLogout:
                URLs.Logout(MainActivity.this);
                return true;


            case R.id.menualert:
                // The item's title holds the toggle state: reading alert_on sends 1 to turn alerts
                // on, any other title sends 0.
                if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.alert_on))) {
                    EnableAlerts(1);

                } else {
                    EnableAlerts(0);
                }

                return true;

            case R.id.menuProfile:
                Intent intent = new Intent(MainActivity.this, Update_Profile.class);
                //To pass user data to Update_Profile Intent
                intent.putExtra("userName",username);
                intent.putExtra("email",email);
                intent.putExtra("password",password);
                intent.putExtra("name",name);
                intent.putExtra("userId",user_id);
                intent.putExtra("profilePic",ProfilePic);
                Log.i("Log", "profilr: " + ProfilePic);
                startActivity(intent);
                return true;

            case R.id.menuRemoveContent:
                // Deletes each file directly inside the "Video" folder at the root of external
                // storage, then the folder itself; the success toast shows whatever the delete
                // results were.
                File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video");
                if (fileDir.isDirectory()) {
                    File[] fileName = fileDir.listFiles();
                    for (File file : fileName) {
                        file.delete();
                    }
                }
                fileDir.delete();
                Toast.makeText(MainActivity.this, "Remove Content Successfully", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * An empty stored "alert" means alerts have never been toggled, so the item offers alert_on;
     * otherwise the stored title is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String alert = preferences.getString("alert", "");
        if (alert.equalsIgnoreCase("")) {
            MenuItem item = menu.findItem(R.id.menualert);
            item.setTitle(getString(R.string.alert_on));

        } else {
            MenuItem item = menu.findItem(R.id.menualert);
            item.setTitle(alert);
        }


        super.onPrepareOptionsMenu(menu);
        return true;
    }

    private ProximityObserver.Handler observationHandler;
    public EstimoteCloudCredentials cloudCredentials;


    /**
     * alert is sent as the "alert" field: 1 when the menu reads alert_on, 0 otherwise. The request
     * cache is cleared before sending.
     */
    private void EnableAlerts(int alert) {

        // The editor is created here and captured by the response callback, which writes the new
        // title only after a confirmed success.
        final SharedPreferences.Editor editor = preferences.edit();
        String value = "SIGNIN_ENC|" + URLs.Timestamps();
        encryptKey = Encrypt_Decrypt.encrypt(value, URLs.KEY, URLs.IV);
        Log.i("LOG", "encryptKey generated");

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        pDialog = ProgressDialog.show(this, null, "Please wait ...", true);
        pDialog.show();

        // The registration endpoint gets the fresh encryptKey as its access_token query value.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.REGISTRATION() + "?access_token=" + encryptKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int success = jsonObj.getInt("success");

                            // The server's "message" string is shown on both success and failure;
                            // a missing "message" throws JSONException, which the catch handles by
                            // closing the dialog.
                            if (success == 1) {
                                String message = jsonObj.getString("message");
                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();

                            } else {
                                String message = jsonObj.getString("message");
                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                            // The stored title flips only when the server confirms the change.
                            // Sending 1 while the title read alert_on stores alert_off.
                            // commit() writes it synchronously before the menu is rebuilt.
                            if (success == 1) {
                                if (menu.findItem(R.id.menualert).getTitle().toString().equalsIgnoreCase(getString(R.string.alert_on))) {
                                    editor.putString("alert", getString(R.string.alert_off));
                                } else {
                                    editor.putString("alert", getString(R.string.alert_on));

                                }
                                editor.commit();
                                // Rebuilding the menu runs onPrepareOptionsMenu again, which picks
                                // up the title just committed.
                                invalidateOptionsMenu();
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Log", "Exception: " + e.toString());
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures close the dialog, show the error text and leave the stored alert
            // title unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // shop_name and shop_id come from onCreate, while user_id was refreshed in
                // onOptionsItemSelected just before this call.
                params.put("user_id", user_id);
                params.put("shop", shop_name);
                params.put("alert", String.valueOf(alert));
                params.put("appid", shop_id);

                return params;
            }
        };

        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);


    }






}
