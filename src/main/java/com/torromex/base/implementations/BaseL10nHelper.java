/*
 * Loads one localization bundle synchronously when built and answers string lookups from it.
 * getOrNull relies on a missing key producing a placeholder rather than an exception.
 */
package com.torromex.base.implementations;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.I18NBundle;
import com.torromex.base.helpers.HelpersConfiguration;
import com.torromex.base.interfaces.IL10nHelper;

public final class BaseL10nHelper implements IL10nHelper {
    private static final String LOG_TAG = "BaseL10nHelper";

    private I18NBundle bundle;

    public BaseL10nHelper(AssetManager assetManager) {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();

        String path = HelpersConfiguration.l10nPath;

        // Registers the bundle loader with internal file resolution, then blocks in finishLoading
        // so the bundle can be fetched on the next line.
        assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(resolver));
        assetManager.load(path, I18NBundle.class);
        assetManager.finishLoading();

        bundle = (I18NBundle) assetManager.get(path);
        // This switch is static in I18NBundle, so it affects every bundle in the application, not
        // just this one.
        I18NBundle.setExceptionOnMissingKey(false);
    }


    @Override
    public String get(String key) {
        return bundle.get(key);
    }

    /**
     * Same lookup as get(), but an absent key, for which the bundle gives its placeholder with
     * missing-key exceptions off, returns null.
     */
    @Override
    public String getOrNull(String key) {
        String value = bundle.get(key);
        return value.equals("???" + key + "???") ? null : value;
    }

    @Override
    public String format(String key, Object... args) {
        return bundle.format(key, args);
    }

}
