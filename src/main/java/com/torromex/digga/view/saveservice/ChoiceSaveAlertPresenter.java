/*
 * Two-step save choice built on action sheets. The question sheet offers the server game, labelled
 * with the controller's beginWith, or a cancel. Choosing cancel opens a confirmation sheet: its
 * first button starts a new game and its second returns to the question. Subclasses supply
 * onGetGameFromServer and onNewGame.
 */
package com.torromex.digga.view.saveservice;

import com.torromex.digga.controller.actors.actionSheet.ActionSheet;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.Action;

public abstract class ChoiceSaveAlertPresenter extends BaseChoiceSaveAlertPresenter {

	protected ChoiceSaveAlertPresenter() {
		super();
	}

    /**
     * Index 0 is the first button and 1 the second; any other index does nothing. A null index
     * would throw when the switch unboxes it.
     */
    final void onSaveAlertSelect(Integer itemIndex) {
        switch (itemIndex) {
            case 0:
                this.onGetGameFromServer();
                break;
            case 1:
                this.onNoGetServerState();
                break;
            default:
                break;
        }
    }

    final void onSureAlertSelect(Integer itemIndex) {
        switch (itemIndex) {
            case 0:
                this.onNewGame();
                break;
            case 1:
                this.onNoSure();
                break;
            default:
                break;
        }
    }
    
    private void showSureAlert() {
        // Marked as shown so that ChoiceSaveAlert re-entering a stage does not open the question
        // sheet on top of this one.
        isShow = true;      
        String text = LocalizationManager.get("ICLOUD_SYNC_CANCEL_ALERT_SUBTITLE");
        String button0 = LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL");
        String button1 = LocalizationManager.get("ICLOUD_SYNC_CANCEL_ALERT_CANCEL");
        ActionSheet.showActionSheet(text, false, new Action() {
            @Override
            public void invoke(Object o) {
                onSureAlertSelect((Integer) o);
            }
        }, null, button0, button1);
    }

    @Override
    protected void onNoGetServerState() {
        showSureAlert();
    }

    @Override
    public void onNoSure() {
        showQuestionAlert();
    }

    @Override
    protected void showQuestionAlert() {
        this.isShow = true;
        String text = LocalizationManager.get("ICLOUD_SYNC_ALERT_TITLE");
        String button1 = LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL");
        ActionSheet.showActionSheet(text, false, new Action() {
            @Override
            public void invoke(Object o) {
                onSaveAlertSelect((Integer) o);
            }
        }, null, this.controller.beginWith, button1);
    }
}
