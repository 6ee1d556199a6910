/*
 * Shows the referral offer: a dark backdrop and a card with a title, the crystal reward, a
 * subtitle, a yellow banner holding the referral link and a green footer. The constructor builds
 * all views from the default sprite atlas. updateView fills in the reward and then checks the
 * referral system: if it is unavailable the alert closes, otherwise it sets the link and plays the
 * entry animation. Tapping the backdrop closes the alert, tapping the banner copies the link to
 * the clipboard, and the share button sends formatted share text through the platform connector.
 * startWork and dispose register and unregister the alert with UIStack as ReferralsAlert.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class AlertReferalsController extends AlertController
{

    // MARK: Vars
    
    private Image background;
    private Group cardGroup;
    private HorizontalGroup crystalGroup;
    private Label crystalLabel;
    private Label linkLabel;
    /**
     * Set to true by showAlert once the entry animation time has passed.
     */
    private boolean canCloseAlert = false;

    // MARK: Consts
    
    private static final float APPEAR_TIME = 0.3f;
    
    // MARK: Initialization

    AlertReferalsController(AlertContainerController alertContainer, AssetManager assetManager)
    {
        super(alertContainer);
        // The size is set before createViews, because the card and backdrop are placed from this
        // size.
        setSize(alertContainer.getWidth(), alertContainer.getHeight());

        // The default sprite pack must already be loaded into the asset manager; get retrieves it
        // and does not load it.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        
        createViews(atlas);
    }

    // MARK: Overridden
    
    @Override
    protected void closeRequest()
    {
        super.closeRequest();
    }
    
    @Override
    protected void updateView()
    {
        // Prepare crystalsPerClick
        updateCrystalViews();
        
        // The reward views were filled above, before this check; if the system is unavailable the
        // alert closes before the link is set and before the animation plays.
        if (!CoreManager.getInstance().getReferralsManager().isReferralSystemAvailable()) // sanity check
        {
            closeRequest();
            return;
        }
    
        linkLabel.setText(CoreManager.getInstance().getReferralsManager().getReferralLink());
        showAlert();
    }
    
    @Override
    protected void startWork()
    {
        super.startWork();
        // Registered here and unregistered in dispose, so UIStack knows while this alert is open.
        UIStack.onOpen(UIStack.Controller.ReferralsAlert);
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        UIStack.closed(UIStack.Controller.ReferralsAlert);
    }
    
    // MARK: Private
    
    private void updateCrystalViews() {
        // The reward amount comes from the game configuration's referral settings, not from the
        // referrals manager.
        BBNumber crystalsPerClick = GameConfiguration.getInstance()
            .getReferralsSettings().getCrystalsReward();
        crystalLabel.setText(crystalsPerClick.toString());
        crystalLabel.pack();
        crystalGroup.pack();
        // After pack the row width follows the new text, so the row is re-centred on the card's
        // middle while its top edge stays in place.
        crystalGroup.setPosition(cardGroup.getWidth() / 2, crystalGroup.getY(Align.top), Align.top);
    }
    
    private void showAlert()
    {
        // The backdrop starts fully transparent and fades to 0.7 alpha over APPEAR_TIME.
        background.getColor().a = 0;
        background.addAction(Actions.alpha(0.7f, APPEAR_TIME));
        
        // The card's laid-out position is saved, the card is moved down by one screen height, and
        // it slides back up with pow2Out easing.
        float finalX = cardGroup.getX(), finalY = cardGroup.getY();
        cardGroup.setY(finalY - getHeight());
        cardGroup.addAction(Actions.moveTo(finalX, finalY, APPEAR_TIME, Interpolation.pow2Out));
        
        // The flag flips only after the same delay as the entry animation, so it marks the moment
        // the animation ends.
        addAction(Actions.sequence(
                Actions.delay(APPEAR_TIME),
                Actions.run(()-> canCloseAlert = true))
        );
    }
    
    private void onShareButtonClick()
    {
        // If the share text key is missing, nothing is shared; otherwise the current link text is
        // passed as the single format argument.
        String shareText = LocalizationManager.getOrNull("REFERAL_SHARE_TEXT");
        if (shareText != null)
        {
            CoreManager.getInstance().getPlatformConnector().shareText(
                String.format(
                    Locale.ENGLISH,
                    shareText,
                    linkLabel.getText().toString()
                )
            );
        }
    }

    // MARK: UI Creation

    private void createViews(TextureAtlas atlas)
    {
        createBackground();
        createCard(atlas);
    }

    private void createBackground()
    {
        // A white texture tinted black; showAlert sets its alpha.
        background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setColor(Color.BLACK);
        background.setFillParent(true);
        // The backdrop fills the alert and sits below the card, so taps outside the card reach
        // this listener and close the alert.
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(background);
    }

    private void createCard(TextureAtlas atlas)
    {
        cardGroup = new Group();
        ScaleHelper.setSize(cardGroup, 250, 334);
        cardGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(cardGroup);

        // A nine-patch stretched over the whole card as its background.
        Image bg = new Image(atlas.createPatch("white_background_r19"));
        bg.setFillParent(true);
        cardGroup.addActor(bg);

        // Order matters here: the subtitle is placed under the crystal row, so createCrystalLine
        // must run before createSubtitle.
        createHeader();
        createCrystalLine(atlas);
        createSubtitle();
        createLinkBanner(atlas);

        // Now we can interact with its sub-group
        cardGroup.setTouchable(Touchable.childrenOnly);

        // The footer keeps Group's default origin at y = 0, so it sits at the bottom of the card.
        createFooter(atlas);
    }

    private void createHeader()
    {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        style.fontColor = new Color(0x4A4646FF);

        Label label = new Label(LocalizationManager.get("REFERAL_TITLE"), style);
        label.setFontScale(ScaleHelper.scaleFont(20));
        label.pack();
        // The title's bottom edge and the crystal row's top edge share the same height on the
        // card, so the title sits directly above the row.
        label.setPosition(cardGroup.getWidth() / 2, cardGroup.getHeight() - ScaleHelper.scale(48), Align.bottom);

        cardGroup.addActor(label);
    }

    private void createCrystalLine(TextureAtlas atlas)
    {
        crystalGroup = new HorizontalGroup();
        cardGroup.addActor(crystalGroup);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        style.fontColor = new Color(0x1BB3FAFF);

        // Empty until updateCrystalViews fills in the reward.
        crystalLabel = new Label(null, style);
        crystalLabel.setAlignment(Align.center);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalLabel.pack();
        crystalGroup.addActor(crystalLabel);

        Image crystalImg = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalImg, 25, 25);
        crystalGroup.addActor(crystalImg);

        // The row is as tall as its tallest child, and both children are then centred on half that
        // height.
        crystalGroup.setHeight(Math.max(crystalLabel.getHeight(), crystalImg.getHeight()));
        // x = 0 is temporary; updateCrystalViews centres the row horizontally once the label has
        // its text.
        crystalGroup.setPosition(0, cardGroup.getHeight() - ScaleHelper.scale(48), Align.top);

        crystalLabel.setPosition(crystalLabel.getX(), crystalGroup.getHeight() / 2, Align.left);
        crystalImg.setPosition(crystalImg.getX(), crystalGroup.getHeight() / 2, Align.left);
    }

    private void createSubtitle()
    {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        style.fontColor = new Color(0x957267FF);

        Label label = new Label(LocalizationManager.get("REFERAL_SUBTITLE"), style);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.pack();
        // Wrapping uses the card width minus 4, so long translations break into lines instead of
        // overflowing the card.
        label.setWrap(true);
        label.setWidth(cardGroup.getWidth() - ScaleHelper.scale(4));
        label.setAlignment(Align.center);
        // The subtitle's top edge sits 5 scaled units below the bottom of the crystal row.
        label.setPosition(cardGroup.getWidth() / 2, crystalGroup.getY(Align.bottom) - ScaleHelper.scale(5), Align.top);

        cardGroup.addActor(label);
    }

    private void createLinkBanner(TextureAtlas atlas)
    {
        Group linkBanner = new Group();
        // The banner is 38 units wider than the card, so it sticks out by 19 on each side.
        linkBanner.setSize(cardGroup.getWidth() + ScaleHelper.scale(38), ScaleHelper.scale(70));
        linkBanner.setPosition(cardGroup.getWidth() / 2, cardGroup.getHeight() / 2 - ScaleHelper.scale(4), Align.center);
        cardGroup.addActor(linkBanner);

        Image bg = new Image(atlas.createPatch("codes_yellow_button_bg_r4"));
        bg.setFillParent(true);
        linkBanner.addActor(bg);

        // share button
        TintButton shareButton = new TintButton(new TextureRegionDrawable(atlas.findRegion("codes_share_button_icon")));
        ScaleHelper.setSize(shareButton, 51, 50);
        // The share button's right edge sits 20 units in from the banner's right edge, centred
        // vertically.
        shareButton.setPosition(linkBanner.getWidth() - ScaleHelper.scale(20), linkBanner.getHeight() / 2, Align.right);
        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onShareButtonClick();
            }
        });
        linkBanner.addActor(shareButton);

        // link text
        Label.LabelStyle linkStyle = new Label.LabelStyle();
        FontUtils fontUtils = FontUtils.getInstance();
        linkStyle.font = fontUtils.get(FontUtils.Font.Bold);
        linkStyle.fontColor = new Color(0x484B60FF);
        linkLabel = new Label(null, linkStyle);
        linkLabel.setFontScale(ScaleHelper.scaleFont(13));
        linkLabel.pack();
        linkLabel.setEllipsis(true);
        // The width runs up to the share button minus 16; longer links are cut off with an
        // ellipsis instead of overlapping the button.
        linkLabel.setWidth(shareButton.getX() - ScaleHelper.scale(16));
        linkLabel.setPosition(ScaleHelper.scale(8), linkBanner.getHeight() - ScaleHelper.scale(17), Align.topLeft);
        linkBanner.addActor(linkLabel);

        // copy label
        Label.LabelStyle copyLabelStyle = new Label.LabelStyle();
        copyLabelStyle.font = fontUtils.get(FontUtils.Font.Regular);
        copyLabelStyle.fontColor = new Color(0x484B60FF);
        Label copyLabel = new Label(LocalizationManager.get("CODES_COPY_LABEL"), copyLabelStyle);
        copyLabel.setFontScale(ScaleHelper.scaleFont(13));
        copyLabel.pack();
        // Centred in the banner area to the left of the share button, near the banner's bottom.
        copyLabel.setPosition(shareButton.getX() / 2, ScaleHelper.scale(16), Align.bottom);
        linkBanner.addActor(copyLabel);

        // touch area
        linkBanner.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.getClipboard().setContents(linkLabel.getText().toString());
            }
        });
    }

    private void createFooter(TextureAtlas atlas)
    {
        Group footerGroup = new Group();
        // The footer is as wide as the card and 112 scaled units tall.
        footerGroup.setSize(cardGroup.getWidth(), ScaleHelper.scale(112));
        cardGroup.addActor(footerGroup);

        Image footerBg = new Image(atlas.createPatch("green_background_bottom_circled_r19"));
        footerBg.setFillParent(true);
        footerGroup.addActor(footerBg);

        Label.LabelStyle style = new Label.LabelStyle();
        FontUtils fontUtils = FontUtils.getInstance();
        style.font = fontUtils.get(FontUtils.Font.Regular);
        style.fontColor = Color.WHITE;

        Label label = new Label(LocalizationManager.get("REFERAL_SUBTITLE_2"), style);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.setWrap(true);
        // Wrapping uses the card width minus 60, which keeps 30 units of margin on each side
        // inside the green footer.
        label.setWidth(cardGroup.getWidth() - ScaleHelper.scale(60));
        label.setAlignment(Align.center);
        label.setPosition(footerGroup.getWidth() / 2, footerGroup.getHeight() / 2, Align.center);

        footerGroup.addActor(label);
    }
}
