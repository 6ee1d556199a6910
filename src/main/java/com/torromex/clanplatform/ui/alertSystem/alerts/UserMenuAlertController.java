/*
 * Each time updateView runs, reads the user id, clan, reply runnable, callback, anchor point and
 * alignment from the current alert's info. It then builds a full-size close area and a column of
 * Label items on a nine-patch background. Which items appear depends on whether the target is
 * someone else, whether the clan is the viewer's own, and both players' statuses. Every item
 * closes the menu. A plain close reports false through finish, while moderate closes without
 * reporting and reports the server result later. finish lets only the first result of each opening
 * through.
 */
package com.torromex.clanplatform.ui.alertSystem.alerts;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.alertSystem.AlertController;
import com.torromex.clanplatform.ui.alertSystem.AlertInfo;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu opened on a player of a clan (feed, clan sheet, battle details) at the touched point: his
 * profile, a chat reply and a ping, and for the player's own clan the moderation a rank allows
 * (promote, demote, kick). The callback gets true once the clan was changed.
 */
public class UserMenuAlertController extends AlertController {
    /**
     * Design units, passed through the scale helper before use.
     */
    private static final float ITEM_WIDTH = 150;
    private static final float ITEM_HEIGHT = 36;

    private final AssetManager assetManager;

    private long userId;
    private Clan clan;
    private Runnable runnable;
    private Action<Boolean> callback;
    /**
     * Reset on every updateView, so each opening reports at most once.
     */
    private boolean callbackInvoked;

    public UserMenuAlertController(Actor rootController, AssetManager assetManager) {
        super(rootController);
        this.assetManager = assetManager;
        // The controller covers the root, so the close area built later fills the whole screen.
        setSize(rootController.getWidth(), rootController.getHeight());
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // Reports false unless a result has already been reported for this opening.
        finish(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateView() {
        // The menu is rebuilt from scratch for each alert, so one controller serves every opening.
        clearChildren();
        callbackInvoked = false;

        userId = (Long) getAlert().alertInfo.get(AlertInfo.userId.key);
        clan = (Clan) getAlert().alertInfo.get(AlertInfo.clan.key);
        runnable = (Runnable) getAlert().alertInfo.get(AlertInfo.runnable.key);
        callback = (Action<Boolean>) getAlert().alertInfo.get(AlertInfo.callback.key);
        Vector2 point = (Vector2) getAlert().alertInfo.get(AlertInfo.vector2.key);
        Integer alignment = (Integer) getAlert().alertInfo.get(AlertInfo.alignment.key);

        // A tap anywhere outside the menu closes it.
        Actor closeArea = new Actor();
        closeArea.setSize(getWidth(), getHeight());
        closeArea.setTouchable(Touchable.enabled);
        closeArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(closeArea);

        Group menu = createMenu();
        // Without a point the menu is centred; the alignment picks which part of the menu sits on
        // the point.
        menu.setPosition(point == null ? getWidth() / 2 : point.x,
                point == null ? getHeight() / 2 : point.y,
                alignment == null ? Align.center : alignment);
        addActor(menu);
    }

    private Group createMenu() {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
        IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();
        Player player = ClansCore.getInstance().getRequestsManager().getPlayer();

        List<Label> items = new ArrayList<>();
        items.add(createItem(l10nHelper.get("CLANS_USER_MENU_PROFILE"), this::showProfile));

        boolean isOther = userId != player.getId();
        // Both clans must be present and have the same id; otherwise only profile, reply and ping
        // are possible.
        boolean isOwnClan = clan != null && player.getClan() != null && clan.getId() == player.getClan().getId();
        UserStatus playerStatus = player.getStatus();

        if (isOther && runnable != null) {
            // The reply item appears only when the opener supplied a runnable for it.
            items.add(createItem(l10nHelper.get("CLANS_PROFILE_CHAT_BUTTON"), this::reply));
        }
        // Members and above may ping. The label starts empty and gets the nickname when the
        // profile lookup answers.
        if (isOther && isOwnClan && playerStatus.getAccessLevel() >= UserStatus.member.getAccessLevel()) {
            Label pingItem = createItem("", this::ping);
            items.add(pingItem);
            ClansCore.getInstance().getGameConnector().getPlayerProfileById(userId,
                    profile -> pingItem.setText(l10nHelper.format("CLANS_PROFILE_PING", profile.nickname)), null);
        }

        // This is null when the target is not among the clan's listed users, which hides all
        // moderation items.
        UserStatus userStatus = getUserStatus();
        if (isOther && isOwnClan && userStatus != null) {
            // Only an admin promotes, and only a member; only an admin demotes, and only a
            // moderator.
            if (playerStatus == UserStatus.admin && userStatus == UserStatus.member) {
                items.add(createItem(l10nHelper.get("CLANS_USER_MENU_PROMOTE"),
                        () -> moderate(ClansCore.getInstance().getRequestsManager()::promoteMember)));
            }
            if (playerStatus == UserStatus.admin && userStatus == UserStatus.moderator) {
                items.add(createItem(l10nHelper.get("CLANS_USER_MENU_DEMOTE"),
                        () -> moderate(ClansCore.getInstance().getRequestsManager()::demoteMember)));
            }
            // Kicking needs at least moderator level and a target of at least member level ranked
            // strictly below the viewer, so equal ranks never kick each other.
            if (playerStatus.getAccessLevel() >= UserStatus.moderator.getAccessLevel()
                    && userStatus.getAccessLevel() >= UserStatus.member.getAccessLevel()
                    && userStatus.getAccessLevel() < playerStatus.getAccessLevel()) {
                items.add(createItem(l10nHelper.get("CLANS_USER_MENU_KICK"),
                        () -> moderate(ClansCore.getInstance().getRequestsManager()::kickMember)));
            }
        }

        Group menu = new Group();
        // The height is one scaled item height per entry, for example 4 items give 4 times the
        // scaled 36.
        menu.setSize(scaleHelper.scale(ITEM_WIDTH), scaleHelper.scale(ITEM_HEIGHT) * items.size());

        Image background = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper().getDefaultAtlas().createPatch("monochrome_chat_bg"));
        background.setSize(menu.getWidth(), menu.getHeight());
        menu.addActor(background);

        // Items are stacked from the top edge down, in the order they were added.
        float y = menu.getHeight();
        for (Label item : items) {
            item.setPosition(0, y, Align.topLeft);
            menu.addActor(item);
            y -= item.getHeight();
        }
        return menu;
    }

    private Label createItem(String text, Runnable action) {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900), Color.BLACK);

        Label label = new Label(text, style);
        label.setFontScale(scaleHelper.scaleFont(12));
        label.setAlignment(Align.center);
        label.setSize(scaleHelper.scale(ITEM_WIDTH), scaleHelper.scale(ITEM_HEIGHT));
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                action.run();
            }
        });
        return label;
    }

    private UserStatus getUserStatus() {
        if (clan == null || clan.getUsers() == null) {
            return null;
        }
        ClanUser user = Stream.of(clan.getUsers())
                .filter(clanUser -> clanUser.getId() == userId)
                .findFirst()
                .orElse(null);
        return user == null ? null : user.getStatus();
    }

    private void showProfile() {
        ClansCore core = ClansCore.getInstance();
        GameConnector gameConnector = core.getGameConnector();
        // The clan is copied to a local so the callback keeps this opening's clan even if
        // updateView runs again before the profile arrives.
        Clan profileClan = clan;
        // On success the player sheet opens, and on failure an error banner shows, both posted to
        // the render thread; the menu closes at once without waiting.
        gameConnector.getPlayerProfileById(userId,
                profile -> Gdx.app.postRunnable(() -> core.getSheetManager().showPlayer(profileClan, profile)),
                () -> Gdx.app.postRunnable(() ->
                        gameConnector.showNegativeNotification(core.getL10nHelper().get("CLANS_BANNER_ERROR"))));
        closeRequest();
    }

    private void reply() {
        DelegateHelper.run(runnable);
        closeRequest();
    }

    private void ping() {
        ClansCore core = ClansCore.getInstance();
        GameConnector gameConnector = core.getGameConnector();
        long receiverId = userId;
        gameConnector.getPlayerProfileById(receiverId,
                profile -> core.getRequestsManager().ping(receiverId, profile.nickname, success -> {
                    if (success) {
                        gameConnector.showPositiveNotification(core.getL10nHelper().get("CLANS_USER_MENU_PING_SENT"));
                    }
                }),
                null);
        closeRequest();
    }

    private void moderate(Moderation moderation) {
        ClansCore core = ClansCore.getInstance();
        // super.closeRequest skips finish(false), so the callback waits for the server's answer.
        super.closeRequest();
        moderation.run(userId, success -> Gdx.app.postRunnable(() -> {
            if (!success) {
                // The same error text is shown whether a promote, demote or kick failed.
                core.getGameConnector().showNegativeNotification(core.getL10nHelper().get("CLANS_CLAN_KICK_ERROR_NOTIFICATION"));
            }
            finish(success);
        }));
    }

    private void finish(boolean result) {
        // Whichever comes first, a close or a moderation result, wins; later calls are dropped.
        if (callbackInvoked) {
            return;
        }
        callbackInvoked = true;
        DelegateHelper.invoke(callback, result);
    }

    /**
     * A moderation call of RequestsManager on a member.
     */
    private interface Moderation {
        /**
         * promoteMember, demoteMember and kickMember of RequestsManager are passed here as method
         * references.
         */
        void run(long userId, Action<Boolean> callback);
    }
}
