/*
 * Renders a plain teal feed row with one centred line naming the player id and the mined money
 * from a ResourceMining FeedItem. The constructor first gives the group full game width and a
 * minimum height, then initializeViews builds the background and label, grows the height to fit
 * the packed text plus padding, and sizes the background last.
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

public class ResourceMiningFeedListItem extends Group {

    /**
     * Unscaled padding added to the label's preferred height to get the row height.
     */
    private static final float ADDITIONAL_HEIGHT = 40;
    /**
     * Unscaled starting height, replaced as soon as initializeViews measures the label.
     */
    private static final float MIN_HEIGHT = 10;

    private Image background;
    private Label message;

    private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

    private FeedItem feedItem;

    public ResourceMiningFeedListItem(FeedItem feedItem) {
        // Other feed types get no children and stay zero-sized.
        if(feedItem.getType() != FeedItem.FeedItemType.ResourceMining){
            return;
        }
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(MIN_HEIGHT));
        this.feedItem = feedItem;
        initializeViews();
    }

    private void initializeViews(){
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        background = new Image(textureHelper.white());
        background.setColor(Color.TEAL);
        addActor(background);

        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);
        message = new Label(String.format("%s mines for %s", feedItem.getPlayerId(), feedItem.getContent().getMoney()), style);
        message.setFontScale(scaleHelper.scaleFont(12));
        message.pack();
        // E.g. a preferred height of 15 plus scale(40) = 40 at scale 1 gives a row 55 tall.
        setHeight(message.getPrefHeight() + scaleHelper.scale(ADDITIONAL_HEIGHT));
        message.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(message);

        // Sized only now because the final height is known only after the label has been measured.
        background.setSize(getWidth(), getHeight());
    }
}
