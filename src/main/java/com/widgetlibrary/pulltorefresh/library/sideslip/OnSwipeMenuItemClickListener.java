package com.widgetlibrary.pulltorefresh.library.sideslip;

/**
 * Click on a swipe menu item: the row (to close its menu), the row's adapter position and the
 * index of the item within the menu.
 */
public interface OnSwipeMenuItemClickListener {
    void onItemClick(Openable closeable, int adapterPosition, int menuPosition);
}
