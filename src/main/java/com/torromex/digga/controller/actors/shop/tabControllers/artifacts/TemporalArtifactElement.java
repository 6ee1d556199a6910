/*
 * Artifact card for time-limited artifacts, built on ArtifactElement with a taller 90 (minimum 74)
 * scaled height and a light background. It adds a clock graphic in the top-right corner and a
 * timer pill (background, clock icon, duration label) to the info group. On each view update it
 * copies the artifact's duration into the label and re-pins the clock to the top edge.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;

public class TemporalArtifactElement extends ArtifactElement {
    /**
     * Created in createArtifactInfo; updateViews dereferences it without a null check, so that
     * method must have run first.
     */
    private Label timeDuration;
    private Image clockBG;

    /**
     * Accepts Asset Manager
     * @param manager               {@link AssetManager}
     */
    TemporalArtifactElement(AssetManager manager) {
        super(manager);
    }

    @Override
    protected void createAdditionalImageForBG(TextureAtlas atlas) {

        clockBG = new Image(atlas.findRegion("clocks_big_bg"));
        clockBG.setSize(ScaleHelper.scale(57), ScaleHelper.scale(59));
        // Anchored by its top-right corner, 1 scaled unit in from the right edge and flush with
        // the top.
        clockBG.setPosition(getWidth() - ScaleHelper.scale(1), getHeight() - ScaleHelper.scale(0), Align.topRight);
        addActor(clockBG);

    }

    @Override
    protected void updateViews() {
        super.updateViews();

        // With no artifact the duration label keeps its previous text.
        if (getArtifact() != null) {
            timeDuration.setText(getArtifact().getDuration());
            captionLabel.setText(captionLabel.getText());
        }

        // Re-pins the clock to the top edge after the base update, so it follows any change in
        // height.
        clockBG.setY(getHeight() - ScaleHelper.scale(0), Align.top);
    }

    @Override
    protected float height() {
        return ScaleHelper.scale(90);
    }

    @Override
    protected float minHeight() {
        return ScaleHelper.scale(74);
    }

    @Override
    protected Color getBackground() {
        return new Color(0xefdfbfff);
    }

    @Override
    protected Group createArtifactInfo(Group infoController, TextureAtlas atlas) {
        Group clocksController = new Group();
        ScaleHelper.setSize(clocksController, 98, 32);
        infoController.addActor(clocksController);

        //background
        Image background = new Image(atlas.findRegion("artifact_timer_background"));
        background.setSize(clocksController.getWidth(), clocksController.getHeight());
        clocksController.addActor(background);

        //icon
        Image icon = new Image(atlas.findRegion("clocks_icon"));
        ScaleHelper.setSize(icon, 20, 20);
        icon.setPosition(ScaleHelper.scale(6), ScaleHelper.scale(6));
        clocksController.addActor(icon);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(0xb7ac96ff);

        // Starts empty; the text arrives in updateViews.
        timeDuration = new Label(null, style);
        timeDuration.setFontScale(ScaleHelper.scaleFont(12));
        // Left edge at 28 scaled units and vertically centered: the icon spans 6 to 26, leaving a
        // 2-unit gap before the text.
        timeDuration.setPosition(ScaleHelper.scale(28), clocksController.getHeight() / 2, Align.left);
        clocksController.addActor(timeDuration);

        return clocksController;
    }
}
