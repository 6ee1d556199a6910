/*
 * Loads and unloads mine background textures per region through a libGDX AssetManager, choosing
 * between a base image and a second variant. Loading is synchronous: a texture not yet in the
 * manager is queued and waited for immediately, so the caller has it on return.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Locale;

public class BackgroundABLoader {
    private static final String MINE_BACKGROUND_PATH_TEMPLATE_A = "sprites/mine/backgrounds/mine_bg_%d.png";
    private static final String MINE_BACKGROUND_PATH_TEMPLATE_B = "sprites/mine/backgrounds/mine_bg_%d_b.png";

    private BackgroundABLoader() {
    }

    public static Texture loadBackgroundAB(AssetManager assetManager, int regionIndex, boolean isNeedSecondVariant) {
        String backgroundPath;

        if (!isNeedSecondVariant) {
            // Locale.ENGLISH keeps %d in ASCII digits. Region 3 gives
            // sprites/mine/backgrounds/mine_bg_3.png, or mine_bg_3_b.png for the second variant.
            backgroundPath = String.format(Locale.ENGLISH, MINE_BACKGROUND_PATH_TEMPLATE_A, regionIndex);
        } else {
            backgroundPath = String.format(Locale.ENGLISH, MINE_BACKGROUND_PATH_TEMPLATE_B, regionIndex);
        }

        Texture texture;

        if (assetManager.isLoaded(backgroundPath)) {
            texture = assetManager.get(backgroundPath, Texture.class);
        } else {
            try {
                // A failed load raises GdxRuntimeException. The second variant then retries as the
                // base image through one recursive call, and a failed base image returns null.
                assetManager.load(backgroundPath, Texture.class);

                // finishLoadingAsset blocks until this one asset is loaded, which is why get can
                // follow directly.
                assetManager.finishLoadingAsset(backgroundPath);

                texture = assetManager.get(backgroundPath);
            } catch (GdxRuntimeException e) {
                // fall back to the first variant when the second one is missing
                texture = isNeedSecondVariant ? loadBackgroundAB(assetManager, regionIndex, false) : null;
            }
        }

        return texture;
    }

    /**
     * Both variants of the region are unloaded, each only if it is currently loaded, so the region
     * is released whichever variant was loaded.
     */
    public static void unloadBackground(AssetManager assetManager, int regionIndex) {
        String backgroundPath = String.format(Locale.ENGLISH, MINE_BACKGROUND_PATH_TEMPLATE_A, regionIndex);

        if (assetManager.isLoaded(backgroundPath)) {
            assetManager.unload(backgroundPath);
        }

        backgroundPath = String.format(Locale.ENGLISH, MINE_BACKGROUND_PATH_TEMPLATE_B, regionIndex);

        if (assetManager.isLoaded(backgroundPath)) {
            assetManager.unload(backgroundPath);
        }
    }
}
