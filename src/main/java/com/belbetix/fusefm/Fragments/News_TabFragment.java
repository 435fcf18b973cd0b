/*
 * Builds the news section as a ViewPager whose tab titles come from the news_tabs string array.
 * The array length sets the page count; position 0 gives a feeds page, position 1 an events page
 * and every other position a documents page.
 */
package com.belbetix.fusefm.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbetix.fusefm.R;

/**
 * The news-feed section: the feeds, the events and the user's documents, one page each.
 */
public class News_TabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_tab, container, false);
        final String[] titles = getResources().getStringArray(R.array.news_tabs);
        ViewPager pager = view.findViewById(R.id.news_pager);
        // The child fragment manager ties the pages to this fragment's lifecycle, and
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page while off-screen
        // pages stay started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new Feeds_main_Fragment();
                } else if (position == 1) {
                    return new EventFragment();
                }
                // Every position from 2 up lands here, so each extra title in news_tabs adds
                // another documents page.
                return new MyDocsFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager only asks for positions 0 to getCount()-1, so the index stays inside
                // titles.
                return titles[position];
            }
        });
        return view;
    }
}
