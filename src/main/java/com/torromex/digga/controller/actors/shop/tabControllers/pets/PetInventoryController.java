/*
 * Builds a libGDX scene2d panel for the pet chest shop tab. The panel holds a free chest card, a
 * premium or welcome chest card, an optional extra-crystals chest card, and a button that overlays
 * a grid of owned pet parts. The constructor sizes the group, loads the default atlas and builds
 * the views. It also subscribes to the PetManager chest-open event, and each event clears every
 * child and rebuilds the views on the render thread. Every frame, act rewrites the free and
 * premium price plates from PetManager state, using fields that createFreeChest and
 * createPremiumChest reassign on each rebuild. dispose cancels the event subscription.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.comparators.Comparator;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.view.Scene2dHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.view.CrystalLabel;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.digga.view.pets.PetPartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class PetInventoryController extends Group implements Disposable {
	/**
	 * Sizes are in unscaled units; ScaleHelper.setSize converts them to screen units.
	 */
	private static final float WIDTH = 282, HEIGHT = 404;
	/**
	 * Width shared by the chest row, the extra chest card and the parts button, so the three line
	 * up.
	 */
	private static final float CHEST_CONTAINER_WIDTH = 240;
	private static final String TAG = PetInventoryController.class.getSimpleName();
	/**
	 * Colors are packed RGBA8888; DISABLED_COLOR marks locked plates and countdown text, while
	 * PREMIUM_COLOR marks the crystal price.
	 */
	private static final Color DISABLED_COLOR = new Color(0x979089FF);
	private static final Color PREMIUM_COLOR = new Color(0x37A9F7FF);
	private static final Color PLATE_COLOR = new Color(0xF9F2E4FF);
	private static final Color BG_COLOR = new Color(0xEDDFC3FF);

	private PetManager petManager;
	private AssetManager assetManager;
	private TextureAtlas atlas;
	/**
	 * Kept so dispose can cancel the chest-open rebuild callback.
	 */
	private Subscription chestSubscription;
	/**
	 * Replaced on every rebuild; act and tickForPremium read them every frame, and the click
	 * helpers fire their listeners.
	 */
	private Group premiumChestGroup, freeChestGroup;
	/**
	 * Recreated by createViews; act swaps freePriceBg between the free and locked plates, and
	 * tickForPremium swaps premiumPriceBg between the crystal and locked plates.
	 */
	private NinePatchDrawable freePriceDrawable, crystalPriceDrawable, lockedPriceDrawable;
	private Image premiumPriceBg, freePriceBg, adsIcon, premiumPriceIcon;
	private Label premiumPriceLabel, freePriceLabel;
	/**
	 * Taken from the free chest data; act shows the ads icon only when this is true and the ads
	 * chest is available.
	 */
	private boolean showAdsIcon;
	/**
	 * Premium chest from the latest build; tickForPremium reads its crystal price every frame.
	 */
	private PetChest premiumChest;
	private CrystalLabel extraBonus;


	public PetInventoryController(AssetManager assetManager, PetManager petManager) {
		this.assetManager = assetManager;
		this.petManager = petManager;

		ScaleHelper.setSize(this, WIDTH, HEIGHT);
		atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());


		// The event may arrive off the render thread, so postRunnable defers the rebuild to the
		// libGDX application thread. clearChildren also drops an open parts view, and createViews
		// then builds new chests from the factory.
		chestSubscription = petManager.getChestOpenEvent().subscribe(c -> Gdx.app.postRunnable(() -> {
			clearChildren();
			createViews();
		}));
		// Initial build; it must come before the first act, which dereferences the price plate
		// fields.
		createViews();
	}

	@Override
	public void act(float delta) {
		super.act(delta);


		// Locked state: grey plate and a countdown. The time is cast to long before the multiply
		// by 1000, so a value of 90.7 is cut to 90 and passed as 90000.
		if (!petManager.getState().isAdsChestAvailable()) {
			freePriceBg.setDrawable(lockedPriceDrawable);
			freePriceLabel.getStyle().fontColor = DISABLED_COLOR;
			adsIcon.setVisible(false);
			freePriceLabel.setPosition(freeChestGroup.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
			freePriceLabel.setText(DateUtils.diffFromZero(((long) (petManager.getState().getAdsChestAvailableTime()) * 1000)).toHMSString());
		} else {
			// Available state: green plate and the localized free text, centred 11 units above the
			// card bottom.
			freePriceBg.setDrawable(freePriceDrawable);
			freePriceLabel.getStyle().fontColor = Color.WHITE;
			freePriceLabel.setText(LocalizationManager.get("PET_CHEST_FREE_BUTTON"));
			freePriceLabel.setPosition(freeChestGroup.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
			// When the chest shows ads, the label is packed to its text width, centred, then
			// shifted left by half the icon width plus 2 units. The icon then sits 4 units right
			// of the label, which keeps the label and icon pair roughly centred.
			if (showAdsIcon) {
				adsIcon.setVisible(true);
				freePriceLabel.pack();
				freePriceLabel.setPosition(freeChestGroup.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
				freePriceLabel.moveBy(-(adsIcon.getWidth() / 2.0f + ScaleHelper.scale(2)), 0);
				adsIcon.setPosition(freePriceLabel.getRight() + ScaleHelper.scale(4), freePriceLabel.getY(Align.center), Align.left);
			}
		}


		// The premium plate is refreshed in the same frame, after the free plate.
		tickForPremium(delta);
	}

	@Override
	public void dispose() {
		// The null and isUnsubscribed checks let dispose run more than once without touching a
		// cancelled subscription.
		if (chestSubscription != null && !chestSubscription.isUnsubscribed()) {
			chestSubscription.unsubscribe();
			chestSubscription = null;
		}
	}

	public void clickFreeButton() {
		// Fires the card's own ClickListener, so a programmatic click follows the same path as a
		// tap.
		Scene2dHelper.triggerClick(freeChestGroup);
	}

	public void clickPremiumButton() {
		Scene2dHelper.triggerClick(premiumChestGroup);
	}

	/**
	 * The drawable, font colour and icon visibility are reset at the top of each frame, so a
	 * locked look from an earlier frame does not linger once the state changes.
	 */
	private void tickForPremium(float delta) {
		boolean isGotWelcomeChest = petManager.getState().isGotWelcomeChest();
		premiumPriceIcon.setVisible(isGotWelcomeChest);
		premiumPriceBg.setDrawable(crystalPriceDrawable);
		premiumPriceLabel.getStyle().fontColor = PREMIUM_COLOR;

		// Until the welcome chest is taken, the card offers it. It reads "free" on the crystal
		// plate when available, otherwise it shows a grey countdown on the locked plate; in both
		// cases the crystal icon is hidden and the label is centred.
		if (!isGotWelcomeChest) {
			if (petManager.getState().isWelcomeChestAvailable()) {
				premiumPriceLabel.setText(LocalizationManager.get("PET_CHEST_FREE_BUTTON"));
			} else {

				// Here the float is multiplied before the cast, so 90.7 becomes 90700, unlike the
				// free chest countdown in act.
				float timeToFree = petManager.getState().getTimeToWelcomeChest() * 1000;
				premiumPriceLabel.setText(DateUtils.diffFromZero((long) timeToFree).toHMSString());
				premiumPriceBg.setDrawable(lockedPriceDrawable);
				premiumPriceLabel.getStyle().fontColor = DISABLED_COLOR;

			}
			premiumPriceLabel.pack();
			premiumPriceLabel.setPosition(premiumChestGroup.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
		} else {
			// After the welcome chest, the card shows the premium crystal price. The label's
			// centre is moved left by half the icon width, and the icon is attached to its right
			// edge.
			premiumPriceLabel.setText(premiumChest.getData().getCrystalPrice().toString());
			premiumPriceLabel.pack();
			premiumPriceLabel.setPosition(premiumChestGroup.getWidth() / 2 - premiumPriceIcon.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);

			premiumPriceIcon.setPosition(premiumPriceLabel.getRight(), premiumPriceLabel.getY(Align.center), Align.left);
		}


	}

	private void onFreeButtonClick(PetChest chest) {
		CoreManager.getInstance().getAlertManager().showPetChest(chest);
	}

	private void onPremiumButtonClick(PetChest chest) {
		CoreManager.getInstance().getAlertManager().showPetChest(chest);
	}

	private void onExtraButtonClick(PetChest chest) {
		CoreManager.getInstance().getAlertManager().showPetChest(chest);
	}

	/**
	 * The parts view is added after the main group, so it is drawn on top and receives touches
	 * first until its back button removes it.
	 */
	private void onPartsButtonClick() {
		addActor(createPartsView());
	}

	private void onWelcomeChestButtonClick(PetChest chest) {
		CoreManager.getInstance().getAlertManager().showPetChest(chest);
	}

	/**
	 * The three price plate drawables are rebuilt on each rebuild, before createMainView, because
	 * the chest cards and act use them.
	 */
	private void createViews() {

		crystalPriceDrawable = new NinePatchDrawable(
				TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "crystal_price_plate_bottom"));
		freePriceDrawable = new NinePatchDrawable(
				TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_price_plate_bottom"));
		lockedPriceDrawable = new NinePatchDrawable(
				TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "disabled_price_plate_bottom"));


		createMainView();


	}

	private void createMainView() {
		Group mainGroup = new Group();
		mainGroup.setSize(getWidth(), getHeight());
		addActor(mainGroup);


		// The top background runs down from the panel top and stops 100 scaled units short of the
		// bottom.
		Image bg = new Image(atlas.createPatch("pet_card_bg"));
		bg.setSize(getWidth(), getHeight() - ScaleHelper.scale(100));
		bg.setPosition(getWidth() / 2, getHeight(), Align.top);
		bg.setColor(BG_COLOR);
		mainGroup.addActor(bg);

		// The tail is 182 units tall at the bottom-left and rotated 180 degrees about its centre,
		// so the patch is drawn upside down under the top background.
		Image bgTail = new Image(atlas.createPatch("pet_card_bg"));
		bgTail.setColor(BG_COLOR);
		bgTail.setSize(getWidth(), ScaleHelper.scale(182));
		bgTail.setOrigin(Align.center);
		bgTail.setRotation(180.0f);
		mainGroup.addActor(bgTail);


		// All chests are built fresh on every rebuild; the extra chest comes from PetManager and
		// may be null.
		PetChest freeChest = petManager.getChestFactory().buildRandomFreeChest();
		PetChest premiumChest = petManager.getChestFactory().buildRandomPremiumChest();
		PetChest welcomeChest = petManager.getChestFactory().buildWelcomeChest();
		PetChest extraChest = petManager.getExtraChest();


		Actor chestsGroup = createChestsView(freeChest, premiumChest, welcomeChest);
		mainGroup.addActor(chestsGroup);

		// With an extra chest, the chest row is pinned 20 units below the top and the extra card
		// sits 12 units below the row. Without one, a header and an "available" caption with side
		// lines appear, and the row is anchored 89 units above the bottom.
		if (extraChest != null) {

			Actor extraChestView = createExtraChest(extraChest);
			chestsGroup.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);

			extraChestView.setPosition(getWidth() / 2, chestsGroup.getY() - ScaleHelper.scale(12), Align.top);


			mainGroup.addActor(extraChestView);

		} else {
			Label header = new Label(LocalizationManager.get("PET_CHESTS_HEADER"),
					new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x957369FF)));

			ScaleHelper.setFontScale(header, 15.0f);
			header.setWrap(true);
			header.setWidth(mainGroup.getWidth() - ScaleHelper.scale(40));
			// pack works out the wrapped height for the set width but can change the width, so the
			// width is set again afterwards.
			header.pack();
			header.setWidth(mainGroup.getWidth() - ScaleHelper.scale(40));
			header.setPosition(mainGroup.getWidth() / 2, mainGroup.getHeight() - ScaleHelper.scale(32), Align.top);
			mainGroup.addActor(header);

			Image separatorTopLeft = new Image(TextureHelper.singleWhiteTexture());
			separatorTopLeft.setHeight(ScaleHelper.scale(2));
			// Only the alpha byte is set, which gives a translucent black line.
			separatorTopLeft.setColor(new Color(0x33));
			Image separatorTopRight = new Image(TextureHelper.singleWhiteTexture());
			separatorTopRight.setHeight(ScaleHelper.scale(2));
			separatorTopRight.setColor(new Color(0x33));

			Label availableChestsLabel = new Label(LocalizationManager.get("PET_CHESTS_AVAILABLE"),
					new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4C)));
			ScaleHelper.setFontScale(availableChestsLabel, 11.0f);
			availableChestsLabel.pack();
			availableChestsLabel.setPosition(mainGroup.getWidth() / 2.0f, getHeight() - ScaleHelper.scale(122), Align.top);


			// The left line ends 8 units before the caption and is 28 units shorter than the
			// caption's x, so its left end sits 20 units from the panel edge; the right line
			// mirrors this.
			separatorTopLeft.setWidth(availableChestsLabel.getX() - ScaleHelper.scale(28));
			separatorTopLeft.setPosition(availableChestsLabel.getX() - ScaleHelper.scale(8),
					availableChestsLabel.getY(Align.center), Align.right);

			separatorTopRight.setWidth(mainGroup.getWidth() - availableChestsLabel.getRight() - ScaleHelper.scale(28));
			separatorTopRight.setPosition(availableChestsLabel.getRight() + ScaleHelper.scale(8),
					availableChestsLabel.getY(Align.center), Align.left);
			mainGroup.addActor(separatorTopLeft);
			mainGroup.addActor(separatorTopRight);
			mainGroup.addActor(availableChestsLabel);
			chestsGroup.setPosition(getWidth() / 2, ScaleHelper.scale(89), Align.bottom);

		}


		Actor partsGroup = createPartsButton();

		partsGroup.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);

		mainGroup.addActor(partsGroup);
	}

	/**
	 * Builds the extra-crystals card: a chest icon on the left, and on the right a title, a bonus
	 * amount over a direction plate, and a Get button.
	 */
	private Actor createExtraChest(PetChest petChest) {
		Group root = new Group();

		ScaleHelper.setSize(root, CHEST_CONTAINER_WIDTH, 108.0f);

		// One listener is shared by the chest hit area and the Get button, so both open the same
		// chest dialog.
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onExtraButtonClick(petChest);
			}
		};

		//create plate

		Image plate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
		plate.setColor(PLATE_COLOR);
		plate.setFillParent(true);
		root.addActor(plate);


		//create icon
		BaseChestSpine chest = new CommonChest(assetManager, CommonChest.Type.RARE);
		chest.setScale(0.42f);
		ScaleHelper.setSize(chest, 90.0f, 90.0f);
		chest.setPosition(ScaleHelper.scale(38), root.getHeight() / 2.0f - ScaleHelper.scale(18), Align.left);
		chest.stopAnimation();
		root.addActor(chest);

		// An invisible actor gives the chest icon a fixed 90-unit tap area near the card's left
		// edge.
		Actor chestClickEventBlock = new Actor();
		ScaleHelper.setSize(chestClickEventBlock, 90.0f, 90.0f);
		chestClickEventBlock.addListener(clickListener);
		chestClickEventBlock.setPosition(ScaleHelper.scale(4), root.getHeight() / 2.0f, Align.left);
		root.addActor(chestClickEventBlock);


		//header
		Label header = new Label(LocalizationManager.get("PET_CHEST_EXTRA_TITLE"),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF)));

		ScaleHelper.setFontScale(header, 12.0f);
		header.setAlignment(Align.center);
		header.setWidth(ScaleHelper.scale(110));
		header.pack();
		header.setWidth(ScaleHelper.scale(110));
		header.setPosition(root.getWidth() - ScaleHelper.scale(14), root.getHeight() - ScaleHelper.scale(6), Align.topRight);
		root.addActor(header);

		//top plate
		Image directionPlateTop = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "direction_plate"));
		ScaleHelper.setSize(directionPlateTop, 110.0f, 31.0f);
		directionPlateTop.setColor(BG_COLOR);
		directionPlateTop.setPosition(root.getWidth() - ScaleHelper.scale(14), header.getY() - ScaleHelper.scale(5), Align.topRight);
		root.addActor(directionPlateTop);

		extraBonus = new CrystalLabel(assetManager);
		extraBonus.setColor(new Color(0x4A4646FF));
		extraBonus.setFontScale(ScaleHelper.scaleFont(13.0f));
		extraBonus.pack();
		// The extra crystal count is shown with a plus sign, so 250 is displayed as "+250".
		extraBonus.setText(String.format("+%s", petChest.getData().getExtraCrystals()));
		extraBonus.setPosition(directionPlateTop.getX(Align.center), directionPlateTop.getTop() - ScaleHelper.scale(3), Align.top);
		root.addActor(extraBonus);


		//text
		Label directionText = new Label(LocalizationManager.get("PET_EXTRA_CRYSTALS").toLowerCase(),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xC0B398FF)));

		ScaleHelper.setFontScale(directionText, 8.0f);
		directionText.setAlignment(Align.center);
		directionText.setWidth(directionPlateTop.getWidth() - ScaleHelper.scale(8));
		directionText.pack();
		directionText.setWidth(directionPlateTop.getWidth() - ScaleHelper.scale(8));
		directionText.setPosition(directionPlateTop.getRight(), directionPlateTop.getY() + ScaleHelper.scale(3), Align.bottomRight);
		root.addActor(directionText);


		//get button
		NinePatch buttonPatch = new NinePatch(atlas.findRegion("button_green"), 20, 20, 24, 24);

		// The scale is derived from a 21-unit target and the patch's total height, and it is
		// applied to both axes so the corners keep their proportions.
		float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), buttonPatch.getTotalHeight());
		buttonPatch.scale(scale, scale);
		NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = buttonDrawable;
		// The pressed state is the same patch tinted to 90 percent brightness.
		style.down = buttonDrawable.tint(new Color(0.9f, 0.9f, 0.9f, 1));
		style.disabled = new NinePatchDrawable(
				TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"))
				.tint(new Color(0x4A4646FF));

		style.fontColor = Color.WHITE;
		style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);


		TextButton getButton = new TextButton(LocalizationManager.get("PET_EXTRA_GET_BUTTON"), style);
		getButton.getLabel().setFontScale(ScaleHelper.scaleFont(16.0f));

		ScaleHelper.setSize(getButton, 110.0f, 35.0f);
		getButton.setPosition(root.getWidth() - ScaleHelper.scale(14), ScaleHelper.scale(10), Align.bottomRight);
		root.addActor(getButton);

		getButton.addListener(clickListener);

		return root;
	}

	private Actor createPartsButton() {

		NinePatch buttonPatch = atlas.createPatch("circle_stretch_patch");

		// The circle patch is scaled against a 46-unit target, which matches the button height set
		// below.
		float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(46), buttonPatch.getTotalHeight());
		buttonPatch.scale(scale, scale);

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(new NinePatchDrawable(buttonPatch).tint(new Color(0xF6EFE1FF)),
				new NinePatchDrawable(buttonPatch).tint(new Color(0xE4DBCDFF)),
				null, FontUtils.getInstance().get(FontUtils.Font.Bold));
		style.fontColor = new Color(0x4A4646FF);

		TextButton resourcesButton = new TextButton(LocalizationManager.get("PET_RESOURCES_BUTTON"), style);
		resourcesButton.center();
		resourcesButton.getLabel().setFontScale(ScaleHelper.scaleFont(16.0f));
		resourcesButton.pack();

		// The fixed size set after pack overrides the packed size, so the button matches the chest
		// container width.
		ScaleHelper.setSize(resourcesButton, CHEST_CONTAINER_WIDTH, 46.0f);
		resourcesButton.getLabelCell().padBottom(ScaleHelper.scale(2));

		resourcesButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onPartsButtonClick();
			}
		});

		return resourcesButton;
	}

	/**
	 * Each card is centred inside its half of the container. With a container of 240 and a card of
	 * 114 (unscaled), the offset is (120 − 114) / 2 = 3, so the free card starts 3 units from the
	 * left and the premium card ends 3 units from the right. A null chest leaves its half empty.
	 */
	private Actor createChestsView(PetChest freeChest, PetChest premiumChest, PetChest welcomeChest) {
		Group group = new Group();

		group.setSize(ScaleHelper.scale(CHEST_CONTAINER_WIDTH), ScaleHelper.scale(169));


		if (freeChest != null) {
			Actor freeChestView = createFreeChest(freeChest);
			freeChestView.setPosition((group.getWidth() / 2.0f - freeChestView.getWidth()) / 2.0f, group.getHeight(), Align.topLeft);
			group.addActor(freeChestView);
		}

		if (premiumChest != null) {
			Actor premiumChestView = createPremiumChest(premiumChest, welcomeChest);
			premiumChestView.setPosition(group.getWidth() - (group.getWidth() / 2.0f - premiumChestView.getWidth()) / 2.0f, group.getHeight(), Align.topRight);
			group.addActor(premiumChestView);
		}

		return group;
	}

	/**
	 * The listener is on the whole card, so a tap anywhere on it opens the dialog.
	 */
	private Group createFreeChest(PetChest freeChest) {
		freeChestGroup = new Group();
		ScaleHelper.setSize(freeChestGroup, 114.0F, 149.0F);
		freeChestGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onFreeButtonClick(freeChest);
			}
		});

		Image plate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
		plate.setColor(PLATE_COLOR);
		plate.setFillParent(true);
		freeChestGroup.addActor(plate);


		freePriceBg = new Image(freePriceDrawable);
		freePriceBg.setSize(freeChestGroup.getWidth(), ScaleHelper.scale(35));
		freeChestGroup.addActor(freePriceBg);

		freePriceLabel = new Label(LocalizationManager.get("PET_CHEST_FREE_BUTTON"),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
		ScaleHelper.setFontScale(freePriceLabel, 13.0f);
		freePriceLabel.pack();
		freePriceLabel.setPosition(freeChestGroup.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
		freePriceLabel.setAlignment(Align.center);
		freeChestGroup.addActor(freePriceLabel);


		// Initial ads icon state; act then controls its visibility and position every frame.
		showAdsIcon = freeChest.getData().hasAds();
		adsIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_ads_active"));
		// The icon is tinted black at 20 percent alpha.
		adsIcon.setColor(Color.BLACK);
		adsIcon.getColor().a = 0.2f;
		ScaleHelper.setSize(adsIcon, 26.1f, 20.7f);
		adsIcon.setPosition(freePriceLabel.getRight() + ScaleHelper.scale(2), freePriceLabel.getY(Align.center), Align.left);
		freeChestGroup.addActor(adsIcon);
		adsIcon.setVisible(freeChest.getData().hasAds());
		BaseChestSpine chest = new CommonChest(assetManager, CommonChest.Type.GOOD_USUAL);
		ScaleHelper.setSize(chest, 90.0f, 90.0f);
		chest.setPosition(freeChestGroup.getWidth() / 2.0f + ScaleHelper.scale(24),
				freeChestGroup.getHeight() - ScaleHelper.scale(30), Align.top);
		chest.setScale(0.5f);
		chest.stopAnimation();
		freeChestGroup.addActor(chest);


		return freeChestGroup;
	}

	private Group createPremiumChest(PetChest premiumChest, PetChest welcomeChest) {
		// The chest is stored so tickForPremium can read its price after construction.
		this.premiumChest = premiumChest;
		premiumChestGroup = new Group();
		ScaleHelper.setSize(premiumChestGroup, 114.0F, 149.0F);
		premiumChestGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The welcome state is checked at click time, not at build time, so the card
				// switches from welcome to premium without a rebuild.
				if (!petManager.getState().isGotWelcomeChest()) {
					onWelcomeChestButtonClick(welcomeChest);
				} else {
					onPremiumButtonClick(premiumChest);
				}
			}
		});

		Image plate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
		plate.setColor(PLATE_COLOR);
		plate.setFillParent(true);
		premiumChestGroup.addActor(plate);

		premiumPriceBg = new Image(
				TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "crystal_price_plate_bottom"));
		premiumPriceBg.setSize(premiumChestGroup.getWidth(), ScaleHelper.scale(35));
		premiumChestGroup.addActor(premiumPriceBg);

		premiumPriceLabel = new Label(premiumChest.getData().getCrystalPrice().toString(),
				new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), PREMIUM_COLOR));
		ScaleHelper.setFontScale(premiumPriceLabel, 13.0f);
		premiumPriceLabel.pack();
		premiumChestGroup.addActor(premiumPriceLabel);


		premiumPriceIcon = new Image(atlas.findRegion("icon_crystal_big"));
		// The icon is sized before the label is placed, because the label's offset uses the icon
		// width.
		ScaleHelper.setSize(premiumPriceIcon, 15.0f, 15.0f);
		premiumPriceLabel.setPosition(premiumChestGroup.getWidth() / 2 - premiumPriceIcon.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);

		premiumPriceIcon.setPosition(premiumPriceLabel.getRight(), premiumPriceLabel.getY(Align.center), Align.left);

		premiumChestGroup.addActor(premiumPriceIcon);

		BaseChestSpine chest = new CommonChest(assetManager, CommonChest.Type.GOOD_UNUSUAL);
		ScaleHelper.setSize(chest, 90.0f, 90.0f);
		chest.setPosition(premiumChestGroup.getWidth() / 2.0f + ScaleHelper.scale(24),
				premiumChestGroup.getHeight() - ScaleHelper.scale(30), Align.top);
		chest.setScale(0.5f);
		chest.stopAnimation();
		premiumChestGroup.addActor(chest);


		return premiumChestGroup;
	}

	/**
	 * Overlay covering the whole panel, with a darker background, a grid of owned parts and a back
	 * button.
	 */
	private Group createPartsView() {
		Group group = new Group();
		group.setSize(getWidth(), getHeight());
		Image bg = new Image(atlas.createPatch("pet_card_bg"));
		bg.setSize(getWidth(), getHeight() - ScaleHelper.scale(100));
		bg.setPosition(getWidth() / 2, getHeight(), Align.top);
		bg.setColor(new Color(0x796954FF));
		group.addActor(bg);

		Image bgTail = new Image(atlas.createPatch("pet_card_bg"));
		bgTail.setColor(new Color(0x796954FF));
		bgTail.setSize(getWidth(), ScaleHelper.scale(182));
		bgTail.setOrigin(Align.center);
		bgTail.setRotation(180.0f);
		group.addActor(bgTail);

		Table container = new Table();
		float space = ScaleHelper.scale(8);


		// The entries are copied into a list and sorted by part id, which keeps the grid order
		// stable between opens.
		List<Map.Entry<PetPart, BBNumber>> ls = Stream.of(new ArrayList<>(petManager.getState().getParts().entrySet()))
				.sorted((o1, o2) -> Comparator.compare(o1.getKey().getId(), o2.getKey().getId()))
				.toList();
		for (int i = 0; i < ls.size(); i++) {

			// five parts per row
			if (i % 5 == 0) {
				// A new row starts at indices 0, 5, 10 and so on; with no parts, the table stays
				// empty.
				container.row();
			}
			Map.Entry<PetPart, BBNumber> partEntry = ls.get(i);


			PetPartView petPartView = new PetPartView(assetManager, partEntry.getKey(), partEntry.getValue());
			container.add(petPartView).space(space);
		}


		container.pack();
		container.setPosition(group.getWidth() / 2, group.getHeight() - ScaleHelper.scale(23), Align.top);
		group.addActor(container);


		Image backButton = new Image(atlas.findRegion("pet_back_button"));
		ScaleHelper.setSize(backButton, 45.0f, 45.0f);
		backButton.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Removing the overlay reveals the chest view underneath, which stayed in place
				// the whole time.
				group.remove();
			}
		});
		group.addActor(backButton);


		return group;

	}
}
