/*
 * Robolectric tests that drive MainActivity through login, logout, the alert switch, profile
 * editing, the parent notification password, message-group push tags, and refresh, content removal
 * and quit. The helpers seed a logged-in user straight into prefs, imitate a drawer pick, and idle
 * the main looper so posted fragment and dialog work has run before assertions. Replies from the
 * test's server arrive asynchronously, so checks on them wait with waitFor, and server.state is
 * read back to confirm what the server stored.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.Fragments.Update_Profile;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.login.Log_in;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AccountTest extends AppTestBase {

    /**
     * setup runs create, start and resume, so the first page and the toolbar exist on return.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores the seed's user as a login would. */
    private static void logIn() {
        // No gallery_admin is stored here; the form login test can only see it from the server's
        // reply.
        prefs().edit().putString("user_id", "1").putString("access_token", "token-of-sam").putString("member", "1")
                .putString("username", "sam").putString("email", "sam@example.com").putString("password", "secret")
                .putString("name", "Sam Lee").putString("img", "").commit();
    }

    /** Picks a drawer item as the drawer does: its prefs, then the row holding its title. */
    private static void open(MainActivity main, String key, int loginRequired, String title) {
        // login_required 1 marks the section as protected, which sends a logged-out user to the
        // login form.
        prefs().edit().putString("key", key).putInt("login_required", loginRequired).putString("subMenuList", "")
                .putString("url", "").commit();
        TextView row = new TextView(main);
        row.setId(R.id.title);
        row.setText(title);
        main.onDrawerItemSelected(row, 1);
        // Runs the fragment transaction the pick posted, so shown sees the new page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in container_body is the page currently on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** The toolbar's options menu. */
    private static Menu menu(MainActivity main) {
        // Idling first lets the options menu be built; the visibility check fails fast if it was
        // not.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mToolbar.getMenu().findItem(R.id.menuLogout).isVisible());
        return main.mToolbar.getMenu();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject user() {
        // Read anew on each call, so assertions see the server's latest record for the first user.
        return server.state.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void loginThenTheProtectedSectionOpens() throws Exception {
        MainActivity main = start();
        open(main, "product8", 1, "Chat");
        assertTrue(shown(main) instanceof Log_in);
        assertEquals("Login", main.getSupportActionBar().getTitle());

        // The email is accepted in the username field; after the reply the form returns to the
        // section that was asked for.
        logInThroughTheForm(shown(main), "sam@example.com", "secret");
        waitFor(() -> shown(main) instanceof Chat_Fragment);
        assertEquals("Chat", main.getSupportActionBar().getTitle());
        assertEquals("token-of-sam", prefs().getString("access_token", ""));
        assertEquals("sam", prefs().getString("username", ""));
        // gallery_admin was never seeded, so this value can only have come from the login reply.
        assertEquals("1", prefs().getString("gallery_admin", ""));
        assertTrue(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void loginFormRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        MainActivity main = start();
        open(main, "product8", 1, "Chat");
        // An empty password is refused before any request, so its toast is there without waiting.
        logInThroughTheForm(shown(main), "sam", "");
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());

        logInThroughTheForm(shown(main), "sam", "guess");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing from the failed login is stored: user_id stays at its unset default.
        assertEquals("", prefs().getString("user_id", ""));
        assertTrue(shown(main) instanceof Log_in);
    }

    @Test
    public void invalidTokenOpensTheLoginForm() throws Exception {
        logIn();
        // A token the server rejects: the drawer pick checks it and falls back to the form with
        // the invalid-token toast.
        prefs().edit().putString("access_token", "expired").commit();
        MainActivity main = start();
        open(main, "product8", 1, "Chat");
        waitFor(() -> shown(main) instanceof Log_in);
        assertEquals(main.getString(R.string.invald_token), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsTheUserAndShowsTheHomepage() {
        logIn();
        MainActivity main = start();
        main.onOptionsItemSelected(menu(main).findItem(R.id.menuLogout));
        assertEquals("", prefs().getString("user_id", ""));
        assertEquals("", prefs().getString("access_token", ""));
        assertFalse(new SessionManager(main).isLoggedIn());
        // Logout finishes this activity and starts a new MainActivity, which is built from that
        // intent below to check that it opens on the homepage.
        assertTrue(main.isFinishing());

        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shown(next) instanceof Info_Fragment);
    }

    @Test
    public void alertSwitchesOnAndOffAndStaysOnFailure() throws Exception {
        logIn();
        MainActivity main = start();
        Menu menu = menu(main);
        // The title names the action: Alert On shows while the server holds 0, Alert Off while it
        // holds 1, and the alert pref keeps the same title text.
        assertEquals("Alert On", menu.findItem(R.id.menualert).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menualert));
        // The switch waits for the server; the pref flips only after the reply.
        waitFor(() -> "Alert Off".equals(prefs().getString("alert", "")));
        assertEquals("1", user().get("alert").getAsString());
        assertEquals("Alert Off", menu.findItem(R.id.menualert).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menualert));
        waitFor(() -> "Alert On".equals(prefs().getString("alert", "")));
        assertEquals("0", user().get("alert").getAsString());

        // An unknown user id makes the server refuse, and both the pref and the title keep their
        // previous value.
        prefs().edit().putString("user_id", "99").commit();
        main.onOptionsItemSelected(menu.findItem(R.id.menualert));
        waitFor(() -> "Please login first".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alert On", prefs().getString("alert", ""));
        assertEquals("Alert On", menu.findItem(R.id.menualert).getTitle().toString());
    }

    @Test
    public void profileIsSavedWithItsPicture() throws Exception {
        logIn();
        MainActivity main = start();
        main.onOptionsItemSelected(menu(main).findItem(R.id.menuProfile));
        // The profile screen is launched with the stored username as an extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("sam", intent.getStringExtra("userName"));

        Update_Profile profile = Robolectric.buildActivity(Update_Profile.class, intent).setup().get();
        // a picture from a source that gives no file path
        profile.findViewById(R.id.profile_pic).performClick();
        // The picker's result is faked with an android.resource Uri to a bundled drawable.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://" + profile.getPackageName() + "/" + R.drawable.new_image)));
        ((EditText) profile.findViewById(R.id.name)).setText("Sam Taylor");
        profile.findViewById(R.id.update).performClick();
        // Saving waits for the server, then closes the profile screen.
        waitFor(profile::isFinishing);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Sam Taylor", user().get("name").getAsString());
        assertEquals("Sam Taylor", prefs().getString("name", ""));
        String picture = prefs().getString("img", "");
        // The stored picture name matches the server's and names an uploaded image, so the picture
        // was sent with the form.
        assertEquals(user().get("img").getAsString(), picture);
        assertTrue(server.state.getAsJsonObject("images").has(picture));
    }

    @Test
    public void parentPasswordTurnsNotificationsOnOnlyWhenRight() throws Exception {
        prefs().edit().putString("shop_id", "7").commit();
        MainActivity main = start();
        main.findViewById(R.id.re_enter_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // With no code the dialog shows a toast and stays open for another try.
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) shadowOf(dialog).getView()).setText("1111");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The toast text, trailing space included, must match exactly; turning notifications off
        // reaches both UAirship and the NotificationEnable pref.
        waitFor(() -> "Notification disabled ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertFalse(prefs().getBoolean("NotificationEnable", true));

        // Reopening the prompt with the shop id and entering the other code turns them back on,
        // after which the activity finishes.
        main.showNotificationPopUp("7");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("2468");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertTrue(prefs().getBoolean("NotificationEnable", false));
    }

    @Test
    public void joinedMessageGroupsBecomePushTags() throws Exception {
        logIn();
        prefs().edit().putString("shop_id", "7").commit();
        MainActivity main = start();
        // With a user and a shop, startup opens the group picker by itself once the server
        // replies; no progress dialog may still be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // Startup also registered this device's push channel id with the server.
        assertEquals(UAirship.shared().getPushManager().getChannelId(), user().get("channel_id").getAsString());

        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 2 are checked; item 2 asks for a VIP password before the picker is
        // confirmed.
        shadowOf(picker).clickOnItem(0);
        shadowOf(picker).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter VIP Password", shadowOf(password).getMessage().toString());
        ((EditText) shadowOf(password).getView()).setText("vip");
        press(password, AlertDialog.BUTTON_POSITIVE);
        press(picker, AlertDialog.BUTTON_POSITIVE);

        // Picked groups become tags: News and VIP are set, the unpicked Events is not.
        assertTrue(UAirship.shared().getPushManager().getTags().contains("News"));
        assertTrue(UAirship.shared().getPushManager().getTags().contains("VIP"));
        assertFalse(UAirship.shared().getPushManager().getTags().contains("Events"));
        assertTrue(prefs().getBoolean("openFirst", false));

        // Reset so that getLatestAlertDialog can only return the settings dialog opened next,
        // which lists three groups.
        ShadowAlertDialog.reset();
        main.setting_btn.performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void refreshBackQuitRemoveContentAndTheCache() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Refreshing the feed restarts MainActivity.
        main.refresh_jsonfeed.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A file under the external Video folder, which Remove Content deletes along with the
        // folder.
        File video = new File(Environment.getExternalStorageDirectory(), "Video");
        video.mkdirs();
        new File(video, "clip.mp4").createNewFile();
        main.onOptionsItemSelected(menu(main).findItem(R.id.menuRemoveContent));
        assertFalse(video.exists());
        assertEquals("Remove Content Successfully", ShadowToast.getTextOfLatestToast());

        File cached = new File(main.getCacheDir(), "page.tmp");
        cached.createNewFile();
        // Back on the main page asks for confirmation before quitting.
        main.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want To Quit?", shadowOf(quit).getMessage().toString());
        press(quit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // The cache file is checked only after pause and stop have run.
        controller.pause().stop();
        assertFalse(cached.exists());
    }
}
