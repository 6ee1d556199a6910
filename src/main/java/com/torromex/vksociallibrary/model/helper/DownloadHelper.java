/*
 * Loads remote images into ImageViews with Picasso. A circular placeholder shows while loading,
 * and CircleTransform crops the decoded bitmap to a circle.
 */
package com.torromex.vksociallibrary.model.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DownloadHelper {
    private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

    public static void downloadCircleImageIntoView(String url, ImageView view) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder_circle)
                .transform(new CircleTransform())
                .into(view);
    }

    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap bitmap) {
            return Common.createCircleBitmap(bitmap);
        }

        @Override
        public String key() {
            // Picasso uses this key to cache transformed results, and a fixed key works because
            // the transform takes no parameters.
            return "circle";
        }
    }
}
