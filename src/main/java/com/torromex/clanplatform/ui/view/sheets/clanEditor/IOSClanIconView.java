/*
 * Shows an iOS clan icon as a fixed background with an icon image drawn over it. The image first
 * shows a bundled default region chosen by id. setData then asks the shared IconsCacher for the
 * icon at the URL, and replaces the image once a non-empty drawable arrives. Sizes follow the same
 * 52:78 design ratio as the Android view, with the icon kept proportional to the width.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.utils.TextureUtils;

class IOSClanIconView extends Group implements IClanIcon {

    private final static float PREF_WIDTH = 52f;
    private final static float PREF_HEIGHT = 78f;
    /**
     * Index of the bundled icon used when a requested id has no region.
     */
    private static final int DEFAULT_ICON_ID = 0;

    private TextureAtlas defaultAtlas;
    private TextureAtlas iconAtlas;
    private IScaleHelper scaleHelper;

    private Image iconImage;
    private IconsCacher iconsCacher;

    IOSClanIconView(IScaleHelper scaleHelper, ITextureHelper textureHelper, AssetManager assetManager, IconsCacher iconsCacher) {
        this.scaleHelper = scaleHelper;
        this.iconsCacher = iconsCacher;

        defaultAtlas = textureHelper.getDefaultAtlas();
        iconAtlas = assetManager.get(TextureUtils.getClanIconDefaultSheet());

        setSize(getPrefWidth(), getPrefHeight());

        createViews();
        updateViewsBounds();
        // Constructed views show the fallback icon until setData is called.
        setDefaultIcon(DEFAULT_ICON_ID);
    }

    void setData(int defaultIconId, String iconUrl) {
        // The default icon is applied first so something is visible while the URL loads; no error
        // callback is passed, so a failed load leaves the default in place.
        setDefaultIcon(defaultIconId);
        iconsCacher.getIconCache(
                iconUrl,
                this::onIconLoaded,
                null
        );
    }

    @Override
    public void setIconPrefSize(float width, float height) {
        // The height argument is ignored; height is width times the 78/52 design ratio.
        float heightRate = getPrefHeight() / getPrefWidth();
        setSize(width, heightRate * width);

        updateViewsBounds();
    }

    @Override
    public void dispose() {

    }

    @Override
    public Actor getActor() {
        return this;
    }

    private float getPrefHeight() {
        return scaleHelper.scale(PREF_HEIGHT);
    }

    private float getPrefWidth() {
        return scaleHelper.scale(PREF_WIDTH);
    }

    private void updateViewsBounds() {
        // Worked example: at the preferred width widthRate is 1, so the icon is 42 units square
        // and its top edge sits a scaled 11 units below the top, centered horizontally.
        float widthRate = getWidth() / getPrefWidth();

        float ICON_SIZE_PREF = 42f;
        scaleHelper.setSize(iconImage, ICON_SIZE_PREF * widthRate, ICON_SIZE_PREF * widthRate);
        iconImage.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(11f * widthRate), Align.top);
    }

    private void createViews() {
        Image backgroundImage = new Image(defaultAtlas.findRegion("ios_icon_bg"));

        // The background tracks the group size, so only the icon needs manual bounds.
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);
        // Added after the background, so the icon is drawn over it.
        addActor(iconImage = new Image());
    }

    private static final String DEFAULT_ICON_NAME = "clan_default_icon";

    private void setDefaultIcon(int iconId) {
        // Looks up the indexed region, retries with index 0, and keeps the current drawable if
        // neither exists.
        TextureAtlas.AtlasRegion atlasRegion = iconAtlas.findRegion(DEFAULT_ICON_NAME, iconId);
        if (atlasRegion == null) {
            atlasRegion = iconAtlas.findRegion(DEFAULT_ICON_NAME, DEFAULT_ICON_ID);
        }

        if (atlasRegion == null) {
            return;
        }
        TextureRegionDrawable drawable = new TextureRegionDrawable(atlasRegion);
        iconImage.setDrawable(drawable);
    }

    private void onIconLoaded(IconCache iconCache) {
        // Null caches or caches without a drawable are ignored, keeping the default icon.
        if (iconCache == null) {
            return;
        }
        Drawable iconDrawable = iconCache.getDrawable();
        if (iconDrawable == null) {
            return;
        }
        iconImage.setDrawable(iconDrawable);
    }

}
