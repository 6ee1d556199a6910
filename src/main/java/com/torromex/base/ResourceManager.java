/*
 * Holds a game's shared services (asset manager, fonts, helpers, back-press handling and a time
 * source) and is created only through its nested Builder. Builder setters fill a HelperProvider, a
 * font map and the manager's fields. build() hands the asset manager to the provider, lets it
 * create any helpers not supplied, wraps the fonts in a FontManager, and puts dummy services in
 * any back-press or time slot left empty.
 */
package com.torromex.base;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.torromex.base.exceptions.ReinitializationError;
import com.torromex.base.helpers.HelperProvider;
import com.torromex.base.implementations.DummyBackPressManager;
import com.torromex.base.implementations.DummyTimeAntiCheat;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager {
    private AssetManager assetManager;
    private FontManager fontManager;
    private HelperProvider helperProvider;
    private IBackPressManager backPressManager;
    private ITimeAntiCheat timeAntiCheat;

    private ResourceManager() {
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public HelperProvider getHelperProvider() {
        return helperProvider;
    }

    public IBackPressManager getBackPressManager() {
        return backPressManager;
    }

    /**
     * Needs build() to have run, since it reads the provider's texture and scale helpers; each
     * call returns a new builder.
     */
    public ActionSheet.Builder getActionSheetBuilder() {
        return new ActionSheet.Builder(helperProvider.getTextureHelper(), helperProvider.getScaleHelper(),
                fontManager);
    }

    public ITimeAntiCheat getTimeAntiCheat() {
        return timeAntiCheat;
    }

    public void setTimeAntiCheat(ITimeAntiCheat timeAntiCheat) {
        this.timeAntiCheat = timeAntiCheat;
    }

    /**
     * Called last in build(), so after build these two getters return a dummy service instead of
     * null when nothing was supplied.
     */
    private void finishInitialization() {
        if (backPressManager == null)
            backPressManager = new DummyBackPressManager();

        if (timeAntiCheat == null)
            timeAntiCheat = new DummyTimeAntiCheat();
    }

    /**
     * Helper setters forward to HelperProvider.addHelper, so setting one twice or passing null
     * throws ReinitializationError.
     */
    public static class Builder {
        ResourceManager manager;
        HelperProvider helperProvider;
        /**
         * An unset font slot is absent from the map; setting a slot again overwrites it.
         */
        private Map<FontManager.Font, BitmapFont> fontsMap;

        public Builder() {
            this.fontsMap = new HashMap<>();
            manager = new ResourceManager();
            helperProvider = new HelperProvider();
        }

        public Builder scaleHelper(IScaleHelper scaleHelper) throws ReinitializationError {
            helperProvider.addHelper(scaleHelper);
            return this;
        }

        public final Builder l10nHelper(IL10nHelper l10nHelper) throws ReinitializationError {
            helperProvider.addHelper(l10nHelper);
            return this;
        }

        public Builder loaderHelper(ILoaderHelper loaderHelper) throws ReinitializationError {
            helperProvider.addHelper(loaderHelper);
            return this;
        }

        public Builder backPressManager(IBackPressManager backPressManager) {
            this.manager.backPressManager = backPressManager;
            return this;
        }

        public Builder timeAntiCheat(ITimeAntiCheat timeAntiCheat) {
            this.manager.timeAntiCheat = timeAntiCheat;
            return this;
        }

        public Builder regularFont(BitmapFont font) {
            fontsMap.put(FontManager.Font.MuseoSansCyrl_500, font);
            return this;
        }

        public Builder mediumFont(BitmapFont font) {
            fontsMap.put(FontManager.Font.MuseoSansCyrl_700, font);
            return this;
        }

        public Builder boldFont(BitmapFont font) {
            fontsMap.put(FontManager.Font.MuseoSansCyrl_900, font);
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            this.manager.assetManager = assetManager;
            return this;
        }

        /**
         * The asset manager goes in before the provider finishes because its default texture and
         * localization helpers load through it; a supplied scale helper likewise picks the folder
         * the default texture helper loads. Calling build again returns the same manager object.
         */
        public ResourceManager build() {
            helperProvider.setAssetManager(manager.assetManager);
            helperProvider.finishInitialization();
            manager.fontManager = new FontManager(fontsMap);
            manager.helperProvider = helperProvider;
            manager.finishInitialization();
            return manager;
        }
    }
}
