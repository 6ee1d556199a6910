/*
 * Bottom plate for a player sheet: it shows a localized ping prompt with the player's nickname and
 * a button that sends a ping request to that player. The constructor sizes the group first,
 * because createSubviews lays out children from its width and height. setProfile fills the label.
 * applySafeArea grows the height by the bottom inset and re-anchors the label, the top shadow and
 * the button to the new top edge. A click goes through onButtonClick, which does nothing until a
 * profile has been set; after that it shows the loader while the request runs and a positive or
 * negative notification when the reply arrives.
 */
package com.torromex.clanplatform.ui.view.sheets.user;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.helpers.HelperProvider;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.common.IconRoundedGreenButton;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

public class PingPlateView extends Group implements ISafeAreaSlave {
    /**
     * Unscaled height; every use goes through scaleHelper.scale, and the safe-area bottom inset is
     * added on top of it.
     */
    private static final float HEIGHT = 54;
    private static final float INFO_WIDTH = 128;

    private Image topShadow;
    private IconRoundedGreenButton button;
    private Label infoLabel;
    /**
     * Starts as NONE so the plate keeps its plain scaled height until applySafeArea is called.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private PlayerProfile playerProfile;

    //Helpers
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    public PingPlateView(float width) {
        HelperProvider helperProvider = ClansCore.getInstance().getResourceManager().getHelperProvider();
        scaleHelper = helperProvider.getScaleHelper();
        l10nHelper = helperProvider.getL10nHelper();

        TextureAtlas atlas = helperProvider.getTextureHelper().getDefaultAtlas();

        setSize(width, scaleHelper.scale(HEIGHT));

        createSubviews(atlas);
    }

    /**
     * A null profile is ignored, so the previous nickname and click target stay in place.
     */
    public void setProfile(PlayerProfile profile) {
        if(profile == null) {
            return;
        }
        playerProfile = profile;

        infoLabel.setText(l10nHelper.format("CLANS_PROFILE_PING", playerProfile.nickname));
        // With wrap on, pack measures the wrapped height at the current width but may also change
        // the width, so the fixed width is set before pack and again after it.
        infoLabel.setWidth(scaleHelper.scale(INFO_WIDTH));
        infoLabel.pack();
        infoLabel.setWidth(scaleHelper.scale(INFO_WIDTH));

        // Pinned from the top, 32 scaled units from the left and 10 below the top edge, the same
        // anchor applySafeArea uses, so the label keeps its place when the inset changes.
        infoLabel.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(10), Align.topLeft);
    }

    //Safe area calculations
    @Override
    public void applySafeArea(SafeArea area) {
        safeArea = area;

        // The extra inset height is added below the content, and every child is anchored to
        // getHeight, so they all move up with the top edge. At scale 1 the base of 54 plus a
        // bottom inset of 20 gives 74, and the button's top lands at 68.
        setHeight(scaleHelper.scale(HEIGHT) + safeArea.bottom);

        infoLabel.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(10), Align.topLeft);

        topShadow.setPosition(0, getHeight());

        button.setPosition(getWidth() - scaleHelper.scale(20),
                getHeight() - scaleHelper.scale(6), Align.topRight);
    }

    private void onButtonClick() {
        if(playerProfile == null) {
            return;
        }

        ILoaderHelper loaderHelper = ClansCore.getInstance().getLoaderManager();
        // The view registers itself as a requester before sending and removes itself first thing
        // in the callback, on both success and failure.
        loaderHelper.addRequester(this);
        ClansCore.getInstance().getRequestsManager().ping(playerProfile.id, playerProfile.nickname,
                success -> {
                    loaderHelper.removeRequester(this);
                    // A false result means the ping was not sent, and the player is told to try
                    // later.
                    if(success) {
                        ClansCore.getInstance().getGameConnector().showPositiveNotification(l10nHelper.get("CLANS_MEMBER_PING_SENT_NOTIFICATION"));
                    } else {
                        ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_MEMBER_PING_SENT_LATER"));
                    }
                });
    }

    private void createSubviews(TextureAtlas atlas) {
        Image bg = new Image(ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .white());
        // Added first so the white background is drawn beneath the other children.
        bg.setFillParent(true);
        addActor(bg);

        createLabel();
        createShadows(atlas);
        createButton(atlas);
    }

    private void createButton(TextureAtlas atlas) {
        button = new IconRoundedGreenButton(new TextureRegionDrawable(atlas.findRegion("mail")),
                scaleHelper.scale(104));

        // Top-right corner 20 scaled units in from the right edge and 6 below the top.
        button.setPosition(getWidth() - scaleHelper.scale(20),
                getHeight() - scaleHelper.scale(6), Align.topRight);

        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calling super keeps ClickListener's own handling before the ping is sent.
                super.clicked(event, x, y);
                onButtonClick();
            }
        });

        addActor(button);
    }

    private void createLabel() {
        BitmapFont font = ClansCore.getInstance()
                .getResourceManager()
                .getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_500);

        Label.LabelStyle style = new Label.LabelStyle(font, new Color(0x232C3DFF));
        // Created with no text; setProfile gives it content and its final height.
        infoLabel = new Label(null, style);

        infoLabel.setFontScale(scaleHelper.scaleFont(12));
        infoLabel.setWrap(true);
        infoLabel.setWidth(scaleHelper.scale(INFO_WIDTH));
        infoLabel.pack();
        infoLabel.setAlignment(Align.left, Align.left);

        addActor(infoLabel);
    }

    private void createShadows(TextureAtlas atlas) {
        NinePatchDrawable nDrawable = new NinePatchDrawable(atlas.createPatch("shadow_small"));
        topShadow = new Image(nDrawable);
        topShadow.setWidth(getWidth());
        topShadow.setPosition(0, getHeight());
        addActor(topShadow);

        // Shares the nine-patch with the top shadow. It is left at y 0 and flipped by scaleY -1,
        // so it draws downward from the plate's bottom edge, while the top shadow sits on the top
        // edge.
        Image bottomShadow = new Image(nDrawable);
        bottomShadow.setWidth(getWidth());
        bottomShadow.setScaleY(-1f);
        addActor(bottomShadow);
    }
}
