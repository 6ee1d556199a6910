/*
 * Draws one daily-bonus card: a tinted plate, the reward icon, an optional bottom strip with the
 * crystal count, a glow behind it for highlighting, and a subscriber badge. createViews builds
 * every actor once from the asset manager. setData stores the bonus, updateInfo copies its icon,
 * crystals and subscription flag onto those actors, and pack lays them out from the card's current
 * size. pack also reruns on every resize, so the card can be sized before or after its data
 * arrives.
 */
package com.torromex.digga.view.dailyBonus;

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
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;

public class DailyBonusView extends Group {
    private static final Color DEFAULT_TOP_COLOR = new Color(0x796954FF);
    private static final Color DEFAULT_BOT_COLOR = new Color(0xEDDFC333);

    private static final Color SUBS_TOP_COLOR = new Color(0x7E46E7FF);
    private static final Color SUBS_BOT_COLOR = new Color(0xEDDFC333);

    private Image plate;
    private Image icon;

    private Group crystalsPlate;
    private Image crystalsPlateBg;
    private Label crystalsLabel;
    private Image crystalsIcon;

    private Image glow;

    private Image subscriberSign;

    private DailyBonus dailyBonus;
    private AssetManager assetManager;

    public DailyBonusView(AssetManager assetManager) {
        this.assetManager = assetManager;
        createViews();
    }



    /**
     * Layout is redone on each resize because every child size and position in pack is a fraction
     * of the card's width and height.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        pack();
    }

    /**
     * updateInfo must run before pack, because pack places the icon differently depending on
     * whether the crystals strip has just become visible.
     */
    public void setData(DailyBonus dailyBonus) {
        this.dailyBonus = dailyBonus;
        updateInfo();
        pack();
    }

    public DailyBonus getData() {
        return dailyBonus;
    }

    public void setHighlight(boolean highlight) {
        glow.setVisible(highlight);
    }

    /**
     * A checked card loses its glow and shows the check mark instead of the reward icon.
     * Unchecking turns the glow back on and rebuilds the reward visuals from the stored bonus, so
     * setData must have been called first.
     */
    public void setChecked(boolean checked) {
        setHighlight(!checked);

        if(checked) {
            icon.setDrawable(new TextureRegionDrawable(new TextureRegion(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "daily_check"))));
        } else {
            updateInfo();
        }
    }

    private void updateInfo() {
        BBNumber crystals = dailyBonus.getCrystals();
        // The strip shows only for a non-null, strictly positive amount. For zero or null it is
        // hidden, and pack then centres the icon on the whole card.
        crystalsPlate.setVisible(crystals != null && crystals.compareTo(NumberFactory.ZERO) > 0);
        crystalsLabel.setText(String.format("+%s", crystals));

        icon.setDrawable(new TextureRegionDrawable(new TextureRegion(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, dailyBonus.getContent().getIconPath()))));

        // Both branches set every colour and the badge visibility, so a reused card never keeps
        // the look of the previous bonus.
        if(dailyBonus.isNeedSub()) {
            plate.setColor(SUBS_TOP_COLOR);
            crystalsPlateBg.setColor(SUBS_BOT_COLOR);

            subscriberSign.setVisible(true);
        } else {
            plate.setColor(DEFAULT_TOP_COLOR);
            crystalsPlateBg.setColor(DEFAULT_BOT_COLOR);

            subscriberSign.setVisible(false);
        }
    }

    private void pack() {
        // The glow is larger than the card and its top sits 17 scaled units above the card's top.
        // It therefore sticks out around the plate, which is drawn after it.
        glow.setSize(getWidth() + ScaleHelper.scale(43), getHeight() + ScaleHelper.scale(42.5f));
        glow.setPosition(getWidth() / 2, getHeight() + ScaleHelper.scale(17), Align.top);

        plate.setSize(getWidth(), getHeight());
        plate.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // The strip fills the bottom 30% of the card. While it is visible, the icon hangs from 15%
        // below the card top so that it stays clear of the strip.
        crystalsPlate.setSize(getWidth(), getHeight() * 0.3f);
        crystalsPlate.setPosition(getWidth() / 2, 0, Align.bottom);

        icon.pack();
        icon.setSize(getWidth() * 0.596f, getWidth() * 0.596f);
        if(crystalsPlate.isVisible()) {
            icon.setPosition(getWidth() / 2, getHeight() - getHeight() * 0.15f, Align.top);
        } else {
            icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }

        // The font size is worked out in unscaled units: dividing by the global scale cancels the
        // scale already contained in getHeight. For example, height 100 at scale 1 and height 200
        // at scale 2 both give 18, which scaleFont and setSize then scale back up. The crystal
        // icon gets the same size so it matches the digits.
        int fontSize = (int) Math.floor(getHeight() * (0.18f / ScaleHelper.getScale()));

        // The label is invalidated so that pack measures it with the new font scale and text
        // rather than a stale layout.
        crystalsLabel.invalidate();
        crystalsLabel.setFontScale(ScaleHelper.scaleFont(fontSize));
        crystalsLabel.pack();

        ScaleHelper.setSize(crystalsIcon, fontSize, fontSize);

        // The label and icon are centred as a pair. For example, with an icon 20 wide and a label
        // 60 wide, halfWidth is 40: the label runs from centre-40 to centre+20 and the icon from
        // centre+20 to centre+40.
        float halfWidth = (crystalsIcon.getWidth() + crystalsLabel.getWidth()) / 2;
        crystalsIcon.setPosition(crystalsPlate.getWidth() / 2 + halfWidth, crystalsPlate.getHeight() / 2, Align.right);
        crystalsLabel.setPosition(crystalsPlate.getWidth() / 2 - halfWidth, crystalsPlate.getHeight() / 2, Align.left);

        // The badge is a square 48% of the card width, centred near the top-right corner, so it
        // overhangs the card edges.
        subscriberSign.setSize(getWidth() * 0.48f, getWidth() * 0.48f);
        subscriberSign.setPosition(getWidth() * 0.904f, getHeight() * 0.933f, Align.center);
    }

    private void createViews() {
        // Each nine-patch is scaled by half so its fixed corner borders draw at half their texture
        // size.
        NinePatch fillPatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "daily_bonus_card_fill");
        fillPatch.scale(0.5f, 0.5f);

        // Actors are added back to front: glow, plate, crystals strip, icon, then badge. The glow
        // stays hidden until setHighlight turns it on.
        glow = new Image(fillPatch);
        glow.setColor(new Color(0x86C45CFF));
        glow.setVisible(false);
        addActor(glow);

        NinePatch cirlePatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r12");
        cirlePatch.scale(0.5f, 0.5f);

        plate = new Image(cirlePatch);
        plate.setColor(DEFAULT_TOP_COLOR);
        addActor(plate);

        crystalsPlate = new Group();
        addActor(crystalsPlate);

        NinePatch halfPatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "half_rectangle_r12");
        halfPatch.scale(0.5f, 0.5f);

        crystalsPlateBg = new Image(new NinePatchDrawable(halfPatch));
        crystalsPlateBg.setColor(DEFAULT_BOT_COLOR);
        // Filling the parent lets the background follow whatever size pack gives the strip.
        crystalsPlateBg.setFillParent(true);
        crystalsPlate.addActor(crystalsPlateBg);

        crystalsLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE));
        crystalsPlate.addActor(crystalsLabel);

        crystalsIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
        crystalsIcon.setScaling(Scaling.fit);
        crystalsPlate.addActor(crystalsIcon);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.center);
        addActor(icon);

        subscriberSign = new Image();
        subscriberSign.setScaling(Scaling.fit);
        subscriberSign.setVisible(false);
        addActor(subscriberSign);

        // Show the sign of the first subscription kind that grants the daily bonus
        for (ProSubscription.Kind kind : ProSubscription.Kind.values()) {
            if(ProSubscription.isAvailableFor(SubscriberFeature.DAILY_BONUS, kind)) {
                String drawableName = String.format("dr-%s", kind.byteValue);
                TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, drawableName);

                subscriberSign.setDrawable(new TextureRegionDrawable(region));
                subscriberSign.pack();
                // The loop stops at the first match in enum declaration order. If no kind matches,
                // the badge keeps no drawable and stays hidden.
                return;
            }
        }
    }
}
