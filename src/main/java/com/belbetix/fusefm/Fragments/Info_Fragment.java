/*
 * Builds an info screen whose optional countdown timer and notification button are configured from
 * values in the "Login" shared preferences. When display_timer is "Enable", stored color strings
 * (with resource fallbacks) tint the timer's gradient backgrounds and text. showTimer then starts
 * a Handler loop that redraws days, hours, minutes and seconds each second until the target time
 * passes. The handler and runnable fields are shared between that loop and onDestroyView, which
 * removes the pending callback when the view is torn down. The button asks the MainActivity
 * instance to show its notification popup for the stored shop id.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Info_Fragment extends Fragment {

    private ImageView imageView;
    /**
     * Images that createHandler cycles through in order, wrapping back to the first.
     */
    private int[] imageArray = {
            R.drawable.splash
    };
    public Button re_enterpass_btn;


     /**
      * ARGB color ints resolved in onCreateView and passed on to showTimer.
      */
     int textcolor, bck_color, mainbck_color;
     private TextView timerTxt;
     private LinearLayout subTimerLayout;
     private TextView day_text_value,sec_text,hour_text_value,min_text_value;
     /**
      * handler and runnable hold the countdown loop so onDestroyView can cancel it; createHandler
      * also assigns handler.
      */
     private Handler handler;
     private Runnable runnable;
     private RelativeLayout day_layout,hour_layout,min_layout,sec_layout;
     private LinearLayout timer_layout,dayValueLayout,hourValueLayout,minValueLayout,secValueLayout;
     private GradientDrawable dayGradient,hourGradient,minGradient,secGradient,dayValueGradient,hourValueGradient,minValueGradient,secValueGradient;
     private ProgressDialog pDialog;
     SharedPreferences preferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info, container, false);
        imageView = v.findViewById(R.id.imageView);
        re_enterpass_btn = v.findViewById(R.id.re_enter_password);

        timerTxt = v.findViewById(R.id.timer_txt);
        timer_layout= v.findViewById(R.id.timer_layout);
        day_layout= v.findViewById(R.id.day_layout);
        hour_layout= v.findViewById(R.id.hour_layout);
        min_layout= v.findViewById(R.id.min_layout);
        sec_layout= v.findViewById(R.id.sec_layout);
        subTimerLayout= v.findViewById(R.id.sub_timer_layout);
        dayValueLayout = v.findViewById(R.id.dayvalue_layout);
        hourValueLayout = v.findViewById(R.id.hourvalue_layout);
        minValueLayout = v.findViewById(R.id.minvalue_layout);
        secValueLayout = v.findViewById(R.id.secvalue_layout);
        // These casts assume each layout's background is a GradientDrawable; any other drawable
        // type throws ClassCastException here.
        dayGradient = (GradientDrawable)day_layout.getBackground();
        hourGradient = (GradientDrawable)hour_layout.getBackground();
        minGradient = (GradientDrawable)min_layout.getBackground();
        secGradient = (GradientDrawable)sec_layout.getBackground();
        dayValueGradient = (GradientDrawable) dayValueLayout.getBackground();
        hourValueGradient = (GradientDrawable) hourValueLayout.getBackground();
        minValueGradient = (GradientDrawable) minValueLayout.getBackground();
        secValueGradient = (GradientDrawable) secValueLayout.getBackground();

        day_text_value = v.findViewById(R.id.day_text_value);
        hour_text_value = v.findViewById(R.id.hour_text_value);
        min_text_value = v.findViewById(R.id.min_text_value);
        sec_text = v.findViewById(R.id.sec_text_value);
        // call garbage collector
        System.gc();
        Runtime.getRuntime().gc();

        preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // All three flags default to false when they are not stored.
        Boolean NotificationEnable = preferences.getBoolean("NotificationEnable", false);
        Boolean ShowButton = preferences.getBoolean("showNotificationButton", false);

        Boolean HideButton = preferences.getBoolean("buttonHide", false);

        String displayTimer = preferences.getString("display_timer", "");
        String timer_title = preferences.getString("timer_title", "");
        String timer_time = preferences.getString("timer_time", "");

        String mainbck_clr = preferences.getString("timer_mainbck_color", "");
        String timer_bck_color = preferences.getString("timer_bck_color", "");
        String text_clr = preferences.getString("timer_text_color", "");

        // The timer shows only when display_timer equals "Enable", ignoring case; any other value,
        // including a missing one, hides it.
        if (!displayTimer.equalsIgnoreCase("") && displayTimer.equalsIgnoreCase("Enable")) {

            if (timer_bck_color != null && !timer_bck_color.equalsIgnoreCase("")) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000"
                // gives opaque red. Anything else throws IllegalArgumentException, which is not
                // caught here.
                bck_color = Color.parseColor(timer_bck_color.trim());

            } else {
                bck_color = getActivity().getResources().getColor(R.color.red);
            }
            if (mainbck_clr != null && !mainbck_clr.equalsIgnoreCase("")) {
                mainbck_color = Color.parseColor(mainbck_clr.trim());

            } else {
                mainbck_color = getActivity().getResources().getColor(R.color.blue);
            }
            if (text_clr != null && !text_clr.equalsIgnoreCase("")) {
                textcolor = Color.parseColor(text_clr.trim());

            } else {
                textcolor = getActivity().getResources().getColor(R.color.white);
            }
            timer_layout.setVisibility(View.VISIBLE);
            subTimerLayout.setBackgroundColor(mainbck_color);

            dayGradient.setColor(bck_color);
            hourGradient.setColor(bck_color);
            minGradient.setColor(bck_color);
            secGradient.setColor(bck_color);
            dayValueGradient.setColor(mainbck_color);
            hourValueGradient.setColor(mainbck_color);
            minValueGradient.setColor(mainbck_color);
            secValueGradient.setColor(mainbck_color);

            // An empty title hides the title view instead of showing a blank band.
            if (!timer_title.equalsIgnoreCase("")) {
                timerTxt.setVisibility(View.VISIBLE);
                timerTxt.setText(timer_title);
                timerTxt.setTextColor(textcolor);
               timerTxt.setBackgroundColor(mainbck_color);
            } else {
                timerTxt.setVisibility(View.GONE);
            }
            showTimer(timer_time,mainbck_color,bck_color,textcolor);

        } else {
            timer_layout.setVisibility(View.GONE);


        }
        // The button is hidden only when all three flags are true; otherwise it stays visible with
        // the click handler below.
        if (NotificationEnable && ShowButton && HideButton) {

            re_enterpass_btn.setVisibility(View.GONE);

        }

        re_enterpass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a shop id saved after this view was built is still used.
                String shop_id = preferences.getString("shop_id", "");
                if (!shop_id.equalsIgnoreCase("")) {
                    // Depends on MainActivity's static instance having been set; the popup is
                    // shown through that activity.
                    MainActivity mainActivity = MainActivity.getInstance();
                    mainActivity.showNotificationPopUp(shop_id);

                } else {
                    Toast toast = Toast.makeText(getActivity(), "No Shop id exits", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }


            }
        });

        return v;
    }

    /**
     * Counts down to startTime, which must be in "yyyy-MM-dd HH:mm:ss" form. The time is read in
     * the device's default time zone.
     */
    private void showTimer(final String startTime, final int mainbck_color, final int bck_color, final int txtcolor) {
        final GradientDrawable dr = (GradientDrawable) hour_layout.getBackground();
        GradientDrawable dr2 = (GradientDrawable) min_layout.getBackground();
        GradientDrawable dr3 = (GradientDrawable) sec_layout.getBackground();

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The next tick is queued first, so the loop keeps running every second until
                    // the else or catch branch removes it.
                    handler.postDelayed(this, 1000);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A string that does not parse throws ParseException, caught below, which
                    // stops the loop but leaves the timer visible.
                    Date futureDate = dateFormat.parse(startTime);
                    Date currentDate = new Date();

                    // When the current time equals the target, diff is zero and every field shows
                    // 00; the first tick after that hides the timer.
                    if (!currentDate.after(futureDate)) {
                        long diff = futureDate.getTime() - currentDate.getTime();
                        // For example, a diff of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                        // second, shown as 01 01 01 01.
                        long days = diff / (24 * 60 * 60 * 1000);
                        long hours = (diff / (60 * 60 * 1000)) % 24;
                        long minutes = (diff / (60 * 1000)) % 60;
                        long sec = (diff / 1000) % 60;


                        // %02d pads to two digits but does not cut longer values, so 123 days show
                        // as 123.
                        day_text_value.setText(String.format("%02d", days));
                        hour_text_value.setText(String.format("%02d", hours));
                        min_text_value.setText(String.format("%02d", minutes));
                        sec_text.setText(String.format("%02d", sec));

                        day_text_value.setTextColor(txtcolor);
                        hour_text_value.setTextColor(txtcolor);
                        min_text_value.setTextColor(txtcolor);
                        sec_text.setTextColor(txtcolor);


                    } else {

                        timer_layout.setVisibility(View.GONE);
                        // Removing the callback queued at the start of this tick ends the loop.
                        handler.removeCallbacks(runnable);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeCallbacks(this);
                }
            }
        };
        // The first tick is queued with no delay on the looper of the thread running onCreateView,
        // so values appear without a one-second gap.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handler is null when no loop was ever started, so it is checked before use.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Sets myView to each image in imageArray for 1.5 seconds in turn, starting after the first
     * delay. The loop has no stop condition of its own and reassigns the shared handler field.
     */
    private void createHandler(final ImageView myView) {
        handler = new Handler(Looper.getMainLooper());

        // Runnable that cycles through imageArray every 1.5 seconds
        Runnable Update = new Runnable() {
            int counter = 0;

            public void run() {
                myView.setImageResource(imageArray[counter]);

                counter++;
                // With one image, counter returns to 0 on every tick, so the same image is set
                // each time.
                if (counter > imageArray.length - 1)
                    counter = 0;
                handler.postDelayed(this, 1500);
            }

        };
        handler.postDelayed(Update, 1500);
    }
}
