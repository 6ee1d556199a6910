/*
 * Builds a full-size alert that invites the player to connect a VK account, and lays it out
 * against the device safe area. The constructor sizes the alert to its container and builds the
 * whole actor tree at once, so every layout call can read the final width and height. updateView
 * takes a Runnable from the alert's info map, and closeRequest runs it, whether the alert closes
 * by the close button or by the connect button. startWork and closeRequest report opening and
 * closing to UIStack, and applySafeArea moves the top and bottom actors inward by the safe-area
 * insets.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Locale;

/**
 * Keeps references only to the actors that applySafeArea moves again later; the remaining actors
 * are positioned once at creation.
 */
class AlertConnectVKController extends AlertController implements ISafeAreaSlave {

    private Image vkWelcomeImage;
    private Button closeButton;
    private Label headerLabel;
    private Label descriptionLabel;

    private Group bottomPartGroup;

    private Runnable callback;

    AlertConnectVKController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        // The size must be set before createViews, because every child position is computed from
        // getWidth and getHeight.
        setSize(container.getWidth(), container.getHeight());

        createViews(assetManager);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Each position here repeats the one used at creation, shifted by the matching inset, so
        // calling this again with a new SafeArea does not add up offsets.
        closeButton.setPosition(safeArea.left + ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);

        bottomPartGroup.setY(ScaleHelper.scale(30) + safeArea.bottom, Align.bottom);

        vkWelcomeImage.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(30) - safeArea.top, Align.top);
        headerLabel.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(280) - safeArea.top, Align.top);

        // This must come after the header is moved, because the description hangs 5 scaled units
        // below the header's new bottom edge.
        descriptionLabel.setPosition(getWidth() / 2f, headerLabel.getY() - ScaleHelper.scale(5), Align.top);
    }

    @Override
    protected void updateView() {
        // Reads the entry stored under AlertInfo.block.key and casts it to Runnable; any other
        // stored type fails here with a ClassCastException.
        this.callback = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.VkAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Runs after the base close logic, so the callback fires on both close paths, including
        // the connect flow.
        DelegateHelper.run(callback);

        UIStack.closed(UIStack.Controller.VkAlert);
    }

    /**
     * Steps run in order: reset the interstitial timer, close the alert (running the callback),
     * register with Loader, then open VK. Loader drops this requester only when openVkSocial calls
     * its completion lambda.
     */
    private void onConnectButtonPressed() {
        CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();

        closeRequest();

        Loader.getInstance().addRequester(this);

        CoreManager.getInstance().getFriendsManager().openVkSocial(() -> {
            Loader.getInstance().removeRequester(this);
        });
    }

    private void createViews(AssetManager assetManager) {
        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createBackground(alertAtlas);

        createCloseButton(defaultAtlas);

        createLabels();

        createBottomPart(defaultAtlas, alertAtlas);
    }

    private void createBackground(TextureAtlas alertAtlas) {
        // A white image fills the whole alert as its background; the field is then pointed at the
        // icon, so later safe-area layout moves only the icon.
        vkWelcomeImage = new Image(TextureHelper.fromColor(Color.WHITE));
        vkWelcomeImage.setFillParent(true);

        addActor(vkWelcomeImage);

        final float width = 320;
        final float height = 245;

        vkWelcomeImage = new Image(alertAtlas.findRegion("vk_platform_welcome_icon"));
        // Sizes are given in base units of 320 by 245 and passed through ScaleHelper.
        ScaleHelper.setSize(vkWelcomeImage, width, height);
        vkWelcomeImage.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(30), Align.top);

        addActor(vkWelcomeImage);
    }

    private void createCloseButton(TextureAtlas defaultAtlas) {
        final float buttonSize = 55;

        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(defaultAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, buttonSize, buttonSize);
        // The close button starts 10 scaled units from the top-left corner, before any safe-area
        // inset is applied.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });

        addActor(closeButton);
    }

    private void createLabels() {
        Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
        headerLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        headerLabelStyle.fontColor = new Color(0x5C5858FF);

        headerLabel = new Label(LocalizationManager.get("VK_PLATFORM_WELCOME_TITLE"), headerLabelStyle);
        // Wrapping is turned on before pack so the height is measured at this width. The width is
        // set again after pack, which replaces it with the preferred width.
        headerLabel.setWidth(getWidth() - ScaleHelper.scale(36));
        headerLabel.setFontScale(ScaleHelper.scaleFont(16));
        headerLabel.setWrap(true);

        headerLabel.pack();
        headerLabel.setWidth(getWidth() - ScaleHelper.scale(36));
        headerLabel.setAlignment(Align.center);

        // The header's top sits 280 scaled units below the top edge, which leaves room for the
        // icon placed 30 units down.
        headerLabel.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(280), Align.top);

        addActor(headerLabel);

        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle();
        descriptionLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        descriptionLabelStyle.fontColor = new Color(0xA6857AFF);

        descriptionLabel = new Label(LocalizationManager.get("VK_PLATFORM_WELCOME_SUBTITLE"), descriptionLabelStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(13));

        // Here pack runs before wrapping is enabled, so the height it stores is measured on one
        // unwrapped line.
        descriptionLabel.pack();
        descriptionLabel.setAlignment(Align.top);
        descriptionLabel.setWidth(getWidth() - ScaleHelper.scale(32));
        descriptionLabel.setWrap(true);

        descriptionLabel.setPosition(getWidth() / 2f, headerLabel.getY() - ScaleHelper.scale(5), Align.top);

        addActor(descriptionLabel);
    }

    private void createBottomPart(TextureAtlas defaultAtlas, TextureAtlas alertAtlas) {
        bottomPartGroup = new Group();
        // The bottom strip is inset by 72 scaled units in total and is 96 tall, enough for the
        // 54-tall button and the 40-tall reward badge above it.
        bottomPartGroup.setSize(getWidth() - ScaleHelper.scale(72), ScaleHelper.scale(96));
        bottomPartGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(30), Align.bottom);

        addActor(bottomPartGroup);

        // The reward badge is added only when the configured VK reward is above 0.001; a zero
        // reward shows just the button.
        if (GameConfiguration.getInstance().getVkConnectReward().toDouble() > 0.001) {
            createCrystalNotification(bottomPartGroup, defaultAtlas, alertAtlas);
        }

        // The button is added last, so it draws above the badge.
        createConnectButton(bottomPartGroup, alertAtlas);
    }

    private void createCrystalNotification(Group parent, TextureAtlas defaultAtlas, TextureAtlas alertAtlas) {
        // Players who have logged in to VK before get no reward badge, even when a reward is
        // configured.
        if (CoreManager.getInstance().getPlatformConnector().getVkSocialWrapper().isVkWasLoggedInPreviously()) {
            return;
        }

        Group group = new Group();

        parent.addActor(group);

        NinePatch ninePatch = new NinePatch(alertAtlas.findRegion("vk_platform_connect_reward_bg"), 15, 15, 15, 15);

        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(16), 32);

        ninePatch.scale(scale, scale);

        Image bgImage = new Image(ninePatch);
        bgImage.setFillParent(true);

        group.addActor(bgImage);

        Group contentGroup = new Group();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x10C1FBFF);

        // Formats the reward's truncate(0) value behind a plus sign using Locale.ENGLISH, so the
        // text does not depend on the device locale.
        Label label = new Label(String.format(Locale.ENGLISH, "+%s", GameConfiguration.getInstance().getVkConnectReward().truncate(0)), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(15));
        label.pack();

        contentGroup.addActor(label);

        Image crystalImage = new Image(defaultAtlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalImage, 25, 25);

        contentGroup.addActor(crystalImage);

        // The badge is as wide as the label plus the crystal plus 12 scaled units of padding, 40
        // tall, and placed 56 units up so it clears the 54-tall button at y 0.
        group.setSize(label.getWidth() + crystalImage.getWidth() + ScaleHelper.scale(12), ScaleHelper.scale(40));
        group.setPosition(parent.getWidth() / 2f, ScaleHelper.scale(56), Align.bottom);

        contentGroup.setSize(label.getWidth() + crystalImage.getWidth(), group.getHeight());
        // The content group is only as wide as the label plus the crystal and is centred in the
        // badge, which splits the 12 units of padding evenly between the sides.
        contentGroup.setPosition(group.getWidth() / 2f, group.getHeight() / 2f, Align.center);

        label.setPosition(0, contentGroup.getHeight() / 2f, Align.left);
        // The crystal starts where the label ends, and both are centred vertically on the content
        // group.
        crystalImage.setPosition(label.getWidth(), contentGroup.getHeight() / 2f, Align.left);

        group.addActor(contentGroup);
    }

    private void createConnectButton(Group parent, TextureAtlas alertAtlas) {
        NinePatch ninePatch = new NinePatch(alertAtlas.findRegion("vk_platform_connect_button_bg"), 63, 63, 53, 53);

        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(54), 108);

        ninePatch.scale(scale, scale);

        Button button = new TintFixedSizeButton(new NinePatchDrawable(ninePatch));

        button.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label label = new Label(LocalizationManager.get("VK_PLATFORM_WELCOME_BUTTON"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(16));

        label.pack();

        button.add(label).padBottom(ScaleHelper.scale(3));

        // The button is at least 248 scaled units wide and otherwise the label width plus 30. If
        // the scaled values stay as given, a 250-wide label gives 280 and a 150-wide label gives
        // 248.
        float buttonWidth = Math.max(label.getWidth() + ScaleHelper.scale(30), ScaleHelper.scale(248));

        button.setSize(buttonWidth, ScaleHelper.scale(54));
        // The button is centred along the bottom edge of the strip at y 0, below the reward badge.
        button.setPosition(parent.getWidth() / 2f, 0, Align.bottom);

        parent.addActor(button);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                onConnectButtonPressed();
            }
        });
    }
}
