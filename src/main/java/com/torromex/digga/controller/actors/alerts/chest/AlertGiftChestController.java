/*
 * Shows a gift as a chest alert. It reads the gift, chest look, button flag and close callback
 * from the alert's info map, builds the chest spine and two lists of reward plates, and accepts
 * the gift into the game state when the alert closes. onAlertSet must run before the other
 * overrides, because they all read the fields it fills. The opened list shows every reward on an
 * inverted plate, with one plate per pet or collection part entry. The possible list sums pet and
 * collection parts by quality instead. Each list is built on its first request and then reused.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.view.ChestContentPlate;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.digga.view.collections.CollectionPartView;
import com.torromex.digga.view.pets.PetPartView;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Supplies the gift-specific hooks of AlertChestBaseController: the chest spine, both content
 * lists, the button area and the close behaviour.
 */
public class AlertGiftChestController extends AlertChestBaseController {

    /**
     * Reward being shown. It is read from the alert info in onAlertSet and handed to acceptGift on
     * close unless the button is hidden.
     */
    private Gift gift;
    /**
     * Callback run at the end of each closeRequest, whether or not the gift was accepted.
     */
    private Runnable onClose;
    /**
     * Chest look passed to CommonChest when the spine is created.
     */
    private CommonChest.Type chestType;
    /**
     * When true, no button area is built and closing does not accept the gift. It is false when
     * the alert info has no entry for it.
     */
    private boolean hideButton;

    /**
     * Content lists stay null until the matching getter first runs. After that the same list
     * instance is returned on each call.
     */
    private List<Actor> openedContent;
    private List<Actor> possibleContent;

    /**
     * Only forwards to the base class; the gift data arrives later through onAlertSet.
     */
    public AlertGiftChestController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController, assetManager);
    }

    @Override
    protected void onAlertSet() {
        // The casts assume the alert info stores these types under these keys. A value of another
        // type throws ClassCastException here.
        gift = (Gift)getAlert().alertInfo.get(AlertInfo.gift.key);
        chestType = (CommonChest.Type)getAlert().alertInfo.get(AlertInfo.chestSpineType.key);
        Boolean hideBtn = (Boolean)getAlert().alertInfo.get(AlertInfo.hideButton.key);
        // A missing flag counts as false, so the button is shown and closing accepts the gift.
        this.hideButton = hideBtn == null ? false : hideBtn;
        this.onClose = (Runnable) getAlert().alertInfo.get(AlertInfo.action.key);

        // The fields are set before delegating, so if the base class calls the overrides below
        // from here, they already see the gift, chest type and flag.
        super.onAlertSet();
    }

    @Override
    protected void closeRequest() {
        // Base close handling runs first. The gift is accepted only when the button was shown, and
        // the callback runs last in either case.
        super.closeRequest();
        if (!this.hideButton) CoreManager.getInstance().getGameManager().acceptGift(gift);
        DelegateHelper.run(this.onClose);
    }

    @Override
    protected BaseChestSpine createChestSpine() {
        CommonChest spine = new CommonChest(getAssetManager(), chestType);
        // Actor.scaleBy adds to the current scale, so a spine starting at scale 1 ends at 0.8 on
        // both axes.
        spine.scaleBy(-0.2f);
        return spine;
    }

    @Override
    protected List<? extends Actor> getOpenedContent() {
        // The list is built on the first call only. Later calls return the cached list even if the
        // gift's contents have since changed.
        if (openedContent == null) prepareOpenedContent();
        return openedContent;
    }

    @Override
    protected List<? extends Actor> getPossibleContent() {
        if (possibleContent == null) preparePossibleContent();
        return possibleContent;
    }

    @Override
    protected Actor createButtonsArea() {
        // Returning null gives no button area. Otherwise the free button from the base class is
        // used.
        if (this.hideButton) return null;
        return createFreeButton();
    }

    //===== Private =====//

    private void prepareOpenedContent() {
        // Plates are added in a fixed order: crystals, coins, block removers, teleport, blueprints
        // or their gold, pet parts, collection parts, minerals and effects. Every plate in this
        // list is inverted before it is added, unlike in the possible list.
        openedContent = new LinkedList<>();

        // Shared plate for gift coins and gold from high-level blueprints
        ChestContentPlate coinsPlate = new ChestContentPlate(getAssetManager());
        ChestContentPlate item;
        // Running gold total for the shared coins plate. It starts with the gift's own coins and
        // grows by the gold value of each part too advanced to give as a blueprint.
        BBNumber coins = NumberFactory.ZERO;

        if(gift.hasCrystals()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("CRYSTALS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(gift.getCrystals()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant")));
            item.inverse();
            openedContent.add(item);
        }

        if (gift.hasCoins()) {
            coinsPlate.setData(
                    LocalizationManager.get("GOLD_COINS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(gift.getCoins()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant")));
            coinsPlate.inverse();
            openedContent.add(coinsPlate);
            coins = coins.add(gift.getCoins());
        }

        if (gift.hasBlockRemovers()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE").toUpperCase(),
                    String.valueOf(gift.getMtgBlockRemovers()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "hammer_remover")));
            item.inverse();
            openedContent.add(item);
        }

        if (gift.hasTeleport()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("GIFT_TELEPORT_NAME").toUpperCase(),
                    LocalizationManager.format("METERS_TELEPORT_DISTANCE", gift.getTeleportDistance()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "teleport_icon")));
            // The teleport icon gets extra room, 48 by 36 before scaling, on top of the plate's
            // normal icon size.
            item.setExtraSizeForIcon(ScaleHelper.scale(48), ScaleHelper.scale(36));
            item.inverse();
            openedContent.add(item);
        }

        if (gift.hasPartToCraft()) {
            // The digger's current part of each kind decides whether that kind is given as a
            // blueprint or as gold.
            Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
            for (PartKind item1 : gift.getPartsToCraft()) {
                // Parts with a sorting index below 70 become a blueprint plate with a count of 1.
                // At 70 or above, the part turns into gold on the shared coins plate. For example,
                // a part at index 69 gives a blueprint and one at 70 gives gold.
                if (digger.getPartByKind(item1).getPartData().getSortingIndex() < 70) {
                    ChestContentPlate bp = new ChestContentPlate(getAssetManager());
                    String k = item1.getName().toUpperCase(Locale.ENGLISH);
                    // The container part's title key uses WAREHOUSE, so kind container reads
                    // PARTS_SHOP_WAREHOUSE_TITLE.
                    if (k.equals("CONTAINER")) k = "WAREHOUSE";
                    String title = LocalizationManager.get(String.format("PARTS_SHOP_%s_TITLE", k));
                    bp.setData(
                            title,
                            "1",
                            new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "blueprint_base")));

                    // The part-specific blueprint picture is drawn over the base blueprint icon
                    // only when a next recipe to craft exists for this kind. Otherwise the plate
                    // shows the base icon alone.
                    if (CoreManager.getInstance().getGameManager().findNextRecipeToCraft(item1) != null) {
                        Image overlayImage = new Image(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, String.format("blueprint_%s", item1.getName().toLowerCase(Locale.ENGLISH))));
                        overlayImage.setScaling(Scaling.fit);
                        ScaleHelper.setSize(overlayImage, 24, 24);
                        // With Align.top the given point becomes the overlay's top centre. The
                        // overlay is centred horizontally, with its top 13 scaled units below the
                        // plate's top edge.
                        overlayImage.setPosition(bp.getWidth() / 2, bp.getHeight() - ScaleHelper.scale(13), Align.top);
                        bp.addActor(overlayImage);
                    }
                    bp.inverse();
                    openedContent.add(bp);
                } else {
                    // If the gift has coins, the coins plate is already in the list with its value
                    // set. Otherwise it is added here once with no value, and setValue below fills
                    // the value in.
                    if (!gift.hasCoins() && !openedContent.contains(coinsPlate)) {
                        String title = LocalizationManager.get("GOLD_COINS_TITLE").toUpperCase();
                        coinsPlate.setData(title, null,
                                new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant")));
                        openedContent.add(coinsPlate);
                    }

                    List<Recipe> recipes = CoreManager.getInstance().getGameManager().getState().getRecipes();

                    // Each recipe whose part identifier equals the digger's part of this kind adds
                    // its price times the daily bonus gold multiplier. For example, 100 gift coins
                    // plus one matching recipe priced 50 with a multiplier of 2 gives 200. The
                    // plate value is reset after each addition, so it ends on the full total. If
                    // no recipe matches, the plate keeps the value it already had.
                    for (Recipe recipe : recipes) {
                        if (recipe.getPart().getIdentifier() == digger.getPartByKind(item1).getIdentifier()) {
                            coins = coins.add(recipe.getRecipeData().getPrice().multiply(GameConfiguration.getInstance().getDailyBonusData().recipeGoldMultiplier()));
                            coinsPlate.setValue(CurrencyHelper.getLetterFormattedAmount(coins));
                        }
                    }

                }
            }
        }

        if (gift.hasPetParts()) {
            for (Map.Entry<Integer, BBNumber> entry : gift.getPetParts().entrySet()) {
                // The part is looked up for every entry, but zero-amount entries are skipped after
                // the lookup and produce no plate.
                PetPart part = CoreManager.getInstance().getPetManager().getState().getPartById(entry.getKey());
                if (entry.getValue().isZero()) continue;
                // Each nonzero pet part entry gets its own plate. The title is the plural key
                // built from the part's quality text in upper case. The icon is a PetPartView
                // passed through setImage, so the drawable argument is null.
                PetPartView img = new PetPartView(getAssetManager(), part);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get(String.format("PET_PART_QUALITY_%s_PLURAL", part.getQuality().toString().toUpperCase(Locale.ENGLISH))),
                        CurrencyHelper.getLetterFormattedAmount(entry.getValue()),
                        null
                );
                item.setImage(img);
                item.inverse();
                openedContent.add(item);
            }
        }

        if (gift.hasCollectionInventory()) {
            for (Map.Entry<Integer, BBNumber> entry : gift.getCollectionParts().entrySet()) {
                InventoryItem part = CoreManager.getInstance().getCollectionsManager().getState().getPartById(entry.getKey());
                if (entry.getValue().isZero()) continue;
                CollectionPartView img = new CollectionPartView(getAssetManager(), part);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s", part.getId()).toUpperCase(Locale.ENGLISH)).replace(" ", "\n"),
                        CurrencyHelper.getLetterFormattedAmount(entry.getValue()),
                        null
                );
                item.setImage(img);
                item.inverse();
                openedContent.add(item);
            }
        }

        if (gift.hasMinerals()) {
            // Only minerals with a nonzero amount are listed. They all share one localized title
            // and differ by the icon chosen by mineral identifier.
            for (Mineral mineral : gift.getMinerals().getNotEmptyMinerals()) {
                BBNumber amount = gift.getMinerals().getAmountOfMineral(mineral.getIdentifier());
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE"),
                        CurrencyHelper.getLetterFormattedAmount(amount),
                        new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "circle_mineral", mineral.getIdentifier()))
                );
                item.inverse();
                openedContent.add(item);
            }
        }

        if (gift.hasEffect()) {
            // Boosters appear as a single plate. Its value is the number of effects, shown with a
            // fixed booster icon, and nothing is shown when the effect list is empty.
            if (gift.getEffects().size() > 0) {
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.format("PLURAL_BOOSTER", 1),
                        String.valueOf(gift.getEffects().size()),
                        new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "effect_mine_speed_x16_long_mini"))
                );
                item.inverse();
                openedContent.add(item);
            }
        }
    }

    private void preparePossibleContent() {
        // Follows the same order and the same blueprint-or-gold rule as the opened list. Here no
        // plate is inverted, and pet and collection parts are summed by quality.
        possibleContent = new LinkedList<>();

        // Shared plate for gift coins and gold from high-level blueprints
        ChestContentPlate coinsPlate = new ChestContentPlate(getAssetManager());
        ChestContentPlate item;
        // Same gold total as in the opened list: the gift coins plus the gold value of parts at
        // sorting index 70 or above.
        BBNumber coins = NumberFactory.ZERO;

        if(gift.hasCrystals()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("CRYSTALS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(gift.getCrystals()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant")));
            possibleContent.add(item);
        }

        if (gift.hasCoins()) {
            coinsPlate.setData(
                    LocalizationManager.get("GOLD_COINS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(gift.getCoins()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant")));
            possibleContent.add(coinsPlate);
            coins = coins.add(gift.getCoins());
        }

        if (gift.hasBlockRemovers()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE").toUpperCase(),
                    String.valueOf(gift.getMtgBlockRemovers()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "hammer_remover")));
            possibleContent.add(item);
        }

        if (gift.hasTeleport()) {
            item = new ChestContentPlate(getAssetManager());
            item.setData(
                    LocalizationManager.get("GIFT_TELEPORT_NAME").toUpperCase(),
                    LocalizationManager.format("METERS_TELEPORT_DISTANCE", gift.getTeleportDistance()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "teleport_icon")));
            item.setExtraSizeForIcon(ScaleHelper.scale(48), ScaleHelper.scale(36));
            possibleContent.add(item);
        }

        if (gift.hasPartToCraft()) {
            Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
            for (PartKind item1 : gift.getPartsToCraft()) {
                // The same threshold of 70 as in the opened list decides between a blueprint plate
                // and gold.
                if (digger.getPartByKind(item1).getPartData().getSortingIndex() < 70) {
                    ChestContentPlate bp = new ChestContentPlate(getAssetManager());
                    String k = item1.getName().toUpperCase(Locale.ENGLISH);
                    if (k.equals("CONTAINER")) k = "WAREHOUSE";
                    String title = LocalizationManager.get(String.format("PARTS_SHOP_%s_TITLE", k));
                    bp.setData(
                            title,
                            "1",
                            new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "blueprint_base")));

                    if (CoreManager.getInstance().getGameManager().findNextRecipeToCraft(item1) != null) {
                        Image overlayImage = new Image(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, String.format("blueprint_%s", item1.getName().toLowerCase(Locale.ENGLISH))));
                        overlayImage.setScaling(Scaling.fit);
                        ScaleHelper.setSize(overlayImage, 24, 24);
                        overlayImage.setPosition(bp.getWidth() / 2, bp.getHeight() - ScaleHelper.scale(13), Align.top);
                        bp.addActor(overlayImage);
                    }
                    possibleContent.add(bp);
                } else {
                    // Same rule as in the opened list: the coins plate is added here only when the
                    // gift has no coins of its own, and only once.
                    if (!gift.hasCoins() && !possibleContent.contains(coinsPlate)) {
                        String title = LocalizationManager.get("GOLD_COINS_TITLE").toUpperCase();
                        coinsPlate.setData(title, null,
                                new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "icon_coin_giant")));
                        possibleContent.add(coinsPlate);
                    }

                    List<Recipe> recipes = CoreManager.getInstance().getGameManager().getState().getRecipes();

                    for (Recipe recipe : recipes) {
                        // The same gold rule as in the opened list: each matching recipe's price
                        // times the daily bonus multiplier is added, and the plate shows the
                        // running total.
                        if (recipe.getPart().getIdentifier() == digger.getPartByKind(item1).getIdentifier()) {
                            coins = coins.add(recipe.getRecipeData().getPrice().multiply(GameConfiguration.getInstance().getDailyBonusData().recipeGoldMultiplier()));
                            coinsPlate.setValue(CurrencyHelper.getLetterFormattedAmount(coins));
                        }
                    }

                }
            }
        }

        if (gift.hasPetParts()) {
            // Holds a total per quality, plus one representative part per quality that is used
            // only for that plate's image.
            BBNumber common = NumberFactory.ZERO;
            BBNumber rare = NumberFactory.ZERO;
            BBNumber epic = NumberFactory.ZERO;
            PetPart commonPart = null;
            PetPart rarePart = null;
            PetPart epicPart = null;
            // Entries are summed by quality, and qualities other than common, rare and epic are
            // ignored. With common A:3, common B:2 and rare C:1, the common plate shows 5 with the
            // image of whichever common part came last in iteration, and the rare plate shows 1.
            for (Map.Entry<Integer, BBNumber> entry : gift.getPetParts().entrySet()) {
                PetPart part = CoreManager.getInstance().getPetManager().getState().getPartById(entry.getKey());
                if (part.getQuality() == PetPartQuality.COMMON) {
                    common = common.add(entry.getValue());
                    commonPart = part;
                } else if (part.getQuality() == PetPartQuality.RARE) {
                    rare = rare.add(entry.getValue());
                    rarePart = part;
                } else if (part.getQuality() == PetPartQuality.EPIC) {
                    epic = epic.add(entry.getValue());
                    epicPart = part;
                }
            }
            // A quality gets a plate only if some part of it was seen and its total is nonzero.
            // Entries that are all zero therefore add nothing.
            if (commonPart != null && !common.isZero()) {
                PetPartView img = new PetPartView(getAssetManager(), commonPart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get("PET_PART_QUALITY_COMMON_PLURAL"),
                        CurrencyHelper.getLetterFormattedAmount(common),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }

            if (rarePart != null && !rare.isZero()) {
                PetPartView img = new PetPartView(getAssetManager(), rarePart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get("PET_PART_QUALITY_RARE_PLURAL"),
                        CurrencyHelper.getLetterFormattedAmount(rare),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }

            if (epicPart != null && !epic.isZero()) {
                PetPartView img = new PetPartView(getAssetManager(), epicPart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get("PET_PART_QUALITY_EPIC_PLURAL"),
                        CurrencyHelper.getLetterFormattedAmount(epic),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }
        }

        if (gift.hasCollectionInventory()) {
            // Same grouping as for pet parts, but for collection items, with the quality taken
            // from their quality data.
            BBNumber common = NumberFactory.ZERO;
            BBNumber rare = NumberFactory.ZERO;
            BBNumber epic = NumberFactory.ZERO;
            InventoryItem commonPart = null;
            InventoryItem rarePart = null;
            InventoryItem epicPart = null;
            for (Map.Entry<Integer, BBNumber> entry : gift.getCollectionParts().entrySet()) {
                InventoryItem part = CoreManager.getInstance().getCollectionsManager().getState().getPartById(entry.getKey());
                // Quality is matched by identifier string. Any other identifier falls through the
                // switch and is not counted.
                switch (part.getQualityData().getIdentifier()) {
                    case "COMMON":
                        common = common.add(entry.getValue());
                        commonPart = part;
                        break;
                    case "RARE":
                        rare = rare.add(entry.getValue());
                        rarePart = part;
                        break;
                    case "EPIC":
                        epic = epic.add(entry.getValue());
                        epicPart = part;
                        break;
                }
            }
            if (commonPart != null && !common.isZero()) {
                CollectionPartView img = new CollectionPartView(getAssetManager(), commonPart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s", commonPart.getId())).replace(" ", "\n"),
                        CurrencyHelper.getLetterFormattedAmount(common),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }

            if (rarePart != null && !rare.isZero()) {
                CollectionPartView img = new CollectionPartView(getAssetManager(), rarePart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s", rarePart.getId())).replace(" ", "\n"),
                        CurrencyHelper.getLetterFormattedAmount(rare),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }

            if (epicPart != null && !epic.isZero()) {
                CollectionPartView img = new CollectionPartView(getAssetManager(), epicPart);
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s", epicPart.getId())).replace(" ", "\n"),
                        CurrencyHelper.getLetterFormattedAmount(epic),
                        null
                );
                item.setImage(img);
                possibleContent.add(item);
            }
        }

        if (gift.hasMinerals()) {
            for (Mineral mineral : gift.getMinerals().getNotEmptyMinerals()) {
                // As in the opened list, each nonzero mineral gets one plate with the shared title
                // and its own icon.
                BBNumber amount = gift.getMinerals().getAmountOfMineral(mineral.getIdentifier());
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE"),
                        CurrencyHelper.getLetterFormattedAmount(amount),
                        new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "circle_mineral", mineral.getIdentifier()))
                );
                possibleContent.add(item);
            }
        }

        if (gift.hasEffect()) {
            // As in the opened list, boosters are shown as one plate counting the effects, and
            // nothing is shown when there are none.
            if (gift.getEffects().size() > 0) {
                item = new ChestContentPlate(getAssetManager());
                item.setData(
                        LocalizationManager.format("PLURAL_BOOSTER", 1),
                        String.valueOf(gift.getEffects().size()),
                        new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "effect_mine_speed_x16_long_mini"))
                );
                possibleContent.add(item);
            }
        }
    }

    /**
     * Nothing extra happens when the reward is taken; acceptance is handled in closeRequest.
     */
    @Override
    protected void onTake() {}
}
