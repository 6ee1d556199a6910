package com.torromex.digga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.InteractiveBoosterController;
import com.torromex.digga.controller.actors.alerts.Speed.AlertSpeedInfoController;
import com.torromex.digga.controller.actors.mine.girder.GirderActionButton;
import com.torromex.digga.controller.actors.mine.girder.GirderController;
import com.torromex.digga.controller.actors.quest.QuestMainController;
import com.torromex.digga.controller.actors.quest.tabControllers.Collections.CleaningElement;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.controller.actors.shop.tabControllers.artifacts.ArtifactsShopController;
import com.torromex.digga.controller.actors.shop.tabControllers.leveling.LevelingShopController;
import com.torromex.digga.controller.actors.speedometer.SpeedometerController;
import com.torromex.digga.controller.actors.teleport.TeleportController;
import com.torromex.digga.controller.actors.tutorial.AlertTutorialPartsCloseController;
import com.torromex.digga.controller.screens.MainScreen;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.boosters.MineBoosterFactory;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.DiggerData;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.effects.IFancyEffect;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.QuestButtonController;
import com.torromex.digga.view.effectsInfo.TemporalEffectsInfoController;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.torromex.digga.DiggerGameBootTest.click;
import static com.torromex.digga.DiggerGameBootTest.compilingGL;
import static com.torromex.digga.DiggerGameBootTest.find;
import static com.torromex.digga.DiggerGameBootTest.localFilesIn;
import static com.torromex.digga.DiggerGameBootTest.onGdxThread;
import static com.torromex.digga.DiggerGameBootTest.stageOf;
import static com.torromex.digga.DiggerGameBootTest.tap;
import static com.torromex.digga.DiggerGameBootTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shop at the tutorial's end, on a first start booted as DiggerGameBootTest boots it: the
 * parts-close step closes the shop over the engine parts shop, and the next tab, the artifacts with
 * the teleport tutorial, shows its close button without the parts shop's back button over it; the
 * tap on the teleport takes the help hand away and lets the list scroll up and down again. The texts
 * of the leveling tab and of the completed-collection and VK alerts read within their views at the
 * shipped fonts, with no opaque art over the digger's engine level badge; notifications are drawn
 * over the alerts and the boost notice over the side column; the interactive booster and the speed
 * info say what a part power adds, and the part cards' shadow, the craft button's frame, the pet
 * cards and the part head's slot let their texts show; the speedometer's boost plate reads on screen
 * and, like the right column, leaves the girder's buttons their whole face;
 * the cleaning card's speed-up price stands clear of its crystal, and quests tabs tapped while the
 * menu slides in open in place, the profile's scoop reading as the shop's and the digger sheet's
 * clear of its Close; the map shows each feature it lists under its title on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTutorialBootTest {
    private StandInServer server;
    private DiggerGameBootTest.Headless application;
    private FileHandle folder;

    @After
    public void stop() throws InterruptedException {
        if (application != null) {
            application.stop();
        }
        if (server != null) {
            server.stop();
        }
        if (folder != null) {
            folder.deleteDirectory();
        }
    }

    @Test
    public void partsCloseStepAndTeleportTutorialLeaveNothingOverTheNextViews() throws Exception {
        Stage stage = startToTheMine();
        // Notifications show over the alerts: a purchase made in an alert reports its failure there.
        assertTrue(onGdxThread(() -> stage.getRoot().getChildren().indexOf(named(stage.getRoot(), "NotificationController"), true)
                > stage.getRoot().getChildren().indexOf(named(stage.getRoot(), "AlertContainerController"), true)));
        // The mine's boost notice flies over the right-hand column ("3 times more" ran under its monster icons), while
        // the mine stays under the column's buttons.
        assertTrue(onGdxThread(() -> {
            List<String> top = new ArrayList<>();
            for (Actor actor : stage.getRoot().getChildren()) top.add(actor.getClass().getSimpleName());
            return top.indexOf("MineController") < top.indexOf("MonsterInMineController")
                    && top.indexOf("MonsterInMineController") < top.indexOf("TimeEffectNotificationController");
        }));
        ShopMainController shop = onGdxThread(() -> find(stage.getRoot(), ShopMainController.class));
        Actor close = (Actor) field(shop, "closeTabButton");
        Actor back = (Actor) field(shop, "backTabButton");

        // The engine is installed in its parts shop: the parts-close step comes once the new
        // save's welcome step is out of the way.
        onGdxThread(() -> {
            shop.openLevelling();
            return null;
        });
        waitFor(() -> find(stage.getRoot(), LevelingShopController.class) != null);
        // The leveling tab's texts read within their columns at their fonts (part names ran past).
        assertEquals("", onGdxThread(() -> textsOutside(find(stage.getRoot(), LevelingShopController.class))));
        // No opaque art is drawn over the digger's engine level badge (the pets line and the scoop mark hid it).
        LevelingShopController leveling = onGdxThread(() -> find(stage.getRoot(), LevelingShopController.class));
        Group badge = (Group) field(field(field(leveling, "digger"), "engineController"), "levelGroup");
        assertEquals("", onGdxThread(() -> artOver(leveling, find(badge, Label.class))));
        onGdxThread(() -> {
            find(stage.getRoot(), LevelingShopController.class).openPartsShopRequest(PartKind.Engine);
            CoreManager.getInstance().getTutorialManager().invokeEnginesInstallEvent();
            CoreManager.getInstance().getAlertManager().requestCloseCurrentAlert(AlertManager.QueueType.Tutorial);
            return null;
        });
        waitFor(() -> {
            Actor step = find(stage.getRoot(), AlertTutorialPartsCloseController.class);
            return step != null && step.getTouchable() == Touchable.enabled;
        });
        // A finger where the step points, on the shop's close button.
        onGdxThread(() -> {
            Vector2 centre = close.localToStageCoordinates(new Vector2(close.getWidth() / 2, close.getHeight() / 2));
            return tap(stage.hit(centre.x, centre.y, true));
        });
        waitFor(() -> find(stage.getRoot(), LevelingShopController.class) == null);

        // The map shows each feature it lists, one a km (the clans and the teleport opened at the
        // collections' km 2, and the collections took their place).
        onGdxThread(() -> { CoreManager.getInstance().getAlertManager().openMapAlert(); return null; });
        waitFor(() -> named(stage.getRoot(), "AlertCheckpointsController") != null);
        String map = onGdxThread(() -> texts(named(stage.getRoot(), "AlertCheckpointsController")));
        for (String feature : new String[]{"CLANS", "TELEPORT", "ASSISTANTS", "COLLECTIONS", "TOWER"}) {
            assertTrue(map, map.contains(";" + LocalizationManager.get("ALERT_TUTORIAL_CHECKPOINT_" + feature) + ";"));
        }
        // Its title reads on one line ("M" / "a" / "p" stood a letter a line).
        Group mapAlert = onGdxThread(() -> named(stage.getRoot(), "AlertCheckpointsController"));
        Label title = (Label) field(mapAlert, "title");
        assertEquals(1, (int) onGdxThread(() -> { find(mapAlert, ScrollPane.class).validate(); ((Layout) title.getParent()).validate(); title.validate(); return title.getGlyphLayout().runs.size; }));
        onGdxThread(ShopTutorialBootTest::closeStandardAlert);
        waitFor(() -> named(stage.getRoot(), "AlertCheckpointsController") == null);

        // The teleport tutorial, due on the teleport's levels, in the artifacts tab.
        onGdxThread(() -> {
            Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
            while (mine.getCurrentLevel().getIdentifier() < GameConfiguration.getInstance().getTeleportData().getLevelIdMin()) {
                mine.passCurrentLevel();
            }
            CoreManager.getInstance().getTutorialManager().completeTeleportWelcome();
            shop.openArtifacts();
            return null;
        });
        waitFor(() -> find(stage.getRoot(), ArtifactsShopController.class) != null);
        assertTrue(onGdxThread(close::isVisible));
        assertFalse(onGdxThread(back::isVisible));

        Group artifacts = onGdxThread(() -> find(stage.getRoot(), ArtifactsShopController.class));
        ScrollPane list = onGdxThread(() -> find(artifacts, ScrollPane.class));
        Actor hand = onGdxThread(() -> {
            for (Actor child : artifacts.getChildren()) {
                if (child instanceof Image && ((Image) child).getDrawable() instanceof TextureRegionDrawable
                        && "big_help_hand".equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion()).name)) {
                    return child;
                }
            }
            return null;
        });
        assertNotNull(hand);
        assertTrue(onGdxThread(list::isScrollingDisabledY));
        // The tutorial's touch area over the teleport, the last actor it adds to the tab.
        onGdxThread(() -> tap(artifacts.getChildren().peek()));
        assertNull(onGdxThread(hand::getParent));
        assertFalse(onGdxThread(list::isScrollingDisabledY));

        // The wrapping lines of the completed-collection and VK alerts are as wide as their alert,
        // not a word or a few letters a line.
        onGdxThread(() -> {
            AlertManager alerts = CoreManager.getInstance().getAlertManager();
            alerts.showCollectionsCollected(CoreManager.getInstance().getCollectionsManager().getAvailableCollections().get(0));
            alerts.showConnectToVKAlert();
            return null;
        });
        // The alerts the way down to the teleport brought (the girder's, offers, tutorials) go first.
        // A close is asked only of a showing alert: it is carried out on the next frame, and asked during a fade
        // it would close the alert that came in.
        waitFor(() -> {
            Alert.Kind kind = CoreManager.getInstance().getAlertManager().getCurrentAlertKind(AlertManager.QueueType.Standard);
            return kind == Alert.Kind.CollectionCompleted || kind != Alert.Kind.Unknown && closeStandardAlert() && false;
        });
        for (String alert : new String[]{"AlertCollectionCompleted", "AlertConnectVKController"}) {
            waitFor(() -> named(stage.getRoot(), alert) != null);
            assertEquals("", onGdxThread(() -> textsOutside(named(stage.getRoot(), alert))));
            onGdxThread(ShopTutorialBootTest::closeStandardAlert);
            waitFor(() -> named(stage.getRoot(), alert) == null);
        }

        // The interactive booster's minerals line says what its effect adds to the scoop (it read
        // " +-50%" for the shipped +50%).
        Part scoop = onGdxThread(() -> CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(PartKind.Scoop));
        double before = onGdxThread(scoop::getAdditionalPower);
        onGdxThread(() -> { CoreManager.getInstance().getGameManager().collectFeedersMineBooster(MineBoosterFactory.getInstance().getDataById(4), null, null); return null; });
        waitFor(() -> scoop.getAdditionalPower() > before);
        Label line = (Label) field(onGdxThread(() -> find(stage.getRoot(), InteractiveBoosterController.class)), "resourceBoostLabel");
        assertEquals(String.format(" +%d%%", Math.round((scoop.getAdditionalPower() - before) / scoop.getPartData().getBasePower() * 100)),
                onGdxThread(() -> line.getText().toString()));

        // The speed info and the boost's notice show the fortune wheel's boost, a part power of
        // 0.5, as the +50% it adds (they read "+-50%" and "0.5 times more").
        Effect boost = EffectFactory.getInstance().generateEffect(5);
        assertEquals("50% more", onGdxThread(((IFancyEffect) boost)::getApplianceTitle));
        // With the +10% drill and scoop artifacts (101, 102) too.
        onGdxThread(() -> { for (int id : new int[]{101, 102}) CoreManager.getInstance().getGameManager().applyEffect(EffectFactory.getInstance().generateEffect(id));
            CoreManager.getInstance().getGameManager().applyEffect(boost); CoreManager.getInstance().getAlertManager().showSpeedInfo(shop); return null; });
        waitFor(() -> find(stage.getRoot(), TemporalEffectsInfoController.class) != null);
        // The drill and scoop cards read what their part gets over its base (they read "+0 W", "+1 minerals/s" for 0.1, 1.1).
        DiggerData base = GameConfiguration.getInstance().getBaseDiggerData();
        for (String card : new String[]{"drillInfo", "scoopInfo"}) {
            Object info = field(onGdxThread(() -> find(stage.getRoot(), AlertSpeedInfoController.class)), card);
            Part part = (Part) field(info, "part");
            assertEquals(part.getAdditionalPower() * (card.equals("drillInfo") ? base.getBaseWattSpendingSpeed() : base.getBaseMiningSpeed()),
                    Double.parseDouble(onGdxThread(() -> ((Label) field(info, "bonusValue")).getText().toString()).split(" ")[0]), 0.01);
        }
        Object row = ((Map<?, ?>) field(onGdxThread(() -> find(stage.getRoot(), TemporalEffectsInfoController.class)), "effects")).get(boost);
        assertEquals("+50%", onGdxThread(() -> ((Label) field(row, "power")).getText().toString()));
        // The row's title names the part the boost powers (it read "Scoop" over a drill boost), so the
        // speedometer's scoop plate shows it; that plate, which opens to its left, reads within the screen.
        assertEquals(LocalizationManager.get("ARTIFACT_PERMANENT_" + ((DiggerEffectPartPower) boost).getPartKind().name().toUpperCase()),
                onGdxThread(() -> ((Label) field(row, "title")).getText().toString()));
        Group plate = (Group) field(onGdxThread(() -> find(stage.getRoot(), SpeedometerController.class)), "resourceBoostGroup");
        waitFor(plate::isVisible);
        assertTrue(onGdxThread(() -> find(plate, Label.class).localToStageCoordinates(new Vector2()).x >= 0));
        // The part cards' shadow, laid over the card, lets its colour show under its texts (the placeholder
        // hid the lucky bonus's white cards under an opaque green, on which their texts were faint).
        AssetManager assets = (AssetManager) field(field(onGdxThread(() -> find(stage.getRoot(), AlertSpeedInfoController.class)), "drillInfo"), "assetManager");
        assertTrue(onGdxThread(() -> centre(assets, "stat_fg") & 0xff) < 100);
        // The disabled craft button's frame lets its 0x4A4646 "Craft" show (a solid fill of that colour hid it), the
        // pet cards' patch takes the code's tints white under their dark texts, the part head's slot is dark under its
        // white title.
        assertEquals(0, (int) onGdxThread(() -> centre(assets, "border_rectangle_r5") & 0xff));
        assertEquals(0xffffffff, (int) onGdxThread(() -> centre(assets, "pet_card_bg")));
        assertTrue(onGdxThread(() -> centre(assets, "head_slot_border") >>> 16 & 0xff) < 128);
        onGdxThread(ShopTutorialBootTest::closeStandardAlert);
        // At the girder, the teleport and the shop closed, the speedometer and the right column leave the three
        // buttons their whole face (the speedometer lay over "Tap to dig" and opened the speed info).
        Group girder = onGdxThread(() -> find(stage.getRoot(), GirderController.class));
        Actor picture = (Actor) field(girder, "girderImage");
        onGdxThread(() -> {
            Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
            while (!mine.getCurrentLevel().getLevelData().isGirder()) mine.passCurrentLevel();
            return find(stage.getRoot(), TeleportController.class).onBackPressed() && shop.onBackPressed();
        });
        waitFor(() -> {
            for (AlertManager.QueueType queue : AlertManager.QueueType.values()) CoreManager.getInstance().getAlertManager().requestCloseCurrentAlert(queue);
            Vector2 centre = picture.localToStageCoordinates(new Vector2(picture.getWidth() / 2, picture.getHeight() / 2));
            return stage.hit(centre.x, centre.y, true) == picture;
        });
        assertEquals("", onGdxThread(() -> {
            StringBuilder covered = new StringBuilder();
            for (Actor button : girder.getChildren()) {
                for (float[] at : button instanceof GirderActionButton ? new float[][]{{.5f, .5f}, {.05f, .5f}, {.95f, .5f}, {.5f, .95f}} : new float[0][]) {
                    Vector2 point = button.localToStageCoordinates(new Vector2(button.getWidth() * at[0], button.getHeight() * at[1]));
                    Actor hit = stage.hit(point.x, point.y, true);
                    while (!hit.isDescendantOf(button) && hit.getParent() != stage.getRoot()) hit = hit.getParent();
                    if (!hit.isDescendantOf(button)) covered.append(hit.getClass().getSimpleName()).append(';');
                }
            }
            return covered.toString();
        }));

        // The cleaning card's speed-up crystal stands beside its price, not over it (it hid "5").
        onGdxThread(() -> {
            CollectionsManager collections = CoreManager.getInstance().getCollectionsManager();
            collections.startCleaning(collections.getRandomItem().getId());
            CoreManager.getInstance().getTutorialManager().questsTabShowed();
            GlobalEventBus.sendEvent(212);
            return tap(find(stage.getRoot(), QuestButtonController.class));
        });
        // Tabs tapped while the quests menu slides in open in place (it stopped part way up).
        QuestMainController quests = onGdxThread(() -> find(stage.getRoot(), QuestMainController.class));
        Object bar = field(quests, "bottomTabBar");
        Actor tabs = (Actor) field(quests, "shopTabContainer");
        onGdxThread(() -> tap((Actor) field(bar, "profileButton")) && tap((Actor) field(bar, "collectionsButton")));
        waitFor(() -> !tabs.hasActions());
        assertEquals(0, onGdxThread(tabs::getY), 0);
        // The profile's digger sheet reads the scoop as the parts shop does (it read "1 /s").
        Group profile = (Group) field(quests, "profileController");
        String shopLine = onGdxThread(() -> scoop.getBaseStatTitle(CoreManager.getInstance().getGameManager().getState().getDigger()));
        assertTrue(onGdxThread(() -> texts(profile)).contains(";" + shopLine + ";"));
        waitFor(() -> find(stage.getRoot(), CleaningElement.class) != null);
        Actor card = onGdxThread(() -> find(stage.getRoot(), CleaningElement.class));
        Actor price = (Actor) field(card, "price"), crystal = (Actor) field(card, "currencyIcon");
        assertTrue(onGdxThread(() -> crystal.getX() >= price.getX(Align.right)));

        // The own digger sheet's scoop line reads clear of the sheet's fixed Close button (its number lay under it).
        onGdxThread(() -> { Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
            CoreManager.getInstance().getAlertManager().showDiggerAlert(new ArrayList<>(digger.getParts()), null, DiggerStatistic.from(digger), true); return null; });
        waitFor(() -> named(stage.getRoot(), "AlertDiggerInfoController") != null);
        Group sheet = onGdxThread(() -> named(stage.getRoot(), "AlertDiggerInfoController"));
        Actor scoopLine = (Actor) field(field(sheet, "scoopInfo"), "partPower");
        Actor sheetClose = onGdxThread(() -> find((Group) field(sheet, "bottomBar"), TintFixedSizeButton.class));
        assertFalse(onGdxThread(() -> bounds(scoopLine).overlaps(bounds(sheetClose))));
    }

    private static Rectangle bounds(Actor actor) {
        Vector2 at = actor.localToStageCoordinates(new Vector2());
        return new Rectangle(at.x, at.y, actor.getWidth(), actor.getHeight());
    }

    /**
     * The texts of the group's labels that pass their parent's edges at their font, or that wrap at
     * no width (a word a line).
     */
    private static String textsOutside(Group group) {
        StringBuilder out = new StringBuilder();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && actor.getParent().getWidth() > 0) {
                Label label = (Label) actor;
                label.validate();
                float width = label.getWrap() ? label.getWidth() : label.getPrefWidth();
                float left = label.getX() + (label.getWidth() - width) / 2;
                if (label.getWrap() ? width < 1 && label.getText().indexOf(" ") > 0
                        : left < -1 || left + width > label.getParent().getWidth() + 1) {
                    out.append(label.getText()).append(';');
                }
            } else if (actor instanceof Group) {
                out.append(textsOutside((Group) actor));
            }
        }
        return out.toString();
    }

    private static String texts(Group group) {
        StringBuilder out = new StringBuilder(";");
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label) out.append(((Label) actor).getText()).append(';');
            else if (actor instanceof Group) out.append(texts((Group) actor));
        }
        return out.toString();
    }

    /** The atlas regions of the images in root drawn after the actor whose art is opaque over its centre. */
    private static String artOver(Group root, Actor actor) {
        List<Actor> order = new ArrayList<>();
        drawOrder(root, order);
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        StringBuilder out = new StringBuilder();
        for (Actor over : order.subList(order.indexOf(actor) + 1, order.size())) {
            if (!(over instanceof Image) || !(((Image) over).getDrawable() instanceof TextureRegionDrawable)) continue;
            Vector2 at = over.stageToLocalCoordinates(centre.cpy());
            if (at.x < 0 || at.y < 0 || at.x >= over.getWidth() || at.y >= over.getHeight()) continue;
            TextureRegion region = ((TextureRegionDrawable) ((Image) over).getDrawable()).getRegion();
            if (!(region instanceof TextureAtlas.AtlasRegion)) continue;
            Pixmap page = new Pixmap(((FileTextureData) region.getTexture().getTextureData()).getFileHandle());
            int alpha = page.getPixel(region.getRegionX() + (int) (at.x / over.getWidth() * region.getRegionWidth()),
                    region.getRegionY() + (int) ((1 - at.y / over.getHeight()) * region.getRegionHeight())) & 0xff;
            page.dispose();
            if (alpha * over.getColor().a > 200) out.append(((TextureAtlas.AtlasRegion) region).name).append(';');
        }
        return out.toString();
    }

    /** The RGBA8888 colour at the centre of the default pack's region. */
    private static int centre(AssetManager assets, String name) {
        TextureRegion region = TextureHelper.findRegion(assets, TextureHelper.SpritePack.DEFAULT, name);
        Pixmap page = new Pixmap(((FileTextureData) region.getTexture().getTextureData()).getFileHandle());
        int colour = page.getPixel(region.getRegionX() + region.getRegionWidth() / 2, region.getRegionY() + region.getRegionHeight() / 2);
        page.dispose();
        return colour;
    }

    private static void drawOrder(Actor actor, List<Actor> order) {
        if (!actor.isVisible()) return;
        order.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) drawOrder(child, order);
    }

    private static Group named(Group root, String simpleName) {
        for (Actor actor : root.getChildren()) {
            if (actor.getClass().getSimpleName().equals(simpleName)) return (Group) actor;
            Group found = actor instanceof Group ? named((Group) actor, simpleName) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static boolean closeStandardAlert() {
        CoreManager.getInstance().getAlertManager().requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        return true;
    }

    /** A first start up to the main screen, the player going on without a cloud save. */
    private Stage startToTheMine() throws Exception {
        server = new StandInServer(0);
        server.start();
        System.setProperty("sqba.url", server.getBaseUrl() + "/sqba");
        folder = FileHandle.tempDirectory("digga-boot");
        application = new DiggerGameBootTest.Headless(new DiggerGame() {
            @Override
            public void create() {
                Gdx.gl = Gdx.gl20 = compilingGL();
                Gdx.graphics = new DiggerGameBootTest.WindowGraphics(Gdx.graphics);
                Gdx.files = localFilesIn(folder, Gdx.files, server.getBaseUrl());
                super.create();
            }
        });
        String goOn = onGdxThread(() -> LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"));
        waitFor(() -> click(stageOf(screen()), goOn));
        waitFor(() -> screen() instanceof MainScreen);
        return onGdxThread(() -> stageOf(screen()));
    }

    private Screen screen() {
        return ((DiggerGame) application.getApplicationListener()).getScreen();
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
