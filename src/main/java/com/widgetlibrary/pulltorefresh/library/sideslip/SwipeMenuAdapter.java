package com.widgetlibrary.pulltorefresh.library.sideslip;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter for SwipeMenuRecyclerView. Subclasses make the row's content view and the holder;
 * when the list has a SwipeMenuCreator that adds items for the row, the holder gets the content
 * wrapped together with its swipe menu.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) parent;
            if (list.menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                list.menuCreator.onCreateMenu(menu, viewType);
                if (!menu.items.isEmpty()) {
                    content = new SwipeMenuLayout(parent.getContext(), content, menu, list);
                }
            }
        }
        return onCompatCreateViewHolder(content, viewType);
    }
}
