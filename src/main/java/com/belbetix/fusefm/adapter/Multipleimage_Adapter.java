/*
 * Shows the images picked on the Add_Image screen as a strip of thumbnails, each with a delete
 * control. The backing HashMap maps each image Uri to its description, and a row's position is the
 * index of that Uri in the map's key order. Deleting an entry removes it from the shared map,
 * refreshes the list and updates Add_Image's main preview: it is reset when no images remain,
 * otherwise it shows the first remaining image with its description. The context passed in must be
 * an Add_Image activity, because it is cast to one.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbetix.fusefm.Fragments.Add_Image;
import com.belbetix.fusefm.R;

import java.util.HashMap;
import java.util.Map;

public class Multipleimage_Adapter extends BaseAdapter {
    private Context context;
    /**
     * This map is shared with the caller, so removals here also change the caller's selection.
     */
    private HashMap<Uri, String> mArrayUri;
    private LayoutInflater inflater;
    private int pos;

    public Multipleimage_Adapter(Context context, HashMap<Uri, String> arrayUri) {
        this.context = context;
        this.mArrayUri = arrayUri;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayUri.size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the description string for the position, not the Uri; the key is found by its
        // index in the map's key order.
        return mArrayUri.get(mArrayUri.keySet().toArray()[location]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.multipleimage_view, null);
        pos = position;
        ImageView selected_images = view.findViewById(R.id.selected_images);
        TextView delete_image = view.findViewById(R.id.delete_image);

        // Positions follow the HashMap's key order, which stays the same while the map is
        // unchanged, so row position and key index agree until an entry is removed.
        Uri selectedImage = (Uri) mArrayUri.keySet().toArray()[position];
        Glide.with(context).load(selectedImage).into(selected_images);
        delete_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mArrayUri.size() != 0) {
                    // The key is looked up again at click time by the row's position, and
                    // notifyDataSetChanged then rebuilds all rows so positions match the shortened
                    // key order.
                    Uri selectedImage = (Uri) mArrayUri.keySet().toArray()[position];
                    mArrayUri.remove(selectedImage);
                    Multipleimage_Adapter.this.notifyDataSetChanged();
                    // When the last image is removed, the main preview goes back to the circle
                    // drawable, the strip layout is hidden and the description field is cleared.
                    if (mArrayUri.size() == 0) {
                        ((Add_Image) context).add_image_gallery.setImageDrawable(context.getDrawable(R.drawable.circle));
                        ((Add_Image) context).multilayout.setVisibility(View.INVISIBLE);
                        ((Add_Image) context).desedit.setText("");
                    } else {
                        // With images left, the preview and description switch to the image at key
                        // index 0 and currentImageIndex is reset to 0; for example, deleting one
                        // of three images leaves two and shows whichever is now first.
                        Uri firstImage = (Uri) mArrayUri.keySet().toArray()[0];
                        Glide.with(context).load(firstImage).into(((Add_Image) context).add_image_gallery);
                        Log.i("Log", "Image des: " + mArrayUri.get(firstImage) );
                        ((Add_Image) context).desedit.setText(mArrayUri.get(firstImage));
                        ((Add_Image) context).currentImageIndex = 0;
                    }

                    // Logs every remaining Uri with its description after the removal.
                    for (Map.Entry<Uri,String> entry : mArrayUri.entrySet()){
                        // Getting key
                        Uri uri = entry.getKey();

                        // Getting value
                        String value = entry.getValue();
                        Log.i("log","  cureentposstipo"+uri+" ==="+value);
                    }
                }
            }
        });
        return view;
    }

}
