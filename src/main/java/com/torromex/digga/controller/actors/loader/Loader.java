/*
 * Shows a full-screen overlay with a looping Spine "load" animation while at least one requester
 * holds it. Requesters are added and removed on the render thread through postRunnable, and each
 * change calls checkState, which drives a four-state cycle Hided, OnShowing, Showed, OnHiding with
 * 0.1 second fades. When a fade ends, checkState runs again, so requests that arrive during a fade
 * take effect afterwards. One static instance exists at a time, and generateNewInstance replaces
 * it.
 */
package com.torromex.digga.controller.actors.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;

import java.util.HashSet;
import java.util.Set;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Loader implements BackPressListener {

    /**
     * The two transitional states block show and hide until the running fade finishes.
     */
    private enum LoaderState{
        Hided,
        OnShowing,
        Showed,
        OnHiding
    }

    private static Loader INSTANCE;

    public static Loader getInstance(){
        return INSTANCE;
    }

    /**
     * The previous instance's atlas is unloaded and its root removed from its parent first; the
     * caller must add the returned root to a stage.
     */
    public static Actor generateNewInstance(float gameWidth, float gameHeight, AssetManager assetManager){
        if(INSTANCE != null){
            INSTANCE.unload();
        }

        INSTANCE = new Loader(gameWidth, gameHeight, assetManager);
        return INSTANCE.getActor();
    }

    private AssetManager assetManager;
    private Group root;
    private LoaderState state = LoaderState.Hided;
    private SkeletonActor actor;

    //If set is empty - then loading canceled
    private Set<Object> loaderRequesters = new HashSet<>();

    private Loader(float width, float height, AssetManager assetManager){
        this.assetManager = assetManager;
        root = new Group();
        root.setSize(width, height);

        // setFillParent makes the tinted overlay cover the whole root at any size.
        Image overlay = new Image(TextureHelper.fromColor(new Color(1835888031)));
        overlay.setFillParent(true);
        root.addActor(overlay);

        // Loads synchronously, blocking until the atlas is ready, because reading the skeleton
        // data below needs it.
        if (!assetManager.isLoaded("spines/loader.atlas"))
        {
            assetManager.load("spines/loader.atlas", TextureAtlas.class);
            assetManager.finishLoadingAsset("spines/loader.atlas");
        }

        TextureAtlas atlas = assetManager.get("spines/loader.atlas", TextureAtlas.class);
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(ScaleHelper.scale(0.5f));
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("spines/loader.json"));
        Skeleton skeleton = new Skeleton(skeletonData);
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        AnimationState animationState = new AnimationState(animationStateData);

        actor = new SkeletonActor(new SkeletonRenderer(), skeleton, animationState);
        // With Align.bottom, the skeleton's bottom edge sits 120 scaled units above the root's
        // vertical center.
        actor.setPosition(root.getWidth() / 2f, root.getHeight() / 2f + ScaleHelper.scale(120), Align.bottom);
        root.addActor(actor);

        // Starts hidden, and with no requesters the checkState call below changes nothing.
        root.setVisible(false);

        checkState();
    }

    /**
     * Acts only in the stable states. For example, if the last requester leaves during OnShowing,
     * nothing happens now; the fade's end sets Showed, calls this again, and that call starts
     * hiding.
     */
    private void checkState(){
        if(loaderRequesters.isEmpty()){
            if(state == LoaderState.Showed){
                hide();
            }
        }else {
            if(state == LoaderState.Hided){
                show();
            }
        }
    }

    private void show(){
        if(state != LoaderState.Hided){
            return;
        }
        state = LoaderState.OnShowing;
        // Loops the "load" animation on track 0 for as long as the loader is shown.
        actor.getAnimationState().setAnimation(0, "load", true);

        // Alpha is zeroed before the root becomes visible, so the fade starts from transparent
        // instead of flashing at full opacity.
        root.getColor().a = 0f;
        root.setVisible(true);
        root.addAction(sequence(
                alpha(1f, 0.1f),
                run(()-> {
                    state = LoaderState.Showed;
                    checkState();
                })
        ));
    }

    private void hide(){
        if(state != LoaderState.Showed){
            return;
        }
        state = LoaderState.OnHiding;
        root.addAction(sequence(
                alpha(0f, 0.1f),
                run(()-> {
                    root.setVisible(false);
                    state = LoaderState.Hided;
                    checkState();
                })
        ));
    }

    public Actor getActor(){
        return root;
    }

    public boolean containsRequester(Object requester){
        return loaderRequesters.contains(requester);
    }

    public void addRequester(Object requester){
        CoreManager.getInstance().getBackPressManager().addBackPressListener(this);
        // The set change is deferred to the render thread, so containsRequester can still return
        // false right after this returns.
        Gdx.app.postRunnable(() ->{
            loaderRequesters.add(requester);
            checkState();
        });
    }

    public void removeRequester(Object requester){
        CoreManager coreManager = CoreManager.getInstance();
        if(coreManager != null && coreManager.getBackPressManager() != null){
            coreManager.getBackPressManager().removeBackPressListener(this);
        }
        Gdx.app.postRunnable(() -> {
            loaderRequesters.remove(requester);
            checkState();
        });
    }

    private void unload(){
        if (assetManager.isLoaded("spines/loader.atlas"))
            assetManager.unload("spines/loader.atlas");
        root.remove();
    }

    /**
     * Returns true for every back press while the loader is registered with the back-press
     * manager.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
