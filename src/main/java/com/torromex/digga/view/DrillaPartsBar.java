/*
 * Draws a fixed-height strip that sums up the current digger's engine, drill, scoop, battery and
 * container as columns, each a stat value above an uppercase title, with thin dividers between
 * them and an arrow button at the right edge. The constructor reads the digger from the game state
 * once and sizes the bar, then `createViews` builds every actor and `refresh` fills the value
 * labels from the part data. `refresh` only rewrites the five value labels, so it can be called
 * again after parts change without rebuilding anything. A tap anywhere on the bar plays a tap
 * sound and opens the digger alert with the current parts and statistics.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.List;
import java.util.Locale;

public class DrillaPartsBar extends Group {
    /**
     * Height in unscaled units; it always goes through `ScaleHelper.scale`, as every other size
     * here does.
     */
    private static final float HEIGHT = 60;

    private final AssetManager assetManager;
    /**
     * Read once in the constructor; `refresh` and the create methods read parts from this
     * reference, while `onClick` reads the digger from the game state again.
     */
    private final Digger digger;
    /**
     * Row holding the part columns and dividers; it is null until `createViews` runs, which is why
     * `sizeChanged` checks it.
     */
    private HorizontalGroup parts;
    /**
     * Value labels are kept as fields so `refresh` can change their text; the title labels are set
     * once and never touched again.
     */
    private Label engineLevel;
    private Label drillPower;
    private Label scoopPower;
    private Label batteryPower;
    private Label containerPower;

    public DrillaPartsBar(float width, AssetManager assetManager) {
        this.assetManager = assetManager;
        this.digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        // The size must be set before `createViews` because dividers, columns and the button take
        // `getWidth`/`getHeight` when they are made.
        setSize(width, ScaleHelper.scale(HEIGHT));

        createViews();

        // The listener sits on the bar itself, so a click on any child, the arrow button included,
        // reaches `onClick` as the event bubbles up.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onClick();
            }
        });

        refresh();
    }

    private void onClick() {
        AudioHelper.playSound(SoundType.tap);
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        List<Part> parts = digger.getParts();
        DiggerStatistic statistic = DiggerStatistic.from(digger);
        CoreManager.getInstance().getAlertManager().showDiggerAlert(parts, null, statistic, true);
    }

    /**
     * `setSize` in the constructor runs this before `parts` exists, hence the null check;
     * `createViews` calls it again once the row is built, and only the row is resized here.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        if (parts != null) {
            parts.setSize(getWidth(), getHeight());
        }
    }

    /**
     * Each value is recomputed the same way its create method builds it, so a change to one
     * formula has to be made in both places.
     */
    public void refresh() {
        Part engine = digger.getPartByKind(PartKind.Engine);
        engineLevel.setText(String.format(Locale.ENGLISH, "%s %s", engine.getPartData().getSortingIndex(), LocalizationManager.get("DIGGER_LEVEL_SHORT")));
        // The old centre is read before `pack`, because `pack` resizes the label from its
        // bottom-left corner. For example, a label centred at (30, 40) that grows from 20 to 28
        // wide would end up centred at (34, 40) without the re-centring.
        float x = engineLevel.getX(Align.center);
        float y = engineLevel.getY(Align.center);
        engineLevel.pack();
        engineLevel.setPosition(x, y, Align.center);

        Part drill = digger.getPartByKind(PartKind.Drill);
        // The drill value is base power times the digger's base watt spending speed, shown in
        // letter format; unlike the engine text it formats with the default locale.
        drillPower.setText(String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(drill.getPartData().getBasePower() * digger.getDiggerData().getBaseWattSpendingSpeed()), LocalizationManager.get("DIGGER_DRILL")));

        Part scoop = digger.getPartByKind(PartKind.Scoop);
        scoopPower.setText(scoop.getBaseStatTitle(digger));

        Part battery = digger.getPartByKind(PartKind.Battery);
        batteryPower.setText(battery.getBaseStatTitle(digger));

        Part container = digger.getPartByKind(PartKind.Container);
        containerPower.setText(container.getBaseStatTitle(digger));
    }

    /**
     * Actors are added in drawing order: the background first so it sits beneath everything, then
     * the row, and last the button on the bar itself so it draws over the row's right end.
     */
    private void createViews() {
        // Background
        {
            Image background = new Image(TextureHelper.singleWhiteTexture());
            background.setColor(new Color(0xCFC8B4FF));
            background.setFillParent(true);
            addActor(background);
        }

        // Parts
        {
            parts = new HorizontalGroup();
            // Columns are laid out from the left, with one scaled unit between children and one
            // before the first.
            parts.left().fill(0.5f).expand().space(ScaleHelper.scale(1)).padLeft(ScaleHelper.scale(1));
            parts.setSize(getWidth(), getHeight());
            addActor(parts);
        }

        // Parts
        {
            createEngine();

            addDivider();

            createDrill();

            addDivider();

            createScoops();

            addDivider();

            createBattery();

            addDivider();

            createContainer();

            createButton();
        }

        // layout
        {
            // Called directly to size the row, because the constructor's `setSize` ran before the
            // row existed.
            sizeChanged();
        }
    }

    /**
     * Builds a one-unit-wide slot of full bar height holding a short divider line centred
     * vertically in it.
     */
    private void addDivider() {
        Group group = new Group();
        group.setSize(ScaleHelper.scale(1), getHeight());

        Image divider = new Image(TextureHelper.singleWhiteTexture());
        divider.setColor(new Color(0xBDB4ACFF));
        ScaleHelper.setSize(divider, 1, 15);

        parts.addActor(group);
        // The row is packed before the divider is placed, so the slot has its laid-out height when
        // its centre is taken.
        parts.pack();
        divider.setY(group.getHeight() / 2f, Align.center);
        group.addActor(divider);
    }

    /**
     * Every column follows this pattern: a value label in the same dark colour at about half alpha
     * (0x80) at the top, and an opaque title one scaled unit above the bottom. The column is 26
     * scaled units high and as wide as its wider label plus 10 units.
     */
    private void createEngine() {
        Group group = new Group();

        Part engine = digger.getPartByKind(PartKind.Engine);
        // The engine value is its part data's sorting index followed by the short level word,
        // formatted with `Locale.ENGLISH`.
        engineLevel = new Label(String.format(Locale.ENGLISH, "%s %s", engine.getPartData().getSortingIndex(), LocalizationManager.get("DIGGER_LEVEL_SHORT")),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A464680)));
        ScaleHelper.setFontScale(engineLevel, 10);
        engineLevel.setAlignment(Align.center);
        engineLevel.pack();

        Label engineTitle = new Label(LocalizationManager.get(Part.generateTitleFromKind(PartKind.Engine)).toUpperCase(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(engineTitle, 9);
        engineTitle.setAlignment(Align.center);
        engineTitle.pack();
        group.addActor(engineTitle);
        group.addActor(engineLevel);

        // Example: a value 40 wide and a title 55 wide give a column 65 wide, and both labels are
        // centred at 32.5.
        group.setSize(Math.max(engineLevel.getWidth(), engineTitle.getWidth()) + ScaleHelper.scale(10), ScaleHelper.scale(26));
        engineLevel.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        engineTitle.setPosition(group.getWidth() / 2f, ScaleHelper.scale(1), Align.bottom);

        parts.addActor(group);
    }

    /**
     * Same layout as the engine column; the title comes from the drill's own `generateTitle`
     * rather than from the part kind.
     */
    private void createDrill() {
        Group group = new Group();

        Part drill = digger.getPartByKind(PartKind.Drill);
        // Same product as in `refresh`; the two must stay in step.
        drillPower = new Label(String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(drill.getPartData().getBasePower() * digger.getDiggerData().getBaseWattSpendingSpeed()), LocalizationManager.get("DIGGER_DRILL")),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A464680)));
        ScaleHelper.setFontScale(drillPower, 10);
        drillPower.setAlignment(Align.center);
        drillPower.pack();

        Label drillTitle = new Label(LocalizationManager.get(drill.generateTitle()).toUpperCase(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(drillTitle, 9);
        drillTitle.setAlignment(Align.center);
        drillTitle.pack();
        group.addActor(drillTitle);
        group.addActor(drillPower);

        group.setSize(Math.max(drillPower.getWidth(), drillTitle.getWidth()) + ScaleHelper.scale(10), ScaleHelper.scale(26));
        drillPower.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        drillTitle.setPosition(group.getWidth() / 2f, ScaleHelper.scale(1), Align.bottom);

        parts.addActor(group);
    }

    private void createScoops() {
        Group group = new Group();

        // Scoop, battery and container values all come from the part's `getBaseStatTitle` for this
        // digger.
        Part scoop = digger.getPartByKind(PartKind.Scoop);
        scoopPower = new Label(scoop.getBaseStatTitle(digger),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A464680)));
        ScaleHelper.setFontScale(scoopPower, 10);
        scoopPower.setAlignment(Align.center);
        scoopPower.pack();

        Label scoopTitle = new Label(LocalizationManager.get(scoop.generateTitle()).toUpperCase(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(scoopTitle, 9);
        scoopTitle.setAlignment(Align.center);
        scoopTitle.pack();
        group.addActor(scoopTitle);
        group.addActor(scoopPower);

        group.setSize(Math.max(scoopPower.getWidth(), scoopTitle.getWidth()) + ScaleHelper.scale(10), ScaleHelper.scale(26));
        scoopPower.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        scoopTitle.setPosition(group.getWidth() / 2f, ScaleHelper.scale(1), Align.bottom);

        parts.addActor(group);
    }

    private void createBattery() {
        Group group = new Group();

        Part battery = digger.getPartByKind(PartKind.Battery);
        batteryPower = new Label(battery.getBaseStatTitle(digger),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A464680)));
        ScaleHelper.setFontScale(batteryPower, 10);
        batteryPower.setAlignment(Align.center);
        batteryPower.pack();

        // The battery title comes from a fixed short localization key rather than `generateTitle`,
        // unlike the other part columns.
        Label batteryTitle = new Label(LocalizationManager.get("PARTS_SHOP_BATTERY_TITLE_SHORT").toUpperCase(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(batteryTitle, 9);
        batteryTitle.setAlignment(Align.center);
        batteryTitle.pack();
        group.addActor(batteryTitle);
        group.addActor(batteryPower);

        group.setSize(Math.max(batteryPower.getWidth(), batteryTitle.getWidth()) + ScaleHelper.scale(10), ScaleHelper.scale(26));
        batteryPower.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        batteryTitle.setPosition(group.getWidth() / 2f, ScaleHelper.scale(1), Align.bottom);

        parts.addActor(group);
    }

    private void createContainer() {
        Group group = new Group();

        Part container = digger.getPartByKind(PartKind.Container);
        containerPower = new Label(container.getBaseStatTitle(digger),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A464680)));
        ScaleHelper.setFontScale(containerPower, 10);
        containerPower.setAlignment(Align.center);
        containerPower.pack();

        // The container is the last column; no divider follows it, since the button comes next.
        Label containerTitle = new Label(LocalizationManager.get(container.generateTitle()).toUpperCase(),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(containerTitle, 9);
        containerTitle.setAlignment(Align.center);
        containerTitle.pack();
        group.addActor(containerTitle);
        group.addActor(containerPower);

        group.setSize(Math.max(containerPower.getWidth(), containerTitle.getWidth()) + ScaleHelper.scale(10), ScaleHelper.scale(26));
        containerPower.setPosition(group.getWidth() / 2f, group.getHeight(), Align.top);
        containerTitle.setPosition(group.getWidth() / 2f, ScaleHelper.scale(1), Align.bottom);

        parts.addActor(group);
    }

    /**
     * The button is 19 scaled units wide and as tall as the bar, with its right edge anchored at
     * the bar's width when it is made. It has no listener of its own and relies on the bar's
     * listener.
     */
    private void createButton() {
        Group group = new Group();
        group.setSize(ScaleHelper.scale(19), getHeight());
        group.setPosition(getWidth(), getHeight() / 2f, Align.right);
        addActor(group);

        Image btnImg = new Image(TextureHelper.singleWhiteTexture());
        btnImg.setColor(new Color(0xAEA898FF));
        btnImg.setFillParent(true);
        group.addActor(btnImg);

        Image arrow = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "next_arrow"));
        // The arrow is tinted with the background colour and drawn on the darker button fill.
        arrow.setColor(new Color(0xCFC8B4FF));
        ScaleHelper.setSize(arrow, 7, 11);
        arrow.setPosition(group.getWidth() / 2f, group.getHeight() / 2f, Align.center);
        group.addActor(arrow);
    }

}
