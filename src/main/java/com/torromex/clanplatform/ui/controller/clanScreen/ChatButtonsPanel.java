/*
 * Builds the bottom panel of the clan feed as two overlaid groups, and setState decides which one
 * is visible. The constructor sizes the panel, builds every actor in createViews, then subscribes
 * to donation and player-update events so that updateResourceButtons reruns on the render thread.
 * Messages go out through sendMessage, from the send button or from Enter. The sending flag blocks
 * overlapping requests, and a successful send clears the field and the receiver. dispose ends the
 * subscription, disposes the request button and frees the cursor texture.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.warehouse.IWarehouseState;
import com.torromex.clanplatform.ui.view.common.RoundedGreenButton;
import com.torromex.clanplatform.ui.view.common.RoundedWhiteButton;
import com.torromex.clanplatform.ui.view.common.TakeResourcesButtonController;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.utils.delegates.DelegateHelper;

import rx.Subscription;

/**
 * Bottom panel of the clan feed. In the Base state: the chat line (a message, optionally addressed
 * to the player chosen with setReceiver), the request-resources button and, while donations wait in
 * the warehouse, the take-resources button. In the IncomingPlayers state: a button back to the feed.
 */
public class ChatButtonsPanel extends Group implements ISafeAreaSlave, Disposable {

    /**
     * Base shows the chat line and the resource buttons; IncomingPlayers shows only the
     * back-to-feed button.
     */
    public enum State {
        Base,
        IncomingPlayers
    }

    /**
     * Unscaled sizes that scaleHelper.scale converts before use: the chat strip takes the bottom
     * 70 of the 150, and the resource buttons sit in the 80 above it.
     */
    private static final float PANEL_HEIGHT = 150;
    private static final float CHAT_HEIGHT = 70;
    /**
     * Used both as the field's typing limit and as the cut applied in sendMessage.
     */
    private static final int MAX_MESSAGE_LENGTH = 200;

    private final Runnable onMessageSent;
    private final Runnable onBackToFeed;
    private final IScaleHelper scaleHelper;
    private final IL10nHelper l10nHelper;

    private Group baseGroup;
    private Group incomingGroup;
    private TextField messageField;
    private Label receiverLabel;
    private RequestButtonController requestButton;
    private TakeResourcesButtonController takeButton;
    private Texture cursorTexture;

    /**
     * 0 together with a hidden receiver label is what setReceiver(null, 0) restores after a send
     * or a tap on the label.
     */
    private long receiverId;
    /**
     * True from the request until its callback runs, so a second tap or Enter while waiting does
     * nothing.
     */
    private boolean sending;
    private State state = State.Base;
    private Subscription donationsSubscription;

    public ChatButtonsPanel(Runnable onMessageSent, Runnable onBackToFeed) {
        this.onMessageSent = onMessageSent;
        this.onBackToFeed = onBackToFeed;

        ClansCore core = ClansCore.getInstance();
        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(PANEL_HEIGHT));
        // createViews lays actors out from getWidth, so the panel must be sized first or
        // everything would be placed against width 0.
        createViews();

        IWarehouseState warehouseState = core.getWarehouseManager().getState();
        // Merges donation updated, donation taken and player updates, the last mapped to Void so
        // the types match. postRunnable moves the button changes onto the render thread. The
        // subscription is kept for dispose.
        donationsSubscription = warehouseState.getDonationUpdatedEvent()
                .mergeWith(warehouseState.getDonationTakenEvent())
                .mergeWith(core.getRequestsManager().getPlayerUpdateEvent().map(player -> (Void) null))
                .subscribe(v -> Gdx.app.postRunnable(this::updateResourceButtons));

        // Also runs updateResourceButtons once, so the buttons are right before any event arrives.
        setState(State.Base);
    }

    public void setState(State state) {
        this.state = state;
        baseGroup.setVisible(state == State.Base);
        incomingGroup.setVisible(state == State.IncomingPlayers);
        // Only Base refreshes the buttons, since they live in baseGroup; switching back to Base
        // catches up on changes made while it was hidden.
        if (state == State.Base) {
            updateResourceButtons();
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Addresses the next message to this player.
     */
    public void setReceiver(String nickname, long id) {
        receiverId = id;
        // A nickname shows as "@nickname"; null clears and hides the label, which is how
        // addressing is reset.
        receiverLabel.setText(nickname == null ? null : String.format("@%s", nickname));
        receiverLabel.setVisible(nickname != null);
        // Focus moves only while the panel is on a stage, but the keyboard is opened either way,
        // even when clearing the receiver.
        if (getStage() != null) {
            getStage().setKeyboardFocus(messageField);
        }
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    /**
     * Shows the resource buttons the player's rank and warehouse allow.
     */
    public void updateResourceButtons() {
        ClansCore core = ClansCore.getInstance();
        // Compares access levels, so every rank at or above member passes; the clanless default
        // fails and also disables the message field.
        boolean isMember = core.getRequestsManager().getPlayer().getStatus().getAccessLevel()
                >= UserStatus.member.getAccessLevel();
        requestButton.setVisible(isMember);
        // The take button needs both membership and donations waiting in the warehouse.
        takeButton.setVisible(isMember && core.getWarehouseManager().getState().hasDonations());
        messageField.setDisabled(!isMember);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // The panel grows by the bottom inset and both groups shift up by it: an inset of 34 with
        // a scaled height of 150 gives a height of 184, with the groups at y 34.
        setHeight(scaleHelper.scale(PANEL_HEIGHT) + safeArea.bottom);
        baseGroup.setY(safeArea.bottom);
        incomingGroup.setY(safeArea.bottom);
    }

    @Override
    public void dispose() {
        // Nulling the subscription and the texture lets a repeated call skip them.
        if (donationsSubscription != null) {
            donationsSubscription.unsubscribe();
            donationsSubscription = null;
        }
        requestButton.dispose();
        if (cursorTexture != null) {
            cursorTexture.dispose();
            cursorTexture = null;
        }
    }

    private void sendMessage() {
        // A null text counts as empty, and trimming keeps whitespace-only messages from being
        // sent.
        String text = messageField.getText() == null ? "" : messageField.getText().trim();
        if (sending || text.isEmpty()) {
            return;
        }
        // Covers text that did not come through typing: 250 characters are cut to the first 200.
        if (text.length() > MAX_MESSAGE_LENGTH) {
            text = text.substring(0, MAX_MESSAGE_LENGTH);
        }

        ClansCore core = ClansCore.getInstance();
        // Set before the request and cleared in the callback for both outcomes, so after a failure
        // the player can retry.
        sending = true;
        // The callback is posted to the render thread because it changes actors.
        core.getRequestsManager().sendMessage(text, receiverId, success -> Gdx.app.postRunnable(() -> {
            sending = false;
            // On failure the text and the receiver stay, so the same message can be resent.
            if (success) {
                messageField.setText("");
                setReceiver(null, 0);
                // Must come after setReceiver, which always opens the keyboard.
                Gdx.input.setOnscreenKeyboardVisible(false);
                core.getGameConnector().onMessageWritten();
                DelegateHelper.run(onMessageSent);
            } else {
                core.getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
            }
        }));
    }

    /**
     * The order matters: positions read the sizes of earlier actors (send button before the field,
     * field before the receiver label, request button before the take button).
     */
    private void createViews() {
        ClansCore core = ClansCore.getInstance();
        TextureAtlas atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        FontManager fontManager = core.getResourceManager().getFontManager();

        baseGroup = new Group();
        baseGroup.setSize(getWidth(), scaleHelper.scale(PANEL_HEIGHT));
        addActor(baseGroup);

        // Chat line along the bottom: the message field and its send button.
        Image chatBackground = new Image(core.getResourceManager().getHelperProvider().getTextureHelper().white());
        chatBackground.setColor(new Color(0xF2EDE4FF));
        chatBackground.setSize(getWidth(), scaleHelper.scale(CHAT_HEIGHT));
        baseGroup.addActor(chatBackground);

        RoundedGreenButton sendButton = new RoundedGreenButton(l10nHelper.get("CLANS_CHAT_SEND_BUTTON"), scaleHelper.scale(80));
        // The right edge sits 6 units from the panel's right, centred vertically on the chat
        // strip.
        sendButton.setPosition(getWidth() - scaleHelper.scale(6), chatBackground.getHeight() / 2, Align.right);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                sendMessage();
            }
        });
        baseGroup.addActor(sendButton);

        // A 1×1 gray texture serves as both the cursor and the selection drawables. The pixmap is
        // freed at once, and the texture lives in cursorTexture until dispose.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.GRAY);
        pixmap.fill();
        cursorTexture = new Texture(pixmap);
        pixmap.dispose();

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0x382e28ff),
                new TextureRegionDrawable(new TextureRegion(cursorTexture)),
                new TextureRegionDrawable(new TextureRegion(cursorTexture)),
                new NinePatchDrawable(atlas.createPatch("monochrome_chat_bg")));
        fieldStyle.messageFontColor = new Color(0xacb6b4ff);
        messageField = new TextField("", fieldStyle);
        messageField.setMessageText(l10nHelper.get("CLANS_CHAT_MESSAGE_HINT"));
        messageField.setMaxLength(MAX_MESSAGE_LENGTH);
        // The field starts 6 units from the left and ends 6 units before the send button's left
        // edge; its height is 60 unscaled units, 10 less than the strip.
        messageField.setSize(sendButton.getX() - scaleHelper.scale(12), scaleHelper.scale(CHAT_HEIGHT - 10));
        messageField.setPosition(scaleHelper.scale(6), chatBackground.getHeight() / 2, Align.left);
        // Carriage return or newline sends exactly as the button does.
        messageField.setTextFieldListener((field, c) -> {
            if (c == '\r' || c == '\n') {
                sendMessage();
            }
        });
        baseGroup.addActor(messageField);

        Label.LabelStyle receiverStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382e28ff));
        receiverLabel = new Label(null, receiverStyle);
        receiverLabel.setFontScale(scaleHelper.scaleFont(11));
        // Sits 2 units above the chat strip, aligned with the field's left edge; tapping it clears
        // the receiver.
        receiverLabel.setPosition(messageField.getX(), chatBackground.getTop() + scaleHelper.scale(2));
        receiverLabel.setVisible(false);
        receiverLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setReceiver(null, 0);
            }
        });
        baseGroup.addActor(receiverLabel);

        // Resource buttons above the chat line.
        requestButton = new RequestButtonController(l10nHelper, scaleHelper, scaleHelper.scale(140));
        // The bottom-right corner sits 8 units from the right edge and 6 above the chat strip.
        requestButton.setPosition(getWidth() - scaleHelper.scale(8), chatBackground.getTop() + scaleHelper.scale(6), Align.bottomRight);
        requestButton.addButtonListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showRequestResources();
            }
        });
        baseGroup.addActor(requestButton);

        takeButton = new TakeResourcesButtonController(scaleHelper, atlas);
        // The right edge sits 4 units left of the request button, centred vertically on it.
        takeButton.setPosition(requestButton.getX() - scaleHelper.scale(4), requestButton.getY(Align.center), Align.right);
        takeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showTakeResources();
            }
        });
        baseGroup.addActor(takeButton);

        // Incoming players: only the way back to the feed.
        incomingGroup = new Group();
        incomingGroup.setSize(getWidth(), scaleHelper.scale(PANEL_HEIGHT));
        addActor(incomingGroup);

        RoundedWhiteButton backButton = new RoundedWhiteButton(l10nHelper.get("CLANS_CHAT_BACK_TO_FEED_BUTTON"), scaleHelper.scale(180));
        // Centred horizontally, at the height where the chat strip sits in Base.
        backButton.setPosition(getWidth() / 2, scaleHelper.scale(CHAT_HEIGHT) / 2, Align.center);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The panel does not change its own state here; it only runs the callback.
                DelegateHelper.run(onBackToFeed);
            }
        });
        incomingGroup.addActor(backButton);
    }
}
