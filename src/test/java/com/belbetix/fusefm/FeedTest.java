/*
 * Drives the news feed section's feeds page, a feed's media grid, the add-images screen and the
 * media detail screen by real taps, then checks both the shown views and the JSON records in
 * `server.state`. Each flow starts at `openPage(0)`. Started intents are followed with `next`, and
 * lists are awaited with `loaded`. `feed` and `media` find records by id so assertions can see
 * what the app posted. `openFeed` and `openItem` chain these steps: page, list tap, grid, grid
 * tap, then detail.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belbetix.fusefm.Fragments.Add_Image;
import com.belbetix.fusefm.Fragments.Create_Feed;
import com.belbetix.fusefm.Fragments.Detail_image_Feed;
import com.belbetix.fusefm.Fragments.Sub_feed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The feeds, their media grids and the media detail, from the news-feed section.
 */
public class FeedTest extends NewsFeedTestBase {

    /**
     * Takes the latest intent started from `from`, checks that it targets `type`, and builds and
     * sets up that activity with the same intent so its extras reach it; if nothing was started
     * the intent is null and the call fails there.
     */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Scans the "feeds" array in order and compares each "id" with `getAsString`, so an id stored
     * as a JSON number still matches its string form; returns null when no feed has the id.
     */
    private JsonObject feed(String id) {
        for (JsonElement feed : server.state.getAsJsonArray("feeds")) {
            if (feed.getAsJsonObject().get("id").getAsString().equals(id)) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Same lookup over the "media" array; the delete test relies on the null result for a removed
     * item.
     */
    private JsonObject media(String id) {
        for (JsonElement item : server.state.getAsJsonArray("media")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Feeds page: public 1 "Studio News", 3 "Sam's Shots" (own) and 4 "Night Shift" (joined). */
    private ActivityController<Sub_feed> openFeed(int position, int items) throws InterruptedException {
        // `position` picks one of the three rows named above and `items` is the grid size to wait
        // for, e.g. `openFeed(1, 2)` opens Sam's Shots and waits for 2 items.
        tap(loaded(openPage(0), R.id.gallery_list, 3), position);
        ActivityController<Sub_feed> grid = next(main.get(), Sub_feed.class);
        loaded(grid.get().findViewById(android.R.id.content), R.id.grid_view, items);
        return grid;
    }

    private Detail_image_Feed openItem(int position) throws InterruptedException {
        // Always opens the user's own feed, so `position` 0 is an item the user uploaded and 1 is
        // not, as the delete test relies on.
        ActivityController<Sub_feed> grid = openFeed(1, 2);
        tap(grid.get().findViewById(R.id.grid_view), position);
        return next(grid.get(), Detail_image_Feed.class).get();
    }

    @Test
    public void feedsListShowsTheUsersFeeds() throws InterruptedException {
        AbsListView list = loaded(openPage(0), R.id.gallery_list, 3);
        View own = row(list, 1);
        assertEquals("Sam's Shots", text(own, R.id.text_galley_name));
        // Members and posts are joined into a single line by the row.
        assertEquals("2 Members - 2 Posts", text(own, R.id.text_memeber_post__count));
        assertEquals("Passcode: SAM1", text(own, R.id.text_pass_code));
        assertEquals("Public", text(row(list, 0), R.id.text_feed_type));
        // The create button is shown on the feeds page.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.create_feed).getVisibility());
    }

    @Test
    public void joinFeedByCodeRefusesAWrongCodeAndJoinsWithTheRightOne() throws InterruptedException {
        View page = openPage(0);
        loaded(page, R.id.gallery_list, 3);
        // The wrong code goes first so its toast can be checked and cleared; in the other order
        // `waitFor` would return at once on a stale toast.
        for (String code : new String[] {"WRONG", "CREW42"}) {
            page.findViewById(R.id.join_feed).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.join_code)).setText(code);
            dialog.findViewById(R.id.join).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            if (code.equals("WRONG")) {
                assertEquals("Invalid join code", ShadowToast.getTextOfLatestToast());
                // A refused code still dismisses the join dialog, so the next pass opens a fresh
                // one.
                assertFalse(dialog.isShowing());
                // Without this reset the second `waitFor` would see the refusal toast and not wait
                // for the join reply.
                ShadowToast.reset();
            }
        }
        assertEquals("You have joined Crew Room", ShadowToast.getTextOfLatestToast());
        // The join adds user 21 to feed 2's members, and the reloaded list grows from 3 to 4 rows.
        assertTrue(feed("2").getAsJsonArray("members").contains(new JsonPrimitive("21")));
        loaded(page, R.id.gallery_list, 4);
    }

    @Test
    public void leavingTheFeedsBeforeAJoinReplyArrivesIsQuiet() throws InterruptedException {
        View page = openPage(0);
        loaded(page, R.id.gallery_list, 3);
        page.findViewById(R.id.join_feed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.join_code)).setText("WRONG");
        dialog.findViewById(R.id.join).performClick();
        // The join click shows a progress dialog that stays up until the reply arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Swaps the news tab for an empty fragment while the reply is still pending.
        main.get().replaceFragment(new Fragment(), "Homepage");
        // Runs the swap now, so the reply is handled after the page is gone.
        main.get().getSupportFragmentManager().executePendingTransactions();
        // Passes only if the reply still closes the progress dialog without failing on the
        // detached page.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void createFeedPostsItAndTheListShowsItOnReturn() throws InterruptedException {
        View page = openPage(0);
        loaded(page, R.id.gallery_list, 3);
        page.findViewById(R.id.create_feed).performClick();
        Create_Feed create = next(main.get(), Create_Feed.class).get();
        ((EditText) create.findViewById(R.id.feed_title)).setText("Quiz Night");
        ((EditText) create.findViewById(R.id.feed_description)).setText("Questions and answers");
        // Choosing private makes the stored "feed_type" "1", as asserted below, and uses the join
        // code typed next.
        create.findViewById(R.id.private_feed).performClick();
        ((EditText) create.findViewById(R.id.join_code)).setText("QUIZ");
        create.findViewById(R.id.create).performClick();
        waitFor(create::isFinishing);

        // The new feed is expected under id "5", the next id after the existing feeds.
        JsonObject created = feed("5");
        assertEquals("Quiz Night", created.get("title").getAsString());
        assertEquals("1", created.get("feed_type").getAsString());
        assertEquals("QUIZ", created.get("join_code").getAsString());
        assertEquals("21", created.get("user_id").getAsString());
        // Pausing and resuming the activity reloads the list, and the new feed appears as the
        // fourth row (index 3).
        main.pause().resume();
        assertEquals("Quiz Night", text(row(loaded(page, R.id.gallery_list, 4), 3), R.id.text_galley_name));
    }

    @Test
    public void aFeedOpensItsMediaGrid() throws InterruptedException {
        Sub_feed grid = openFeed(1, 2).get();
        assertEquals("Sam's Shots", text(grid.findViewById(android.R.id.content), R.id.center_title));
        // The first grid item shows its like count.
        assertEquals("2", text(row(grid.findViewById(R.id.grid_view), 0), R.id.like_count));
        // The user's own feed shows both the add and leave buttons.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.add_image).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.leave_feed).getVisibility());
    }

    @Test
    public void aGridReplyWithoutDataClosesTheProgressDialog() throws InterruptedException {
        JsonObject reply = new JsonObject();
        // A success reply carrying only a message and no media data.
        reply.addProperty("success", 1);
        reply.addProperty("messgae", "media found");
        // Replaces the server's reply to this call for this test only.
        server.on("gallery_image_list_v2", call -> reply);
        tap(loaded(openPage(0), R.id.gallery_list, 3), 1);
        next(main.get(), Sub_feed.class);
        // The grid's progress dialog, which must close even though the reply has no data to show.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void leavingAPrivateFeedRemovesTheMember() throws InterruptedException {
        // Row 2 is the joined feed with one item; it is not the user's own, so adding images is
        // hidden.
        Sub_feed grid = openFeed(2, 1).get();
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.add_image).getVisibility());
        grid.findViewById(R.id.leave_feed).performClick();
        // Confirms in the leave dialog; the grid then finishes and user 21 is gone from feed 4's
        // members.
        ShadowDialog.getLatestDialog().findViewById(R.id.leave).performClick();
        waitFor(grid::isFinishing);
        assertFalse(feed("4").getAsJsonArray("members").contains(new JsonPrimitive("21")));
    }

    @Test
    public void addImagesUploadsEachWithItsDescription() throws Exception {
        ActivityController<Sub_feed> grid = openFeed(1, 2);
        grid.get().findViewById(R.id.add_image).performClick();
        Intent toAdd = shadowOf(grid.get()).getNextStartedActivity();
        // The add screen receives the id of the opened feed (3).
        assertEquals("3", toAdd.getStringExtra("galleryId"));
        Add_Image add = Robolectric.buildActivity(Add_Image.class, toAdd).setup().get();

        add.findViewById(R.id.pick_images).performClick();
        // The picker intent the add screen started, answered below with two files.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        File first = File.createTempFile("first", ".png");
        File second = File.createTempFile("second", ".png");
        Files.write(first.toPath(), new byte[] {1, 2, 3});
        Files.write(second.toPath(), new byte[] {4, 5});
        // Two temporary files of 3 and 2 bytes are returned as `ClipData`, as a multi-select
        // picker does.
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
        // With several images picked, the multi-selection layout is shown.
        assertEquals(View.VISIBLE, add.multilayout.getVisibility());
        AbsListView selected = loaded(add.findViewById(android.R.id.content), R.id.selected_list, 2);
        // Text typed while the first image is selected belongs to it; tapping row 1 selects the
        // second, so the next text goes to that image.
        add.desedit.setText("Mic check");
        tap(selected, 1);
        add.desedit.setText("Desk view");
        add.findViewById(R.id.upload).performClick();
        waitFor(add::isFinishing);

        // The uploads get ids "5" and "6" in pick order, each with its own description and the
        // feed's id.
        JsonObject mic = media("5");
        assertEquals("Mic check", mic.get("description").getAsString());
        assertEquals("3", mic.get("gallery_id").getAsString());
        assertEquals("Desk view", media("6").get("description").getAsString());
        // The server keeps each image's bytes Base64-encoded under its "url"; the second file's
        // bytes {4, 5} must arrive unchanged.
        assertEquals(Base64.getEncoder().encodeToString(new byte[] {4, 5}),
                server.state.getAsJsonObject("images").get(media("6").get("url").getAsString()).getAsString());
        // Reloading the grid shows 4 items: the 2 it had plus the 2 uploads.
        grid.pause().resume();
        loaded(grid.get().findViewById(android.R.id.content), R.id.grid_view, 4);
    }

    @Test
    public void detailShowsEachItemAndLikesThenUnlikes() throws InterruptedException {
        Detail_image_Feed detail = openItem(0);
        // The pager holds the feed's two items.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        View content = detail.findViewById(android.R.id.content);
        assertEquals("2", text(content, R.id.like_count));
        // Gson returns the array stored in `server.state` itself, so later `contains` checks see
        // changes the server makes after this line.
        JsonArray likes = media("2").getAsJsonArray("likes");
        // Each step is the expected count and label after one tap: 2 becomes 3 with "UnLike", then
        // back to 2 with "Like".
        for (String[] step : new String[][] {{"3", "UnLike"}, {"2", "Like"}}) {
            detail.findViewById(R.id.unlike_image).performClick();
            waitFor(() -> text(content, R.id.like_count).equals(step[0]));
            assertEquals(step[1], text(content, R.id.like_unlike));
            // The label "UnLike" means user 21 is in the item's likes, and "Like" means not.
            assertEquals(step[1].equals("UnLike"), likes.contains(new JsonPrimitive("21")));
            ViewPager pager = detail.findViewById(R.id.pager);
            // Paging away and back rebuilds the page, and the like label must survive it.
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            assertEquals(step[1], text(content, R.id.like_unlike));
        }
    }

    @Test
    public void detailListsWhoLiked() throws InterruptedException {
        Detail_image_Feed detail = openItem(0);
        // Tapping the like icon shows the list of users who liked the item, in server order.
        detail.findViewById(R.id.like_image).performClick();
        AbsListView likers = loaded(detail.findViewById(android.R.id.content), R.id.liked_user_detail_listview, 2);
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertEquals("Jo Park", text(row(likers, 0), R.id.liked_username));
        assertEquals("Alex Reed", text(row(likers, 1), R.id.liked_username));
    }

    @Test
    public void onlyTheUploaderDeletesAnItem() throws Exception {
        // Item 1 was not uploaded by user 21, so its option button is hidden.
        assertEquals(View.INVISIBLE, openItem(1).findViewById(R.id.option).getVisibility());
        // A local video file is created so the test can show that deleting the item leaves it in
        // place.
        File clip = new File(Environment.getExternalStorageDirectory(), "Video/clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        Detail_image_Feed detail = openItem(0);
        detail.findViewById(R.id.option).performClick();
        // Confirms the delete dialog; the detail finishes and media "2", the first item, is gone
        // from the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals(null, media("2"));
        assertTrue(clip.exists());
    }
}
