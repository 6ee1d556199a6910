/*
 * Drives the clan features through ClansCore against a StandInServer that each test starts on a
 * free port. The host game, the back-press manager, GL and a Batch are dynamic proxies backed by
 * this class's fields. A test switches player or changes the score by assigning a field and then
 * calling initializePlayer. Server answers reach Robolectric's main looper and then the
 * HeadlessApplication's render thread. pump lets both run; await and waitUntil repeat it up to 600
 * times. Screen tests build a ClanController, act it and search its actor tree with find, label,
 * text and contains. tearDown drains pending work before the core and server go.
 */
package com.torromex.clanplatform.ui;

import android.app.Application;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.implementations.BaseScaleHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.ModifiableClan;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.alertSystem.alerts.UserMenuAlertController;
import com.torromex.clanplatform.ui.banners.viewModel.BannerType;
import com.torromex.clanplatform.ui.controller.ClanController;
import com.torromex.clanplatform.ui.controller.clanScreen.BattleController;
import com.torromex.clanplatform.ui.controller.sheets.ClanSearchSheet;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.battleDetails.BattleDetailsSheet;
import com.torromex.clanplatform.ui.controller.sheets.clan.ClanSheet;
import com.torromex.clanplatform.ui.controller.sheets.clanTop.ClanTopSheet;
import com.torromex.clanplatform.ui.controller.sheets.resourceRequest.RequestItemController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.game.IGameAdapter;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.model.rewards.RewardingManager;
import com.torromex.clanplatform.ui.model.sheets.SheetData;
import com.torromex.clanplatform.ui.model.warehouse.WarehouseManager;
import com.torromex.clanplatform.ui.view.battle.ClanBattleView;
import com.torromex.clanplatform.ui.view.battle.ClanWinnerView;
import com.torromex.clanplatform.ui.view.battle.TieView;
import com.torromex.clanplatform.ui.view.sheets.clan.ClanDescription;
import com.torromex.clanplatform.ui.view.sheets.clan.ClanUserListItem;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.IClanIcon;
import com.torromex.clanplatform.ui.view.sheets.user.PlayerTowerInfoView;
import com.torromex.clanplatform.ui.providers.TowerProvider;
import com.torromex.clanplatform.ui.view.IncomingPlayersButton;
import com.torromex.clanplatform.ui.view.MainClanPlate;
import com.torromex.digga.clans.ClansL10nProvider;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.standin.StandInServer;
import com.torromex.utils.delegates.Action;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The clan jobs through ClansCore as DiggerGame.initializeClans starts it, with the shipped texts,
 * against the stand-in server. (Retrofit 1 takes the Android platform when android.os.Build is on
 * the class path, so this runs under Robolectric; its answers come on the main looper.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClanJobsTest {
    private StandInServer server;
    /**
     * The ID the game adapter returns from getCurrentPlayer. Tests switch players by assigning it
     * and then calling initializePlayer; askToJoin sets it back to 1.
     */
    private long currentPlayer = 1;
    /**
     * Returned by getCrystals; nothing in the adapter lowers it, since spendCrystals only runs its
     * success action.
     */
    private BigDecimal crystals = BigDecimal.ZERO;
    /**
     * One pool for every resource type. spendResource subtracts, addResource adds and
     * canSpendResourceWithAmount compares against it. A donation of 10 takes it from 100 to 90,
     * and taking that donation into the game brings it back to 100.
     */
    private BigDecimal resources = new BigDecimal(100);
    /**
     * The player's score as getScore reports it. A clan created at 50 starts with 50;
     * clanScreenInABattle raises it to 53.5 so the battle bar shows 3.500 for the player's clan.
     */
    private BigDecimal score = new BigDecimal(50);
    /**
     * Milliseconds served as the time source, fixed at 1,000,000,000 ms (1,000,000 s) so times are
     * reproducible; battle tests move it past an end date.
     */
    private long now = 1_000_000_000L;
    /**
     * Counts giveBattleWinReward calls, so a test can check that a reward is handed to the game
     * once.
     */
    private int winRewards;
    /**
     * Counts showNegativeNotification calls, which is how a test sees the error messages the clans
     * show.
     */
    private int errorsShown;
    /**
     * The list given to the getPlayerProfilesByIds callback; while it is null, that callback is
     * never invoked.
     */
    private List<PlayerProfile> batchAnswer;
    /**
     * Returned by createResourceList; empty unless a test sets it before opening the request
     * sheet.
     */
    private List<Resource> resourceList = Collections.emptyList();
    /**
     * Filled by the back-press proxy: a method whose name starts with "add" adds its argument, and
     * any other method removes it. Tests count it to see which sheets still listen for Back.
     */
    private final Set<IBackPressListener> backListeners = new HashSet<>();

    @Before
    public void setUp() throws Throwable {
        // Port 0 picks a free port; the core is configured from getBaseUrl, and one test reuses
        // the port through getPort.
        server = new StandInServer(0);
        server.start();

        // Gdx.app is static and outlives a test, so the headless application and its render thread
        // are created once per JVM. pump depends on that thread to run posted runnables.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
        // The headless backend has no GL, so every GL call is answered by a proxy with the zero
        // value of its return type.
        if (Gdx.gl == null) {
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    (proxy, method, args) -> zero(method.getReturnType()));
        }

        // Localisation is initialised once per JVM, like Gdx.app.
        if (!LocalizationManager.isInitialized()) {
            LocalizationManager.initialize(new AssetManager(), "localization/localization");
        }
        // The 320 × 568 scale matches the controller size every test uses. Time comes from the now
        // field, so tests control the clock.
        ResourceManager resourceManager = new ResourceManager.Builder()
                .assetManager(new AssetManager())
                .l10nHelper(new Texts())
                .scaleHelper(new BaseScaleHelper(320, 568))
                .timeAntiCheat(() -> now)
                .backPressManager((IBackPressManager) Proxy.newProxyInstance(IBackPressManager.class.getClassLoader(), new Class[]{IBackPressManager.class},
                        (proxy, method, args) -> method.getName().startsWith("add") ? backListeners.add((IBackPressListener) args[0]) : backListeners.remove(args[0])))
                .build();

        // Any core left from an earlier test is dropped before this test's core is created.
        ClansCore.disposeInstance();
        // The clans API lives under "/clans" on the local server, and the configuration is the
        // shipped clans.json.
        ClansCore.initialize(new ClanSystemParameters.Builder()
                .resources(resourceManager)
                .gameAdapter(gameAdapter())
                .clanServerUrl(server.getBaseUrl() + "/clans")
                .clanServerApiKey("key")
                .appVersion("1")
                .config(Gdx.files.internal("clans.json").readString())
                .towerProvider(new TowerProvider() {
                    @Override
                    public int getTowerLevel() {
                        return 2;
                    }

                    @Override
                    public double getTowerHeight() {
                        return 0.2;
                    }
                })
                .build());
        ClansCore.getInstance().loadFrom(null);
    }

    /**
     * The screens a test made may still wait for answers, and those post on to the render thread:
     * they all run out here, against this core and server, so that none reaches the next test (a
     * request handed to a waiting Retrofit thread shows only once that thread wakes, hence five
     * quiet frames in a row).
     */
    @After
    public void tearDown() throws Exception {
        // Counts pumps in a row after which busy() is false; a busy frame resets the count to 0.
        // For example busy, quiet, quiet, busy, then five quiet frames ends the loop. Only then
        // are the core and server torn down.
        for (int quiet = 0; quiet < 5; quiet = busy() ? 0 : quiet + 1) {
            pump();
        }
        ClansCore.disposeInstance();
        server.stop();
    }

    @Test
    public void createAClanAndWriteInItsChat() throws Exception {
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        Clan clan = createClan("Diggers");

        // Creating a clan makes its creator the admin.
        assertEquals(UserStatus.admin, requests.getPlayer().getStatus());
        assertEquals(clan.getId(), requests.getPlayer().getClan().getId());
        // The new clan gets its admin's score (the plate shows it).
        waitUntil(() -> requests.getPlayer().getClan().getScore().signum() > 0);
        assertEquals(0, new BigDecimal(50).compareTo(requests.getPlayer().getClan().getScore()));

        assertTrue(await(callback -> requests.sendMessage("Hello, clan", 0, callback)));
        List<FeedItem> feed = await(callback -> requests.getClanFeed(20, callback, null));
        // Entries without content are skipped before getMessage is read; only a message entry with
        // the sent text passes.
        assertTrue(feed.stream().anyMatch(item -> item.getContent() != null && "Hello, clan".equals(item.getContent().getMessage())));
    }

    @Test
    public void chatOpensOnTheClanScreenOnceTheClanIsCreated() throws Exception {
        ClansCore core = ClansCore.getInstance();
        // initializePlayer fits Action<Action<Boolean>>, so it can be passed to await as a method
        // reference.
        assertTrue(await(core.getRequestsManager()::initializePlayer));
        // Loads the queued assets synchronously, so the controller builds its views with textures
        // and fonts ready.
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // One pump and one act let the controller's posted work and first frame run before the
        // chat field is looked up.
        pump();
        controller.act(0.016f);
        TextField chat = find(controller, TextField.class);
        // The chat field is disabled while the player has no clan.
        assertTrue(chat.isDisabled());

        createClan("Chatters");
        pump();
        // The same field, not a rebuilt one, becomes enabled once the clan exists.
        assertFalse(chat.isDisabled());
    }

    @Test
    public void searchFiltersByTheTypedNameShowsOpenClansWhenAskedAndPages() throws Exception {
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        // Players 1, 2 and 3 each create a clan; player 2's is closed.
        createClan("Deep diggers");
        currentPlayer = 2;
        createClan("Closed diggers", false);
        currentPlayer = 3;
        createClan("Miners");

        // The explicit type witness is needed because the result is used through size() directly,
        // which gives await nothing to infer T from. "digg" matches "Deep diggers" and "Closed
        // diggers" but not "Miners", giving 2.
        assertEquals(2, this.<List<Clan>>await(callback -> requests.searchClan("digg", 1, false, callback, null)).size());
        // With the open-only flag, the closed clan drops out and one clan is left.
        List<Clan> open = await(callback -> requests.searchClan("digg", 1, true, callback, null));
        assertEquals(1, open.size());
        assertEquals("Deep diggers", open.get(0).getTitle());
        // Both matches fit on page 1, so page 2 is empty.
        assertTrue(this.<List<Clan>>await(callback -> requests.searchClan("digg", 2, false, callback, null)).isEmpty());
    }

    /** The clan screen loads a feed of several entries, newest first: the player has read up to the newest, not back to the oldest. */
    @Test
    public void theClanScreensFeedLeavesTheNewestEntryAsTheLastRead() throws Exception {
        createClan("Readers");
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        assertTrue(await(callback -> requests.sendMessage("First", 0, callback)));
        assertTrue(await(callback -> requests.sendMessage("Second", 0, callback)));
        // The highest ID in the feed answer is taken as the newest entry's ID.
        long newest = this.<List<FeedItem>>await(callback -> requests.getClanFeed(1, callback, null)).stream()
                .mapToLong(FeedItem::getId).max().getAsLong();
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // The screen's feed has loaded once "Second" is shown; "First" must also be there for
        // several entries to have loaded.
        waitUntil(() -> text(controller).contains("Second"));
        boolean loaded = text(controller).contains("First");
        // The controller is disposed before the assertions, so a failing assertion does not leave
        // it alive.
        controller.dispose();
        assertTrue(loaded);
        assertEquals(newest, requests.getPlayer().getLastReadId());
    }

    @Test
    public void openTheClanScreen() throws Exception {
        createClan("Screen");
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();

        ClanController controller = core.createClanController(320, 568);
        // Ten frames of pumping and acting let the screen's requests answer and its views build.
        for (int i = 0; i < 10; i++) {
            pump();
            controller.act(0.016f);
        }
        assertTrue(controller.getChildren().size > 0);

        // The clan sheet opens on top.
        core.getSheetManager().showClan(core.getRequestsManager().getPlayer().getClan());
        pump();
        controller.act(0.016f);
        // The clan sheet is the next sheet in the sheet manager.
        assertEquals(SheetData.Kind.Clan, core.getSheetManager().getNextSheet().kind);
        // Its capacity row and a clan mate's tower row say their counts once.
        assertTrue(text(find(controller, ClanDescription.class)).contains("1/50 players, 0 days"));
        // A profile for player 2 with a tower score of 11, which the player sheet must print as
        // "11 floors".
        PlayerProfile mate = profile(2);
        mate.setTowerScore(new BigDecimal(11));
        core.getSheetManager().showPlayer(core.getRequestsManager().getPlayer().getClan(), mate);
        pump();
        controller.act(0.016f);
        assertTrue(text(find(controller, PlayerTowerInfoView.class)).endsWith("11 floors"));

        // A member's menu opens over it.
        Group alerts = (Group) core.getAlertSystem().getContainerActor();
        // The alert container is sized to the screen before the menu opens in it.
        alerts.setSize(320, 568);
        core.getAlertSystem().showUserMenu(2L, core.getRequestsManager().getPlayer().getClan(), 100f, 100f, 1,
                (Action<Boolean>) result -> { });
        pump();
        alerts.act(0.016f);
        assertTrue(contains(alerts, UserMenuAlertController.class));
        // Its ping item names the mate, as his profile's ping plate does.
        assertTrue(text(alerts).contains("Ping Player 2"));
    }

    @Test
    public void theClanScreenOpenedAgainBeforeTheOldOneIsGoneShowsAMatesMenu() throws Exception {
        createClan("Reopened");
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        // As reopenClans does: the new screen opens while the old one fades out, then the old is disposed.
        ClanController old = core.createClanController(320, 568);
        ClanController reopened = core.createClanController(320, 568);
        old.dispose();

        core.getAlertSystem().showUserMenu(2L, core.getRequestsManager().getPlayer().getClan(), 100f, 100f, 1,
                (Action<Boolean>) result -> { });
        pump();
        // Read before disposing, because the check concerns the live screen.
        boolean shown = contains(reopened, UserMenuAlertController.class);
        reopened.dispose();
        assertTrue(shown);
    }

    /**
     * A mate's row, a chief in the clan 100 days, last seen a month ago: ClanUserListItem places the
     * rank line from the left and the date from the right at fixed points, and the placeholder font
     * gave the space, comma and period a letter's width: "Chief, 100 days" ran over the date.
     */
    @Test
    public void aLongtimeChiefsRankLineEndsBeforeHisLastSeenDate() throws Exception {
        ClansCore.getInstance().getResourceManager().getAssetManager().finishLoading();
        // Wall-clock seconds. The JSON joins the chief about 100 days ago, with the admin access
        // level, and puts his last visit 30 days ago.
        long seconds = System.currentTimeMillis() / 1000;
        ClanUser chief = new ObjectMapper().readValue(String.format("{\"player_id\":1,\"role\":%d,\"donations_given\":0,"
                + "\"donations_requested\":0,\"date_clan_join\":%d,\"last_online_date\":%d}",
                UserStatus.admin.getAccessLevel(), seconds - 100 * 86400 + 60, seconds - 30 * 86400), ClanUser.class);
        Label rank = null, date = null;
        // The rank label is picked by its "100 days" ending, and the date by the dd.dd.yyyy
        // pattern.
        for (Actor actor : new ClanUserListItem(chief, null, 1, false).getChildren()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().endsWith("100 days")) rank = (Label) actor;
            if (actor instanceof Label && ((Label) actor).getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4}")) date = (Label) actor;
        }
        // The rank label's right edge must fall short of the date's left edge. The message gives
        // both texts and positions.
        assertTrue(rank.getText() + " ends at " + rank.getRight() + ", " + date.getText() + " starts at " + date.getX(),
                rank.getRight() < date.getX());
    }

    /** The clans list's World tab: its "New clan" panel hung over the top of "Weekly rewards" and its countdown. */
    @Test
    public void theClanListsNewClanPanelEndsAboveTheWeeklyRewardsTitle() throws Exception {
        ClansCore core = ClansCore.getInstance();
        assertTrue(await(core.getRequestsManager()::initializePlayer));
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        core.getSheetManager().showClanList();
        pump();
        controller.act(0.016f);
        Group sheet = find(controller, ClanTopSheet.class);
        Label title = label(sheet, "Weekly rewards"), panel = label(sheet, "New clan");
        // The title's top edge, as (0, height) in its own coordinates, mapped into the sheet's
        // coordinates, where y grows upwards.
        float titleTop = title.localToAscendantCoordinates(sheet, new Vector2(0, title.getHeight())).y;
        // The origin of the panel label's parent mapped into the sheet is the bottom edge of the
        // panel box.
        float panelBottom = panel.getParent().localToAscendantCoordinates(sheet, new Vector2()).y;
        controller.dispose();
        // The 0.01 allows for float rounding when the two edges meet exactly.
        assertTrue("title top " + titleTop + ", panel bottom " + panelBottom, titleTop <= panelBottom + 0.01f);
    }

    /**
     * Two sheets closed at once by their background's X: both stayed listening for Back, which then
     * did nothing on the clans screen, nor on the main screen once the clans were closed.
     */
    @Test
    public void sheetsClosedTogetherStopTakingBackPresses() throws Exception {
        ClanController controller = clanScreenWithListAndSearch();
        // One listener for the list sheet and one for the search sheet on top of it.
        assertEquals(2, backListeners.size());
        find(controller, SheetContainerController.class).closeAllSheets();
        // One second is far longer than the sheets' 0.2 s fade, so both closings complete.
        controller.act(1f);
        controller.dispose();
        // The message lists any listeners still registered.
        assertTrue(backListeners.toString(), backListeners.isEmpty());
    }

    /** Back pressed twice within the top sheet's 0.2 s fade: the second press closed the sheet beneath it too. */
    @Test
    public void aSecondBackWhileASheetFadesOutLeavesTheSheetBeneathOpen() throws Exception {
        ClansCore core = ClansCore.getInstance();
        ClanController controller = clanScreenWithListAndSearch();
        ClanSearchSheet search = find(controller, ClanSearchSheet.class);
        // The first Back starts the top sheet's fade; after 0.05 s of its 0.2 s the second Back
        // arrives.
        search.onBackPressed();
        controller.act(0.05f);
        search.onBackPressed();
        // 5 × 0.3 s = 1.5 s, enough for every animation to end.
        for (int i = 0; i < 5; i++) {
            controller.act(0.3f);
        }
        SheetData open = core.getSheetManager().getNextSheet();
        boolean listShown = find(controller, ClanTopSheet.class) != null;
        controller.dispose();
        // A missing sheet is turned into a null kind, so the failure message shows null rather
        // than throwing.
        assertEquals(SheetData.Kind.ClanList, open == null ? null : open.kind);
        assertTrue(listShown);
    }

    /** A mate with a whole hundred kilometres and no tower: his row said "1E+2 km". */
    @Test
    public void aMatesRowShowsAWholeHundredKilometresAsAPlainNumber() throws Exception {
        ClansCore.getInstance().getResourceManager().getAssetManager().finishLoading();
        ClanUser mate = new ObjectMapper().readValue(String.format("{\"player_id\":2,\"role\":%d,\"score\":100,\"donations_given\":0,"
                + "\"donations_requested\":0}", UserStatus.member.getAccessLevel()), ClanUser.class);
        String row = text(new ClanUserListItem(mate, null, 2, false));
        // The trailing space makes the check match 100 as a whole number followed by its unit.
        assertTrue(row, row.contains("100 "));
    }

    /** An admin refuses the one join request to his closed clan, then another player asks to join: the plate's requests button did not come back. */
    @Test
    public void theJoinRequestsButtonComesBackForTheNextRequest() throws Exception {
        // A closed clan, so a player asking to join becomes a pending request.
        Clan clan = createClan("Gate", false);
        ClansCore core = ClansCore.getInstance();
        RequestsManager requests = core.getRequestsManager();
        askToJoin(clan, 2);
        // The admin is loaded again so that he sees the request.
        assertTrue(await(requests::initializePlayer));
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        pump();
        controller.act(0.016f);
        MainClanPlate plate = find(controller, MainClanPlate.class);
        // The button is refreshed explicitly after each change, so the test does not depend on the
        // screen's own refresh timing.
        plate.updateIncomingMembersButton();
        boolean shown = find(plate, IncomingPlayersButton.class) != null;
        assertTrue(await(callback -> requests.refuseMember(2, callback)));
        assertTrue(await(requests::initializePlayer));
        plate.updateIncomingMembersButton();
        boolean gone = find(plate, IncomingPlayersButton.class) == null;
        // A second request, from player 3, after the first one was refused.
        askToJoin(clan, 3);
        assertTrue(await(requests::initializePlayer));
        plate.updateIncomingMembersButton();
        boolean back = find(plate, IncomingPlayersButton.class) != null;
        controller.dispose();
        // All three observations are reported together, so a failure shows which step went wrong.
        assertTrue(shown + ", gone " + gone + ", back " + back, shown && gone && back);
    }

    /** The player asks to join the clan, then the admin (player 1) is the current player again. */
    private void askToJoin(Clan clan, long player) throws Exception {
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        currentPlayer = player;
        assertTrue(await(requests::initializePlayer));
        // Both outcomes end the wait; only an answer is required, not a particular result.
        await(callback -> requests.joinClan(clan, () -> callback.invoke(true), () -> callback.invoke(false)));
        currentPlayer = 1;
    }

    /** The game answers a batch of profiles without one of them: that player then never loaded on his own either. */
    @Test
    public void aPlayerMissingFromABatchOfProfilesStillLoadsOnHisOwn() throws Exception {
        GameConnector players = ClansCore.getInstance().getGameConnector();
        // The batch answer holds only player 2.
        batchAnswer = Collections.singletonList(profile(2));
        // Asking for players 2 and 3 returns the single profile.
        assertEquals(1, this.<List<PlayerProfile>>await(callback -> players.getPlayerProfilesByIds(new long[]{2, 3}, callback, null)).size());
        // The failure action also ends the wait, with null. The adapter parses the ID as a String,
        // so this request must reach getPlayerProfileById and be answered as "Player 3".
        PlayerProfile missing = await(callback -> players.getPlayerProfileById(3, callback, () -> callback.invoke(null)));
        assertEquals("Player 3", missing.nickname);
    }

    /**
     * Searches depth-first: each child is checked before its own descendants and before its next
     * sibling. Returns the first Label whose text equals text exactly, or null.
     */
    private static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText())) return (Label) actor;
            Label inner = actor instanceof Group ? label((Group) actor, text) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Same depth-first order as label. Returns the first descendant of the type, not the group
     * itself, or null.
     */
    private static <T> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return type.cast(actor);
            T inner = actor instanceof Group ? find((Group) actor, type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Joins the text of every Label in depth-first order with no separators. So the labels
     * "00:00:30", "3.500", "Diggers", "0.000" and "Miners" read as
     * "00:00:303.500Diggers0.000Miners".
     */
    private static String text(Group group) {
        StringBuilder text = new StringBuilder();
        for (Actor actor : group.getChildren()) {
            text.append(actor instanceof Label ? ((Label) actor).getText() : actor instanceof Group ? text((Group) actor) : "");
        }
        return text.toString();
    }

    /**
     * True if any descendant at any depth is of the type.
     */
    private static boolean contains(Group group, Class<?> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor) || (actor instanceof Group && contains((Group) actor, type))) return true;
        }
        return false;
    }

    @Test
    public void joinAnOpenClan() throws Exception {
        Clan clan = createClan("Open pit");
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();

        currentPlayer = 2;
        assertTrue(await(requests::initializePlayer));
        // A player who has not joined anything is clanless.
        assertEquals(UserStatus.clanless, requests.getPlayer().getStatus());

        Boolean joined = await(callback -> requests.joinClan(clan, () -> callback.invoke(true), () -> callback.invoke(false)));
        assertTrue(joined);
        // Joining an open clan makes the player a member at once, with no request.
        assertEquals(UserStatus.member, requests.getPlayer().getStatus());
        assertEquals(clan.getId(), requests.getPlayer().getClan().getId());
    }

    @Test
    public void aJoinedClanCountsTheNewMatesKilometresAsTheGameRoundsThem() throws Exception {
        Clan clan = createClan("Open pit");
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        // Waits for the creator's 50 to reach the clan score, so that the join adds to a known
        // value.
        waitUntil(() -> requests.getPlayer().getClan().getScore().signum() > 0);

        // 5 km 537 m, with the float noise of ClansGameAdapter.getScore.
        score = BigDecimal.valueOf(5d + 537f / 1000f);
        currentPlayer = 2;
        assertTrue(await(requests::initializePlayer));
        assertTrue(await(callback -> requests.joinClan(clan, () -> callback.invoke(true), () -> callback.invoke(false))));
        // The clan plate prints this.
        assertEquals("55.537", requests.getPlayer().getClan().getScore().toString());
    }

    @Test
    public void requestAResourceGetADonationAndTakeItIntoTheGame() throws Exception {
        Clan clan = createClan("Warehouse");
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        WarehouseManager warehouse = ClansCore.getInstance().getWarehouseManager();
        // The icon is an empty Actor, so the resource needs no texture.
        Resource ore = new Resource(3, "ORE") {
            @Override
            public Actor getIcon() {
                return new Actor();
            }
        };

        // Player 2 joins and asks for ore; new requests are then blocked for a while.
        currentPlayer = 2;
        assertTrue(await(requests::initializePlayer));
        assertTrue(await(callback -> requests.joinClan(clan, () -> callback.invoke(true), () -> callback.invoke(false))));
        assertTrue(await(callback -> warehouse.requestResource(ore, BigDecimal.TEN, () -> callback.invoke(true), () -> callback.invoke(false))));
        // A request of 10 blocks further requests from player 2.
        assertFalse(warehouse.getState().canRequestResources());

        // Player 1 donates from the feed entry of the request.
        currentPlayer = 1;
        assertTrue(await(requests::initializePlayer));
        List<FeedItem> feed = await(callback -> requests.getClanFeed(20, callback, null));
        FeedItem request = feed.stream().filter(item -> item.getType() == FeedItem.FeedItemType.ResourceRequest).findFirst().orElse(null);
        assertNotNull(request);
        // The amount offered for the request is the 10 requested.
        assertEquals(0, BigDecimal.TEN.compareTo(warehouse.calculateGiveDonationAmount(request.getContent())));
        ResourceTransition transition = await(callback -> warehouse.giveResource(request, callback, () -> callback.invoke(null)));
        assertNotNull(transition);
        // spendResource takes the 10 from the shared pool: 100 − 10 = 90.
        assertEquals(0, new BigDecimal(90).compareTo(resources));
        // The same request cannot be donated to twice.
        assertFalse(warehouse.getState().canDonate(request.getContent().getRequestId()));
        // The request's entry in the feed, loaded again, counts what was given.
        feed = await(callback -> requests.getClanFeed(20, callback, null));
        assertEquals(0, BigDecimal.TEN.compareTo(feed.stream().filter(item -> item.getType() == FeedItem.FeedItemType.ResourceRequest)
                .findFirst().get().getContent().getCurrentValue()));

        // Player 2 grabs the donation into the warehouse and takes it into the game.
        currentPlayer = 2;
        assertTrue(await(requests::initializePlayer));
        // update loads the warehouse, which now holds the one donation.
        assertTrue(await(callback -> warehouse.update(() -> callback.invoke(true), () -> callback.invoke(false))));
        assertEquals(1, warehouse.getState().getDonations().size());
        assertTrue(warehouse.sendDonationToGame(warehouse.getState().getDonations().get(0)));
        // addResource puts the 10 back into the same pool: 90 + 10 = 100.
        assertEquals(0, new BigDecimal(100).compareTo(resources));
        assertFalse(warehouse.getState().hasDonations());
    }

    /** The player presses ore's Request button on the request sheet, slides off it sideways and lets go there: the request was sent all the same. */
    @Test
    public void aRequestButtonLetGoAfterSlidingOffItSendsNothing() throws Exception {
        createClan("Sliders");
        // One resource, so the request sheet has one item and one Request button.
        resourceList = Collections.singletonList(new Resource(3, "ORE") {
            @Override
            public Actor getIcon() {
                return new Actor();
            }
        });
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // The controller is put on a Stage whose Batch is a proxy answering zero values, so the
        // fired events have a stage.
        new Stage(new ScreenViewport(), (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class},
                (proxy, method, args) -> zero(method.getReturnType()))).addActor(controller);
        core.getSheetManager().showRequestResources();
        pump();
        controller.act(0.016f);
        TextButton request = find(find(controller, RequestItemController.class), TextButton.class);
        // The button's centre in stage coordinates, where the events are placed.
        Vector2 centre = request.localToStageCoordinates(new Vector2(request.getWidth() / 2, request.getHeight() / 2));
        // A slide of one button width to the right ends the touch off the button. The wait for
        // idle lets any request that was sent arrive.
        slide(request, centre, centre.x + request.getWidth());
        waitUntil(() -> !busy());
        boolean sentAfterSlide = !core.getWarehouseManager().getState().canRequestResources();
        // The same three events without moving act as a tap, which must send the request.
        slide(request, centre, centre.x);
        waitUntil(() -> !core.getWarehouseManager().getState().canRequestResources());
        boolean sentAfterTap = !core.getWarehouseManager().getState().canRequestResources();
        controller.dispose();
        assertFalse(sentAfterSlide);
        assertTrue(sentAfterTap);
    }

    /** Puts a finger on the actor at the stage point, slides it sideways to x and lets go there. */
    private static void slide(Actor actor, Vector2 point, float x) {
        // Down at the given point, then drag and up at x on the same height. Each event is fired
        // straight at the actor, not through stage hit testing.
        InputEvent.Type[] types = {InputEvent.Type.touchDown, InputEvent.Type.touchDragged, InputEvent.Type.touchUp};
        for (int i = 0; i < types.length; i++) {
            InputEvent event = new InputEvent();
            event.setType(types[i]);
            event.setStageX(i == 0 ? point.x : x);
            event.setStageY(point.y);
            actor.fire(event);
        }
    }

    @Test
    public void aBattleRunsUntilItsEndThenItsScoresDecideAndItsRewardIsGivenOnce() throws Exception {
        EventManager events = ClansCore.getInstance().getEventManager();
        RewardingManager rewards = ClansCore.getInstance().getRewardingManager();
        // 1,000,000,000 ms / 1000 + 60 = 1,000,060 s, sixty seconds after the fixed clock.
        long end = now / 1000 + 60;

        events.setBattleInfo(battle(10, 7, end, 1));
        assertEquals(EventManager.EventState.OnEvent, events.getState());
        // The own clan's share is 10 / (10 + 7) ≈ 0.588.
        assertEquals(10f / 17f, events.getOppositionValue(), 0.0001f);
        // No reward can be grabbed while the battle is running.
        assertFalse(grabReward(rewards));

        // 1 ms past the end, in milliseconds, and updateState reads the new time.
        now = end * 1000 + 1;
        events.updateState();
        assertEquals(EventManager.EventState.Winner, events.getState());
        assertTrue(grabReward(rewards));
        // The second grab is refused and the game's reward is counted once.
        assertFalse(grabReward(rewards));
        assertEquals(1, winRewards);

        events.setBattleInfo(battle(7, 7, end, 1));
        // Equal scores give a tie.
        assertEquals(EventManager.EventState.Tie, events.getState());
        events.setBattleInfo(battle(10, 7, end, 0));
        // A battle of type 0 counts as no event.
        assertEquals(EventManager.EventState.NoEvent, events.getState());
    }

    /** Two clans on the server meet in a battle: the clan screen's bar shows both, each with what its members dug since, and the time left, as its Details sheet does. */
    @Test
    public void twoClansMeetInABattleThatTheClanScreensBarShowsWithBothScores() throws Exception {
        ClanController controller = clanScreenInABattle();
        BattleController.State state = find(controller, BattleController.class).getState();
        ClanBattleView view = find(controller, ClanBattleView.class);
        // Thirty seconds before the end, so the countdown reads 00:00:30.
        now = ClansCore.getInstance().getEventManager().getBattleEndDate() * 1000L - 30_000;
        view.act(0.016f);
        String bar = text(view);
        ClansCore.getInstance().getSheetManager().showBattleDetails();
        pump();
        controller.act(0.016f);
        String details = text(find(controller, BattleDetailsSheet.class));
        controller.dispose();
        assertEquals(BattleController.State.Event, state);
        // Concatenated labels: the countdown, 3.500 for Diggers (53.5 − 50), and 0.000 for Miners,
        // whose admin's score has not changed.
        assertTrue(bar, bar.contains("00:00:303.500Diggers0.000Miners"));
        assertTrue(details, details.contains("00:00:30"));
    }

    /** The battle's end passes while its Details sheet is open: the countdown hides instead of counting on past the end. */
    @Test
    public void theDetailsCountdownHidesOnceTheBattleEnds() throws Exception {
        ClanController controller = clanScreenInABattle();
        ClansCore.getInstance().getSheetManager().showBattleDetails();
        pump();
        controller.act(0.016f);
        Group details = find(controller, BattleDetailsSheet.class);
        now = ClansCore.getInstance().getEventManager().getBattleEndDate() * 1000L - 30_000;
        controller.act(0.016f);
        // The countdown label is captured while it reads 00:00:30, to check the same label once
        // the end has passed.
        Label shown = label(details, "00:00:30");
        // One second past the end, followed by two frames.
        now = ClansCore.getInstance().getEventManager().getBattleEndDate() * 1000L + 1_000;
        controller.act(0.016f);
        controller.act(0.016f);
        controller.dispose();
        assertNotNull(shown);
        assertFalse(shown.getText() + " still shown", shown.isVisible());
    }

    /** A battle at 8.02 km to 91.98 km: its Details sheet gave the shares as 8.0% and 92.0%. */
    @Test
    public void aBattlesDetailsGiveBothSharesToTwoDecimals() throws Exception {
        ClanController controller = clanScreenInABattle();
        ClanBattleInfo battle = ClansCore.getInstance().getEventManager().getBattleInfo();
        // The same battle's ID, clans and end date, with scores of 8.02 and 91.98 that add up to
        // 100, so each share equals its score.
        ClansCore.getInstance().getEventManager().setBattleInfo(new ObjectMapper().readValue(String.format("{\"id\":%d,\"clan_1\":%d,\"clan_1_score\":8.02,"
                + "\"clan_2\":%d,\"clan_2_score\":91.98,\"type\":1,\"end_date\":%d}", battle.getId(), battle.getClanOneId(), battle.getClanTwoId(), battle.getEndDate()), ClanBattleInfo.class));
        ClansCore.getInstance().getSheetManager().showBattleDetails();
        pump();
        controller.act(0.016f);
        String details = text(find(controller, BattleDetailsSheet.class));
        controller.dispose();
        assertTrue(details, details.contains("8.02%") && details.contains("91.98%"));
    }

    /** After the battle's end the clan screen shows the won view with its title whole within it, and the draw view's likewise. */
    @Test
    public void aWonBattlesViewShowsItsTitleWholeAfterTheEnd() throws Exception {
        clanScreenInABattle().dispose();
        ClansCore core = ClansCore.getInstance();

        // One millisecond after the end, before a new screen is opened.
        now = core.getEventManager().getBattleInfo().getEndDate() * 1000L + 1;
        ClanController ended = core.createClanController(320, 568);
        waitUntil(() -> find(ended, BattleController.class).getState() == BattleController.State.Winner);
        ended.dispose();
        // The state is read from the disposed screen; only its value at that time is checked.
        assertEquals(BattleController.State.Winner, find(ended, BattleController.class).getState());
        for (Group view : new Group[]{find(ended, ClanWinnerView.class), find(ended, TieView.class)}) {
            // Child 1 of each view is taken as its content group. Each title label must lie within
            // [0, content width].
            Group content = (Group) view.getChildren().get(1);
            for (Actor title : content.getChildren()) {
                if (title instanceof Label) {
                    assertTrue(((Label) title).getText() + " at " + title.getX() + ".." + title.getRight() + " of " + content.getWidth(),
                            title.getX() >= 0 && title.getRight() <= content.getWidth());
                }
            }
        }
    }

    /** Battles of 3 s: a second after the first one's end the stand-in pairs the clans again, and the first open of the clan screen shows the new bar, not the old result. */
    @Test
    public void theFirstOpenAfterANewPairingShowsTheNewBattlesBar() throws Exception {
        // The core was configured with this port, so the new server must take the same one.
        int port = server.getPort();
        server.stop();
        // The property is set only around the constructor and cleared before start, so it reaches
        // this server and no later one.
        System.setProperty("standin.battleSeconds", "3");
        server = new StandInServer(port);
        System.clearProperty("standin.battleSeconds");
        server.start();
        clanScreenInABattle().dispose();
        EventManager events = ClansCore.getInstance().getEventManager();
        ClanBattleInfo first = events.getBattleInfo();

        // Sleeps on the wall clock until one second after the first battle's end; max(0, …) keeps
        // the sleep from going negative.
        Thread.sleep(Math.max(0, (first.getEndDate() + 1) * 1000 - System.currentTimeMillis()));
        // The game's clock is moved to the wall clock, so the core and the server agree on the
        // time.
        now = System.currentTimeMillis();
        ClanController next = ClansCore.getInstance().createClanController(320, 568);
        // Waits for the battle info object to be replaced by the new pairing.
        waitUntil(() -> events.getBattleInfo() != first);
        ClanBattleView view = find(next, ClanBattleView.class);
        view.act(0);
        String bar = text(view);
        next.dispose();
        assertEquals(BattleController.State.Event, find(next, BattleController.class).getState());
        // The countdown follows "Details", and both clans show 0.000 in the fresh battle.
        assertTrue(bar, bar.matches("Details\\d\\d:\\d\\d:\\d\\d0\\.000Diggers0\\.000Miners"));
    }

    /**
     * A clan found in the search is disbanded before its sheet is opened: the sheet's fetch of its
     * members failed, and the sheet fetched again at once, without end, with an error each time.
     */
    @Test
    public void aClanSheetWhoseClanIsGoneStopsAtItsErrorAndCloses() throws Exception {
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        currentPlayer = 2;
        // Player 2 creates the clan, and player 1 finds it by search.
        createClan("Gone diggers");
        currentPlayer = 1;
        assertTrue(await(requests::initializePlayer));
        Clan found = this.<List<Clan>>await(callback -> requests.searchClan("gone", 1, false, callback, null)).get(0);
        // Saved with its members, for the runnable posted below.
        Clan withMembers = await(callback -> requests.getClan(found.getId(), callback, null));
        currentPlayer = 2;
        assertTrue(await(requests::initializePlayer));
        // Player 2 disbands the clan before player 1 opens its sheet.
        assertTrue(await(requests::disbandClan));
        currentPlayer = 1;
        assertTrue(await(requests::initializePlayer));
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // The screen's own requests settle first, and only errors after showClan are counted.
        waitUntil(() -> !busy());
        errorsShown = 0;

        core.getSheetManager().showClan(found);
        int[] errors = new int[2];
        // Two rounds of 20 frames of 0.1 s each. The error count must be above zero after the
        // first round and unchanged after the second, so the fetching has stopped.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 20; i++) {
                pump();
                controller.act(0.1f);
            }
            errors[round] = errorsShown;
        }
        SheetData open = core.getSheetManager().getNextSheet();
        boolean sheetShown = find(controller, ClanSheet.class) != null;
        // Members known again end a fetching that goes on, so that the test ends either way.
        Gdx.app.postRunnable(() -> found.updateUsers(withMembers));
        controller.dispose();
        assertTrue(errors[0] + " errors, then " + errors[1], errors[0] > 0 && errors[1] == errors[0]);
        assertNull(open);
        assertFalse(sheetShown);
    }

    /** A clan made without an Android icon (as on iOS): its icon's full-size background was drawn over the icon. */
    @Test
    public void aClanMadeOnIOSShowsItsIconOverItsBackground() throws Exception {
        createClan("Apple pit");
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        waitUntil(() -> find(controller, IClanIcon.class) != null);
        Group icon = (Group) find(find(controller, MainClanPlate.class), IClanIcon.class);
        // The icon's children, back to front, as their atlas region names.
        List<String> backToFront = Arrays.stream(icon.getChildren().toArray())
                .map(child -> ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion()).name)
                .collect(Collectors.toList());
        controller.dispose();
        // The background comes first and the default icon is drawn over it.
        assertEquals(Arrays.asList("ios_icon_bg", "clan_default_icon"), backToFront);
    }

    /** An iOS clan's icon comes from its address; shown again after a garbage collection, it was downloaded into a second texture and the first was never disposed. */
    @Test
    public void anIOSClansIconShownAgainSharesTheTextureAlreadyMade() throws Exception {
        // A real PNG from the assets, served at /icon.png on a local HttpServer.
        byte[] png = Gdx.files.internal("particles/particle.png").readBytes();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        ClansCore core = ClansCore.getInstance();
        core.getResourceManager().getAssetManager().finishLoading();
        // A clan whose icon field is an address on that server.
        Clan clan = new ObjectMapper().readValue("{\"id\":7,\"title\":\"Apple pit\",\"icon\":\"http://127.0.0.1:"
                + images.getAddress().getPort() + "/icon.png\"}", Clan.class);
        Texture first = shownTexture(core.getIconFactory().build(clan));
        // A garbage collection is requested between the two builds; the second build must still
        // return the same Texture instance.
        System.gc();
        Texture second = shownTexture(core.getIconFactory().build(clan));
        images.stop(0);
        assertSame(first, second);
    }

    /** The texture of the icon's picture once its download has come. */
    private Texture shownTexture(IClanIcon icon) throws InterruptedException {
        // The icon's picture is the last child of its group.
        Image picture = (Image) ((Group) icon.getActor()).getChildren().peek();
        // The default icon comes from the atlas, so a region that is not an AtlasRegion means the
        // download has been shown.
        waitUntil(() -> !(((TextureRegionDrawable) picture.getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion));
        TextureRegion shown = ((TextureRegionDrawable) picture.getDrawable()).getRegion();
        assertFalse("still the default icon", shown instanceof TextureAtlas.AtlasRegion);
        return shown.getTexture();
    }

    /** The configuration lists the banners in another order than their priorities: they stayed in the configuration's order. */
    @Test
    public void theBannersComeByTheirPrioritiesWhateverTheConfigurationsOrder() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The shipped configuration, with data.banners replaced by three banners listed with
        // priorities 3, 5 and 4.
        ObjectNode config = (ObjectNode) mapper.readTree(Gdx.files.internal("clans.json").readString());
        ((ObjectNode) config.get("data")).set("banners", mapper.readTree("[{\"type\":\"gameStat\",\"remind_interval\":0,\"priority\":3},"
                + "{\"type\":\"league\",\"remind_interval\":0,\"priority\":5},{\"type\":\"topClans\",\"remind_interval\":0,\"priority\":4}]"));
        // Re-initialises the static configuration from the changed JSON, for the running core.
        ClansConfiguration.initialise(mapper.writeValueAsString(config));
        List<BannerType> order = ClansCore.getInstance().getBannersMetaController().getState().getBannerControllers().stream()
                .map(controller -> controller.getBanner().getType()).collect(Collectors.toList());
        // Expected from the highest priority down: league (5), topClans (4), gameStat (3).
        assertEquals(Arrays.asList(BannerType.league, BannerType.topClans, BannerType.gameStat), order);
    }

    /** The clans screen with the clan list and, over it, the search sheet open. */
    private ClanController clanScreenWithListAndSearch() throws Exception {
        ClansCore core = ClansCore.getInstance();
        // The player is loaded without a clan, so the list opens in its clanless form.
        assertTrue(await(core.getRequestsManager()::initializePlayer));
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // The list first, then search over it; the search sheet is the top one.
        core.getSheetManager().showClanList();
        core.getSheetManager().showClanSearch();
        pump();
        controller.act(0.016f);
        return controller;
    }

    /** Two clans made on the server, the player's score risen by 3.5 km: the clan screen once its battle bar shows both. */
    private ClanController clanScreenInABattle() throws Exception {
        // Player 1 creates "Diggers" and player 2 creates "Miners", both with the score of 50.
        createClan("Diggers");
        currentPlayer = 2;
        createClan("Miners");
        currentPlayer = 1;
        // 53.5 is 3.5 above the score at which player 1's clan started.
        score = new BigDecimal("53.5");
        ClansCore core = ClansCore.getInstance();
        assertTrue(await(core.getRequestsManager()::initializePlayer));
        core.getResourceManager().getAssetManager().finishLoading();
        ClanController controller = core.createClanController(320, 568);
        // Waits until the bar names both clans, then for the remaining work to settle.
        waitUntil(() -> text(find(controller, ClanBattleView.class)).matches(".*Diggers.*Miners"));
        waitUntil(() -> !busy());
        return controller;
    }

    private boolean grabReward(RewardingManager rewards) throws InterruptedException {
        Boolean grabbed = await(callback -> rewards.tryGrabBattleReward(5, () -> callback.invoke(true), () -> callback.invoke(false)));
        return grabbed;
    }

    /**
     * A battle between clans 1 and 2 with ID 5 and the given scores, type and end date in seconds.
     */
    private static ClanBattleInfo battle(int ownScore, int enemyScore, long end, int type) throws Exception {
        return new ObjectMapper().readValue(String.format("{\"id\":5,\"clan_1\":1,\"clan_1_score\":%d,"
                + "\"clan_2\":2,\"clan_2_score\":%d,\"type\":%d,\"end_date\":%d}", ownScore, enemyScore, type, end), ClanBattleInfo.class);
    }

    private Clan createClan(String title) throws Exception {
        return createClan(title, true);
    }

    private Clan createClan(String title, boolean open) throws Exception {
        RequestsManager requests = ClansCore.getInstance().getRequestsManager();
        assertTrue(await(requests::initializePlayer));

        ModifiableClan clan = new ModifiableClan();
        // The admin is the current player as the core loaded him.
        clan.setAdminId(requests.getPlayer().getId());
        clan.setTitle(title);
        clan.setDescription("We dig");
        clan.setCountry("EN");
        clan.setPublic(open);
        clan.setJoinRequirement(BigDecimal.ZERO);
        // The failure action answers null, which the assertion below reports.
        Clan created = await(callback -> requests.createClan(clan, callback, () -> callback.invoke(null)));
        assertNotNull(created);
        // The player is loaded again after the creation, on a later frame.
        waitUntil(() -> requests.getPlayer().getClan() != null);
        return created;
    }

    private <T> T await(Action<Action<T>> call) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback may run on the main looper or the render thread. The AtomicReference and
        // the latch make its value visible to the test thread.
        call.invoke(value -> {
            result.set(value);
            done.countDown();
        });
        // Up to 600 pumps; "no answer" fails the test if the callback never ran. The result can be
        // null when a failure action passed null.
        for (int i = 0; i < 600 && done.getCount() > 0; i++) {
            pump();
        }
        assertEquals("no answer", 0, done.getCount());
        return result.get();
    }

    private void waitUntil(Supplier<Boolean> condition) throws InterruptedException {
        // Does not fail on timeout; the assertion after it reports the state.
        for (int i = 0; i < 600 && !condition.get(); i++) {
            pump();
        }
    }

    /**
     * Lets the network answers (main looper) and the runnables posted to the render thread run,
     * waiting for that frame however slow the machine: 600 pumps take ten seconds at least (60
     * frames a second).
     */
    private static void pump() throws InterruptedException {
        // Runs the network answers already queued on the main looper.
        ShadowLooper.idleMainLooper();
        CountDownLatch frame = new CountDownLatch(1);
        // The headless application runs posted runnables in order, so when this one has run, every
        // runnable posted before it has run too.
        Gdx.app.postRunnable(frame::countDown);
        assertTrue("no frame", frame.await(10, TimeUnit.SECONDS));
        // Runs whatever those runnables posted back to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A request on its way (Retrofit names its thread after the call while it is made, and the
     * thread runs on until the answer is posted to the main looper), an answer not taken yet or a
     * runnable not run yet.
     */
    private static boolean busy() {
        // Busy means the main looper has work, Gdx.app's private runnables list is not empty, or a
        // Retrofit thread is working. A Retrofit thread is working if its name is anything other
        // than "Retrofit-Idle", or if it is named "Retrofit-Idle" and still RUNNABLE.
        return !ShadowLooper.shadowMainLooper().isIdle() || ReflectionHelpers.<Array<?>>getField(Gdx.app, "runnables").size > 0
                || Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Retrofit-")
                && (!thread.getName().equals("Retrofit-Idle") || thread.getState() == Thread.State.RUNNABLE));
    }

    /**
     * The host game: a player with 100 units of every resource and a few crystals; whatever the
     * clans spend from him comes out of that.
     */
    private IGameAdapter gameAdapter() {
        return (IGameAdapter) Proxy.newProxyInstance(IGameAdapter.class.getClassLoader(), new Class[]{IGameAdapter.class},
                (proxy, method, args) -> {
                    // Dispatch is by method name only, so overloads of one name share a case.
                    switch (method.getName()) {
                        case "getCurrentPlayer":
                            return profile(currentPlayer);
                        case "getScore":
                            return score;
                        case "getCrystals":
                            return crystals;
                        // Spending and adding coins or crystals succeed at once by running the
                        // success Runnable in args[1].
                        case "spendCoins":
                        case "spendCrystals":
                        case "addCoins":
                            ((Runnable) args[1]).run();
                            return null;
                        case "canSpendResourceWithAmount":
                            return resources.compareTo((BigDecimal) args[1]) >= 0;
                        case "spendResource":
                            // Subtracts without checking; callers are expected to ask
                            // canSpendResourceWithAmount first.
                            resources = resources.subtract((BigDecimal) args[1]);
                            ((Runnable) args[2]).run();
                            return null;
                        case "addResource":
                            resources = resources.add((BigDecimal) args[1]);
                            return true;
                        case "getPlayerProfileById":
                            ((Action<PlayerProfile>) args[1]).invoke(profile(Long.parseLong((String) args[0])));
                            return null;
                        case "getPlayerProfilesByIds":
                            // Without batchAnswer the callback is never invoked.
                            if (batchAnswer != null) ((Action<List<PlayerProfile>>) args[1]).invoke(batchAnswer);
                            return null;
                        case "giveBattleWinReward":
                            winRewards++;
                            return null;
                        case "showNegativeNotification":
                            errorsShown++;
                            return null;
                        case "isResourceAvailable":
                            return true;
                        case "createResourceList":
                            return resourceList;
                        case "getRequestingAmountOfResource":
                            return BigDecimal.TEN;
                        case "createPartsList":
                            return Collections.emptyList();
                        case "getVersion":
                        case "getPrettyFormatedAmount":
                            return "1";
                        default:
                            // Every other method returns the zero value of its return type.
                            return zero(method.getReturnType());
                    }
                });
    }

    private static PlayerProfile profile(long id) {
        // Nickname "Player <id>" and a score of 50. The avatar and tower methods do nothing, so
        // their callbacks never run and no texture is loaded.
        return new PlayerProfile(id, "Player " + id, new BigDecimal(50), 1, -1) {
            @Override
            public void getAvatar(Action<com.badlogic.gdx.graphics.Texture> onAvatarLoaded) {
            }

            @Override
            public void getDrillaInfoActor(Action<Actor> onActorLoaded) {
            }
        };
    }

    /**
     * A proxy handler that returns null for a primitive return type makes the call throw, so each
     * primitive the proxies meet gets its zero. A String gets "", and other objects get null.
     */
    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        return type == String.class ? "" : null;
    }

    /**
     * The shipped texts as the game gives them to the clans; one at a time, as this test touches the
     * views from its own thread as well as from the render thread, and the bundle's formatter is shared.
     */
    private static class Texts extends ClansL10nProvider {
        @Override
        public synchronized String format(String key, Object... params) {
            return super.format(key, params);
        }
    }
}
