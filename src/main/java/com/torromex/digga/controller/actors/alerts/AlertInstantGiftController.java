/*
 * Shows an instant gift offer over a picture loaded from an internal file. A card at the bottom
 * holds a chest, a question mark, a description, a title and a claim button with a highlight that
 * sweeps across it forever. createViews builds everything with a fixed button position. updateView
 * then reads the gift from the alert info, fills the texts and sizes the card upward from the
 * button. Tapping the chest or the button closes the alert and hands the gift to the alert
 * manager, and the button path also marks the instant gift as taken. The chest rarity comes from
 * the purchaser kind each time it is needed, and the loaded texture is freed in dispose.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

/**
 * Alert controller offering an instant gift chest.
 */

public class AlertInstantGiftController extends AlertController implements ISafeAreaSlave {

    /**
     * Holds no insets until applySafeArea runs, so createViews places the card without them.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private AssetManager assetManager;

    private Actor chest;
    private Image questionMark;
    private BaseChestSpine chestSpine;
    private Label description;
    private Label title;
    private TextButton button;
    private Group offerCard;
    private Image backgroundPicture;
    /**
     * Created once from the offer picture and released in dispose.
     */
    private Texture backgroundTexture;
    private Image topColor;
    private Image fillBottomColor;
    private Image shadow;

    /**
     * Set by updateView and read by both click handlers; null when the alert info holds no gift
     * entry.
     */
    private Gift gift;

    private TintFixedSizeButton closeButton;

    /**
     * The container must already have its final size, because views are sized from getWidth and
     * getHeight during createViews.
     */
    public AlertInstantGiftController(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        this.assetManager = assetManager;
        setSize(containerController.getWidth(), containerController.getHeight());

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // Repositions only the card and the close button; the background picture and shadow keep
        // the layout from updateView.
        offerCard.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    @Override
    protected void updateView() {
        // The cast assumes the gift entry holds a Gift; a missing entry leaves gift null, which
        // onChestClick checks.
        gift  = (Gift) getAlert().alertInfo.get(AlertInfo.gift.key);

        this.fillBottomColor.setColor(new Color(0x3c2b0fff));
        this.topColor.setColor(new Color(0x0f171aff));

        updatePrice();
        description.setText(LocalizationManager.get("INSTANT_GAME_REWARD_DESC"));
        description.setWidth(offerCard.getWidth() * 0.83f);
        description.pack();
        // pack may change the width to the text's preferred size, so the 83% card width is set
        // again to keep the wrap width.
        description.setWidth(offerCard.getWidth() * 0.83f);
        // Layout builds upward from the button: the description sits 116 scaled units above the
        // button top, the title 4 above the description, and the card top 15 above the title.
        // Moving or resizing the button shifts all of them.
        description.setPosition(offerCard.getWidth() / 2, button.getTop() + ScaleHelper.scale(116), Align.bottom);

        title.setText(LocalizationManager.get("INSTANT_GAME_REWARD_TITLE"));
        title.setWidth(offerCard.getWidth() * 0.83f);
        title.pack();
        title.setWidth(offerCard.getWidth() * 0.83f);
        title.setPosition(offerCard.getWidth() / 2, description.getTop() + ScaleHelper.scale(4), Align.bottom);

        // The card's height is derived from its content here and is not set anywhere before this
        // point.
        offerCard.setHeight(title.getTop() + ScaleHelper.scale(15));

        final String imagePath = "sprites/offers/starterPack.jpg";
        FileHandle texturePath = Gdx.files.internal(imagePath);
        // With the picture file present, the top fill covers the area above the picture. Without
        // it, the picture is only tinted and the top fill is hidden.
        if(texturePath != null && texturePath.exists()) {
            // The texture is created from the file on the first updateView call and reused after.
            if (backgroundTexture == null) {
                Pixmap picture = new Pixmap(texturePath);
                backgroundTexture = new Texture(picture);
                // The pixmap is only needed to build the texture and is freed at once; the texture
                // itself lives until dispose.
                picture.dispose();
                backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            backgroundPicture.setDrawable(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
            topColor.setVisible(true);
        } else {
            backgroundPicture.setColor(new Color(0x0f171aff));
            topColor.setVisible(false);
        }
        // The picture's bottom sits 38 scaled units below the card top, so the card overlaps it.
        backgroundPicture.setPosition(getWidth() / 2, offerCard.getTop() - ScaleHelper.scale(38), Align.bottom);
        shadow.setY(offerCard.getTop() + ScaleHelper.scale(240), Align.top);
        // The shadow is placed relative to the new card height but then hidden.
        shadow.setVisible(false);
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Opens and closes under the same SeasonalOfferAlert key so the UIStack entries match.
        UIStack.onOpen(UIStack.Controller.SeasonalOfferAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.SeasonalOfferAlert);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Null when updateView never ran or the picture file was absent.
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
    }

    /**
     * Set the action text in button.
     */
    private void updatePrice() {
        button.setText(LocalizationManager.get("INSTANT_GAME_REWARD_ACTION"));
        // reset clears the button table's cells and defaults, so the label is re-added as its only
        // cell, centred with no top spacing.
        button.reset();
        button.row();
        button.add(button.getLabel()).center().spaceTop(0f);
    }

    /**
     * Show chest content.
     */
    private void onChestClick() {
        // Without a gift nothing happens and the alert stays open.
        if (gift == null) {
            return;
        }
        closeRequest();
        // Purchaser kinds with a priority at or above DOLPHIN get the EPIC chest and all others
        // get RARE; the same rule appears in onButtonClick and createViews.
        CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;

        if (gift != null) {
            // When the reward content alert calls back, the instant bonus alert is posted to run
            // on a later frame through Gdx.app.postRunnable instead of inside the callback.
            CoreManager.getInstance().getAlertManager().showRewardContentAlert(gift, chestType, () -> Gdx.app.postRunnable(() -> CoreManager.getInstance().getAlertManager().showInstantBonusAlert(gift)));
        }
    }

    /**
     * Claim the gift.
     */
    private void onButtonClick() {

        // Closes even when gift is null.
        closeRequest();
        CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;

        if (gift != null) {
            CoreManager.getInstance().getAlertManager().showRewardAlert(gift, chestType);
        }
        // The instant gift is marked as taken whether or not a reward alert was shown.
        CoreManager.getInstance().getGameManager().getState().gotInstant(true);
    }

    private void createViews() {
        // Draw order follows insertion: bottom fill, picture, top fill, then toFront lifts the
        // picture above the top fill, followed by shadow, card and close button.
        fillBottomColor = new Image(TextureHelper.singleWhiteTexture());
        fillBottomColor.setFillParent(true);
        addActor(fillBottomColor);

        backgroundPicture = new Image();
        backgroundPicture.setSize(getWidth(), getWidth());
        backgroundPicture.setScaling(Scaling.fillX);
        backgroundPicture.setAlign(Align.bottom);
        backgroundPicture.setPosition(getWidth() / 2, ScaleHelper.scale(284), Align.bottom);
        addActor(backgroundPicture);

        topColor = new Image(TextureHelper.singleWhiteTexture());
        // The top fill reaches from the screen top down to the picture's centre. The picture has
        // no drawable yet, so that centre comes from its square, width-sized bounds: 284 scaled
        // units plus half the width.
        topColor.setSize(getWidth(), getHeight() - backgroundPicture.getY(Align.center));
        topColor.setPosition(getWidth() / 2, getHeight(), Align.top);
        topColor.setVisible(false);
        addActor(topColor);
        backgroundPicture.toFront();

        shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "alert_offer_shadow"));
        shadow.setSize(getWidth(), ScaleHelper.scale(568));
        shadow.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(shadow);

        offerCard = new Group();
        offerCard.setWidth(ScaleHelper.scale(280));
        addActor(offerCard);

        Image cardBg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        cardBg.setFillParent(true);
        offerCard.addActor(cardBg);

        NinePatch mainPatch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2"));
        // Up and checked states share the plain patch, while the pressed state is tinted to 95%
        // brightness.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(mainPatch),
                new NinePatchDrawable(mainPatch).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(mainPatch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );
        // Created without text; updatePrice fills it during updateView.
        button = new TextButton(null, buttonStyle);
        ScaleHelper.setSize(button, 240, 45);
        button.center();
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
        // The button keeps this fixed spot, and updateView stacks all other card content upward
        // from its top.
        button.setPosition(offerCard.getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
        button.getLabel().setFontScale(ScaleHelper.scaleFont(18));
        offerCard.addActor(button);

        ScissorGroup highlightGroup = new ScissorGroup();
        ScaleHelper.setSize(highlightGroup, 50, 50);
        // The 50 by 50 clipping group holds a tilted white stripe at 20% alpha, and clipping keeps
        // the stripe inside that square as the group moves over the button.
        highlightGroup.setPosition(button.getX() + ScaleHelper.scale(10), button.getY(Align.center) + ScaleHelper.scale(3), Align.left);
        offerCard.addActor(highlightGroup);

        // The group starts fully transparent, so the stripe only shows while the action fades it
        // in.
        highlightGroup.getColor().a = 0;

        Image highlight = new Image(TextureHelper.singleWhiteTexture());
        highlight.getColor().a = 0.2f;
        ScaleHelper.setSize(highlight, 28, 100);
        highlight.setOrigin(Align.center);
        highlight.setRotation(-17);
        highlight.setPosition(highlightGroup.getWidth() / 2, highlightGroup.getHeight() / 2, Align.center);
        highlightGroup.addActor(highlight);

        // Each loop moves the group to 16 units from the button's left edge over 0.2 s. Meanwhile
        // it fades in over about 0.067 s and back out from 0.132 s to about 0.2 s. It then waits a
        // second and jumps instantly to 16 units from the right edge, so each flash sweeps right
        // to left. The first loop starts near the left edge, so only later loops cover the full
        // width.
        Action animateSurprice = Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(button.getX() + ScaleHelper.scale(16), highlightGroup.getY(Align.center), Align.left, 0.2f),
                        Actions.alpha(1f, 0.2f / 3),
                        Actions.delay(0.132f, Actions.alpha(0f, 0.2f / 3))
                ),
                Actions.delay(1f),
                Actions.moveToAligned(button.getRight() - ScaleHelper.scale(16), highlightGroup.getY(Align.center), Align.right)
        ));
        highlightGroup.addAction(animateSurprice);


        // Chosen once here for the chest's appearance; the click handlers evaluate the same rule
        // again when tapped.
        CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;
        chestSpine = new CommonChest(assetManager, chestType);
        // The spine is shown still, at 40% scale.
        chestSpine.stopAnimation();

        chestSpine.setScale(0.4f);
        chestSpine.setPosition(offerCard.getWidth() / 2 - ScaleHelper.scale(2), button.getTop() + ScaleHelper.scale(9), Align.bottom);
        offerCard.addActor(chestSpine);

        // An invisible 90 by 90 actor over the chest receives the taps instead of the spine.
        chest = new Actor();
        ScaleHelper.setSize(chest, 90, 90);
        chest.setPosition(offerCard.getWidth() / 2, button.getTop() + ScaleHelper.scale(6), Align.bottom);
        chest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onChestClick();
            }
        });
        offerCard.addActor(chest);

        questionMark = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "chest_question"));
        ScaleHelper.setSize(questionMark, 16, 16);
        // The question mark's top-right corner sits just beyond the tap area's top-right corner.
        questionMark.setPosition(chest.getRight() + ScaleHelper.scale(4), chest.getTop() + ScaleHelper.scale(8), Align.topRight);
        offerCard.addActor(questionMark);

        description = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x4a4646ff)));
        ScaleHelper.setFontScale(description, 14f);
        description.pack();
        // Wrap is turned on after the first pack, so that pack measures unwrapped text; updateView
        // later sets the real width.
        description.setWrap(true);
        description.setAlignment(Align.center);
        offerCard.addActor(description);

        title = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x2a2c2eff)));
        ScaleHelper.setFontScale(title, 25f);
        title.pack();
        title.setWrap(true);
        title.setAlignment(Align.center);
        offerCard.addActor(title);

        // Placed again by applySafeArea once insets are known; its height is still zero at this
        // point.
        offerCard.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);

        createCloseButton();
    }

    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        // Hidden from the start and never shown in this class, although applySafeArea still
        // positions it.
        closeButton.setVisible(false);
        addActor(closeButton);
    }

}
