/*
 * Builds a fixed-size card for one girder action: a nine-patch background, an icon, a bold title
 * and a coloured description, all chosen by Type. Callers attach their own click listeners; the
 * card itself only lays out and recolours its parts. addProgressIcon enables an optional overlay,
 * which each setProgress call rebuilds over the lower part of the icon, shrinking as progress
 * grows.
 */
package com.torromex.digga.controller.actors.mine.girder;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.localization.LocalizationManager;

public class GirderActionButton extends Group {


    /**
     * Each constant bundles region names, title, description and description colour. The texts are
     * built when the enum class initializes, so the localization, effect and game-state singletons
     * must be ready by then, and later changes to them are not reflected.
     */
    public enum Type {
        Crystal("girder_crystal_bg", "crystal_button_icon",
                LocalizationManager.get("GIRDER_CRYSTAL_ACTION"),
                LocalizationManager.get("GIRDER_CRYSTAL_DESC"),
                0xd6e340ff
        ),
        /**
         * The description joins the formatted free-action text and a seconds suffix, both fed the
         * revoke time of the effect whose id is configured for the girder speed-up.
         */
        Speedup("girder_ads_bg", "speedup_bw_button_icon",
                LocalizationManager.get("GIRDER_FREE_ACTION"),
                String.format("%s %s",
                        LocalizationManager.format("GIRDER_FREE_DESC", EffectFactory.getInstance().getDataById(
                                GameConfiguration.getInstance().getGirderSpeedUpEffectId()).getTimeToRevoke()),
                        LocalizationManager.format("COUNTED_SECONDS", EffectFactory.getInstance().getDataById(
                                GameConfiguration.getInstance().getGirderSpeedUpEffectId()).getTimeToRevoke())
                ),
                0xcd4f32ff
        ),
        /**
         * The manual digging time is truncated for the number but passed whole to the seconds
         * suffix; e.g. 2.7 shows as "-2".
         */
        Click("girder_click_bg", "click_button_icon",
                LocalizationManager.get("GIRDER_CLICK_ACTION"),
                String.format("-%s %s",
                        (int) CoreManager.getInstance().getGameManager().getState().getMine().getManualDiggingTime(),
                        LocalizationManager.format("COUNTED_SECONDS", CoreManager.getInstance().getGameManager().getState().getMine().getManualDiggingTime())
                ),
                0x3291daff
        )
        ;

        private String backgroundSrc;
        private String iconSrc;
        private Color descColor;
        private String actionText;
        private String descText;

        Type(String backgroundSrc, String iconSrc,
             String actionText, String descText,
             int descColor) {
            this.backgroundSrc = backgroundSrc;
            this.iconSrc = iconSrc;
            this.actionText = actionText;
            this.descText = descText;
            // The packed RGBA int is turned into a Color, which setAvailability reuses when
            // restoring the normal look.
            this.descColor = new Color(descColor);
        }
    }

    private AssetManager assetManager;

    private Image icon;
    private Image progressFg;
    private Label actionLabel;
    private Label descLabel;
    private Type type;
    private TextureRegion region;


    GirderActionButton(AssetManager assetManager, Type type) {

        // The size is set first because every child below is placed relative to getWidth and
        // getHeight.
        ScaleHelper.setSize(this, 84, 102);

        this.type = type;
        this.assetManager = assetManager;

        Runnable clickAction = () -> {};

        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, type.backgroundSrc));
        // The background is 96 by 112 against the 84 by 102 group and sits 2 units low, so it
        // overhangs the group bounds.
        background.setSize(ScaleHelper.scale(96), ScaleHelper.scale(112));
        background.setPosition(getWidth() / 2, getHeight() / 2 - ScaleHelper.scale(2), Align.center);
        addActor(background);

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, type.iconSrc));
        icon.setSize(getWidth() - ScaleHelper.scale(3), ScaleHelper.scale(67));
        icon.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(1), Align.top);
        addActor(icon);

        Label.LabelStyle actionLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);

        actionLabel = new Label(type.actionText, actionLabelStyle);
        actionLabel.setFontScale(ScaleHelper.scaleFont(10));
        // Packing before positioning makes the bottom-centre alignment use the real text width.
        actionLabel.pack();
        actionLabel.setPosition(getWidth() / 2, ScaleHelper.scale(19), Align.bottom);
        addActor(actionLabel);

        Label.LabelStyle descLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), type.descColor);

        descLabel = new Label(type.descText, descLabelStyle);
        descLabel.setFontScale(ScaleHelper.scaleFont(8));
        descLabel.pack();
        descLabel.setPosition(getWidth() / 2, ScaleHelper.scale(9), Align.bottom);
        addActor(descLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                clickAction.run();
            }
        });
    }

    /**
     * Only stores the region; nothing is drawn until setProgress is called.
     */
    public void addProgressIcon(String progressIconRegionName) {
        region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, progressIconRegionName);
    }

    /**
     * Without a region set by addProgressIcon, this call does nothing.
     */
    public void setProgress(float progress) {
        if (region == null) {
            return;
        }

        // The old overlay is removed before a new one is added, so repeated calls never stack
        // images.
        if (progressFg != null) {
            removeActor(progressFg);
        }

        // Clamping to 0..1 keeps the cropped height within the region.
        if (progress > 1) {
            progress = 1;
        } else if (progress < 0) {
            progress = 0;
        }

        // The overlay height is the remaining fraction; e.g. a 100 px region at progress 0.25
        // gives 75 px.
        int height = (int) (region.getRegionHeight() * (1 - progress));

        // The crop starts at regionY + regionHeight - height, so it takes the bottom rows of the
        // region image.
        progressFg = new Image(new TextureRegion(region.getTexture(), region.getRegionX(),
                region.getRegionY() + region.getRegionHeight() - height, region.getRegionWidth(), height));

        // The display height uses the same fraction of the icon height, so the crop is not
        // stretched. Bottom alignment lines it up with the icon's base.
        progressFg.setSize(icon.getWidth(), icon.getHeight() * (1 - progress));
        progressFg.setPosition(icon.getX(Align.center), icon.getY(Align.bottom), Align.bottom);
        addActor(progressFg);
    }


    public Image getIcon() {
        return icon;
    }

    /**
     * False dims both labels to translucent white; true restores white and the type colour. Each
     * label owns its LabelStyle, so this affects only this button.
     */
    public void setAvailability(boolean leadToDig) {
        if (!leadToDig) {
            actionLabel.getStyle().fontColor = new Color(0xffffff4d);
            descLabel.getStyle().fontColor = new Color(0xffffff4d);
        } else {
            actionLabel.getStyle().fontColor = Color.WHITE;
            descLabel.getStyle().fontColor = type.descColor;
        }
    }
}
