/*
 * Shows the navigation drawer: one "Homepage" row at first, then the rows that loadConfiguration
 * fetches from the server and appends to the same list. setUp must be called with the activity's
 * DrawerLayout before the first tap, because a tap closes the drawer through mDrawerLayout and
 * containerView. A tap writes the row's key, login_required, subMenuList and url to the "Login"
 * preferences and then calls the FragmentDrawerListener, so the listener can read those values.
 * When the configuration arrives it may also start or stop beacons in MainActivity and rebuild an
 * Info_Fragment that is already showing.
 */
package com.belbetix.fusefm.Drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.estimote.NotificationsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: "Homepage", then the menu of the app's configuration, which it loads from the server.
 * A tap stores what MainActivity routes by (prefs key, login_required, subMenuList, url) and hands the row on.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Serves as the log tag and as the Volley request tag for the configuration load.
     */
    private static final String TAG = FragmentDrawer.class.getSimpleName();

    /**
     * mDrawerLayout and containerView stay null until setUp runs, and a tap uses both.
     */
    public NavigationDrawerAdapter mAdapter;
    public DrawerLayout mDrawerLayout;
    public View containerView;
    /**
     * Stays null until setDrawerListener is called, and a tap checks for null before calling it.
     */
    private FragmentDrawerListener drawerListener;
    /**
     * The adapter is given this same list, so items appended here show once notifyDataSetChanged
     * is called.
     */
    private final List<Food> menu = new ArrayList<>();

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the ListView itself, so the inflated view is cast and returned
        // directly.
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        Food homepage = new Food();
        homepage.setName("Homepage");
        // The Homepage row's key is the R.string.info text, and loadConfiguration compares against
        // that same key to skip the server's own copy.
        homepage.setKey(getString(R.string.info));
        homepage.setImage("info");
        menu.add(homepage);
        mAdapter = new NavigationDrawerAdapter(getActivity(), menu);
        drawerList.setAdapter(mAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes menu directly, because the adapter shows menu in the same
                // order.
                Food item = menu.get(position);
                // The values are written and committed before the listener runs, and the
                // listener's routing reads them.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                editor.putString("key", item.getKey());
                editor.putInt("login_required", item.getLogin_required());
                // A null subMenuList or url is stored as "", so readers get an empty string rather
                // than nothing.
                editor.putString("subMenuList", item.getSubMenuList() == null ? "" : item.getSubMenuList());
                editor.putString("url", item.getUrls() == null ? "" : item.getUrls());
                editor.commit();
                // Moves the activated mark to the tapped row, then redraws the list so the old row
                // loses it.
                mAdapter.setSelectedItem(position);
                mAdapter.notifyDataSetChanged();
                mDrawerLayout.closeDrawer(containerView);
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(view, position);
                }
            }
        });
        // Starts the configuration request; until it answers, the list holds only Homepage.
        loadConfiguration();
        return drawerList;
    }

    /**
     * fragmentId is the activity's view that holds this drawer, and it is the view closed on a
     * tap; the toggle links the toolbar's drawer button to drawerLayout, and syncState makes its
     * icon match the drawer's current state.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /** Loads the app's configuration: stores it and shows its menu after "Homepage". */
    private void loadConfiguration() {
        // A new token is built for each request by encrypting a fixed prefix plus
        // URLs.Timestamps() with the app's key and IV.
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        StringRequest request = new StringRequest(Request.Method.GET,
                URLs.DRIVER() + getString(R.string.json_id) + "&access_token=" + encryptKey,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The menu grows only when success is true and the message is exactly
                        // "data found"; any other answer leaves Homepage alone.
                        if (object.getBoolean("success") && object.getString("message").equals("data found")) {
                            SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
                            // The beacon status is read before saveConfig stores the new
                            // configuration, so it can be compared with the stored value
                            // afterwards to see whether it changed.
                            String beaconStatus = preferences.getString("beacon_status", "");
                            JSONArray array = object.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                // saveConfig stores each result object's configuration and returns
                                // its menu items, which are appended in order.
                                for (Food item : NotificationsManager.saveConfig(getActivity(), array.getJSONObject(i))) {
                                    if (!item.getKey().equals(getString(R.string.info))) { // "splash" is the Homepage, already the first row
                                        menu.add(item);
                                    }
                                }
                            }
                            // The list is redrawn once, after every result object has been added.
                            mAdapter.notifyDataSetChanged();
                            // The hosting activity must be MainActivity, because the cast fails
                            // otherwise.
                            MainActivity main = (MainActivity) getActivity();
                            // beacons switched on or off by the configuration go as MainActivity's start takes them
                            if (!preferences.getString("beacon_status", "").equalsIgnoreCase(beaconStatus)) {
                                if (preferences.getString("beacon_status", "").equalsIgnoreCase("on")) {
                                    main.callRequirementsWizardFactory(preferences.getString("beacon_appid", ""),
                                            preferences.getString("beacon_apptoken", ""));
                                    main.initPermission();
                                } else {
                                    main.stopBeaconServie();
                                }
                            }
                            // the Homepage shown before the configuration came shows its countdown now
                            if (main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Info_Fragment) {
                                main.replaceFragment(new Info_Fragment(), "Homepage");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the drawer stays as it was at
                        // that point.
                        Log.e(TAG, "configuration: " + e);
                    }
                }, error -> Log.e(TAG, "configuration: " + error));
        // Caching is off, so each load asks the server again.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
