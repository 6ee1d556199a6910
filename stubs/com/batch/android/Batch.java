// Stand-in for the Batch SDK (no registry serves it): only the members this project calls.
package com.batch.android;

/** Batch's entry point. */
public final class Batch {
    private Batch() {
    }

    /** Batch Unlock: keeps the listener that automatically redeemed offers go to; none are redeemed here. */
    public static final class Unlock {
        private static BatchUnlockListener unlockListener;

        private Unlock() {
        }

        public static void setUnlockListener(BatchUnlockListener listener) {
            unlockListener = listener;
        }
    }
}
