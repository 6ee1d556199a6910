/*
 * Shows a modal alert with a tinted backdrop and a card holding a scrolling list of offers, a
 * close control and an install button. The constructor builds the whole view tree and keeps the
 * card hidden. startWork fetches offers, keeps only the visible ones, fills the list with reused
 * or new OfferElement rows and fades the card in. The Loader requester is added before the fetch
 * and removed in both the success and the error callback; an error closes the alert without ever
 * showing the card. A row's get button calls back into offerSelected, which starts activation and
 * closes the alert at once.
 */
package com.torromex.digga.controller.actors.alerts.digitalStar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digitalStar.entities.offers.Offer;

import java.util.ArrayList;
import java.util.List;

public final class AlertDigitalStarController extends AlertController {
    private AssetManager assetManager;

    /**
     * Visible offers from the last successful load; null until the first one arrives.
     */
    private List<Offer> offers;
    /**
     * Row pool where entry i displays offers[i]; rows are reused across reloads and any surplus is
     * trimmed.
     */
    private List<OfferElement> offerElements = new ArrayList<OfferElement>();

    /**
     * Hidden until the first successful load, then faded in by showCardIfNeed.
     */
    private Group cardGroup;
    private Group listGroup;
    private Button installButton;

    public AlertDigitalStarController(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        this.assetManager = assetManager;
        // The size must be set before createViews, because every layout value below derives from
        // getWidth and getHeight.
        setSize(containerController.getWidth(), containerController.getHeight());

        createViews();
    }


    private void createBottomPart(TextureAtlas atlas) {
        Image shadowView = new Image(TextureHelper.fromColor(0x31425bff));
        shadowView.setSize(cardGroup.getWidth(), ScaleHelper.scale(1));
        // A 1-unit separator at y 79, just under the scroll pane's bottom edge (80.5) and above
        // the buttons row at y 19.
        shadowView.setPosition(cardGroup.getWidth() / 2f, ScaleHelper.scale(79), Align.bottom);
        cardGroup.addActor(shadowView);

        createCloseButton(cardGroup, atlas);
        createGetCardButton(cardGroup, atlas);
    }

    private void createCard(TextureAtlas atlas) {
        cardGroup = new Group();
        // The card is inset 50 in width and 138 in height, which after centering is 25 per side
        // horizontally and 69 per side vertically.
        cardGroup.setSize(getWidth() - ScaleHelper.scale(50), getHeight() - ScaleHelper.scale(118 + 20));
        cardGroup.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(cardGroup);

        NinePatch bgPatch = new NinePatch(atlas.findRegion("digitalstar_alert_bg"), 49, 49, 44, 44);
        // The factor makes the patch's total height equal the scaled 45. It is applied to both
        // axes so the corners keep their aspect.
        float scale = ScaleHelper.scale(45) / bgPatch.getTotalHeight();
        bgPatch.scale(scale, scale);
        Image bgView = new Image(new NinePatchDrawable(bgPatch));
        bgView.setFillParent(true);
        cardGroup.addActor(bgView);

        // The list is added before the bottom part, so the separator and buttons draw over the
        // scroll pane.
        createList(atlas);
        createBottomPart(atlas);
    }

    private void createCloseButton(Group parent, TextureAtlas atlas) {
        Image closeButton = new Image(atlas.findRegion("digitalstar_button_close"));
        ScaleHelper.setSize(closeButton, 45.5f, 45f);
        // X stays at 0, so the close control sits at the card's bottom-left, level with the
        // install button's y of 19.
        closeButton.setY(ScaleHelper.scale(19));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onBackPressed();
            }
        });
        parent.addActor(closeButton);
    }

    private void createGetCardButton(Group parent, TextureAtlas atlas) {
        NinePatch buttonPatch = new NinePatch(atlas.findRegion("digitalstar_button_bg"), 53, 53, 45, 45);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(46), buttonPatch.getTotalHeight());
        buttonPatch.scale(scale, scale);

        installButton = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        // Button is a table; its cells are centered, and the title and description go in two rows
        // via row().
        installButton.center();
        ScaleHelper.setSize(installButton, 150, 46);
        installButton.setPosition(parent.getWidth() / 2f, ScaleHelper.scale(19), Align.bottom);
        installButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                installApp();
            }
        });

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label title = new Label(LocalizationManager.get("DS_CARDS_GET_CARD"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(16f));
        title.pack();
        installButton.add(title).padBottom(ScaleHelper.scale(3)).row();

        Label.LabelStyle descriptionStyle = new Label.LabelStyle();
        descriptionStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        Label description = new Label(LocalizationManager.get("DS_CARDS_FREE"), descriptionStyle);
        description.setFontScale(ScaleHelper.scaleFont(9f));
        description.pack();
        // Draws the "free" line at 70% opacity under the title.
        description.getColor().a = 0.7f;
        installButton.add(description);

        parent.addActor(installButton);
    }

    private void createList(TextureAtlas atlas) {
        // Created with no widget; the vertical group is attached below once it is sized.
        ScrollPane scrollPane = new ScrollPane(null);
        scrollPane.setSize(cardGroup.getWidth() - ScaleHelper.scale(32),
                cardGroup.getHeight() - ScaleHelper.scale(64 + 16.5f));
        scrollPane.setPosition(cardGroup.getWidth() / 2f, cardGroup.getHeight(), Align.top);
        // Only vertical scrolling is allowed; rows are laid out to the pane's width.
        scrollPane.setScrollingDisabled(true, false);
        cardGroup.addActor(scrollPane);

        VerticalGroup verticalGroup = new VerticalGroup();
        verticalGroup.top();
        verticalGroup.setWidth(scrollPane.getWidth());
        verticalGroup.space(ScaleHelper.scale(20));
        verticalGroup.padBottom(ScaleHelper.scale(20));
        scrollPane.setWidget(verticalGroup);

        // Must be assigned before createListHeader, which reads its width. The header becomes the
        // first child, so offer rows are stacked below it.
        listGroup = verticalGroup;
        createListHeader(atlas);
    }

    private void createListHeader(TextureAtlas atlas) {
        Group headerGroup = new Group();
        headerGroup.setSize(listGroup.getWidth(), ScaleHelper.scale(95));
        listGroup.addActor(headerGroup);

        Label.LabelStyle subtitleStyle = new Label.LabelStyle();
        subtitleStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        subtitleStyle.fontColor = new Color(0xa29db4ff);
        Label subtitle = new Label(LocalizationManager.get("DS_CARDS_HEADER"), subtitleStyle);
        subtitle.setFontScale(ScaleHelper.scaleFont(13f));
        subtitle.pack();
        // In the 95-high header the subtitle sits at y 41 and the title at y 17, with the logo at
        // the bottom-right corner.
        subtitle.setPosition(0, headerGroup.getHeight() - ScaleHelper.scale(51 + 3));
        headerGroup.addActor(subtitle);

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label title = new Label(LocalizationManager.get("DS_ALERT_TITLE"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(20f));
        title.pack();
        title.setPosition(0, headerGroup.getHeight() - ScaleHelper.scale(75 + 3));
        headerGroup.addActor(title);

        Image logoView = new Image(atlas.findRegion("digitalstar_icon"));
        ScaleHelper.setSize(logoView, 70, 70);
        logoView.setPosition(headerGroup.getWidth(), 0, Align.bottomRight);
        headerGroup.addActor(logoView);
    }

    private void createViews() {
        Image bgView = new Image(TextureHelper.fromColor(0x6434bbff));
        bgView.getColor().a = 0.7f;
        bgView.setSize(getWidth(), getHeight());
        addActor(bgView);

        // The default sprite pack must already be loaded in the AssetManager; the rows reuse the
        // same atlas.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        createCard(atlas);

        // Kept hidden so nothing is shown before the offers load.
        cardGroup.setVisible(false);
    }


    private void installApp() {
        CoreManager.getInstance()
                .getDigitalStarManager()
                .installDigitalStarCardApplication();

        // Closes right after requesting the install, without waiting for any result.
        closeRequest();
    }

    private void loadData() {
        // Keeps the loader shown while the request is pending; each callback path removes this
        // requester.
        Loader.getInstance().addRequester(this);

        CoreManager.getInstance()
                .getDigitalStarManager()
                .getOffersForDSController((List<Offer> offers) -> {
                    // Offers with isVisible false are dropped, so they never get a row.
                    this.offers = Stream.of(offers)
                            .filter(o -> o.isVisible())
                            .collect(Collectors.toList());
                    // Rows are filled before the card is shown, so the fade-in already shows the
                    // list.
                    reloadOfferCells();
                    showCardIfNeed();

                    Loader.getInstance().removeRequester(this);
                }, (String error) -> {
                    Loader.getInstance().removeRequester(this);

                    // On failure the alert closes, and the card, still hidden, is never shown.
                    closeRequest();
                });
    }

    private void reloadOfferCells() {
        // Rows are reused by position and created only when the pool is short. For example, with 3
        // rows and 5 offers it reuses 3 and creates 2; with 3 rows and 2 offers it reuses 2 and
        // removes 1.
        int index = 0;
        OfferElement offerElement;
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        if (offers != null) {
            for(Offer offer : offers) {
                if (offerElements.size() <= index) {
                    offerElement = new OfferElement(this, listGroup, atlas);
                    offerElements.add(offerElement);
                }
                else {
                    offerElement = offerElements.get(index);
                }

                offerElement.setOffer(offer);
                index++;
            }
        }

        // removing extra cells
        List<OfferElement> extraElements = offerElements.subList(index, offerElements.size());
        // The subList is a view of the pool. Each row is detached from the list, then clear()
        // drops the rows from offerElements. If offers is null, index stays 0 and every row is
        // removed.
        for(OfferElement element : extraElements) {
            element.remove();
        }
        extraElements.clear();
    }

    private void showCardIfNeed() {
        // Fades in only the first time; later reloads leave an already visible card as it is.
        if (!cardGroup.isVisible()) {
            // Alpha is reset to 0 before the card becomes visible, so it rises from 0 to 1 over
            // 0.3 seconds without a flash.
            cardGroup.getColor().a = 0;
            cardGroup.setVisible(true);
            cardGroup.addAction(Actions.alpha(1f, 0.3f));
        }
    }

    /**
     * Called by a row's get button. A row without an offer is ignored. Activation errors only add
     * a negative in-game notification, and the alert closes immediately without waiting for the
     * activation result.
     */
    void offerSelected(OfferElement offerElement) {
        if (offerElement != null && offerElement.getOffer() != null) {
            Offer offer = offerElement.getOffer();
            CoreManager coreManager = CoreManager.getInstance();

            coreManager.getDigitalStarManager()
                    .activateOffer(offer,  (String error) -> {
                        coreManager
                                .getIngameNotificationManager()
                                .addNotification(
                                        new GameNotification(GameNotification.NotificationType.Negative,
                                        LocalizationManager.get("DS_ERROR_ACTIVATING_OFFER")));
                    });
            closeRequest();
        }
    }


    @Override
    protected void startWork() {
        loadData();
        // The install button is hidden when the app is reported as already installed.
        CoreManager.getInstance().getDigitalStarManager().checkDigitalStarCardApplicationInstalled((Boolean installed) -> {
            installButton.setVisible(!installed);
        });
    }

    @Override
    protected void updateView() {
        Loader.getInstance().addRequester(this);
    }
}
