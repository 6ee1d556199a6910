/*
 * Shows the banner for a battle event that ended in a tie. It is a green strip across the screen
 * with a fixed-size centred group holding a reward button, a title above that button and two clan
 * icons. The constructor takes its helpers from the ClansCore singleton and builds the parts that
 * never change. updateView fills in the clan icons and only acts when the event manager reports
 * the Tie state. The button opens battle details, and clicking an icon opens that clan's sheet.
 */
package com.torromex.clanplatform.ui.view.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;

public class TieView extends Group {
    /**
     * Design units for the content group before scaling. The outer view reuses the scaled HEIGHT,
     * and its width follows the game width instead.
     */
    private static final float HEIGHT = 112;
    private static final float WIDTH = 304;
    private static final Color BACKGROUND_COLOR = new Color(0x67ce55FF);


    private Group content;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;
    private CrossPlatformIconFactory iconFactory;
    private Actor enemySign;
    private Actor playerSign;

    public TieView() {
        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        iconFactory = ClansCore.getInstance().getIconFactory();
        // The width is 95% of the game width, not WIDTH, so the background can extend past the
        // content on wide screens.
        setSize(scaleHelper.getGameWidth() * 0.95f, scaleHelper.scale(HEIGHT));

        createViews();
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        Image bgImage = new Image(textureHelper.white());
        bgImage.setSize(getWidth(), getHeight());
        bgImage.setColor(BACKGROUND_COLOR);
        addActor(bgImage);

        content = new Group();
        scaleHelper.setSize(content, WIDTH, HEIGHT);
        // Because the two heights match, centring keeps content at y = 0. At scale 1 a 400-wide
        // view places it at x = 48.
        content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(content);

        // One nine-patch is used for the up, down and checked states, so pressing the button does
        // not change its look.
        NinePatchDrawable buttonDrawable =
                new NinePatchDrawable(textureHelper.getDefaultAtlas().createPatch("square_button_bg"));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                buttonDrawable,
                buttonDrawable,
                buttonDrawable,
                fontManager.get(FontManager.Font.MuseoSansCyrl_900)
        );
        TextButton grabButton = new TextButton(l10nHelper.get("CLANS_TAKE_REWARD_BUTTON"), style);
        Label label = grabButton.getLabel();
        label.setFontScale(scaleHelper.scaleFont(12));
        label.setColor(new Color(0x382e28FF));
        // The button is packed after the label's font scale is applied, so its size matches the
        // scaled text.
        grabButton.pack();
        // y = -8 lets the button hang 8 scaled units below the view's bottom edge, since content
        // starts at the view's bottom.
        grabButton.setPosition(scaleHelper.scale(4),  scaleHelper.scale(-8));
        grabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onGrabButtonClick();
            }
        });
        content.addActor(grabButton);


        Label.LabelStyle labelStyle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x232c3dFF)
        );
        Label tieTitle = new Label(l10nHelper.get("CLANS_BATTLE_EVENT_TIE_TITLE"), labelStyle);
        tieTitle.setFontScale(scaleHelper.scaleFont(18));
        tieTitle.setWrap(true);
        tieTitle.setAlignment(Align.center, Align.center);
        // A wrapped label needs its width before pack so the height can be worked out from the
        // wrapped lines. pack then changes the width, so it is set back to 146.
        tieTitle.setWidth(scaleHelper.scale(146));
        tieTitle.pack();
        tieTitle.setWidth(scaleHelper.scale(146));
        // The title's bottom edge sits 8 scaled units above the button's top, centred on the
        // button, so the title grows upward when the text wraps.
        tieTitle.setPosition(
                grabButton.getX(Align.center),
                grabButton.getTop() + scaleHelper.scale(8),
                Align.bottom
        );
        content.addActor(tieTitle);
    }

    /**
     * Call after the event state changes. Each call replaces both clan icons with new ones built
     * from the event manager's current clans.
     */
    public void updateView() {
        EventManager eventManager = ClansCore.getInstance().getEventManager();
        // In any other state the method returns early and leaves earlier icons untouched.
        if (eventManager.getState() != EventManager.EventState.Tie) return;

        // The previous icon is removed before a new one is built, so repeated calls leave at most
        // one enemy icon in content.
        if (enemySign != null) {
            enemySign.remove();
            enemySign = null;
        }

        Clan enemyClan = eventManager.getEnemyClan();
        if (enemyClan != null) {
            enemySign = iconFactory.build(eventManager.getEnemyClan()).getActor();
            // The icon's top-right corner sits 16 scaled units from the content's top and right
            // edges; at scale 1 that is x = 288, y = 96. In the tie view it stays fully opaque.
            enemySign.setPosition(content.getWidth() - scaleHelper.scale(16), content.getHeight() - scaleHelper.scale(16),
                    Align.topRight);
            content.addActor(enemySign);

            enemySign.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The clan captured here is the one read on this call, so the click still
                    // opens it after the event manager moves on.
                    ClansCore.getInstance().getSheetManager().showClan(enemyClan);
                }
            });
        }

        if (playerSign != null) {
            playerSign.remove();
            playerSign = null;
        }

        Clan playerClan = eventManager.getPlayerClan();
        if (playerClan != null) {
            playerSign = iconFactory.build(eventManager.getPlayerClan()).getActor();
            // The player icon is anchored 76 units in from the right, 60 units left of the enemy
            // anchor; at scale 1 that is x = 228.
            playerSign.setPosition(content.getWidth() - scaleHelper.scale(76), content.getHeight() - scaleHelper.scale(16),
                    Align.topRight);
            content.addActor(playerSign);

            playerSign.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    ClansCore.getInstance().getSheetManager().showClan(playerClan);
                }
            });
        }
    }

    /**
     * A tie uses the same reward button action as a win: it opens the battle details sheet.
     */
    private void onGrabButtonClick() {
        ClansCore.getInstance().getSheetManager().showBattleDetails();
    }
}
