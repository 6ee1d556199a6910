/*
 * Shows a floating merge-score text that rises and fades out. show writes the localized message
 * and sizes the group to the label. start plays the animation and clears isReady until the
 * animation's last step sets it again, so callers can check isReady before using this view for
 * another score.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.mtg.model.MTGPlatform;

/**
 * Displays score when user merges blocks
 */
public class ScoreMessageView extends Group {
    private Label label;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    /**
     * True at creation and after each animation ends; false while start's sequence is running.
     */
    private boolean isReady = true;

    public ScoreMessageView() {
        super();

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        this.scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        this.fontManager = resourceManager.getFontManager();

        createViews();
    }

    private void createViews(){

        label = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));

        label.setAlignment(Align.center);
        label.setFontScale(scaleHelper.scaleFont(24));
        label.pack();
        label.setX(scaleHelper.scale(1), scaleHelper.scale(1));
        addActor(label);
    }

    public void show(int scoreValue){
        label.setText(l10nHelper.format("MTG_BLOCK_MERGED_MESSAGE", scoreValue));
        label.pack();
        // The group takes the label's packed size, so callers can position it by its own bounds.
        setSize(label.getWidth(), label.getHeight());
        Actions.show();
    }

    public void start(){
        isReady = false;
        // The sequence fades in for 0.1 s, then moves up 70 scaled units while fading out over 0.5
        // s, and only then sets isReady back to true.
        addAction(Actions.sequence(
                Actions.fadeIn(0.1f),
                Actions.parallel(
                        Actions.moveBy(0, scaleHelper.scale(70), 0.5f),
                        Actions.fadeOut(0.5f)
                ),
                Actions.run(() -> isReady = true)
        ));
    }

    public boolean isReady(){
        return isReady;
    }
}
