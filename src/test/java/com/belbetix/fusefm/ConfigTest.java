/*
 * Tests how MainActivity loads the server's configuration at start: the values it stores in the
 * "Login" prefs, the drawer menu it builds, and how a drawer tap stores the chosen item and shows
 * its section. It also covers the homepage countdown that the configuration turns on or off.
 * startWithMenu waits until the drawer holds more than its single Homepage row, which marks a
 * loaded menu. shown runs pending fragment transactions so that the section just committed can be
 * found.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbetix.fusefm.Fragments.Aboutus_Fragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Modal.Food;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ConfigTest extends AppTestBase {

    private MainActivity startWithMenu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.drawerFragment.mAdapter.getCount() > 1);
        return main;
    }

    private static Food item(MainActivity main, int position) {
        return (Food) main.drawerFragment.mAdapter.getItem(position);
    }

    private static Object shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void startLoadsTheConfigurationIntoPrefsAndTheMenu() throws Exception {
        JsonObject config = server.state.getAsJsonObject("config");
        // The layout value gets a splash+ prefix, and the drawer must still be built from the
        // configured menu.
        config.addProperty("menu_layout", "splash+" + config.get("menu_layout").getAsString());
        MainActivity main = startWithMenu();
        assertEquals("7", prefs().getString("shop_id", ""));
        assertEquals("-70", prefs().getString("beacon_api_key", ""));
        assertEquals("Enable", prefs().getString("display_timer", ""));
        assertEquals(main.getPackageName(), prefs().getString("app_id", ""));

        assertEquals("Homepage", item(main, 0).getName());
        assertEquals("gallery", item(main, 1).getKey());
        assertEquals("News Feed", item(main, 1).getName());
        assertEquals(main.getString(R.string.product8_key), item(main, 8).getKey());
        assertEquals(1, item(main, 8).getLogin_required());
        // Homepage plus the configured items make eleven rows.
        assertEquals(11, main.drawerFragment.mAdapter.getCount());
    }

    @Test
    public void aConfigurationOfAnotherAppLeavesTheMenuAtHomepage() throws Exception {
        // A configuration with another json_id must be ignored: the drawer keeps only Homepage and
        // nothing reaches prefs.
        server.state.getAsJsonObject("config").addProperty("json_id", "another");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(300);
        // A condition that always holds just runs the main looper once, delivering any reply that
        // arrived during the sleep.
        waitFor(() -> true);
        assertEquals(1, main.drawerFragment.mAdapter.getCount());
        assertEquals("", prefs().getString("shop_id", ""));
    }

    @Test
    public void aDrawerTapStoresTheItemAndOpensItsSection() throws Exception {
        MainActivity main = startWithMenu();
        openFromDrawer(main, "Shows");
        assertEquals(main.getString(R.string.product1_key), prefs().getString("key", ""));
        assertTrue(prefs().getString("subMenuList", "").contains("Playlist"));
        assertTrue(shown(main) instanceof SubMenu_Fragment);

        openFromDrawer(main, "About Us");
        assertEquals(main.getString(R.string.product9_key), prefs().getString("key", ""));
        // The default "x" separates a value stored as empty from an absent key, so these checks
        // prove that About Us overwrote the values Shows had stored.
        assertEquals("", prefs().getString("subMenuList", "x"));
        assertEquals("", prefs().getString("url", "x"));
        assertEquals(0, prefs().getInt("login_required", -1));
        assertTrue(shown(main) instanceof Aboutus_Fragment);
        assertEquals("About Us", main.getSupportActionBar().getTitle());
    }

    @Test
    public void theHomepageShowsTheCountdownWhenTheConfigurationEnablesIt() throws Exception {
        server.state.getAsJsonObject("config").addProperty("timer_title", "Next show");
        MainActivity main = startWithMenu();
        shown(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timer_layout).getVisibility());
        assertEquals("Next show", ((TextView) main.findViewById(R.id.timer_txt)).getText().toString());
        assertNotEquals("", ((TextView) main.findViewById(R.id.day_text_value)).getText().toString());
        TextView seconds = main.findViewById(R.id.sec_text_value);
        openFromDrawer(main, "About Us");
        // The text is marked and two seconds pass; if it is unchanged, the countdown no longer
        // ticks after its page was replaced.
        seconds.setText("--");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the countdown stops with its page", "--", seconds.getText().toString());

        // Disabling the timer in the configuration must hide the countdown on the next start.
        server.state.getAsJsonObject("config").addProperty("display_timer", "Disable");
        main = startWithMenu();
        shown(main);
        assertEquals(View.GONE, main.findViewById(R.id.timer_layout).getVisibility());
    }
}
