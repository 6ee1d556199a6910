package com.torromex.common.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.torromex.common.ScaleHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds regions and nine-patches in the game's sprite packs (atlases that DiggerGame queues on its
 * AssetManager) and makes plain colour textures. Sprite packs are drawn at 4x, so nine-patches are
 * scaled by the device scale over that.
 */
public final class TextureHelper {
    private static final String LOG_TAG = "TextureHelper";

    private static final String DEFAULT_SPRITE_PACK_PATH = "sprites/packs/default.atlas";
    private static final String ALERT_SPRITE_PACK_PATH = "sprites/packs/alerts.atlas";
    private static final String MINE_PATCH_SHEET_PATH = "sprites/packs/mine_patch_sheet.atlas";

    /**
     * The scale the sprite pack art is drawn at.
     */
    private static final float SPRITE_PACK_SCALE = 4f;

    /**
     * One 1x1 texture per RGBA8888 colour, shared by every caller.
     */
    private static final Map<Integer, Texture> COLOR_TEXTURES = new HashMap<>();

    public enum SpritePack {
        DEFAULT(DEFAULT_SPRITE_PACK_PATH),
        ALERTS(ALERT_SPRITE_PACK_PATH);

        private final String path;

        SpritePack(String path) {
            this.path = path;
        }
    }

    private TextureHelper() {
    }

    public static String getDefaultSpritePackPath() {
        return DEFAULT_SPRITE_PACK_PATH;
    }

    public static String getAlertSpritePackPath() {
        return ALERT_SPRITE_PACK_PATH;
    }

    public static String getMinePatchSheetPath() {
        return MINE_PATCH_SHEET_PATH;
    }

    public static TextureAtlas.AtlasRegion findRegion(AssetManager assetManager, SpritePack pack, String name) {
        TextureAtlas.AtlasRegion region = assetManager.get(pack.path, TextureAtlas.class).findRegion(name);
        if (region == null) {
            Gdx.app.error(LOG_TAG, String.format("No region %s in %s", name, pack.path));
        }
        return region;
    }

    public static TextureAtlas.AtlasRegion findRegion(AssetManager assetManager, SpritePack pack, String name, int index) {
        TextureAtlas.AtlasRegion region = assetManager.get(pack.path, TextureAtlas.class).findRegion(name, index);
        if (region == null) {
            Gdx.app.error(LOG_TAG, String.format("No region %s_%d in %s", name, index, pack.path));
        }
        return region;
    }

    /**
     * The pack's nine-patch region (with its splits) as a new NinePatch, not yet scaled.
     */
    public static NinePatch createPatch(AssetManager assetManager, SpritePack pack, String name) {
        NinePatch patch = assetManager.get(pack.path, TextureAtlas.class).createPatch(name);
        if (patch == null) {
            Gdx.app.error(LOG_TAG, String.format("No nine-patch %s in %s", name, pack.path));
        }
        return patch;
    }

    /**
     * Scales the patch in place from the pack's 4x art to the device scale and returns it.
     */
    public static NinePatch scaleNinePatch(NinePatch patch) {
        float scale = ScaleHelper.getScale() / SPRITE_PACK_SCALE;
        patch.scale(scale, scale);
        return patch;
    }

    /**
     * The factor that brings a patch of the given size to the wanted size.
     */
    public static float calculateNinepatchScale(float wantedSize, float patchSize) {
        return wantedSize / patchSize;
    }

    public static Texture singleWhiteTexture() {
        return fromColor(Color.WHITE);
    }

    public static Texture fromColor(Color color) {
        return fromColor(Color.rgba8888(color));
    }

    /**
     * A 1x1 texture of the packed RGBA8888 colour; made once and rebuilt if its GL texture is gone
     * (for example after the context was lost).
     */
    public static Texture fromColor(int rgba8888) {
        Texture texture = COLOR_TEXTURES.get(rgba8888);
        if (texture == null || texture.getTextureObjectHandle() == 0) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(rgba8888);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            COLOR_TEXTURES.put(rgba8888, texture);
        }
        return texture;
    }
}
