/*
 * Horizontal slider that snaps between a fixed number of state points laid on a line. The points
 * and the slider thumb are built once; sizeChanged spreads the points across the current width and
 * parks the thumb on the current state. Tapping a point, dragging the thumb or calling setState
 * picks a state. setCurrentState reports it to the listener only when it differs from the previous
 * state.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import java.util.LinkedList;
import java.util.ListIterator;

public class SliderWithStates extends Group {

    /**
     * Point images in state order; each point's userObject holds its index.
     */
    private LinkedList<Image> points;
    private Image line;
    private Image slider;

    /**
     * Highest valid state index, one less than the count passed to the constructor.
     */
    private int maxStates;
    private int currentState = 0;

    private StateListener listener;

    public interface StateListener {
        void onStateSelected(int state);
    }

    public SliderWithStates(AssetManager assetManager, int maxStates, StateListener listener) {
        this.listener = listener;
        // Stored as the last index: a count of 3 gives 2, so setState clamps to 0..2.
        this.maxStates = maxStates - 1;
        createViews(assetManager, maxStates);
    }

    public void setState(int state) {
        int clamp = MathUtils.clamp(state, 0, maxStates);
        // Only X moves to the chosen point; the thumb keeps its vertical center.
        slider.setPosition(points.get(clamp).getX(Align.center), slider.getY(Align.center), Align.center);
        setCurrentState(clamp);
    }

    public int getCurrentState() {
        return currentState;
    }

    //<editor-fold desc="Overrides">
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        line.setWidth(getWidth());
        line.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // The first and last points sit 23 scaled units inside the ends of the line; the others
        // are spread between them.
        points.getFirst().setPosition(line.getX() + ScaleHelper.scale(23), line.getY(Align.center), Align.left);
        points.getLast().setPosition(line.getRight() - ScaleHelper.scale(23), line.getY(Align.center), Align.right);

        int size = points.size();
        if (size > 2) {
            // Spread the middle points evenly between the first and the last one
            float start = points.getFirst().getRight();
            // The step is the free gap divided by size-1, and middle point i is centered at start
            // + i*step. Example: 3 points with a 200-unit gap put the middle center at start +
            // 100, the midpoint of the gap.
            float step = (points.getLast().getX() - points.getFirst().getRight()) / (size - 1);
            ListIterator<Image> listIterator = points.listIterator(1);
            int index = 1;
            while (listIterator.hasNext()) {
                Image current = listIterator.next();
                // Stops at the last point because it is already anchored to the right end.
                if (current == points.getLast()) break;
                current.setPosition(start + index * step, line.getY(Align.center), Align.center);
                index++;
            }
        }
        // Re-snaps the thumb so a resize keeps it on the current state.
        slider.setPosition(points.get(currentState).getX(Align.center), points.get(currentState).getY(Align.center), Align.center);
    }
    //</editor-fold>

    //<editor-fold desc="Views">
    private void createViews(AssetManager assetManager, int maxStates) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch lineBg = atlas.createPatch("subs_line");
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(4.5f), lineBg.getTotalHeight());
        lineBg.scale(scale, scale);
        line = new Image(lineBg);
        line.setHeight(4);
        addActor(line);

        points = new LinkedList<>();
        for (int i = 0; i < maxStates; i++) {
            Image point = new Image(atlas.findRegion("subs_circle"));
            ScaleHelper.setSize(point, 24f, 24f);
            addActor(point);
            // The index is stored on the actor so the click handler and the nearest-point search
            // can read the state back from the point.
            point.setUserObject(i);
            points.add(point);
            // The capture listener lets the point react to a tap during the capture phase.
            point.addCaptureListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    slider.setPosition(point.getX(Align.center), slider.getY(Align.center), Align.center);
                    setCurrentState((int) point.getUserObject());
                }
            });
        }

        ActorGestureListener dragListener = new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
                // Thumb X is clamped to stay within the group's width, and the state follows the
                // nearest point live while dragging.
                slider.setX(MathUtils.clamp(slider.getX() + deltaX, 0, getWidth() - slider.getWidth()));
                updateCurrentState();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // On release the thumb snaps to the closest point.
                slideToClosest();
            }
        };

        slider = new Image(atlas.findRegion("subs_slider"));
        ScaleHelper.setSize(slider, 46f, 46f);
        addActor(slider);
        slider.addCaptureListener(dragListener);
    }
    //</editor-fold>

    //<editor-fold desc="Help methods">
    private void setCurrentState(int newState) {
        // Repeated selections of the same state are ignored, so the listener fires only on
        // changes. The initial state 0 is reported only after another state was selected first.
        if (newState == currentState) {
            return;
        }
        currentState = newState;
        if (listener != null) {
            listener.onStateSelected(newState);
        }
    }

    private void updateCurrentState() {
        float centerX = slider.getX(Align.center);

        // Finds the nearest point by horizontal center distance. The strict < keeps the lower
        // index on ties, and with no points the state stays 0.
        float lastDistance = Float.MAX_VALUE;
        int state = 0;
        for (Image point : points) {
            float distance = Math.abs(point.getX(Align.center) - centerX);
            if (distance < lastDistance) {
                lastDistance = distance;
                state = (int) point.getUserObject();
            }
        }

        setCurrentState(state);
    }

    public void slideToClosest() {
        updateCurrentState();
        // Snaps X to the chosen point and leaves Y unchanged.
        slider.setPosition(points.get(currentState).getX(Align.center), slider.getY(Align.center), Align.center);
    }
    //</editor-fold>

}
