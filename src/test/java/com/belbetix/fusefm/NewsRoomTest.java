/*
 * Tests the news-feed section's documents page (pager page 2), its events page (page 1) and the
 * happy meter. Each test opens a page through `openPage`, then checks the shown rows and dialogs
 * against `server.state`. Some tests change that state or override a server reply before opening,
 * to reach other cases. The happy meter is reached by calling `onDrawerItemSelected` directly with
 * a hand-made drawer row.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.Server;

/**
 * The news-feed section's documents and events pages, and the happy meter of the drawer's product7 item.
 */
public class NewsRoomTest extends NewsFeedTestBase {

    private AbsListView documents() throws InterruptedException {
        // The documents page lists the two documents held by the server.
        return loaded(openPage(2), R.id.docs_list, 2);
    }

    @Test
    public void documentsAreListedAndARowOpensItsFile() throws Exception {
        AbsListView list = documents();
        assertEquals("Rota December", text(row(list, 0), R.id.submenu_title));
        assertEquals("02-12-2026 11:30 AM", text(row(list, 1), R.id.submenu_date));
        // Drops earlier started activities so the next one read is the file viewer.
        shadowOf(main.get()).clearNextStartedActivities();
        tap(list, 0);
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The opened URI ends with the document title, and its content reads back through the
        // content resolver.
        assertEquals("Rota December", opened.getData().getLastPathSegment());
        assertEquals("%PDF-1.4\n% rota\n%%EOF\n",
                new String(main.get().getContentResolver().openInputStream(opened.getData()).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void feedbackIsShownAndMarkedRead() throws InterruptedException {
        // The feedback arrow on row 0 opens a dialog with the document's feedback.
        row(documents(), 0).findViewById(R.id.feedback_arrow).performClick();
        assertEquals("Approved by the studio", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.feedback_message));
        JsonObject doc = server.state.getAsJsonArray("documents").get(0).getAsJsonObject();
        // The app marks the document read on the server after the dialog opens, so this waits for
        // it.
        waitFor(() -> doc.get("read").getAsString().equals("1"));
    }

    @Test
    public void aDeletedDocumentLeavesTheReloadedList() throws InterruptedException {
        AbsListView list = documents();
        // Row 1's arrow asks for deletion, and the dialog's positive button confirms.
        row(list, 1).findViewById(R.id.submenu_arrow).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list reloads from the server and keeps only the first document.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Rota December", text(row(list, 0), R.id.submenu_title));
        assertEquals(1, server.state.getAsJsonArray("documents").size());
    }

    @Test
    public void eventsAreListedAndOneOpens() throws InterruptedException {
        // The second event gets a dotted date; the row below shows "" for it while the first shows
        // "24 Dec 2026", so a date in another form leaves the row's date blank.
        server.state.getAsJsonArray("events").get(1).getAsJsonObject().addProperty("event_date", "31.12.2026");
        AbsListView list = loaded(openPage(1), R.id.docs_list, 2);
        assertEquals("24 Dec 2026", text(row(list, 0), R.id.submenu_date));
        assertEquals("", text(row(list, 1), R.id.submenu_date));
        tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        // The dialog labels are followed by two spaces.
        assertEquals("Event Title:  Open Day", text(shown, R.id.event_title));
        assertEquals("Event Date:  24 Dec 2026", text(shown, R.id.event_date));
        assertEquals("Come and see the studio", text(shown, R.id.event_detail).trim());
    }

    @Test
    public void aUserWithoutEventsSeesTheServersMessage() throws InterruptedException {
        // Reassigns every event to user 22, so user 21 has none and the page shows the server's
        // message instead.
        server.state.getAsJsonArray("events").forEach(event -> event.getAsJsonObject().addProperty("user_id", "22"));
        View page = openPage(1);
        TextView nodata = page.findViewById(R.id.text_nodata);
        waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        assertEquals("No events yet", nodata.getText().toString());
    }

    @Test
    public void happyMeterPostsEachAnswerAndMovesOn() throws InterruptedException {
        // Makes the drawer item product7 for user 21 of shop 7 with no login step, and with an
        // empty submenu list and url.
        prefs().edit().putString("user_id", "21").putString("shop_id", "7").putString("key", "product7")
                .putInt("login_required", 0).putString("subMenuList", "").putString("url", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A drawer row is inflated and titled by hand so `onDrawerItemSelected` sees the "Happy
        // Meter" label without opening the drawer.
        View item = LayoutInflater.from(main).inflate(R.layout.nav_drawer_row, null);
        ((TextView) item.findViewById(R.id.title)).setText("Happy Meter");
        main.onDrawerItemSelected(item, 1);
        waitFor(() -> main.findViewById(R.id.tv_question) != null);
        TextView shown = main.findViewById(R.id.tv_question);
        waitFor(() -> shown.getText().toString().equals("How was the breakfast show?"));
        // The counter shows the question number over the total.
        assertEquals("1 / 3", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());

        // The happy button posts answer "2" for the shown question and moves to the next.
        main.findViewById(R.id.btn_happy).performClick();
        waitFor(() -> shown.getText().toString().equals("How is the music?"));
        assertEquals("2 / 3", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
        JsonElement answer = server.state.getAsJsonArray("answers").get(0);
        // Compares the JSON text, so the field order of the posted answer matters.
        assertEquals("{\"shop_id\":\"7\",\"user_id\":\"21\",\"question_id\":\"1\",\"answer\":\"2\"}", answer.toString());

        // a success that lists no questions gives its message
        server.on("all_question", call -> {
            JsonObject none = Server.json(1, "No questions yet");
            // An empty "result" array.
            none.add("result", new JsonArray());
            return none;
        });
        // Reopening fetches the questions again, this time through the override above.
        main.onDrawerItemSelected(item, 1);
        waitFor(() -> "No questions yet".equals(ShadowToast.getTextOfLatestToast()));
    }
}
