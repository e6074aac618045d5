package com.widgetlibrary.pulltorefresh.library.sideslip;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order added.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
