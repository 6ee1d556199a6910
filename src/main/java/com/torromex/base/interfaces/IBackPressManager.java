package com.torromex.base.interfaces;

/**
 * Registers back-press listeners; both methods report whether the registration changed.
 */
public interface IBackPressManager {
    boolean addBackPressListener(IBackPressListener listener);

    boolean removeBackPressListener(IBackPressListener listener);
}
