/*
 * Feed card announcing the clan's weekly top place, with a diamond reward amount and a take-reward
 * button. The amount is looked up by place in the configured rewards map and shows +0 when the
 * place has no entry. The button is enabled only if the rewarding manager's state reports the
 * reward as available. A click asks the manager to grab it, and the success callback disables the
 * button on the render thread. When the card is attached to a parent, it removes itself if the
 * item is older than the configured reward lifetime.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.common.ProtectedBigDecimal;

import java.math.BigDecimal;
import java.util.Map;

public class ClanGotTopFeedListItem extends Group {

    private FontManager fontManager;
    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private TextureAtlas atlas;
    private IL10nHelper l10nHelper;

    /**
     * Two button layouts: the enabled state is larger and pushed slightly beyond the card's
     * bottom-right corner, while the disabled state is smaller and inset.
     */
    private final static float TAKE_BUTTON_DISABLED_WIDTH = 100;
    private final static float TAKE_BUTTON_DISABLED_HEIGHT = 32;
    private final static float TAKE_BUTTON_ENABLED_WIDTH = 123;
    private final static float TAKE_BUTTON_ENABLED_HEIGHT = 55;
    private final static float TAKE_BUTTON_ENABLED_X_OFFSET = -4;
    private final static float TAKE_BUTTON_ENABLED_Y_OFFSET = -9;
    private final static float TAKE_BUTTON_DISABLED_X_OFFSET = 8;
    private final static float TAKE_BUTTON_DISABLED_Y_OFFSET = 12;


    private final static float HEIGHT = 92;

    private FeedItem feedItem;

    private Label message;
    private TextButton sendButton;

    private Image background;

    /**
     * scene2d calls this when the card is attached. The age is whole seconds from
     * TimeUtils.millis() minus the item's date. Example: now 1000, date 400, lifetime 500 gives an
     * age of 600, which exceeds 500, so the card removes itself.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        float lifeTime = ClansConfiguration.getInstance().getFeedRewardLifeTime();
        if (TimeUtils.millis() / 1000 - feedItem.getDate() > lifeTime)
            remove();
    }

    public ClanGotTopFeedListItem(FeedItem feedItem) {
        // Checked before any helper is fetched, so a mismatched item leaves every field null.
        if (feedItem.getType() != FeedItem.FeedItemType.ClanGotTop)
            return;

        ClansCore core = ClansCore.getInstance();

        fontManager = core.getResourceManager().getFontManager();
        scaleHelper = core.getResourceManager().getHelperProvider().getScaleHelper();
        textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();
        atlas = textureHelper.getDefaultAtlas();
        l10nHelper = core.getL10nHelper();

        // The card is the game width minus a scaled 16 margin.
        setSize(scaleHelper.getGameWidth() - scaleHelper.scale(16), scaleHelper.scale(HEIGHT));
        this.feedItem = feedItem;

        initializeViews();
    }

    private void initializeViews() {
        Image stripe = new Image(atlas.findRegion("mini_clan_sign"));
        stripe.setPosition(scaleHelper.scale(1), getHeight() - scaleHelper.scale(5), Align.topLeft);
        stripe.setColor(new Color(0xEBD677FF));
        addActor(stripe);

        background = new Image(atlas.createPatch("monochrome_chat_bg"));
        // downscale turns the pixel width back into design units for setSize. The background is 40
        // units narrower than the card and right-aligned, leaving the left strip for the stripe.
        scaleHelper.setSize(background, scaleHelper.downscale(getWidth()) - 40, HEIGHT);
        background.setColor(new Color(0x8D2109FF));
        background.setPosition(getWidth(), getHeight() / 2, Align.right);
        addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xEBD677FF));
        message = new Label((l10nHelper.get("CLANS_FEED_WEEKLY_TOP_OUR_CLAN") + " " +
                l10nHelper.format("CLANS_FEED_WEEKLY_TOP_RESULT_TEXT", feedItem.getContent().getPlace())).toUpperCase(),
                labelStyle);
        message.setFontScale(scaleHelper.scaleFont(12.0F));
        message.pack();
        message.setWrap(true);
        // The message is 72 units narrower than the card and 30 tall; with wrap on, the localized
        // text breaks into lines inside that box.
        scaleHelper.setSize(message, scaleHelper.downscale(getWidth()) - 72, 30);
        message.setPosition(background.getX() + scaleHelper.scale(16), background.getTop() - scaleHelper.scale(8), Align.topLeft);
        addActor(message);

        Texture diamond = ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()));
        Image diamondImage = new Image(diamond);
        scaleHelper.setSize(diamondImage, 32, 32);
        diamondImage.setPosition(background.getX() + scaleHelper.scale(16), background.getY() + scaleHelper.scale(8));
        addActor(diamondImage);

        Label.LabelStyle diamondStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        // The place is the key into the rewards map; with no entry the value stays
        // BigDecimal.ZERO, so the label reads +0.
        long place = feedItem.getContent().getPlace();
        BigDecimal value = BigDecimal.ZERO;
        Map<Long, ProtectedBigDecimal> rewards = ClansConfiguration.getInstance().getRewardsForTop();
        if (rewards.containsKey(place))
            value = rewards.get(place).getValue();
        // Example: a reward of 50 for the place shows as +50.
        Label diamondAmountLabel = new Label(String.format("+%s", value), diamondStyle);
        diamondAmountLabel.setPosition(diamondImage.getRight() + scaleHelper.scale(4), diamondImage.getY(Align.center),
                Align.left);
        addActor(diamondAmountLabel);

        createButton();
    }

    private void createButton() {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        NinePatchDrawable upDrawable = new NinePatchDrawable(atlas.createPatch("square_button_bg"));
        style.up = upDrawable;
        // The pressed look is a tinted version of the normal drawable, which keeps the two states
        // alike.
        style.down = TextureUtils.tintForButtonDownState(upDrawable);
        style.disabled = new NinePatchDrawable(atlas.createPatch("inactive_button_bg"));
        style.font = fontManager.get(FontManager.Font.MuseoSansCyrl_900);
        style.fontColor = new Color(0x382E28FF);
        // cpy is needed because changing alpha on the shared fontColor would also fade the enabled
        // text; the disabled text is the same colour at half alpha.
        style.disabledFontColor = style.fontColor.cpy();
        style.disabledFontColor.a = 0.5f;

        sendButton = new TextButton(l10nHelper.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"), style);
        Label buttonLabel = sendButton.getLabel();
        buttonLabel.setFontScale(scaleHelper.scaleFont(12.0F));
        buttonLabel.pack();
        // setButtonEnabled, called at the end in both branches, sets the button's final size and
        // position.
        sendButton.setPosition(background.getY() - scaleHelper.scale(14), background.getRight() + scaleHelper.scale(4), Align.bottomRight);
        addActor(sendButton);

        // Availability is read once when the card is built; the listener is attached only in the
        // available case.
        if (ClansCore.getInstance().getRewardingManager().getState().isFeedRewardAvailable(feedItem)) {
            sendButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // postRunnable defers the state change to the application's render thread,
                    // where scene2d actors are updated; the second callback is passed as null.
                    ClansCore.getInstance().getRewardingManager().tryGrabFeedReward(feedItem, () -> {
                        Gdx.app.postRunnable(() -> setButtonEnabled(false));
                    }, null);
                }
            });
            setButtonEnabled(true);
        } else
            setButtonEnabled(false);
    }

    private void setButtonEnabled(boolean active) {
        sendButton.setDisabled(!active);

        // Example at scale 1: enabled gives a 123x55 button whose bottom-right is at card width +
        // 4 and y = -9, while disabled gives 100x32 at card width - 8 and y = 12.
        float width = active ? TAKE_BUTTON_ENABLED_WIDTH : TAKE_BUTTON_DISABLED_WIDTH;
        float height = active ? TAKE_BUTTON_ENABLED_HEIGHT : TAKE_BUTTON_DISABLED_HEIGHT;
        float xOffset = active ? TAKE_BUTTON_ENABLED_X_OFFSET : TAKE_BUTTON_DISABLED_X_OFFSET;
        float yOffset = active ? TAKE_BUTTON_ENABLED_Y_OFFSET : TAKE_BUTTON_DISABLED_Y_OFFSET;

        scaleHelper.setSize(sendButton, width, height);
        sendButton.setPosition(getWidth() - scaleHelper.scale(xOffset), scaleHelper.scale(yOffset), Align.bottomRight);
    }
}
