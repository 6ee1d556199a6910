/*
 * Base for reward alerts: a tinted overlay over the whole container, a circular panel that
 * subclasses fill through two hooks, and a close button below it. The constructor builds every
 * view, so the hooks run before any subclass constructor body or field initializer. animateShowing
 * pops the circle in with a bounce, then fades in the close button and only then allows closing;
 * until that point back presses are swallowed. Both subclasses here call animateShowing at the end
 * of updateView.
 */
package com.torromex.digga.controller.actors.alerts.rewarding;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.localization.LocalizationManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

abstract class AlertRewardController extends AlertController {

    /**
     * Set after super() and before createViews, which reads it through getAssetManager to load
     * both sprite atlases.
     */
    private AssetManager assetManager;

    private Group mainPartGroup;
    private Button closeButton;

    /**
     * Becomes true only in the last step of the show animation; onBackPressed and the close button
     * both check it.
     */
    private boolean canClose = false;

    AlertRewardController(AlertContainerController parentController,
                          AssetManager assetManager) {
        super(parentController);
        // The size must be set before createViews, because the overlay and all centring below read
        // getWidth and getHeight.
        setSize(parentController.getWidth(), parentController.getHeight());
        this.assetManager = assetManager;
        createViews();
    }

    protected AssetManager getAssetManager() {
        return assetManager;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled, so nothing closes while the circle is
        // still animating in.
        return canClose ? super.onBackPressed() : true;
    }

    protected void animateShowing() {
        // Resets the start state on each call: the close button is fully transparent and the
        // circle is at scale 0 around its centre.
        closeButton.getColor().a = 0;
        mainPartGroup.setOrigin(Align.center);
        mainPartGroup.setScale(0);
        // Timing: a 0.2 s wait, a 0.4 s bounce to full size, then the run step, so the close
        // button starts its 0.2 s fade and closing is allowed 0.6 s after the call.
        mainPartGroup.addAction(sequence(delay(0.2f, scaleTo(1.0f, 1.0f, 0.4f, Interpolation.bounceOut)),
                run(() -> {
            closeButton.addAction(alpha(1.0f, 0.2f));
            canClose = true;
        })));
    }

    private void createViews() {
        Image greyFilling = new Image(TextureHelper.fromColor(0x6434BBFF));
        // The overlay colour is then shown at 70 percent opacity through the actor's colour alpha.
        greyFilling.getColor().a = 0.7f;
        greyFilling.setSize(getWidth(), getHeight());
        addActor(greyFilling);

        createMainPartViews(
                (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath()),
                (TextureAtlas) getAssetManager().get(TextureHelper.getAlertSpritePackPath()));
    }

    private void createMainPartViews(TextureAtlas defaultAtlas, TextureAtlas alertAtlas) {
        mainPartGroup = new Group();
        // A 240 by 240 scaled panel, centred horizontally with its bottom edge 179 scaled units
        // above the alert's bottom.
        ScaleHelper.setSize(mainPartGroup, 240, 240);
        mainPartGroup.setPosition(getWidth()/2, ScaleHelper.scale(179),
                Align.bottom);

        Image background = new Image(alertAtlas.findRegion("alert_circle_bg"));
        background.setColor(new Color(0x192C48FF));
        background.setFillParent(true);
        mainPartGroup.addActor(background);

        // The panel is attached before the hooks run, so subclass views go into a group that is
        // already part of the alert.
        addActor(mainPartGroup);

        createInCircleViews(mainPartGroup, defaultAtlas);

        createCloseButton(defaultAtlas);
    }

    private void createInCircleViews(Group parent, TextureAtlas atlas) {
        // Icons are created before labels, so labels draw on top wherever they overlap.
        createInCircleIconViews(parent, atlas);
        createInCircleLabels(parent);
    }

    protected abstract void createInCircleIconViews(Group parent, TextureAtlas atlas);
    protected abstract void createInCircleLabels(Group parent);

    private void createCloseButton(TextureAtlas atlas) {
        // A nine-patch that keeps 50 pixels at the left and right edges unstretched and stretches
        // the full height.
        final NinePatch blueButton50 = new NinePatch(
                atlas.findRegion("button_buy_active"),
                50, 50, 0, 0);
        // Chooses the scale that makes the patch's total height equal the 57-unit button height;
        // applying it on both axes keeps the unstretched edges in proportion.
        final float blueButtonScale = TextureHelper.calculateNinepatchScale(
                ScaleHelper.scale(57), blueButton50.getTotalHeight());
        blueButton50.scale(blueButtonScale, blueButtonScale);

        closeButton = new TintFixedSizeButton(new NinePatchDrawable(blueButton50));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicks go through onBackPressed, so the canClose check also guards the close
                // button while it is still fading in.
                onBackPressed();
            }
        });

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label label = new Label(LocalizationManager.get("RESET_ALERT_BUTTON"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(16));
        label.pack();

        // Width is 172 scaled units or the label width plus 12, whichever is larger; with a scale
        // of 1, a 150-wide label gives 172 and a 190-wide label gives 202.
        closeButton.setSize(
                Math.max(ScaleHelper.scale(172), label.getWidth() + ScaleHelper.scale(12)),
                ScaleHelper.scale(57));
        closeButton.setPosition(getWidth()/2, ScaleHelper.scale(96), Align.bottom);
        // The label is centred in the button but raised 3 scaled units above the true middle.
        label.setPosition(closeButton.getWidth()/2,
                closeButton.getHeight()/2 + ScaleHelper.scale(3),
                Align.center);
        closeButton.addActor(label);
        addActor(closeButton);
    }
}
