/*
 * Builds the header panel of the parts shop for one part kind: an accent-tinted background, a
 * localized description, the installed part's caption inside a bordered slot, a fixed "installed"
 * badge and up to three stat badges. The constructor creates every actor once with empty text.
 * setPartKind looks up the digger's part and calls updateViews, which fills in the texts and
 * colour and lays the badges out left to right. The base-stat badge is sized first, the
 * additional-stat badge is placed at its right edge, and the engine energy badge goes after both,
 * so the three update steps depend on running in that order. When the digger has no part of the
 * kind, updateViews returns early and the previous contents stay on screen.
 */
package com.torromex.digga.controller.actors.shop.parts;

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
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

class CurrentPartHeadViewController extends Group {
    private Image background;
    /**
     * Taken once from the game state in the constructor; every part lookup and stat text below is
     * read from this reference.
     */
    private Digger digger;
    /**
     * Null until setPartKind finds an installed part of the kind, and updateViews does nothing
     * while it stays null.
     */
    private Part part;
    private PartKind partKind;

    private Label descriptionLabel;
    private Label slotTitleLabel;
    private Image baseStatBackground;
    private Label baseStatLabel;

    private Image additionalStatBackground;
    private Label additionalStatTitleLabel;
    private Label additionalStatStateLabel;

    private Image energyConsumptionBackground;
    private Label energyConsumptionLabel;

    /**
     * Entry point used by the parts shop: it replaces the kind, re-reads the part from the digger
     * and relayouts everything.
     */
    void setPartKind(PartKind partKind) {
        this.partKind = partKind;
        part = digger.getPartByKind(partKind);
        updateViews();
    }

    CurrentPartHeadViewController(AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(156));

        digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // Creation order sets drawing order: the background goes first so all later actors draw
        // over it.
        createBackground();
        createDescriptionLabel();
        createSlot(defaultAtlas);
    }

    private void createBackground() {
        // A white texture lets updateViews tint the whole header to the accent colour with
        // setColor alone.
        background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setSize(getWidth(), getHeight());
        addActor(background);
    }

    private void createDescriptionLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        descriptionLabel = new Label(null, labelStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(13));
        descriptionLabel.pack();
        // The width is 31/32 of the game width (310 on a 320-wide screen), and the label's
        // top-left corner sits 5 scaled units below the header top.
        descriptionLabel.setSize(DiggerGame.getGameWidth()*0.96875f, ScaleHelper.scale(59));
        descriptionLabel.setPosition(ScaleHelper.scale(19), getHeight() - ScaleHelper.scale(5), Align.topLeft);
        descriptionLabel.setAlignment(Align.center);

        addActor(descriptionLabel);
    }

    private void createSlot(TextureAtlas defaultAtlas) {
        createSlotBackground(defaultAtlas);
        createSlotTitleLabel();
        createBaseStateViews(defaultAtlas);
        createAdditionalStatViews(defaultAtlas);
        createEnergyConsumptionViews();
        createInstalledContainer();
    }

    private void createSlotBackground(TextureAtlas defaultAtlas) {
        // The 18px borders stay unstretched, and the factor from TextureHelper scales the patch
        // relative to a 20-unit target height.
        NinePatch ninePatch = new NinePatch(defaultAtlas.findRegion("head_slot_border"), 18, 18, 18, 18);
        float scaleY = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(20), ninePatch.getTotalHeight());
        ninePatch.scale(scaleY, scaleY);
        Image background = new Image(new NinePatchDrawable(ninePatch));

        // The slot spans the header width minus 10 scaled units, is centred horizontally and sits
        // 5 units above the header bottom.
        background.setSize(getWidth() - ScaleHelper.scale(10), ScaleHelper.scale(83));
        background.setPosition(getWidth() / 2f, ScaleHelper.scale(5), Align.bottom);

        addActor(background);
    }

    private void createSlotTitleLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        slotTitleLabel = new Label(null, labelStyle);
        slotTitleLabel.setFontScale(ScaleHelper.scaleFont(25f));
        slotTitleLabel.pack();
        // The title starts 19 units from the left and is 60 units narrower than the header, which
        // keeps it short of the right edge.
        slotTitleLabel.setSize(getWidth() - ScaleHelper.scale(60), ScaleHelper.scale(33));
        slotTitleLabel.setPosition(ScaleHelper.scale(19), ScaleHelper.scale(50), Align.bottomLeft);

        addActor(slotTitleLabel);
    }

    private void createBaseStateViews(TextureAtlas defaultAtlas) {
        NinePatch ninePatch = new NinePatch(defaultAtlas.findRegion("stats_bg"), 12, 12, 12, 12);
        float scaleY = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(25), ninePatch.getTotalHeight());
        ninePatch.scale(scaleY, scaleY);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);

        baseStatBackground = new Image(ninePatchDrawable);
        // Only the height is fixed here; updateBaseStateViews sets the width each time the stat
        // text changes.
        baseStatBackground.setHeight(ScaleHelper.scale(25));
        addActor(baseStatBackground);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xA68557FF);

        baseStatLabel = new Label(null, labelStyle);
        baseStatLabel.setFontScale(ScaleHelper.scaleFont(15));
        baseStatLabel.pack();

        addActor(baseStatLabel);
    }

    private void createAdditionalStatViews(TextureAtlas defaultAtlas) {
        // With 20px left/right borders and no top/bottom borders, this patch stretches only
        // horizontally.
        NinePatch ninePatch = new NinePatch(defaultAtlas.findRegion("artifacts_power_bg"), 20, 20, 0, 0);
        float scaleY = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(25), ninePatch.getTotalHeight());
        ninePatch.scale(scaleY, scaleY);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);

        additionalStatBackground = new Image(ninePatchDrawable);
        additionalStatBackground.setHeight(ScaleHelper.scale(25));
        addActor(additionalStatBackground);

        Label.LabelStyle headLabelStyle = new Label.LabelStyle();
        headLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        // The title text is fixed at creation; only the state label below changes per part.
        additionalStatTitleLabel = new Label(LocalizationManager.get("TABBAR_POWERUPS"), headLabelStyle);
        additionalStatTitleLabel.setFontScale(ScaleHelper.scaleFont(8));
        additionalStatTitleLabel.pack();
        addActor(additionalStatTitleLabel);

        Label.LabelStyle stateLabelStyle = new Label.LabelStyle();
        stateLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        additionalStatStateLabel = new Label(null, stateLabelStyle);
        additionalStatStateLabel.setFontScale(ScaleHelper.scaleFont(10));
        additionalStatStateLabel.pack();
        addActor(additionalStatStateLabel);
    }

    private void createEnergyConsumptionViews() {
        energyConsumptionBackground = new Image(TextureHelper.fromColor(new Color(0xF9876BFF)));
        ScaleHelper.setActorScaledHeight(energyConsumptionBackground, 25f);
        addActor(energyConsumptionBackground);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);


        energyConsumptionLabel = new Label(null, labelStyle);
        energyConsumptionLabel.setFontScale(ScaleHelper.scaleFont(10));
        energyConsumptionLabel.pack();
        energyConsumptionLabel.setAlignment(Align.center);

        addActor(energyConsumptionLabel);

        // partKind is still null at this point, so this call takes the else branch and hides the
        // energy badge until an engine is shown.
        updateEnergyConsumptionViews();
    }

    private void createInstalledContainer() {
        Image container = new Image(TextureHelper.fromColor(new Color(0x1A)));
        addActor(container);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        Label label = new Label(LocalizationManager.get("PARTS_SHOP_INSTALLED"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(10));
        label.pack();
        // Centre alignment has no effect until the label is stretched over the container below.
        label.setAlignment(Align.center);
        label.pack();
        addActor(label);

        // The badge is the label width plus 12 scaled units, 25 units high, and anchored 10 units
        // from the right edge and 20 from the bottom; it never changes after creation.
        container.setSize(label.getWidth() + ScaleHelper.scale(12), ScaleHelper.scale(25));
        container.setPosition(getWidth() - ScaleHelper.scale(10f), ScaleHelper.scale(20), Align.bottomRight);
        label.setSize(container.getWidth(), container.getHeight());
        label.setPosition(container.getX(), container.getY());
    }

    /**
     * Also called directly by the shop after a recipe of this kind is crafted, so it must work
     * without a new setPartKind.
     */
    void updateViews() {
        if (part == null) {
            return;
        }

        background.setColor(DiggerHelper.getAccentColorForPart(partKind));
        // The upper-casing uses Locale.ENGLISH, so the key stays the same under locales with other
        // casing rules; if partKind prints as Engine, the key becomes PARTENGINE_PARTS_DESC.
        descriptionLabel.setText(LocalizationManager.get(String.format(
                "PART%s_PARTS_DESC", partKind.toString().toUpperCase(Locale.ENGLISH))
        ));
        slotTitleLabel.setText(LocalizationManager.get(part.getPartData().getCaption()));

        // The order matters: each later badge reads the position and width of the badges laid out
        // before it.
        updateBaseStateViews();
        updateAdditionalStatViews();
        updateEnergyConsumptionViews();
    }

    private void updateBaseStateViews() {
        baseStatLabel.setText(part.getBaseStatTitle(digger));
        // Packing after setText makes the label width match the new text before the badge is sized
        // from it.
        baseStatLabel.pack();
        ScaleHelper.setPosition(baseStatLabel, 28, 23);

        // The badge is the label width plus 16 scaled units, centred on the label, which leaves 8
        // units each side; a 40-wide label at scale 1 gives a 56-wide badge.
        baseStatBackground.setWidth(baseStatLabel.getWidth() + ScaleHelper.scale(16));
        baseStatBackground.setPosition(baseStatLabel.getX(Align.center), baseStatLabel.getY(Align.center), Align.center);
    }

    private void updateAdditionalStatViews() {
        // A null result means the part has no additional stat, and the three actors are then
        // hidden; their layout is still computed.
        String additionalStatus = part.getAdditionalStatTitle(digger);

        additionalStatStateLabel.setText(additionalStatus);
        additionalStatBackground.setVisible(additionalStatus != null);
        additionalStatTitleLabel.setVisible(additionalStatus != null);
        additionalStatStateLabel.setVisible(additionalStatus != null);

        additionalStatTitleLabel.pack();
        additionalStatStateLabel.pack();

        // The title sits 8 units inside the badge, which starts at the base badge's right edge.
        additionalStatTitleLabel.setPosition(
                baseStatBackground.getX(Align.right) + ScaleHelper.scale(8),
                ScaleHelper.scale(33)
        );

        additionalStatStateLabel.setPosition(
                additionalStatTitleLabel.getX(), ScaleHelper.scale(21)
        );

        // The badge fits the wider of the two labels plus 18 scaled units; title 30 and state 44
        // at scale 1 give 62.
        additionalStatBackground.setWidth(Math.max(
                additionalStatTitleLabel.getWidth(),
                additionalStatStateLabel.getWidth()
                ) + ScaleHelper.scale(18));
        additionalStatBackground.setPosition(baseStatBackground.getX(Align.right), baseStatBackground.getY());
    }

    private void updateEnergyConsumptionViews() {
        String energyConsumptionTitle = digger.getEnergyConsumptionPerHourString();
        // The badge appears only for the Engine kind and only when the digger reports a
        // consumption string.
        if (partKind == PartKind.Engine && energyConsumptionTitle != null) {
            energyConsumptionBackground.setVisible(true);
            energyConsumptionLabel.setVisible(true);

            energyConsumptionLabel.setText(energyConsumptionTitle);
            energyConsumptionLabel.pack();
            // This first position only locates the label's centre. With base right edge 100, a
            // visible additional badge 62 wide, scale 1 and a 40-wide label, the label goes to x
            // 174 with its centre at 194.
            energyConsumptionLabel.setPosition(
                    baseStatBackground.getX(Align.right)
                            + (additionalStatBackground.isVisible() ? additionalStatBackground.getWidth() : 0)
                            + ScaleHelper.scale(12),
                    ScaleHelper.scale(22)
            );

            energyConsumptionBackground.setWidth(energyConsumptionLabel.getWidth() + ScaleHelper.scale(12));
            // The background is bottom-centred on that centre and aligned with the base badge's
            // bottom; in the example it is 52 wide, starting at x 168.
            energyConsumptionBackground.setPosition(
                    energyConsumptionLabel.getX(Align.center),
                    baseStatBackground.getY(),
                    Align.bottom
            );

            // Stretching the label over its background lets the centre alignment set at creation
            // centre the text inside the badge.
            energyConsumptionLabel.setSize(energyConsumptionBackground.getWidth(), energyConsumptionBackground.getHeight());
            energyConsumptionLabel.setPosition(energyConsumptionBackground.getX(), energyConsumptionBackground.getY());

        } else {
            energyConsumptionBackground.setVisible(false);
            energyConsumptionLabel.setVisible(false);
        }
    }
}
