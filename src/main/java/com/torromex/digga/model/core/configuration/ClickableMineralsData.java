/*
 * Jackson-bound tuning for clickable minerals: buffer size, an amount cap given as BBNumber
 * coefficient, min and max, a probability map keyed by integer, and timing and click parameters.
 * Getters return raw values, except the probability map, which is handed out as a read-only view
 * built on first request.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

import java.util.Collections;
import java.util.Map;

public class ClickableMineralsData {
	@JsonProperty("minerals_buffer_size")
	private int mineralsBufferSize;

	@JsonProperty("minerals_amount_cap_coefficient")
	private BBNumber mineralsAmountCapCoefficient;
	@JsonProperty("minerals_amount_cap_min")
	private BBNumber mineralsAmountCapMin;
	@JsonProperty("minerals_amount_cap_max")
	private BBNumber mineralsAmountCapMax;

	@JsonProperty("minerals_probabilities")
	private Map<Integer, Float> mineralsProbabilities;

	@JsonProperty("minerals_time_between")
	private float mineralsTimeBetween;
	@JsonProperty("minerals_click_base")
	private float mineralsClickBase;
	@JsonProperty("minerals_click_b")
	private float mineralsClickB;
	@JsonProperty("minerals_click_level_variability")
	private float mineralsClickLevelVariability;

	/**
	 * Cache for the read-only view; it has no JSON key and stays null until the first
	 * getMineralsProbabilities call.
	 */
	private Map<Integer, Float> unmodifiableMineralsProbabilities;

	public ClickableMineralsData() {
	}

	public Map<Integer, Float> getMineralsProbabilities() {
		// The view wraps the deserialized map rather than copying it. If the JSON had no
		// minerals_probabilities, the map is null and Collections.unmodifiableMap throws
		// NullPointerException here.
		if (unmodifiableMineralsProbabilities == null) {
			unmodifiableMineralsProbabilities = Collections.unmodifiableMap(mineralsProbabilities);
		}
		return unmodifiableMineralsProbabilities;
	}

	public float getMineralsTimeBetween() {
		return mineralsTimeBetween;
	}

	public float getMineralsClickBase() {
		return mineralsClickBase;
	}

	public float getMineralsClickB() {
		return mineralsClickB;
	}

	public float getMineralsClickLevelVariability() {
		return mineralsClickLevelVariability;
	}

	public BBNumber getMineralsAmountCapMin() {
		return mineralsAmountCapMin;
	}

	public BBNumber getMineralsAmountCapMax() {
		return mineralsAmountCapMax;
	}

	public BBNumber getMineralsAmountCapCoefficient() {
		return mineralsAmountCapCoefficient;
	}

	public int getMineralsBufferSize() {
		return mineralsBufferSize;
	}
}
