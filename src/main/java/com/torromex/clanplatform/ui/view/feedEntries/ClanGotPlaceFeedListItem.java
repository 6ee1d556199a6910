/*
 * Gold feed row with a centred black "Clan got N place" line for the item's place. Items of any
 * other type leave the group empty and unsized. The row height comes from the label's preferred
 * height plus padding, so the background is sized at the end rather than filling the parent.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;

public class ClanGotPlaceFeedListItem extends Group {

    /**
     * Placeholder height that initializeViews overwrites from the text height.
     */
    private final static float MIN_HEIGHT = 10;
    private final static float ADDITIONAL_HEIGHT = 40;

    private IScaleHelper scaleHelper;

    private FeedItem feedItem;

    private Label message;

    private Image background;

    public ClanGotPlaceFeedListItem(FeedItem feedItem) {
        scaleHelper = ClansCore.getInstance().getScaleHelper();

        if (feedItem.getType() != FeedItem.FeedItemType.ClanGotPlace)
            return;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(MIN_HEIGHT));
        this.feedItem = feedItem;

        initializeViews();
    }

    private void initializeViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager()
                .getHelperProvider().getTextureHelper();

        background = new Image(textureHelper.white());
        background.setColor(Color.GOLD);
        addActor(background);

        Label.LabelStyle messageStyle = new Label.LabelStyle(ClansCore.getInstance()
                .getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), Color.BLACK);
        message = new Label(String.format("Clan got %s place",
                feedItem.getContent().getPlace()), messageStyle);
        message.setFontScale(scaleHelper.scaleFont(12.0F));
        message.pack();
        // Example at scale 1: a label 15 units tall makes the row 55.
        setHeight(message.getPrefHeight() + scaleHelper.scale(ADDITIONAL_HEIGHT));
        message.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(message);
        // Sized last because the row height is only final after the label is measured.
        background.setSize(getWidth(), getHeight());
    }
}
