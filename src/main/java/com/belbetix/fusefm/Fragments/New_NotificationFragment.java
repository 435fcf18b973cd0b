/*
 * Lists the last arrive and leave messages kept in the "Login" preferences, one list row per
 * message. Each row joins the title, the body and the stored time with newlines. A message is left
 * out when its title or its time is empty, and the empty view shows when neither message is left.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrive and leave messages that the beacons have shown, with the times NotificationsManager stored.
 */
public class New_NotificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        List<String> shown = new ArrayList<>();
        // Each row holds the preference keys of one message in the order title, body, time, and
        // the loop reads them by index 0, 1 and 2, so a new kind of message needs all three keys
        // in that order.
        String[][] messages = {{"arrive_msg_title", "arrive_msg_body", "notificationTime"},
                {"leave_msg_title", "leave_msg_body", "notificationTimeLeave"}};
        for (String[] message : messages) {
            String title = preferences.getString(message[0], "");
            String time = preferences.getString(message[2], "");
            // NotificationsManager stores the time even when an empty title shows nothing
            if (!title.equals("") && !time.equals("")) {
                // Row text is three lines, e.g. title "Welcome", body "Hello" and time "10:05"
                // give "Welcome\nHello\n10:05"; a missing body gives an empty middle line.
                shown.add(title + "\n" + preferences.getString(message[1], "") + "\n" + time);
            }
        }
        ListView listView = v.findViewById(R.id.notification_list);
        // tv_empty shows instead of the list while the adapter has no rows.
        listView.setEmptyView(v.findViewById(R.id.tv_empty));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, shown));
        return v;
    }
}
