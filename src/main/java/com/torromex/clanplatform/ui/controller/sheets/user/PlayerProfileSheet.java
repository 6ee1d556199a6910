/*
 * Shows a player's profile as a scrollable column of blocks in a `VerticalGroup` inside a
 * `ScrollPane`, with a sheet width of 280 scaled units. The blocks are the profile info, an
 * optional clan block, an optional tower block, a divider that appears only when both are present,
 * and a digger view supplied through a callback. `updateView` reads the clan and profile from the
 * sheet info, adds or removes blocks while keeping that order, and toggles two fixed bottom
 * overlays. The edit plate appears for the viewer's own profile, and the ping plate for another
 * player who belongs to the viewer's clan. Safe-area insets reach the layout through
 * `applySafeArea` and `updatePositions`.
 */
package com.torromex.clanplatform.ui.controller.sheets.user;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.sheets.SheetInfo;
import com.torromex.clanplatform.ui.view.common.RoundedGreenButton;
import com.torromex.clanplatform.ui.view.sheets.user.PingPlateView;
import com.torromex.clanplatform.ui.view.sheets.user.PlayerClanInfoView;
import com.torromex.clanplatform.ui.view.sheets.user.PlayerProfileInfoView;
import com.torromex.clanplatform.ui.view.sheets.user.PlayerTowerInfoView;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import java.util.Map;

public class PlayerProfileSheet extends SheetController implements ISafeAreaSlave {

    private Clan clan;
    private PlayerProfile profile;
    private VerticalGroup verticalGroup;

    private PlayerProfileInfoView profileView;
    private PlayerClanInfoView clanView;
    private PlayerTowerInfoView towerView;
    private PingPlateView pingView;
    private Actor editView, diggerView;
    /**
     * Stays `NONE` until the container calls `applySafeArea`. `updatePositions` reads it for top
     * and bottom padding.
     */
    private SafeArea safeArea = SafeArea.NONE;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private Group dividerGroup;

    private static final float WIDTH = 280f;

    public PlayerProfileSheet(SheetContainerController sheetController) {
        super(sheetController);
        scaleHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getL10nHelper();
        setSize(scaleHelper.scale(WIDTH), sheetController.getHeight());

        AssetManager assetManager = ClansCore.getInstance().getAssetManager();

        createViews(assetManager);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        pingView.applySafeArea(safeArea);
        updatePositions();
    }

    @Override
    protected void updateView() {
        // Unlike the nickname sheet, this method needs the info map and a profile to be present,
        // since both are dereferenced without checks.
        Map<String, Object> info = getSheetData().info;

        clan = (Clan) info.get(SheetInfo.clan.key);
        profile = (PlayerProfile) info.get(SheetInfo.playerProfile.key);

        profileView.setProfile(profile);
        pingView.setProfile(profile);

        // Re-inserts the clan block directly after the profile block if an earlier update removed
        // it. This keeps the order profile, clan, divider, tower.
        if (clan == null)
            clanView.remove();
        else {
            if (!clanView.hasParent())
                verticalGroup.addActorAfter(profileView, clanView);
            clanView.setClan(clan);
        }

        // The tower block appears only when the score is non-null and its `signum` is non-zero. It
        // goes after the clan block when that block is shown, otherwise after the profile block.
        if (profile.getTowerScore() == null || profile.getTowerScore().signum() == 0)
            towerView.remove();
        else {
            if (!towerView.hasParent())
                verticalGroup.addActorAfter(clanView.hasParent() ? clanView : profileView, towerView);
            towerView.setProfile(profile);
        }

        // For example, a clan present with no tower score removes the divider. When both are
        // present, the divider goes after the clan block, which places it before the tower block.
        if (!clanView.hasParent() || !towerView.hasParent())
            dividerGroup.remove();
        else if (!dividerGroup.hasParent())
            verticalGroup.addActorAfter(clanView, dividerGroup);

        // The callback may run later. It replaces any earlier digger view instead of stacking a
        // second one, and always appends the new view at the end of the column.
        profile.getDrillaInfoActor(actor -> {
            actor.setWidth(getWidth());

            if (diggerView != null)
                verticalGroup.removeActor(diggerView);

            diggerView = actor;
            verticalGroup.addActor(actor);
        });

        updatePositions();

        ClansCore core = ClansCore.getInstance();
        Clan userClan = core.getRequestsManager().getPlayer().getClan();

        // True when the viewer's clan contains a user whose id equals this profile's id and whose
        // access level is above `pending`.
        boolean hasClans = userClan != null
                && userClan.getUsers() != null
                && Stream.ofNullable(userClan.getUsers())
                .filter(new ClanMatePredicate()).count() > 0;

        // An unknown current player also counts as the viewer's own profile. Only other players'
        // profiles notify the connector through `onProfileOpened`.
        boolean isOwnProfile = core.getGameConnector().getCurrentPlayer() == null ||
                profile.id == core.getGameConnector().getCurrentPlayer().id;
        editView.setVisible(isOwnProfile);
        if (!isOwnProfile)
            core.getGameConnector().onProfileOpened();

        boolean showPing = hasClans && !isOwnProfile;

        pingView.setVisible(showPing);

        // With neither overlay visible, bottom padding drops to zero, including the safe-area part
        // added by `updatePositions`.
        if (!isOwnProfile && !showPing)
            verticalGroup.padBottom(0);
    }

    private void onNicknameClick() {
        // Opens the change-nickname sheet with a callback that asks the game connector to reopen
        // the clans UI.
        ClansCore.getInstance().getSheetManager().showChangeNick(() ->
                ClansCore.getInstance().getGameConnector().reopenClans());
    }

    private void updatePositions() {
        verticalGroup.padTop(safeArea.top);
        // Pins the ping plate to the sheet's bottom-right corner. It is a child of the sheet, not
        // of the scroll content.
        pingView.setPosition(getWidth(), 0, Align.bottomRight);
        verticalGroup.padBottom(scaleHelper.scale(40) + safeArea.bottom);
    }

    private void createViews(AssetManager assetManager) {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        Image fillingView = new Image(textureHelper.white());
        fillingView.setColor(new Color(0xACB6B4FF));
        fillingView.setFillParent(true);
        addActor(fillingView);

        verticalGroup = new VerticalGroup();
        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        // Temporary padding that `updatePositions` replaces during `updateView` and
        // `applySafeArea`.
        verticalGroup.padBottom(scaleHelper.scale(70));
        scrollPane.setSize(getWidth(), getHeight());
        addActor(scrollPane);

        profileView = new PlayerProfileInfoView(assetManager, getWidth());
        verticalGroup.addActor(profileView);

        clanView = new PlayerClanInfoView(getWidth());
        verticalGroup.addActor(clanView);

        // A 1-unit line inset 32 scaled units on each side, wrapped in a full-width group so the
        // column lays it out at the sheet's width.
        Image dividerView = new Image(textureHelper.white());
        dividerView.setColor(new Color(0xA2A2A2FF));
        dividerView.setSize(getWidth() - scaleHelper.scale(64), scaleHelper.scale(1));
        dividerView.setX(scaleHelper.scale(32));
        dividerGroup = new Group();
        dividerGroup.setSize(getWidth(), scaleHelper.scale(1));
        dividerGroup.addActor(dividerView);
        verticalGroup.addActor(dividerGroup);

        towerView = new PlayerTowerInfoView(getWidth());
        verticalGroup.addActor(towerView);

        // Both overlays sit outside the scroll pane, so they stay fixed while content scrolls. The
        // edit plate is added last and draws above the ping plate.
        pingView = new PingPlateView(getWidth());
        addActor(pingView);
        editView = createBottomPlate();
        addActor(editView);
    }

    private Actor createBottomPlate() {
        Group container = new Group();
        container.setSize(getWidth(), scaleHelper.scale(72));

        NinePatch ninePatch = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().
                getDefaultAtlas().createPatch("white_rectangle_w_shadow");
        // Scales the patch borders by `scale(1f) / getScale()`. For example, if `scale(1f)`
        // returns 2 and `getScale()` returns 2, then k is 1 and the borders keep their atlas size.
        float k = scaleHelper.scale(1f) / scaleHelper.getScale();
        ninePatch.scale(k, k);

        Image image = new Image(ninePatch);
        // The image is 20 scaled units taller than the 72-unit container and top-aligned to it, so
        // its shadowed part extends below the container's bottom edge.
        image.setSize(container.getWidth(), container.getHeight() + scaleHelper.scale(20));
        image.setPosition(container.getWidth() / 2, container.getHeight(), Align.top);
        container.addActor(image);

        RoundedGreenButton editButton = new RoundedGreenButton(l10nHelper.get("CLANS_PROFILE_EDIT"), scaleHelper.scale(134));
        editButton.setPosition(container.getWidth() / 2, container.getHeight() / 2 - scaleHelper.scale(18), Align.center);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onNicknameClick();
            }
        });
        container.addActor(editButton);
        editButton.setPosition(container.getWidth() / 2, container.getHeight() / 2 - scaleHelper.scale(18), Align.center);

        return container;
    }

    /**
     * Reads the outer `profile` field, so it gives meaningful results only after `updateView` has
     * set it. A null user or null status yields false.
     */
    private class ClanMatePredicate implements Predicate<ClanUser> {

        @Override
        public boolean test(ClanUser clanUser) {
            boolean hasClans = false;

            if (clanUser != null && clanUser.getStatus() != null) {
                int accessLevel = clanUser.getStatus().getAccessLevel();

                hasClans = clanUser.getId() == profile.id &&
                        accessLevel > UserStatus.pending.getAccessLevel();
            }

            return hasClans;
        }

    }
}
