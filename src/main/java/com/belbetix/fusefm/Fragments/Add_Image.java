/*
 * Lets the user pick several images for one feed, write a description for each, and upload them
 * together in one multipart POST. images maps each picked Uri to its description in pick order, so
 * index i means the same image in the grid, the preview, the description[i] field and the image[i]
 * part. currentImageIndex tracks the image on show, and saveDescription copies the text box into
 * the map before each switch, before new picks and before upload. A reply with success 1 closes
 * the screen, and any other reply only shows its message.
 */
package com.belbetix.fusefm.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.VolleyMultipartRequest;
import com.belbetix.fusefm.adapter.Multipleimage_Adapter;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds images to a feed (extra "galleryId"): several are picked, each gets a description, and all are uploaded.
 */
public class Add_Image extends AppCompatActivity {
    /**
     * Request code that onActivityResult uses to recognise the image picker's result.
     */
    private static final int PICK_IMAGES = 1;

    public ImageView add_image_gallery;
    public View multilayout;
    public EditText desedit;
    public int currentImageIndex;
    /**
     * Insertion order is what gives each image its index. Picking a Uri again keeps its place but
     * resets its description to "".
     */
    private final HashMap<Uri, String> images = new LinkedHashMap<>();
    private Multipleimage_Adapter adapter;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);
        add_image_gallery = findViewById(R.id.add_image_gallery);
        multilayout = findViewById(R.id.multilayout);
        desedit = findViewById(R.id.desedit);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The adapter shows the same map, so new picks appear after notifyDataSetChanged.
        adapter = new Multipleimage_Adapter(this, images);
        GridView selected = findViewById(R.id.selected_list);
        selected.setAdapter(adapter);
        selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The description typed for the current image is saved first, so switching images
                // does not lose it.
                saveDescription();
                showImage(position);
            }
        });
        findViewById(R.id.header1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pick_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets a picker return several
                // images, which arrive as ClipData.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_IMAGES);
            }
        });
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text still in the box belongs to the current image, so it is saved before
                // the parameters are built.
                saveDescription();
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an empty result or another request's result changes nothing.
        if (requestCode != PICK_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        saveDescription();
        // Several picks arrive as ClipData and a single pick as getData, and each picked image
        // starts with an empty description.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                images.put(data.getClipData().getItemAt(i).getUri(), "");
            }
        } else if (data.getData() != null) {
            images.put(data.getData(), "");
        }
        adapter.notifyDataSetChanged();
        if (!images.isEmpty()) {
            multilayout.setVisibility(View.VISIBLE);
            // The preview jumps to the first image in order, not to the newly picked one.
            showImage(0);
        }
    }

    private Uri imageAt(int index) {
        // Builds an array of the keys on each call, so index order is the map's insertion order.
        return (Uri) images.keySet().toArray()[index];
    }

    private void showImage(int index) {
        // The index is set before the text is loaded, so the next saveDescription writes to this
        // image.
        currentImageIndex = index;
        Glide.with(this).load(imageAt(index)).into(add_image_gallery);
        desedit.setText(images.get(imageAt(index)));
    }

    /** Keeps the description typed for the image on show. */
    private void saveDescription() {
        // Guards the start: with no images and index 0, 0 < 0 is false, so nothing is written.
        if (currentImageIndex < images.size()) {
            images.put(imageAt(currentImageIndex), desedit.getText().toString());
        }
    }

    private void upload() {
        // The dialog stays up until either the response listener or the error listener dismisses
        // it.
        pDialog.show();
        String encryptKey = Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                URLs.getBaseUrl() + URLs.ADD_IMAGE() + "?access_token=" + encryptKey,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(new String(response.data));
                            Toast.makeText(Add_Image.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObj.getInt("success") == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(Add_Image.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                Map<String, String> params = new HashMap<>();
                // The feed id comes from the "galleryId" extra of the intent that opened this
                // screen.
                params.put("gallery_id", getIntent().getStringExtra("galleryId"));
                params.put("user_id", prefs.getString("user_id", ""));
                params.put("shop_id", prefs.getString("shop_id", ""));
                for (int i = 0; i < images.size(); i++) {
                    // The same i in getByteData pairs description[i] with image[i]; with 2 images
                    // this sends description[0], description[1], image[0] and image[1].
                    params.put("description[" + i + "]", images.get(imageAt(i)));
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> files = new HashMap<>();
                for (int i = 0; i < images.size(); i++) {
                    // Each part is named from the current time and its index with a .png
                    // extension, and carries the source bytes unchanged.
                    files.put("image[" + i + "]", new DataPart(System.currentTimeMillis() + "_" + i + ".png", read(imageAt(i))));
                }
                return files;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "add_image");
    }

    /**
     * Reads the whole content behind the Uri into memory; after an IOException it returns the
     * bytes read so far, which may be none.
     */
    private byte[] read(Uri uri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Reads in 8192-byte blocks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
