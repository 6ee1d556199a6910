package com.torromex.digga.model.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Singleton over the game's I18NBundle (localization/localization*.properties, picked for the
 * device locale). get and format throw MissingResourceException for an unknown key; getOrNull
 * gives null instead.
 */
public final class LocalizationManager {
    private static final String LOG_TAG = "LocalizationManager";

    /**
     * The bundle key that names the language the strings are written in ("EN", "RU", ...).
     */
    private static final String LOCALE_KEY = "LOCALE";

    private static LocalizationManager INSTANCE = null;

    private final AssetManager assetManager;
    private final String path;
    private final I18NBundle bundle;

    private LocalizationManager(AssetManager assetManager, String path) {
        this.assetManager = assetManager;
        this.path = path;

        assetManager.load(path, I18NBundle.class,
                new I18NBundleLoader.I18NBundleParameter(Locale.getDefault(), "UTF-8"));
        // Blocks: the strings are read right after initialize.
        assetManager.finishLoadingAsset(path);
        bundle = assetManager.get(path, I18NBundle.class);
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * Loads the bundle at path (without suffix and extension) through the asset manager. A second
     * call without disposeInstance logs an error and keeps the first bundle.
     */
    public static void initialize(AssetManager assetManager, String path) {
        if (isInitialized()) {
            Gdx.app.error(LOG_TAG, "LocalizationManager is initialized before. Don't invoke this method twice");
            return;
        }
        INSTANCE = new LocalizationManager(assetManager, path);
    }

    public static void disposeInstance() {
        if (INSTANCE == null) {
            return;
        }
        if (INSTANCE.assetManager.isLoaded(INSTANCE.path)) {
            INSTANCE.assetManager.unload(INSTANCE.path);
        }
        INSTANCE = null;
    }

    public static String get(String key) {
        return INSTANCE.bundle.get(key);
    }

    /**
     * Null when the bundle has no such key.
     */
    public static String getOrNull(String key) {
        try {
            String value = INSTANCE.bundle.get(key);
            return value.equals("???" + key + "???") ? null : value;
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * The value with {0}, {1}, ... replaced by the arguments (java.text.MessageFormat rules).
     */
    public static String format(String key, Object... args) {
        return INSTANCE.bundle.format(key, args);
    }

    /**
     * The language the strings are written in, from the bundle's LOCALE key; the loaded bundle's
     * own locale when that key is absent.
     */
    public static Locale getLocale() {
        String language = getOrNull(LOCALE_KEY);
        if (language == null || language.isEmpty()) {
            return INSTANCE.bundle.getLocale();
        }
        return new Locale(language.toLowerCase(Locale.ENGLISH));
    }
}
