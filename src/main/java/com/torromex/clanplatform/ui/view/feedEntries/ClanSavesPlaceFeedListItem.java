/*
 * Fixed-height feed row saying the clan keeps its weekly place, with a days-remaining count.
 * Zigzag images mark the top and bottom edges, and a centred green label is built from three
 * localized strings. Items of any other type leave the group empty and unsized.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;

public class ClanSavesPlaceFeedListItem extends Group {
    private final static float HEIGHT = 78;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private FontManager fontManager;
    private TextureAtlas atlas;
    private IL10nHelper l10nHelper;

    private FeedItem feedItem;

    public ClanSavesPlaceFeedListItem(FeedItem feedItem) {
        ClansCore core = ClansCore.getInstance();

        // Helpers are fetched before the type check, so a mismatched item still leaves the group
        // without size or children.
        scaleHelper = core.getScaleHelper();
        textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();
        fontManager = core.getResourceManager().getFontManager();
        atlas = textureHelper.getDefaultAtlas();
        l10nHelper = core.getL10nHelper();

        if (feedItem.getType() != FeedItem.FeedItemType.ClanSavesPlace)
            return;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));
        this.feedItem = feedItem;

        initializeViews();
    }

    private void initializeViews() {
        Image topPull = new Image(atlas.findRegion("zigzag"));
        // One zigzag hangs from the top edge and the other sits on the bottom edge, both
        // horizontally centred.
        topPull.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(topPull);
        Image bottomPull = new Image(atlas.findRegion("zigzag"));
        bottomPull.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(bottomPull);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0x59CC76FF));

        // The first string is followed by a space; the second and third are joined directly. The
        // place and daysRemain feed the second string, and daysRemain alone feeds the days text.
        String message = l10nHelper.get("CLANS_FEED_WEEKLY_TOP_OUR_CLAN") + " " +
                l10nHelper.format("CLANS_FEED_WEEKLY_TOP_TEXT",
                feedItem.getContent().getPlace(), feedItem.getContent().getDaysRemain()) +
                l10nHelper.format("CLAN_CHAT_TIME_DAYS_UNTIL",
                        feedItem.getContent().getDaysRemain());

        Label messageLabel = new Label(message, labelStyle);
        messageLabel.setFontScale(scaleHelper.scaleFont(15.0F));
        // Centre alignment applies to each line when the text spans several lines; pack then sizes
        // the label to the text before it is centred in the row.
        messageLabel.setAlignment(Align.center, Align.center);
        messageLabel.pack();
        messageLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(messageLabel);
    }
}
