/*
 * Builds a full-screen alert with a grey backdrop, the spinner in the middle, an info panel and a
 * kilometres counter in the top right, and a close button in the top left. The constructor adds
 * children in drawing order, so the close button, added last, draws on top. applySafeArea later
 * moves the three corner widgets inward by the safe-area insets. startWork registers the alert
 * with UIStack, and both close paths shown here, the button and the info panel, go through
 * closeRequest, which releases it.
 */
package com.torromex.digga.controller.actors.alerts.spinner;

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
import com.torromex.digga.controller.music.SoundType;

public class AlertSpinnerController extends AlertController implements ISafeAreaSlave {

    private SpinnerController spinnerController;
    private CommonInfoPanelController commonInfoController;
    private KilometersCounterController counterController;

    private Button closeButton;

    /**
     * Assigned before createFortuneWheelController and createTopPart run, because both read it to
     * build their children.
     */
    private AssetManager assetManager;

    public AlertSpinnerController(AlertContainerController controller, final AssetManager assetManager) {
        super(controller);

        this.assetManager = assetManager;

        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Added first so it sits under every other child; fill-parent makes it cover the whole
        // alert.
        Image fullSizeGreyBackground = new Image(TextureHelper.fromColor(0xB3));
        fullSizeGreyBackground.setFillParent(true);
        addActor(fullSizeGreyBackground);

        // The spinner is created before the top part so the info panel and counter draw above it.
        createFortuneWheelController();
        createTopPart(defaultAtlas);

        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(defaultAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        float padding = ScaleHelper.scale(10);
        // This first position ignores insets; applySafeArea recomputes it with the same 10-unit
        // scaled padding plus the left and top insets.
        closeButton.setPosition(padding, getHeight() - padding, Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(closeButton);
    }

    // <editor-fold desc="ISafeAreaSlave">
    @Override
    public void applySafeArea(SafeArea safeArea) {
        float padding = ScaleHelper.scale(10);
        closeButton.setPosition(padding + safeArea.left, getHeight() - padding - safeArea.top, Align.topLeft);
        // For example, with a right inset of 30 and a top inset of 40, the panel's top-right
        // corner sits 30 left of and 40 below the alert's top-right corner.
        commonInfoController.setPosition(getWidth() - safeArea.right, getHeight() - safeArea.top, Align.topRight);
        // Here the counter is also kept 9 scaled units in from the right edge, besides the right
        // inset.
        counterController.setPosition(getWidth() - ScaleHelper.scale(9) - safeArea.right,
                getHeight() - ScaleHelper.scale(42) - safeArea.top, Align.topRight);
    }
    // </editor-fold>

    // <editor-fold desc="Overrides">
    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.SpinnerAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Pairs with the UIStack.onOpen call in startWork, so each opening of this alert is
        // matched by a close.
        UIStack.controllerClosed();
    }

    @Override
    protected void updateView() {
        // do nothing
    }
    // </editor-fold>

    private void createTopPart(TextureAtlas defaultAtlas) {
        commonInfoController = new CommonInfoPanelController(assetManager);
        commonInfoController.setPosition(getWidth(), getHeight(), Align.topRight);
        addActor(commonInfoController);
        commonInfoController.forceUpdateViews();
        // Closing from the info panel goes through closeRequest too, so the UIStack bookkeeping
        // still runs.
        commonInfoController.setCloseCurrentWindow(this::closeRequest);

        counterController = new KilometersCounterController(assetManager);
        // Right-aligned with the panel, 42 scaled units below the alert's top edge.
        counterController.setPosition(getWidth(), getHeight() - ScaleHelper.scale(42), Align.topRight);
        addActor(counterController);
    }

    private void createFortuneWheelController() {
        spinnerController = new SpinnerController(getWidth(), getHeight(), assetManager);
        addActor(spinnerController);
    }

}
