package com.widgetlibrary.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image (path is the element given to Banner.setImages) into its view.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
