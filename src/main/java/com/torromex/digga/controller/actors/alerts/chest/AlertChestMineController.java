/*
 * Builds the chest-reward alert for a mined chest. When an alert is set, it reads the chest, an
 * optional take check and an ad flag from the alert info. It then fills two lists of content
 * plates, one previewing the possible rewards and one showing the opened rewards, and hands them
 * to the base class through the two getters. It also picks the chest animation type from what the
 * chest holds and chooses either an ad button or a free button. Taking the reward runs the
 * optional check first, and only if the check passes or is absent does it ask the game manager to
 * open the chest.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ChestContentPlate;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.utils.delegates.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertChestMineController extends AlertChestBaseController {
	
	/**
	 * Plates that preview the chest's rewards; rebuilt from scratch on every onAlertSet call.
	 */
	private ArrayList<ChestContentPlate> possibleContent;
	/**
	 * Plates shown after opening; each one is inverted, and the recipe plate also carries the part
	 * overlay.
	 */
	private ArrayList<ChestContentPlate> openedContent;
	
	protected Chest chest;
	/**
	 * Optional gate run by onTake; if it returns false, the chest is not opened.
	 */
	private Function<Void, Boolean> checkFunction;
	
	/**
	 * When true, the buttons area offers the ad button instead of the free one; it defaults to
	 * false when the alert info has no entry.
	 */
	private boolean needAds;

	/* ***************** */
	/* *** GETTERS *** */
	/* ***************** */

	@Override
	protected List<? extends Actor> getOpenedContent() { return this.openedContent; }

	@Override
	protected List<? extends Actor> getPossibleContent() { return this.possibleContent; }

	
	
	/* *************** */
	/* *** PUBLIC *** */
	/* *************** */
	
	public AlertChestMineController(AlertContainerController container, AssetManager assetManager) {
		super(container, assetManager);
	}
	
	@Override
	protected void onAlertSet() {
		// These fields are read before the builders run because both content methods dereference
		// chest; a missing chest entry would fail there with a null pointer.
		chest = (Chest) getAlert().alertInfo.get(AlertInfo.chest.key);
		checkFunction = (Function<Void, Boolean>) getAlert().alertInfo.get(AlertInfo.takeFunction.key);
		// A missing needAds entry counts as false, so alerts that never set it get the free
		// button.
		needAds = (getAlert().alertInfo.get(AlertInfo.needAds.key) == null) ?
				false : (Boolean) getAlert().alertInfo.get(AlertInfo.needAds.key);
		preaprePossibleContent();
		prepareOpenedContent();
		// The base setup runs last, after both content lists exist, so the getters already return
		// filled lists by the time it runs.
		super.onAlertSet();
	}
	
	
	
	/* *************** */
	/* *** PRIVATE *** */
	/* *************** */
	
	@Override
	protected BaseChestSpine createChestSpine() {
		
		// The checks run in priority order, so a chest with both crystals and a minerals pack gets
		// CRYSTALS; GOLD is kept only when none of the three tests match.
		CommonChest.Type spineType = CommonChest.Type.GOLD;
		
		if (!chest.getCrystals().isZero()) {
			
			// crystals is present
			spineType = CommonChest.Type.CRYSTALS;
		} else if (chest.getMineralsPack() != null) {
			
			// warehouse is present
			spineType = CommonChest.Type.MINERALS;
		} else if (chest.getChestData().getCaption().contains("RECIPES")) {
			
			// recipe chest presents
			spineType = CommonChest.Type.GREAT;
		}
		
		final CommonChest chestSpine = new CommonChest(getAssetManager(), spineType);
		// The listener plays the TAP animation on each click and does nothing else.
		chestSpine.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				chestSpine.setAnimation(BaseChestSpine.Kind.TAP);
			}
		});
		
		return chestSpine;
	}
	
	@Override
	protected Actor createButtonsArea() {
		return needAds ? createAdButton() : createFreeButton();
	}
	
	@Override
	protected void onTake() {
		// With a null check the chest opens unconditionally; a check that returns false stops here
		// without opening.
		if (checkFunction != null && !checkFunction.invoke(null)) {
			return;
		}
		
		CoreManager.getInstance().getGameManager().openChest(chest,null, null);
	}
	
	private void preaprePossibleContent() {
		possibleContent = new ArrayList<>();

		// Recipe and coins exclude each other: the blueprint plate appears only while the chest's
		// recipe is still uncrafted, and the coins plate appears only otherwise. For example, a
		// chest whose recipe is already crafted and which holds nonzero coins shows the coin
		// plate.
		if (chest.getRecipeData() != null && !CoreManager.getInstance().getGameManager().getState().isRecipeCrafted(chest.getRecipeData().getIdentifier())) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "free_blue_print"));
			plate.setData(LocalizationManager.get("PART_RECIPE"), "1", region);

			possibleContent.add(plate);
		} else  if (!chest.getCoins().isZero()) {

			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant"));
			plate.setData(LocalizationManager.get("GOLD_COINS_TITLE"),
					CurrencyHelper.getLetterFormattedAmount(chest.getCoins()), region);

			possibleContent.add(plate);
		}

		if (!chest.getCrystals().isZero()) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
			plate.setData(LocalizationManager.get("CRYSTALS_TITLE"),
					CurrencyHelper.getLetterFormattedAmount(chest.getCrystals()), region);

			possibleContent.add(plate);
		}

		// Block removers are a plain count, shown only when positive.
		if (chest.getMtgBlockRemovers() > 0) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "hammer_remover"));
			plate.setData(LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE"),
					CurrencyHelper.getLetterFormattedAmount(chest.getMtgBlockRemovers()), region);

			possibleContent.add(plate);
		}

		if (chest.getMineralsPack() != null) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			// The icon comes from the first non-empty mineral, so a non-null pack must hold at
			// least one non-empty mineral or get(0) throws.
			int id = ((Mineral) chest.getMineralsPack().getNotEmptyMinerals().get(0)).getIdentifier();
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "circle_mineral", id));
			plate.setData(LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE"),
					CurrencyHelper.getLetterFormattedAmount(chest.getMineralsPack().getTotalAmount()), region);

			possibleContent.add(plate);
		}

		if (chest.getCollectionItem() != null) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "landing_tabbar_icon_collections"));
			// The collection plate uses the chest's inventory amount as its value.
			plate.setData(LocalizationManager.get("COLLECTIONS_TITLE"),
					CurrencyHelper.getLetterFormattedAmount(chest.getInventoryAmount()), region);

			possibleContent.add(plate);
		}
	}

	private void prepareOpenedContent() {
		openedContent = new ArrayList<>();

		// Same recipe/coins rule as the preview list, but this plate uses the bare blueprint base
		// with the part icon drawn on top.
		if (chest.getRecipeData() != null && !CoreManager.getInstance().getGameManager().getState().isRecipeCrafted(chest.getRecipeData().getIdentifier())) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "blueprint_base"));
			plate.setData(LocalizationManager.get("PART_RECIPE"), "1", region);

			// overlay the icon of the recipe part on top of the blueprint
			Recipe recipe = RecipeFactory.getInstance().generateById(chest.getRecipeData().getIdentifier());
			if(recipe != null){
				// The overlay is added only when the generated recipe carries the same identifier
				// as the chest's recipe data.
				if (recipe.getIdentifier() == chest.getRecipeData().getIdentifier()) {

					// The region name is blueprint_ plus the part kind name, lowercased with an
					// English locale so the result does not change with the device language.
					TextureRegion textureRegion = TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, String.format("blueprint_%s", recipe.getPartKind().getName().toLowerCase(Locale.ENGLISH)));

					Image partImage = new Image(textureRegion);
					partImage.setScaling(Scaling.fit);
					ScaleHelper.setSize(partImage, 24, 24);
					// Centered horizontally, with its top edge 13 scaled units below the top of
					// the plate.
					partImage.setPosition(plate.getWidth() / 2, plate.getHeight() - ScaleHelper.scale(13), Align.top);

					plate.addActor(partImage);
				}
			}

			// Inversion happens after the overlay is added, as it does for every plate in this
			// list.
			plate.inverse();
			openedContent.add(plate);
		} else  if (!chest.getCoins().isZero()) {

			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			String title = LocalizationManager.get("GOLD_COINS_TITLE");
			String value = CurrencyHelper.getLetterFormattedAmount(chest.getCoins());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant"));
			plate.setData(title, value, region);
			plate.inverse();

			openedContent.add(plate);
		}

		if (!chest.getCrystals().isZero()) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			String title = LocalizationManager.get("CRYSTALS_TITLE");
			String value = CurrencyHelper.getLetterFormattedAmount(chest.getCrystals());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
			plate.setData(title, value, region);
			plate.inverse();

			openedContent.add(plate);
		}

		if (chest.getMtgBlockRemovers() > 0) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			String title = LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE");
			String value = CurrencyHelper.getLetterFormattedAmount(chest.getMtgBlockRemovers());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "hammer_remover"));
			plate.setData(title, value, region);
			plate.inverse();

			openedContent.add(plate);
		}

		if (chest.getCollectionItem() != null) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			TextureAtlas atlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());

			// The title is looked up per collection item id, and each space becomes a line break
			// so multi-word names stack one word per line.
			String title = LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s", chest.getCollectionItem().getId())).replace(" ","\n");
			String value = CurrencyHelper.getLetterFormattedAmount(chest.getInventoryAmount());
			// The region comes straight from the default atlas, indexed by the collection item id.
			TextureRegionDrawable region = new TextureRegionDrawable(atlas.findRegion("collection_part", chest.getCollectionItem().getId()));

			plate.setData(title, value, region);
			plate.inverse();

			openedContent.add(plate);
		}

		// In this list the minerals plate comes after the collection plate, the reverse of the
		// preview order.
		if (chest.getMineralsPack() != null) {
			ChestContentPlate plate = new ChestContentPlate(getAssetManager());
			int id = ((Mineral) chest.getMineralsPack().getNotEmptyMinerals().get(0)).getIdentifier();
			String title = LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE");
			String value = CurrencyHelper.getLetterFormattedAmount(chest.getMineralsPack().getTotalAmount());
			TextureRegionDrawable region = new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "circle_mineral", id));
			plate.setData(title, value, region);
			plate.inverse();

			openedContent.add(plate);
		}
	}
}
