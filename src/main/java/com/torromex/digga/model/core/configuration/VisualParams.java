package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How many mineral pieces fly to the counter when minerals are gathered: the real amount up to the
 * natural cap, a random count between min and max quantity above it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VisualParams {

	@JsonProperty("minerals_collect_min_quantity")
	private int mineralsCollectMinQuantity;
	@JsonProperty("minerals_collect_max_quantity")
	private int mineralsCollectMaxQuantity;
	@JsonProperty("minerals_collect_natural_cap")
	private double mineralsCollectNaturalCap;

	public int getMineralsCollectMinQuantity() {
		return mineralsCollectMinQuantity;
	}

	public int getMineralsCollectMaxQuantity() {
		return mineralsCollectMaxQuantity;
	}

	public double getMineralsCollectNaturalCap() {
		return mineralsCollectNaturalCap;
	}
}
