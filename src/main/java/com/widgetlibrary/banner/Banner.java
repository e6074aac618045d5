/*
 * Each image becomes one page of a horizontal RecyclerView, and PagerSnapHelper snaps each fling
 * to a single page. The chained setters only store the list, the loader and the listener. start()
 * attaches an adapter that reads them when a page is bound or tapped, so a listener set after
 * start() is still used for the next tap.
 */
package com.widgetlibrary.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.widgetlibrary.banner.listener.OnBannerListener;
import com.widgetlibrary.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of full-width image pages, swiped one page at a time. Set the images, the loader and the
 * click listener, then call start() to show them.
 */
public class Banner extends FrameLayout {

    private final RecyclerView mPager;
    private final List<Object> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new RecyclerView(context);
        mPager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(mPager);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Copies the elements into the banner's own list, so later changes to the caller's list do not
     * reach the pages; null leaves the banner empty.
     */
    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner start() {
        // Each call attaches a new adapter, so every page is bound again from the current list.
        mPager.setAdapter(new PageAdapter());
        return this;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the ImageView.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            if (mImageLoader != null) {
                // The loader gets the element exactly as passed to setImages; how it is turned
                // into pixels is up to the loader.
                mImageLoader.displayImage(getContext(), mImages.get(position), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from the bind position,
                    // which may be stale by then; NO_POSITION means the holder is no longer tied
                    // to the adapter.
                    int index = holder.getAdapterPosition();
                    if (mListener != null && index != RecyclerView.NO_POSITION) {
                        mListener.OnBannerClick(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }
}
