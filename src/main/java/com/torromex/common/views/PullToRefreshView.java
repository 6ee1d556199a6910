/*
 * Wraps a scroll pane with a spinning loader that appears when the user drags the pane past a
 * threshold, and hides again when stopUpdate is called. The drag listener records the pane's
 * scroll position during a drag. On release, it moves the state to Showing if the loader is hidden
 * or hiding, and setState then calls the onUpdateStarted hook. The state goes Hided, Showing,
 * Showed, Hiding and back to Hided, and the two moving states are played as 0.3 second scale
 * actions. While one of those actions runs, isAnimated makes checkAnimations wait, and the
 * action's completion checks the state again, so a change made mid-animation is played afterwards.
 */
package com.torromex.common.views;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PullToRefreshView extends Group {
    private Actor loaderActor;
    /**
     * Scroll position the pane must be below when a drag ends for a refresh to start; with the
     * default -20, a last scrollY of -25 triggers and -10 does not.
     */
    private float reactOffset = -20;
    /**
     * Last scroll position seen during the current drag.
     */
    private float currentOffset = 0;
    private RecycleState state = RecycleState.Hided;
    /**
     * True while a show or hide scale action runs; checkAnimations does nothing until that
     * action's completion clears it.
     */
    private boolean isAnimated = false;

    public PullToRefreshView(final ScrollPane scrollPane, AssetManager assets) {
        setTouchable(Touchable.childrenOnly);//let touch events pass through the refresher
        scrollPane.setFillParent(true);
        addActor(scrollPane);
        createLoader(assets);
        scrollPane.addListener(new DragListener() {
            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                super.drag(event, x, y, pointer);
                currentOffset = scrollPane.getScrollY();
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer) {
                super.dragStop(event, x, y, pointer);
                // Hiding counts as inactive, so a pull while the loader shrinks sets Showing, and
                // the hide completion then starts the show animation.
                if(!isActive() && currentOffset < reactOffset) {
                    setState(RecycleState.Showing);
                }
                // Reset to just above the threshold, so a later dragStop that comes without any
                // drag event cannot reuse this value and trigger again.
                currentOffset = reactOffset + 1;
            }
        });

        // The initial state is Hided, so this only makes the loader invisible.
        checkAnimations();
    }

    private boolean isActive(){
        switch (state){
            case Showing:
            case Showed:
                return true;
            default:
                return false;
        }
    }

    public void setReactOffset(float reactOffset) {
        this.reactOffset = reactOffset;
    }

    public void setState(RecycleState state) {
        if(this.state == state) return;
        this.state = state;
        // The hook runs only on entering Showing, and before the animation check.
        if(state == RecycleState.Showing){
            onUpdateStarted();
        }
        checkAnimations();
    }

    private void createLoader(AssetManager assets) {
        TextureAtlas textureAtlas = assets.get(TextureHelper.getDefaultSpritePackPath());

        loaderActor = new Image(textureAtlas.findRegion("spinner"));
        ScaleHelper.setSize(loaderActor, 40, 40);
        // Align.top places the loader's top-centre point ScaleHelper.scale(20) below this group's
        // top edge; the group may still have no size here, so sizeChanged repeats this.
        loaderActor.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
        // A centred origin makes both the endless rotation and the show and hide scaling pivot on
        // the spinner's middle.
        loaderActor.setOrigin(Align.center);
        loaderActor.addAction(Actions.forever(Actions.rotateBy(-360, 3)));
        // Touches pass through the spinner to the scroll pane underneath.
        loaderActor.setTouchable(Touchable.disabled);
        addActor(loaderActor);
    }

    /**
     * We have to call this method to stop updating animation
     * */
    public void stopUpdate(){
        // Only Showing or Showed can be stopped; calling this while hidden or already hiding does
        // nothing.
        if(!isActive()) return;
        setState(RecycleState.Hiding);
    }

    /**
     * Override this method to additional behavior on update start
     * */
    protected void onUpdateStarted(){
    }

    private void checkAnimations(){
        if(isAnimated) return;
        switch (state){
            case Showing:
                startShowAnimation();
                break;
            case Showed:
                loaderActor.setVisible(true);
                break;
            case Hiding:
                startHideAnimation();
                break;
            case Hided:
                loaderActor.setVisible(false);
                break;
        }
    }

    private void startShowAnimation() {
        isAnimated = true;
        // Starting from zero scale lets the bounce grow the spinner from a point.
        loaderActor.setScale(0,0);
        loaderActor.setVisible(true);
        loaderActor.addAction(sequence(
                scaleTo(1,1,0.3f, Interpolation.bounceOut),
                run(()->{
                    // The guard keeps a state set during the animation, such as Hiding from
                    // stopUpdate, and the recheck below then starts the hide.
                    if(state == RecycleState.Showing){
                        // Set directly rather than through setState, so onUpdateStarted is not
                        // called a second time.
                        state = RecycleState.Showed;
                    }
                    isAnimated = false;
                    checkAnimations();
                })
        ));
    }

    private void startHideAnimation() {
        isAnimated = true;
        loaderActor.addAction(sequence(
                scaleTo(0,0,0.3f, Interpolation.bounceIn),
                run(()->{
                    if(state == RecycleState.Hiding){
                        state = RecycleState.Hided;
                    }
                    isAnimated = false;
                    loaderActor.setVisible(false);
                    checkAnimations();
                })
        ));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the loader top-centred whenever the group is resized.
        loaderActor.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
    }

    private enum RecycleState {
        Hided,     // View is hided
        Showing,   // Animating showing
        Showed,    // show animation completed
        Hiding     // animating hiding
    }

}
