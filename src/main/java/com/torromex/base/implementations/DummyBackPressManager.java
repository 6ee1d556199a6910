/*
 * No-op back-press manager: listeners are neither stored nor removed, and both calls return false.
 */
package com.torromex.base.implementations;

import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;

public class DummyBackPressManager implements IBackPressManager {
    @Override
    public boolean addBackPressListener(IBackPressListener listener) {
        return false;
    }

    @Override
    public boolean removeBackPressListener(IBackPressListener listener) {
        return false;
    }
}
