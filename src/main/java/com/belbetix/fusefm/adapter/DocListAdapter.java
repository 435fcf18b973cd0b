/*
 * Shows a user's documents as list rows and lets the user read a row's feedback or delete the row.
 * getView fills each row with its title, reformatted creation time, thumbnail and a feedback icon
 * that depends on the feedback type. Tapping the feedback icon calls URLs.readDocFile for that
 * document and opens a dialog with the HTML feedback text. Tapping the delete button asks for
 * confirmation, builds an encrypted timestamp token and passes it to deleteDocFile. deleteDocFile
 * POSTs the document id while a shared progress dialog is shown, and on success asks
 * MyDocsFragment to reload the list.
 */
package com.belbetix.fusefm.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Fragments.MyDocsFragment;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DocListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<Gallery_model> docslist;
    private LayoutInflater inflater;
    /**
     * These view fields are reassigned on every getView call, so they refer to the row built most
     * recently; the click handlers use captured locals such as mo and feedbackMessage, so each row
     * acts on its own item.
     */
    private ImageView imageView,feedback_arrow,delete_btn;
    private TextView pdfName,pdfDate;
    private RelativeLayout docmain_layout;
    private String pdf_id,encryptKey;
    private ProgressDialog dialog;

    /**
     * The progress dialog may be null; deleteDocFile then creates one on first use and keeps it in
     * this field for later deletes.
     */
    public DocListAdapter(Context context,ArrayList<Gallery_model> docslist,ProgressDialog dialog) {
        this.context = context;
        this.docslist=docslist;
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return docslist.size();
    }

    @Override
    public Object getItem(int location) {
        return docslist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids follow the current order of docslist rather than
        // any document id.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final RequestOptions options;
        // A fresh row is inflated on each call instead of reusing view, so the icon and background
        // start from the layout defaults and only the branches below change them.
        view = inflater.inflate(R.layout.docspdflist_layout, null,false);
        docmain_layout = view.findViewById(R.id.docmain_layout);
        imageView = view.findViewById(R.id.submenu_image);
        pdfName = view.findViewById(R.id.submenu_title);
        pdfDate = view.findViewById(R.id.submenu_date);
        feedback_arrow = view.findViewById(R.id.feedback_arrow);
        delete_btn = view.findViewById(R.id.submenu_arrow);
        final Gallery_model mo = docslist.get(i);
        final String pdfTitle = mo.getFile_title();
        String pdfTime = mo.getCreated_date();
        String gallery_img = mo.getIcon_gallery();
        final String feedback_type = mo.getFeedback_type();
        final String feedbackMessage = mo.getFeedback_message();
        feedback_arrow.setVisibility(View.VISIBLE);
        // Type "1" gets a check icon and "2" a wrong-check icon; in both cases a non-empty
        // feedback message also tints the row with custom_alert, while any other type keeps the
        // layout's default icon and background.
        if (feedback_type!=null && feedback_type.equalsIgnoreCase("1")){
            feedback_arrow.setImageDrawable(context.getDrawable(R.drawable.ic_rightcheck_circle));
            if (feedbackMessage!=null && !feedbackMessage.equalsIgnoreCase("")){
                docmain_layout.setBackground(context.getDrawable(R.color.custom_alert));
            }
        }else if(feedback_type!=null && feedback_type.equalsIgnoreCase("2")){
            feedback_arrow.setImageDrawable(context.getDrawable(R.drawable.ic_wrongcheck));
            if (feedbackMessage!=null && !feedbackMessage.equalsIgnoreCase("")){
                docmain_layout.setBackground(context.getDrawable(R.color.custom_alert));
            }
        }
        feedback_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when there is no feedback text; otherwise the document is
                // reported with the arguments "1" and "" before the message dialog opens.
                if (feedbackMessage!=null && !feedbackMessage.equalsIgnoreCase("")){
                    String pdfReport_id = mo.getPdfReport_id();
                    URLs.readDocFile(context,pdfReport_id,"1","");
                    showItemDialog(context,feedbackMessage);
                }
            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(context);
                alertDialogBuild.setTitle(R.string.app_name);
                alertDialogBuild.setMessage("Are you sure you want to delete this form message?");
                alertDialogBuild.setIcon(R.drawable.app_icon);
                // The dialog cannot be dismissed by back or outside touch, so only YES or NO
                // closes it.
                alertDialogBuild.setCancelable(false);

                alertDialogBuild.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                String pdfReport_id = mo.getPdfReport_id();

                                String timeStamp = URLs.Timestamps();
                                // The token is the literal "SIGNIN_ENC", a pipe and the current
                                // timestamp, encrypted with URLs.KEY and URLs.IV; it is rebuilt on
                                // each confirmation so every delete sends a fresh value.
                                String fromStamp = "SIGNIN_ENC" + "|" + timeStamp;

                                encryptKey = Encrypt_Decrypt.encrypt(fromStamp, URLs.KEY, URLs.IV);
                                deleteDocFile(context,pdfReport_id,encryptKey);
                            }
                        });
                alertDialogBuild.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = alertDialogBuild.create();
                alert.show();
            }
        });
        if (pdfTitle!=null && !pdfTitle.equalsIgnoreCase("")){
            pdfName.setText(pdfTitle);
        }
        // An empty or missing time leaves the date view at its layout default, and so does a
        // string that fails to parse, because date stays null.
        if (pdfTime!=null && !pdfTime.equalsIgnoreCase("")){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(pdfTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The server's 24-hour "yyyy-MM-dd HH:mm:ss" is shown day first with a 12-hour clock,
            // so a time of 14:30:00 is displayed as 02:30 PM after the date.
            SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            if (date != null) {
                pdfDate.setText(newFormat.format(date));
            }

        }
        options = new RequestOptions();
        options.timeout(URLs.Glide_Timeout);
        // The thumbnail is fetched only when an icon name exists, using the w375 preset and the
        // Glide timeout from URLs.
        if (gallery_img != null && !gallery_img.equalsIgnoreCase("")) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(URLs.getImageUrl() + "?type=image&preset=w375&image=" + gallery_img).apply(options).into(imageView);
        }
        return view;
    }
    private void showItemDialog(Context context, String feedbackMessage) {

        final Dialog dialog = new Dialog(context);
        dialog.show();
        // The dialog covers 80% of the screen width and 70% of its height, for example 864 by 1344
        // pixels on a 1080 by 1920 display; show is called before the window size is set.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.80);
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels*0.70);
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.feedback_dialog);
        TextView feedback_message = dialog.findViewById(R.id.feedback_message);
        Button btn_submit_popup = dialog.findViewById(R.id.btn_submit_popup);
        if (feedbackMessage!=null && !feedbackMessage.equalsIgnoreCase("")){
            // The feedback text is parsed as HTML, so markup in the message is rendered rather
            // than shown as tags.
            feedback_message.setText(Html.fromHtml(feedbackMessage));
        }
        btn_submit_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void deleteDocFile(final Context context,String pdf_id,String accessToken) {
        // The encrypted token is appended to the URL as the access_token query parameter, while
        // the document id travels in the POST body.
        String URL = URLs.BASE_URL+URLs.deletedocfile+"?access_token="+accessToken;

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        // The same progress dialog is reused across deletes; it is created here only if the
        // adapter was given none.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, "Please wait ...", true);
            dialog.show();
        }else{
            dialog.show();
        }

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            Log.v("login","deletedoc_response"+response);
                            int success= jsonObject.getInt("success");
                            // Reading "message" throws when the key is absent, which skips the
                            // reload and falls into the catch block that only logs and hides the
                            // dialog.
                            jsonObject.getString("message");

                            // Only a success value of exactly 1 triggers the reload through
                            // MyDocsFragment.getPdfReport; any other value just hides the progress
                            // dialog.
                            if (success == 1){
                                MyDocsFragment.getPdfReport(context);
                            }

                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            Log.i("Exception","Exception from deletedocList "+e.toString());
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                Log.i("Error","Exception from deletedocList"+error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The server receives the document id under the form field news_room_id.
                params.put("news_room_id", pdf_id);
                return params;
            }
        };
        // The queue's cache is cleared before every delete request is added.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
