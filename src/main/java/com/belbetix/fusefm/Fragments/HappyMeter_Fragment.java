/*
 * Runs a short mood survey for a shop. On creation it loads the shop's question list from the
 * server and shows one question at a time with an "n / total" counter. When one of four mood
 * buttons is tapped, it posts that mood's score for the current question. fetch_Qustion fills the
 * question and questionid lists, which SaveQuestion later reads by index, and questionNumber moves
 * forward only after the server reports success. Both requests carry a time-stamped encrypted
 * access token and show a shared progress dialog until the response or error arrives.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HappyMeter_Fragment extends Fragment implements View.OnClickListener{
    TextView tv_question,tv_count;
    Button btn_happy,btn_veryhappy,btn_angry,btn_sad,btn_submit;
    /**
     * cust_id is "0" when no session is logged in and the stored user id otherwise; encryptKey
     * holds the latest access token.
     */
    String cust_id,encryptKey;
    String shop_id;
    ImageView btn_logout;
    private ProgressDialog pDialog;
    /**
     * One-based position of the question on screen, so questionNumber-1 is its index into question
     * and questionid.
     */
    int questionNumber = 1;
    /**
     * question and questionid are filled together from the same server array, so equal indexes
     * refer to the same question.
     */
    ArrayList<String> question = new ArrayList<>();
    ArrayList<String> questionid = new ArrayList<>();
    ArrayList<String> ans = new ArrayList<>();
    /**
     * Number of loaded questions, set when the list arrives and zero until then.
     */
    int Total;

    private SessionManager session;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product2, container, false);
        session = new SessionManager(getActivity());
        pDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it and tap again while a request is pending.
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
        SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        shop_id = preferences.getString("shop_id", "");
        if (!session.isLoggedIn())
        {
            cust_id = "0";
        }
        else {
            cust_id = preferences.getString("user_id", "");
        }
        btn_happy = v.findViewById(R.id.btn_happy);
        btn_angry = v.findViewById(R.id.btn_angry);
        btn_sad = v.findViewById(R.id.btn_sad);
        btn_veryhappy = v.findViewById(R.id.btn_verhappy);

        btn_veryhappy.setOnClickListener(this);
        btn_angry.setOnClickListener(this);
        btn_sad.setOnClickListener(this);
        btn_happy.setOnClickListener(this);

        tv_count = v.findViewById(R.id.tv_count);
        tv_question = v.findViewById(R.id.tv_question);

        // The token built here is the one fetch_Qustion uses, so it must be set before that call.
        encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);

        fetch_Qustion();
        return v;
    }

    @Override
    public void onClick(View view) {
        // Each mood button maps to a score from 0 (Angry) to 3 (Laugh), sent for the question
        // currently shown.
        switch (view.getId()){

            case R.id.btn_verhappy:
                SaveQuestion("3","Laugh",questionNumber-1);
                break;
            case R.id.btn_angry:
                SaveQuestion("0","Angry",questionNumber-1);
                break;
            case R.id.btn_sad:
                SaveQuestion("1","Sad",questionNumber-1);
                break;
            case R.id.btn_happy:
                SaveQuestion("2","Happy",questionNumber-1);
                break;
        }
    }

    /**
     * Posts one answer keyed by the question id at index and, on success, shows the next question.
     * index must fall within questionid, so this depends on the question list having loaded.
     */
    private void SaveQuestion(final String ans, String mood, final int index) {

        showDialog();

        // A new token is built for each save because it embeds the current timestamp.
        encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);

        StringRequest strReq = new StringRequest(Request.Method.POST,URLs.getBaseUrl() + URLs.ADD_QUESTION()+"?access_token="+encryptKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    if (jsonRootObject.getInt("success") == 1) {
                        Toast.makeText(getActivity(), "" + jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();

                        // advance to the next question
                        if (questionNumber <= Total + 1) {
                            // questionNumber only grows while it is below question.size(), so it
                            // never exceeds Total and the outer check always holds. On the last
                            // question, for example 5 of 5, this check fails and the text and
                            // counter stay at 5 / 5.
                            if (questionNumber < question.size()) {
                                tv_question.setText(question.get(questionNumber));
                                // With 3 questions and question 1 shown, a successful answer sets
                                // the text to question.get(1) and questionNumber to 2, so the
                                // counter reads 2 / 3.
                                questionNumber++;
                            }
                        } else {
                            questionNumber = 1;
                        }

                        // When Total is 1 this view stays invisible, because fetch_Qustion hid it.
                        tv_count.setText(questionNumber + " / " + Total);

                    } else {
                        Toast.makeText(getActivity(), "" + jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    // A malformed response or one with missing fields is only logged, and the
                    // question does not advance.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // On a network or HTTP failure the dialog closes and questionNumber is unchanged,
                // so the same question can be answered again.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                    // Posting parameters to JSON url

                Map<String, String> params = new HashMap<>();
                    params.put("shop_id", shop_id);
                    params.put("user_id", cust_id);
                    // The answer goes as a form field named questionarray[<question id>] whose
                    // value is the score string.
                    params.put("questionarray["+questionid.get(index)+"]", ans);
                    return params;

            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "HappyMeter_Fragment");

    }

    /**
     * Loads the questions for shop_id. Results are appended to the existing lists rather than
     * replacing them.
     */
    private void fetch_Qustion() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.ALL_QUESTION()+"?access_token="+encryptKey, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();

                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    // An empty result array is handled like a failure: only the server message is
                    // shown and Total stays 0.
                    if (jsonRootObject.getInt("success") == 1 && jsonRootObject.getJSONArray("result").length() > 0) {

                        JSONArray jsonArray = jsonRootObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String questionName = jsonObject.getString("survey_question_name");
                            String id = jsonObject.getString("question_id");
                            question.add(questionName);
                            questionid.add(id);

                        }

                            Total = question.size();

                            // Shows the first question, since questionNumber starts at 1.
                            tv_question.setText(question.get(questionNumber-1));

                        // A single-question survey hides the counter instead of showing 1 / 1.
                        if (Total == 1){
                            tv_count.setVisibility(View.INVISIBLE);
                        }else {
                            tv_count.setText(questionNumber + " / " + Total);
                        }

                    } else {
                        Toast.makeText(getActivity(), "" + jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // This path closes the dialog directly rather than through hideDialog, with
                    // the same visible result.
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting  params to quesiton url
                Map<String, String> params = new HashMap<String, String>();
                params.put("shop_id", shop_id);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "HappyMeter_Fragment");

    }




    // display dialog box
    private void showDialog() {
        // Shows the dialog only if it is not already up, so both request paths can call this
        // without checking first.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    // hide dialog box
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
