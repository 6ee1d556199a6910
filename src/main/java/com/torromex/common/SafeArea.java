package com.torromex.common;

/**
 * Screen insets (in pixels) that the UI keeps clear of, such as a display cutout.
 */
public class SafeArea {
    public static final SafeArea NONE = new SafeArea(0, 0, 0, 0);

    public final float left;
    public final float right;
    public final float top;
    public final float bottom;

    public SafeArea(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
