/*
 * Builds the league tab: a flipped, black-tinted gradient strip on the tab itself and a league
 * info panel that fills the container. The tab also disposes that panel.
 */
package com.torromex.digga.controller.actors.quest.tabControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.information.league.LeagueInfoController;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;

public final class LeagueController extends TabWithHeadController {

	/**
	 * Kept only so dispose can release it. It is null before createViews runs and after dispose.
	 */
	private LeagueInfoController infoController;

	public LeagueController(float width, float height, AssetManager assetManager) {
		super(width, height);

		createViews(getContainer(), assetManager);
	}

	@Override
	public void dispose() {
		// The null check and the reset to null make a second dispose call do nothing.
		if (infoController != null) {
			infoController.dispose();
			infoController = null;
		}
	}

	private void createViews(Group container, AssetManager assetManager) {
		// White gradient on top
		Image whiteGradient = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
				"big_white_gradient"));
		whiteGradient.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
		// The strip's bottom edge goes at the container's top, and the 180 degree turn about the
		// centre flips the gradient in place.
		whiteGradient.setY(getContainer().getY(Align.top));
		whiteGradient.setOrigin(Align.center);
		whiteGradient.setRotation(180f);
		whiteGradient.setColor(Color.BLACK);
		whiteGradient.toBack();

		addActor(whiteGradient);

		infoController = new LeagueInfoController(container.getWidth(), container.getHeight(), assetManager);
        container.addActor(infoController);
    }
}
