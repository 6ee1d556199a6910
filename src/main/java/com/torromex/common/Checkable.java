/*
 * Contract for an on/off checked state that can be read, set or flipped.
 */
package com.torromex.common;

public interface Checkable {
    boolean isChecked();
    void setChecked(boolean checked);
    void toggle();
}
