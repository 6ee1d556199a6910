/*
 * Shows a full-screen golden era alert with a picture, title and description at the top, and a
 * coin stack, a row of arrows, a row of blueprint icons and a confirm button at the bottom. On
 * open, startWork starts a ten-second countdown unless the golden era is already passed. While it
 * runs, act shows the remaining seconds on the confirm button and keeps the button disabled.
 * Confirming accepts the golden era and closes; closeRequest then runs the runnable that
 * updateView took from the alert info and tells UIStack the controller closed. Layout depends on
 * the safe area and is redone by pack whenever a new one is applied.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.BluePrintIcon;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * Alert controller with info about the golden era and its free recipes.
 */

public class AlertGoldenEraController extends AlertController implements ISafeAreaSlave {

    /**
     * Countdown length in seconds, reduced by frame deltas in act; only used while the golden era
     * has not been passed.
     */
    private static final float TIME_TO_READ = 10;

    /**
     * Starts with no insets so the pack call at the end of createViews can run before
     * applySafeArea is ever called.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private AssetManager assetManager;

    private Image goldenEraImage;
    private Label title;
    private Label description;

    private TintFixedSizeButton closeButton;
    private Button okButton;
    private Label buttonText;
    private HorizontalGroup blueprints;
    private HorizontalGroup arrows;
    private Image coinsStack;

    /**
     * Taken from the alert info in updateView and run after each close request; stays null when
     * the info holds no block entry.
     */
    private Runnable onCloseRunnable;

    //seconds to read
    private float timer;

    /**
     * The container must already have its final size, since every view is laid out against it. The
     * close button is shown only once the golden era has been passed, and that visibility also
     * decides what onBackPressed does.
     */
    public AlertGoldenEraController(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        this.assetManager = assetManager;
        setSize(containerController.getWidth(), containerController.getHeight());
        createViews();
        closeButton.setVisible(CoreManager.getInstance().getGameManager().getState().isGoldenEraPassed());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A timer of zero or below means no countdown is running, so the label and button are left
        // untouched.
        if (timer > 0) {
            timer -= delta;

            // Only the frame that takes the timer to zero or below re-enables the button and
            // restores its text; later frames skip the whole block.
            if (timer <= 0) {
                okButton.setDisabled(false);
                buttonText.setText(LocalizationManager.get("GOLDEN_ERA_ALERT_BUTTON"));
            } else {
                // Shows whole seconds left, rounded up: a timer of 9.4 gives 10 and 0.3 gives 1,
                // so the label never reads 0 before switching to the button text.
                buttonText.setText(String.valueOf(((int) timer) + 1));
                okButton.setDisabled(true);
            }
        }
    }

    @Override
    protected void updateView() {
        // The cast assumes the block entry holds a Runnable; a value of any other type would throw
        // here.
        if (getAlert().alertInfo.containsKey(AlertInfo.block.key)) {
            onCloseRunnable = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
        }
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        pack();
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.GoldenEraAlert);
        boolean passed = CoreManager.getInstance().getGameManager().getState().isGoldenEraPassed();
        // A passed era gets -1, so act skips the countdown and the button is enabled at once;
        // otherwise the button starts disabled for TIME_TO_READ seconds.
        timer = passed ? -1 : TIME_TO_READ;
        okButton.setDisabled(!passed);
    }

    @Override
    public boolean onBackPressed() {
        // With the close button hidden, the back press is reported as not handled and the base
        // back handling is skipped.
        if (!closeButton.isVisible()) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // Order is base close first, then the stored callback, then the UIStack notice.
        DelegateHelper.run(onCloseRunnable);
        UIStack.controllerClosed();
    }

    /**
     * Re-position all views.
     */
    private void pack() {
        // Two stacks are built. The close button, picture, title and description hang from the top
        // edge minus the top inset. The button, blueprints, arrows and coins rise from the bottom
        // inset. Each view is placed from the one before it, so the order of these calls must be
        // kept.
        closeButton.setPosition(ScaleHelper.scale(10),
                getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);

        // The picture's top sits 40 scaled units above the screen's top edge, so part of it lies
        // off screen.
        goldenEraImage.setPosition(getWidth() / 2, getHeight() + ScaleHelper.scale(40) - safeArea.top, Align.top);
        title.setPosition(getWidth() / 2, goldenEraImage.getTop() - ScaleHelper.scale(270), Align.top);

        description.setWidth(getWidth() * 0.75f);
        description.pack();
        // pack recomputes the label size from its text and can change the width, so the 75% width
        // is set again to keep the wrap width used for drawing.
        description.setWidth(getWidth() * 0.75f);
        description.setPosition(title.getX(Align.center), title.getY() - ScaleHelper.scale(10), Align.top);

        okButton.setPosition(getWidth()  / 2, safeArea.bottom + ScaleHelper.scale(20), Align.bottom);
        blueprints.setPosition(getWidth()  / 2, okButton.getTop() + ScaleHelper.scale(20), Align.bottom);
        arrows.setPosition(blueprints.getX(Align.center), blueprints.getTop() + ScaleHelper.scale(10), Align.bottom);
        coinsStack.setPosition(getWidth()  / 2, arrows.getTop() + ScaleHelper.scale(10), Align.bottom);
    }

    private void createViews() {
        //background
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setColor(new Color(0x3b2c24ff));
        background.setFillParent(true);
        addActor(background);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        //golden era picture
        goldenEraImage = new Image(atlas.findRegion("golden_era_image"));
        ScaleHelper.setSize(goldenEraImage, 320, 350);
        addActor(goldenEraImage);

        //title
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        title = new Label(LocalizationManager.get("GOLDEN_ERA_ALERT_TITLE"), titleStyle);
        ScaleHelper.setFontScale(title, 25);
        title.setAlignment(Align.top);
        title.pack();
        addActor(title);

        //description
        Label.LabelStyle descStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                new Color(0xeddfc3ff));
        description = new Label(
                LocalizationManager.get("GOLDEN_ERA_ALERT_DESCRIPTION"),
                descStyle
        );
        ScaleHelper.setFontScale(description, 14f);
        description.setAlignment(Align.top);
        description.setWrap(true);
        description.pack();
        addActor(description);

        //okButton
        okButton = createGreenButton(
                atlas,
                LocalizationManager.get("GOLDEN_ERA_ALERT_BUTTON")
        );
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The tap sound plays even while the button is disabled; this check then stops the
                // accept and the close.
                if(okButton.isDisabled()){
                    return;
                }
                // The era is accepted in the game state before closeRequest runs the stored
                // callback.
                CoreManager.getInstance().getGameManager().acceptGoldenEra();
                closeRequest();
            }
        });
        addActor(okButton);

        //blue prints
        blueprints = createBlueprints(assetManager);
        addActor(blueprints);

        //arrows
        arrows = createArrows(atlas);
        addActor(arrows);

        //coins Stack
        coinsStack = new Image(atlas.findRegion("gold_coins_stack"));
        ScaleHelper.setSize(coinsStack, 85, 49);
        addActor(coinsStack);

        //close button
        createCloseButton();

        // Runs here with SafeArea.NONE; applySafeArea repeats it with the real insets.
        pack();
    }

    /**
     * Builds a plain Button holding one label cell and stores that label in buttonText, which act
     * later rewrites, so this must run before any countdown starts.
     */
    private Button createGreenButton(TextureAtlas atlas, String text) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = Color.WHITE;
        style.disabledFontColor = new Color(0xe4e0d3ff);
        // The 50-pixel left and right borders stay unstretched and there are no top or bottom
        // borders. The scale makes the patch's total height equal 57 scaled units, and the same
        // scale is applied to the disabled patch so both states match in size.
        NinePatch base = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), base.getTotalHeight());
        base.scale(scale, scale);
        style.up = new NinePatchDrawable(base);

        NinePatch disabledBase = new NinePatch(atlas.findRegion("button_buy_inactive"), 50, 50, 0, 0);
        disabledBase.scale(scale, scale);
        style.disabled = new NinePatchDrawable(disabledBase);

        Button result = new Button(style);
        result.center();
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        buttonText = new Label(text, titleStyle);
        buttonText.setFontScale(ScaleHelper.scaleFont(16));
        result.add(buttonText).padBottom(ScaleHelper.scale(5)).spaceRight(ScaleHelper.scale(10));
        result.setSize(ScaleHelper.scale(254), ScaleHelper.scale(57));
        return result;
    }

    private HorizontalGroup createArrows(TextureAtlas atlas) {
        HorizontalGroup result = new HorizontalGroup();
        result.space(ScaleHelper.scale(6));
        // Always ten arrows, independent of the number of blueprints.
        for (int i = 0; i < 10; i++) {
            Image arrow = new Image(atlas.findRegion("down_arrow"));
            ScaleHelper.setSize(arrow, 14, 14);
            result.addActor(arrow);
        }
        result.pack();
        return result;
    }

    private HorizontalGroup createBlueprints(AssetManager assetManager) {
        HorizontalGroup result = new HorizontalGroup();
        result.space(ScaleHelper.scale(8));

        // Before the era is passed, the count is set to the full recipe count so no icon gets
        // checked; after it, only the available free recipes stay unchecked.
        int lockedCount = CoreManager.getInstance().getGameManager().getState().getAvailableFreeRecipes();
        if (!CoreManager.getInstance().getGameManager().getState().isGoldenEraPassed()) {
            lockedCount = GameConfiguration.getInstance().getGoldenEraData().getFreeRecipesCount();
        }

        for (int i = 0; i < GameConfiguration.getInstance().getGoldenEraData().getFreeRecipesCount(); i++) {
            BluePrintIcon image = new BluePrintIcon(assetManager);
            // The first lockedCount icons stay unchecked and the rest are checked: with 5 recipes
            // and 2 available, the icons come out unchecked, unchecked, checked, checked, checked.
            if (lockedCount <= 0) {
                image.setChecked(true);
            }
            lockedCount--;
            result.addActor(image);
        }

        // reverse makes the group lay out its children last to first, so that example row shows
        // checked, checked, checked, unchecked, unchecked from left to right.
        result.reverse();
        result.pack();
        return result;
    }

    private void createCloseButton() {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Closing this way skips acceptGoldenEra, but the stored callback still runs
                // through closeRequest.
                closeRequest();
            }
        });
        addActor(closeButton);
    }

}
