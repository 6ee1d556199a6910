/*
 * Tracks one icon's loading state: the loaded drawable, whether a load is running, and the
 * callbacks waiting for it. setDrawable and onLoadFailed end loading and notify every waiting
 * callback once, then empty the set. A callback added after that is not called by this class.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashSet;
import java.util.Set;

public class IconCache {

    private Drawable drawable;

    private boolean onLoading;

    private Set<LoadingCallback> callbacks = new HashSet<>();

    boolean addCallback(LoadingCallback callback) {
        // Null callbacks are rejected; because LoadingCallback does not override equals, the set
        // drops only a repeat of the same instance.
        return callback != null && callbacks.add(callback);
    }

    boolean removeCallback(LoadingCallback callback) {
        return callbacks.remove(callback);
    }

    private void notifyAboutSuccess() {
        for (LoadingCallback callback : callbacks) {
            DelegateHelper.invoke(callback.onSuccess, this);
        }
        // Clearing after notification makes each registration fire at most once.
        callbacks.clear();
    }

    private void notifyAboutError() {
        for (LoadingCallback callback : callbacks) {
            DelegateHelper.run(callback.onError);
        }
        callbacks.clear();

    }

    //<editor-fold desc="Loading">
    boolean isOnLoading() {
        return onLoading;
    }

    private void setOnLoading(boolean loading) {
        onLoading = loading;
    }

    void setLoadingActive() {
        setOnLoading(true);
    }
    //</editor-fold>

    //<editor-fold desc="Drawable">
    boolean isHasCache() {
        // True once a drawable has been stored, even while a new load is marked active.
        return drawable != null;
    }

    Drawable getDrawable() {
        return drawable;
    }

    /**
     * Storing a drawable both ends loading and notifies success, so a load completes by calling
     * this or onLoadFailed.
     */
    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        setOnLoading(false);
        notifyAboutSuccess();
    }

    void onLoadFailed() {
        setOnLoading(false);
        notifyAboutError();
    }
    //</editor-fold>

    static class LoadingCallback {

        final Action<IconCache> onSuccess;
        final Runnable onError;

        LoadingCallback(Action<IconCache> onSuccess, Runnable onError) {
            this.onSuccess = onSuccess;
            this.onError = onError;
        }
    }
}
