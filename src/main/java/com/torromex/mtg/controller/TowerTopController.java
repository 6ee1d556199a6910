/*
 * Shows a full-screen leaderboard panel with a players tab and a clans tab, each listing entry
 * views in a vertical scroll list. show() selects the players tab, registers for back presses and
 * slides the panel up; the close button or a back press calls hide(), which slides it down and
 * disposes any open friend tower. Each tab click registers this panel with the loader helper,
 * requests its data, and the fill callbacks build entry views and then remove the requester.
 * Tapping a player entry loads that player's tower over the network and overlays it as a
 * FriendTowerController. applySafeArea moves the top-anchored parts down by the device's top
 * inset.
 */
package com.torromex.mtg.controller;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.mtg.game.ITowerClan;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.mtg.model.network.entity.TopTowerData;
import com.torromex.mtg.model.tower.TowerManager;
import com.torromex.mtg.view.top.ClanTopEntryView;
import com.torromex.mtg.view.top.TowerTopEntryView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TowerTopController extends Group implements IBackPressListener, ISafeAreaSlave {
    private static final String LOG_TAG = "TowerTopController";

    private Image background;
    private Group tabHolder;
    private Label playerTabLabel , clanTabLabel;
    private Image playerHighlight , clanHighlight;
    private ScrollPane scrollPane;
    private VerticalGroup verticalGroup;
    private Group header;
    private Image exitButton;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private IBackPressManager backPressManager;
    private IL10nHelper l10nHelper;
    private TextureAtlas atlas;
    private FontManager fontManager;
    private TowerManager towerManager;
    /**
     * The friend tower overlay opened from a player entry; null once hide has disposed it.
     */
    private FriendTowerController towerController;

    public TowerTopController(float width, float height) {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        backPressManager = resourceManager.getBackPressManager();
        atlas = textureHelper.getMtgAtlas();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        towerManager = MTGPlatform.getInstance().getTowerManager();

        setSize(width, height);
        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        exitButton.setPosition(scaleHelper.scale(10) + safeArea.left,
                getHeight() - scaleHelper.scale(10) - safeArea.top, Align.topLeft);
        scrollPane.setSize(getWidth(), getHeight() - scaleHelper.scale(163) - safeArea.top);
        header.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(76) - safeArea.top, Align.top);
        tabHolder.setPosition(getWidth() / 2f, header.getY(Align.center) - scaleHelper.scale(6), Align.top);
        background.setSize(getWidth(), getHeight() - scaleHelper.scale(100) - safeArea.top);
    }

    /**
     * Clears the list first so an empty or null result leaves no stale rows from the other tab.
     */
    private void fillTop(List<TopTowerData> towerTopData) {
        verticalGroup.clearChildren();
        if (towerTopData == null) {
            return;
        }
        // Maps each player id to its row so the profile callback and each entry's click handler
        // can look rows up by profile id.
        Map<Long, TopTowerData> topTowerDataMap = new HashMap<>(towerTopData.size());

        long[] playerIds = new long[towerTopData.size()];
        for (int i = 0; i < towerTopData.size(); i++) {
            TopTowerData topTowerData = towerTopData.get(i);
            if (topTowerData == null) {
                continue;
            }
            // Ids are parsed from strings, so a non-numeric id throws NumberFormatException here.
            playerIds[i] = Long.parseLong(topTowerData.getPlayerId());
            topTowerDataMap.put(playerIds[i], topTowerData);
        }

        // Profiles are fetched for all ids at once; on success one entry view is built per
        // returned profile, on failure only the loader requester is removed.
        MTGPlatform.getInstance().getGameConnector().getPlayerProfilesByIds(
                playerIds,
                playerProfiles -> {
                    List<TowerTopEntryView> towerTopEntryViews = new LinkedList<>();
                    for (PlayerProfile profile : playerProfiles) {
                        TowerTopEntryView entryView = new TowerTopEntryView(
                                topTowerDataMap.get(profile.id),
                                () -> showFriendTower(topTowerDataMap.get(profile.id))
                        );
                        entryView.setPlayerProfile(profile);
                        towerTopEntryViews.add(entryView);
                    }

                    // Profiles may arrive in any order, so entries are sorted by their tower
                    // place, lowest first, before being added.
                    Stream.of(towerTopEntryViews)
                            .sorted((o1, o2) -> Long.compare(o1.getTower().getPlace(), o2.getTower().getPlace()))
                            .forEach(towerTopEntryView -> verticalGroup.addActor(towerTopEntryView));
                    // The requester is removed on the rendering thread via postRunnable.
                    Gdx.app.postRunnable(() -> MTGPlatform.getInstance().getResourceManager().getHelperProvider()
                            .getLoaderHelper().removeRequester(TowerTopController.this));
                },
                () -> Gdx.app.postRunnable(() -> MTGPlatform.getInstance().getResourceManager().getHelperProvider()
                        .getLoaderHelper().removeRequester(this))
        );
    }

    /**
     * Selecting the players tab first both reloads the list and resets the tab highlight each time
     * the panel opens.
     */
    void show() {
        onFriendsTabClick();
        backPressManager.addBackPressListener(this);
        // clearActions cancels a slide still running from hide so the two animations cannot
        // overlap.
        clearActions();
        // The panel first jumps so its top edge is at y = 0, fully below the screen, becomes
        // visible, then slides over 0.2 s until its bottom edge is at y = 0.
        addAction(Actions.sequence(
                Actions.moveToAligned(getX(Align.center), 0, Align.top),
                Actions.visible(true),
                Actions.moveToAligned(getX(Align.center), 0, Align.bottom, 0.2f, Interpolation.swingOut)
        ));
    }

    /**
     * Visibility is switched off only after the 0.2 s slide-down ends, so the panel stays drawn
     * while it leaves.
     */
    private void hide() {
        verticalGroup.clearChildren();
        backPressManager.removeBackPressListener(this);
        clearActions();
        System.gc();
        addAction(Actions.sequence(
                Actions.moveToAligned(getX(Align.center), 0, Align.top, 0.2f, Interpolation.swingOut),
                Actions.visible(false)
        ));
        // The overlay is disposed and the reference dropped, so the next tap creates a fresh one.
        if (towerController != null) {
            towerController.dispose();
            towerController = null;
        }
    }

    /**
     * Shows the loader until the tower request finishes either way.
     */
    private void showFriendTower(TopTowerData topTowerData) {
        MTGPlatform.getInstance().getResourceManager().getHelperProvider()
                .getLoaderHelper().addRequester(this);
        MTGPlatform.getInstance().getNetworkManager().getTower(topTowerData.getPlayerId(),
                response -> Gdx.app.postRunnable(() -> {
                    // Runs on the rendering thread and sizes the overlay to this panel before
                    // adding and showing it as a child.
                    towerController = new FriendTowerController(getWidth(), getHeight());
                    towerController.setTower(response.getTower());
                    addActor(towerController);
                    towerController.show();
                    MTGPlatform.getInstance().getResourceManager().getHelperProvider()
                            .getLoaderHelper().removeRequester(TowerTopController.this);
                }),
                error -> Gdx.app.postRunnable(() -> MTGPlatform.getInstance().getResourceManager().getHelperProvider()
                        .getLoaderHelper().removeRequester(this))
        );
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    /**
     * Loads the players top through the tower manager; fillTop removes the requester when profiles
     * arrive.
     */
    private void onFriendsTabClick() {
        MTGPlatform.getInstance().getResourceManager().getHelperProvider().getLoaderHelper().addRequester(this);
        verticalGroup.clearChildren();
        towerManager.getTowerTop(this::fillTop);
        playerHighlight.setVisible(true);
        // Each tab label owns its own style object, so changing fontColor here recolours only that
        // label; the active tab uses the first colour, the inactive one the second.
        playerTabLabel.getStyle().fontColor = new Color(0x967368FF);
        clanTabLabel.getStyle().fontColor = new Color(0x4A4646FF);
        clanHighlight.setVisible(false);
    }

    private void onClansTabClick() {
        MTGPlatform.getInstance().getResourceManager().getHelperProvider().getLoaderHelper().addRequester(this);
        verticalGroup.clearChildren();
        // Passes 0 as the first argument; fillClanTop handles success and the second callback
        // removes the requester on failure.
        MTGPlatform.getInstance().getClansProvider().getTowerClanTop(0, this::fillClanTop,
                () -> MTGPlatform.getInstance().getResourceManager().getHelperProvider().getLoaderHelper().removeRequester(TowerTopController.this));
        clanTabLabel.getStyle().fontColor = new Color(0x967368FF);
        clanHighlight.setVisible(true);
        playerTabLabel.getStyle().fontColor = new Color(0x4A4646FF);
        playerHighlight.setVisible(false);
    }

    /**
     * Null clans are skipped and the rest keep the order they were given in.
     */
    private void fillClanTop(List<ITowerClan> towerClans) {
        verticalGroup.clearChildren();
        Stream.of(towerClans)
                .withoutNulls()
                .forEach(towerClan -> {
                    ClanTopEntryView entryView = new ClanTopEntryView(towerClan);
                    verticalGroup.addActor(entryView);
                });
        Gdx.app.postRunnable(() -> MTGPlatform.getInstance().getResourceManager()
                .getHelperProvider().getLoaderHelper().removeRequester(this));
    }

    /**
     * Build order matters: createTabs positions the tab bar from the header, so the header must
     * exist first.
     */
    private void createViews() {
        background = new Image(textureHelper.white());
        background.setSize(getWidth(), getHeight() - scaleHelper.scale(100));
        addActor(background);

        createHeader();

        exitButton = new Image(textureHelper.getMtgAtlas().findRegion("mtg_button_close"));
        exitButton.setSize(scaleHelper.scale(54), scaleHelper.scale(54));
        exitButton.setPosition(scaleHelper.scale(10), getHeight() - scaleHelper.scale(10), Align.topLeft);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });
        addActor(exitButton);

        createTabs();

        verticalGroup = new VerticalGroup();
        verticalGroup.top();

        scrollPane = new ScrollPane(verticalGroup);
        scrollPane.setSize(getWidth(), getHeight() - scaleHelper.scale(163));
        scrollPane.setPosition(getWidth() / 2f, 0, Align.bottom);
        addActor(scrollPane);

        // Brings the header above the tab bar and scroll pane, which were added after it and
        // overlap it.
        header.toFront();
    }

    private void createHeader() {
        header = new Group();
        // The header is 100 scaled units wider than the game width, so its ends reach past the
        // screen edges.
        header.setSize(scaleHelper.getGameWidth() + scaleHelper.scale(100), scaleHelper.scale(43));
        header.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(76), Align.top);
        addActor(header);

        Image background = new Image(atlas.findRegion("mtg_top_title_bg"));
        background.setSize(scaleHelper.getGameWidth() + scaleHelper.scale(100), scaleHelper.scale(43));
        background.setPosition(header.getWidth() / 2f, header.getHeight() / 2f, Align.center);
        header.addActor(background);

        Label label = new Label(l10nHelper.get("MTG_TOWERS_TOP_TITLE"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), Color.WHITE));
        label.setFontScale(scaleHelper.scaleFont(20));
        label.pack();
        // The title is nudged 3 scaled units above the header's centre.
        label.setPosition(header.getWidth() / 2f, header.getHeight() / 2f + scaleHelper.scale(3), Align.center);
        header.addActor(label);
    }

    private void createTabs() {
        tabHolder = new Group();
        tabHolder.setSize(scaleHelper.getGameWidth(), scaleHelper.scale(60));
        // The tab bar's top edge is 6 scaled units below the header's centre, so it tucks under
        // the lower half of the header.
        tabHolder.setPosition(getWidth() / 2f, header.getY(Align.center) - scaleHelper.scale(6), Align.top);
        addActor(tabHolder);

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xEEE0C3FF));
        // The tab background fills the bar; each tab then takes half its width.
        background.setFillParent(true);
        tabHolder.addActor(background);

        Group friendTab = new Group();
        friendTab.setSize(tabHolder.getWidth() / 2f, tabHolder.getHeight());
        tabHolder.addActor(friendTab);

        playerTabLabel = new Label(l10nHelper.get("MTG_TOWERS_TOP_PLAYERS"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x967368FF)));
        playerTabLabel.setFontScale(scaleHelper.scaleFont(16));
        playerTabLabel.pack();
        playerTabLabel.setPosition(friendTab.getWidth() / 2f, scaleHelper.scale(15), Align.bottom);
        friendTab.addActor(playerTabLabel);

        playerHighlight = new Image(textureHelper.white());
        playerHighlight.setColor(new Color(0x967368FF));
        playerHighlight.setSize(friendTab.getWidth(), scaleHelper.scale(3));
        // Left at position (0, 0), the highlight strip runs 3 scaled units tall along the bottom
        // of the tab.
        friendTab.addActor(playerHighlight);

        Group clansTab = new Group();
        clansTab.setSize(tabHolder.getWidth() / 2f, tabHolder.getHeight());
        // The clans tab is anchored by its right edge to the bar's right edge, filling the right
        // half.
        clansTab.setPosition(tabHolder.getWidth(), tabHolder.getHeight() / 2f, Align.right);
        tabHolder.addActor(clansTab);

        clanTabLabel = new Label(l10nHelper.get("MTG_TOWERS_TOP_CLANS"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x4A4646FF)));
        clanTabLabel.setFontScale(scaleHelper.scaleFont(16));
        clanTabLabel.pack();
        clanTabLabel.setPosition(clansTab.getWidth() / 2f, scaleHelper.scale(15), Align.bottom);
        clansTab.addActor(clanTabLabel);

        clanHighlight = new Image(textureHelper.white());
        clanHighlight.setColor(new Color(0x967368FF));
        clanHighlight.setSize(clansTab.getWidth(), scaleHelper.scale(3));
        // Starts hidden to match the players tab being the default selection.
        clanHighlight.setVisible(false);
        clansTab.addActor(clanHighlight);

        // Tab clicks reload their list every time, even when that tab is already selected.
        friendTab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onFriendsTabClick();
            }
        });

        clansTab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClansTabClick();
            }
        });
    }

    private void addEntry(TopTowerData datum) {
    }
}
