/*
 * Shows the banner for a battle event that ended in a win. It is a green strip across the screen
 * with a fixed-size centred group that holds a reward button, a wrapped title and two clan icons.
 * The constructor reads helpers from the ClansCore singleton and builds the parts that never
 * change. updateView must then be called to place the clan icons, and it does nothing unless the
 * event manager is in the Winner state. The button opens the battle details sheet, and each icon
 * opens its own clan's sheet.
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

public class ClanWinnerView extends Group {
    /**
     * HEIGHT and WIDTH are unscaled design units for the content group. The outer view uses the
     * scaled HEIGHT but takes its width from the game width.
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

    public ClanWinnerView() {
        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        iconFactory = ClansCore.getInstance().getIconFactory();
        // The view spans 95% of the game width, so it can be wider or narrower than the content.
        // Its height always equals the content's scaled height.
        setSize(scaleHelper.getGameWidth() * 0.95f, scaleHelper.scale(HEIGHT));

        createViews();
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        Image bgImage = new Image(textureHelper.white());
        // The tinted white texture covers the whole view and forms the green background behind the
        // content.
        bgImage.setSize(getWidth(), getHeight());
        bgImage.setColor(BACKGROUND_COLOR);
        addActor(bgImage);

        content = new Group();
        scaleHelper.setSize(content, WIDTH, HEIGHT);
        // Content height equals view height, so centring leaves content at y = 0 and only shifts
        // it sideways. For example, at scale 1 a 400-wide view puts the 304-wide content at x =
        // 48.
        content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(content);

        // The same nine-patch serves as the up, down and checked drawable, so the button looks the
        // same when pressed.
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
        // pack runs after the font scale is set, so the button is sized to the scaled text.
        grabButton.pack();
        // The negative y puts the button's bottom 8 scaled units below the content's bottom, which
        // is also the view's bottom edge.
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
        Label winnerText = new Label(l10nHelper.get("CLANS_BATTLE_EVENT_WINNER_TITLE"), labelStyle);
        winnerText.setFontScale(scaleHelper.scaleFont(18));
        winnerText.setWrap(true);
        winnerText.setAlignment(Align.center, Align.center);
        // With wrap on, pack fits the height to the text wrapped at this width but also changes
        // the width. That is why the width is set again after pack.
        winnerText.setWidth(scaleHelper.scale(140));
        winnerText.pack();
        winnerText.setWidth(scaleHelper.scale(140));
        // The title is centred over the button's centre, and its top hangs 16 scaled units below
        // the content's top.
        winnerText.setPosition(
                grabButton.getX(Align.center),
                content.getHeight() - scaleHelper.scale(16),
                Align.top
        );
        content.addActor(winnerText);

        ClansCore.getInstance().getEventManager();

    }

    /**
     * The constructor places no icons; each call builds them again from the event manager's
     * current clans.
     */
    public void updateView() {
        EventManager eventManager = ClansCore.getInstance().getEventManager();
        // In any state other than Winner the method returns early, and icons from an earlier call
        // stay in place.
        if (eventManager.getState() != EventManager.EventState.Winner) return;

        // The old icon is removed first so that repeated calls do not stack actors in content.
        if (enemySign != null) {
            enemySign.remove();
            enemySign = null;
        }

        Clan enemyClan = eventManager.getEnemyClan();
        if (enemyClan != null) {
            enemySign = iconFactory.build(eventManager.getEnemyClan()).getActor();
            // The icon's top-right corner sits 16 scaled units in from the content's top-right
            // corner; at scale 1 that is x = 288, y = 96.
            enemySign.setPosition(content.getWidth() - scaleHelper.scale(16), content.getHeight() - scaleHelper.scale(16),
                    Align.topRight);
            content.addActor(enemySign);

            // The enemy icon is drawn at 20% opacity, while the player icon keeps full opacity.
            enemySign.getColor().a = 0.2f;
            enemySign.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The listener holds the clan read on this call, so a click opens that clan
                    // even if the event manager's clans change later.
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
            // The player icon is anchored 76 units in from the right edge, which is 60 units left
            // of the enemy anchor; at scale 1 that is x = 228.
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
     * The reward button only opens the battle details sheet; nothing is granted in this method.
     */
    private void onGrabButtonClick() {
        ClansCore.getInstance().getSheetManager().showBattleDetails();
    }
}
