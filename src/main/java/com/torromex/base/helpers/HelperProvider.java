/*
 * Holds one scale, texture, localization and loader helper each. They are either built all at once
 * by the sized constructor, or gathered one by one through addHelper and completed by
 * finishInitialization. Defaults depend on each other: the texture helper uses the scale helper's
 * folder name and the loader helper needs both, so they are made in that order. Once
 * finishInitialization has run, further calls to it and to setAssetManager are ignored.
 */
package com.torromex.base.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.torromex.base.exceptions.ReinitializationError;
import com.torromex.base.implementations.BaseL10nHelper;
import com.torromex.base.implementations.BaseLoaderHelper;
import com.torromex.base.implementations.BaseScaleHelper;
import com.torromex.base.implementations.BaseTextureHelper;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;

public class HelperProvider {
    private ITextureHelper textureHelper;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private ILoaderHelper loaderHelper;

    private AssetManager assetManager;

    private boolean isInitialized = false;

    public HelperProvider() { }

    /**
     * Creates every default at once for the given game size; the asset manager is only passed on,
     * not stored, and isInitialized stays false.
     */
    public HelperProvider(AssetManager assetManager, float width, float height) {
        this.scaleHelper = new BaseScaleHelper(width, height);
        this.textureHelper = new BaseTextureHelper(assetManager, this.scaleHelper.getFolderName());
        this.l10nHelper = new BaseL10nHelper(assetManager);
        this.loaderHelper = new BaseLoaderHelper(textureHelper, scaleHelper);
    }

    public void setAssetManager(AssetManager assetManager) {
        if (isInitialized)
            return;

        this.assetManager = assetManager;
    }

    public ITextureHelper getTextureHelper() {
        return textureHelper;
    }

    public IScaleHelper getScaleHelper() {
        return scaleHelper;
    }

    public IL10nHelper getL10nHelper() {
        return l10nHelper;
    }

    public ILoaderHelper getLoaderHelper() {
        return loaderHelper;
    }

    /**
     * Throws when a scale helper is already set or the argument is null, so each slot can be
     * filled once; the two overloads below keep the same rule.
     */
    public final void addHelper(IScaleHelper scaleHelper) throws ReinitializationError {
        if (this.scaleHelper != null || scaleHelper == null)
            throw new ReinitializationError("scaleHelper already initialized!");

        this.scaleHelper = scaleHelper;
    }

    public final void addHelper(IL10nHelper l10nHelper) throws ReinitializationError {
        if (this.l10nHelper != null || l10nHelper == null)
            throw new ReinitializationError("IL10nHelper already initialized!");

        this.l10nHelper = l10nHelper;
    }

    public final void addHelper(ILoaderHelper loaderHelper) throws ReinitializationError {
        if (this.loaderHelper != null || loaderHelper == null)
            throw new ReinitializationError("LoaderManager already initialized!");

        this.loaderHelper = loaderHelper;
    }

    public void finishInitialization() {
        if (isInitialized)
            return;

        // The default game size is the current screen size from Gdx.graphics, read at this moment.
        if (scaleHelper == null)
            scaleHelper = new BaseScaleHelper(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Made after the scale helper so its atlases load from that helper's scale folder, using
        // the asset manager given to setAssetManager.
        if (textureHelper == null)
            textureHelper = new BaseTextureHelper(assetManager, scaleHelper.getFolderName());

        if (l10nHelper == null)
            l10nHelper = new BaseL10nHelper(assetManager);

        if (loaderHelper == null)
            loaderHelper = new BaseLoaderHelper(textureHelper, scaleHelper);

        isInitialized = true;
    }
}
