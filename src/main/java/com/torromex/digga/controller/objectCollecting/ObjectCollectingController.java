/*
 * Icons are plain Images added to this group and driven only by scene2d actions. collect picks the
 * collector first, then builds one hidden icon per unit and hands it to a scatter or single-flight
 * animation. Each icon removes itself and calls the collector's updateState when it lands, so a
 * collector refreshes once per icon. When nothing flies, it refreshes once right away instead.
 * Collectors must be registered through addCollector before collect; an object whose type has no
 * collector is dropped with no update.
 */
package com.torromex.digga.controller.objectCollecting;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.torromex.common.ScaleHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Full-stage overlay that flies the icons of collected objects to the collector of their type
 * (coins and crystals to the info panel, minerals to the warehouse button), updating the collector
 * as each icon lands.
 */
public class ObjectCollectingController extends Group {

    private static final String LOG_TAG = ObjectCollectingController.class.getSimpleName();

    /**
     * Unscaled spread of the scatter around the source.
     */
    private static final float APPEARANCE_POSITION_DISPERSION = 50;
    /**
     * Each collect call draws one fade and one move duration, in seconds, from these ranges, and
     * all its icons share them.
     */
    private static final float FADE_DURATION_MIN = 0.2f;
    private static final float FADE_DURATION_MAX = 0.6f;
    private static final float MOVE_DURATION_MIN = 0.1f;
    private static final float MOVE_DURATION_MAX = 0.8f;

    /**
     * Holds at most one collector per type; a collector whose getObjectType returns null would
     * make the EnumMap throw.
     */
    private final Map<CollectableObjectType, ObjectCollector> collectors = new EnumMap<>(CollectableObjectType.class);

    public ObjectCollectingController() {
        // The overlay covers the whole stage and must not take touches meant for the UI beneath.
        setTouchable(Touchable.disabled);
    }

    /**
     * A later collector of the same type replaces the earlier one.
     */
    public void addCollector(ObjectCollector collector) {
        if (collector != null) {
            collectors.put(collector.getObjectType(), collector);
        }
    }

    public void collect(CollectableObject object) {
        if (object == null) {
            return;
        }

        ObjectCollector collector = findCollector(object.getObjectType());
        if (collector == null) {
            return;
        }

        Drawable drawable = object.getDrawable();
        // SINGLE flies one icon whatever the quantity: quantity 5 gives 1 icon for SINGLE and 5
        // for COIN or DEFAULT.
        int quantity = object.getAnimationKind() == CollectableObject.AnimationKind.SINGLE ? 1 : object.getQuantity();
        // With nothing to fly, the collector still refreshes so its view matches the real amount.
        if (drawable == null || quantity <= 0) {
            collector.updateState();
            return;
        }

        Vector2 from = object.getAbsolutePos();
        Vector2 size = object.getSize();
        Vector2 to = collector.getAbsolutePos();

        float fadeDuration = MathUtils.random(FADE_DURATION_MIN, FADE_DURATION_MAX);
        float moveDuration = MathUtils.random(MOVE_DURATION_MIN, MOVE_DURATION_MAX);
        // With a scale of 1 the spread is 50. A coin then shifts within ±50 sideways and 0 to 75
        // upward; a DEFAULT icon shifts within ±25 sideways.
        float dispersion = ScaleHelper.scale(APPEARANCE_POSITION_DISPERSION);

        float delay = 0f;
        for (int i = 0; i < quantity; i++) {
            Image icon = new Image(drawable);
            icon.setTouchable(Touchable.disabled);
            icon.setSize(size.x, size.y);
            icon.setOrigin(size.x / 2f, size.y / 2f);
            // Kept hidden until its animation places it, so it never shows at the group's origin
            // first.
            icon.setVisible(false);
            addActor(icon);

            switch (object.getAnimationKind()) {
                case SINGLE:
                    animateSingle(icon, from, to, collector, moveDuration);
                    break;
                case COIN:
                    // Each coin starts later than the one before: 4 coins with a 0.4 s fade start
                    // at 0, 0.1, 0.2 and 0.3 s.
                    animateScattered(icon, from, to, collector, delay, fadeDuration, moveDuration,
                            MathUtils.random(-dispersion, dispersion), MathUtils.random(0, dispersion * 1.5f));
                    // Coins leave one after another over one fade duration.
                    delay += fadeDuration / quantity;
                    break;
                case DEFAULT:
                default:
                    // These icons all start at once, with half the coin's sideways spread.
                    animateScattered(icon, from, to, collector, 0f, fadeDuration, moveDuration,
                            MathUtils.random(-dispersion / 2f, dispersion / 2f), MathUtils.random(0, dispersion * 1.5f));
                    break;
            }
        }
    }

    /**
     * A MINE_CRYSTAL goes to the crystal collector when no collector of its own is set.
     */
    private ObjectCollector findCollector(CollectableObjectType type) {
        ObjectCollector collector = collectors.get(type);
        if (collector == null && type == CollectableObjectType.MINE_CRYSTAL) {
            collector = collectors.get(CollectableObjectType.CRYSTAL);
        }
        return collector;
    }

    private void animateScattered(Image icon, Vector2 from, Vector2 to, ObjectCollector collector, float delay,
                                  float fadeDuration, float moveDuration, float shiftX, float shiftY) {
        // Alpha and position are set inside the action, after the delay, so a waiting coin stays
        // hidden. The icon is centred on from and on to by its full size. It shrinks to half scale
        // about its centre during the second half of the flight.
        icon.addAction(Actions.delay(delay, Actions.sequence(
                Actions.run(() -> {
                    icon.getColor().a = 0f;
                    icon.setPosition(from.x - icon.getWidth() / 2f, from.y - icon.getHeight() / 2f);
                    icon.setVisible(true);
                }),
                Actions.parallel(
                        Actions.fadeIn(fadeDuration, Interpolation.pow3Out),
                        Actions.moveBy(shiftX, shiftY, fadeDuration, Interpolation.swingOut)
                ),
                Actions.parallel(
                        Actions.moveTo(to.x - icon.getWidth() / 2f, to.y - icon.getHeight() / 2f, moveDuration, Interpolation.exp10),
                        Actions.delay(moveDuration / 2f, Actions.scaleTo(0.5f, 0.5f, moveDuration / 2f))
                ),
                Actions.run(() -> land(icon, collector))
        )));
    }

    private void animateSingle(Image icon, Vector2 from, Vector2 to, ObjectCollector collector, float moveDuration) {
        // Unlike the scatter, the icon shows at once and accelerates straight to the collector,
        // with no fade or shrink.
        icon.setPosition(from.x - icon.getWidth() / 2f, from.y - icon.getHeight() / 2f);
        icon.setVisible(true);
        icon.addAction(Actions.sequence(
                Actions.moveTo(to.x - icon.getWidth() / 2f, to.y - icon.getHeight() / 2f, moveDuration, Interpolation.pow2In),
                Actions.run(() -> land(icon, collector))
        ));
    }

    /**
     * The icon is removed first so finished icons do not stay in the overlay; then the collector
     * refreshes for this landed icon.
     */
    private void land(Image icon, ObjectCollector collector) {
        icon.remove();
        collector.updateState();
    }

    /**
     * Sized to the stage when added, so stage coordinates of sources and collectors are local ones.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Removed from a stage, the group keeps its last bounds.
        if (stage != null) {
            setBounds(0, 0, stage.getWidth(), stage.getHeight());
        }
    }
}
