/*
 * Shows the player's nickname with a gear icon on its right, and the whole group opens a profile
 * when clicked. The width is the label's width plus a fixed 47 scaled units for the icon, and
 * setWidth narrows the label so a long name is cut with an ellipsis.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;

public class PlayerProfileButton extends Group {

    private Label nameLabel;
    private FlatSquircleWithIcon icon;

    private PlayerProfile profile;

    public PlayerProfileButton(PlayerProfile profile) {
        // A null profile returns before any view is built, leaving an empty group with no
        // listener.
        if (profile == null) return;

        this.profile = profile;
        initializeViews();
    }

    /**
     * Prefers the game's own profile screen. Otherwise it opens the sheet for the current player's
     * clan with the profile from the game connector, which is not necessarily the profile shown
     * here.
     */
    private void onClick() {

        if (ClansCore.getInstance().getGameConnector().canShowPlayerProfile()) {
            ClansCore.getInstance().getGameConnector().showPlayerProfile();
        } else {
            Clan clan = ClansCore.getInstance().getRequestsManager().getPlayer().getClan();
            PlayerProfile player = ClansCore.getInstance().getGameConnector().getCurrentPlayer();
            ClansCore.getInstance().getSheetManager().showPlayer(clan, player);
        }
    }

    private void initializeViews() {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        Label.LabelStyle labelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xEBD677FF));

        nameLabel = new Label(profile.nickname, labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(18));
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.bottomRight);

        nameLabel.pack();

        addActor(nameLabel);

        // The 47 scaled units cover the 38-unit icon plus a 9-unit gap; the height is also 47.
        setSize(nameLabel.getWidth() + scaleHelper.scale(47), scaleHelper.scale(47));

        // Vertically centered, then raised 2 scaled units.
        nameLabel.setPosition(0, getHeight() / 2 + scaleHelper.scale(2), Align.left);

        // The listener sits on the group, so a click on either the label or the icon counts.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onClick();
            }
        });

        Image image = new Image(atlas.findRegion("settings_gear"));
        scaleHelper.setSize(image, 16, 16);
        icon = new FlatSquircleWithIcon(image);
        icon.setSize(scaleHelper.scale(38), scaleHelper.scale(38));
        // The icon's right edge meets the group's right edge.
        icon.setPosition(getWidth(), getHeight() / 2, Align.right);
        addActor(icon);
    }

    /**
     * Keeps the 47-unit icon area: a width of 200 scaled units leaves 153 for the label, and
     * longer text ends in an ellipsis. Both children are repositioned because the right edge
     * moved.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

        nameLabel.setWidth(width - scaleHelper.scale(47));
        nameLabel.setPosition(0, getHeight() / 2 + scaleHelper.scale(2), Align.left);

        icon.setPosition(getWidth(), getHeight() / 2, Align.right);
    }
}
