/*
 * Marker type for saved state; Jackson writes the concrete class name into "__class".
 */
package com.torromex.clanplatform.ui.banners.controller;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "__class")
public interface IBannersMetaControllerState {
}
