/*
 * Shows a part's title, description and statistic strings in a card, with a base-stat box, an
 * optional additional-power box to its right, and a green overlay that can fade in a new value
 * over the base stat. The constructor sets the width and minimum height before building the child
 * groups, because several builders read that size. setInfo takes a part and a DiggerStatistic, and
 * update then fills the labels. updateSize derives box widths and the card height from the packed
 * labels, and updatePositions stacks everything from the top down. setChanges only shows and fades
 * the overlay, reusing the layout from the last update.
 */
package com.torromex.digga.controller.actors.alerts.digger;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class StatisticElement extends Group {

    /**
     * Minimum card height in unscaled units, passed through ScaleHelper.scale wherever it is used.
     */
    private static final float MIN_ELEMENT_HEIGHT = 56;

    private static final float MAX_DATA_WIDTH = 100;

    /**
     * Unscaled lower bound for the width of the stat boxes and the change overlay.
     */
    private static final float MIN_DATA_WIDTH = 75;

    private Part part;

    private DiggerStatistic statistic;

    private Label partLabel;

    private Label partDescription;

    private Group baseStatGroup;

    private Label baseStatLabel;

    private Group additionalStatGroup;

    private Label additionalStatsTitleLabel;

    private Label additionalStatsLabel;

    private Group changedStatGroup;

    private Label changesStatLabel;

    private Group changedGroup;

    private Label changesBaseStatLabel;

    private AssetManager assetManager;

    public StatisticElement(AssetManager assetManager) {
        this(assetManager, ScaleHelper.scale(320));
    }


    public StatisticElement(AssetManager assetManager, float width) {
        // Size comes first because the create methods read getWidth and getHeight for label
        // widths, the overlay's starting position and the divider.
        setSize(width, ScaleHelper.scale(MIN_ELEMENT_HEIGHT));
        this.assetManager = assetManager;

        // Creation order is draw order: the additional-power group is added after the change
        // overlay, so it draws above it.
        createPartMainInfoLabels();
        createWithoutUpgradeElements();
        createChangedContainer();
        createWithUpgradesContainer();
        createDivider();

    }

    /**
     * Both arguments must be non-null, since update calls methods on them directly; any shown
     * change overlay is hidden again.
     */
    public void setInfo(Part part, DiggerStatistic statistic) {
        this.part = part;
        this.statistic = statistic;
        this.changedGroup.setVisible(false);
        update();
    }

    public void setChanges(String newValue) {
        // Alpha is reset to 0 before the fade so each call replays the 0.3 second fade-in. Layout
        // is not recomputed here, so the overlay keeps the sizes and positions from the last
        // update.
        changedGroup.getColor().a = 0f;
        changedGroup.setVisible(true);
        changesStatLabel.setText(newValue);
        changedGroup.addAction(Actions.alpha(1f, 0.3f, Interpolation.pow2));
    }

    public Part getPart() {
        return part;
    }

    private void update() {

        // The caption key is upper-cased before lookup, while the generated title key is used as
        // is.
        String title = String.format(Locale.ENGLISH, "%s %s", LocalizationManager.get(part.generateTitle()), LocalizationManager.get(part.getPartData().getCaption().toUpperCase(Locale.ENGLISH)));
        partLabel.setText(title);
        partDescription.setText(LocalizationManager.get(part.generateDescription()));

        final String baseStat = statistic.generateBaseStatString(part.getPartKind());
        baseStatLabel.setText(baseStat);
        baseStatLabel.pack();

        // The overlay's upper label repeats the base stat, so old and new values show together.
        changesBaseStatLabel.setText(baseStat);
        changesBaseStatLabel.pack();


        final String additionalStat = statistic.generateAdditionalStatString(part.getPartKind());
        additionalStatsLabel.setText(additionalStat);
        additionalStatsLabel.pack();
        // A null additional stat hides its box, but updateSize still widens the base box to fit
        // the additional-power title.
        additionalStatGroup.setVisible(additionalStat != null);

        updateSize();
        updatePositions();
    }


    private void updateSize() {
        // Each label is packed for its text and then spans the card's full width. For the wrapped
        // description, the prefHeight read in the height formula below depends on that width, so
        // setWidth must stay before setHeight.
        partLabel.pack();
        partLabel.setWidth(getWidth());

        partDescription.pack();
        partDescription.setWidth(getWidth());

        // Both boxes share one width: the widest of the base label, the additional label and its
        // title, each plus 10 scaled units, but at least MIN_DATA_WIDTH. At scale 1, labels 60, 90
        // and 50 wide give max(70, 75, 100, 60) = 100.
        float width = Math.max(baseStatLabel.getWidth() + ScaleHelper.scale(10), ScaleHelper.scale(MIN_DATA_WIDTH));
        width = Math.max(width, additionalStatsLabel.getWidth() + ScaleHelper.scale(10));
        width = Math.max(width, additionalStatsTitleLabel.getWidth() + ScaleHelper.scale(10));

        baseStatGroup.setSize(width, ScaleHelper.scale(25));
        additionalStatGroup.setSize(width, ScaleHelper.scale(25));

        // Height is title plus description plus the 25-unit stat box plus 24 units of padding,
        // never below the scaled minimum; for example 12 + 30 + 25 + 24 = 91 beats 56.
        setHeight(Math.max(ScaleHelper.scale(MIN_ELEMENT_HEIGHT), partLabel.getPrefHeight() + partDescription.getPrefHeight() + baseStatGroup.getHeight() + ScaleHelper.scale(24)));

        // The overlay width follows the same rule from its own two labels.
        width = Math.max(changesBaseStatLabel.getWidth() + ScaleHelper.scale(10), changesStatLabel.getWidth() + ScaleHelper.scale(10));
        width = Math.max(width, ScaleHelper.scale(MIN_DATA_WIDTH));

        changedGroup.setWidth(width);
        changedStatGroup.setWidth(width);
    }

    private void updatePositions() {
        // Positions run top-down, each element's top aligned to the bottom of the one above, with
        // 5 units between the description and the stat box.
        partLabel.setPosition(0, getHeight(), Align.topLeft);

        partDescription.setPosition(0, partLabel.getY(), Align.topLeft);

        baseStatGroup.setPosition(0, partDescription.getY() - ScaleHelper.scale(5), Align.topLeft);

        // The 40-unit overlay is top-aligned with the 25-unit base box, so it covers the box and
        // hangs 15 units below it, where its 15-unit new-value strip sits at y 0.
        changedGroup.setPosition(baseStatGroup.getX(), baseStatGroup.getTop(), Align.topLeft);

        baseStatLabel.setPosition(baseStatGroup.getWidth() / 2, baseStatGroup.getHeight() / 2, Align.center);

        // The additional box starts at the base box's right edge and is centred on it vertically.
        additionalStatGroup.setPosition(baseStatGroup.getX(Align.right), baseStatGroup.getY(Align.center), Align.left);
        additionalStatsTitleLabel.setPosition(ScaleHelper.scale(8), additionalStatGroup.getHeight() - ScaleHelper.scale(2), Align.topLeft);
        ScaleHelper.setPosition(additionalStatsLabel, 8f, 2f);

        // The old value is centred in the overlay's upper part: with a 40-unit overlay and a
        // 15-unit strip, y = (40 - 15) / 2 + 15 = 27.5.
        changesBaseStatLabel.setPosition(changedGroup.getWidth() / 2, (changedGroup.getHeight() - changedStatGroup.getHeight()) / 2 + changedStatGroup.getHeight(), Align.center);
        changesStatLabel.setPosition(changedStatGroup.getWidth() / 2, changedStatGroup.getHeight() / 2, Align.center);
        changedGroup.setPosition(changedGroup.getX(), changedGroup.getTop(), Align.topLeft);
    }

    private void createPartMainInfoLabels() {
        // Title text is black regular at 9; the description below is grey at 10 with wrapping, and
        // both are aligned top-left.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = Color.BLACK;

        partLabel = new Label(null, labelStyle);
        partLabel.setFontScale(ScaleHelper.scaleFont(9f));
        partLabel.pack();
        partLabel.setWidth(getWidth());
        partLabel.setAlignment(Align.topLeft);
        addActor(partLabel);

        Label.LabelStyle descriptLabelStyle = new Label.LabelStyle();
        descriptLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        descriptLabelStyle.fontColor = new Color(0xC5C5C5FF);

        partDescription = new Label(null, descriptLabelStyle);
        partDescription.setFontScale(ScaleHelper.scaleFont(10f));
        partDescription.pack();
        partDescription.setWrap(true);
        partDescription.setWidth(getWidth());
        partDescription.setAlignment(Align.topLeft);
        addActor(partDescription);
    }

    private void createWithoutUpgradeElements() {
        baseStatGroup = new Group();
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // A nine-patch with 12-pixel borders on every side, scaled by the factor TextureHelper
        // computes from the 25-unit box height and the patch's total height.
        NinePatch baseStatBg = new NinePatch(atlas.findRegion("stats_bg"), 12, 12, 12, 12);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(25), baseStatBg.getTotalHeight());
        baseStatBg.scale(scale, scale);

        Image statBg = new Image(baseStatBg);
        statBg.setFillParent(true);
        baseStatGroup.addActor(statBg);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xA6857AFF);
        baseStatLabel = new Label(null, labelStyle);
        baseStatLabel.setFontScale(ScaleHelper.scaleFont(12f));
        baseStatLabel.pack();
        baseStatGroup.addActor(baseStatLabel);
        addActor(baseStatGroup);
    }

    private void createChangedContainer() {
        changedGroup = new Group();
        addActor(changedGroup);

        // The overlay background fills the whole 40-unit group; the darker strip added next fills
        // only the 15-unit changedStatGroup at its bottom.
        Image bg = new Image(TextureHelper.fromColor(0x51EC8DFF));
        bg.setFillParent(true);
        changedGroup.addActor(bg);

        Label.LabelStyle baeStatChangesLabelStyle = new Label.LabelStyle();
        baeStatChangesLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        baeStatChangesLabelStyle.fontColor = new Color(0x415369FF);
        changesBaseStatLabel = new Label(null, baeStatChangesLabelStyle);
        changesBaseStatLabel.setFontScale(ScaleHelper.scaleFont(12f));
        changesBaseStatLabel.pack();
        changesBaseStatLabel.setAlignment(Align.center);
        changedGroup.addActor(changesBaseStatLabel);

        changedStatGroup = new Group();
        changedGroup.addActor(changedStatGroup);

        Image statChangeContainer = new Image(TextureHelper.fromColor(0x31D674FF));
        statChangeContainer.setFillParent(true);
        changedStatGroup.addActor(statChangeContainer);

        Label.LabelStyle statChangesLabelStyle = new Label.LabelStyle();
        statChangesLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        statChangesLabelStyle.fontColor = new Color(Color.WHITE);
        changesStatLabel = new Label(null, statChangesLabelStyle);
        changesStatLabel.setFontScale(ScaleHelper.scaleFont(10f));
        changesStatLabel.pack();
        changesStatLabel.setAlignment(Align.center);
        changedStatGroup.addActor(changesStatLabel);

        // The starting width uses the same rule as updateSize, with a minimum of 75 scaled units.
        float width = Math.max(changesBaseStatLabel.getWidth() + ScaleHelper.scale(10), changesStatLabel.getWidth() + ScaleHelper.scale(10));
        width = Math.max(width, ScaleHelper.scale(75));

        changedGroup.setSize(width, ScaleHelper.scale(40));
        changedStatGroup.setSize(width, ScaleHelper.scale(15));

        // Starting position only; updatePositions later moves the overlay over the base stat box.
        changedGroup.setPosition(ScaleHelper.scale(160), getHeight() / 2, Align.left);
    }

    private void createWithUpgradesContainer() {
        additionalStatGroup = new Group();
        addActor(additionalStatGroup);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // Caps of 20 on the left and right and none on top or bottom, so the side caps keep their
        // width as the box widens.
        NinePatch baseStatBg = new NinePatch(atlas.findRegion("artifacts_power_bg"), 20, 20, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(25), baseStatBg.getTotalHeight());
        baseStatBg.scale(scale, scale);

        Image statBg = new Image(new NinePatchDrawable(baseStatBg));
        statBg.setFillParent(true);
        additionalStatGroup.addActor(statBg);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        // The title text is looked up once here and does not change on later updates.
        additionalStatsTitleLabel = new Label(LocalizationManager.get("ADDITIONAL_POWER"), titleLabelStyle);
        additionalStatsTitleLabel.setFontScale(ScaleHelper.scaleFont(8f));
        additionalStatsTitleLabel.pack();
        additionalStatGroup.addActor(additionalStatsTitleLabel);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        additionalStatsLabel = new Label(null, labelStyle);
        additionalStatsLabel.setFontScale(ScaleHelper.scaleFont(10f));
        additionalStatsLabel.pack();
        additionalStatGroup.addActor(additionalStatsLabel);
    }

    private void createDivider() {
        // A 1-unit line across the full width at y 0, placed once, so it stays at the card's
        // bottom as the height grows.
        Image divider = new Image(TextureHelper.fromColor(0xEEE0C3FF));
        divider.setSize(getWidth(), ScaleHelper.scale(1));
        divider.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(divider);
    }


}
