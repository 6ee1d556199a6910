/*
 * Shows an effect icon above a thin progress bar, with a round badge in the top-right corner that
 * shows a count. Two bars share the bottom 3 scaled units: a faint full-width background and a
 * foreground whose width setProgress sets as a fraction of the group width. The badge starts
 * hidden through updateCounter(0) and appears only for counts above 1. setImage swaps the icon,
 * either by region name from the default sprite pack or by a given region.
 */
package com.torromex.digga.view.speedometer;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class EffectWithProgress extends Group {

    /**
     * Kept so setImage and setProgress can look up regions after construction.
     */
    private AssetManager assetManager;

    private Image background;
    private Image foreground;
    private Image effectImage;
    private Group info;
    private Image infoBg;
    private Label infoLabel;

    public EffectWithProgress(AssetManager assetManager) {
        ScaleHelper.setSize(this, 24, 30);
        this.assetManager = assetManager;

        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r1"));
        background.setSize(getWidth(), scale(3));
        // Only alpha is lowered, so the track shows as a faint copy of the foreground bar.
        background.getColor().a = 0.2f;
        background.setPosition(0, 0, Align.bottomLeft);
        addActor(background);

        foreground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r1"));
        foreground.setSize(getWidth(), scale(3));
        foreground.getColor();
        foreground.setPosition(0, 0, Align.bottomLeft);
        addActor(foreground);

        effectImage = new Image();
        effectImage.setSize(scale(24), scale(24));
        // Centred horizontally with its bottom 5 scaled units up, just above the 3-unit bar.
        effectImage.setPosition(getWidth() / 2, scale(5), Align.bottom);
        addActor(effectImage);

        info = new Group();
        ScaleHelper.setSize(info, 12, 12);
        info.setPosition(getWidth(), getHeight(), Align.topRight);
        addActor(info);

        NinePatch patch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "red_dot_bg"), 10, 10, 10, 10);
        // The factor comes from the 12-unit target height and the patch's unscaled total height,
        // so the 10-pixel borders shrink with it.
        float scale = TextureHelper.calculateNinepatchScale(scale(12), patch.getTotalHeight());
        patch.scale(scale, scale);
        infoBg = new Image(new NinePatchDrawable(patch));
        infoBg.setColor(Color.WHITE);
        ScaleHelper.setSize(infoBg, 12, 12);
        info.addActor(infoBg);

        // The colour is given as a packed RGBA8888 int.
        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(673654783));
        infoLabel = new Label(null, style);
        infoLabel.setFontScale(scaleFont(8));
        infoLabel.pack();
        infoLabel.setPosition(info.getWidth() / 2, info.getHeight() / 2, Align.center);
        info.addActor(infoLabel);

        updateCounter(0);
    }

    public void setImage(String region) {
        effectImage.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, region)));
    }

    public void setImage(TextureRegion region) {
        effectImage.setDrawable(new TextureRegionDrawable(region));
    }


    public void setProgress(float progress) {
        float newWidth = getWidth()*progress;
        // The group width is 24 scaled units, so progress below 0.125 gives less than 3 and shows
        // a 2-unit dot, while progress 0.5 gives a 12-unit bar. Progress is not clamped, and each
        // call builds a new drawable.
        if (newWidth < scale(3)) {
            foreground.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_dot_small")));
            foreground.setWidth(scale(2));
            foreground.setPosition(0, 0, Align.bottomLeft);
        }
        else {
            foreground.setDrawable(new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r1")));
            foreground.setWidth(newWidth);
            foreground.setPosition(0, 0, Align.bottomLeft);
        }
    }

    public void updateCounter(int count) {
        // Counts of 0 or 1, and negative counts, all hide the badge.
        if (count <= 1) {
            info.setVisible(false);
        }
        else {
            info.setVisible(true);
            infoLabel.setText(String.valueOf(count));
            infoLabel.pack();
            // Recentred after pack because a longer number changes the label width.
            infoLabel.setPosition(info.getWidth() / 2, info.getHeight() / 2, Align.center);
        }
    }
}
