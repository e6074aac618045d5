package com.widgetlibrary.banner.listener;

/**
 * Click on a banner page; position is the index in the list given to Banner.setImages.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
