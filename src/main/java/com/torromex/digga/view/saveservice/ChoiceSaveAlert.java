/*
 * Scene2d group that cannot be touched and binds itself to a presenter. Being added to a stage
 * shows the question alert unless one is already showing, and being removed clears the shown flag.
 */
package com.torromex.digga.view.saveservice;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ChoiceSaveAlert extends Group {
    /**
     * Label for the question alert's first button. The presenter reads it directly, so it stays
     * package-visible.
     */
    String beginWith;

    private BaseChoiceSaveAlertPresenter presenter;

    public ChoiceSaveAlert(String beginWith, BaseChoiceSaveAlertPresenter presenter) {
        this.beginWith = beginWith;
        this.presenter = presenter;
        this.presenter.setController(this);
        this.setTouchable(Touchable.disabled);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        if (stage != null && !this.presenter.isShow()) {
            this.presenter.showQuestionAlert();

        } else if (stage == null) {
            this.presenter.setHide();
        }
    }
}
