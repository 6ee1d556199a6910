/*
 * Shows one mineral-license artifact as an 84-unit-high white row in the artifact shop. The row
 * holds the license's current sell multiplier followed by a coin, and a green badge with the gain
 * the next level adds. It plugs into ArtifactElement by overriding its background, info-area,
 * height and color hooks. createArtifactInfo builds the two groups whose labels and icons
 * updateViews later fills and repositions. updateViews reads the mineral id from the artifact's
 * effect data, looks up the matching license in the game state, and advances the step progress bar
 * to the artifact's level.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.view.StepByStepProgress;

public class MineralArtifactElement extends ArtifactElement {
    /**
     * Small arrow drawn just right of nextEffect; its X is recomputed on each update so it follows
     * the text width.
     */
    private Image triangle;
    private Label currentEffect, nextEffect;
    private Image coinImage;
    private Group currentGroup, nextGroup;
    /**
     * Level indicator under the info area; updateViews moves it only through paintToNextStep,
     * using the artifact level minus one.
     */
    private StepByStepProgress stepByStepProgress;

    MineralArtifactElement(AssetManager assetManager) {
        super(assetManager);
        createStepByStepProgress();
        // The inherited details label is detached from this group, so it is not drawn in this row.
        removeActor(detailsLabel);
    }

    private void createStepByStepProgress() {
        stepByStepProgress = new StepByStepProgress(4);
        // Thin bar, 224 by 4 scaled units, placed at (72, 48); its geometry is set only here.
        stepByStepProgress.setPosition(ScaleHelper.scale(72), ScaleHelper.scale(48));
        stepByStepProgress.setSize(ScaleHelper.scale(224), ScaleHelper.scale(4));
        addActor(stepByStepProgress);
    }

    @Override
    protected void createBackground(AssetManager assetManager) {
        // Full-size white fill centered on the element, followed by a 2-unit light line along the
        // bottom edge that separates rows.
        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setWidth(getWidth());
        background.setHeight(getHeight());
        background.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(background);

        Image line = new Image(TextureHelper.fromColor(new Color(0xFAF6EDFF)));
        line.setSize(ScaleHelper.scale(286), ScaleHelper.scale(2));
        line.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(line);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        if (getArtifact() != null) {
            Artifact artifact = getArtifact();
            // The effect's info map must hold an Integer under "mineral_id"; the cast and the
            // unboxing throw if the key is missing or holds another type.
            EffectData mineralEffectData = artifact.createEffect().getEffectData();
            int mineralId = (Integer) mineralEffectData.getInfo().get("mineral_id");
            MineralLicense mineralLicense = CoreManager.getInstance().getGameManager().getState().getLicenseById(mineralId);
            // The shown value is the sell multiplier plus the additional one: 3 and 2 give 5
            // before letter formatting. Packing makes getRight reflect the new text width, and the
            // coin is placed 2 scaled units after that edge.
            currentEffect.setText(CurrencyHelper.getLetterFormattedAmount(mineralLicense.getSellMultiplier() + mineralLicense.getAdditionalSellMultiplier()));
            currentEffect.pack();
            coinImage.setX(currentEffect.getRight() + ScaleHelper.scale(2));
            // nextGroup lives in the info group while coinImage lives inside currentGroup.
            // currentGroup keeps X 0 in this class, so the coin's right edge is also its position
            // in the shared parent, and the badge starts 4 units later. While currentGroup is
            // hidden, the badge keeps its previous X.
            if (currentGroup.isVisible())
                nextGroup.setX(coinImage.getRight() + ScaleHelper.scale(4));
            // The next-level gain is effect power times the license's base multiplier: power 2 on
            // base 1.5 shows "+3" before formatting.
            nextEffect.setText("+"+ CurrencyHelper.getLetterFormattedAmount(mineralEffectData.getPower() * mineralLicense.getData().getBaseSellMultiplier()));
            nextEffect.pack();
            // Centers the packed text in the badge, then shifts it 4 units left to leave room for
            // the triangle, which goes 2 units after the text.
            nextEffect.setX(nextGroup.getWidth() / 2 - nextEffect.getWidth() / 2 - ScaleHelper.scale(4));
            triangle.setX(nextEffect.getRight() + ScaleHelper.scale(2));
            // Levels are counted from 1 and progress steps from 0: level 1 paints step 0, level 3
            // paints step 2.
            stepByStepProgress.paintToNextStep(artifact.getArtifactData().getLevel() - 1);
        }
    }

    @Override
    protected float height() {
        return ScaleHelper.scale(84);
    }

    @Override
    protected float minHeight() {
        return ScaleHelper.scale(84);
    }

    @Override
    protected Color getBackground() {
        return Color.WHITE;
    }

    @Override
    protected Group createArtifactInfo(Group parent, TextureAtlas textureAtlas) {
        Group artifactInfoGroup = new Group();
        // The info area is 98 by 32 scaled units, and both child groups are vertically centered on
        // its 16-unit midline.
        ScaleHelper.setSize(artifactInfoGroup, 98, 32);
        parent.addActor(artifactInfoGroup);

        createCurrentPowerGroup(artifactInfoGroup, textureAtlas);
        createNextPowerGroup(artifactInfoGroup, textureAtlas);
        return artifactInfoGroup;
    }

    private void createCurrentPowerGroup(Group parent, TextureAtlas textureAtlas) {
        currentGroup = new Group();
        // currentGroup's height stays 0, so centering places the group's origin on the parent's
        // midline. Children centered on the group's own half-height, which is also 0, land on that
        // same line.
        currentGroup.setY(parent.getHeight() / 2, Align.center);
        currentGroup.setWidth(ScaleHelper.scale(45));
        parent.addActor(currentGroup);

        Label.LabelStyle fontStyle = new Label.LabelStyle();
        fontStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        fontStyle.fontColor = new Color(0x4A4646FF);

        // Created empty; updateViews sets the text and repacks it.
        currentEffect = new Label(null, fontStyle);
        currentEffect.pack();
        currentEffect.setFontScale(ScaleHelper.scaleFont(16));
        currentEffect.setY(currentGroup.getHeight() / 2, Align.center);
        currentEffect.setX(currentGroup.getX());
        currentEffect.setAlignment(Align.left);
        currentGroup.addActor(currentEffect);

        coinImage = new Image(textureAtlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(coinImage, 15, 15);
        coinImage.setY(currentGroup.getHeight() / 2, Align.center);
        // The initial coin X comes from the group's 45-unit width; updateViews replaces it with a
        // position after the label text.
        coinImage.setX(currentGroup.getWidth() - ScaleHelper.scale(15));
        currentGroup.addActor(coinImage);
    }

    private void createNextPowerGroup(Group parent, TextureAtlas textureAtlas) {
        nextGroup = new Group();
        ScaleHelper.setSize(nextGroup, 46, 21);
        nextGroup.setY(parent.getHeight() / 2, Align.center);
        parent.addActor(nextGroup);

        //coin bg
        NinePatch ninePatch = new NinePatch(textureAtlas.findRegion("red_dot_bg"), 15, 15, 0, 0);
        // The nine-patch keeps 15-unit unstretched left and right edges and has no top or bottom
        // border. It is scaled uniformly so its total height matches the badge's 21 scaled units,
        // and setFillParent then stretches it across the 46-unit badge width.
        float ninepatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), ninePatch.getTotalHeight());
        ninePatch.scale(ninepatchScale, ninepatchScale);
        Image coinBg = new Image(new NinePatchDrawable(ninePatch));
        coinBg.setColor(new Color(0x86C45CFF));
        coinBg.setFillParent(true);
        nextGroup.addActor(coinBg);

        Label.LabelStyle fontStyle = new Label.LabelStyle();
        fontStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        fontStyle.fontColor = Color.WHITE;

        triangle = new Image(textureAtlas.findRegion("triangle_top_level_item"));
        triangle.setSize(ScaleHelper.scale(6), ScaleHelper.scale(4));
        triangle.setY(nextGroup.getHeight() / 2, Align.center);
        // The triangle starts 11 units from the badge's right edge and nextEffect's right edge
        // sits 13 units from it, leaving a 2-unit gap. updateViews later recomputes both positions
        // from the text width.
        triangle.setX(nextGroup.getWidth() - ScaleHelper.scale(11));
        nextGroup.addActor(triangle);

        nextEffect = new Label(null, fontStyle);
        nextEffect.setFontScale(ScaleHelper.scaleFont(11));
        nextEffect.pack();
        nextEffect.setAlignment(Align.center);
        nextEffect.setPosition(nextGroup.getWidth()- ScaleHelper.scale(13), coinBg.getY() + coinBg.getHeight() / 2, Align.right);
        nextGroup.addActor(nextEffect);
    }
}
