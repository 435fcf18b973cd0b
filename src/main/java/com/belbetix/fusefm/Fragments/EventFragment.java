/*
 * Shows the logged-in user's events in a list and opens a fixed-size dialog with the tapped
 * event's date, title and HTML message. onCreateView reads user_id from the "Login" preferences
 * and calls getEventList, whose Volley GET listener turns the "data" array into Gallery_model
 * items and sets an EventListAdapter, or shows the server message in the no-data view. The click
 * listener copies the tapped item's title, message and date into fields, and showItemDialog then
 * reads them, so those fields must be set before the dialog is built. The ProgressDialog field is
 * shown before the request and dismissed on every response, parse-failure and error path.
 */
package com.belbetix.fusefm.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.adapter.EventListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventFragment extends Fragment {
    /**
     * Bound to docs_list in fragment_my_docs and filled only by getEventList's response listener.
     */
    private ListView eventList;
    /**
     * Created once by the first getEventList call and re-shown on later calls; showItemDialog's
     * local Dialog of the same name shadows it.
     */
    private ProgressDialog dialog;
    private EventListAdapter eventListAdapter;
    /**
     * Replaced by a new list on each response, and the adapter built from it holds that same list.
     */
    private ArrayList<Gallery_model> event_List;
    private SharedPreferences preferences;
    /**
     * Empty when the "user_id" key is absent, because that is the getString default; it is still
     * appended to the request URL.
     */
    private String userId;
    private static final String TAG = "getActivity" ;
    /**
     * Regenerated from the current timestamp on each getEventList call, and sent as the
     * access_token query value.
     */
    private String encryptKey;
    /**
     * Rebound to the current dialog's view each time showItemDialog runs.
     */
    private TextView event_detail;
    /**
     * These three are written by the item click listener just before showItemDialog and keep the
     * last tapped item's values between dialogs.
     */
    private String eventDetail;
    private String eventDate;
    private String eventTitle;
    private TextView text_nodata;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_docs, container, false);

        eventList = view.findViewById(R.id.docs_list);
        text_nodata = view.findViewById(R.id.text_nodata);
        // MODE_PRIVATE keeps the "Login" preferences file readable only by this app.
        preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        userId =  preferences.getString("user_id", "");
        Log.i("log", "userId"+userId);
        // Queued on every view creation, so rebuilding the fragment's view fetches the list again.
        getEventList(getActivity());
       eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The cast relies on EventListAdapter returning Gallery_model items from getItem.
               Gallery_model item = (Gallery_model) parent.getItemAtPosition(position);
               eventTitle =   item.getFile_title();
               eventDetail =   item.getEvent_message();
               eventDate = item.getEvent_date();
              showItemDialog(getActivity());
           }
       });
        return view;
    }
    private void showItemDialog(Context context) {
        // Each tap builds a fresh dialog, so nothing from a previous dialog's views carries over.
        final Dialog dialog = new Dialog(context);
        dialog.show();

        // Window size is 80% of screen width by 70% of height, truncated to int; for example
        // 1080x1920 pixels gives 864x1344.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.70);
        dialog.getWindow().setLayout(width, height);

        // Only the close button can dismiss this dialog, because both the back key and outside
        // touches are disabled.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The views below are looked up only after this content is set, so they come from
        // eventdialoglayout.
        dialog.setContentView(R.layout.eventdialoglayout);

        ImageView close_btn = dialog.findViewById(R.id.close_btn);
        final TextView date = dialog.findViewById(R.id.event_date);
        final TextView title = dialog.findViewById(R.id.event_title);
         event_detail = dialog.findViewById(R.id.event_detail);
        // A missing or blank date leaves the date view showing whatever its layout defines.
        if (eventDate != null && !eventDate.equalsIgnoreCase("")) {
            Date startDate = null;
            // Input is expected as yyyy-MM-dd and output is day, abbreviated month name in the
            // default locale, and year; on a parse failure the trace is printed, startDate stays
            // null and no date line is set.
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
            String myFormatString = "dd MMM yyyy";
            try {
                // DateFormat.parse reads from the start of the string and may ignore trailing
                // text, and the default lenient mode rolls out-of-range fields over instead of
                // failing.
                startDate = fromUser.parse(eventDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat myFormat = new SimpleDateFormat(myFormatString);
            if (startDate != null) {
                String reformattedStr = myFormat.format(startDate);
                date.setText("Event Date:  "+reformattedStr);
            }
        }
        if (eventTitle != null && !eventTitle.equalsIgnoreCase("")) {
            title.setText("Event Title:  " +eventTitle);
        }
        if (eventDetail != null && !eventDetail.equalsIgnoreCase("")) {
            // The message is rendered as HTML, so tags become styled text instead of appearing
            // literally.
            event_detail.setText(Html.fromHtml(eventDetail));
        }

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh access token, shows the progress dialog, then queues a GET whose listeners
     * update the list and dismiss the progress dialog.
     */
    private void getEventList(final Context context ) {
        //encryptkey call here
        String timeStamp = URLs.Timestamps();
       this.encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + timeStamp, URLs.KEY, URLs.IV);
        RequestQueue requestExecutor = AppController.getInstance().getRequestQueue();
        if(this.dialog==null) {
            this.dialog = ProgressDialog.show(context, null, "Please wait ...", true);
        } else {
            this.dialog.show();
        }
        // userId is appended right after URLs.getEventDetail and the token follows as
        // access_token; neither value is URL-encoded here.
        JsonObjectRequest eventRequest = new JsonObjectRequest(
                Request.Method.GET,
                URLs.getBaseUrl() + URLs.getEventDetail + userId + "&access_token=" + encryptKey
                ,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int int_results = 0;
                String message ;
                Log.i("Responce", "eventlist " +response);
                try {
                    // getInt and getString throw if "success" or "message" is missing, which sends
                    // control to the catch block; that block only dismisses progress and leaves
                    // the current list on screen.
                    int_results = response.getInt("success");
                    message = response.getString("message");


                    event_List = new ArrayList<Gallery_model>();

                    if (int_results == 1) {
                            // A missing "data" key and an empty array both take the else branch,
                            // which shows the server message instead of the list.
                            if(response.has("data") && response.getJSONArray("data").length() > 0) {

                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final Gallery_model event = new Gallery_model();
                                    // optString returns an empty string for absent keys, so an
                                    // item with missing fields is still added.
                                    event.setEvent_id((jsonArray.getJSONObject(i).optString("id")));
                                    event.setShop_name(jsonArray.getJSONObject(i).optString("shop_name"));
                                    event.setEvent_message(jsonArray.getJSONObject(i).optString("message"));
                                    event.setEvent_date(jsonArray.getJSONObject(i).optString("event_date"));
                                    event.setCreated_date(jsonArray.getJSONObject(i).optString("created"));
                                    event.setFile_title(jsonArray.getJSONObject(i).optString("title"));
                                    event_List.add(event);
                                }

                                if (event_List != null && event_List.size() > 0) {
                                    text_nodata.setVisibility(View.GONE);
                                    eventList.setVisibility(View.VISIBLE);
                                   eventListAdapter = new EventListAdapter(context, event_List);
                                    eventList.setAdapter(eventListAdapter);

                                }
                            }else{
                                // Setting an adapter over the emptied list removes any events
                                // shown from an earlier response before the message appears.
                                event_List.clear();
                                eventListAdapter = new EventListAdapter(context, event_List);
                                eventList.setAdapter(eventListAdapter);
                                text_nodata.setVisibility(View.VISIBLE);
                                eventList.setVisibility(View.GONE);
                                text_nodata.setText(message);
                            }
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }else {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Log.i("Exception", "Exception from Getgalleryimage List"+e.toString());
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // On a network or HTTP failure, the progress dialog is closed and the error is only
            // logged; the user sees no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Log.i("Error", "Exception from GeteventList"+error);
            }
        }) {

            // Sends no extra headers; authentication travels only in the access_token query
            // parameter.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }



        };
        // Volley grows the timeout by timeout times multiplier on each retry, so the first attempt
        // waits 6000 ms and the single retry waits 12000 ms, about 18 s in all before the error
        // listener runs.
        int socketTimeout = 6000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        eventRequest.setRetryPolicy(retryPolicy);
        requestExecutor.add(eventRequest);
    }
}
