/*
 * Runs a looping highlight that moves across the four machine parts in the leveling shop. Each
 * part has a hidden child group whose actions act as its timer, and each firing hands fade and
 * hover actions to that part's detail view in the parent. Start delays are staggered so the
 * highlight passes from engine to battery to drill to scoop in turn. restartLines starts the cycle
 * over, and stop clears the timers and drops every hover.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.digga.model.game.entities.parts.PartKind;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

class LevelingAnimator extends Group {
    /**
     * Holds no visuals; its action queue drives one part's blink loop, and getDetail looks the
     * view up through the parent on every call.
     */
    private class BlinkingParts extends Group {

        private PartKind partKind;

        public LevelingDiggerPartViewController getDetail() {
            return LevelingAnimator.this.parent.getDetail(partKind);
        }

    }

    /**
     * List order sets the stagger order of the blinks.
     */
    private List<BlinkingParts> items = new ArrayList<>();
    private LevelingShopController parent;

    LevelingAnimator(LevelingShopController parent) {
        BlinkingParts engine = new BlinkingParts();
        addActor(engine);

        BlinkingParts battery = new BlinkingParts();
        addActor(battery);

        BlinkingParts drill = new BlinkingParts();
        addActor(drill);

        BlinkingParts scoop = new BlinkingParts();
        addActor(scoop);

        // Kinds must be set before startAnimations runs, since the loop and the hover calls read
        // them.
        engine.partKind = PartKind.Engine;
        battery.partKind = PartKind.Battery;
        drill.partKind = PartKind.Drill;
        scoop.partKind = PartKind.Scoop;

        items.add(engine);
        items.add(battery);
        items.add(drill);
        items.add(scoop);

        this.parent = parent;
    }

    /**
     * Restarting clears each part's pending timer before rescheduling, so calling this repeatedly
     * does not stack loops.
     */
    void restartLines() {
        startAnimations();
    }

    /**
     * Clears only the timer groups and the pets line; each part's hover is reset to false.
     */
    public void stop() {
        for (BlinkingParts parts : items) {
            parts.clearActions();

            parent.setHover(parts.partKind, false);
        }

        parent.getPetsLine().clearActions();
    }

    private void startAnimations() {
        // Delay is index*1.25+1.25 seconds: engine 1.25, battery 2.5, drill 3.75, scoop 5.
        for (BlinkingParts parts : items) {
            parts.clearActions();

            // stagger the start of each part's blinking by its position in the list
            parts.addAction(
                    Actions.sequence(
                            Actions.delay(items.indexOf(parts) * 2.5f * 0.5f + 1.25f),
                            Actions.run(() -> animate(parts, 0.5f))
                    )
            );
        }
    }

    /**
     * The 5-second wait starts as soon as the highlight is handed off, so each part repeats every
     * 5 seconds. Each highlight holds for 1.25 seconds (duration 0.5 × 2.5), so the four staggered
     * parts hand the highlight on in a round robin: engine again at 6.25 right after scoop.
     */
    private void animate(BlinkingParts parts, float duration) {
        parts.addAction(
                sequence(
                        parallel(
                                run(() -> parts.getDetail().addAction(getAction(parts.getDetail(), parts.partKind, duration))),
                                run(() -> {
                                    // The scoop has a second view in the parent, which blinks
                                    // together with the first.
                                    if (parts.partKind == PartKind.Scoop)
                                        parent.getAnootherScoop().addAction(getAction(parent.getAnootherScoop(), parts.partKind, duration));
                                })
                        ),
                        Actions.delay(5),
                        run(() -> animate(parts, 0.5f))
                )
        );
    }

    /**
     * Cross-fades the part's normal image, level and mark out and its detail part in, marks it as
     * the only hovered kind, then after duration × 2.5 seconds reverses both. The engine also
     * fades the pets line with it.
     */
    private Action getAction(LevelingDiggerPartViewController controller, PartKind kind, float duration) {
        return Actions.sequence(
                run(() -> {
                    controller.getDetailImage().addAction(Actions.fadeOut(0.25f));
                    controller.getLevelGroup().addAction(Actions.fadeOut(0.25f));
                    controller.getDetailMark().addAction(Actions.fadeOut(0.25f));

                    if (kind == PartKind.Engine) {
                        parent.getPetsLine().addAction(Actions.fadeOut(0.25f));
                    }
                }),

                run(() -> {
                    controller.getDetailPart().addAction(Actions.fadeIn(0.25f));

                    // Clears any other hover still set, so only one part looks hovered at a time.
                    for (BlinkingParts parts : items) {
                        if (parts.partKind != kind)
                            parent.setHover(parts.partKind, false);
                    }

                    parent.setHover(kind, true);
                }),

                Actions.delay(duration * 2.5f),

                run(() -> {
                    parent.setHover(kind, false);

                    controller.getDetailPart().addAction(Actions.fadeOut(0.25f));
                }),

                run(() -> {
                    controller.getDetailImage().addAction(Actions.fadeIn(0.25f));
                    controller.getLevelGroup().addAction(Actions.fadeIn(0.25f));
                    controller.getDetailMark().addAction(Actions.fadeIn(0.25f));

                    if (kind == PartKind.Engine) {
                        parent.getPetsLine().addAction(Actions.fadeIn(0.25f));
                    }
                }),

                Actions.delay(duration * 2.5f));
    }

}
