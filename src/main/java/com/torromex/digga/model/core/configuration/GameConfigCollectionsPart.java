/*
 * Package-private Jackson target holding the list- and map-shaped sections of the game
 * configuration, such as levels, pets, minerals, shop entries and bonuses, each bound to its JSON
 * key. Fields are package-visible with no getters, so only classes in this package read them
 * directly. Unknown keys are ignored, and any key absent from the JSON leaves its field null, so
 * each section may be null when read.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.game.entities.artifacts.ArtifactData;
import com.torromex.digga.model.game.entities.boosters.MineBooster;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.chests.ChestData;
import com.torromex.digga.model.game.entities.collections.CollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryCollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryQualityData;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.game.entities.minerals.MineralData;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseData;
import com.torromex.digga.model.game.entities.parts.PartData;
import com.torromex.digga.model.game.entities.progression.tasks.TaskData;
import com.torromex.digga.model.game.entities.recipe.RecipeData;
import com.torromex.digga.model.gameservices.achieves.GameServicesAchievementData;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.chests.PetChestData;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.ShopSaleData;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
class GameConfigCollectionsPart {
	/**
	 * Wheel and roulette outcomes stay untyped: each outcome is a string-keyed map whose values
	 * Jackson fills with its default types, such as maps, lists, strings, numbers and booleans.
	 */
	@JsonProperty("fortune_wheel_outcomes") List<Map<String, Object>> fortuneWheelOutcomes;
	/**
	 * Binding goes by the JSON key, not the field name, so renaming the field keeps loading intact
	 * but changing the key does not.
	 */
	@JsonProperty("rocket_roulette_outcomes") List<Map<String, Object>> rocketRouleteOutcomes;
	@JsonProperty("levels") List<LevelData> levelsData;
	@JsonProperty("pets") List<PetData> pets;
	/**
	 * The JSON key spelling differs from the field and type names; the annotation maps between
	 * them.
	 */
	@JsonProperty("mineral_licences") List<MineralLicenseData> mineralLicensesData;
	@JsonProperty("effects") List<EffectData> effectsData;
	/**
	 * Achievement entries deserialize into TaskData objects.
	 */
	@JsonProperty("achievements") List<TaskData> achievementsData;
	@JsonProperty("parts") List<PartData> partsData;
	@JsonProperty("chests") List<ChestData> chestsData;
	@JsonProperty("artifacts") List<ArtifactData> artifactsData;
	@JsonProperty("pet_parts") List<PetPart> petParts;
	@JsonProperty("pet_chests") List<PetChestData> petChests;
	@JsonProperty("minerals") List<MineralData> mineralsData;
	@JsonProperty("collections") List<CollectionData> collectionsData;
	@JsonProperty("collection_qualities") List<InventoryQualityData> collectionQualities;
	@JsonProperty("recipes") List<RecipeData> recipesData;
	@JsonProperty("shop_items") List<ShopItemData> shopItemsData;
	@JsonProperty("shop_sales") List<ShopSaleData> shopSalesData;
	@JsonProperty("coins_shop_items") List<CoinsShopItem> coinsShopItems;
	@JsonProperty("game_services_achieves") List<GameServicesAchievementData> gameServicesAchievements;
	@JsonProperty("inventory_collection_items") List<InventoryCollectionData> inventoryCollectionData;
	@JsonProperty("daily_bonuses") List<DailyBonus> dailyBonuses;


	@JsonProperty("mine_boosters") List<MineBooster> mineBoosters;
	/**
	 * Declared as Iterable rather than List, so readers get iteration only, with no size or index
	 * access.
	 */
	@JsonProperty("mine_boxes") Iterable<MineBox> mineBoxes;

	/**
	 * JSON object keys are turned into Integer keys, so a key that is not integer text fails
	 * deserialization.
	 */
	@JsonProperty("pet_parts_gifts") Map<Integer, BBNumber> petPartsGiftValues;

	/**
	 * Integers only, unlike pet_chests, which holds full PetChestData entries.
	 */
	@JsonProperty("extra_pet_chests") List<Integer> extraPetChestsId;
}
