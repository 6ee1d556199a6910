/*
 * Adapts clan-platform back-press listeners to the game's own back-press manager. Each registered
 * listener is wrapped in a BackPressListener, and the wrapper is remembered so that the same
 * instance can be removed later.
 */
package com.torromex.digga.clans;

import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;

import java.util.HashMap;
import java.util.Map;

public class ClansBackPressManager implements IBackPressManager {

    /**
     * Keyed by the caller's listener, with the exact wrapper registered with CoreManager as the
     * value. A second method reference need not be the same object, so removal has to use the
     * stored one.
     */
    private Map<IBackPressListener, BackPressListener> baseGameToBackListener = new HashMap<>();

    @Override
    public boolean addBackPressListener(IBackPressListener listener) {
        // A null listener or one that is already wrapped returns false without touching the game
        // manager, so a listener never gets two wrappers.
        if (listener == null || baseGameToBackListener.containsKey(listener)) {
            return false;
        }
        BackPressListener backPressListener = listener::onBackPressed;
        baseGameToBackListener.put(listener, backPressListener);
        return CoreManager.getInstance().getBackPressManager().addBackPressListener(backPressListener);
    }

    @Override
    public boolean removeBackPressListener(IBackPressListener listener) {
        if (!baseGameToBackListener.containsKey(listener)) {
            return false;
        }
        BackPressListener digApp1BackListener = baseGameToBackListener.remove(listener);
        return CoreManager.getInstance().getBackPressManager().removeBackPressListener(digApp1BackListener);
    }
}
