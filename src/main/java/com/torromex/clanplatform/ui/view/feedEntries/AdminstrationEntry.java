/*
 * Feed row for an administration message, shown as a green background, an admin icon at the top
 * left, the localized administration name and the item's message wrapped to the row width. The
 * constructor checks the feed type and returns early for any other type, leaving an empty, unsized
 * group. The height grows with the wrapped message but is never less than a scaled 54. Children
 * are positioned from the top only after that height is known.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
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
import com.torromex.clanplatform.ui.game.GameConnector;

public class AdminstrationEntry extends Group {

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;

    /**
     * Provisional height used only until initializeViews recomputes the height from the message.
     */
    private final static float MIN_HEIGHT = 46;

    private Label name;
    private Label message;

    private FeedItem feedItem;

    public AdminstrationEntry(FeedItem feedItem) {
        ClansCore core = ClansCore.getInstance();

        gameConnector = core.getGameConnector();
        scaleHelper = core.getScaleHelper();

        // On a type mismatch the helpers are already fetched, but size, feedItem and children are
        // never set.
        if (feedItem.getType() != FeedItem.FeedItemType.AdministrationMessage)
            return;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(MIN_HEIGHT));
        this.feedItem = feedItem;

        initializeViews();
    }

    private void initializeViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager()
                .getHelperProvider().getTextureHelper();
        IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();
        FontManager fontManager = ClansCore.getInstance()
                .getResourceManager().getFontManager();

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0x59CC76FF));
        background.setFillParent(true);
        addActor(background);

        Image adminIcon = new Image(textureHelper.getDefaultAtlas().findRegion("admin_logo"));
        scaleHelper.setSize(adminIcon, 24, 54);
        addActor(adminIcon);

        name = new Label(l10nHelper.get("CLANS_ADMINISTRATION_NAME"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        name.setFontScale(scaleHelper.scaleFont(12.0F));
        name.pack();
        addActor(name);

        message = new Label(feedItem.getContent().getMessage(),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE));
        message.setFontScale(scaleHelper.scaleFont(12.0F));
        message.pack();
        // With wrap on, the label's height depends on its width. So the width is set and the label
        // packed to get the wrapped height; pack also replaces the width, so the width is set
        // again afterwards.
        message.setWrap(true);
        message.setWidth(getWidth() - scaleHelper.scale(40));
        message.pack();
        message.setWidth(getWidth() - scaleHelper.scale(40));
        addActor(message);

        // The height is the message height plus 36 scaled units, at least 54. Example at scale 1:
        // a 40-unit message gives 76, and a 12-unit one gives 54.
        setHeight(Math.max(message.getHeight() + scaleHelper.scale(36), scaleHelper.scale(54)));

        // All three actors are top-anchored, so they are placed only after the final height is
        // set; the message hangs 4 units under the name.
        adminIcon.setPosition(0, getHeight(), Align.topLeft);
        name.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(9), Align.topLeft);
        message.setPosition(scaleHelper.scale(32), name.getY() - scaleHelper.scale(4), Align.topLeft);
    }


}
