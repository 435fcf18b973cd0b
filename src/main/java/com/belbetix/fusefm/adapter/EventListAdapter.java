/*
 * Lists events as rows that reuse the document row layout, showing each event's title and its date
 * in a day-month-year form. The row's arrow is replaced with an info icon and the thumbnail is
 * hidden, so only text and the icon appear.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<Gallery_model> eventList;
    private LayoutInflater inflater;
    private ImageView imageView,submenu_arrow;
    private TextView eventName,eventDate;

    public EventListAdapter(Context context,ArrayList<Gallery_model> eventList) {
        this.context = context;
        this.eventList=eventList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int location) {
        return eventList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so the icon swap and hidden thumbnail below are
        // applied to each row from scratch.
        view = inflater.inflate(R.layout.docspdflist_layout, null,false);
        imageView = view.findViewById(R.id.submenu_image);
        submenu_arrow = view.findViewById(R.id.submenu_arrow);
        eventName = view.findViewById(R.id.submenu_title);
        eventDate = view.findViewById(R.id.submenu_date);
        submenu_arrow.setImageDrawable(context.getDrawable(R.drawable.ic_info));
        imageView.setVisibility(View.GONE);
        Gallery_model event = eventList.get(i);
        String eventTitle = event.getFile_title();
        String eventtime = event.getEvent_date();

        // A missing or empty title leaves the layout's default text in place.
        if (eventTitle!=null && !eventTitle.equalsIgnoreCase("")){
            eventName.setText(eventTitle);
        }
        if (eventtime!=null && !eventtime.equalsIgnoreCase("")){
            // Only a date-only "yyyy-MM-dd" string is expected; a string that fails to parse
            // leaves date null and the date view unchanged.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(eventtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The "dd MMM yyyy" pattern turns the numeric month into a short month name, so month
            // 03 is shown by its abbreviated name between day and year.
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");
            if (date != null) {
                eventDate.setText(newFormat.format(date));
            }

        }
        return view;
    }
}
