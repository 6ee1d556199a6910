/*
 * Alert with no views of its own; it stores the given asset manager, and its updateView does
 * nothing.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;

public class AlertFrontierRewardController extends AlertController {
	private AssetManager am;

	AlertFrontierRewardController(AlertContainerController container, AssetManager assets) {
		super(container);

		am = assets;
	}

	@Override
	protected void updateView() {

	}
}
