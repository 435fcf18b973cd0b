package com.belbetix.fusefm;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.Utils.URLs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Server;

/**
 * Runs each test against a fresh stand-in server on a free port, which the app's base_url then points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = new Server(0).start();
        URLs.BASE_URL = server.url();
        // FileProvider keeps the roots it read, but each test has its own external storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's "Login" preferences. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0);
    }

    /** Taps the drawer's row with this label, once the configuration has listed it; returns the section shown. */
    protected static Fragment openFromDrawer(MainActivity main, String label) throws InterruptedException {
        ListView drawer = (ListView) main.drawerFragment.getView();
        waitFor(() -> row(drawer, label) >= 0);
        int position = row(drawer, label);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static int row(ListView drawer, String label) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((Food) drawer.getAdapter().getItem(i)).getName().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    protected static void logInThroughTheForm(Fragment form, String name, String password) {
        ((EditText) form.requireView().findViewById(R.id.username)).setText(name);
        ((EditText) form.requireView().findViewById(R.id.password)).setText(password);
        form.requireView().findViewById(R.id.login).performClick();
    }

    /** Runs the main looper until the condition holds (the server's replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
