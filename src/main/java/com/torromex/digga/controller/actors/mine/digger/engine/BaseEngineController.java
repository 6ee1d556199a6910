/*
 * Base for animated digger engine views, where each subclass names its texture files, builds its
 * child actors from them and defines looping animations. The constructor fixes the group size,
 * loads every listed texture synchronously with linear filtering and then calls createViews, so
 * the textures exist when the views are built. setAnimated(true) starts the subclass animations.
 * Turning the flag off, or calling dispose, makes isAnimated false, and the loops in
 * Engine10Controller check this at the end of each cycle and remove themselves. dispose unloads
 * the textures once, and the nested Builder maps a part identifier to a concrete engine class and
 * creates it by reflection.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.Part;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Concrete subclasses need a public constructor taking only an AssetManager, because Builder looks
 * it up with getConstructor.
 */
public abstract class BaseEngineController extends Group implements Disposable {

    //===============================================
    // Fields
    //===============================================

    private AssetManager assetManager;

    protected final AssetManager getAssetManager() {
        return this.assetManager;
    }

    //===============================================
    // Variables
    //===============================================

    // Animated

    private boolean animated;

    public final boolean isAnimated() {
        // Also false after dispose, so running animation loops treat the engine as stopped once
        // its textures are released.
        return this.animated && !isDisposed();
    }

    public final void setAnimated(boolean animated) {
        // Setting the current value again does nothing, so calling setAnimated(true) twice starts
        // the animations only once from here.
        if (this.animated == animated) { return; }
        this.animated = animated;

        // Only turning animation on acts directly. Turning it off just clears the flag, and each
        // looping animation sees that through isAnimated at the end of its cycle.
        if (this.animated) {
            startAnimations();
        }
    }

    // Disposable

    private boolean disposed;

    protected final boolean isDisposed() {
        return this.disposed;
    }

    //===============================================
    // Constructors
    //===============================================

    protected BaseEngineController(AssetManager assetManager) {
        // The size is set before createViews so subclasses can place children relative to it, as
        // Engine10Controller does with getWidth() / 2.
        ScaleHelper.setSize(this, 102, 93);

        this.assetManager = assetManager;
        // These calls run inside the base constructor, before any subclass constructor body or
        // field initializer. getTexturesPaths must therefore return data that already exists,
        // which static constants do. Fields assigned in createViews must have no initializers, or
        // those initializers would overwrite them afterwards.
        loadTextures();
        createViews();
    }

    //===============================================
    // Private Methods
    //===============================================

    private void loadTextures() {
        AssetManager assetManager = getAssetManager();

        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        // Linear filtering for both magnify and minify smooths the sprites when they are drawn at
        // a scale other than 1:1.
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;

        for (String textureName : this.getTexturesPaths()) {
            assetManager.load(textureName, Texture.class, parameter);
            // Waiting for each texture right after queueing it means createViews can call get on
            // any of them without a separate loading step.
            assetManager.finishLoadingAsset(textureName);
        }
    }

    private void unloadTextures() {
        AssetManager assetManager = getAssetManager();
        for (String textureName : this.getTexturesPaths()) {
            // Each unload lowers the reference count taken by the matching load in loadTextures.
            // Names that are no longer loaded are skipped.
            if (assetManager.isLoaded(textureName)) {
                assetManager.unload(textureName);
            }
        }
    }

    //===============================================
    // Abstract Methods
    //===============================================

    protected abstract String[] getTexturesPaths();
    /**
     * Called from the base constructor after the textures are loaded, and must build child actors
     * only from textures listed by getTexturesPaths.
     */
    protected abstract void createViews();
    /**
     * Called each time animated changes from false to true, so implementations must cope with
     * repeated calls while earlier loops are still running.
     */
    protected abstract void startAnimations();

    //===============================================
    // Override
    //===============================================

    @Override
    public void dispose() {
        // Repeated calls do nothing, so the textures are unloaded at most once per instance and
        // their reference counts are not lowered twice.
        if (this.disposed) { return; }

        this.unloadTextures();

        // The flag is set after unloading, and from here on isAnimated returns false whatever
        // setAnimated was given.
        this.disposed = true;
    }

    //===============================================
    // Builder
    //===============================================

    public static class Builder {

        //===============================================
        // Constants
        //===============================================
        @SuppressWarnings("unchecked")
        private static final Map<Integer, Class<? extends BaseEngineController>> ID_TO_ENGINE_CLASS = new HashMap<>();

        static {
            // Part identifiers 101 to 170 each map to one concrete engine class. The ids do not
            // follow the order of the class names, e.g. 125 maps to Engine9_4Controller.
            ID_TO_ENGINE_CLASS.put(101, Engine1Controller.class);
            ID_TO_ENGINE_CLASS.put(102, Engine2Controller.class);
            ID_TO_ENGINE_CLASS.put(103, Engine3_1Controller.class);
            ID_TO_ENGINE_CLASS.put(104, Engine3_2Controller.class);
            ID_TO_ENGINE_CLASS.put(105, Engine4Controller.class);
            ID_TO_ENGINE_CLASS.put(106, Engine5Controller.class);
            ID_TO_ENGINE_CLASS.put(107, Engine6_1Controller.class);
            ID_TO_ENGINE_CLASS.put(108, Engine6_2Controller.class);
            ID_TO_ENGINE_CLASS.put(109, Engine7_1Controller.class);
            ID_TO_ENGINE_CLASS.put(110, Engine7_2Controller.class);
            ID_TO_ENGINE_CLASS.put(111, Engine8_1Controller.class);
            ID_TO_ENGINE_CLASS.put(112, Engine8_2Controller.class);
            ID_TO_ENGINE_CLASS.put(113, Engine8_3Controller.class);
            ID_TO_ENGINE_CLASS.put(114, Engine9_1Controller.class);
            ID_TO_ENGINE_CLASS.put(115, Engine9_2Controller.class);
            ID_TO_ENGINE_CLASS.put(116, Engine9_3Controller.class);
            ID_TO_ENGINE_CLASS.put(117, Engine10_1Controller.class);
            ID_TO_ENGINE_CLASS.put(118, Engine10_2Controller.class);
            ID_TO_ENGINE_CLASS.put(119, Engine10_3Controller.class);
            ID_TO_ENGINE_CLASS.put(120, Engine11_1Controller.class);
            ID_TO_ENGINE_CLASS.put(121, Engine11_2Controller.class);
            ID_TO_ENGINE_CLASS.put(122, Engine12_1Controller.class);
            ID_TO_ENGINE_CLASS.put(123, Engine12_2Controller.class);
            ID_TO_ENGINE_CLASS.put(124, Engine12_3Controller.class);
            ID_TO_ENGINE_CLASS.put(125, Engine9_4Controller.class);
            ID_TO_ENGINE_CLASS.put(126, Engine13_1Controller.class);
            ID_TO_ENGINE_CLASS.put(127, Engine13_2Controller.class);
            ID_TO_ENGINE_CLASS.put(128, Engine13_3Controller.class);
            ID_TO_ENGINE_CLASS.put(129, Engine14_1Controller.class);
            ID_TO_ENGINE_CLASS.put(130, Engine14_2Controller.class);
            ID_TO_ENGINE_CLASS.put(131, Engine14_3Controller.class);
            ID_TO_ENGINE_CLASS.put(132, Engine15_1Controller.class);
            ID_TO_ENGINE_CLASS.put(133, Engine15_2Controller.class);
            ID_TO_ENGINE_CLASS.put(134, Engine15_3Controller.class);
            ID_TO_ENGINE_CLASS.put(135, Engine16_1Controller.class);
            ID_TO_ENGINE_CLASS.put(136, Engine16_2Controller.class);
            ID_TO_ENGINE_CLASS.put(137, Engine16_3Controller.class);
            ID_TO_ENGINE_CLASS.put(138, Engine17_1Controller.class);
            ID_TO_ENGINE_CLASS.put(139, Engine17_2Controller.class);
            ID_TO_ENGINE_CLASS.put(140, Engine17_3Controller.class);
            ID_TO_ENGINE_CLASS.put(141, Engine18_1Controller.class);
            ID_TO_ENGINE_CLASS.put(142, Engine18_2Controller.class);
            ID_TO_ENGINE_CLASS.put(143, Engine18_3Controller.class);
            ID_TO_ENGINE_CLASS.put(144, Engine19_1Controller.class);
            ID_TO_ENGINE_CLASS.put(145, Engine19_2Controller.class);
            ID_TO_ENGINE_CLASS.put(146, Engine19_3Controller.class);
            ID_TO_ENGINE_CLASS.put(147, Engine20_1Controller.class);
            ID_TO_ENGINE_CLASS.put(148, Engine20_2Controller.class);
            ID_TO_ENGINE_CLASS.put(149, Engine20_3Controller.class);
            ID_TO_ENGINE_CLASS.put(150, Engine21_1Controller.class);
            ID_TO_ENGINE_CLASS.put(151, Engine21_2Controller.class);
            ID_TO_ENGINE_CLASS.put(152, Engine21_3Controller.class);
            ID_TO_ENGINE_CLASS.put(153, Engine22_1Controller.class);
            ID_TO_ENGINE_CLASS.put(154, Engine22_2Controller.class);
            ID_TO_ENGINE_CLASS.put(155, Engine22_3Controller.class);
            ID_TO_ENGINE_CLASS.put(156, Engine23_1Controller.class);
            ID_TO_ENGINE_CLASS.put(157, Engine23_2Controller.class);
            ID_TO_ENGINE_CLASS.put(158, Engine23_3Controller.class);
            ID_TO_ENGINE_CLASS.put(159, Engine24_1Controller.class);
            ID_TO_ENGINE_CLASS.put(160, Engine24_2Controller.class);
            ID_TO_ENGINE_CLASS.put(161, Engine24_3Controller.class);
            ID_TO_ENGINE_CLASS.put(162, Engine25_1Controller.class);
            ID_TO_ENGINE_CLASS.put(163, Engine25_2Controller.class);
            ID_TO_ENGINE_CLASS.put(164, Engine25_3Controller.class);
            ID_TO_ENGINE_CLASS.put(165, Engine26_1Controller.class);
            ID_TO_ENGINE_CLASS.put(166, Engine26_2Controller.class);
            ID_TO_ENGINE_CLASS.put(167, Engine26_3Controller.class);
            ID_TO_ENGINE_CLASS.put(168, Engine27_1Controller.class);
            ID_TO_ENGINE_CLASS.put(169, Engine27_2Controller.class);
            ID_TO_ENGINE_CLASS.put(170, Engine27_3Controller.class);
        }

        //===============================================
        // Variables
        //===============================================

        private Part part;

        public Part getPart() {
            return this.part;
        }

        /**
         * Returns the builder for chaining, and the part is read only when build runs.
         */
        public Builder setPart(Part part) {
            this.part = part;
            return this;
        }

        //===============================================
        // Constructors
        //===============================================

        public Builder(Part part) {
            this.setPart(part);
        }

        //===============================================
        // Public Methods
        //===============================================

        public BaseEngineController build(AssetManager assetManager) {
            // build returns null in three cases: no part, an identifier with no mapped class, or a
            // reflection failure. Callers must handle null.
            if (null == this.part) { return null; }
            // For example, a part with identifier 117 gives Engine10_1Controller, and an unmapped
            // identifier such as 171 gives null.
            Class<? extends BaseEngineController> engineClass = ID_TO_ENGINE_CLASS.get(this.part.getIdentifier());
            if (null == engineClass) { return null; }
            try {
                // getConstructor finds only public constructors, so each concrete engine needs a
                // public constructor taking exactly an AssetManager.
                Constructor<? extends BaseEngineController> constructor = engineClass.getConstructor(AssetManager.class);
                if (null == constructor) { return null; }
                return constructor.newInstance(assetManager);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
