/*
 * Static null-guarded dispatch for the delegate interfaces and Runnable. Each method forwards its
 * arguments to the target only when the target is non-null, so callers can fire optional listeners
 * without their own null checks. A null target makes the call a no-op.
 */
package com.torromex.utils.delegates;

public final class DelegateHelper {

    /**
     * Throwing here, rather than only hiding the constructor, also blocks reflective instantiation
     * of this static-only holder.
     */
    private DelegateHelper() {
        throw new RuntimeException();
    }

    public static <T> void invoke(Action<T> action, T arg) {
        if (action != null)
            action.invoke(arg);
    }

    public static <T1, T2> void invoke(Action2<T1, T2> action, T1 arg1, T2 arg2) {
        if (action != null)
            action.invoke(arg1, arg2);
    }

    public static <T1, T2, T3> void invoke(Action3<T1, T2, T3> action, T1 arg1, T2 arg2, T3 arg3) {
        if (action != null)
            action.invoke(arg1, arg2, arg3);
    }

    public static <T extends EventArgs> void invoke(EventHandler<T> eventHandler, Object sender, T e) {
        if (eventHandler != null)
            eventHandler.invoke(sender, e);
    }

    public static <T> void onFail(Callback callback, int errorCode, String errorMessage) {
        if (callback != null)
            callback.onFail(errorCode, errorMessage);
    }

    public static void run(Runnable runnable) {
        if (runnable != null)
            runnable.run();
    }

}
