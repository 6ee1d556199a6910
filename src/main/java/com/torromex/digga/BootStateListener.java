/*
 * UI callbacks for the boot flow: error, GDPR, save-restore, player-mismatch and reconnect
 * dialogs, each user choice passed as a Runnable to run when picked.
 */
package com.torromex.digga;

public interface BootStateListener
{
    void postAnimationRunnable( Runnable r);

    void showError( String message);

    void showError( String message,  Runnable onOk);

    void showInvalidPlayerAlert( String id,  Runnable onContinue,  Runnable onIgnore);

    void showGDPR( Runnable onAccept,  Runnable compensate);

    void showSaveRestore( String restoreDescription, Runnable onSave,  Runnable clear);

    void showServicesReconnectAlert( Runnable reconnection,  Runnable continueWithoutSave);
}
