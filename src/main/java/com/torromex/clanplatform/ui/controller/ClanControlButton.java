/*
 * Builds a fixed-size scene2d widget that shows one of several prebuilt button groups, chosen by
 * the current player's relation to the given clan. The constructor pulls its helpers, the atlas
 * and the player from the ClansCore singleton. If there is a player, createButtons builds every
 * group hidden and records it in buttons; checkType then picks a Type from the player's status and
 * the game score, and setType reveals the matching group through showButton and refreshes its
 * label. Join and leave clicks go through joinClan and leaveClan, which call the requests manager
 * with callbacks, hold the loader with addRequester/removeRequester, and usually re-run checkType
 * on the render thread through Gdx.app.postRunnable.
 */
package com.torromex.clanplatform.ui.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ClanControlButton extends Group {

    /**
     * Join and RequestJoin share joinButton with different text, Pending and Member share
     * cancelButton with different text, and RequiredScore, Moderator and Admin each have a group
     * of their own.
     */
    public enum Type {
        Join,
        RequestJoin,
        Pending,
        RequiredScore,
        Member,
        Moderator,
        Admin
    }

    /**
     * Design-space size, applied through scaleHelper.setSize in the constructor; every child group
     * copies getWidth/getHeight afterwards, so the sizing must happen before createButtons.
     */
    private static final float WIDTH = 240f;
    private static final float HEIGHT = 56f;

    private Type type;
    
    private Clan clan;
    
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private TextureAtlas atlas;

    /**
     * Fetched once at construction; checkType reads its status and clan on every call, so it sees
     * whatever this object holds after a join or leave.
     */
    private Player player;

    private Group joinButton;
    private Label joinButtonText;
    private Group cancelButton;
    private Label cancelButtonText;
    private Image cancelBg;
    private Group requiredButton;
    private Label requiredButtonText;
    private Image requiredBg;
    private Group moderatorButton;
    private Image leaveBg;
    private Label leaveModeratorLabel;
    private Group adminButton;

    /**
     * Every group built by createButtons, in creation order; showButton toggles visibility over
     * exactly this list. It stays null when no player was available.
     */
    private List<Group> buttons;

    public ClanControlButton(Clan clan) {
        super();
        
        this.clan = clan;
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getL10nHelper();

        atlas = ClansCore.getInstance().
                getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        player = ClansCore.getInstance().getRequestsManager().getPlayer();

        // With no player the widget stays empty: no groups, no type and no listeners are set up.
        if (player == null) {
            return;
        }

        // The list must exist before createButtons because each create method appends to it;
        // checkType must follow because setType touches the groups; subscribeButtons needs
        // joinButton and cancelButton to be built.
        buttons = new ArrayList<>();
        createButtons();
        checkType();
        subscribeButtons();
    }

    /**
     * Keeps the loader shown while the join request runs. On success the work is posted to the
     * render thread so the type refresh and scene changes happen there. On failure the requester
     * is released and a localized error notification appears, but the type is not re-checked.
     */
    private void joinClan() {
        ClansCore core = ClansCore.getInstance();
        ILoaderHelper loaderHelper = core.getResourceManager().getHelperProvider().getLoaderHelper();
        loaderHelper.addRequester(this);

        core.getRequestsManager().joinClan(this.clan,
                () -> Gdx.app.postRunnable(() -> {
                    checkType();
                    loaderHelper.removeRequester(this);
                    core.getGameConnector().onClanJoinRequested();
                }),
                () -> {
                    loaderHelper.removeRequester(this);
                    core.getGameConnector().showNegativeNotification(
                            l10nHelper.get("CLANS_CLAN_JOIN_ERROR_NOTIFICATION")
                    );
                });
    }

    /**
     * Asks for confirmation first. On yes it holds the loader, sends the leave request and
     * forwards its result to action before releasing the loader, showing an error notification
     * when the result is false. On no, action receives false and no request is sent. The callers
     * decide how to refresh afterwards.
     */
    private void leaveClan(Action<Boolean> action) {
        ClansCore core = ClansCore.getInstance();
        ILoaderHelper loaderHelper = core.getLoaderManager();
        core.getAlertSystem().showPopupYesNo(l10nHelper.get("CLANS_LEAVE_CLAN_ALERT_TITLE"), b -> {
            if(b) {
                loaderHelper.addRequester(this);
                ClansCore.getInstance().getRequestsManager().leaveClan(b1 -> {
                    DelegateHelper.invoke(action, b1);
                    if (!b1) {
                        core.getGameConnector().showNegativeNotification(
                                l10nHelper.get("CLANS_CLAN_LEAVE_ERROR_NOTIFICATION")
                        );
                    }
                    loaderHelper.removeRequester(this);
                });
            } else {
                DelegateHelper.invoke(action, false);
            }
        });

    }

    /**
     * A player whose status is anything other than clanless (another clan, or a pending request)
     * must leave before joining. The join runs only if that leave succeeds; otherwise the type is
     * re-checked to restore the shown button.
     */
    private void subscribeButtons() {
        joinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (player.getStatus() != UserStatus.clanless) {
                    leaveClan(b -> {
                        if(b) {
                            joinClan();
                        } else {
                            Gdx.app.postRunnable(() -> checkType());
                        }
                    });
                } else {
                    joinClan();
                }
            }
        });

        // cancelButton serves both Pending and Member. Whatever the leave result, checkType is
        // posted, so the label follows the player's new status.
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                leaveClan(b -> Gdx.app.postRunnable(() -> checkType()));
            }
        });
    }

    /**
     * limit is the player's current game score and is compared against the clan's join
     * requirement. The first branch handles a player who holds another clan; the switch handles a
     * clanless player, a member of this clan, or a non-clanless status with no clan object.
     */
    private void checkType() {
        BigDecimal limit = ClansCore.getInstance().getGameConnector().getScore();

        // Player already belongs to a different clan
        if (player.getStatus() != UserStatus.clanless
                && player.getClan() != null
                && clan.getId() != player.getClan().getId()) {
            // compareTo returns -1, 0 or 1, so "< 1" means requirement <= score. With a
            // requirement of 500, a score of 500 gives 0 and shows Join or RequestJoin, while a
            // requirement of 501 gives 1 and shows RequiredScore.
            if (clan.getJoinRequirement().compareTo(limit) < 1) {
                if(clan.isPublic()) {
                    setType(Type.Join);
                } else {
                    setType(Type.RequestJoin);
                }
            }
            else {
                setType(Type.RequiredScore);
            }
        } else {
            // Here the status maps straight to a Type; only the clanless case applies the score
            // rule shown above.
            switch (player.getStatus()) {
                case clanless:
                    if (clan.getJoinRequirement().compareTo(limit) < 1) {
                        if(clan.isPublic()) {
                            setType(Type.Join);
                        } else {
                            setType(Type.RequestJoin);
                        }
                    }
                    else {
                        setType(Type.RequiredScore);
                    }
                    break;
                case pending:
                    setType(Type.Pending);
                    break;
                case member:
                    setType(Type.Member);
                    break;
                case moderator:
                    setType(Type.Moderator);
                    break;
                case admin:
                    setType(Type.Admin);
                    break;
                // Any other status leaves the group that was visible before unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * The call order fixes the order of the buttons list and the drawing order of the child
     * groups. All groups share the same bounds and overlap, so visibility alone decides which one
     * shows.
     */
    private void createButtons() {
        createJoinButton();
        createCancelButton();
        createRequiredButton();
        createModeratorButton();
        createAdminButton();
    }

    private void createAdminButton() {
        adminButton = new Group();
        adminButton.setSize(getWidth(), getHeight());

        NinePatch np = atlas.createPatch("white_shadowed_button");
        // Nine-patch borders are scaled by the ratio of scaleHelper.scale(1f) to getScale(); when
        // the two are equal, the borders keep their atlas size.
        float normalizedScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        np.scale(normalizedScale, normalizedScale);

        Image button = new Image(np);
        button.setSize(getWidth(), getHeight());
        adminButton.addActor(button);

        Image gearIcon = new Image(atlas.findRegion("gear_icon"));
        scaleHelper.setSize(gearIcon, 16f, 16f);
        // The color literal is RGBA; the trailing ff makes the tint fully opaque.
        gearIcon.setColor(new Color(0x8d2109ff));
        // The icon is anchored by its top-centre point, placed scale(10) below the button's top
        // edge.
        gearIcon.setPosition(button.getWidth() / 2f, button.getHeight() - scaleHelper.scale(10),
                Align.top);
        adminButton.addActor(gearIcon);

        addActor(adminButton);
        adminButton.setVisible(false);

        // Admins open the clan editor sheet directly.
        adminButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);


                ClansCore.getInstance().getSheetManager().showClanEditor();
            }
        });

        buttons.add(adminButton);
    }

    /**
     * Builds two parts inside one group: a 128x56 edit area at the top-left with the gear icon,
     * and a smaller 104x32 red leave button at the top-right, inset by 12 and 2 design units.
     */
    private void createModeratorButton() {
        moderatorButton = new Group();
        moderatorButton.setSize(getWidth(), getHeight());

        Group editGroup = new Group();
        scaleHelper.setSize(editGroup, 128f, 56f);
        editGroup.setPosition(0, moderatorButton.getHeight(), Align.topLeft);
        moderatorButton.addActor(editGroup);

        NinePatch np = atlas.createPatch("white_shadowed_button");
        float normalizedScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        np.scale(normalizedScale, normalizedScale);

        Image button = new Image(np);
        button.setSize(editGroup.getWidth(), editGroup.getHeight());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);


                ClansCore.getInstance().getSheetManager().showClanEditor();
            }
        });
        editGroup.addActor(button);

        Image gearIcon = new Image(atlas.findRegion("gear_icon"));
        gearIcon.setColor(new Color(0x8d2109ff));
        gearIcon.setPosition(button.getX(Align.center), button.getTop() - scaleHelper.scale(10),
                Align.top);
        // Making the gear non-touchable lets clicks over it fall through to the button image
        // beneath, which owns the editor listener.
        gearIcon.setTouchable(Touchable.disabled);
        editGroup.addActor(gearIcon);

        Group leaveGroup = new Group();
        scaleHelper.setSize(leaveGroup, 104f, 32f);
        leaveGroup.setPosition(moderatorButton.getWidth() - scaleHelper.scale(12),
                moderatorButton.getHeight() - scaleHelper.scale(2), Align.topRight);
        moderatorButton.addActor(leaveGroup);

        // np is reused for the red background, with the same normalized border scale.
        np = atlas.createPatch("red_button_bg");
        np.scale(normalizedScale, normalizedScale);

        leaveBg = new Image(np);
        leaveBg.setSize(leaveGroup.getWidth(), leaveGroup.getHeight());
        leaveBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The current sheet is closed whatever the outcome, including a declined
                // confirmation, because the callback ignores its Boolean.
                leaveClan(b -> ClansCore.getInstance().getSheetManager().closeCurrentSheet());
            }
        });

        leaveGroup.addActor(leaveBg);
        leaveModeratorLabel = new Label(l10nHelper.get("CLANS_PROFILE_LEAVE_BUTTON"),
                new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        leaveModeratorLabel.setFontScale(scaleHelper.scaleFont(12f));
        leaveModeratorLabel.pack();
        leaveModeratorLabel.setPosition(leaveBg.getX(Align.center),
                leaveBg.getY(Align.center), Align.center);
        // The label is non-touchable, so clicks land on leaveBg and reach its listener.
        leaveModeratorLabel.setTouchable(Touchable.disabled);
        leaveGroup.addActor(leaveModeratorLabel);

        addActor(moderatorButton);
        moderatorButton.setVisible(false);

        buttons.add(moderatorButton);
    }

    private void createRequiredButton() {
        requiredButton = new Group();
        requiredButton.setSize(getWidth(), getHeight());

        NinePatch np = atlas.createPatch("inactive_button_bg");

        float normalizedScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        np.scale(normalizedScale, normalizedScale);

        requiredBg = new Image(np);
        scaleHelper.setSize(requiredBg, 216f, 32f);
        requiredBg.setPosition(requiredButton.getWidth() / 2f,
                requiredButton.getHeight() - scaleHelper.scale(2),
                Align.top);
        requiredButton.addActor(requiredBg);

        // Guards against a null clan or a null requirement, so the label shows zero at creation;
        // setType later rewrites the text from the requirement's toString.
        BigDecimal count = clan != null ? clan.getJoinRequirement() : BigDecimal.ZERO;
        count = count == null ? BigDecimal.ZERO : count;
        requiredButtonText = new Label(l10nHelper.format("CLANS_PROFILE_NEED_SCORE", count),
                new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x282a287f)));
        requiredButtonText.setFontScale(scaleHelper.scaleFont(12f));
        requiredButtonText.pack();
        requiredButtonText.setPosition(requiredBg.getX(Align.center),
                requiredBg.getY(Align.center), Align.center);
        requiredButton.addActor(requiredButtonText);

        addActor(requiredButton);
        requiredButton.setVisible(false);

        buttons.add(requiredButton);
    }

    private void createCancelButton() {
        cancelButton = new Group();
        cancelButton.setSize(getWidth(), getHeight());

        NinePatch np = atlas.createPatch("red_button_bg");
        float normalizedScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        np.scale(normalizedScale, normalizedScale);

        cancelBg = new Image(np);
        scaleHelper.setSize(cancelBg, 216f, 32f);
        cancelBg.setPosition(cancelButton.getWidth() / 2f, cancelButton.getHeight() - scaleHelper.scale(2),
                Align.top);
        cancelButton.addActor(cancelBg);

        cancelButtonText = new Label(l10nHelper.get("CLANS_PROFILE_LEAVE_BUTTON"),
                new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        cancelButtonText.setFontScale(scaleHelper.scaleFont(12f));
        cancelButtonText.pack();
        cancelButtonText.setPosition(cancelBg.getX(Align.center),
                cancelBg.getY(Align.center), Align.center);
        cancelButton.addActor(cancelButtonText);

        addActor(cancelButton);
        // Starts hidden, like every group; only showButton makes one visible.
        cancelButton.setVisible(false);

        buttons.add(cancelButton);
    }

    private void createJoinButton() {
        joinButton = new Group();
        joinButton.setSize(getWidth(), getHeight());

        NinePatch np = atlas.createPatch("white_shadowed_button");
        float normalizedScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        np.scale(normalizedScale, normalizedScale);

        Image button = new Image(np);
        button.setSize(getWidth(), getHeight());
        joinButton.addActor(button);

        joinButtonText = new Label(l10nHelper.get("CLANS_DASHBOARD_BUTTON_NO_CLAN"),
                new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x382e28ff)));
        joinButtonText.setFontScale(scaleHelper.scaleFont(12f));
        joinButtonText.pack();
        // Centres the label in the top scale(24) band. With an identity scale and height 56: 56 -
        // (56 - 24) / 2 = 40, so the centre sits 16 below the top edge.
        joinButtonText.setPosition(joinButton.getWidth() / 2f,
                joinButton.getHeight() - (joinButton.getHeight() - scaleHelper.scale(24)) / 2f,
                Align.center);
        joinButton.addActor(joinButtonText);

        addActor(joinButton);
        joinButton.setVisible(false);

        buttons.add(joinButton);
    }

    /**
     * Requires that the groups exist, which holds only when a player was present at construction.
     * Each text-bearing case sets the text, repacks the label and re-centres it, because the
     * label's width changes with its text.
     */
    public void setType(Type type) {
        this.type = type;

        switch (type) {
            case Join:
                showButton(joinButton);
                joinButtonText.setText(l10nHelper.get("CLANS_DASHBOARD_BUTTON_NO_CLAN"));
                joinButtonText.pack();
                joinButtonText.setPosition(joinButton.getWidth() / 2f,
                        joinButton.getHeight() - (joinButton.getHeight() - scaleHelper.scale(24)) / 2f,
                        Align.center);
                break;
            case RequestJoin:
                showButton(joinButton);
                joinButtonText.setText(l10nHelper.get("CLANS_REQUEST_JOIN_CLAN"));
                joinButtonText.pack();
                joinButtonText.setPosition(joinButton.getWidth() / 2f,
                        joinButton.getHeight() - (joinButton.getHeight() - scaleHelper.scale(24)) / 2f,
                        Align.center);
                break;
            case RequiredScore:
                showButton(requiredButton);
                // Re-reads the requirement, so the shown score matches the clan's current value.
                requiredButtonText.setText(l10nHelper.format("CLANS_PROFILE_NEED_SCORE",
                        clan.getJoinRequirement().toString()));
                requiredButtonText.pack();
                requiredButtonText.setPosition(requiredBg.getX(Align.center),
                        requiredBg.getY(Align.center), Align.center);
                break;
            case Pending:
                showButton(cancelButton);
                cancelButtonText.setText(l10nHelper.get("CLANS_CANCEL_JOIN_REQUEST"));
                cancelButtonText.pack();
                cancelButtonText.setPosition(cancelBg.getX(Align.center),
                        cancelBg.getY(Align.center), Align.center);
                break;
            case Member:
                showButton(cancelButton);
                cancelButtonText.setText(l10nHelper.get("CLANS_PROFILE_LEAVE_BUTTON"));
                cancelButtonText.pack();
                cancelButtonText.setPosition(cancelBg.getX(Align.center),
                        cancelBg.getY(Align.center), Align.center);
                break;
            // Moderator and Admin groups have fixed content, so only their visibility changes.
            case Moderator:
                showButton(moderatorButton);
                break;
            case Admin:
                showButton(adminButton);
                break;
        }
    }

    /**
     * Matches by reference: exactly the passed group becomes visible, and a group not in the list
     * hides them all.
     */
    private void showButton(Group button) {
        for (Group button1 : buttons) {
            if (button == button1) {
                button1.setVisible(true);
            } else {
                button1.setVisible(false);
            }
        }
    }
}
