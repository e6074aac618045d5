package com.widgetlibrary.pulltorefresh.library.sideslip;

/**
 * A row whose swipe menu can be closed.
 */
public interface Openable {
    void smoothCloseMenu();
}
