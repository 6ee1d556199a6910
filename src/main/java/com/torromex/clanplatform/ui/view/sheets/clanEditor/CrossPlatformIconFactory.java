/*
 * Chooses the clan icon implementation for a clan's platform. iOS clans get an IOSClanIconView
 * that shows the stored default icon id and loads the icon URL. Every other clan goes through
 * ClanIconBuilder with its Android icon model. One IconsCacher is created per factory and handed
 * to every iOS view it builds.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;

public class CrossPlatformIconFactory {

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private AssetManager assetManager;
    private IconsCacher cacher;

    public CrossPlatformIconFactory(IScaleHelper scaleHelper,
                                    ITextureHelper textureHelper,
                                    AssetManager assetManager) {
        this.scaleHelper = scaleHelper;
        this.textureHelper = textureHelper;
        this.assetManager = assetManager;
        this.cacher = new IconsCacher();
    }

    public IClanIcon build(Clan clan) {
        // A null clan yields null, so callers must check before using the icon.
        if (clan == null) {
            return null;
        }

        if (clan.isIOSClan()) {
            IOSClanIconView view = new IOSClanIconView(
                    scaleHelper,
                    textureHelper,
                    assetManager,
                    cacher
            );
            view.setData(clan.getIOSIconId(), clan.getIOSIconUrl());
            return view;
        } else {
            // A new builder per call repeats its atlas and region lookup each time.
            return new ClanIconBuilder(scaleHelper).build(clan.getAndroidIcon());
        }
    }
}
