/*
 * Shows the panel for a lost clan battle: a full-width tinted background with a fixed-size content
 * group centred on it, holding a wrapped title, an accept button and the two clan signs. The
 * constructor builds the static parts once. updateView, only while the event is in the Loser
 * state, swaps in fresh signs for the enemy and player clans. The accept button and each sign open
 * sheets through the ClansCore sheet manager.
 */
package com.torromex.clanplatform.ui.view.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class ClanLoserView extends Group {

    private static final float HEIGHT = 112;
    private static final float WIDTH = 304;

    private static final Color BACKGROUND_COLOR = new Color(0xe64b3cff);

    /**
     * Centred block of design size WIDTH by HEIGHT that holds the button, title and signs, so
     * their layout does not stretch with the bar's width.
     */
    private Group content;

    private FontManager fontManager;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    private CrossPlatformIconFactory iconFactory;

    /**
     * Signs currently inside content, kept so updateView can remove them before adding new ones.
     */
    private Actor playerSign;
    private Actor enemySign;

    public ClanLoserView() {
        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        iconFactory = ClansCore.getInstance().getIconFactory();

        setSize(scaleHelper.getGameWidth() * 0.95f, scaleHelper.scale(HEIGHT));
        createViews();
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager()
                .getHelperProvider().getTextureHelper();

        Image background = new Image(textureHelper.white());
        background.setSize(getWidth(), getHeight());
        background.setColor(BACKGROUND_COLOR);
        addActor(background);

        content = new Group();
        scaleHelper.setSize(content, WIDTH, HEIGHT);
        content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(content);

        TextureAtlas atlas = textureHelper.getDefaultAtlas();

        NinePatchDrawable buttonBg = new NinePatchDrawable(atlas.createPatch("red_button_bg"));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(buttonBg, buttonBg,
                buttonBg, fontManager.get(FontManager.Font.MuseoSansCyrl_900));

        TextButton acceptButton = new TextButton(l10nHelper.get("CLANS_BATTLE_EVENT_LOSE_ACCEPT"), style);
        Label buttonLabel = acceptButton.getLabel();
        buttonLabel.setFontScale(scaleHelper.scaleFont(12));
        buttonLabel.setColor(Color.WHITE);
        acceptButton.pack();
        // The fixed 140 by 32 size replaces whatever pack computed.
        scaleHelper.setSize(acceptButton, 140, 32);
        acceptButton.setPosition(scaleHelper.scale(16), scaleHelper.scale(14));
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onAcceptButtonClick();
            }
        });
        content.addActor(acceptButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        Label titleLabel = new Label(l10nHelper.get("CLANS_BATTLE_EVENT_LOSER_TITLE"), labelStyle);
        titleLabel.setFontScale(scaleHelper.scaleFont(18));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center, Align.center);
        titleLabel.setWidth(scaleHelper.scale(140));
        // pack sizes the height from the text wrapped at 140 wide, and the width is set again
        // because pack can change it.
        titleLabel.pack();
        titleLabel.setWidth(scaleHelper.scale(140));
        // Centred horizontally over the button, with its top scale(16) below the top of content.
        titleLabel.setPosition(acceptButton.getX(Align.center), content.getHeight() - scaleHelper.scale(16), Align.top);
        content.addActor(titleLabel);
    }

    public void updateView() {
        EventManager eventManager = ClansCore.getInstance().getEventManager();

        if (eventManager.getState() != EventManager.EventState.Loser) {
            return;
        }

        // The old enemy sign is removed on every call, so a null enemy clan leaves no enemy sign.
        if (enemySign != null) {
            enemySign.remove();
            enemySign = null;
        }

        Clan enemyClan = eventManager.getEnemyClan();
        if (enemyClan != null) {
            enemySign = iconFactory.build(enemyClan).getActor();
            enemySign.setPosition(content.getWidth() - scaleHelper.scale(16),
                    content.getHeight() - scaleHelper.scale(16), Align.topRight);
            content.addActor(enemySign);

            enemySign.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    ClansCore.getInstance().getSheetManager().showClan(enemyClan);
                }
            });
        }

        Clan playerClan = eventManager.getPlayerClan();
        if (playerClan != null) {
            // The old player sign is removed only when a new player clan exists, so a null player
            // clan leaves the previous sign in place.
            if (playerSign != null) {
                playerSign.remove();
                playerSign = null;
            }

            playerSign = iconFactory.build(playerClan).getActor();
            // Both signs hang with their top-right corners scale(16) below the top of content, and
            // this one sits scale(60) left of the enemy sign's anchor.
            playerSign.setPosition(content.getWidth() - scaleHelper.scale(76),
                    content.getHeight() - scaleHelper.scale(16), Align.topRight);
            content.addActor(playerSign);

            // Fades the player's sign to 20% opacity by changing the alpha of the actor's own
            // colour.
            playerSign.getColor().a = 0.2f;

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
     * Shares its target with the battle bar's details button: both open the battle details sheet.
     */
    private void onAcceptButtonClick() {
        ClansCore.getInstance().getSheetManager().showBattleDetails();
    }

}
