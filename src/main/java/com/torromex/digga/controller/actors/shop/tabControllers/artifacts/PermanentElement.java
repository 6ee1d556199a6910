/*
 * Draws one permanent artifact as a 72 by 130 scaled card. The card shows artwork with a tinted
 * gradient, a part icon, the name, the total effect, the next-level gain and a crystal price
 * button, plus a dark press overlay and a glare effect. setArtifact stores the artifact and
 * refreshes the labels and images through updateViews. The click listener dims the card while
 * pressed and blocks touch on the parent during the press. A completed click forwards a crystal
 * purchase request to that parent. PermanentDetails calls showGlare while animating a purchase.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactSimplePartPower;
import com.torromex.digga.view.ActorGlare;

public class PermanentElement extends Group {
    /**
     * The controller that receives buy requests. It is assigned from outside this class, and
     * onCrystalBuyRequest does nothing while it is null.
     */
    ArtifactListController parent;
    /**
     * Held as ArtifactSimplePartPower because updateViews needs its total power, power label,
     * color and icon paths.
     */
    private ArtifactSimplePartPower artifact;
    private TextureAtlas atlas;

    private Image bgIcon;
    private Image partIcon;
    private Label nameLabel;
    private Label effectLabel;
    private Label nextLabel;
    private Label priceLabel;

    private Image gradient;
    private Image hoover;
    private ActorGlare glare;

    public PermanentElement(AssetManager assetManager) {
        super();
        setSize(ScaleHelper.scale(72), ScaleHelper.scale(130));
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        bgIcon = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(bgIcon, 72, 98);
        // The artwork occupies the top 98 units, from y 32 up to the card's 130-unit top, leaving
        // the bottom 32 units for the price button.
        bgIcon.setY(ScaleHelper.scale(32));
        addActor(bgIcon);

        // Same bounds as the artwork, flipped by a 180-degree rotation about its center;
        // updateViews tints it with the artifact's color.
        gradient = new Image(atlas.findRegion("main_screen_shadow"));
        gradient.setSize(bgIcon.getWidth(), bgIcon.getHeight());
        gradient.setPosition(bgIcon.getX(), bgIcon.getY());
        gradient.setOrigin(Align.center);
        gradient.setRotation(180);
        addActor(gradient);

        partIcon = new Image(atlas.findRegion("drill"));
        ScaleHelper.setSize(partIcon, 21, 16);
        partIcon.setPosition(ScaleHelper.scale(4), getHeight() - ScaleHelper.scale(4), Align.topLeft);
        addActor(partIcon);

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
        // The initial texts of the name, effect, next and price labels are overwritten by
        // updateViews once an artifact is set.
        nameLabel = new Label("Скорость", style);
        nameLabel.setFontScale(ScaleHelper.scaleFont(11));
        nameLabel.setAlignment(Align.center);
        nameLabel.setPosition(getWidth() / 2, ScaleHelper.scale(72), Align.bottom);
        addActor(nameLabel);

        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        effectLabel = new Label("400%", style);
        effectLabel.setFontScale(ScaleHelper.scaleFont(16));
        effectLabel.setAlignment(Align.center);
        effectLabel.setPosition(getWidth() / 2, ScaleHelper.scale(56), Align.bottom);
        addActor(effectLabel);

        Image nextBg = new Image(atlas.findRegion("level_bg"));
        nextBg.setOrigin(Align.center);
        nextBg.setRotation(2);
        ScaleHelper.setSize(nextBg, 43, 14);
        nextBg.setPosition(getWidth() / 2, ScaleHelper.scale(38), Align.bottom);
        addActor(nextBg);

        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        // The label gets the badge's 14-unit height and is bottom-aligned at the badge's Y, so the
        // text sits inside the 43 by 14 badge.
        nextLabel = new Label("+200", style);
        nextLabel.setFontScale(ScaleHelper.scaleFont(11));
        nextLabel.setAlignment(Align.center);
        nextLabel.setWidth(ScaleHelper.scale(26));
        nextLabel.setHeight(ScaleHelper.scale(14));
        nextLabel.setPosition(getWidth() / 2, nextBg.getY(), Align.bottom);
        addActor(nextLabel);

        NinePatch ninePatch = atlas.createPatch("button_with_blue_bottom");
        Image buttonBg = new Image(new NinePatchDrawable(ninePatch));
        buttonBg.setSize(getWidth(), ScaleHelper.scale(32));
        buttonBg.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(buttonBg);

        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x37A9F7FF));
        priceLabel = new Label("300", style);
        priceLabel.setFontScale(ScaleHelper.scaleFont(14));
        priceLabel.setPosition(getWidth() / 2, buttonBg.getHeight() / 2, Align.center);
        priceLabel.setAlignment(Align.center);
        addActor(priceLabel);

        Image img = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(img, 15, 15);
        addActor(img);
        // The price label shifts left by half the crystal icon's width, 7.5 units for a 15-unit
        // icon, so the label and the icon together are centered on the button. The icon then takes
        // the label's right edge and vertical center.
        priceLabel.setX(priceLabel.getX() - img.getWidth() / 2);
        priceLabel.setY(buttonBg.getHeight() / 2, Align.center);
        img.setPosition(priceLabel.getRight(), priceLabel.getY(Align.center), Align.left);

        // Translucent dark overlay covering the whole card, hidden until the card is pressed or
        // glaring.
        hoover = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        hoover.setColor(new Color(0x37373790));
        hoover.setSize(getWidth(), getHeight());
        hoover.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        hoover.setVisible(false);
        addActor(hoover);

        glare = new ActorGlare();
        glare.setSize(getWidth(), getHeight());
        glare.setGlareWeight(ScaleHelper.scale(18));
        glare.setVisible(false);
        glare.getColor().a = 2;
        addActor(glare);

        setListener();
    }

    public void setArtifact(Artifact artifact) {
        // The artifact must be an ArtifactSimplePartPower, or the cast throws ClassCastException.
        // updateViews runs right away, so the card reflects the new artifact without another call.
        this.artifact = (ArtifactSimplePartPower) artifact;
        updateViews();
    }

    public void showGlare(boolean show) {
        glare.setVisible(show);
        hoover.setVisible(show);
        // startNow is called on every call, including when the glare is being hidden.
        glare.startNow();
    }

    public Artifact getArtifact() {
        return artifact;
    }

    public void updateViews() {
        // The effect label is packed and re-centered because its width follows the text: a total
        // power of "250" shows "250%". nextLabel keeps its fixed 26-unit width with centered text,
        // so it is not repacked.
        effectLabel.setText(artifact.getTotalPower().concat("%"));
        effectLabel.pack();
        effectLabel.setX(getWidth() / 2, Align.center);
        nextLabel.setText(artifact.getEffectPowerLabel().concat("%"));

        priceLabel.setText(artifact.getArtifactData().getCrystalPrice().toString());

        gradient.setColor(artifact.getColor());
        // Both icons are looked up in the atlas by paths the artifact supplies, and a new drawable
        // replaces the previous one on each update.
        bgIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion(artifact.getBgPath())));
        partIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion(artifact.getIcPath())));
        nameLabel.setText(artifact.getName());
    }

    private void setListener() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Pressing shows the overlay and disables touch on the parent; touchUp hides the
                // overlay and re-enables touch.
                hoover.setVisible(true);
                parent.setTouchable(Touchable.disabled);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                hoover.setVisible(false);
                parent.setTouchable(Touchable.enabled);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // clicked fires only when ClickListener counts the press and release as a click;
                // the tap sound plays before the request goes to the parent.
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                onCrystalBuyRequest();
            }
        });
    }

    private void onCrystalBuyRequest() {
        // Without a parent, a click has no effect beyond the sound.
        if (parent == null)
            return;

        parent.onBuyForCrystalArtifactRequest(artifact);
    }

}
