/*
 * Robolectric tests of the launch path. With a network, the Check_Network launcher finishes and
 * hands over to MainActivity, which opens on Info_Fragment under the title "Homepage". With no
 * active network, the launcher stays open and shows a toast, and its settings button opens the
 * wireless settings.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.Utils.Check_Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPassesToMainActivityShowingTheHomepage() {
        Check_Network launcher = Robolectric.buildActivity(Check_Network.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Building MainActivity from the recorded intent starts it the way the launcher asked,
        // since Robolectric only records started activities and does not launch them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Info_Fragment);
        assertEquals("Homepage", main.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutNetworkTheLauncherStaysAndOffersTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what makes the launcher see no connection. It must be set
        // before the activity is built, because the check runs during setup: the toast is already
        // there when setup returns.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Check_Network launcher = Robolectric.buildActivity(Check_Network.class).setup().get();
        assertEquals(context.getString(R.string.network_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
        // getNextStartedActivity removes the intent it returns, so null here means nothing was
        // started, and the later call sees only the intent from the button.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());

        launcher.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }
}
