/*
 * Base presenter for the save-choice alert. It holds the ChoiceSaveAlert it drives and an isShow
 * flag, and declares one callback for each choice the alert offers.
 */
package com.torromex.digga.view.saveservice;

public abstract class BaseChoiceSaveAlertPresenter {
    protected ChoiceSaveAlert controller;
    protected boolean isShow;

    boolean isShow() {
        return isShow;
    }

    void setHide() {
        this.isShow = false;
    }

    void setController(ChoiceSaveAlert controller) {
        this.controller = controller;
    }
    protected abstract void onNewGame();
    protected abstract void onNoSure();
    protected abstract void onGetGameFromServer();
    protected abstract void onNoGetServerState();
    protected abstract void showQuestionAlert();
}
