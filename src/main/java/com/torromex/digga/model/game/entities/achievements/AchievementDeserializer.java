/*
 * Turns a saved achievement JSON object into a live Achievement. It reads every field into a flat
 * Root holder and asks the AchievementFactory singleton for a fresh instance with that identifier.
 * It then copies the level and the fields that the concrete subclass uses. It returns null when
 * the JSON is null or the factory yields nothing; if AchievementFactory.init has not run, the
 * resulting exception is printed and null is returned.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.torromex.common.number.BBNumber;

import java.io.IOException;

public class AchievementDeserializer extends JsonDeserializer<Achievement> {

	@Override
	public Achievement deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
		// Root lists the fields of every subtype; keys absent from the JSON leave ints at 0 and
		// BBNumbers at null.
		Root root = jsonParser.readValueAs(Root.class);

		if (root == null)
			return null;

		Achievement achievement = null;
		// Any failure in lookup or building is only printed, so the caller sees null rather than
		// an exception.
		try {
			achievement = AchievementFactory.getInstance().generateAchievement(root.identifier);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (achievement == null)
			return null;

		// The level is restored for every subtype, before the subtype-specific blocks.
		achievement.level = root.level;

		if (achievement instanceof AchievementDigTime) {
			AchievementDigTime digTime = (AchievementDigTime) achievement;
			// BBNumber values are narrowed through double to long, and a missing value becomes 0;
			// for example, 1500.0 becomes 1500.
			digTime.needValue = root.needValue != null ? (long)root.needValue.toDouble() : 0;
			digTime.startValue = root.startValue != null ? (long)root.startValue.toDouble() : 0;
		}

		if (achievement instanceof AchievementChestOpen) {
			AchievementChestOpen chestOpen = (AchievementChestOpen) achievement;
			chestOpen.chestsOpened = root.chestsOpened;
		}

		if (achievement instanceof AchievementFortuneOutcome) {
			AchievementFortuneOutcome fortuneOutcome = (AchievementFortuneOutcome) achievement;
			fortuneOutcome.gotOutcomeTimes = root.gotOutcomeTimes;
		}

		if (achievement instanceof AchievementGirderPass) {
			AchievementGirderPass girderPass = (AchievementGirderPass) achievement;
			girderPass.activationId = root.activationId;
		}

		if (achievement instanceof AchievementMineralsCollect) {
			AchievementMineralsCollect mineralsCollect = (AchievementMineralsCollect) achievement;
			mineralsCollect.mineralId = root.mineralId;
			// Here the BBNumber objects are assigned as they are, without conversion, so a missing
			// value stays null.
			mineralsCollect.startValue = root.startValue;
			mineralsCollect.needValue = root.needValue;
		}

		if (achievement instanceof AchievementBoostersActivation) {
			AchievementBoostersActivation boostersActivation = (AchievementBoostersActivation) achievement;
			// The value is truncated toward zero by the int cast; for example, 2.9 becomes 2.
			boostersActivation.value = root.value != null ? (int)root.value.toDouble() : 0;
		}

		if (achievement instanceof AchievementCoinsCollect) {
			AchievementCoinsCollect coinsCollect = (AchievementCoinsCollect) achievement;
			coinsCollect.value = root.value;
			coinsCollect.needValue = root.needValue;
		}

		if (achievement instanceof AchievementMineralsTap) {
			AchievementMineralsTap mineralsTap = (AchievementMineralsTap) achievement;
			mineralsTap.startValue = root.startValue != null ? (long)root.startValue.toDouble() : 0;
		}

		if (achievement instanceof AchievementTotalDailyBonus) {
			AchievementTotalDailyBonus totalDailyBonus = (AchievementTotalDailyBonus) achievement;
			totalDailyBonus.startValue = root.startValue != null ? (int)root.startValue.toDouble() : 0;
		}

		if (achievement instanceof AchievementTowerFloors) {
			AchievementTowerFloors towerFloors = (AchievementTowerFloors) achievement;
			towerFloors.startValue = root.startValue != null ? (int)root.startValue.toDouble() : 0;
		}

		return achievement;
	}

	/**
	 * A union of all persisted achievement fields, used only as a Jackson target inside this
	 * deserializer.
	 */
	private static class Root {
		public int identifier;
		public int level;

		public BBNumber needValue;
		public BBNumber startValue;
		public int activationId;
		public int chestsOpened;
		public int gotOutcomeTimes;
		public int mineralId;
		public BBNumber value;
	}
}
