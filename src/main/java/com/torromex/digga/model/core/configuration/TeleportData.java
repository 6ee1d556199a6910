/*
 * Holds the teleport settings read from the game configuration JSON: Jackson fills each private
 * field from the snake_case key on its annotation, skips unknown keys, and leaves a missing key at
 * its Java default (false, 0 or null); the getters hand the values out unchanged and nothing in
 * the class sets them afterwards.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

/**
 * The teleport: the levels where it is offered, how far and for how long it moves the digger, its
 * price range, and how many minerals, boxes and chests the skipped part of the mine yields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeleportData {

	@JsonProperty("enabled")
	private boolean enabled;
	@JsonProperty("level_id_min")
	private int levelIdMin;
	@JsonProperty("level_id_max")
	private int levelIdMax;
	@JsonProperty("autocomplete_kilometer")
	private long autocompleteKilometer;
	/**
	 * Upper bound on teleport meters; GameManager.calculateTeleportTimeInterval caps its meter
	 * count with it.
	 */
	@JsonProperty("meters_max")
	private int metersMax;
	/**
	 * In hours; GameManager multiplies it by 3600 for the longest teleport's seconds, so 1.5 gives
	 * 5400.
	 */
	@JsonProperty("hours_max")
	private float hoursMax;
	/**
	 * Null when the key is missing from the JSON, since BBNumber is an object type.
	 */
	@JsonProperty("min_price")
	private BBNumber minPrice;
	@JsonProperty("max_price")
	private BBNumber maxPrice;
	@JsonProperty("min_minerals")
	private int minMinerals;
	@JsonProperty("max_minerals")
	private int maxMinerals;
	@JsonProperty("min_boxes")
	private int minBoxes;
	@JsonProperty("max_boxes")
	private int maxBoxes;
	@JsonProperty("min_chests")
	private int minChests;
	@JsonProperty("max_chests")
	private int maxChests;

	public boolean isEnabled() {
		return enabled;
	}

	public int getLevelIdMin() {
		return levelIdMin;
	}

	public int getLevelIdMax() {
		return levelIdMax;
	}

	public long getAutocompleteKilometer() {
		return autocompleteKilometer;
	}

	public int getMetersMax() {
		return metersMax;
	}

	public float getHoursMax() {
		return hoursMax;
	}

	public BBNumber getMinPrice() {
		return minPrice;
	}

	public BBNumber getMaxPrice() {
		return maxPrice;
	}

	public int getMinMinerals() {
		return minMinerals;
	}

	public int getMaxMinerals() {
		return maxMinerals;
	}

	public int getMinBoxes() {
		return minBoxes;
	}

	public int getMaxBoxes() {
		return maxBoxes;
	}

	public int getMinChests() {
		return minChests;
	}

	public int getMaxChests() {
		return maxChests;
	}
}
