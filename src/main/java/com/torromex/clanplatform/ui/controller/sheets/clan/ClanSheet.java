/*
 * Shows one clan in a side sheet: a header with the clan description, a control button and a
 * trapeze background, followed by a scrolling list of members ranked by score. The constructor
 * builds the views, then reloadClan either fetches the clan's users through the requests manager
 * or reuses users already present. reloadUserList then fetches player profiles and updateUserList
 * rebuilds the rows. The local player's own row gets a help view; act watches the scroll offset so
 * updatePlayerHelpView can show that view at the top or bottom edge, or hide it. Safe-area insets
 * resize the header and pad the end of the list.
 */
package com.torromex.clanplatform.ui.controller.sheets.clan;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.ClanControlButton;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.HelpView;
import com.torromex.clanplatform.ui.view.common.Trapeze;
import com.torromex.clanplatform.ui.view.sheets.clan.ClanDescription;
import com.torromex.clanplatform.ui.view.sheets.clan.ClanPlayerHelpView;
import com.torromex.clanplatform.ui.view.sheets.clan.ClanUserListItem;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClanSheet extends SheetController implements ISafeAreaSlave {

    /**
     * Sheet width in unscaled units; it is passed through scaleHelper.scale before use.
     */
    private static final float WIDTH = 280;

    private Image mainBackground;
    private Trapeze topBackground;
    private ScrollPane scrollPane;
    private VerticalGroup usersList;
    private IScaleHelper scaleHelper;
    private Clan clan;

    private ClanDescription clanDescription;
    private Group header;
    private ClanControlButton clanControlButton;

    private ClanPlayerHelpView playerHelpView;
    private Group helpViewContainer;

    /**
     * Reused buffer for converting the player row's origin into scroll pane coordinates, so no
     * vector is allocated each frame.
     */
    private Vector2 playerItemPos = new Vector2();
    /**
     * The local player's row, set by createPlayerHelp; while null, updatePlayerHelpView does
     * nothing.
     */
    private ClanUserListItem playerItem;
    /**
     * Scroll offset seen by the previous act call, compared each frame to detect scrolling.
     */
    private float scrollPaneLastScrollY;
    /**
     * Set together with forceUpdatePlayerItem when the help view is created, so act skips exactly
     * one update before positioning it.
     */
    private boolean ignoreNextPlayerItemUpdateInAct;
    private SafeArea safeArea;
    private Player player;
    /**
     * Makes act reposition the help view even when the scroll offset has not changed; cleared
     * after that update.
     */
    private boolean forceUpdatePlayerItem;

    public ClanSheet(SheetContainerController controller, Clan clan) {
        super(controller);
        scaleHelper = ClansCore.getInstance().getScaleHelper();

        // The sheet is full game height, with its right edge on the right edge of the game area.
        setSize(scaleHelper.scale(WIDTH), scaleHelper.getGameHeight());
        setPosition(scaleHelper.getGameWidth(), 0, Align.bottomRight);

        this.clan = clan;
        player = ClansCore.getInstance().getRequestsManager().getPlayer();

        createViews();

        // createViews must run before this, because reloadClan and the list rebuild add rows to
        // usersList and reuse header.
        forceUpdatePlayerItem = true;
        reloadClan();
    }

    /**
     * Recomputes the header for the inset: the background grows by safeArea.top and the
     * description moves down by the same amount, and the button keeps its 14-unit gap below the
     * description. Example at scale 1: a description 200 high and a top inset of 30 give a
     * background 294 high, with the description's top at 264.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        topBackground.setHeight(clanDescription.getHeight() + scaleHelper.scale(64) + safeArea.top);

        header.setSize(topBackground.getWidth(), topBackground.getHeight());
        clanDescription.setPosition(header.getWidth() / 2, header.getHeight() - safeArea.top, Align.top);

        topBackground.setPosition(header.getWidth() / 2, header.getHeight(), Align.top);
        clanControlButton.setPosition(header.getWidth() / 2, clanDescription.getY() - scaleHelper.scale(14), Align.top);

        // Padding keeps the last rows scrollable above the bottom inset.
        usersList.padBottom(safeArea.bottom);
    }

    /**
     * Order matters: the white background is added first so it draws under the scroll pane, and
     * header is the first child of usersList so it scrolls with the rows.
     */
    private void createViews() {
        mainBackground = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        mainBackground.setSize(getWidth(), getHeight());
        addActor(mainBackground);

        topBackground = new Trapeze(new Color(0xEBD677FF), scaleHelper.scale(300));
        clanDescription = new ClanDescription(clan);
        topBackground.setHeight(clanDescription.getHeight() + scaleHelper.scale(64));
        clanControlButton = new ClanControlButton(clan);

        // Status is checked first, so the clan id is read only for players who are not clanless.
        boolean isMember = player.getStatus() != UserStatus.clanless && player.getClan().getId() == clan.getId();
        // The control button is hidden only when the clan is full and the viewer is not a member.
        if (clan.isFull() && !isMember) {
            clanControlButton.setVisible(false);
        }

        header = new Group();
        header.setSize(topBackground.getWidth(), topBackground.getHeight());
        header.addActor(topBackground);
        header.addActor(clanDescription);
        header.addActor(clanControlButton);

        clanDescription.setPosition(header.getWidth() / 2, header.getHeight(), Align.top);
        topBackground.setPosition(header.getWidth() / 2, header.getHeight(), Align.top);
        clanControlButton.setPosition(header.getWidth() / 2, clanDescription.getY() - scaleHelper.scale(14), Align.top);

        usersList = new VerticalGroup();
        usersList.top();
        usersList.addActor(header);
        scrollPane = new ScrollPane(usersList);
        scrollPane.setSize(getWidth(), getHeight());
        // Culling uses the pane's own size, so rows outside the visible area are not drawn.
        scrollPane.setCullingArea(new Rectangle(0, 0, scrollPane.getWidth(), scrollPane.getHeight()));
        addActor(scrollPane);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        topBackground.setVisible(false);
    }

    @Override
    protected void updateView() {
        reloadClan();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        float scrollY = scrollPane.getScrollY();

        // The help view is only repositioned when the scroll offset moved or an update was forced.
        if (scrollPaneLastScrollY != scrollY || forceUpdatePlayerItem) {
            // This return comes before forceUpdatePlayerItem is cleared and before the offset is
            // stored, so the next frame still sees the force flag and performs the update.
            if (ignoreNextPlayerItemUpdateInAct) {
                ignoreNextPlayerItemUpdateInAct = false;
                return;
            }
            forceUpdatePlayerItem = false;
            scrollPaneLastScrollY = scrollPane.getScrollY();
            updatePlayerHelpView();
        }
    }

    /**
     * Picks the menu alignment by the quadrant of the click in stage coordinates, compared against
     * half the sheet's size. Example: a sheet 280 by 600 and a click at (200, 100) give x over 140
     * and y under 300, so bottomRight. The callback runs on the render thread, and only for a true
     * result.
     */
    private void onUserSelected(ClanUser user, Runnable callback, float x, float y, Actor target) {
        Vector2 coords = target.localToStageCoordinates(new Vector2(x, y));

        long userId = user.getId();

        int alignment;
        if (coords.x > getWidth() / 2) {
            if (coords.y > getHeight() / 2) {
                alignment = Align.topRight;
            } else {
                alignment = Align.bottomRight;
            }
        } else {
            if (coords.y > getHeight() / 2) {
                alignment = Align.topLeft;
            } else {
                alignment = Align.bottomLeft;
            }
        }

        ClansCore.getInstance().getAlertSystem().showUserMenu(userId, clan, coords.x, coords.y, alignment,
                result -> Gdx.app.postRunnable(() -> {
                    if (result) {
                        DelegateHelper.run(callback);
                    }
                }));
    }

    private void reloadClan() {
        // Null users means the clan has not been fetched yet.
        if (clan.getUsers() == null) {
            loadUsers();
        } else {
            reloadUserList();
        }
    }

    private void loadUsers() {
        ILoaderHelper loaderManager = ClansCore.getInstance().getLoaderManager();

        loaderManager.addRequester(this);

        // Here the lambda parameter shadows the field, and the fetched clan's users are merged
        // into the sheet's own clan instance. On failure the sheet closes.
        ClansCore.getInstance().getRequestsManager().getClan(clan.getId(), clan -> {
            // Results are applied through postRunnable so the actors change on the render thread.
            Gdx.app.postRunnable(() -> {
                clanDescription.setClan(clan);
                this.clan.updateUsers(clan);
                reloadUserList();
            });
        }, info -> {
            ClansCore.getInstance().getGameConnector()
                    .showNegativeNotification(ClansCore.getInstance().getL10nHelper().get("CLANS_BANNER_ERROR"));
            // On failure the sheet closes and the requester added above is removed.
            closeRequest();
            loaderManager.removeRequester(this);
        });
    }

    /**
     * Keeps only users whose access level is above pending, ordered by the reverse of
     * ScoreComparator.
     */
    private void reloadUserList() {
        List<ClanUser> users = Stream.of(clan.getUsers())
                .filter(user -> user.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel())
                .sorted(Collections.reverseOrder(new ClanUser.ScoreComparator()))
                .toList();

        ClansCore core = ClansCore.getInstance();
        // The loader requester is held while profiles load; the success and failure callbacks both
        // remove it.
        core.getLoaderManager().addRequester(this);

        core.getGameConnector().getPlayerProfilesForClan(clan, profiles -> {
            core.getLoaderManager().removeRequester(this);
            updateUserList(users, profiles);
        }, () -> {
            core.getLoaderManager().removeRequester(this);
            // On failure the rows are still built, each with a null profile.
            updateUserList(users, null);
            core.getGameConnector().showNegativeNotification(core.getL10nHelper().get("CLANS_BANNER_ERROR"));
        });
    }

    private void updateUserList(List<ClanUser> users, List<PlayerProfile> profiles) {
        // Clearing removes the header too, so it is re-added first to stay at the top.
        usersList.clear();
        usersList.addActor(header);

        Player player = ClansCore.getInstance().getRequestsManager().getPlayer();
        long playerId = player.getId();
        // Unlike createViews, membership here is decided by a null check on the player's clan, not
        // by status.
        boolean isClanmate = player.getClan() != null && player.getClan().getId() == clan.getId();

        Map<Long, PlayerProfile> profilesById = new HashMap<>();
        if (profiles != null) {
            // Null profiles are skipped; users with no profile entry get null from the map.
            for (PlayerProfile profileItem : profiles) {
                if (profileItem == null) {
                    continue;
                }
                profilesById.put(profileItem.id, profileItem);
            }
        }

        // Rank of each user by score, starting from 1
        Map<Long, Integer> ranksByUserId = Stream.of(users)
                .sorted((u1, u2) -> u2.getScore().compareTo(u1.getScore()))
                .indexed()
                .collect(HashMap::new,
                        (map, pair) -> map.put(pair.getSecond().getId(),
                                (pair.getFirst() + 1)));

        // Ranks come from ranksByUserId: with scores 80, 50 and 30 the users get ranks 1, 2 and 3,
        // whatever order the rows are added in.
        for (ClanUser user : users) {
            boolean isSelf = user.getId() == playerId;
            PlayerProfile playerProfile = profilesById.get(user.getId());

            ClanUserListItem listItem = new ClanUserListItem(
                    user, playerProfile, ranksByUserId.get(user.getId()), isSelf
            );

            boolean finalClanmate = isClanmate;
            boolean finalSelf = isSelf;

            listItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // A clanmate clicking another member gets the user menu; a true result clears
                    // the list back to the header and fetches the clan again through loadUsers. In
                    // every other case, such as one's own row or a non-member viewer, the player's
                    // profile sheet opens.
                    if (finalClanmate && !finalSelf) {
                        onUserSelected(listItem.getClanUser(), () -> {
                            usersList.clear();
                            usersList.addActor(header);
                            loadUsers();
                        }, x, y, listItem);
                    } else {
                        ClansCore.getInstance()
                                .getSheetManager()
                                .showPlayer(clan, playerProfile);
                    }
                }
            });

            // Only the local player's row gets a help view.
            if (isSelf) {
                createPlayerHelp(listItem, user, playerProfile, ranksByUserId.get(user.getId()));
            }

            usersList.addActor(listItem);
        }
    }

    private void updatePlayerHelpView() {
        if (playerItem == null) {
            return;
        }
        // Reset first so the conversion yields the row's origin in scroll pane space, not an
        // offset from last frame.
        playerItemPos.setZero();
        playerItem.localToAscendantCoordinates(scrollPane, playerItemPos);

        float height = playerHelpView.getHeight();
        float y = playerItemPos.y;

        // Example with a help view 100 high: a row 60 high at y 30 reaches 90, which is at most
        // 100, so showFromBottom. A row at y 450 in a pane 500 high is at least 400, so
        // showFromTop. Otherwise the view hides.
        if (playerItem.getHeight() + y <= height) {
            playerHelpView.showFromBottom();
        } else if (y >= scrollPane.getHeight() - height ) {
            playerHelpView.showFromTop();
        } else {
            playerHelpView.hide();
        }
    }

    /**
     * Any state makes the container visible; only the two showing states move it, placing its
     * bottom-left at the origin or its top-left at the sheet's top.
     */
    private void onHelpViewStateChanged(HelpView.State state) {
        helpViewContainer.setVisible(true);
        switch (state) {
            case showingFromBottom: {
                helpViewContainer.setPosition(0, 0);
                break;
            }
            case showingFromTop: {
                helpViewContainer.setPosition(0, getHeight(), Align.topLeft);
                break;
            }
        }
    }

    private void createPlayerHelp(ClanUserListItem playerItem, ClanUser player, PlayerProfile playerProfile, int playerRank) {
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        this.playerItem = playerItem;
        playerHelpView = new ClanPlayerHelpView(scrollPane.getWidth(), scaleHelper, atlas);
        playerHelpView.setViewData(player, playerProfile, playerRank);
        playerHelpView.setStateListener(this::onHelpViewStateChanged);
        playerHelpView.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                ClansCore.getInstance()
                        .getSheetManager()
                        .showPlayer(clan, playerProfile);
            }
        });

        // Each list rebuild creates a new help view, so the old container is removed to keep only
        // one on the sheet.
        if (helpViewContainer != null) {
            helpViewContainer.remove();
        }

        helpViewContainer = new Group();
        helpViewContainer.setSize(playerHelpView.getWidth(), playerHelpView.getHeight());
        helpViewContainer.addActor(playerHelpView);
        helpViewContainer.setPosition(0, 0, Align.topLeft);
        // Stays hidden until the state listener positions and shows it.
        helpViewContainer.setVisible(false);

        // Added to the sheet, not to usersList, so it stays fixed over the scroll pane while the
        // list scrolls.
        addActor(helpViewContainer);

        // Both flags are set: act skips one frame, then performs a forced update even without
        // scrolling.
        forceUpdatePlayerItem = true;
        ignoreNextPlayerItemUpdateInAct = true;
    }
}
