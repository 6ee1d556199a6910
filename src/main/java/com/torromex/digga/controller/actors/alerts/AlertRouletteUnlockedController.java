/*
 * Shows a full-screen tutorial page that announces the roulette: illustrations, a wrapped message
 * and a next button with a glare overlay. The roulette actor is not built here; updateView takes
 * it from the alert info under AlertInfo.actor.key and puts it on the page. Clicking it asks the
 * alert manager for the fortune-wheel alert, then closes. Both ways out run closeRequest, which
 * resets the interstitial timer, reports the tutorial step and pops the UIStack entry pushed in
 * startWork. onBackPressed returns true and does not close anything.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.PressListener;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ActorGlare;
import com.torromex.digga.view.ArealButton;

public class AlertRouletteUnlockedController extends AlertController {

    private TextButton nextButton;
    /**
     * A sibling drawn above nextButton rather than a child of it, so the button's listener shows
     * and hides it by hand.
     */
    private ActorGlare glare;
    private Label buttonText;

    private Group welcomePage;
    private Image fillingColor;

    private ArealButton roulette;

    private AssetManager assetManager;

    public AlertRouletteUnlockedController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        this.assetManager = assetManager;
        // Sized first, because the page and every position are derived from getWidth and
        // getHeight.
        setSize(container.getWidth(), container.getHeight());
        createViews(assetManager);
    }

    @Override
    public void startWork() {
        super.startWork();
        // Paired with UIStack.controllerClosed in closeRequest.
        UIStack.onOpen(UIStack.Controller.RouletteTutorial);
    }

    @Override
    protected void updateView() {
        // The value stored under AlertInfo.actor.key must be an ArealButton, or this cast throws
        // ClassCastException.
        roulette = (ArealButton) getAlert().alertInfo.get(AlertInfo.actor.key);
        // Align.bottomRight puts the roulette's bottom-right corner 53 units beyond the page's
        // right edge and 175 units up.
        roulette.setPosition(welcomePage.getWidth() + ScaleHelper.scale(53), ScaleHelper.scale(175), Align.bottomRight);
        roulette.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The fortune-wheel alert is requested first, then this alert closes, which also
                // runs the bookkeeping in closeRequest.
                CoreManager.getInstance().getAlertManager().showFortuneWheelAlert();
                closeRequest();
            }
        });
        welcomePage.addActor(roulette);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // Runs after the base close on both paths: the next button and the roulette click.
        CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("ROULETTE_OPENED");
        // Pops the entry pushed in startWork.
        UIStack.controllerClosed();
    }

    private void onButtonClick() {
        closeRequest();
    }

    private void createViews(AssetManager aManager) {
        createWelcomePage(aManager);
        // The default pack holds the button patches; the illustration regions come from the ALERTS
        // pack.
        TextureAtlas atlas = aManager.get(TextureHelper.getDefaultSpritePackPath());
        createButton(atlas);
    }

    private void createWelcomePage(AssetManager aManager) {
        welcomePage = new Group();
        // Full alert size, so the tinted fill covers the whole alert.
        welcomePage.setSize(getWidth(), getHeight());
        addActor(welcomePage);

        //bg
        fillingColor = new Image(TextureHelper.fromColor(new Color(1397375469)));
        fillingColor.setFillParent(true);
        welcomePage.addActor(fillingColor);

        //scope
        Image drilla = new Image(TextureHelper.findRegion(aManager, TextureHelper.SpritePack.ALERTS, "tutorial_drill"));
        ScaleHelper.setSize(drilla, 611, 316);
        // Placed 30 units right of centre and 145 up, at alpha 0.77, so it shows slightly faded
        // behind the figure.
        drilla.setPosition(getWidth() / 2 + ScaleHelper.scale(30), ScaleHelper.scale(145), Align.bottom);
        drilla.getColor().set(1, 1, 1, 0.77f);
        welcomePage.addActor(drilla);

        //man
        Image man = new Image(TextureHelper.findRegion(aManager, TextureHelper.SpritePack.ALERTS, "tutorial_man"));
        ScaleHelper.setSize(man, 372, 457);
        man.setPosition(welcomePage.getWidth() / 2 + ScaleHelper.scale(4), ScaleHelper.scale(45), Align.bottom);
        // With the origin at the centre, -2 turns the figure 2 degrees clockwise about its middle.
        man.setOrigin(Align.center);
        man.setRotation(-2);
        welcomePage.addActor(man);

        //back shadow
        Image shadow = new Image(TextureHelper.createPatch(aManager, TextureHelper.SpritePack.ALERTS, "tutorial_shadow"));
        // Added after the figures, so it draws over their lower part; it sits at the page's bottom
        // and is 284 units tall.
        shadow.setSize(getWidth(), ScaleHelper.scale(284));
        welcomePage.addActor(shadow);

        //label
        Label label = new Label(LocalizationManager.get("ALERT_ROULETTE_UNLOCKED"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(-304102401)));
        ScaleHelper.setFontScale(label, 14);
        // Wrap needs a width before pack so the preferred height counts the wrapped lines.
        label.setWrap(true);
        label.setWidth(welcomePage.getWidth() * 0.75f);
        label.setAlignment(Align.center);
        label.pack();
        // pack resets the width to the preferred width, so 75 % is set again; on a 1000-unit-wide
        // page the text wraps at 750.
        label.setWidth(welcomePage.getWidth() * 0.75f);

        label.setPosition(welcomePage.getWidth() / 2, ScaleHelper.scale(85), Align.bottom);
        welcomePage.addActor(label);
    }

    private void createButton(TextureAtlas mainAtlas) {
        // button
        NinePatch patchNormal = TextureHelper.scaleNinePatch(new NinePatch(mainAtlas.findRegion("button_buy_active"), 50, 50, 0, 0));

        TextButton.TextButtonStyle blackStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patchNormal),
                new NinePatchDrawable(patchNormal).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(patchNormal),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );

        NinePatch patchDisabled = TextureHelper.scaleNinePatch(new NinePatch(mainAtlas.findRegion("button_buy_inactive"), 50, 50, 0, 0));
        // The disabled look uses the inactive patch, tinted with the same packed colour as the
        // disabled font.
        blackStyle.disabled = (new NinePatchDrawable(patchDisabled).tint(new Color(-1803061249)));

        blackStyle.disabledFontColor = new Color(-1803061249);
        blackStyle.fontColor = Color.WHITE;

        nextButton = new TextButton(LocalizationManager.get("ALERT_TUTORIAL_DRILLA_SETUP_BUTTON_NEXT"), blackStyle);
        ScaleHelper.setSize(nextButton, 240, 55);
        nextButton.center();
        buttonText = nextButton.getLabel();
        ScaleHelper.setFontScale(buttonText, 16);
        buttonText.pack();
        // Raises the text by 4 units; the glare gets the same 4-unit lift below.
        nextButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        nextButton.addListener(new PressListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Hidden for the length of the press; touchUp shows it again.
                glare.setVisible(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                glare.setVisible(true);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
                nextButton.setVisible(false);
                glare.setVisible(false);
            }
        });
        nextButton.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);

        glare = new ActorGlare();
        // 10 units narrower and 12 shorter than the button, centred on it and lifted 4 units to
        // match the label padding.
        glare.setSize(nextButton.getWidth() - ScaleHelper.scale(10), nextButton.getHeight() - ScaleHelper.scale(12));
        glare.setPosition(nextButton.getX(Align.center), nextButton.getY(Align.center) + ScaleHelper.scale(4), Align.center);

        // Must follow setPosition, because the glare's position is read from the button; added
        // after it so the glare draws on top.
        addActor(nextButton);
        addActor(glare);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
