/*
 * Circular quest progress icon: a background image plus a clockwise CircularProgressBar that eases
 * toward a target given by setValue. Each act moves the bar a fraction of the remaining gap. When
 * the bar reaches 1 it hides and the background switches to the completed drawable; a later
 * setValue below 1 restores the progress look.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class QuestProgressIcon extends Group {

    private static final float WIDTH = 65f, HEIGHT = 65f, DIAMETER = 35;

    private CircularProgressBar progressBar;
    /**
     * Target fraction; the bar's own value trails behind it.
     */
    private float value;

    private Image bg;
    private Drawable progressDrawable;
    private Drawable completeDrawable;

    public QuestProgressIcon(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        progressDrawable = new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "quest_icon_progress_bg"));
        completeDrawable = new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "quest_icon_complete"));
        bg = new Image(progressDrawable);
        bg.setFillParent(true);
        addActor(bg);
        // The progress texture is loaded synchronously on first use so that get below finds it.
        if (!assetManager.isLoaded("sprites/quest_progress.png")) {
            assetManager.load("sprites/quest_progress.png", Texture.class);
            assetManager.finishLoadingAsset("sprites/quest_progress.png");
        }

        progressBar = new CircularProgressBar(assetManager.get("sprites/quest_progress.png"));
        ScaleHelper.setSize(progressBar, DIAMETER, DIAMETER);
        progressBar.setDirection(CircularProgressBar.Direction.Clockwise);
        addActor(progressBar);
        progressBar.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(9.5f), Align.center);
        progressBar.setOrigin(Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!progressBar.isVisible()) {
            return;
        }

        // Moves delta*10 of the gap each frame: at 60 fps that is about a sixth, so a bar going
        // from 0 toward 1 reads about 0.17 after one frame.
        float lerp = MathUtils.lerp(progressBar.getValue(), value, delta * 10f);
        progressBar.setValue(lerp);

        // Completion is tested on the eased value, not the target, so the switch waits for the
        // animation to arrive.
        if (Math.abs(lerp - 1) <= 0.0001) {
            progressBar.setVisible(false);
            bg.setDrawable(completeDrawable);
        }
    }

    public void setValue(float value) {
        this.value = value;
        // A value of 1 or more leaves the current look alone; the switch to complete happens in
        // act.
        if (value < 1.0f) {
            progressBar.setVisible(true);
            bg.setDrawable(progressDrawable);
        }
    }
}
