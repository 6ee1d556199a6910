/*
 * Shows a popup with the total scoop and drill bonus percentages and up to three active effects
 * for each part. It appears when the digger controller calls the listener returned by getListener,
 * and it hides itself three seconds later. While visible, it recalculates on each effects-changed
 * event from the digger, and act refreshes the effect views' remaining times every half second.
 * Each recalculation reads temporary effects from the digger and the mine in the game state, plus
 * the subscription's drill multiplier from the shop state.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.MineEffect;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.RocketEffect;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.DiggerEffectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiggerEffectsController extends Group {
    /**
     * A method reference to showRequest, so each call from the digger controller shows the panel
     * and restarts its hide countdown.
     */
    private DiggerController.DiggerControllerListener listener = this::showRequest;
    private Label drillPercentLabel;
    private Label scoopPercentLabel;
    private DiggerEffectView[] drillEffectViews;
    private DiggerEffectView[] scoopEffectViews;


    public DiggerController.DiggerControllerListener getListener() { return listener; }

    public DiggerEffectsController() {
        // The 200 by 108 size is split into two 100-wide containers, scoop on the left and drill
        // on the right.
        ScaleHelper.setSize(this, 200, 108);

        Image bg = new Image(TextureHelper.fromColor(0x000000B3));
        bg.setFillParent(true);
        addActor(bg);

        // Labels and view arrays are built here, before the event subscription below, so update
        // never runs against null fields.
        createScoopContainer();
        createDrillContainer();

        setVisible(false);

        // The handler ignores events while hidden, and show recalculates anyway, so a hidden panel
        // does no work.
        CoreManager.getInstance().getGameManager().getState().getDigger().getEffectsChangedEvent().subscribe(this::onEffectsUpdated);
    }

    private static final float UPDATE_PERIOD = 0.5f;
    /**
     * Counts down to the next time refresh of the effect views; refreshes run only while visible.
     */
    private float updateTimer;
    /**
     * Seconds left before auto-hide; zero or less means no hide is pending.
     */
    private float hideTimer;
    @Override
    public void act(float delta) {
        super.act(delta);

        if (!isVisible())
            return;

        // Adding the period instead of resetting keeps overshoot: starting at 0.5 with a delta of
        // 0.6 leaves -0.1, so the next act adds 0.5 to get 0.4, refreshes, then subtracts its own
        // delta.
        if (updateTimer <= 0) {
            updateTimer += UPDATE_PERIOD;
            updateTime();
        }
        updateTimer -= delta;

        if (hideTimer <= 0)
            return;

        // After showRequest sets 3, the panel hides on the first act where the accumulated deltas
        // reach three seconds.
        hideTimer -= delta;
        if (hideTimer <= 0)
            setVisible(false);
    }

    private void onEffectsUpdated(Void v) {
        if (!isVisible())
            return;
        update();
    }

    private void showRequest() {
        show();
        hideTimer = 3;
        // update has just filled the views, so the first time refresh is delayed by one period.
        updateTimer = UPDATE_PERIOD;
    }

    private void show() {
        update();
        setVisible(true);
    }

    private void update() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // Only part-power effects count here, each added to the drill or scoop total by its part
        // kind.
        List<DiggerEffect> effects = state.getDigger().getTemporaryEffects();
        float drillPower = 0f;
        float scoopPower = 0f;
        List<Effect> visibleDrillEffects = new ArrayList<>();
        List<Effect> visibleScoopEffects = new ArrayList<>();

        for (DiggerEffect effect : effects) {
            if (!(effect instanceof DiggerEffectPartPower))
                continue;
            DiggerEffectPartPower effectPartPower = (DiggerEffectPartPower) effect;
            if (effectPartPower.getPartKind() == PartKind.Drill) {
                drillPower += effect.getEffectData().getPower();
                visibleDrillEffects.add(effectPartPower);
            }
            if (effectPartPower.getPartKind() == PartKind.Scoop) {
                scoopPower += effect.getEffectData().getPower();
                visibleScoopEffects.add(effectPartPower);
            }
        }

        // Mine time multipliers and rockets both count toward the drill. They are gathered in two
        // passes, so all multipliers take the view slots before any rocket.
        for (MineEffect effect : state.getMine().getTemporaryEffects())
            if (effect instanceof MineEffectTimeMultiplier) {
                drillPower += effect.getEffectData().getPower();
                visibleDrillEffects.add(effect);
            }

        for (MineEffect effect : state.getMine().getTemporaryEffects())
            if (effect instanceof RocketEffect) {
                drillPower += effect.getEffectData().getPower();
                visibleDrillEffects.add(effect);
            }

        // Turns the subscription multiplier into a bonus fraction; a multiplier of 1.5 adds 0.5,
        // and 1.0 adds nothing. This bonus gets no view slot.
        drillPower += CoreManager.getInstance().getShopManager().getState().getSubscription().getDrillPowerMultiplier() - 1.0f;

        // The cast truncates toward zero: a total of 0.257 becomes 25, shown as "+25%".
        // Locale.ENGLISH keeps the digits and format independent of the device locale.
        drillPercentLabel.setText(String.format(Locale.ENGLISH, "+%d%%", (int) (100 * drillPower)));
        scoopPercentLabel.setText(String.format(Locale.ENGLISH, "+%d%%", (int) (100 * scoopPower)));

        // Only the three slots exist. Effects past the third still count in the percentage but are
        // not shown, and unused slots are cleared and hidden so stale effects disappear.
        for (int i = 0; i < drillEffectViews.length; i++) {
            if (i >= visibleDrillEffects.size()) {
                drillEffectViews[i].setEffect(null);
                drillEffectViews[i].setVisible(false);
                continue;
            }
            drillEffectViews[i].setEffect(visibleDrillEffects.get(i));
            drillEffectViews[i].setVisible(true);
        }

        for (int i = 0; i < scoopEffectViews.length; i++) {
            if (i >= visibleScoopEffects.size()) {
                scoopEffectViews[i].setEffect(null);
                scoopEffectViews[i].setVisible(false);
                continue;
            }
            scoopEffectViews[i].setEffect(visibleScoopEffects.get(i));
            scoopEffectViews[i].setVisible(true);
        }
    }

    /**
     * Refreshes only the time display of the effects already assigned; it does not recompute
     * totals or slots.
     */
    private void updateTime() {
        for (int i = 0; i < scoopEffectViews.length; i++)
            scoopEffectViews[i].updateTime();

        for (int i = 0; i < drillEffectViews.length; i++)
            drillEffectViews[i].updateTime();
    }

    private void createScoopContainer() {
        int width = 100;

        Group container = new Group();
        container.setSize(ScaleHelper.scale(width), getHeight());
        addActor(container);

        createHeaderLabel(container, LocalizationManager.get("DASHBOARD_EFFECTS_SCOOP"));
        scoopPercentLabel = createPercentLabel(container);
        createDescriptionLabel(container, LocalizationManager.get("DASHBOARD_EFFECTS_SCOOP_INFO"));
        scoopEffectViews = createEffects(container, new Color(0xd8977bff));
    }

    private void createDrillContainer() {
        int width = 100;

        Group container = new Group();
        container.setSize(ScaleHelper.scale(width), getHeight());
        // Shifts the drill container one container width right, next to the scoop container at x
        // 0.
        container.setPosition(ScaleHelper.scale(width), 0);
        addActor(container);

        createHeaderLabel(container, LocalizationManager.get("DASHBOARD_EFFECTS_DRILL"));
        drillPercentLabel = createPercentLabel(container);
        createDescriptionLabel(container, LocalizationManager.get("DASHBOARD_EFFECTS_DRILL_INFO"));
        drillEffectViews = createEffects(container, new Color(0x98808cff));
    }

    private void createHeaderLabel(Group container, String text) {
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label label = new Label(text, ls);
        label.setFontScale(ScaleHelper.scaleFont(9));
        label.pack();
        label.setWidth(container.getWidth());
        label.setEllipsis(true);
        // Pins the label's top edge to the container's top, centered horizontally.
        label.setPosition(container.getWidth() / 2.0f, container.getHeight(), Align.top);
        label.setAlignment(Align.bottom);
        container.addActor(label);
    }

    private Label createPercentLabel(Group container) {
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        Label label = new Label(null, ls);
        label.setFontScale(ScaleHelper.scaleFont(20));
        label.pack();
        label.setWidth(container.getWidth());
        // Sits 8 scaled units below the top, just under the header; the description starts 30
        // units down.
        label.setPosition(container.getWidth() / 2.0f, container.getHeight() - ScaleHelper.scale(8), Align.top);
        label.setAlignment(Align.center);
        container.addActor(label);

        return label;
    }

    private void createDescriptionLabel(Group container, String text) {
        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label label = new Label(text, ls);
        label.setFontScale(ScaleHelper.scaleFont(9));
        // Wrapping needs the width set before pack so pack measures the wrapped height. Pack then
        // resizes the label, so the width is set again afterward.
        label.setWrap(true);
        label.setWidth(container.getWidth());
        label.pack();
        label.setWidth(container.getWidth());
        label.setPosition(container.getWidth() / 2.0f, container.getHeight() - ScaleHelper.scale(30), Align.top);
        label.setAlignment(Align.top);
        container.addActor(label);
    }

    private DiggerEffectView[] createEffects(Group container, Color effectColor) {
        int height = 18;

        DiggerEffectView[] views = new DiggerEffectView[3];
        // Views are stacked bottom-up, the first one on top
        for (int i = 0; i < views.length; i++) {
            views[i] = new DiggerEffectView(effectColor);
            // With 18-unit rows, slot 0 sits at y 36, slot 1 at y 18 and slot 2 at y 0, matching
            // the order of the visible-effect lists.
            ScaleHelper.setPosition(views[i], 0, (views.length - 1 - i) * height);
            container.addActor(views[i]);
        }

        return views;
    }
}
