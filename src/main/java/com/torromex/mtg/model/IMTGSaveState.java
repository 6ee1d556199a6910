/*
 * Marker type for saved state: Jackson writes the concrete class name under "__class" and ignores
 * unknown fields.
 */
package com.torromex.mtg.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(property = "__class", use = JsonTypeInfo.Id.CLASS)
public interface IMTGSaveState {
}
