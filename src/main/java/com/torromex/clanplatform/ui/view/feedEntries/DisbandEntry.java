/*
 * Builds a fixed-height feed row with a colored plate, an icon, an admin's avatar and nickname,
 * and a localized message after them. The constructor lays out every view with the avatar hidden.
 * setUser then fills in the nickname and asks the profile for its avatar, and updateAvatar shows
 * the avatar and moves the nickname and message right. Each actor is placed relative to the one
 * before it, so the order is plate, avatar, nickname, then text.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.UserIcon;

public class DisbandEntry extends Group {

    private TextureAtlas atlas;

    /**
     * Height in unscaled design units; scaleHelper.scale converts it when the group is sized.
     */
    private static final float HEIGHT = 32.f;

    private IScaleHelper scaleHelper;

    private IL10nHelper l10nHelper;

    private Image redPlate, adminAvatar, disbandIcon;

    private Label adminNickname, text;

    public DisbandEntry() {
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        // The width comes from getGameWidth, which is already in screen units, so it is not passed
        // through scale.
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        l10nHelper = ClansCore.getInstance().getL10nHelper();

        createViews();
    }

    public void setUser(PlayerProfile user) {
        // A null user leaves the row as it was built: hidden avatar, empty nickname, and the
        // message placed after it.
        if (user == null) {
            return;
        }

        // avatar
        user.getAvatar(this::updateAvatar);

        // nickname
        adminNickname.setText(user.nickname);
        adminNickname.pack();
        // pack must run first so that getRight, used for the message below, reflects the new
        // nickname width. While the avatar is hidden, the nickname takes the avatar's x slot
        // instead of sitting after it.
        adminNickname.setPosition(adminAvatar.isVisible() ? (adminAvatar.getRight() + scaleHelper.scale(4)) : adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);

        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    private void updateAvatar(Texture avatarTexture) {
        // A null texture keeps the avatar hidden and the current layout unchanged.
        if (avatarTexture == null) {
            return;
        }

        adminAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatarTexture)));
        adminAvatar.setVisible(true);

        // The avatar was just made visible, so this always takes the first branch: 4 scaled units
        // right of the avatar. The message then follows the nickname's new right edge.
        adminNickname.setPosition(adminAvatar.isVisible() ? (adminAvatar.getRight() + scaleHelper.scale(4)) : adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);

        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    private void createViews() {
        // red plate

        redPlate = new Image(atlas.createPatch("monochrome_chat_bg"));
        // getWidth() is already scaled, so it is downscaled to match the unscaled 40 and 31 that
        // setSize receives. This makes the plate about 40 design units narrower than the row.
        scaleHelper.setSize(redPlate, scaleHelper.downscale(getWidth()) - 40, 31);
        redPlate.setColor(new Color(0xDB4336FF));
        // The plate is anchored 8 units in from the right edge. Its left edge therefore lands
        // about 32 units from the row's left (width − 8 − (width − 40)), which leaves a gutter for
        // the icon.
        redPlate.setPosition(getWidth() - scaleHelper.scale(8), 0, Align.bottomRight);
        addActor(redPlate);

        // disband icon

        disbandIcon = new Image(atlas.findRegion("disband_icon"));
        scaleHelper.setSize(disbandIcon, 14, 22);
        // The icon sits in that 32-unit gutter, centered on the row's height.
        disbandIcon.setPosition(scaleHelper.scale(9), getHeight() / 2.f, Align.left);
        addActor(disbandIcon);

        Label.LabelStyle labelStyle01 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFF7F));
        Label.LabelStyle labelStyle12 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        // nickname

        adminNickname = new Label(null, labelStyle12);
        adminNickname.setFontScale(scaleHelper.scaleFont(12.f));
        addActor(adminNickname);

        // text

        text = new Label(l10nHelper.get("CLANS_DISBAND_CLANS"), labelStyle01);
        text.setFontScale(scaleHelper.scaleFont(12.f));
        text.pack();
        addActor(text);

        // icon

        adminAvatar = new UserIcon();
        scaleHelper.setSize(adminAvatar, 16, 16);
        // The avatar is placed 8 units inside the plate's left edge, at about 40 units, and
        // centered on the plate. This needs redPlate to be positioned already.
        adminAvatar.setPosition(redPlate.getX() + scaleHelper.scale(8), redPlate.getY(Align.center), Align.left);
        adminAvatar.setScaling(Scaling.fit);
        // The avatar stays hidden until updateAvatar receives a texture.
        adminAvatar.setVisible(false);
        addActor(adminAvatar);

        // Because the avatar is hidden at this point, the nickname starts at the avatar's x
        // position.
        adminNickname.setPosition(adminAvatar.isVisible() ? (adminAvatar.getRight() + scaleHelper.scale(4)) : adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);
        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

}
