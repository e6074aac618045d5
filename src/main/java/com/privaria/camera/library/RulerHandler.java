package com.privaria.camera.library;

/** What the Ruler reports about the user's gestures. */
public interface RulerHandler {
    /**
     * The ruler came to rest on a time picked by the user: hour 0-23, mark = which 6-minute mark
     * of the hour (0-9), fraction = how far (0..1) into that mark.
     */
    void markScrollto(int hour, int mark, float fraction);

    /** The user touched the ruler and is dragging it. */
    void markTouchScroll();

    /** The user dragged past the start of the day; jumpDate asks for the previous day. */
    void leftRegion(boolean jumpDate);

    /** The user dragged past the end of the day; jumpDate asks for the next day. */
    void rightRegion(boolean jumpDate);
}
