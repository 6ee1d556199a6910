/*
 * Shows a country's flag from the flags atlas, looked up by lowercase country code, and falls back
 * to the unknown-country region when no region matches. The atlas is fetched from the asset
 * manager when the flag is built, so the flags sheet must already be loaded.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextureUtils;

import java.util.Locale;

public class CountryFlag extends Image {
    private static final float WIDTH = 24f;
    private static final float HEIGHT = 16f;

    // flag region used when the country has no flag of its own
    private static final String UNKNOWN_COUNTRY_CODE = "unk";
    private String countryCode;
    private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
    private ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
    private TextureAtlas atlas = ClansCore.getInstance().getAssetManager().get(TextureUtils.getFlagsSheet());

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * countryCode must not be null; it is lowercased with an English locale, so "US" finds region
     * "us" whatever the device locale is.
     */
    public CountryFlag(String countryCode) {
        countryCode = countryCode.toLowerCase(Locale.ENGLISH);
        this.countryCode = countryCode;
        setCountry(countryCode);
        // Size is set after the drawable, giving a 24 by 16 flag in scaled units.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public CountryFlag() {
        this(UNKNOWN_COUNTRY_CODE);
    }

    public void setCountry(String countryCode) {
        countryCode = countryCode.toLowerCase(Locale.ENGLISH);
        this.countryCode = countryCode;
        // For example, "xx" finds no region and the else branch shows "unk", while the stored code
        // stays "xx".
        TextureAtlas.AtlasRegion region = atlas.findRegion(countryCode);
        if (region != null) {
            setDrawable(new TextureRegionDrawable(new TextureRegion(region)));
        } else {
            setDrawable(new TextureRegionDrawable(new TextureRegion(atlas.findRegion(UNKNOWN_COUNTRY_CODE))));
        }
    }

}
