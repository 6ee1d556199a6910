/*
 * Builds the pet tab of the shop: a sideways-paged pane whose first page is the pet inventory and
 * whose other pages are one card per available pet, a dot indicator under it, and a
 * coins-and-crystals plate in the top-right corner. The constructor builds the views first, then
 * subscribes to part updates and currency changes. Each handler posts its work to the render
 * thread, where it either recolours the dots for craftable pets or rebuilds the currency plate.
 * Depending on tutorial progress, a tutorial overlay may cover the tab; its tap target presses the
 * inventory's premium button. dispose releases the child controllers and the three subscriptions.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.PagedScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.shop.tabControllers.ShopTabController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.tutorial.TutorialManager;

import java.util.List;

import rx.Subscription;

public class PetShopController extends ShopTabController {

    private static final String  TAG              = "PetShopController";
    private static final Color   BACKGROUND_COLOR = new Color(0x514435FF);

    private AssetManager assetManager;
    private TextureAtlas atlas;

    private PetManager       petManager;
    /**
     * Pager whose page index matches the indicator's dot index; page 0 is the inventory
     * controller.
     */
    private PagedScrollPane     pets;
    private PetCardIndicator indicator;

    /**
     * Replaced, not updated, whenever coins or crystals change; the handlers remove the old group
     * before createCurrencyPlate assigns a new one.
     */
    private Group currencyGroup;

    private PetInventoryController inventoryController;

    /**
     * Set only by showPartsTutorial; createCurrencyPlate reads it to keep that overlay above a
     * rebuilt plate.
     */
    private Group helpViewGroup;

    private Subscription partsUpdateSub;
    private Subscription coinsChangedSub;
    private Subscription crystalsChangedSub;

    public PetShopController(float width, float height, AssetManager assetManager) {
        this.assetManager = assetManager;

        setSize(width, height);

        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        petManager = CoreManager.getInstance().getPetManager();

        // Views are built before the subscriptions and tutorial branches below, which read pets,
        // indicator and inventoryController.
        createViews();

        petManager.onPetShopOpen();

        // Part updates arrive through an event and are posted to the render thread before touching
        // actors. These subscriptions are removed in dispose.
        partsUpdateSub = petManager.getState().getPartsUpdateEvent().subscribe(v -> Gdx.app.postRunnable(this::updateIndicator));

        // A full rebuild also recomputes the plate width, which depends on the packed widths of
        // the amount labels.
        coinsChangedSub = CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent()
                .subscribe(v -> Gdx.app.postRunnable(() -> {
                    removeActor(currencyGroup);
                    createCurrencyPlate();
                }));

        crystalsChangedSub = CoreManager.getInstance().getShopManager().getState().getCrystalsValueChangedEvent()
                .subscribe(v -> Gdx.app.postRunnable(() -> {
                    removeActor(currencyGroup);
                    createCurrencyPlate();
                }));

        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();

        // At most one tutorial is shown: parts first, then chest; when both are done the pane
        // scrolls to the inventory page and refreshes its visual scroll.
        if (!tutorialManager.getState().isPetsPartsCompleted()) {
            pets.scrollToPage(0);
            showPartsTutorial();
        } else if (!tutorialManager.getState().isPetsChestCompleted()) {
            showChestTutorial();
        } else {
            pets.scrollToPage(0);
            pets.updateVisualScroll();
        }

        // Runs whichever branch was taken, including while an overlay is still waiting for its
        // tap.
        CoreManager.getInstance().getTutorialManager().completePetsOpen();
    }

    @Override
    public void dispose() {
        inventoryController.dispose();
        // Pet cards are found by type among the pages, so pages of other types are skipped here.
        for (Actor page : pets.getPages()) {
            if (page instanceof PetCardController) {
                ((PetCardController) page).dispose();
            }
        }
        partsUpdateSub.unsubscribe();
        coinsChangedSub.unsubscribe();
        crystalsChangedSub.unsubscribe();
    }

    /**
     * Pairs each pager page with the indicator dot at the same index, so dot i gets the highlight
     * colour exactly when the pet on page i can be crafted. Pages that are not pet cards keep
     * their dot colour.
     */
    private void updateIndicator() {
        SnapshotArray<Actor> actors = pets.getPages();

        for (int i = 0; i < actors.size; i++) {
            if (actors.get(i) instanceof PetCardController) {
                PetCardController card = (PetCardController) actors.get(i);

                indicator.highlightPage(i, petManager.canCraftPet(card.getPet()));
            }
        }
    }

    private void showPartsTutorial() {
        pets.scrollToPage(0);

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        // Added last, this full-size group sits above the tab. As a touchable Group covering the
        // tab, it also receives taps that miss its children, which keeps them from the pager
        // beneath.
        helpViewGroup = new Group();
        helpViewGroup.setSize(getWidth(), getHeight());
        addActor(helpViewGroup);

        Image helpCloud = new Image(alertAtlas.findRegion("big_help_cloud_rightside"));
        ScaleHelper.setSize(helpCloud, 237f, 236f);
        // The cloud's bottom edge sits at the pager's vertical centre, centred horizontally on the
        // tab.
        helpCloud.setPosition(getWidth() * 0.5f, pets.getY(Align.center), Align.bottom);
        helpViewGroup.addActor(helpCloud);

        Group textArea = new Group();
        ScaleHelper.setSize(textArea, 207f, 114f);
        // The text box is placed 16 scaled units in from the cloud's left and 35 down from its
        // top, then turned 10 degrees clockwise about its centre.
        textArea.setPosition(helpCloud.getX() + ScaleHelper.scale(16), helpCloud.getTop() - ScaleHelper.scale(35), Align.topLeft);
        textArea.setOrigin(Align.center);
        textArea.setRotation(-10);
        helpViewGroup.addActor(textArea);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(Color.BLACK);

        Label textLabel = new Label(LocalizationManager.get("PET_TUTORIAL_PARTS"), labelStyle);
        textLabel.setFontScale(ScaleHelper.scaleFont(16f));
        // pack runs before the fixed size and wrap are applied, so the final label fills the
        // rotated text box and wraps inside it.
        textLabel.pack();
        textLabel.setSize(textArea.getWidth(), textArea.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        textArea.addActor(textLabel);

        Image hand = new Image(alertAtlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(hand, 140f, 157f);
        // The hand's top-right corner is at the tab's right edge, 180 scaled units below the pager
        // top.
        hand.setPosition(getWidth() * 1f, pets.getTop() - ScaleHelper.scale(180), Align.topRight);
        helpViewGroup.addActor(hand);

        // An empty Actor draws nothing but has bounds, so it serves as the invisible tap zone,
        // anchored at 90% of the width and 60 scaled units below the pager top.
        Actor actor = new Actor();
        ScaleHelper.setSize(actor, 130f, 160f);
        actor.setPosition(getWidth() * 0.9f, pets.getTop() - ScaleHelper.scale(60), Align.topRight);
        // A capture listener fires while the event travels down to this actor, before any normal
        // listeners.
        actor.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A tap removes the overlay, forwards the press to the inventory's premium button
                // and marks both the parts and chest steps complete, the two flags the constructor
                // checks.
                helpViewGroup.remove();

                inventoryController.clickPremiumButton();

                CoreManager.getInstance().getTutorialManager().completePetParts();
                CoreManager.getInstance().getTutorialManager().completePetChestOpen();
            }
        });
        helpViewGroup.addActor(actor);
    }

    private void showChestTutorial() {
        // Same hand and tap target as the parts tutorial, without the cloud; this overlay is held
        // only in a local variable captured by the listener.
        Group helpViewGroup = new Group();
        helpViewGroup.setSize(getWidth(), getHeight());
        addActor(helpViewGroup);

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        Image hand = new Image(alertAtlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(hand, 140f, 157f);
        hand.setPosition(getWidth() * 1f, pets.getTop() - ScaleHelper.scale(180), Align.topRight);
        helpViewGroup.addActor(hand);

        Actor actor = new Actor();
        ScaleHelper.setSize(actor, 130f, 160f);
        actor.setPosition(getWidth() * 0.9f, pets.getTop() - ScaleHelper.scale(60), Align.topRight);
        actor.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                helpViewGroup.remove();

                inventoryController.clickPremiumButton();

                // Only the chest step is marked complete here.
                CoreManager.getInstance().getTutorialManager().completePetChestOpen();
            }
        });
        helpViewGroup.addActor(actor);
    }

    private void createViews() {
        Image backgroundImage = new Image(TextureHelper.singleWhiteTexture());
        backgroundImage.setColor(BACKGROUND_COLOR);
        // The background height uses the game height rather than this controller's height.
        backgroundImage.setSize(getWidth(), DiggerGame.getGameHeight());
        addActor(backgroundImage);

        Image topPlate = new Image(TextureHelper.singleWhiteTexture());
        topPlate.setSize(getWidth(), ScaleHelper.scale(110));
        topPlate.setColor(0, 0, 0, 0.15f);
        topPlate.setTouchable(Touchable.disabled);

        // Pages are created first because the indicator needs their count.
        pets = createPets();
        addActor(pets);

        // One dot per page, inventory included, so dot indexes line up with page indexes.
        indicator = new PetCardIndicator(pets.getPages().size, assetManager);
        indicator.setPosition(getWidth() / 2f, ScaleHelper.scale(10), Align.bottom);
        // The indicator sits 10 scaled units above the bottom and the pager 10 above the
        // indicator's top, which is why the pager is positioned only after the indicator exists.
        pets.setPosition(getWidth() / 2f, indicator.getTop() + ScaleHelper.scale(10), Align.bottom);
        addActor(indicator);

        createCurrencyPlate();

        // Sets the initial dot colours before any part update arrives.
        updateIndicator();
    }

    private PagedScrollPane createPets() {
        final PagedScrollPane scrollPane = new PagedScrollPane();

        scrollPane.setListener(new PagedScrollPane.ScrollPaneListener() {
            @Override
            public void onPageScrolled(int page) {
                // An exact class comparison, so only PetCardController itself, not a subclass,
                // starts its hint animation.
                if (scrollPane.getPages().get(page).getClass() == PetCardController.class) {
                    ((PetCardController) scrollPane.getPages().get(page)).startAnimationHint();
                }

                // The indicator is read from the field when a page settles, which happens after
                // createViews has assigned it.
                indicator.setPage(page);
            }

            @Override
            public void onPageScrolled(Actor widget) {
            }
        });

        scrollPane.setPageSpacing(ScaleHelper.scale(10));
        scrollPane.setAutoPadEnabled(true);
        scrollPane.setWidth(getWidth());
        boolean hintAdded = false;

        // Horizontal scrolling stays enabled and vertical scrolling is disabled, so pages move
        // only sideways.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setClickToScrollDisabled(true);

        inventoryController = new PetInventoryController(assetManager, petManager);
        scrollPane.addPage(inventoryController);

        // Cards are ordered by their data index, so the page order does not depend on the order of
        // the available-pets collection.
        List<Pet> pets = Stream.of(petManager.getState().getAvailablePets())
                .sorted((o1, o2) -> Integer.compare(o1.getData().getIndex(), o2.getData().getIndex()))
                .toList();

        for (Pet pet : pets) {
            PetCardController card = new PetCardController(assetManager, petManager);

            // Only the first pet in sorted order that can't yet be crafted gets the hint; with A
            // craftable and B and C not, only B's card gets it.
            if (!petManager.canCraftPet(pet) && !hintAdded) {
                card.addHint();
                hintAdded = true;
            }

            card.setPet(pet);
            scrollPane.addPage(card);


            // Set on every loop pass, so the pane ends up as tall as the last card plus 50 scaled
            // units; with no available pets, the height is never set here.
            scrollPane.setHeight(card.getHeight() + ScaleHelper.scale(50));
        }

        return scrollPane;
    }

    /**
     * Reads current coin and crystal amounts from shop state on each call; callers that rebuild
     * remove the old group first.
     */
    private void createCurrencyPlate() {
        Image crystalLogo = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalLogo, 25f, 25f);

        Label.LabelStyle crystalTextLabelStyle = new Label.LabelStyle();
        crystalTextLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalTextLabelStyle.fontColor = new Color(0x37A9F7FF);

        Label crystalsText = new Label(null, crystalTextLabelStyle);
        crystalsText.setFontScale(ScaleHelper.scaleFont(20f));
        crystalsText.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalsText.pack();
        crystalsText.setAlignment(Align.right);

        Image coinImage = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinImage, 25f, 25f);

        Label.LabelStyle coinLabelStyle = new Label.LabelStyle();
        coinLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinLabelStyle.fontColor = new Color(0x4A4646FF);

        Label coinsLabel = new Label(null, coinLabelStyle);
        coinsLabel.setFontScale(ScaleHelper.scaleFont(20f));
        coinsLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinsLabel.pack();
        coinsLabel.setAlignment(Align.right);

        currencyGroup = new Group();
        currencyGroup.setHeight(ScaleHelper.scale(40));

        // Items are chained left to right: coins label, coin icon 2 units after it, crystals label
        // 8 after that, and crystal icon flush against it. Each is centred vertically on the one
        // before, with the crystal icon 1 unit lower.
        coinsLabel.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2f, Align.left);
        coinImage.setPosition(coinsLabel.getRight() + ScaleHelper.scale(2), coinsLabel.getY(Align.center), Align.left);
        crystalsText.setPosition(coinImage.getRight() + ScaleHelper.scale(8), coinImage.getY(Align.center), Align.left);
        crystalLogo.setPosition(crystalsText.getRight(), crystalsText.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // The width spans from the coins label's left edge to the crystal icon's right edge, plus
        // 20. With the label at 10 and the icon ending at 140, the width is 150, leaving 10 units
        // on each side.
        currencyGroup.setWidth(crystalLogo.getRight() - coinsLabel.getX() + ScaleHelper.scale(20));
        // Anchored by its top-right corner, 18 scaled units in from the tab's top-right corner.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18), getHeight() - ScaleHelper.scale(18), Align.topRight);

        currencyGroup.addActor(coinsLabel);
        currencyGroup.addActor(coinImage);
        currencyGroup.addActor(crystalsText);
        currencyGroup.addActor(crystalLogo);

        // The nine-patch plate fills the group and is sent to the back so it draws under the
        // labels and icons.
        Image plate = new Image(atlas.createPatch("light_blue_bg_r8"));
        plate.setFillParent(true);
        currencyGroup.addActor(plate);
        plate.toBack();

        addActor(currencyGroup);

        // The new plate was added last and would draw over the parts tutorial overlay, so the
        // overlay is raised to stay on top.
        if (helpViewGroup != null && helpViewGroup.isVisible())
            helpViewGroup.toFront();
    }

}
