/*
 * Builds the player profile tab: a dark grid backdrop, then a vertically scrolling column holding
 * a header plate, a read-only digger preview and a table of part cards. The figures are read from
 * CoreManager state and MTGPlatform at build time, so they are snapshots. Only the header plate is
 * rebuilt, when the nickname-changed event fires. The constructor must store the asset manager
 * before createViews and subscribe only after the header and plate exist. dispose must release
 * both the digger preview and the subscription.
 */
package com.torromex.digga.controller.actors.quest.tabControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerController;
import com.torromex.digga.controller.actors.alerts.digger.PartInfoElement;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;

import java.util.Locale;

import rx.Subscription;

public final class ProfileController extends TabWithHeadController {
    /**
     * Created in createDiggerController and disposed in dispose.
     */
    private AlertDiggerController diggerController;
    /**
     * header and plate are kept as fields so updateNick can swap the plate inside the header.
     */
    private Group header;
    private Table plate;

    /**
     * Colour for values such as the nickname, kilometers and score; nameColor below is used for
     * their captions.
     */
    private final Color accentColor = new Color(0xe7c468ff);
    private final Color nameColor = new Color(0xbdb4acff);
    private AssetManager assetManager;
    /**
     * Held so dispose can stop updateNick from running after the tab is gone.
     */
    private Subscription nickChanged;

    public ProfileController(float width, float height, AssetManager assetManager) {
        super(width, height);

        // Must be set before createViews, which loads every texture through it.
        this.assetManager = assetManager;

        createViews();
        // Subscribing last means header and plate are already set, even if the event delivers a
        // value at once.
        nickChanged = CoreManager.getInstance().getGeneralManager().getNicknameChangedEvent().subscribe(this::updateNick);
    }

    private void createViews() {
        // White gradient on top
        Image whiteGradient = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "big_white_gradient"));
        whiteGradient.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
        whiteGradient.setY(getContainer().getY(Align.top));
        whiteGradient.setOrigin(Align.center);
        whiteGradient.setRotation(180f);
        whiteGradient.setColor(Color.BLACK);
        whiteGradient.toBack();

        addActor(whiteGradient);

        // The grid goes into the container before the scroll pane, so it stays behind the content
        // and does not scroll with it.
        createGrid();

        VerticalGroup verticalGroup = new VerticalGroup();
        verticalGroup.padBottom(ScaleHelper.scale(10));

        verticalGroup.addActor(createHeader());
        verticalGroup.addActor(createDiggerController());
        verticalGroup.addActor(createDetails());

        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        scrollPane.setOverscroll(false, false);
        // Horizontal scrolling is off and vertical scrolling is on. With overscroll off, the
        // content stops hard at its ends.
        scrollPane.setScrollingDisabled(true, false);
        // Sized to the container, so a column taller than the tab scrolls instead of being cut
        // off.
        scrollPane.setSize(getContainer().getWidth(), getContainer().getHeight());
        getContainer().addActor(scrollPane);
    }

    private Group createHeader() {
        header = new Group();

        header.setSize(getContainer().getWidth(), ScaleHelper.scale(64));

        Image background = new Image(TextureHelper.fromColor(new Color(0x454545ff)));
        background.setFillParent(true);
        background.setPosition(background.getWidth() / 2, background.getHeight() / 2, Align.center);
        header.addActor(background);

        plate = createTopPlate();
        header.addActor(plate);

        Group settings = settingsButton();
        // Right-aligned 16 scaled units from the header's right edge and centred vertically.
        settings.setPosition(header.getWidth() - ScaleHelper.scale(16), header.getHeight() / 2, Align.right);
        header.addActor(settings);

        return header;
    }

    private Table createTopPlate() {
        Table table = new Table();
        // With Align.left, the table's left edge is 16 units in and its vertical middle sits 32
        // units up, which is the centre of the 64-unit header.
        table.setPosition(ScaleHelper.scale(16), ScaleHelper.scale(32), Align.left);
        table.left();

	    String str = CoreManager.getInstance().getGeneralManager().getState().getPlayerNick();
	    // Nicknames of 13 or more characters keep their first 12 and gain "...". For example, a
	    // 20-character name becomes 15 characters: 12 plus the dots.
	    if (str.length() >= 13) {
	    	str = str.substring(0, 12) + "...";
	    }
        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), accentColor);
        Label nick = new Label(str, style);
        ScaleHelper.setFontScale(nick, 14);
        nick.setEllipsis(true);
        nick.pack();
        // The width is capped at 155 scaled units; with ellipsis on, text beyond that is cut and
        // ends in an ellipsis.
        if (nick.getPrefWidth() > ScaleHelper.scale(155)) {
            nick.setWidth(ScaleHelper.scale(155));
        }
        // Wrapped in a Group sized to the label, so the table cell takes the capped width instead
        // of the label's preferred width.
        Group nickGroup = new Group();
        nickGroup.setSize(nick.getWidth(), nick.getHeight());
        nickGroup.addActor(nick);
        table.add(nickGroup).space(ScaleHelper.scale(7.5f));
        Image separator = new Image(TextureHelper.singleWhiteTexture());

        // Each separator is a 1 by 30 unit strip of the white texture, tinted dark.
        separator.setColor(new Color(0x363636ff));
        ScaleHelper.setSize(separator, 1, 30);
        table.add(separator).
                width(ScaleHelper.scale(1f)).
                height(ScaleHelper.scale(30f)).
                space(ScaleHelper.scale(7.5f)).
                grow();

        Group kilometers = new Group();
        // Locale.ENGLISH keeps the upper-casing here, and the decimal point in the formats below,
        // the same on every device locale.
        str = LocalizationManager.get("MINE").toUpperCase(Locale.ENGLISH);
        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), nameColor);
        Label label = new Label(str, style);
        ScaleHelper.setFontScale(label, 10);
        label.pack();

        // Whole kilometers plus the current level's dug meters converted to kilometers. For
        // example, 3 km and 250 m give 3.25, which the format below prints as "3.250" followed by
        // the localized KM unit.
        double kmDigged = CoreManager.getInstance().getGameManager().getCurrentKilometer() +
                CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getDiggedMeters() / 1000.0;

        str = String.format(Locale.ENGLISH, "%.3f %s", kmDigged, LocalizationManager.get("KM"));


        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), accentColor);
        Label km = new Label(str, style);

        ScaleHelper.setFontScale(km, 12);
        km.pack();

        // The block is as wide as the wider of the caption and the value, and 30 scaled units
        // tall.
        kilometers.setSize(Math.max(km.getWidth(), label.getWidth()), ScaleHelper.scale(30));
        // The value is centred along the bottom. The caption is then placed at the value's left x
        // and top, so it sits directly above it.
        km.setPosition(kilometers.getWidth() / 2, 0, Align.bottom);

        label.setPosition(km.getX(), km.getTop());
        kilometers.addActor(label);
        kilometers.addActor(km);

        table.add(kilometers).
                space(ScaleHelper.scale(7.5f));

        separator = new Image(TextureHelper.singleWhiteTexture());
        separator.setColor(new Color(0x363636ff));
        ScaleHelper.setSize(separator, 1, 30);
        table.add(separator).
                width(ScaleHelper.scale(1f)).
                height(ScaleHelper.scale(30f)).
                space(ScaleHelper.scale(7.5f)).
                grow();

        Group tower = new Group();
        str = LocalizationManager.get("CLANS_PROFILE_TOWER").toUpperCase(Locale.ENGLISH);

        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), nameColor);
        label = new Label(str, style);
        ScaleHelper.setFontScale(label, 10);
        label.pack();

        double score = MTGPlatform.getInstance().getTowerScore();

        // Casting to long drops the fraction, so a score of 12.9 shows as "12".
        str = String.format(Locale.ENGLISH, "%s %s", (long)score, LocalizationManager.get("KM"));


        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), accentColor);
        Label scoreLbl = new Label(str, style);

        ScaleHelper.setFontScale(scoreLbl, 12);
        scoreLbl.pack();

        tower.setSize(Math.max(scoreLbl.getWidth(), label.getWidth()), ScaleHelper.scale(30));
        scoreLbl.setPosition(tower.getWidth() / 2, 0, Align.bottom);

        label.setPosition(scoreLbl.getX(), scoreLbl.getTop());
        tower.addActor(scoreLbl);
        tower.addActor(label);

        // The explicit width keeps the cell as wide as the block computed above.
        table.add(tower).
                width(tower.getWidth()).
                space(ScaleHelper.scale(7.5f));


        return table;
    }

    /**
     * Rebuilds the whole plate instead of editing the label. The plate reads the nickname from the
     * general manager state again and also refreshes the kilometers and tower figures.
     */
    private void updateNick(String newNick) {
        header.removeActor(plate);
        plate = createTopPlate();
        header.addActor(plate);
    }

    private Group settingsButton() {
	    Group group = new Group();
	    group.setSize(ScaleHelper.scale(32), ScaleHelper.scale(32));

        TextureAtlas spritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // The NinePatch insets are left 20, right 20, top 24 and bottom 24 pixels of the
        // button_green region, so the corners keep their shape while the centre stretches.
        NinePatch button = new NinePatch(spritePack.
                findRegion("button_green"), 20, 20, 24, 24);
        // Factor that fits the patch's total height to the 32-unit group height. It is applied to
        // both axes so the corners keep their proportions.
        float scalingFactor = TextureHelper.calculateNinepatchScale(group.getHeight(), button.getTotalHeight());
        button.scale(scalingFactor, scalingFactor);

        NinePatchDrawable buttonDrawable = new NinePatchDrawable(button);
        Image background = new Image(buttonDrawable);
        background.setSize(group.getWidth(),
                group.getHeight());
        group.addActor(background);
        
        Image settingsIcon = new Image(spritePack.findRegion("settings_gear_button"));
        ScaleHelper.setSize(settingsIcon, 16.0f, 16.0f);
        settingsIcon.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);
        group.addActor(settingsIcon);

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // super.clicked keeps ClickListener's own handling before the settings alert is
                // opened.
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showSettings();
            }
        });

        return group;
    }

    private Actor createDiggerController() {
        diggerController = new AlertDiggerController(assetManager);
        // With touch disabled the preview is display-only and takes no input itself.
        diggerController.setTouchable(Touchable.disabled);

        diggerController.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts(), null);
        diggerController.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        return diggerController;
    }


    private void createGrid() {
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setFillParent(true);
        background.setColor(new Color(0x252527ff));
        getContainer().addActor(background);

        // TiledDrawable repeats the grid region across the whole container instead of stretching
        // it.
        background = new Image(new TiledDrawable(TextureHelper.findRegion(assetManager,
	            TextureHelper.SpritePack.DEFAULT, "stat_grid")));
        background.setFillParent(true);
        background.setColor(new Color(0x2c2c2dff));
        getContainer().addActor(background);
    }

    private Table createDetails() {
        Table stat = new Table();
        stat.setSize(getWidth(), ScaleHelper.scale(400));

        stat.columnDefaults(2).space(ScaleHelper.scale(10));

        PartInfoElement element = new PartInfoElement(assetManager);
        ScaleHelper.setSize(element, 280.0f, 107.0f);
        // The engine card spans both columns on the first row. Drill and scoop share the second
        // row, battery and container the third, and row() ends each row.
        stat.add(element).colspan(2).space(ScaleHelper.scale(5)).row();
        // Each card is kept in a local so the loop below can fill the cards by part kind.
        PartInfoElement engine = element;

        element = new PartInfoElement(assetManager);
        ScaleHelper.setSize(element, 135.0f, 123.0f);
        stat.add(element).space(ScaleHelper.scale(5));
        PartInfoElement drill = element;

        element = new PartInfoElement(assetManager);
        ScaleHelper.setSize(element, 135.0f, 123.0f);
        stat.add(element).space(ScaleHelper.scale(5)).row();
        PartInfoElement scoop = element;

        element = new PartInfoElement(assetManager);
        ScaleHelper.setSize(element, 135.0f, 123.0f);
        stat.add(element).space(ScaleHelper.scale(5));
        PartInfoElement battery = element;

        element = new PartInfoElement(assetManager);
        ScaleHelper.setSize(element, 135.0f, 123.0f);
        stat.add(element).space(ScaleHelper.scale(5)).row();
        PartInfoElement container = element;

        // Each part goes to the card for its kind, and other kinds are ignored. A kind with no
        // part leaves its card without a setPart call. If two parts share a kind, the later one is
        // set last.
        for (Part part : CoreManager.getInstance().getGameManager().getState().getDigger().getParts()) {
            switch (part.getPartKind()) {
                case Engine:
                    engine.setPart(part);
                    break;
                case Drill:
                    drill.setPart(part);
                    break;
                case Battery:
                    battery.setPart(part);
                    break;
                case Scoop:
                    scoop.setPart(part);
                    break;
                case Container:
                    container.setPart(part);
                    break;
                default:
                    break;
            }
        }

        return stat;
    }

    @Override
    public void dispose() {
        if (diggerController != null)
            diggerController.dispose();
        // Unsubscribing stops updateNick from touching the header after the tab is disposed.
        if (nickChanged != null) {
            nickChanged.unsubscribe();
        }
    }
}
