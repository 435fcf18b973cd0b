/*
 * Lets the user pick which message groups to join through a multi-choice dialog, then mirrors that
 * choice as push tags and stored preferences. showMessageGroupDialog restores the saved selection
 * from the "Login" preferences and builds the list from the static message_array. When a
 * password-protected group is checked, it hands off to showNotificationPopUp, which on a wrong
 * password or Cancel closes the list and reopens it from the saved state, so unsaved checks are
 * dropped. Join swaps the push tags and passes the selection to saveMessageGroup, which stores it
 * and may reload the notification screen. selectedGroupSet is the working selection shared by all
 * these steps.
 */
package com.belbetix.fusefm.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.belbetix.fusefm.Fragments.New_NotificationFragment;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Methods {
    /**
     * Progress dialog created when the popup reopens the group list; it is passed into
     * showMessageGroupDialog, which dismisses it once the saved checks are computed.
     */
    public static ProgressDialog pDialog;
    public static ArrayList<String> itemsSelected;
    /**
     * Working selection of group labels, recreated on every showMessageGroupDialog call and
     * changed both by the list's check listener and by the password popup; Join copies it into
     * selectedArray.
     */
    public static HashSet<String> selectedGroupSet;
    public static ArrayList<String> selectedArray;
    /**
     * Group labels shown in the list and used for index lookups; it must be non-null before
     * showMessageGroupDialog runs, since its length sizes the checked-state array.
     */
    public static String[] message_array;
    /**
     * Maps a group label to its password; the popup's reopen path passes this field rather than
     * the argument the caller first gave.
     */
    public static HashMap<String, String> special_message_array;
    private static Handler handler;
    private static Runnable runnable;
    private static SharedPreferences preferences;
    private static String encryptKey, shop_id;
    private static Boolean isJoin;
    static boolean[] Selectedtruefalse = {false, false, false, false, false};


    /**
     * Builder of the most recent group list dialog; each showMessageGroupDialog call replaces it.
     */
    public static AlertDialog.Builder builder;

    /**
     * progressDialog may be null, in which case a new one is shown; item labels come from
     * message_array, while the messageArray parameter is only read when a check is removed.
     */
    public static void showMessageGroupDialog(Context ctx, ProgressDialog progressDialog, final String[] messageArray, final ArrayList<String> joinedGroups,
            final HashMap<String, String> special_message_array) {

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(ctx, null, "Please wait ...", true);
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        selectedGroupSet = new HashSet<>();
        SharedPreferences preferences = ctx.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        itemsSelected = new ArrayList<>();

        // An empty shop id blocks password-protected groups: checking one then only shows a toast.
        shop_id = preferences.getString("shop_id", "");

        // The saved selection is a JSON list of labels; an absent key yields an empty string,
        // which Gson parses to null, hence the null checks below.
        String checkedGroupsJson = preferences.getString("checked_message_newlist", "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        ArrayList<String> checkedGroupList = new Gson().fromJson(checkedGroupsJson, type);

        // Local array, all false at first, that shadows the static Selectedtruefalse; it has one
        // slot per label in message_array.
        boolean[] Selectedtruefalse = new boolean[message_array.length];

        if (checkedGroupList != null && checkedGroupList.size() > 0) {
            ArrayList<String> list = new ArrayList<>(checkedGroupList);

            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < message_array.length; j++) {


                    // Case-insensitive match, so a saved "news" checks the item "News"; if a label
                    // appears twice in message_array, both slots are checked.
                    if (list.get(i).equalsIgnoreCase(message_array[j])) {
                        Selectedtruefalse[j] = true;
                    }
                }
            }
        }
        // The progress dialog stays up only while the saved checks are computed and is closed
        // before the list appears.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (checkedGroupList != null && checkedGroupList.size() > 0) {
            // Seeds the working set with the saved labels in their stored spelling, so pressing
            // Join without changes keeps the previous selection.
            selectedGroupSet.addAll(checkedGroupList);
        }


        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.select_msg_groups));
        builder.setMultiChoiceItems(message_array, Selectedtruefalse, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if (isChecked) {
                    selectedGroupSet.add(message_array[which]);
                } else {
                    // Removal indexes the messageArray parameter, so it must list labels in the
                    // same order as message_array for the matching label to be removed.
                    selectedGroupSet.remove(messageArray[which]);
                }

                if (isChecked) {
                    //ask for the password if the selected group is password protected
                    if (special_message_array != null && special_message_array.size() > 0) {
                        // Keys are compared with equals, so the password prompt appears only for
                        // an exact, case-sensitive label match.
                        for (Map.Entry entry : special_message_array.entrySet()) {

                            if (entry.getKey().equals(message_array[which])) {
                                if (!shop_id.equalsIgnoreCase("")) {
                                    // The item stays checked while the password is asked; the
                                    // popup undoes the check on a wrong password or Cancel.
                                    showNotificationPopUp(ctx, shop_id, message_array[which], messageArray, which,
                                            dialog, entry.getValue());

                                } else {
                                    Toast toast = Toast.makeText(ctx, "No Shop id exits", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("Join", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectedArray = new ArrayList<>(selectedGroupSet);

                if (joinedGroups != null && joinedGroups.size() > 0) {
                    for (String group : joinedGroups) {
                        // Every previously joined tag is removed before the selected ones are
                        // added; in the opposite order, a group that stays selected would lose its
                        // tag. Each tag change is applied on its own.
                        UAirship.shared().getPushManager().editTags().removeTag(group).apply();
                    }
                }
                if (selectedArray != null && selectedArray.size() > 0) {
                    for (String group : selectedArray) {

                        UAirship.shared().getPushManager().editTags().addTag(group).apply();
                    }
                }

                //store the selection and refresh the notification screen if it is showing
                saveMessageGroup(ctx, selectedArray);
            }
        });
        AlertDialog alertDialog = builder.create();
        // show() comes before getButton, because the buttons are null until the dialog has been
        // created.
        alertDialog.show();
        // Back presses and outside taps are disabled, so only Cancel or Join close the list.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ctx.getColor(R.color.red));


        // Both sizes derive from the screen width: a 1080 px wide screen gives a dialog 864 px
        // wide and 972 px tall.
        int dialog_Width = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.80);
        int dialog_height = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.90);

        alertDialog.getWindow().setLayout(dialog_Width, dialog_height);
    }

    /**
     * Prompts for one group's password; groupPassword is the map value for that label, and
     * messageArray with which locate the label to drop on failure.
     */
    private static void showNotificationPopUp(Context ctx, String shop_id, final String message, final String[] messageArray,
            final int which, final DialogInterface dialogInterface, final Object groupPassword) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Enter " + message + " Password");
        // Null listeners here; the real ones are set in onShow so that pressing ok with empty
        // input does not close the dialog.
        builder.setPositiveButton("ok", null);
        builder.setNegativeButton("Cancel", null);
        builder.setCancelable(false);

        final EditText input = new EditText(ctx);
        // The field width is a fixed 200 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Empty input keeps the popup open and shows a toast; any text closes the
                        // popup and hides the keyboard before the password is checked.
                        if (!input.getText().toString().equalsIgnoreCase("")) {
                            mAlertDialog.dismiss();

                            //hide keyboard
                            InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            // Case-sensitive match; on success the group stays checked and in
                            // selectedGroupSet, and only a log line is written.
                            if (groupPassword.equals(input.getText().toString())) {

                                Log.i("Log", "join: " + message);
                            } else {
                                Toast toast = Toast.makeText(ctx, "incorrect password", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // A wrong password drops the group, closes the list and reopens it
                                // from the saved preferences, so any other unsaved checks are lost
                                // as well.
                                selectedGroupSet.remove(messageArray[which]);

                                dialogInterface.dismiss();

                                SharedPreferences preferences = ctx.getSharedPreferences("Login", Context.MODE_PRIVATE);
                                String checkedGroupsJson = preferences.getString("checked_message_newlist", "");
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                // Rebuilds the previously joined list the same way
                                // showMessageGroupDialog does; null or empty storage becomes an
                                // empty list.
                                ArrayList<String> tmp = new Gson().fromJson(checkedGroupsJson, type);
                                ArrayList<String> joinedGroups = new ArrayList<>();
                                if (tmp != null && tmp.size() > 0) {
                                    joinedGroups = new ArrayList<>(tmp);
                                }

                                pDialog = ProgressDialog.show(ctx, null, "Please wait ...", true);
                                showMessageGroupDialog(ctx, pDialog, message_array, joinedGroups, special_message_array);
                            }
                        } else {
                            Toast toast = Toast.makeText(ctx, "Please enter password", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                Button b2 = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialogInterface.dismiss();
                        InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        // Cancel behaves like a wrong password: the group is dropped and the list
                        // is rebuilt from the saved state.
                        selectedGroupSet.remove(messageArray[which]);

                        SharedPreferences preferences = ctx.getSharedPreferences("Login", Context.MODE_PRIVATE);
                        String checkedGroupsJson = preferences.getString("checked_message_newlist", "");
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        ArrayList<String> tmp = new Gson().fromJson(checkedGroupsJson, type);
                        ArrayList<String> joinedGroups = new ArrayList<>();
                        if (tmp != null && tmp.size() > 0) {
                            joinedGroups = new ArrayList<>(tmp);
                        }

                        pDialog = ProgressDialog.show(ctx, null, "Please wait ...", true);
                        showMessageGroupDialog(ctx, pDialog, message_array, joinedGroups, special_message_array);
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Stores the list as JSON under the same key showMessageGroupDialog reads and also sets
     * openFirst to true; apply writes to disk in the background.
     */
    private static void saveMessageGroup(Context ctx, ArrayList<String> arryList) {
        String strMessageList = new Gson().toJson(arryList);
        SharedPreferences preferences = ctx.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("checked_message_newlist", strMessageList);
        editor.putBoolean("openFirst", true);
        editor.apply();


        // The notification fragment is recreated only when the stored "key" equals the
        // notification string, so that screen reflects the new groups; MainActivity.getInstance()
        // must return an instance at this point.
        if (preferences.getString("key", "").equalsIgnoreCase(ctx.getString(R.string.notification))) {
            New_NotificationFragment notificationFragment = new New_NotificationFragment();
            FragmentTransaction transaction = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, notificationFragment);
            transaction.commit();
            MainActivity.getInstance().getSupportActionBar().setTitle(ctx.getString(R.string.notification));
        }
    }

}
