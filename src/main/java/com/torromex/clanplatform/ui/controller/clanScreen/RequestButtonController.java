/*
 * Builds the resource request control for the clan screen. It shows a red request button with an
 * animated highlight while the warehouse state allows a request. Otherwise it shows an inactive
 * background with a countdown to the state's request-blocked time. The view is re-synced whenever
 * the state's request event fires. While blocked, it also polls the state on every frame, so the
 * button reappears without waiting for an event. Views must exist before the first sync, and
 * dispose() ends the event subscription.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.warehouse.IWarehouseState;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.view.AnimatedOval;
import com.torromex.clanplatform.ui.view.common.RoundedRedButton;

import rx.Subscription;

class RequestButtonController extends Group implements Disposable {

    /**
     * Seconds between countdown label refreshes.
     */
    private final static float UPDATE_PERIOD = 1.0f;

    private RoundedRedButton button;

    private Image blockedBackground;
    private Label timerLabel;

    private AnimatedOval highlight;

    private boolean isEnabled = false;
    /**
     * Seconds left until the next countdown refresh; it only counts down in act() while the button
     * is disabled.
     */
    private float timeToUpdateTimer = 0;

    private Subscription requestSubscription;

    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;
    private ITimeAntiCheat timeAntiCheat;

    private IWarehouseState warehouseState;

    RequestButtonController(IL10nHelper l10nHelper, IScaleHelper scaleHelper, float width) {
        this.l10nHelper = l10nHelper;
        this.scaleHelper = scaleHelper;
        this.timeAntiCheat = ClansCore.getInstance().getResourceManager().getTimeAntiCheat();
        this.warehouseState = ClansCore.getInstance().getWarehouseManager().getState();

        this.createViews(width);

        // Must run after createViews, because the first syncView call touches the button,
        // highlight, background and label.
        subscribe();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While blocked, the availability is re-read each frame, so the view flips back once
        // canRequestResources turns true even if no request event arrives.
        if (!isEnabled) {
            timeToUpdateTimer -= delta;
            if (timeToUpdateTimer <= 0) {
                updateTimer();
            }
            requestSyncView(null);
        }
    }

    void addButtonListener(EventListener listener) {
        button.addListener(listener);
    }

    private void subscribe() {
        IWarehouseState state = ClansCore.getInstance().getWarehouseManager().getState();

        requestSubscription = state.getRequestEvent().subscribe(this::requestSyncView);

        syncView(state.canRequestResources());
    }

    /**
     * The Void parameter lets this method serve as the request event subscriber; act() calls it
     * with null.
     */
    private void requestSyncView(Void justTick) {
        syncView(ClansCore.getInstance().getWarehouseManager().getState().canRequestResources());
    }

    private void syncView(boolean isEnabled) {
        this.isEnabled = isEnabled;

        button.setVisible(isEnabled);
        highlight.setVisible(isEnabled);

        blockedBackground.setVisible(!isEnabled);
        timerLabel.setVisible(!isEnabled);

        updateTimer();
    }

    private void updateTimer() {
        // A timer left at -0.3 becomes 0.7, keeping the period steady. One left at -1.5 would
        // still be -0.5, so it is reset to a full period instead of firing again at once.
        timeToUpdateTimer += UPDATE_PERIOD;
        if (timeToUpdateTimer <= 0) {
            timeToUpdateTimer = UPDATE_PERIOD;
        }

        // The remaining block time is measured from the anti-cheat clock rather than the device
        // clock.
        DateUtils.DateDiff diff = DateUtils.diffFromTo(timeAntiCheat.getActualTime(), warehouseState.getRequestBlockedTime());
        timerLabel.setText(diff.toHMSString());
        // The label is packed before centring, so its new text width is used when placing it in
        // the middle of the group.
        timerLabel.pack();
        timerLabel.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
    }

    private void createViews(float width) {
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        button = new RoundedRedButton(l10nHelper.get("CLANS_FEED_REQUEST_BUTTON"), width);

        // The group takes the button's size, so the background, label and highlight are all
        // centred relative to the button.
        setSize(button.getWidth(), button.getHeight());
        addActor(button);

        NinePatch patch = atlas.createPatch("inactive_btn");
        // Dividing scale(1) by getScale() gives the ratio the nine-patch is scaled by for its
        // borders.
        float scale = scaleHelper.scale(1) / scaleHelper.getScale();
        patch.scale(scale, scale);

        blockedBackground = new Image(patch);
        blockedBackground.setSize(getWidth(), scaleHelper.scale(38));
        blockedBackground.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
        addActor(blockedBackground);

        Label.LabelStyle timerStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        timerLabel = new Label(null, timerStyle);
        timerLabel.setFontScale(scaleHelper.scaleFont(12));
        addActor(timerLabel);

        highlight = new AnimatedOval(scaleHelper, atlas, new Color(0xFC86512B));
        highlight.setPosition(button.getX(Align.center), button.getY(Align.center) + 0, Align.center);
        addActor(highlight);
        // toBack puts the highlight first among the children, so it is drawn behind the button.
        highlight.toBack();
    }

    @Override
    public void dispose() {
        if (requestSubscription != null) {
            // The field is nulled after unsubscribing, so calling dispose a second time does
            // nothing.
            requestSubscription.unsubscribe();
        }
        requestSubscription = null;
    }
}
