/*
 * Shows a full-screen prompt asking the player to allow push notifications, with a dimmed
 * backdrop, a title, a subtitle, two icon tiles, an accept button and a decline label. The
 * constructor registers the PushesRequest screen in UIStack, builds the views and subscribes
 * update to the platform's notification callback. Building the views also sets when the request
 * may next be shown. updateView takes the close callback from the alert info, and closeRequest
 * needs it, so updateView must run before any close. A notification callback closes the prompt
 * once notifications are on, and both that callback and the decline label schedule follow-up
 * tutorial timers while the second tutorial part is unfinished.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ActorGlare;

import static com.torromex.common.ScaleHelper.scale;

public class AlertTutorialPushesController extends AlertController {

    /**
     * Taken from the alert info in updateView and run as the last step of closeRequest, so it must
     * be set before either button or the notification callback can close the prompt.
     */
    private Runnable onCloseRunnable;

    /**
     * Set at the start of closeRequest so that later notification callbacks with notifications
     * enabled do not close the prompt a second time.
     */
    private boolean closeRequested;

    public AlertTutorialPushesController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        UIStack.onOpen(UIStack.Controller.PushesRequest);
        setSize(container.getWidth(), container.getHeight());
        createViews(assetManager);
        // The string the platform passes to update is ignored; each callback only re-reads the
        // notification state and the tutorial state.
        CoreManager.getInstance().getPlatformConnector().subscribeToNotificationSystem(this::update);
    }

    @Override
    protected void updateView() {
        // The cast requires the alert info to hold a Runnable under the block key, otherwise it
        // throws ClassCastException.
        onCloseRunnable = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
    }

    @Override
    protected void closeRequest() {
        // Set before the parent close so that any update fired while closing already sees the
        // prompt as closed.
        closeRequested = true;
        super.closeRequest();
        UIStack.closed(UIStack.Controller.PushesRequest);
        // Runs after the UIStack entry is removed, so the callback sees this screen as already
        // closed.
        onCloseRunnable.run();
    }

    private void createViews(AssetManager assetManager) {
        // Added first and fills the parent, so every later actor draws on top of it.
        Image dimBackground = new Image(TextureHelper.fromColor(0x312c26f3));
        dimBackground.setFillParent(true);
        addActor(dimBackground);
        createPositiveButton(assetManager);
        createNegativeButton();
        createTitle();
        createSubtitle();
        createIcons(assetManager);
        // Runs while the views are built, not on close, so the next allowed request time moves
        // forward as soon as the prompt appears, whatever the player answers.
        setNextAppear();
    }

    private void setNextAppear() {
        CoreManager.getInstance().getGameManager().getState().setNextPushEnableRequestTime(
                CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() +
                        GameConfiguration.getInstance().getCheckPushTimeInterval());
    }

    private void update(String value) {
        // Closes only when the prompt is still open and the platform reports notifications as
        // enabled.
        if(!closeRequested && CoreManager.getInstance().getPlatformConnector().isNotificationsEnabled()) {
            closeRequest();
        }
        // This check is not guarded by closeRequested, so every callback that arrives while the
        // second tutorial part is unfinished calls finish again and moves both timers forward.
        if(!CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted()) {
            finish();
        }
    }

    /**
     * Schedules the roulette unlock and the quests tutorial, then saves.
     */
    private void finish() {
        // Config values are seconds converted to milliseconds, and 1000L keeps the product in long
        // arithmetic; for example 60 gives now + 60000 ms.
        CoreManager.getInstance().getGameManager().getState().setTimeToUnlockRoulette(System.currentTimeMillis() + GameConfiguration.getInstance().getTimeToRouletteUnlock() * 1000L);
        CoreManager.getInstance().getTutorialManager().setTimeToQuests(System.currentTimeMillis() + GameConfiguration.getInstance().getQuestsTutorialTimeAppear() * 1000L);
        CoreManager.getInstance().save();
    }

    private void createPositiveButton(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // 50 px on the left and 50 px on the right stay unstretched and there is no top or bottom
        // border, so only the middle strip stretches to the button width.
        NinePatch patch = new NinePatch(
                atlas.findRegion("button_buy_active"),
                50, 50, 0, 0);
        // The factor makes the patch's total height equal scale(57); the same factor on both axes
        // keeps the corners in proportion.
        float scale = TextureHelper.calculateNinepatchScale(scale(57), patch.getTotalHeight());
        patch.scale(scale, scale);

        TintFixedSizeButton button = new TintFixedSizeButton(new NinePatchDrawable(patch));

        ScaleHelper.setSize(button, 240, 55);
        // Places the button's bottom-centre point at the horizontal middle, scale(62) above the
        // alert's bottom.
        button.setPosition(getWidth() / 2, scale(62), Align.bottom);
        button.center();
        addActor(button);
        ActorGlare glare = new ActorGlare();
        glare.setGlareWeight(scale(18));
        // The glare is 4 scaled units narrower and 12 shorter than the button and sits 2 above its
        // centre; the listener keeps that offset while pressed.
        glare.setSize(button.getWidth()-scale(4), button.getHeight()-scale(12));
        glare.setPosition(button.getX(Align.center), button.getY(Align.center) + scale(2), Align.center);
        addActor(glare);
        button.addListener(new ClickListener() {

            float originalX;
            float originalY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                // Saves the resting position so touchUp can restore it, then drops the button by 2
                // scaled units and moves the glare with it to give a pressed look.
                originalX = button.getX();
                originalY = button.getY();
                button.setY(button.getY() - scale(2));
                glare.setPosition(button.getX(Align.center), button.getY(Align.center) + scale(2), Align.center);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                super.touchUp(event, x, y, pointer, mouseButton);
                // Restores the saved Y instead of adding 2 back, so the button cannot drift
                // through repeated presses.
                button.setY(originalY);
                glare.setPosition(button.getX(Align.center), button.getY(Align.center) + scale(2), Align.center);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The permission request is fired and the prompt closes at once; any later
                // platform callback reaches update with closeRequested already true, so only the
                // tutorial timer branch can still act.
                CoreManager.getInstance().getPlatformConnector().requestNotificationsPermission();
                closeRequest();
            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label buttonText = new Label(LocalizationManager.get("T_PUSH_REQUEST_POSITIVE_BUTTON"), style);
        buttonText.setFontScale(ScaleHelper.scaleFont(16));
        buttonText.pack();
        buttonText.setAlignment(Align.center);
        // The bottom padding lifts the text above the button's centre.
        button.add(buttonText).padBottom(scale(5));
    }

    private void createNegativeButton() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        style.fontColor = new Color(0x6c655fff);
        Label buttonText = new Label(LocalizationManager.get("T_PUSH_REQUEST_NEGATIVE_BUTTON"), style);
        buttonText.setFontScale(ScaleHelper.scaleFont(16));
        buttonText.pack();
        // The label is sized 240×45 scaled after pack, larger than its text, so the whole area
        // accepts taps with the text centred.
        buttonText.setSize(scale(240), scale(45));
        buttonText.setAlignment(Align.center);
        buttonText.setPosition(getWidth() / 2, scale(12), Align.bottom);
        addActor(buttonText);
        buttonText.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Declining closes first, then schedules the follow-up tutorial timers only if the
                // second tutorial part is unfinished.
                closeRequest();
                if(!CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted()) {
                    finish();
                }
            }
        });
    }

    private void createTitle() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        style.fontColor = Color.WHITE;
        Label buttonText = new Label(LocalizationManager.get("T_PUSH_REQUEST_TITLE"), style);
        buttonText.setFontScale(ScaleHelper.scaleFont(25));
        buttonText.pack();
        buttonText.setAlignment(Align.bottom);
        buttonText.setWrap(true);
        // Wrap width leaves 20 scaled units on each side; the title's bottom sits at scale(190)
        // and the subtitle's at scale(132), so the title is above.
        buttonText.setWidth(getWidth() - scale(40));
        buttonText.setPosition(getWidth() / 2, scale(190), Align.bottom);
        addActor(buttonText);
    }

    private void createSubtitle() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        style.fontColor = new Color(0xeddfc3ff);
        Label buttonText = new Label(LocalizationManager.get("T_PUSH_REQUEST_SUBTITLE"), style);
        buttonText.setFontScale(ScaleHelper.scaleFont(14));
        buttonText.pack();
        buttonText.setAlignment(Align.bottom);
        buttonText.setWrap(true);
        buttonText.setWidth(getWidth() - scale(40));
        buttonText.setPosition(getWidth() / 2, scale(132), Align.bottom);
        addActor(buttonText);
    }

    private void createIcons(AssetManager assetManager) {
        // The tiles show fixed values of 0 and 100, rendered as "0%" and "100%".
        Icon batteryIcon = new Icon(assetManager, "powerblock_big", LocalizationManager.get("PARTS_SHOP_BATTERY_TITLE"), 0);
        // The battery tile's right edge and the warehouse tile's left edge sit 5 scaled units
        // either side of centre, so the pair is centred with a 10-unit gap, tops 134 below the
        // alert's top.
        batteryIcon.setPosition(getWidth() / 2 - scale(5), getHeight() - scale(134), Align.right | Align.top);
        addActor(batteryIcon);
        Icon warehouseIcon = new Icon(assetManager, "storage_big", LocalizationManager.get("PARTS_SHOP_WAREHOUSE_TITLE"), 100);
        warehouseIcon.setPosition(getWidth() / 2 + scale(5), getHeight() - scale(134), Align.left | Align.top);
        addActor(warehouseIcon);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press without calling closeRequest, so the back key never
        // closes this prompt.
        return true;
    }

    /**
     * A 116×158 scaled tile stacking a framed background, a 96×73 picture near the top, a title
     * label and a large percentage label.
     */
    private class Icon extends Group {
        Icon(AssetManager assetManager, String regionName, String title, int percent) {
            ScaleHelper.setSize(this, 116, 158);
            Image frame = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
            frame.setSize(getWidth(), getHeight());
            frame.setColor(new Color(0x66));
            addActor(frame);
            Image iconImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, regionName));
            iconImage.setSize(scale(96), scale(73));
            iconImage.setPosition(frame.getWidth() / 2, frame.getHeight() - scale(20), Align.top);
            addActor(iconImage);

            Label.LabelStyle labelStyle = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
            Label iconTitle = new Label(title, labelStyle);
            iconTitle.setFontScale(ScaleHelper.scaleFont(11));
            iconTitle.pack();
            iconTitle.setPosition(frame.getWidth() / 2, scale(43), Align.bottom);
            addActor(iconTitle);

            Label.LabelStyle valueLabelStyle = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xed4847ff));
            // "%s%%" appends a literal percent sign, so 100 becomes "100%".
            Label valueLabel = new Label(String.format("%s%%", percent), valueLabelStyle);
            valueLabel.setFontScale(ScaleHelper.scaleFont(24));
            valueLabel.pack();
            valueLabel.setHeight(scale(14));
            valueLabel.setPosition(getWidth() / 2, scale(19), Align.bottom);
            addActor(valueLabel);
        }
    }
}
