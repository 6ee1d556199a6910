/*
 * Full-screen alert that shows, in one vertical scroll list, a header, the active temporary
 * effects of the digger and mine, the digger's permanent effects, a two-by-two grid of the current
 * drill, scoop, battery and container, and three buttons that close the alert and open a shop
 * section. updateTable rebuilds the list: the temporary-effects block is rebuilt from game state
 * on every call, while the other blocks are created once and reused. The shop controller comes
 * from the alert's info map in updateView, and the button listeners read it only at click time.
 * Opening and closing also report this alert to UIStack.
 */
package com.torromex.digga.controller.actors.alerts.Speed;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.alerts.digger.PartInfoElement;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.parts.BatteryPart;
import com.torromex.digga.model.game.entities.parts.ContainerPart;
import com.torromex.digga.model.game.entities.parts.DrillPart;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.ScoopPart;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.effectsInfo.PermanentEffectsInfoController;
import com.torromex.digga.view.effectsInfo.TemporalEffectsInfoController;
import com.torromex.digga.view.levelling.CommonLevelingButton;

import java.util.ArrayList;
import java.util.List;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;

public class AlertSpeedInfoController extends AlertController implements ISafeAreaSlave {

    private Group header;
    private TemporalEffectsInfoController temporalUpgrades;
    private PermanentEffectsInfoController permanentUpgrades;
    private Table details;
    private Table buttons;
    private ShopMainController shopController;
    private PartInfoElement drillInfo;
    private PartInfoElement scoopInfo;
    private PartInfoElement batteryInfo;
    private PartInfoElement containerInfo;

    private ScrollPane scrollPane;
    private VerticalGroup content;

    private AssetManager assetManager;
    /**
     * Starts with no insets. applySafeArea replaces it, and later updateTable calls read it for
     * the list padding.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertSpeedInfoController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);
        setSize(parentController.getWidth(), parentController.getHeight());
        createViews(assetManager);
    }

    /**
     * The temporary-effects block calls this method back when it runs its Runnable, so the list is
     * rebuilt in place with fresh effects. The order of the addActor calls below sets the
     * top-to-bottom order of the blocks.
     */
    public void updateTable() {
        content.clear();
        // Top padding keeps the list clear of the top inset. The extra bottom padding leaves room
        // for the bottom bar's close button and shadow, which are drawn over the list.
        content.padTop(scale(20) + safeArea.top);
        content.padBottom(scale(80) + safeArea.bottom);

        content.addActor(getHeader());
        content.addActor(getTemporalUpgrades());
        content.addActor(getPermanentUpgrades());
        content.addActor(getDetailsInfo());
        content.addActor(getButtons());
    }

    @Override
    protected void updateView() {
        // Cast from the untyped info map. The three shop buttons call methods on this value when
        // clicked, so it must be set before the user can click them.
        shopController = (ShopMainController)getAlert().alertInfo.get(AlertInfo.shopController.key);
    }

    private void createViews(final AssetManager assetManager) {
        Image bgImage = new Image(TextureHelper.fromColor(new Color(824977151)));
        bgImage.getColor().a = 0.95f;
        bgImage.setFillParent(true);
        addActor(bgImage);

        // Must be stored before updateTable below, because every block builder reads this field to
        // load its textures.
        this.assetManager = assetManager;

        content = new VerticalGroup();
        // Builds the list before the scroll pane wraps it. At this point safeArea is still NONE,
        // so the padding uses the plain scaled values.
        updateTable();

        scrollPane = new ScrollPane(content);
        scrollPane.setOverscroll(false, false);
        // Only vertical scrolling is allowed, and the list does not bounce past its ends.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(getWidth(), getHeight());

        addActor(scrollPane);

        // Added after the scroll pane, so the bar is drawn over the list.
        createBottomBar();
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Registers this alert as the open speedometer alert. closeRequest pops it again.
        UIStack.onOpen(UIStack.Controller.SpeedometerAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // The superclass close runs first, and then the UI stack is told that a controller has
        // closed.
        UIStack.controllerClosed();
    }

    private Group getHeader() {
        if (header != null) {
            return header;
        }

        header = header();

        return header;
    }

    private Group header() {
        header = new Group();
        ScaleHelper.setSize(header, 280, 58);
        // A fixed 280 by 58 base size, centred horizontally and hanging scale(20) below the top
        // edge.
        header.setPosition(getWidth() / 2F, getHeight() - scale(20), Align.top);

        //bg
        Image bg = new Image(TextureHelper.fromColor(new Color(-137270017)));
        bg.setFillParent(true);
        header.addActor(bg);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(538910719));

        Label label = new Label(LocalizationManager.get("ALERT_SPEED_INFO_HEADER"), labelStyle);
        label.setFontScale(scaleFont(12));
        label.setAlignment(Align.center);
        label.pack();
        label.setPosition(header.getWidth() / 2F, header.getHeight() / 2F, Align.center);
        header.addActor(label);

        return header;
    }

    private Group getTemporalUpgrades() {
        // There is no cache check here, unlike the other getters, so each updateTable call builds
        // a new block from the current effects.
        return temporalUpgrades();
    }

    private TemporalEffectsInfoController temporalUpgrades() {
        List<Effect> effects = new ArrayList<Effect>();

        // Digger effects come first and mine effects follow, in a single list that is handed to
        // the block.
        effects.addAll(CoreManager.getInstance().getGameManager().getState().getDigger().getTemporaryEffects());
        effects.addAll(CoreManager.getInstance().getGameManager().getState().getMine().getTemporaryEffects());

        temporalUpgrades = new TemporalEffectsInfoController(assetManager, effects, new Runnable() {
            @Override
            public void run() {
                updateTable();
            }
        });

        return temporalUpgrades;
    }

    /**
     * Created on the first call and returned unchanged afterwards. Later changes to the permanent
     * effects are not reflected while this instance lives.
     */
    private Group getPermanentUpgrades() {
        if (permanentUpgrades != null) {
            return permanentUpgrades;
        }

        permanentUpgrades = permanentUpgrades();

        return permanentUpgrades;
    }

    private PermanentEffectsInfoController permanentUpgrades() {
        List<DiggerEffect> effects = CoreManager.getInstance().getGameManager().getState().getDigger().getPermanentEffects();

        permanentUpgrades = new PermanentEffectsInfoController(assetManager, effects);

        return permanentUpgrades;
    }

    private Table getDetailsInfo() {
        if (details != null) {
            return details;
        }

        details = detailsInfo();

        return details;
    }

    private Table detailsInfo() {
        details = new Table();
        details.setSize(getWidth(), scale(400));
        details.columnDefaults(2).space(scale(10));
        details.padTop(scale(20));

        DrillPart drillPart = null;
        ScoopPart scoopPart = null;
        BatteryPart batteryPart = null;
        ContainerPart containerPart = null;
        // When several parts have the same kind, the last one in the list is kept. Any kind not
        // found stays null and is passed to setPart as null.
        for (Part part : CoreManager.getInstance().getGameManager().getState().getDigger().getParts()) {
            switch (part.getPartKind()) {
                case Drill:
                    drillPart = (DrillPart) part;
                    break;
                case Scoop:
                    scoopPart = (ScoopPart) part;
                    break;
                case Battery:
                    batteryPart = (BatteryPart) part;
                    break;
                case Container:
                    containerPart = (ContainerPart) part;
                    break;
            }
        }

        // Each part cell uses the same 135 by 123 base size. Two cells are added before each
        // row(), which gives a two-column, two-row grid: drill and scoop, then battery and
        // container.
        drillInfo = new PartInfoElement(assetManager);
        drillInfo.setPart(drillPart);
        ScaleHelper.setSize(drillInfo, 135, 123);
        details.add(drillInfo).space(scale(5));

        scoopInfo = new PartInfoElement(assetManager);
        scoopInfo.setPart(scoopPart);
        ScaleHelper.setSize(scoopInfo, 135, 123);
        details.add(scoopInfo).space(scale(5));
        details.row();

        batteryInfo = new PartInfoElement(assetManager);
        batteryInfo.setPart(batteryPart);
        ScaleHelper.setSize(batteryInfo, 135, 123);
        details.add(batteryInfo).space(scale(5));

        containerInfo = new PartInfoElement(assetManager);
        containerInfo.setPart(containerPart);
        ScaleHelper.setSize(containerInfo, 135, 123);
        details.add(containerInfo).space(scale(5));

        details.row();

        return details;
    }

    private Table getButtons() {
        if (buttons != null) {
            return buttons;
        }

        buttons = buttons();

        return buttons;
    }

    private Table buttons() {
        buttons = new Table();
        buttons.padTop(scale(20));
        buttons.padBottom(scale(37));
        buttons.columnDefaults(3).space(scale(10));

        //Leveling
        final CommonLevelingButton leveling = new CommonLevelingButton(assetManager);
        leveling.setActive(true);
        leveling.setImage("drill_white");
        leveling.setName(LocalizationManager.get("TABBAR_LEVELING"));
        leveling.setButtonMessage(LocalizationManager.get("BUTTON_DETAILS_OPEN"));
        buttons.add(leveling).space(scale(11));

        leveling.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Closes this alert and pops it from UIStack before the shop section is opened.
                // The other two buttons follow the same order.
                closeRequest();
                shopController.openLevelling();
            }
        });

        //Artifacts
        final CommonLevelingButton artifacts = new CommonLevelingButton(assetManager);
        artifacts.setActive(true);
        artifacts.setImage("upgrades_white");
        artifacts.setName(LocalizationManager.get("LEVELLING_ARTIFACTS_TITLE"));
        artifacts.setButtonMessage(LocalizationManager.get("LEVELLING_ARTIFACTS_BUTTON"));
        buttons.add(artifacts).space(scale(11));

        artifacts.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
                shopController.openArtifacts();
            }
        });

        //Pets
        final CommonLevelingButton pets = new CommonLevelingButton(assetManager);
        // Active once the pets welcome tutorial is completed, or once the current level's
        // kilometers reach the configured unlock distance. Example: with an unlock distance of 10,
        // a level at 12 km enables it even if the tutorial is not done. The state is read once,
        // when the buttons are first built.
        pets.setActive(CoreManager.getInstance().getTutorialManager().getState().isPetsWelcomeCompleted()
                || CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers() >= GameConfiguration.getInstance().getPetSettings().getUnlockKm());
        pets.setImage("pets_white");
        pets.setName(LocalizationManager.get("LEVELLING_PETS_TITLE"));
        pets.setButtonMessage(LocalizationManager.get("LEVELLING_TELEPORT_PETS_ACTIVE"));
        buttons.add(pets).space(scale(11));

        pets.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // An inactive pets button still gets clicks, so this check stops it from closing
                // the alert or opening the pets section.
                if (!pets.isActive()) {
                    return;
                }

                closeRequest();
                shopController.openPets();
            }
        });

        return buttons;
    }

    private void createBottomBar() {
        Group spacerGroup = new Group();
        spacerGroup.setSize(getWidth(), getHeight());
        // The group covers the whole alert, but only its children take touches. Taps on the empty
        // space pass through to the scroll pane beneath it.
        spacerGroup.setTouchable(Touchable.childrenOnly);
        addActor(spacerGroup);

        // Shadow
        Image shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "main_screen_shadow"));
        shadow.setSize(getWidth(), scale(100));
        shadow.setPosition(getWidth()/2f, 0, Align.bottom);
        shadow.setOrigin(Align.center);
        // Turned half a turn about its centre, so the shadow patch is drawn upside down along the
        // bottom edge. It ignores touches so it never blocks scrolling.
        shadow.setRotation(180);
        shadow.setTouchable(Touchable.disabled);
        spacerGroup.addActor(shadow);

        TintFixedSizeButton closeButton = new TintFixedSizeButton(
                new TextureRegionDrawable(
                        TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")
                )
        );

        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                closeRequest();
            }
        });

        // Centred at the bottom, scale(21) above the bottom edge plus the bottom inset. The inset
        // is read when the bar is built, during construction.
        closeButton.setPosition(spacerGroup.getWidth() / 2, scale(21) + safeArea.bottom, Align.bottom);
        spacerGroup.addActor(closeButton);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Keeps the insets for later updateTable calls, and updates the top padding of the current
        // list right away.
        this.safeArea = safeArea;

        content.padTop(scale(20) + safeArea.top);
    }
}
