/*
 * Builds one scene2d feed row for a clan resource request and lets the viewer donate to it. The
 * row has a two-tone card, the requester's avatar, nickname and badge, the resource's icon and
 * name, a progress bar with gathered/required amounts, and a send button. The constructor reads
 * services from ClansCore, creates every actor at scaled positions, fills them from the feed
 * item's content, and then sets the button state. loadData fetches the requester's profile
 * asynchronously and lays the header out again once the nickname, badge or avatar arrive. A click
 * disables the button and asks the warehouse manager to give the resource; both outcomes
 * re-evaluate the button.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;

import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Implements IFeedEntryWithPlayer, so the feed can ask each entry for its player id and nickname
 * and trigger the profile load through loadData.
 */
public class ResourceRequestEntry extends Group implements IFeedEntryWithPlayer{
    /**
     * Stays null when the constructor returns early for another item type; the view fields then
     * stay null too.
     */
    private FeedItem feedItem;
    private UserIcon avatar;
    private Label resourceNameLabel;
    private Image userSubscription;
    private Label nickname;
    private Label requestText;
    private Actor resourceIcon;
    private Label resourceCountLabel;
    private ResourceProgressBar progressBar;
    private Label gatheredValue;
    private TextButton sendButton;

    /**
     * Background card: a 32-unit top strip and a 102-unit body, which together fill the 134-unit
     * HEIGHT.
     */
    private Image topHalf;
    private Image bottomHalf;

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;
    private IL10nHelper l10nHelper;

    /**
     * Design units, converted to screen pixels through scaleHelper.scale.
     */
    private final static float HEIGHT = 134;

    /**
     * Size and offset of the enabled button. The offsets place its bottom-right corner scale(12)
     * in from the right edge and scale(-9) up from the bottom, so it reaches below the row.
     */
    private final static float TAKE_BUTTON_ENABLED_WIDTH = 235;
    private final static float TAKE_BUTTON_ENABLED_HEIGHT = 55;
    private final static float TAKE_BUTTON_ENABLED_X_OFFSET = 12;
    private final static float TAKE_BUTTON_ENABLED_Y_OFFSET = -9;

    private final static float TAKE_BUTTON_DISABLED_WIDTH = 212;
    private final static float TAKE_BUTTON_DISABLED_HEIGHT = 32;
    private final static float TAKE_BUTTON_DISABLED_X_OFFSET = 23;
    private final static float TAKE_BUTTON_DISABLED_Y_OFFSET = 12;

    /**
     * Non-ResourceRequest items produce an empty, zero-sized group. In that case getPlayerId
     * returns 0 and getPlayerNickname returns an empty string.
     */
    public ResourceRequestEntry(FeedItem feedItem) {
        if (feedItem.getType() != FeedItem.FeedItemType.ResourceRequest) {
            return;
        }

        ClansCore clansCore = ClansCore.getInstance();

        gameConnector = clansCore.getGameConnector();
        scaleHelper = clansCore.getScaleHelper();
        atlas = clansCore.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        l10nHelper = clansCore.getL10nHelper();

        this.feedItem = feedItem;
        // The size must be set before createViews, because the card, label and button positions
        // are computed from getWidth and getHeight.
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));
        createViews();
        updateAllViews();
        // Runs after createViews, which left the button in its disabled state; this call sets the
        // real visibility and enabled state.
        checkButtonForEnabling();
    }

    /**
     * Order matters: resource info packs the name label, base info anchors the count label to that
     * label, and positions come last so they use the final packed widths.
     */
    private void updateAllViews() {
        updateResourceInfo();
        updateRequestBaseInfo();
        updateRequestInfo();
        updateDonateButton();
        updateViewPositions();
    }

    /**
     * Removes any earlier icon first, so repeated calls never stack icons. An unknown resource id
     * clears both texts and shows no icon.
     */
    private void updateResourceInfo() {
        Resource resource = ClansCore.getInstance().getGameConnector().getResourceById(feedItem.getContent().getResourceId());

        if(resourceIcon != null){
            resourceIcon.remove();
            resourceIcon = null;
        }

        if(resource == null){
            requestText.setText(null);
            resourceNameLabel.setText(null);
        } else {
            resourceIcon = resource.getIcon();
            if(resourceIcon != null){
                // Icon is a 60x60 box at x 16, so it ends at 76 and leaves an 8-unit gap before
                // the resource name at x 84.
                scaleHelper.setSize(resourceIcon, 60, 60);
                resourceIcon.setPosition(scaleHelper.scale(16), scaleHelper.scale(40));
                addActor(resourceIcon);
            }
            String resourceName = l10nHelper.get(resource.nameKey);
            requestText.setText(String.format("%s %s", l10nHelper.get("CLANS_FEED_RESOURCE_REQUEST_TEXT"), resourceName));
            resourceNameLabel.setText(resourceName);
        }

        requestText.pack();
        resourceNameLabel.pack();
    }

    private void updateRequestBaseInfo(){
        // Placeholder "#<id>" (for example "#42") until loadData replaces it with the profile
        // nickname.
        nickname.setText(String.format("#%s", feedItem.getPlayerId()));
        nickname.pack();

        resourceCountLabel.setText(CurrencyHelper.getLetterFormattedAmount(feedItem.getContent().getValue().toBigInteger()));
        resourceCountLabel.pack();
        // Bottom-right aligned to the progress bar's right end, on the same bottom line as the
        // resource name, so the required amount sits right-aligned above the bar.
        resourceCountLabel.setPosition(progressBar.getX(Align.right),
                resourceNameLabel.getY(),
                Align.bottomRight);
    }

    private void updateRequestInfo() {

        // Ratio floored to two decimals; for example 37 gathered of 120 gives 0.3083, which
        // becomes 0.30. The required value must be nonzero, because BigDecimal.divide throws
        // ArithmeticException on a zero divisor.
        float progressBarValue = feedItem.getContent().getCurrentValue()
                .divide(feedItem.getContent().getValue(), 2, RoundingMode.FLOOR)
                .floatValue();

        progressBar.setValue(progressBarValue);

        // Shows "gathered/required"; toBigInteger drops fractional parts before letter formatting.
        gatheredValue.setText(String.format("%s/%s",
                CurrencyHelper.getLetterFormattedAmount(feedItem.getContent().getCurrentValue().toBigInteger()),
                CurrencyHelper.getLetterFormattedAmount(feedItem.getContent().getValue().toBigInteger()))
        );

        gatheredValue.pack();
    }

    private void updateDonateButton() {
        // Amount the warehouse manager would give for this request, or zero when there is no feed
        // item.
        BigInteger toGiveAmount = feedItem != null
                ? ClansCore.getInstance().getWarehouseManager().calculateGiveDonationAmount(feedItem.getContent()).toBigInteger()
                : BigInteger.ZERO;

        sendButton.setText(l10nHelper.format("CLANS_FEED_RESOURCE_REQUEST_SEND_BUTTON", CurrencyHelper.getLetterFormattedAmount(toGiveAmount)));
    }

    private void updateViewPositions() {
        // The avatar stays hidden until its texture loads. Until then the nickname starts where
        // the avatar would be; after that it starts 4 units past the avatar's right edge.
        float firstElementToSecondAlignment = avatar.isVisible()
                ? avatar.getRight() + scaleHelper.scale(4)
                : avatar.getX();

        nickname.setPosition(firstElementToSecondAlignment, avatar.getY(Align.center), Align.left);

        userSubscription.setPosition(nickname.getRight() + scaleHelper.scale(2), nickname.getY(Align.center), Align.left);

        // With a visible badge, the text starts right at the badge's edge with no gap. Otherwise
        // it starts 4 units after the nickname, because the +4 belongs only to the else branch.
        requestText.setPosition(userSubscription.isVisible() ? userSubscription.getRight() : nickname.getRight() + scaleHelper.scale(4), nickname.getY(Align.center), Align.left);
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * Hidden on the player's own request. Otherwise enabled only if the warehouse state allows
     * donating to this request id, the resource is available, and the request is not yet full.
     */
    private void checkButtonForEnabling(){
        ClansCore clansCore = ClansCore.getInstance();

        if (feedItem.getPlayerId() == clansCore.getGameConnector().getCurrentPlayer().id) {
            sendButton.setVisible(false);
        } else {
            sendButton.setVisible(true);

            boolean canDonate = clansCore.getWarehouseManager().getState().canDonate(feedItem.getContent().getRequestId());
            if (!clansCore.getGameConnector().isResourceAvailable(feedItem.getContent().getResourceId())) {
                canDonate = false;
            }

            // A null current value counts as not full. A value of 120 or more out of 120 disables
            // donating.
            if (feedItem.getContent().getCurrentValue() != null && feedItem.getContent().getCurrentValue().compareTo(feedItem.getContent().getValue()) >= 0) {
                canDonate = false;
            }
            setButtonEnabled(canDonate);
        }
    }

    /**
     * Each state has its own size and offset. The button is anchored at its bottom-right corner,
     * so a state change resizes it toward the left and up from that corner.
     */
    private void setButtonEnabled(boolean enabled){
        sendButton.setDisabled(!enabled);

        float width = enabled ? TAKE_BUTTON_ENABLED_WIDTH : TAKE_BUTTON_DISABLED_WIDTH;
        float height = enabled ? TAKE_BUTTON_ENABLED_HEIGHT : TAKE_BUTTON_DISABLED_HEIGHT;
        float x = enabled ? TAKE_BUTTON_ENABLED_X_OFFSET : TAKE_BUTTON_DISABLED_X_OFFSET;
        float y = enabled ? TAKE_BUTTON_ENABLED_Y_OFFSET : TAKE_BUTTON_DISABLED_Y_OFFSET;

        scaleHelper.setSize(sendButton, width, height);
        float buttonXPos = getWidth() - scaleHelper.scale(x);
        float buttonYPos = scaleHelper.scale(y);
        sendButton.setPosition(buttonXPos, buttonYPos, Align.bottomRight);
    }

    private void onSendButtonClicked(){
        // Ignores clicks while disabled, so a second click during a pending give request does
        // nothing.
        if (sendButton.isDisabled()) {
            return;
        }

        setButtonEnabled(false);

        // Success stores the new collected total and then rechecks the button. Failure only
        // rechecks, which enables the button again if donating is still allowed.
        ClansCore.getInstance().getWarehouseManager().giveResource(feedItem,
                data -> {  //success
                    updateViewsFromTransition(data);
                    checkButtonForEnabling();
                },
                () ->  checkButtonForEnabling());  //error
    }

    /**
     * Writes the collected total back into the shared content, so the following
     * checkButtonForEnabling compares against the updated value. The button text is not
     * recalculated.
     */
    private void updateViewsFromTransition(ResourceTransition transition) {
        if(feedItem == null || feedItem.getContent() == null){
            return;
        }
        feedItem.getContent().setCurrentValue(transition.getResourceCollected());
        updateRequestInfo();
        updateViewPositions();
    }

    /**
     * Each actor is positioned relative to one placed before it, so the creation order is fixed.
     */
    private void createViews(){
        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        topHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        // Width minus 16 and centered, so the card is inset 8 units on each side.
        topHalf.setSize(getWidth() - scaleHelper.scale(16), scaleHelper.scale(32));
        topHalf.setColor(new Color(0x786655ff));
        topHalf.setPosition(getWidth() / 2f, getHeight(), Align.top);
        addActor(topHalf);

        bottomHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        bottomHalf.setSize(getWidth() - scaleHelper.scale(16), scaleHelper.scale(102));
        bottomHalf.setColor(new Color(0x6b5b4dff));
        bottomHalf.setOrigin(Align.center);
        // Rotated 180 degrees about its center so the rounded half faces down, then hung from the
        // top strip's bottom edge.
        bottomHalf.setRotation(180);
        bottomHalf.setPosition(getWidth() / 2f, topHalf.getY(), Align.top);
        addActor(bottomHalf);

        avatar = new UserIcon();
        scaleHelper.setSize(avatar, 16, 16);
        avatar.setScaling(Scaling.fit);
        avatar.setVisible(false);
        avatar.setPosition(topHalf.getX() + scaleHelper.scale(8), topHalf.getTop() - scaleHelper.scale(8), Align.topLeft);
        addActor(avatar);

        Label.LabelStyle style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xffffffff)
        );

        nickname = new Label(null, style);
        nickname.setFontScale(scaleHelper.scaleFont(12f));
        nickname.pack();
        // Packed with no text; updateViewPositions repositions it once text exists.
        nickname.setPosition(avatar.getX(), avatar.getY(Align.center), Align.left);
        addActor(nickname);

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20, 22);
        userSubscription.setVisible(false);
        addActor(userSubscription);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xffffff33)
        );

        requestText = new Label(null, style);
        requestText.setFontScale(scaleHelper.scaleFont(12f));
        requestText.pack();
        requestText.setPosition(nickname.getRight() + scaleHelper.scale(4), nickname.getY(Align.center), Align.left);
        addActor(requestText);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xffffffff)
        );

        resourceNameLabel = new Label(null, style);
        resourceNameLabel.setFontScale(scaleHelper.scaleFont(12f));
        resourceNameLabel.pack();
        // Top-left at x 84, 44 units below the row top, to the right of the icon.
        resourceNameLabel.setPosition(scaleHelper.scale(84), getHeight() - scaleHelper.scale(44), Align.topLeft);
        addActor(resourceNameLabel);

        // Shares the name label's style. It gets its position in updateRequestBaseInfo, once its
        // text width is known.
        resourceCountLabel = new Label(null, style);
        resourceCountLabel.setFontScale(scaleHelper.scaleFont(12f));
        addActor(resourceCountLabel);

        progressBar = new ResourceProgressBar();
        // The bar's top sits 4 units below the resource name's bottom.
        progressBar.setPosition(resourceNameLabel.getX(), resourceNameLabel.getY() - scaleHelper.scale(4), Align.topLeft);
        addActor(progressBar);
        progressBar.setValue(0);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xeadc72ff)
        );

        gatheredValue = new Label(null, style);
        gatheredValue.setFontScale(scaleHelper.scaleFont(12f));
        gatheredValue.pack();
        gatheredValue.setPosition(progressBar.getX(Align.center), progressBar.getY(Align.center), Align.center);
        addActor(gatheredValue);

        createSendButton();
    }

    private void createSendButton() {
        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        NinePatchDrawable buttonBG = new NinePatchDrawable(atlas.createPatch("square_button_bg"));
        style.up = buttonBG;
        // The pressed state is a tinted copy of the normal patch. The disabled state uses its own
        // patch and the same font color at half alpha.
        style.down = TextureUtils.tintForButtonDownState(buttonBG);
        style.disabled = new NinePatchDrawable(atlas.createPatch("inactive_button_bg"));

        style.font = fontManager.get(FontManager.Font.MuseoSansCyrl_900);
        style.fontColor = new Color(0x382e28ff);
        style.disabledFontColor = style.fontColor.cpy();
        style.disabledFontColor.a = 0.5f;

        sendButton = new TextButton(null, style);
        Label label = sendButton.getLabel();
        label.setFontScale(scaleHelper.scaleFont(12f));
        label.pack();
        // Gives the button an initial size and position; the constructor sets the real state
        // later.
        setButtonEnabled(false);

        sendButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onSendButtonClicked();
            }
        });
        addActor(sendButton);
    }

    @Override
    public String getPlayerNickname() {
        // Returns the "#<id>" placeholder until a profile nickname has loaded.
        return nickname != null ? nickname.getText().toString() : "";
    }

    @Override
    public long getPlayerId() {
        return feedItem != null ? feedItem.getPlayerId() : 0;
    }

    @Override
    public void loadData() {
        // Asynchronous, with no error callback. A null profile leaves the placeholder. The avatar
        // arrives through a separate callback, updateAvatar, while the nickname and any subscriber
        // badge are applied here before the header is laid out again.
        gameConnector.getPlayerProfileById(feedItem.getPlayerId(),
                playerProfile -> {
                    if (playerProfile == null) {
                        return;
                    }

                    playerProfile.getAvatar(this::updateAvatar);

                    nickname.setText(playerProfile.nickname);
                    nickname.pack();

                    Drawable drawable = playerProfile.getSubscriberDrawable();

                    if (drawable != null) {
                        userSubscription.setDrawable(drawable);
                        userSubscription.setVisible(true);
                    }

                    updateViewPositions();

                },
                null
        );
    }

    private void updateAvatar(Texture avatarTexture) {
        // A null texture keeps the avatar hidden. Otherwise the avatar is shown and the header
        // shifts right past it.
        if (avatarTexture == null) {
            return;
        }
        avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatarTexture)));
        avatar.setVisible(true);
        updateViewPositions();
    }
}
