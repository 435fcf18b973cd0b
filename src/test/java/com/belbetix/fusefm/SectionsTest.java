/*
 * Tests the app's drawer sections: submenu items and how they open web pages, CMS text, documents,
 * audio and login, along with the web page, social links, about and location pages, chat, song
 * requests, the live stream and notifications. `open` builds one `MainActivity` per test and
 * reuses it on later calls, so a section can be reopened in the same activity. Tests edit the
 * config in `server.state` before opening a section so that the app reads the changed values.
 * Requests the app sends are checked through the same state.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Fragments.Webview_Fragment;
import com.belbetix.fusefm.login.Log_in;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class SectionsTest extends AppTestBase {

    /**
     * Null until `open` first runs, and the helpers below read its shadow, so they need it set.
     */
    private MainActivity main;

    /** Starts the app and taps the drawer's row with this label, once the configuration has listed it. */
    private Fragment open(String label) throws InterruptedException {
        // Built only once per test; later calls reuse the same activity and its fragments.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            while (shadowOf(main).getNextStartedActivity() != null) ; // the start's permission request
        }
        return openFromDrawer(main, label);
    }

    private JsonObject config() {
        return server.state.getAsJsonObject("config");
    }

    private Intent tapSubmenuItem(int position) throws InterruptedException {
        // With no activity yet this opens "Shows"; otherwise it uses the fragment in the
        // container, so a second tap works on the page already shown without reopening it.
        return tapSubmenuItemOf(main == null ? open("Shows") : main.getSupportFragmentManager().findFragmentById(R.id.container_body), position);
    }

    private Intent tapSubmenuItemOf(Fragment fragment, int position) throws InterruptedException {
        assertTrue(fragment instanceof SubMenu_Fragment);
        ListView list = fragment.getView().findViewById(R.id.submenu_list);
        // Builds the row view afresh and passes the position as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waits because an item may start its activity only after a download or reply.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void submenuItemsOpenTheirPageAndContent() throws Exception {
        // Item 0 of "Shows" opens a web page with the item's URL and title.
        Intent page = tapSubmenuItem(0);
        SubMenu_Webview_Activity web = Robolectric.buildActivity(SubMenu_Webview_Activity.class, page).setup().get();
        assertEquals("https://example.com/schedule", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Schedule", web.getTitle());
        // Opening an item keeps the section's title in the main action bar.
        assertEquals("Shows", main.getSupportActionBar().getTitle());

        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView().findViewById(R.id.submenu_list);
        // Only the position matters here; item 2 opens the CMS page with its text.
        list.performItemClick(null, 2, 2);
        SubMenu_Cms_Activity cms = Robolectric.buildActivity(SubMenu_Cms_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) cms.findViewById(R.id.tv_cms)).getText().toString().contains("Morning: Sam."));
    }

    @Test
    public void submenuPdfAndDocAreDownloadedAndOpened() throws Exception {
        // Points the first submenu item at a ".doc" file that the server holds Base64-encoded; the
        // final tap checks the opened content matches it.
        config().getAsJsonObject("submenus").getAsJsonArray("product1").get(0).getAsJsonObject().addProperty("urls", server.url() + "/docs/rota.doc");
        server.state.getAsJsonObject("files").addProperty("docs/rota.doc", "cm90YQ==");
        // Item 1 is a PDF, downloaded and opened through a content URI with read permission
        // granted.
        Intent view = tapSubmenuItem(1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download is saved under "pdf/" on external storage, named by the item's title.
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/Playlist");
        byte[] served = Base64.getDecoder().decode(server.state.getAsJsonObject("files").get("docs/playlist.pdf").getAsString());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertArrayEquals(served, main.getContentResolver().openInputStream(view.getData()).readAllBytes());

        // The second tap reuses the current page; item 0, now the document, opens through a URI
        // named by its title.
        Uri schedule = tapSubmenuItem(0).getData();
        assertEquals("Schedule", schedule.getLastPathSegment());
        assertEquals("rota", new String(main.getContentResolver().openInputStream(schedule).readAllBytes()));
    }

    @Test
    public void submenuAudioPlaysAndPauses() throws Exception {
        Intent audio = tapSubmenuItem(3);
        // Gives the shadow player a 60000 ms duration for the stream URL so the player can be
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/stream/jingle.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SubMenu_Audio_Activity player = Robolectric.buildActivity(SubMenu_Audio_Activity.class, audio).setup().get();
        // Runs pending main-thread tasks so the preparation finishes and playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
        // The button toggles between paused and started.
        player.findViewById(R.id.btn_play_pause).performClick();
        assertEquals(State.PAUSED, shadowOf(player.mediaPlayer).getState());
        player.findViewById(R.id.btn_play_pause).performClick();
        assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void submenuItemNeedingLoginOpensLoginOrOpensForALoggedInUser() throws Exception {
        // Marks the first item as needing login; with no logged-in user, a tap shows the login
        // page in the container instead of starting an activity.
        config().getAsJsonObject("submenus").getAsJsonArray("product1").get(0).getAsJsonObject().addProperty("login_required", 1);
        Fragment fragment = open("Shows");
        ((ListView) fragment.getView().findViewById(R.id.submenu_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment login = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(login instanceof Log_in);
        // The tapped item reaches the login page as its "submenu_model" argument.
        assertEquals("Schedule", ((com.belbetix.fusefm.Modal.Food) login.getArguments().getSerializable("submenu_model")).getSubmenu_title());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Login", main.getSupportActionBar().getTitle());

        // After logging in, the held item opens, the container goes back to the submenu page and
        // the section title returns.
        logInThroughTheForm(login, "sam", "secret");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Schedule", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SubMenu_Fragment);
        assertEquals("Shows", main.getSupportActionBar().getTitle());

        // Reopening the section in the same activity, the logged-in user now opens the item
        // directly.
        assertEquals("Schedule", tapSubmenuItemOf(open("Shows"), 0).getStringExtra("title"));
    }

    @Test
    public void webPageLoadsTheItemsUrlAndBackGoesBackInItsHistory() throws Exception {
        // A non-empty product9 URL makes "About Us" a web page with a back button.
        config().addProperty("product9_url", "https://example.com/about");
        Fragment fragment = open("About Us");
        assertTrue(fragment instanceof Webview_Fragment);
        assertEquals(View.VISIBLE, main.img_back.getVisibility());
        WebView webView = (WebView) fragment.getView();
        assertEquals("https://example.com/about", shadowOf(webView).getLastLoadedUrl());
        // With two history entries, the back button goes back inside the page instead of leaving
        // it.
        shadowOf(webView).pushEntryToHistory("https://example.com/about");
        shadowOf(webView).pushEntryToHistory("https://example.com/about/team");
        main.img_back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("https://example.com/about", webView.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void socialShowsTheConfiguredPagesOnly() throws Exception {
        View social = open("Social Media").getView();
        // A page with no configured link is hidden, and a configured one opens its URL.
        assertEquals(View.GONE, social.findViewById(R.id.btn_instagram).getVisibility());
        social.findViewById(R.id.btn_youtube).performClick();
        assertEquals("https://youtube.com/fusefm", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutUsAndLocationShowTheShop() throws Exception {
        // An empty product9 URL shows "About Us" as shop details instead of a web page.
        config().addProperty("product9_url", "");
        assertEquals("Fuse FM", ((TextView) open("About Us").getView().findViewById(R.id.tv_shop_name)).getText().toString());
        View location = open("Find Us").getView();
        assertEquals("Fuse FM", ((TextView) location.findViewById(R.id.tv_shop_name)).getText().toString());
        location.findViewById(R.id.btn_map).performClick();
        // The map button opens a geo URI with the shop's coordinates.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("geo:51.5072,-0.1276"));
    }

    private View openChat() throws InterruptedException {
        // Empty "login_required" plus a stored user id lets the chat open for user 1.
        config().addProperty("login_required", "");
        prefs().edit().putString("user_id", "1").commit();
        Fragment chat = open("Chat");
        assertTrue(chat instanceof Chat_Fragment);
        ListView list = chat.getView().findViewById(R.id.chat_list);
        // The chat loads the single greeting message the server holds.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Fuse FM: Hi! Send us a message any time.", list.getAdapter().getItem(0));
        return chat.getView();
    }

    @Test
    public void chatListsAndSendsTheUsersMessages() throws Exception {
        View chat = openChat();
        ((EditText) chat.findViewById(R.id.et_message)).setText("More jazz please");
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Sent messages are shown with the "Me: " prefix, and the field is cleared.
        assertEquals("Me: More jazz please", list.getAdapter().getItem(1));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void chatDoesNotSendAnEmptyMessage() throws Exception {
        View chat = openChat();
        ((EditText) chat.findViewById(R.id.et_message)).setText("  ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(main.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        // The pause gives any request time to reach the server before the count is checked.
        Thread.sleep(200);
        assertEquals(1, server.state.getAsJsonArray("chat").size());
    }

    @Test
    public void songRequestIsStoredAndAnswered() throws Exception {
        View form = open("Song Request").getView();
        // The section sets its own action bar title.
        assertEquals("Add Request", main.getSupportActionBar().getTitle());
        ((EditText) form.findViewById(R.id.et_name)).setText("Jo");
        ((EditText) form.findViewById(R.id.et_song)).setText("Blue Monday");
        form.findViewById(R.id.btn_request).performClick();
        // The song field is cleared once the server has answered.
        waitFor(() -> ((EditText) form.findViewById(R.id.et_song)).getText().length() == 0);
        JsonObject stored = server.state.getAsJsonArray("song_requests").get(0).getAsJsonObject();
        assertEquals("Blue Monday", stored.get("song").getAsString());
        assertEquals("Jo", stored.get("name").getAsString());
        // The request is stored with shop "7" and answered with a toast naming the song.
        assertEquals("7", stored.get("shop_id").getAsString());
        assertEquals("Thanks! Your request for Blue Monday has been sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songRequestWithoutASongIsNotSent() throws Exception {
        View form = open("Song Request").getView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Jo");
        // Only the name is filled in, so the request is refused with the song prompt.
        form.findViewById(R.id.btn_request).performClick();
        assertEquals(main.getString(R.string.enter_song), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(0, server.state.getAsJsonArray("song_requests").size());
    }

    @Test
    public void liveStreamPlaysInTheAppsPlayerAndStops() throws Exception {
        // The stream must be registered before play, or the shadow player has no media to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/stream/live.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View stream = open("Live Stream").getView();
        stream.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf(main.mediaPlayer);
        assertEquals(State.STARTED, player.getState());
        stream.findViewById(R.id.btn_stop).performClick();
        // Stop releases the player and clears the activity's field.
        assertEquals(State.END, player.getState());
        assertNull(main.mediaPlayer);
    }

    @Test
    public void notificationsListTheShownMessagesWithTheirTimes() throws Exception {
        View list = open("Notification").getView();
        assertEquals(View.VISIBLE, main.setting_btn.getVisibility());
        // With no stored notification time, only the empty view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());

        // Once a time is stored, reopening lists one entry: title, message and time joined by line
        // breaks.
        prefs().edit().putString("notificationTime", "Fri Dec 18 09:00:00 GMT 2026").commit();
        ListView shown = open("Notification").getView().findViewById(R.id.notification_list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("Welcome to Fuse FM\nSay hello to the studio team!\nFri Dec 18 09:00:00 GMT 2026", shown.getAdapter().getItem(0));
    }
}
