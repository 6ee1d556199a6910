/*
 * Builds a strip across the game width, 89 scaled units high, with two overlapping groups that
 * each hold an invite button. updateGroups shows at most one group depending on whether VK is
 * allowed and on the friend count. It runs at construction and again on each social-network or
 * friend-to-beat update event. checkSocials runs after updateGroups and hides both groups when
 * socials are disabled in the game configuration. Clicking an invite button opens the social
 * network if one is connected, or else offers a connect alert that refreshes the groups.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.functions.Action1;

class BordelloPreviewController extends Group {
    private Image cryptoButton;
    private Button friendInviteButton;
    private Group friendsGroup;
    private Group inviteGroup;

    BordelloPreviewController(AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(89));

        createViews(assetManager);

        // The same action serves both event streams, and the event payload is ignored.
        Action1 action1 = o -> updateGroups();
        CoreManager.getInstance().getGeneralManager()
                .getPlayerSocialNetworkUpdatedEvent().subscribe(action1);
        CoreManager.getInstance().getFriendsManager()
                .getFriendToBeatUpdatedEvent().subscribe(action1);

        updateGroups();
        checkSocials();
    }

    private void updateGroups() {
        boolean isVkAllowed = CoreManager.getInstance().getGeneralManager().getState().isVkAllowed();
        // For example, a count of 1 shows the invite group and a count of 2 shows the friends
        // group. If VK is not allowed, both groups are hidden.
        inviteGroup.setVisible(CoreManager.getInstance().getFriendsManager().getState().getBordelloFriendsCount() <= 1 && isVkAllowed);
        friendsGroup.setVisible(!inviteGroup.isVisible() && isVkAllowed);

        updateFriendToBeatGroup();
    }

    private void updateFriendToBeatGroup() {
        // The friends button is centered when a crypto app is on the device, or shifted 25 scaled
        // units right otherwise. Its top edge sits 28 scaled units below the group's top, since y
        // grows upward.
        friendInviteButton.setPosition(getWidth() / 2 + ScaleHelper.scale(CoreManager.getInstance().getPlatformConnector().hasCryptoOnDevice() ? 0 : 25), inviteGroup.getHeight() - ScaleHelper.scale(28), Align.top);
        checkSocials();
    }

    private void openBordello() {
        CoreManager.getInstance().getFriendsManager().openVkSocial(null);
    }

    private void createViews(AssetManager assetManager) {
        // The default sprite pack must already be loaded; AssetManager.get throws if it is not.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // Must come first: createInviteButton positions buttons from inviteGroup's size, so
        // createFriendsGroup would fail if inviteGroup were still null.
        createInviteGroup(atlas);
        createFriendsGroup(assetManager, atlas);
    }

    private void createInviteGroup(TextureAtlas atlas) {
        inviteGroup = new Group();
        inviteGroup.setSize(getWidth(), getHeight());
        addActor(inviteGroup);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        long timePerFriendBonus = GameConfiguration.getInstance().getBordelloBonusData().getTimePerFriendBonus();
        Label descLabel = new Label(LocalizationManager.format("BORDELLO_INVITE_DESC", DiggerHelper.generateWordStyleTime(timePerFriendBonus).toUpperCase()),
                style);
        descLabel.setFontScale(ScaleHelper.scaleFont(9));
        // pack sizes the label to the unwrapped text. A fixed width 32 scaled units narrower than
        // the strip, plus wrap and layout, then reflows the text to that width.
        descLabel.pack();
        descLabel.setWidth(getWidth() - ScaleHelper.scale(32));
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.top);
        descLabel.layout();
        descLabel.setPosition(inviteGroup.getWidth() / 2, inviteGroup.getHeight(), Align.top);
        inviteGroup.addActor(descLabel);

        Button inviteButton = createInviteButton(atlas);
        inviteGroup.addActor(inviteButton);
    }

    private void createFriendsGroup(AssetManager assetManager, TextureAtlas atlas) {
        friendsGroup = new Group();
        friendsGroup.setSize(getWidth(), getHeight());
        addActor(friendsGroup);

        friendInviteButton = createInviteButton(atlas);
        friendsGroup.addActor(friendInviteButton);
    }

    private void createCryptoButton(TextureAtlas atlas) {
        cryptoButton = new Image(atlas.findRegion("crypto_app_icon"));
        cryptoButton.setSize(ScaleHelper.scale(50), ScaleHelper.scale(50));
        // The icon's top-right corner is placed 44 scaled units left of center, beside the
        // centered invite button.
        cryptoButton.setPosition(getWidth() / 2 - ScaleHelper.scale(44), getHeight() - ScaleHelper.scale(28), Align.topRight);
        addActor(cryptoButton);

        cryptoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                CoreManager.getInstance().getPlatformConnector().openCrypto();
            }
        });
    }

    //Crypto
    private void checkSocials() {
        if (cryptoButton != null) {
            cryptoButton.setVisible(!CoreManager.getInstance().getPlatformConnector().hasCryptoOnDevice());
            // With RU locale and socials enabled, the icon stays left of center next to the invite
            // button; otherwise it is centered alone.
            if (LocalizationManager.get("LOCALE").equals("RU") && GameConfiguration.getInstance().isSocialsEnabled()) {
                cryptoButton.setPosition(getWidth() / 2 - ScaleHelper.scale(44), getHeight() - ScaleHelper.scale(28), Align.topRight);
            } else {
                cryptoButton.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(28), Align.top);
            }
        }

        // Runs after updateGroups has chosen visibility, so disabled socials hide both groups
        // whatever the friend count or VK setting.
        if (!GameConfiguration.getInstance().isSocialsEnabled()) {
            friendsGroup.setVisible(false);
            inviteGroup.setVisible(false);
        }
    }

    private Button createInviteButton(TextureAtlas atlas) {
        // The patch stretches only horizontally, between 108 pixels on the left and 48 on the
        // right, with no vertical split. It is scaled uniformly so its total height becomes 61
        // scaled units.
        NinePatch buttonNinepatch = new NinePatch(atlas.findRegion("vk_bordello_main_button"), 108, 48, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(61), buttonNinepatch.getTotalHeight());
        buttonNinepatch.scale(scale, scale);

        Button inviteButton = new TintFixedSizeButton(new NinePatchDrawable(buttonNinepatch));
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        Label inviteLabel = new Label(LocalizationManager.get("BORDELLO_OPEN_BUTTON"), style);
        inviteLabel.setFontScale(ScaleHelper.scaleFont(9));
        inviteLabel.pack();
        inviteLabel.setWidth(ScaleHelper.scale(60));
        inviteLabel.setWrap(true);
        ScaleHelper.setSize(inviteButton, 138, 61);
        // Content aligns right, so the 60-unit-wide wrapped label sits on the right part of the
        // button, raised by a bottom padding of 17 scaled units.
        inviteButton.align(Align.right);

        inviteButton.add(inviteLabel).padBottom(ScaleHelper.scale(17)).size(inviteLabel.getWidth(), inviteLabel.getHeight());
        // Uses inviteGroup's size even for the friends group's button; both groups share the
        // strip's size, so the coordinates match.
        inviteButton.setPosition(inviteGroup.getWidth() / 2 + ScaleHelper.scale(0), inviteGroup.getHeight() - ScaleHelper.scale(28), Align.top);

        inviteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // A connected network opens the social view. If none is connected but VK is
                // allowed, a connect alert is shown, whose callback refreshes the groups.
                // Otherwise the click only plays the sound.
                if (CoreManager.getInstance().getGeneralManager().getState().getNetworkType() != SocialNetworkType.None) {
                    openBordello();
                } else if (CoreManager.getInstance().getGeneralManager().getState().isVkAllowed()) {
                    CoreManager.getInstance().getAlertManager().showConnectToVKAlert(() -> updateGroups());
                }
            }
        });
        return inviteButton;
    }
}
