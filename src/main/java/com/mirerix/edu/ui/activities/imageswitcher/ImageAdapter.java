/*
 * Supplies the image gallery with one view per entry of a shared list of maps. Each view comes
 * from decoding the file named by the entry's LOCALIMAGEPATH and is sized to the decoded bitmap.
 * Any failure while building the view is caught, and an empty zero-sized image view is returned
 * instead.
 */
package com.mirerix.edu.ui.activities.imageswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

    /**
     * Holds the bitmap decoded by the latest getView call; each call replaces it.
     */
    Bitmap bmp = null;
    private Context mContext;
    private List<Map<String,Object>> list;
    /**
     * Title view owned by the calling screen; it is rewritten on every getView call.
     */
    private TextView tv;

    public ImageAdapter(Context c, List<Map<String,Object>> list, TextView tv) {
        this.mContext = c;
        this.list = list;
        this.tv = tv;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            tv.setText((position + 1) + " / " + list.size());
            tv.setText("照片查看");
            if (null != bmp && bmp.isRecycled()) {
                bmp.recycle();
            }
            // decodeFile returns null when the path is missing or not an image, and the following
            // getWidth then throws. That exception lands in the catch below.
            bmp = BitmapFactory.decodeFile("" + list.get(position).get(
                    "LOCALIMAGEPATH"));
            MyImageView i = new MyImageView(mContext, bmp.getWidth(),
                    bmp.getHeight());
            i.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            i.setImageBitmap(bmp);

            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback view when decoding or sizing failed, so the gallery still gets a non-null view
        // for this position.
        MyImageView i = new MyImageView(mContext, 0, 0);
        i.setImageBitmap(null);
        return i;
    }
}
