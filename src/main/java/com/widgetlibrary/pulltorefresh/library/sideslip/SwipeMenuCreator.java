package com.widgetlibrary.pulltorefresh.library.sideslip;

/**
 * Fills the swipe menu of a new row; the menu opens on the right when the row is swiped left.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu menu, int viewType);
}
