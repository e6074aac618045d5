/*
 * Lets the banner widget load its images with Picasso, showing banner_err_bg when a load fails.
 */
package com.ed.happlyhome.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ed.happlyhome.R;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.banner.loader.ImageLoader;

public class PicassoImageLoade extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path must be a String URL; any other type throws ClassCastException here.
        String url = (String) path;
        Picasso.get()
                .load(url)
                .error(R.drawable.banner_err_bg)
                .into(imageView);

    }


}
