/*
 * Helpers shared by the news-feed tests. `openPage` logs user 21 in through the preferences,
 * starts `MainActivity`, opens the section from the drawer and selects a pager page. It also sets
 * `main`, so any helper or test reading `main` needs `openPage` to run first. `loaded`, `row`,
 * `text` and `tap` wait for, build, read and click list rows through the adapter instead of a
 * layout pass.
 */
package com.belbetix.fusefm;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the news-feed section as the app does (the drawer's item, after the server has checked the user's token),
 * and reads its lists.
 */
public abstract class NewsFeedTestBase extends AppTestBase {

    protected ActivityController<MainActivity> main;

    /** Opens the news-feed section for the logged-in user 21 of shop 7 and returns the view of that page. */
    protected View openPage(int page) throws InterruptedException {
        // `commit` writes at once, so the activity built next reads these values when it starts.
        prefs().edit().putString("user_id", "21").putString("access_token", "token-of-sam.t").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        openFromDrawer(main.get(), "News Feed");
        waitFor(() -> main.get().findViewById(R.id.news_pager) != null);
        ViewPager pager = main.get().findViewById(R.id.news_pager);
        pager.setCurrentItem(page);
        // The pager creates page fragments lazily, so this waits until both the fragment and its
        // view exist.
        waitFor(() -> fragmentAt(page) != null && fragmentAt(page).getView() != null);
        return fragmentAt(page).getView();
    }

    private Fragment fragmentAt(int page) {
        Fragment tab = main.get().getSupportFragmentManager().findFragmentById(R.id.container_body);
        // `FragmentPagerAdapter` tags each page "android:switcher:<pager id>:<item id>", and its
        // default item id is the position.
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_pager + ":" + page);
    }

    protected static AbsListView loaded(View parent, int id, int count) throws InterruptedException {
        AbsListView list = parent.findViewById(id);
        // Waits until an adapter is set and holds exactly `count` items; a list that settles at
        // another count never satisfies the condition.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    protected static View row(AbsListView list, int position) {
        // Builds a fresh row with no view to reuse, so it reflects the adapter's current data
        // rather than a row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void tap(AbsListView list, int position) {
        // Uses the position as the row id too.
        list.performItemClick(row(list, position), position, position);
    }
}
