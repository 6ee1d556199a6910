/*
 * Creates Android-style clan icon views from ClanIcon models. The constructor looks up the
 * icon-builder atlas for the scale helper's folder once. It wraps that atlas's color-mask region
 * in one drawable, which every view built afterwards shares. build only hands that drawable, the
 * scale helper and the model to a new ClanIconView.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextureUtils;

/**
 * {@link IClanIcon} Factory for Android clan
 */
public class ClanIconBuilder {

    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;
    private TextureRegionDrawable colorMaskTexture;

    public ClanIconBuilder(IScaleHelper scaleHelper) {
        this.scaleHelper = scaleHelper;

        String folderName = scaleHelper.getFolderName();
        ClansCore core = ClansCore.getInstance();
        // Without a core or asset manager, construction stops with atlas and colorMaskTexture left
        // null, so later views get a null texture and skip sizing their color layer.
        if (core == null) {
            return;
        }

        AssetManager assetManager = core.getAssetManager();
        if (assetManager == null) {
            return;
        }

        // AssetManager.get throws if this sheet has not already been loaded.
        atlas = assetManager.get(TextureUtils.getIconBuilderSheetPath(folderName));
        TextureAtlas.AtlasRegion textureColor = atlas.findRegion("pic_view_color_texture");
        colorMaskTexture = new TextureRegionDrawable(textureColor);
    }

    public ClanIconView build(ClanIcon clanIcon) {
        return new ClanIconView(colorMaskTexture, scaleHelper, clanIcon);
    }
}
