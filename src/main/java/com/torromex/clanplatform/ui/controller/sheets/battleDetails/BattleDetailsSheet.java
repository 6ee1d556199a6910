/*
 * Builds and runs a side panel for the current clan battle: a header with a countdown and a reward
 * button, a clan comparison view, and a scrolling list of clan members. The constructor gathers
 * helpers and builds the views, and building the views starts the member fetch. That fetch runs a
 * clan request, then parseUsers filters and sorts the members, then a profile request, then
 * updateUserList adds one row per member. Event-manager updates redraw the comparison and the
 * button on the render thread. Each frame, act refreshes the countdown, and dispose ends the
 * update subscription.
 */
package com.torromex.clanplatform.ui.controller.sheets.battleDetails;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.model.rewards.RewardingManager;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.view.common.Trapeze;
import com.torromex.clanplatform.ui.view.sheets.battleDetails.ChestRewardButton;
import com.torromex.clanplatform.ui.view.sheets.battleDetails.ClansCompareView;
import com.torromex.clanplatform.ui.view.sheets.battleDetails.LockedButton;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class BattleDetailsSheet extends SheetController implements ISafeAreaSlave {
    /**
     * Unscaled width; createBackground passes it through scaleHelper.scale, and rows use the
     * sheet's resulting width.
     */
    private static final float WIDTH = 280;

    /**
     * End of the battle in milliseconds, set by updateView from a value in seconds (3600 becomes
     * 3,600,000) so act can compare it with antiCheat.getActualTime().
     */
    private long battleEndTime;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private ITextureHelper textureHelper;
    private FontManager fontManager;
    private EventManager eventManager;
    private ITimeAntiCheat antiCheat;

    private Image background;

    private Group header;
    private Label timeLabel;
    private Group button;
    private ChestRewardButton grabOneLineButton;
    private LockedButton disabledButton;
    private Trapeze headerTrapeze;

    private ClansCompareView compareView;
    private VerticalGroup battleDetailsItems;

    /**
     * Kept so dispose can stop the update stream; cleared there so a second dispose does nothing.
     */
    private Subscription eventChangeSub;

    public BattleDetailsSheet(SheetContainerController sheetContainer) {
        super(sheetContainer);

        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        fontManager = resourceManager.getFontManager();
        eventManager = ClansCore.getInstance().getEventManager();
        antiCheat = resourceManager.getTimeAntiCheat();

        createViews();

        // The update may arrive off the render thread, so updateView is posted to run on the
        // libGDX application thread, where scene2d actors may be changed.
        eventChangeSub = eventManager.getUpdateEvent()
                .subscribe(d -> Gdx.app.postRunnable(this::updateView));
    }

    @Override
    public void dispose() {
        super.dispose();

        if (eventChangeSub != null) {
            eventChangeSub.unsubscribe();
            eventChangeSub = null;
        }
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Pads the list by the screen insets so the first and last items are not drawn under them.
        battleDetailsItems.padBottom(safeArea.bottom);
        battleDetailsItems.padTop(safeArea.top);
        // Same height formula createHeader uses, plus the top inset. Because it is recomputed from
        // the header height, repeated calls do not add up.
        headerTrapeze.setHeight(header.getHeight() - scaleHelper.scale(22) + safeArea.top);
    }

    @Override
    protected void updateView() {
        // Scaled to milliseconds to match the clock read in act.
        battleEndTime = eventManager.getBattleEndDate() * 1000L;

        compareView.setPlayerClan(eventManager.getPlayerClan());
        compareView.setEnemyClan(eventManager.getEnemyClan());

        updateButton();
    }

    /**
     * Clicks do nothing while the event is running or when there is no event. Only other states
     * try to claim the reward. On success the button is refreshed and the sheet asks to close; on
     * failure only the button is refreshed.
     */
    private void onButtonClicked() {
        if (eventManager.getState() == EventManager.EventState.OnEvent
                || eventManager.getState() == EventManager.EventState.NoEvent) {
            return;
        }

        RewardingManager rewardingManager = ClansCore.getInstance().getRewardingManager();
        ClanBattleInfo battleInfo = eventManager.getBattleInfo();

        if (battleInfo == null) {
            return;
        }

        rewardingManager.tryGrabBattleReward(
            battleInfo.getId(),
            () -> {
                updateButton();
                closeRequest();
            },
            this::updateButton
        );
    }

    /**
     * Picks one of three button states. It hides the buttons when no reward is available for this
     * battle id, locks them while the event runs, and makes them claimable otherwise. Without
     * battle info the current visibility stays, which is the locked state set in createButton.
     */
    private void updateButton() {
        ClanBattleInfo battleInfo = eventManager.getBattleInfo();

        if (battleInfo == null) {
            return;
        }

        if (!ClansCore.getInstance().getRewardingManager().getState().isBattleRewardAvailable(battleInfo.getId())) {
            hideButton();
        } else if (eventManager.getState() == EventManager.EventState.OnEvent) {
            showDisabledButton();
        } else {
            showSingleRewardButton();
        }
    }

    /**
     * Each show or hide method sets both children, so at most one of the two buttons is visible at
     * a time.
     */
    private void showSingleRewardButton() {
        disabledButton.setVisible(false);
        grabOneLineButton.setVisible(true);
    }

    private void showDisabledButton() {
        grabOneLineButton.setVisible(false);
        disabledButton.setVisible(true);
    }

    private void hideButton() {
        grabOneLineButton.setVisible(false);
        disabledButton.setVisible(false);
    }

    /**
     * Registers this sheet as a loader requester, and each callback removes it again. On success
     * the parsing is posted to the render thread. On error only the header and button are
     * refreshed, and the member list stays empty.
     */
    private void loadUsers() {
        Clan playerClan = eventManager.getPlayerClan();

        ILoaderHelper loaderManager = ClansCore.getInstance().getLoaderManager();
        loaderManager.addRequester(this);

        ClansCore.getInstance().getRequestsManager().getClan(
            playerClan.getId(),
            clan -> Gdx.app.postRunnable(() -> {
                parseUsers(clan);
                loaderManager.removeRequester(this);
            }),
            errorInfo -> {
                updateView();
                loaderManager.removeRequester(this);
            }
        );
    }

    private void parseUsers(Clan clan) {
        if (clan == null) {
            return;
        }

        // Keeps users whose access level is above pending. The last sort orders by battle id,
        // highest first, so the score sort before it can only settle order among equal battle ids.
        List<ClanUser> users = Stream.ofNullable(clan.getUsers())
                .filter(u -> u.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel())
                .sorted(Collections.reverseOrder(new ClanUser.BattleScoreComparator()))
                .sorted((o1, o2) -> Long.compare(o1.getBattleId(), o2.getBattleId()) * -1)
                .toList();

        ClansCore clansCore = ClansCore.getInstance();
        ILoaderHelper loaderManager = clansCore.getLoaderManager();
        // A second loader request covers the profile fetch. If it fails, the list is still built
        // with placeholder nicknames and an error banner is shown.
        loaderManager.addRequester(this);

        clansCore.getGameConnector().getPlayerProfilesForClan(
            clan,
            profiles -> {
                loaderManager.removeRequester(this);
                updateUserList(users, profiles);
            },
            () -> {
                loaderManager.removeRequester(this);
                updateUserList(users, null);
                clansCore.getGameConnector().showNegativeNotification(clansCore.getL10nHelper().get("CLANS_BANNER_ERROR"));
            }
        );
    }

    /**
     * Maps profile id to profile and skips null entries. The current player's entry is replaced by
     * the object from getCurrentPlayer. A null profiles list leaves the map empty, so every row
     * falls back to a placeholder nickname.
     */
    private void updateUserList(List<ClanUser> users, List<PlayerProfile> profiles) {
        PlayerProfile currentPlayer = ClansCore.getInstance().getGameConnector().getCurrentPlayer();
        Map<Long, PlayerProfile> profilesMap = new HashMap<>();

        if (profiles != null) {
            for (PlayerProfile profile : profiles) {
                if (profile == null) {
                    continue;
                }

                if (profile.id == currentPlayer.id) {
                    profilesMap.put(profile.id, currentPlayer);
                } else {
                    profilesMap.put(profile.id, profile);
                }
            }
        }

        // One-based place passed to each row. It keeps counting past the divider.
        int counter = 0;
        boolean newbiesDividerAdded = false;

        for (ClanUser user : users) {
            counter++;

            // The divider is added at most once, before the first user whose battle id is not the
            // current battle's. With ids [7, 7, 5] and current 7, the list gets rows 1 and 2, then
            // the divider, then row 3.
            if (!newbiesDividerAdded && user.getBattleId() != eventManager.getBattleInfo().getId()) {
                newbiesDividerAdded = true;
                addNewbiesDivider();
            }

            PlayerProfile profile = profilesMap.get(user.getId());
            BattleParticipant listItem = new BattleParticipant(user, profile, counter);

            // The listener holds this row's user and actor, so the menu opens for that member at
            // the tap point.
            listItem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    BattleDetailsSheet.this.onUserSelected(user, x, y, listItem);
                }
            });

            battleDetailsItems.addActor(listItem);
        }
    }

    private void addNewbiesDivider() {
        Label.LabelStyle dividerLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xACB6B4FF));
        Label dividerLabel = new Label(l10nHelper.get("CLANS_BATTLE_EVENT_NEWBIES_DIVIDER"), dividerLabelStyle);
        dividerLabel.setFontScale(scaleHelper.scaleFont(12));
        dividerLabel.pack();

        Group dividerGroup = new Group();
        // The group is the label height plus 8 scaled units tall. With the label at y = 0, the gap
        // falls above the text.
        dividerGroup.setSize(getWidth(), dividerLabel.getHeight() + scaleHelper.scale(8));
        dividerGroup.addActor(dividerLabel);
        dividerLabel.setPosition(scaleHelper.scale(32), 0);

        battleDetailsItems.addActor(dividerGroup);
    }

    /**
     * Picks the menu's alignment from the quadrant of the tap, measured in stage coordinates
     * against half the sheet's width and height. With a 280 × 600 sheet, a tap at (200, 400) gives
     * topRight and one at (100, 100) gives bottomLeft.
     */
    private void onUserSelected(ClanUser user, float x, float y, Actor sender) {
        Vector2 globalPos = sender.localToStageCoordinates(new Vector2(x, y));
        long playerId = user.getId();
        int align;

        if (globalPos.x > getWidth() / 2) {
            if (globalPos.y > getHeight() / 2) {
                align = Align.topRight;
            } else {
                align = Align.bottomRight;
            }
        } else {
            if (globalPos.y > getHeight() / 2) {
                align = Align.topLeft;
            } else {
                align = Align.bottomLeft;
            }
        }

        ClansCore.getInstance().getAlertSystem().showUserMenu(
            playerId,
            eventManager.getPlayerClan(),
            globalPos.x,
            globalPos.y,
            align,
            result -> Gdx.app.postRunnable(() -> {
                // nothing to do once the menu is closed
            })
        );
    }

    /**
     * createBackground must run first because it sets the sheet size that the scroll pane copies.
     * The header, spacer and compare view are added before loadUsers, so member rows are appended
     * after them.
     */
    private void createViews() {
        createBackground();
        createHeader();
        createCompareView();

        battleDetailsItems = new VerticalGroup();
        battleDetailsItems.top();

        ScrollPane detailsScroll = new ScrollPane(battleDetailsItems);
        detailsScroll.setSize(getWidth(), getHeight());
        addActor(detailsScroll);

        Actor spacer = new Actor();
        scaleHelper.setActorScaledHeight(spacer, 10);

        battleDetailsItems.addActor(header);
        battleDetailsItems.addActor(spacer);
        battleDetailsItems.addActor(compareView);

        loadUsers();
    }

    private void createCompareView() {
        compareView = new ClansCompareView();
    }

    /**
     * The header is laid out from the bottom up. The button sits at y = 0, the description at 102
     * scaled units, and the title and timer 8 units above the description. The height is then cut
     * to 18 units above the timer.
     */
    private void createHeader() {
        header = new Group();
        scaleHelper.setSize(header, 280, 238);

        Label.LabelStyle descLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0x382E28FF));
        String descText = l10nHelper.get("CLANS_BATTLE_EVENT_DESCRIPTION");
        Label descLabel = new Label(descText, descLabelStyle);
        descLabel.setFontScale(scaleHelper.scaleFont(15));
        descLabel.setWrap(true);
        descLabel.setWidth(scaleHelper.scale(216));
        descLabel.pack();
        // pack works out the wrapped height at 216 units but also resets the width to the
        // preferred width, so the width is set again before the label is centred.
        descLabel.setWidth(scaleHelper.scale(216));
        descLabel.setPosition(header.getWidth() / 2f, scaleHelper.scale(102), Align.bottom);

        header.addActor(descLabel);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF));
        Label praiseLabel = new Label(l10nHelper.get("CLANS_BATTLE_EVENT_VERSUS_TITLE"), titleLabelStyle);
        praiseLabel.setFontScale(scaleHelper.scaleFont(18));
        praiseLabel.setAlignment(Align.left, Align.left);
        praiseLabel.pack();
        praiseLabel.setPosition(scaleHelper.scale(32), descLabel.getTop() + scaleHelper.scale(8), Align.bottomLeft);

        header.addActor(praiseLabel);

        // Starts with no text; act fills it with the countdown while it is visible.
        timeLabel = new Label(null, titleLabelStyle);
        timeLabel.setFontScale(scaleHelper.scaleFont(18));
        timeLabel.setAlignment(Align.bottomRight, Align.bottomRight);
        timeLabel.pack();
        timeLabel.setPosition(header.getWidth() - scaleHelper.scale(32), descLabel.getTop() + scaleHelper.scale(8), Align.bottomRight);

        header.addActor(timeLabel);

        // Replaces the 238-unit starting height, so the height depends on how many lines the
        // description wraps to.
        header.setHeight(timeLabel.getTop() + scaleHelper.scale(18));

        createButton();
        button.setPosition(header.getWidth() / 2, 0, Align.bottom);

        header.addActor(button);

        // The band is 22 scaled units shorter than the header and hangs from its top edge. toBack
        // draws it behind the labels and the button.
        headerTrapeze = new Trapeze(new Color(0xEBD677FF), header.getHeight() - scaleHelper.scale(22));
        headerTrapeze.setPosition(0, header.getHeight(), Align.topLeft);

        header.addActor(headerTrapeze);

        headerTrapeze.toBack();
    }

    /**
     * Holds two buttons that overlap in a 240 × 88 group, starting locked until updateButton runs.
     * A click on either child reaches the group listener and onButtonClicked.
     */
    private void createButton() {
        button = new Group();
        scaleHelper.setSize(button, 240, 88);

        grabOneLineButton = new ChestRewardButton();
        disabledButton = new LockedButton();

        disabledButton.setPosition(scaleHelper.scale(12), button.getHeight() - scaleHelper.scale(2), Align.topLeft);

        button.addActor(grabOneLineButton);
        button.addActor(disabledButton);

        showDisabledButton();

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onButtonClicked();
            }
        });
    }

    private void createBackground() {
        // The sheet is WIDTH scaled units wide and the full game height, with its bottom-right
        // corner at the bottom-right of the game area.
        setSize(scaleHelper.scale(WIDTH), scaleHelper.getGameHeight());
        setPosition(scaleHelper.getGameWidth(), 0, Align.bottomRight);

        background = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        background.setSize(getWidth(), getHeight());
        background.setColor(new Color(0x232C3DFF));

        addActor(background);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Once the end time has passed, the timer is hidden unless the event still reports
        // OnEvent, and updateState is asked again on every later frame.
        if (battleEndTime < antiCheat.getActualTime()) {
            if (eventManager.getState() != EventManager.EventState.OnEvent) {
                timeLabel.setVisible(false);
            }

            eventManager.updateState();
        }

        if (!timeLabel.isVisible()) {
            return;
        }

        // Shows the hours, minutes and seconds left from the current clock to the end time.
        String timeStr = DateUtils.diffFromTo(antiCheat.getActualTime(), (long) battleEndTime).toHMSString();
        timeLabel.setText(timeStr);
    }
}
