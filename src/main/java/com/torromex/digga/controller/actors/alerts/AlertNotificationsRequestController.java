/*
 * Shows a full-screen prompt asking the player to enable push notifications, with a dimmed
 * backdrop, title, details text, a "later" label and an enable button. The constructor sizes the
 * actor to the game area and then builds every view. onAlertSet takes an optional Runnable from
 * the alert's info map under AlertInfo.block.key. Enable plays a tap sound, runs that Runnable and
 * closes the alert, while "later" only closes it. startWork and closeRequest register and
 * unregister the alert with UIStack.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

public class AlertNotificationsRequestController extends AlertController {

    /**
     * Assigned only from alert info and passed unchanged to DelegateHelper.run, so it stays null
     * until an alert supplies a block entry.
     */
    private Runnable requestPermissionRunnable;
    private AssetManager assetManager;

    public AlertNotificationsRequestController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        this.assetManager = assetManager;

        // The size has to be set before createViews runs, because the title is centered on
        // getWidth()/2 and getHeight()/2 and every other view is placed relative to the title.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createViews();
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
        Map<String, Object> info = getAlert().alertInfo;
        // Without an info map, the stored runnable keeps whatever value it already had.
        if (info == null) return;

        if (info.containsKey(AlertInfo.block.key)) {
            // The cast throws ClassCastException if the block entry holds something other than a
            // Runnable.
            requestPermissionRunnable = (Runnable) info.get(AlertInfo.block.key);
        }
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Paired with UIStack.controllerClosed in closeRequest, so the stack records this alert
        // only while it is open.
        UIStack.onOpen(UIStack.Controller.PushPermissionAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    /**
     * Left empty because every view is built once in createViews from localized strings and
     * nothing depends on the alert's data.
     */
    @Override
    protected void updateView() {
    }

    private void onEnableButtonClick() {
        AudioHelper.playSound(SoundType.tap);
        // The runnable runs before closeRequest, so the permission request starts while this alert
        // is still registered in UIStack.
        DelegateHelper.run(requestPermissionRunnable);
        closeRequest();
    }

    private void onLaterTextClick() {
        closeRequest();
    }

    private void createViews() {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // BG
        Image background = new Image(TextureHelper.fromColor(0xB3));
        background.setFillParent(true);
        addActor(background);

        // Title
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        Label gettingTitle = new Label(LocalizationManager.get("ALERT_PUSH_TITLE"), titleLabelStyle);
        gettingTitle.setWrap(true);
        gettingTitle.setFontScale(ScaleHelper.scaleFont(24));
        gettingTitle.setWidth(ScaleHelper.scale(300));
        // pack uses the width set above to compute the wrapped height, but it can also change the
        // width, so the width is reset to 300 scaled units afterwards.
        gettingTitle.pack();
        gettingTitle.setWidth(ScaleHelper.scale(300));
        gettingTitle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        gettingTitle.setAlignment(Align.center, Align.center);
        addActor(gettingTitle);

        Label.LabelStyle textLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xBFB7B4FF));
        // Details
        Label detailsLabel = new Label(LocalizationManager.get("ALERT_PUSH_DETAILS"), textLabelStyle);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(16));
        detailsLabel.setWidth(ScaleHelper.scale(240));
        detailsLabel.setWrap(true);
        detailsLabel.pack();

        detailsLabel.setWidth(ScaleHelper.scale(240));

        // Hangs the details text 4 scaled units below the title's bottom edge and centers it
        // horizontally on the title.
        detailsLabel.setPosition(gettingTitle.getX(Align.center), gettingTitle.getY() - ScaleHelper.scale(4), Align.top);

        detailsLabel.setAlignment(Align.top, Align.top);
        addActor(detailsLabel);

        Label laterLabel = new Label(LocalizationManager.get("ALERT_PUSH_LATER"), textLabelStyle);
        laterLabel.setFontScale(ScaleHelper.scaleFont(18));
        laterLabel.pack();
        // Aligns the left edge with the details text and sets the top 30 scaled units below the
        // details text's bottom edge.
        laterLabel.setPosition(detailsLabel.getX(), detailsLabel.getY() - ScaleHelper.scale(30), Align.topLeft);
        // The height is fixed after pack, and the centered alignment keeps the text in the middle
        // of this 20-unit click area.
        laterLabel.setHeight(ScaleHelper.scale(20));
        laterLabel.setAlignment(Align.center, Align.center);
        laterLabel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onLaterTextClick();
            }
        });
        addActor(laterLabel);

        // The 50-pixel left and right borders do not stretch, and with no top or bottom border the
        // whole patch scales vertically.
        NinePatch enableBgPatch = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);

        // The scale factor is derived from the patch's total height and a target of 57 scaled
        // units, which matches the button height set below.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), enableBgPatch.getTotalHeight());
        enableBgPatch.scale(scale, scale);

        TintFixedSizeButton enableButton = new TintFixedSizeButton(new NinePatchDrawable(enableBgPatch));
        ScaleHelper.setSize(enableButton, 170, 57);
        // The button's right edge lines up with the details text, and it is vertically centered on
        // the later label, 1 scaled unit lower.
        enableButton.setPosition(detailsLabel.getX(Align.right), laterLabel.getY(Align.center) - ScaleHelper.scale(1), Align.right);
        enableButton.center();
        enableButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onEnableButtonClick();
            }
        });
        addActor(enableButton);

        Label.LabelStyle okStyle = new Label.LabelStyle();
        okStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label okLabel = new Label(LocalizationManager.get("ALERT_PUSH_OK"), okStyle);
        okLabel.setFontScale(ScaleHelper.scaleFont(16));
        okLabel.pack();
        okLabel.setAlignment(Align.center);
        // Puts the OK text into the button as a table cell, with bottom padding that raises it 5
        // scaled units.
        enableButton.add(okLabel).padBottom(ScaleHelper.scale(5));
    }
}
