/*
 * Base for full-screen subscription alerts that promote one feature. The constructor sizes the
 * alert to the game and calls createViews, which stacks the subclass's createFeatureGroup result
 * above a ProSubscriptionElement in a vertically scrolling group. It also lays a shadow over the
 * bottom edge and adds a close button. Subclasses therefore build their feature views while this
 * constructor runs, before their own constructors and field initializers. A purchase made through
 * the element logs an analytics event tagged with getFeatureName and closes the alert.
 */
package com.torromex.digga.controller.actors.alerts.subscription;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.crystalShop.ProSubscriptionElement;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.entities.ShopItem;

public abstract class AlertSubscriptionFeatureController extends AlertController implements ISafeAreaSlave {
    private AssetManager assetManager;

    /**
     * Unscaled space kept under the last item of the scroll list, added on top of the bottom
     * safe-area inset.
     */
    private final static float BOTTOM_PADDING = 60;
    private final static float ACTORS_SPACE = 24;
    private final static Color BG_COLOR = new Color(0x534a41f0);

    public AlertSubscriptionFeatureController(
            final AlertContainerController alertContainerController,
            final AssetManager assetManager
    ) {
        super(alertContainerController);
        this.assetManager = assetManager;
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        createViews();
    }

    @Override
    protected void updateView() {}

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Keeps the close button 10 units from the top-left corner, inside the left and top
        // insets.
        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft
        );
        // padBottom replaces the value set in createViews, so BOTTOM_PADDING has to be added again
        // here: an inset of 34 gives 34 + scale(60).
        verticalGroup.padBottom(safeArea.bottom + ScaleHelper.scale(BOTTOM_PADDING));
        verticalGroup.padTop(safeArea.top);
    }

    private void onBuyRequest(final ShopItem item) {
        // The lambda logs the subscription kind together with getFeatureName and then closes the
        // alert. The remaining two arguments are null.
        CoreManager.getInstance().getShopManager().buy(item, () -> {
            CoreManager.getInstance()
                    .getAnalyticsManager()
                    .onSubscribedOnFeatureAlert(item.getData().getSubscriptionKind(), getFeatureName());

            closeRequest();

        }, null, null);
    }

    /**
     * Lets subclasses fetch textures while the base constructor is still building views.
     */
    protected AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Both are assigned in createViews during construction and read later by applySafeArea.
     */
    private VerticalGroup verticalGroup;
    private Button closeButton;

    private void createViews() {
        Image darkBG = new Image(TextureHelper.fromColor(BG_COLOR));
        darkBG.setFillParent(true);
        addActor(darkBG);

        verticalGroup = new VerticalGroup();
        verticalGroup.top();
        verticalGroup.space(ScaleHelper.scale(ACTORS_SPACE));
        verticalGroup.padBottom(ScaleHelper.scale(BOTTOM_PADDING));

        // The scroll pane covers the whole alert and scrolls only vertically, with overscroll
        // bounce off. cancelTouchFocus false lets a drag start scrolling without cancelling
        // touches already on buttons inside.
        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.setOverscroll(false, false);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setCancelTouchFocus(false);
        addActor(scrollPane);

        // The order fixes the stack: the feature block comes first and the subscription element
        // goes below it.
        verticalGroup.addActor(createFeatureGroup());

        ProSubscriptionElement subscriptionElement = new ProSubscriptionElement(assetManager, this::onBuyRequest, true);
        subscriptionElement.setAdvantageEnabled(true);
        subscriptionElement.setTestPeriodEnabled(true);
        verticalGroup.addActor(subscriptionElement);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // The shadow nine-patch is scaled so its total size maps to 4 by 56 scaled units. It is
        // then stretched to the full width and 110 units high.
        NinePatch shadow = atlas.createPatch("subscription_alert_shadow");
        shadow.scale(
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(4), shadow.getTotalWidth()),
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(56), shadow.getTotalHeight())
        );

        Image bottomShadow = new Image(new NinePatchDrawable(shadow));
        bottomShadow.setSize(getWidth(), ScaleHelper.scale(110));
        // Disabled touch lets taps pass through the shadow to the scroll content. The shadow is
        // added after the scroll pane, so it draws on top of it.
        bottomShadow.setTouchable(Touchable.disabled);
        bottomShadow.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(bottomShadow);

        // Added last, so the button draws and receives touches above the scroll pane and the
        // shadow.
        createCloseButton(atlas);
    }

    private void createCloseButton(final TextureAtlas atlas) {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // Default place, which applySafeArea later shifts by the insets.
        closeButton.setPosition(
                ScaleHelper.scale(10),
                getHeight() - ScaleHelper.scale(10),
                Align.topLeft
        );

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Plays the tap sound before closing.
                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });
        addActor(closeButton);
    }

    /**
     * Called from the base constructor, so implementations must not rely on the subclass
     * constructor body having run.
     */
    protected abstract Actor createFeatureGroup();

    protected abstract String getFeatureName();
}
