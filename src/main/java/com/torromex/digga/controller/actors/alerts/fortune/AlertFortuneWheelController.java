/*
 * Full-screen alert that hosts the fortune wheel, an info panel, a kilometers counter and a close
 * button over a solid background. The wheel's listener blocks closing while a spin runs. Once the
 * game manager accepts the outcome, it refreshes the disabled outcomes, unblocks closing and
 * closes the alert itself when no outcome is left enabled. A subscription to the roulette recipe
 * event stores the latest recipe. On close, a stored recipe is crafted, its part is installed into
 * the digger, the game is saved and a before/after digger alert is shown.
 */
package com.torromex.digga.controller.actors.alerts.fortune;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.CommonInfoPanelController;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.kilometerCounter.KilometersCounterController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.fortune.controller.FortuneWheelController;

import java.util.ArrayList;

public class AlertFortuneWheelController extends AlertController implements ISafeAreaSlave {
    private KilometersCounterController counterController;
    private CommonInfoPanelController commonInfoController;

    private FortuneWheelController wheelController;
    /**
     * Created at field initialization so it already exists when the constructor hands it to the
     * wheel in createFortuneWheelController.
     */
    private FortuneWheelController.FortuneWheelControllerListener wheelListener = new WheelListener();

    /**
     * True while a spin runs. closeRequest returns at once while it is set, and setCloseBlocked
     * hides the close button for the same span.
     */
    private boolean closeBlocked;
    private AssetManager assetManager;

    private Button closeButton;
    /**
     * Latest recipe published by the roulette recipe event. When non-null at close, it is crafted
     * and installed by closeRequest.
     */
    private Recipe recipe;

    public AlertFortuneWheelController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);
        this.assetManager = assetManager;

        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Added first, so it draws behind the wheel, the top part and the close button.
        Image background = new Image(TextureHelper.fromColor(179));
        background.setFillParent(true);
        addActor(background);

        // The wheel is added before the top part and the close button, so scene2d draws those over
        // it.
        createFortuneWheelController();
        createTopPart(atlas);

        // Each published recipe overwrites the field, so only the most recent one is applied at
        // close.
        CoreManager.getInstance().getGameManager()
                .getRouletteRecipeEvent()
                .subscribe(recipe -> AlertFortuneWheelController.this.recipe = recipe);

        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55f, 55f);
        // Starting position ignores insets; applySafeArea later moves the button inward by the
        // left and top insets.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(closeButton);

        // Registers this screen with UIStack; closeRequest pairs it with UIStack.controllerClosed.
        UIStack.onOpen(UIStack.Controller.FortuneWheelScreen);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Every element keeps its base offset and is shifted in by the insets. For example, with a
        // top inset of 20 the counter's top edge sits at height - scale(42) - 20.
        commonInfoController.setPosition(getWidth() - safeArea.right, getHeight() - safeArea.top, Align.topRight);
        counterController.setPosition(
            getWidth() - safeArea.right - ScaleHelper.scale(8), getHeight() - ScaleHelper.scale(42) - safeArea.top, Align.topRight);
        wheelController.setSafeArea(safeArea.left, safeArea.right, safeArea.top, safeArea.bottom);
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    private void createTopPart(TextureAtlas atlas) {
        commonInfoController = new CommonInfoPanelController(assetManager);
        commonInfoController.setPosition(getWidth(), getHeight(), Align.topRight);
        addActor(commonInfoController);

        // Forces the panel to fill its views right away instead of waiting for a later refresh.
        commonInfoController.forceUpdateViews();
        // The panel's own close action goes through closeRequest, so it is also ignored during a
        // spin.
        commonInfoController.setCloseCurrentWindow(this::closeRequest);

        counterController = new KilometersCounterController(assetManager);
        // Top-right anchored 8 scaled units in from the right edge and 42 down from the top.
        // applySafeArea keeps these offsets.
        counterController.setPosition(getWidth() - ScaleHelper.scale(8), getHeight() - ScaleHelper.scale(42), Align.topRight);
        addActor(counterController);
    }

    private void createFortuneWheelController() {
        // Given the full alert size and the alert sprite pack; wheelListener receives the spin
        // start and finish events.
        wheelController = new InnerFortuneWheelController(
                getWidth(),
                getHeight(),
                assetManager.get(TextureHelper.getAlertSpritePackPath()),
                wheelListener
        );
        addActor(wheelController);
    }

    @Override
    public void dispose() {
        super.dispose();

        // The info panel is disposed explicitly after the base class cleanup.
        commonInfoController.dispose();
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void closeRequest() {
        // Ignores every close request while a spin is in progress.
        if (closeBlocked) return;

        // A rewarded wheel resets the interstitial timer once, and the flag is cleared so the next
        // close does not repeat it.
        if (wheelController.isRewarded()) {
            CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
            wheelController.setRewarded(false);
        }

        // The alert starts closing before the recipe is applied, so the digger alert requested
        // below opens after this one.
        super.closeRequest();
        if (recipe != null) {
            // Snapshots the parts list and the statistics before installing, so the digger alert
            // can compare the before and after states.
            ArrayList oldParts = new ArrayList<>(CoreManager.getInstance().getGameManager().getState().getDigger().getParts());
            DiggerStatistic beforeStatistics = DiggerStatistic.from(CoreManager.getInstance().getGameManager().getState().getDigger());

            recipe.makeCrafted();
            CoreManager.getInstance().getGameManager().getState().getDigger().installPart(recipe.getPart());

            ArrayList newParts = new ArrayList<>(CoreManager.getInstance().getGameManager().getState().getDigger().getParts());

            // Saves after the part is installed, so the crafted recipe and the new part are
            // persisted together.
            CoreManager.getInstance().save();

            CoreManager.getInstance().getAlertManager().showDiggerAlert(oldParts, newParts, beforeStatistics, true);
            CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
        }

        // Runs on every close that passes the spin block, whether or not a recipe was stored.
        CoreManager.getInstance()
                .getFortuneManager()
                .onFortuneClosed();
        UIStack.controllerClosed();
    }

    /**
     * Keeps the blocking flag and the close button's visibility in step.
     */
    private void setCloseBlocked(boolean closeBlocked) {
        this.closeBlocked = closeBlocked;
        closeButton.setVisible(!closeBlocked);
    }

    private class WheelListener implements FortuneWheelController.FortuneWheelControllerListener {
        @Override
        public void fortuneWheelStartSpin() {
            setCloseBlocked(true);

            // The info panel stays hidden for the whole spin and is shown again in
            // fortuneWheelFinishSpin.
            commonInfoController.setVisible(false);
        }
        @Override
        public void fortuneWheelFinishSpin() {
            // The loader stays up until the acceptance callback below removes this requester.
            Loader.getInstance().addRequester(AlertFortuneWheelController.this);

            CoreManager coreManager = CoreManager.getInstance();

            // Restore visibility of the common info panel
            commonInfoController.setVisible(true);

            // Accept the wheel outcome and process it
            coreManager.getGameManager().acceptFortuneWheelOutcome(() -> {
                // The callback first clears the loader, then refreshes the disabled outcomes and
                // unblocks closing, so the wheel is current before the player can leave.
                Loader.getInstance().removeRequester(AlertFortuneWheelController.this);

                wheelController.updateDisabledOutcomes();
                setCloseBlocked(false);

                // With no enabled outcome left, the alert closes itself. A spinner alert follows
                // only when the easters manager allows it.
                if (!coreManager.getFortuneManager().isHasEnabledOutcomes()) {
                    closeRequest();
                    if (coreManager.getEastersManager().canShowFortuneSpinner()) {
                        coreManager.getAlertManager().showSpinnerAlert();
                    }
                }
            });
        }
    }
}
