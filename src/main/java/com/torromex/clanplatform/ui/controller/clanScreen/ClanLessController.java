/*
 * Shows the clan-screen panel for a player without a clan by making one of four pre-built groups
 * visible: a greeting for a new or departed user, a kicked notice, a disbanded notice, or a
 * pending join request. The constructor builds all four groups, hidden, and then subscribes to the
 * player-update stream. Each update picks the group to show and refills its clan title, sign or
 * info entry, then re-anchors the layout. Safe-area and size changes also go through
 * updatePosition, which pins each group to the bottom edge above the safe-area inset. dispose must
 * be called to stop receiving player updates.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ServerUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.view.common.RoundedGreenButton;
import com.torromex.clanplatform.ui.view.feedEntries.DisbandEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberKickedEntry;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconBuilder;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import rx.Subscription;

public class ClanLessController extends Group implements Disposable, ISafeAreaSlave {

    /**
     * Unscaled height taken off the game height in the constructor to leave space above this
     * panel; with a scale factor of 1 and a 1280-tall game, the panel is 1280 - 144 = 1136 tall.
     */
    private static final float TOP_OFFSET = 144f;

    /**
     * Packed RGBA value used to tint the full-size white background image.
     */
    private static final Color backgroundColor = new Color(0x232C3DFF);

    /**
     * Starts as NONE, so views built in the constructor use that inset until applySafeArea
     * replaces it.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    private Image background;
    private Image mainShadow;

    private TextureAtlas atlas;

    /**
     * Kept so dispose can stop player updates from reaching onPlayerUpdated.
     */
    private Subscription playerUpdatedSub;

    /**
     * onPlayerUpdated switches these groups so that at most one is visible at a time.
     */
    private Group newUserView;
    private Group kickedUserView;
    private Group disbandedUserView;
    private Group pendingUserView;

    // kicked info
    private Image kickedClanSign;
    private Label kickedClanName;
    private MemberKickedEntry kickInfo;

    // disbanded info
    private Image disbandedClanSign;
    private Label disbandedClanName;
    private DisbandEntry disbandInfo;

    // pending info
    private Actor pendingClanSign;
    private Label pendingClanName;

    public ClanLessController() {
        final ClansCore core = ClansCore.getInstance();
        final ResourceManager resourceManager = core.getResourceManager();

        this.gameConnector = core.getGameConnector();
        this.scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();

        // scaleHelper must already be assigned here, because setSize fires sizeChanged and so
        // updatePosition. No views exist yet at that point, which is why updatePosition
        // null-checks every view.
        this.setSize(scaleHelper.getGameWidth(), this.scaleHelper.getGameHeight() - scaleHelper.scale(TOP_OFFSET));

        // Must run after setSize, because every create method lays out children from getWidth and
        // getHeight.
        initializeViews();

        // Subscribed last, so no update can reach onPlayerUpdated before the views exist.
        playerUpdatedSub = core.getRequestsManager().getPlayerUpdateEvent().subscribe(this::onPlayerUpdated);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // Re-anchors immediately, so a new bottom inset takes effect without waiting for a player
        // update.
        updatePosition();
    }

    /**
     * Maps the player's status, and for clanless players the server-side state, to the single
     * visible group. Any other status hides the whole controller.
     */
    private void onPlayerUpdated(Player player) {
        if (player.getStatus() == UserStatus.clanless && player.getServerUser() != null) {
            setVisible(true);
            // left and absolutelyNew share the greeting view. kicked and disband also refresh that
            // view's clan title and info entry from the server user.
            switch (player.getServerUser().getState()) {
                case left:
                case absolutelyNew:
                    newUserView.setVisible(true);
                    kickedUserView.setVisible(false);
                    disbandedUserView.setVisible(false);
                    pendingUserView.setVisible(false);
                    break;
                case kicked:
                    kickedUserView.setVisible(true);
                    newUserView.setVisible(false);
                    disbandedUserView.setVisible(false);
                    pendingUserView.setVisible(false);
                    updateKickedView(player.getServerUser());
                    break;
                case disband:
                    disbandedUserView.setVisible(true);
                    kickedUserView.setVisible(false);
                    newUserView.setVisible(false);
                    pendingUserView.setVisible(false);
                    updateDisbandedView(player.getServerUser());
                default:
                    break;
            }
        } else if (player.getStatus() == UserStatus.pending) {
            disbandedUserView.setVisible(false);
            kickedUserView.setVisible(false);
            newUserView.setVisible(false);
            pendingUserView.setVisible(true);
            setVisible(true);

            updatePendingView();
        } else {
            // Any other status hides the whole controller. This includes clanless with a null
            // server user.
            setVisible(false);
        }

        // Runs on every update, hidden or not, so positions always match the current size and safe
        // area.
        updatePosition();
    }

    /**
     * Refreshes the kicked view. The title is repacked to fit its new text and re-centred, with
     * its bottom edge 2 scaled units above the sign's bottom, so it sits on the lower part of the
     * sign.
     */
    private void updateKickedView(ServerUser user) {
        kickedClanName.setText(user.getClanTitle());
        kickedClanName.pack();
        kickedClanName.setPosition(getWidth() / 2f, kickedClanSign.getY() + scaleHelper.scale(2), Align.bottom);

        // Looks up the profile for the server user's kicked-by id and hands it to
        // kickInfo.setAdmin through the callback. The current player goes into the entry straight
        // away on the next line.
        gameConnector.getPlayerProfileById(user.getKickedById(), kickInfo::setAdmin, null);
        kickInfo.setUser(gameConnector.getCurrentPlayer());
    }

    /**
     * Refreshes the disbanded view in the same way as the kicked view. The profile looked up from
     * the kicked-by id is passed to disbandInfo.setUser.
     */
    private void updateDisbandedView(ServerUser user) {
        disbandedClanName.setText(user.getClanTitle());
        disbandedClanName.pack();
        disbandedClanName.setPosition(getWidth() / 2f, disbandedClanSign.getY() + scaleHelper.scale(2), Align.bottom);

        gameConnector.getPlayerProfileById(user.getKickedById(), disbandInfo::setUser, null);
    }

    /**
     * Reads the clan from the requests manager's stored player, not from the update argument.
     */
    private void updatePendingView() {
        final Clan clan = ClansCore
                .getInstance()
                .getRequestsManager()
                .getPlayer()
                .getClan();

        // Without an Android icon, the existing sign is kept: either the default shadowed image or
        // an icon built earlier.
        if (clan.getAndroidIcon() != null) {
            final ClanIconBuilder iconBuilder = new ClanIconBuilder(scaleHelper);
            // Drops the previously built icon so that repeated pending updates do not stack signs
            // in the group.
            if (pendingClanSign != null) {
                pendingClanSign.remove();
                pendingClanSign = null;
            }

            // The new icon is top-aligned at the group's top edge, in the same slot as the default
            // sign.
            pendingClanSign = iconBuilder.build(clan.getAndroidIcon()).getActor();
            pendingClanSign.setPosition(getWidth() / 2f, pendingUserView.getHeight(), Align.top);
            pendingUserView.addActor(pendingClanSign);
        }

        pendingClanName.setText(clan.getTitle());
        pendingClanName.pack();
        // The name's top edge sits 2 scaled units below the sign's bottom edge, so it is placed
        // after the sign's final position is known.
        pendingClanName.setPosition(getWidth() / 2f, pendingClanSign.getY() - scaleHelper.scale(2), Align.top);
        // The icon was added after the label, so without this it would draw over the name.
        pendingClanName.toFront();
    }

    private void initializeViews() {
        // The atlas field must be set before the create methods run, because all of them read it.
        atlas = ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        final ITextureHelper textureHelper = ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper();

        // The white texture is tinted with backgroundColor, and fill-parent makes it follow the
        // controller's size.
        background = new Image(textureHelper.white());
        background.setColor(backgroundColor);
        background.setFillParent(true);
        addActor(background);

        // addActor order is draw order: background first, then the four groups, then the shadow on
        // top of everything.
        createNewUserView();
        createKickedUserView();
        createDisbandedView();
        createPendingView();

        mainShadow = new Image(ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas()
                .createPatch("main_screen_shadow"));
        // The nine-patch shadow is 440x100 unscaled and hangs from the controller's top edge,
        // centred horizontally.
        scaleHelper.setSize(mainShadow, 440, 100);
        mainShadow.setPosition(getWidth() / 2f, getHeight(), Align.top);
        addActor(mainShadow);
    }

    /**
     * Builds the greeting group, 200 scaled units tall. Its bottom sits 26 scaled units above the
     * safe-area inset, the same offset that updatePosition uses.
     */
    private void createNewUserView() {
        newUserView = new Group();
        newUserView.setSize(getWidth(), scaleHelper.scale(200));
        newUserView.setVisible(false);
        newUserView.setPosition(getWidth() / 2f, scaleHelper.scale(26) + safeArea.bottom, Align.bottom);
        addActor(newUserView);

        final Image blueSign = new Image(atlas.findRegion("blue_clan_sign"));
        scaleHelper.setSize(blueSign, 52, 78);
        // The sign is top-aligned at the group top, and each element below is positioned from the
        // Y of the one above, so creation order matters.
        blueSign.setPosition(getWidth() / 2f, newUserView.getHeight(), Align.top);
        newUserView.addActor(blueSign);

        final Label.LabelStyle labelStyle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xACB6B4FF)
        );

        final Label newUserGreeting = new Label(l10nHelper.get("CLANS_NEW_USER_GREETING"),labelStyle);
        newUserGreeting.setFontScale(scaleHelper.scaleFont(15));
        newUserGreeting.setAlignment(Align.center, Align.center);
        newUserGreeting.setWrap(true);
        // With wrapping on, pack takes the height from text wrapped to this width but resets the
        // width to the wrapped label's zero preferred width, so the width is set again after pack.
        newUserGreeting.setWidth(getWidth() - scaleHelper.scale(30));
        newUserGreeting.pack();
        newUserGreeting.setWidth(getWidth() - scaleHelper.scale(30));
        // The greeting's top edge is 8 scaled units below the sign's bottom edge.
        newUserGreeting.setPosition(getWidth() / 2f, blueSign.getY() - scaleHelper.scale(8), Align.top);
        newUserView.addActor(newUserGreeting);

        final RoundedGreenButton findClanButton = new RoundedGreenButton(
                l10nHelper.get("CLANS_STATE_NO_CLAN_FIND_CLAN_BUTTON"),
                scaleHelper.scale(140)
        );
        findClanButton.setPosition(getWidth() / 2f, newUserGreeting.getY() - scaleHelper.scale(10), Align.top);
        findClanButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Opens the clan list sheet, the same action as the find buttons in the kicked and
                // disbanded views.
                ClansCore.getInstance().getSheetManager().showClanList();
            }
        });
        newUserView.addActor(findClanButton);
    }

    /**
     * Builds the kicked group, 286 scaled units tall, stacked top-down: sign, clan title, zigzag,
     * kick entry, zigzag, find button.
     */
    private void createKickedUserView() {
        kickedUserView = new Group();
        kickedUserView.setSize(getWidth(), scaleHelper.scale(286));
        // Placed at the bare inset here; updatePosition later lifts it to 16 scaled units above
        // the inset, like the other notice groups.
        kickedUserView.setPosition(getWidth() / 2f, safeArea.bottom, Align.bottom);
        kickedUserView.setVisible(false);
        addActor(kickedUserView);

        kickedClanSign = new Image(atlas.findRegion("white_clan_sign_shadowed"));
        scaleHelper.setSize(kickedClanSign, 92, 114);
        kickedClanSign.setPosition(getWidth() / 2f, kickedUserView.getHeight(), Align.top);
        kickedUserView.addActor(kickedClanSign);

        final Label.LabelStyle mainClanTitle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xACB6B4FF)
        );

        // Starts with no text, because updateKickedView supplies the clan title. pack here only
        // gives an initial size.
        kickedClanName = new Label(null, mainClanTitle);
        kickedClanName.setFontScale(scaleHelper.scaleFont(15));
        kickedClanName.setAlignment(Align.center, Align.center);
        kickedClanName.pack();
        kickedClanName.setPosition(getWidth() / 2f, kickedClanSign.getY() + scaleHelper.scale(2), Align.bottom);
        kickedUserView.addActor(kickedClanName);

        // Zigzag images keep their atlas region's natural size and only get a position.
        final Image zigZag1 = new Image(atlas.findRegion("zigzag"));
        zigZag1.setPosition(getWidth() / 2f, kickedClanSign.getY() - scaleHelper.scale(14), Align.top);
        kickedUserView.addActor(zigZag1);

        kickInfo = new MemberKickedEntry();
        kickInfo.setPosition(getWidth() / 2f, zigZag1.getY() - scaleHelper.scale(16), Align.top);
        kickedUserView.addActor(kickInfo);

        final Image zigZag2 = new Image(atlas.findRegion("zigzag"));
        zigZag2.setPosition(getWidth() / 2f, kickInfo.getY() - scaleHelper.scale(16), Align.top);
        kickedUserView.addActor(zigZag2);

        // A plain nine-patch image acts as the button: the click listener goes on the image,
        // scaled to 240x50.
        final Image findClanButton = new Image(atlas.createPatch("square_button_bg"));
        scaleHelper.setSize(findClanButton, 240, 50);
        findClanButton.setPosition(getWidth() / 2f, zigZag2.getY() - scaleHelper.scale(12), Align.top);
        findClanButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showClanList();
            }
        });
        kickedUserView.addActor(findClanButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = fontManager.get(FontManager.Font.MuseoSansCyrl_900);
        labelStyle.fontColor = new Color(0x382E28FF);

        final Label findClanLabel = new Label(l10nHelper.get("CLANS_STATE_NO_CLAN_FIND_CLAN_BUTTON"), labelStyle);
        findClanLabel.setFontScale(scaleHelper.scaleFont(12));
        findClanLabel.pack();
        // The caption is centred on the button horizontally, with its top edge 8 scaled units
        // below the button's top edge.
        findClanLabel.setPosition(findClanButton.getX(Align.center), findClanButton.getTop() - scaleHelper.scale(8), Align.top);
        // With touch disabled, hits pass through the caption to the button image beneath, so
        // clicks on the text still open the clan list.
        findClanLabel.setTouchable(Touchable.disabled);
        kickedUserView.addActor(findClanLabel);
    }

    /**
     * Builds the disbanded group, 264 scaled units tall, with the same stack as the kicked view
     * but with a disband entry.
     */
    private void createDisbandedView() {
        disbandedUserView = new Group();
        disbandedUserView.setSize(getWidth(), scaleHelper.scale(264));
        disbandedUserView.setVisible(false);
        disbandedUserView.setPosition(getWidth() / 2f, scaleHelper.scale(16) + safeArea.bottom, Align.bottom);
        addActor(disbandedUserView);

        disbandedClanSign = new Image(atlas.findRegion("white_clan_sign_shadowed"));
        scaleHelper.setSize(disbandedClanSign, 92, 114);
        disbandedClanSign.setPosition(getWidth() / 2f, disbandedUserView.getHeight(), Align.top);
        disbandedUserView.addActor(disbandedClanSign);

        final Label.LabelStyle mainClanTitle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xACB6B4FF)
        );

        disbandedClanName = new Label(null, mainClanTitle);
        disbandedClanName.setFontScale(scaleHelper.scaleFont(15));
        disbandedClanName.setAlignment(Align.center, Align.center);
        disbandedClanName.pack();
        disbandedClanName.setPosition(getWidth() / 2f, disbandedClanSign.getY() + scaleHelper.scale(2), Align.bottom);
        disbandedUserView.addActor(disbandedClanName);

        final Image zigzag1 = new Image(atlas.findRegion("zigzag"));
        zigzag1.setPosition(getWidth() / 2f, disbandedClanSign.getY() - scaleHelper.scale(14), Align.top);
        disbandedUserView.addActor(zigzag1);

        // Starts without content; updateDisbandedView fills it once the profile lookup calls back.
        disbandInfo = new DisbandEntry();
        disbandInfo.setPosition(getWidth() / 2f, zigzag1.getY() - scaleHelper.scale(16), Align.top);
        disbandedUserView.addActor(disbandInfo);

        final Image zigzag2 = new Image(atlas.findRegion("zigzag"));
        zigzag2.setPosition(getWidth() / 2f, disbandInfo.getY() - scaleHelper.scale(16), Align.top);
        disbandedUserView.addActor(zigzag2);

        final Image findClanButton = new Image(atlas.createPatch("square_button_bg"));
        scaleHelper.setSize(findClanButton, 240, 50);
        findClanButton.setPosition(getWidth() / 2f, zigzag2.getY() - scaleHelper.scale(12), Align.top);
        findClanButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showClanList();
            }
        });
        disbandedUserView.addActor(findClanButton);

        final Label findClanLabel = new Label(l10nHelper.get("CLANS_STATE_NO_CLAN_FIND_CLAN_BUTTON"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF)));
        findClanLabel.setFontScale(scaleHelper.scaleFont(12));
        findClanLabel.pack();
        findClanLabel.setPosition(findClanButton.getX(Align.center), findClanButton.getTop() - scaleHelper.scale(8), Align.top);
        findClanLabel.setTouchable(Touchable.disabled);
        disbandedUserView.addActor(findClanLabel);
    }

    /**
     * Builds the pending group, 262 scaled units tall: sign, clan name, zigzag, requested status,
     * zigzag, and a cancel-request button.
     */
    private void createPendingView() {
        pendingUserView = new Group();
        pendingUserView.setSize(getWidth(), scaleHelper.scale(262));
        pendingUserView.setVisible(false);
        pendingUserView.setPosition(getWidth() / 2f, scaleHelper.scale(16) + safeArea.bottom, Align.bottom);
        addActor(pendingUserView);

        pendingClanSign = new Image(atlas.findRegion("white_clan_sign_shadowed"));
        // The cast is needed because the field is typed Actor so that it can later hold a built
        // icon.
        scaleHelper.setSize((Image) pendingClanSign, 92, 114);
        pendingClanSign.setPosition(getWidth() / 2f, pendingUserView.getHeight(), Align.top);
        pendingUserView.addActor(pendingClanSign);

        final Label.LabelStyle mainClanTitle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xACB6B4FF)
        );

        pendingClanName = new Label(null, mainClanTitle);
        pendingClanName.setFontScale(scaleHelper.scaleFont(15));
        pendingClanName.setAlignment(Align.center, Align.center);
        pendingClanName.pack();
        // Unlike the kicked and disbanded titles, this name goes below the sign, top edge 2 scaled
        // units under it.
        pendingClanName.setPosition(getWidth() / 2f, pendingClanSign.getY() - scaleHelper.scale(2), Align.top);
        pendingUserView.addActor(pendingClanName);

        final Image zigzag1 = new Image(atlas.findRegion("zigzag"));
        zigzag1.setPosition(getWidth() / 2f, pendingClanSign.getY() - scaleHelper.scale(14), Align.top);
        pendingUserView.addActor(zigzag1);

        // Reuses the title style, so the status line looks like the clan name.
        final Label clanStatusLabel = new Label(l10nHelper.get("CLANS_JOIN_REQUESTED"), mainClanTitle);
        clanStatusLabel.setFontScale(scaleHelper.scaleFont(15));
        clanStatusLabel.setAlignment(Align.center, Align.center);
        clanStatusLabel.pack();
        clanStatusLabel.setPosition(getWidth() / 2f, zigzag1.getY() - scaleHelper.scale(16), Align.top);
        pendingUserView.addActor(clanStatusLabel);

        final Image zigzag2 = new Image(atlas.findRegion("zigzag"));
        zigzag2.setPosition(getWidth() / 2f, clanStatusLabel.getY() - scaleHelper.scale(16), Align.top);
        pendingUserView.addActor(zigzag2);

        // A red nine-patch image serves as the cancel button, 240x32 scaled, 14 scaled units under
        // the second zigzag.
        final Image regretButton = new Image(atlas.createPatch("red_button_bg"));
        scaleHelper.setSize(regretButton, 240, 32);
        regretButton.setPosition(getWidth() / 2f, zigzag2.getY() - scaleHelper.scale(14), Align.top);
        regretButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Asks for confirmation first. Declining does nothing.
                ClansCore.getInstance().getAlertSystem()
                        .showPopupYesNo(l10nHelper.get("CLANS_CANCEL_JOIN_REQUEST"), confirmed -> {
                            if (confirmed) {
                                final ILoaderHelper loaderHelper = ClansCore.getInstance()
                                        .getResourceManager()
                                        .getHelperProvider()
                                        .getLoaderHelper();

                                // The outer instance is used because plain this here would be the
                                // anonymous listener. It is registered before the leave request
                                // and removed in its callback whether the request succeeded or
                                // not.
                                loaderHelper.addRequester(ClanLessController.this);

                                ClansCore.getInstance().getRequestsManager().leaveClan(success -> {
                                    loaderHelper.removeRequester(ClanLessController.this);

                                    // Only failure gets a notification here.
                                    if (!success) {
                                        ClansCore.getInstance().getGameConnector().showNegativeNotification(
                                                l10nHelper.get("CLANS_CLAN_LEAVE_ERROR_NOTIFICATION")
                                        );
                                    }
                                });
                            }
                        });
            }
        });
        pendingUserView.addActor(regretButton);

        // The caption repeats the confirmation prompt's text and is made touch-transparent so
        // clicks reach the red button.
        final Label regretLabel = new Label(l10nHelper.get("CLANS_CANCEL_JOIN_REQUEST"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF)));
        regretLabel.setFontScale(scaleHelper.scaleFont(12));
        regretLabel.pack();
        regretLabel.setPosition(regretButton.getX(Align.center), regretButton.getTop() - scaleHelper.scale(8), Align.top);
        regretLabel.setTouchable(Touchable.disabled);
        pendingUserView.addActor(regretLabel);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    protected void sizeChanged() {
        // Size changes re-anchor the shadow and all four groups, since each is placed from
        // getWidth and getHeight.
        super.sizeChanged();

        updatePosition();
    }

    @Override
    public void dispose() {
        // Nulling after unsubscribing makes a second dispose call do nothing.
        if (playerUpdatedSub != null) {
            playerUpdatedSub.unsubscribe();
            playerUpdatedSub = null;
        }
    }

    /**
     * Recomputes every anchor from the current size and safe area; each null check covers the call
     * made during the constructor's setSize. Example: with scale 1 and a bottom inset of 34, the
     * greeting group's bottom lands at 26 + 34 = 60, and each notice group's bottom lands at 16 +
     * 34 = 50.
     */
    private void updatePosition() {
        if (mainShadow != null) {
            mainShadow.setPosition(getWidth() / 2f, getHeight(), Align.top);
        }

        if (newUserView != null) {
            newUserView.setPosition(getWidth() / 2f, scaleHelper.scale(26) + safeArea.bottom, Align.bottom);
        }

        if (pendingUserView != null) {
            pendingUserView.setPosition(getWidth() / 2f, scaleHelper.scale(16) + safeArea.bottom, Align.bottom);
        }

        if (kickedUserView != null) {
            kickedUserView.setPosition(getWidth() / 2f, scaleHelper.scale(16) + safeArea.bottom, Align.bottom);
        }

        if (disbandedUserView != null) {
            disbandedUserView.setPosition(getWidth() / 2f, scaleHelper.scale(16) + safeArea.bottom, Align.bottom);
        }
    }
}
