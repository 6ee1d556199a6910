/*
 * Builds the achievements tab. A flipped gradient strip is added to the tab itself. The container
 * gets a full-size backdrop, then the achievements info panel, then a thin border. Because
 * children are added in that order, the backdrop draws under the panel and the border draws over
 * it.
 */
package com.torromex.digga.controller.actors.quest.tabControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.information.achievements.AchievementsInfoController;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;

public final class AchievementsController extends TabWithHeadController {
	/**
	 * Unscaled gap kept free above the info panel. It is passed through ScaleHelper.scale and
	 * subtracted from the panel height.
	 */
	private static final float INFO_CONTROLLER_TOP_PADDING = 75.0f;

	/**
	 * Packed RGBA8888 value: red, green and blue are zero and alpha is 0x99, which gives a
	 * translucent black.
	 */
	private static final Color BACKGROUND_COLOR = new Color(0x99);
	private static final Color BORDER_COLOR = new Color(0x1E2223FF);

    public AchievementsController(float width, float height, AssetManager assetManager) {
        super(width, height);


        createViews(assetManager, getContainer());
    }

    private void createViews(AssetManager assetManager, Group container) {
	    // White gradient on top
	    Image whiteGradient = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
			    "big_white_gradient"));
	    whiteGradient.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
	    // setY puts the strip's bottom edge at the container's top edge, so the gradient sits just
	    // above the content.
	    whiteGradient.setY(getContainer().getY(Align.top));
	    whiteGradient.setOrigin(Align.center);
	    // Rotating 180 degrees about the centre set on the line above turns the gradient upside
	    // down without moving it.
	    whiteGradient.setRotation(180f);
	    whiteGradient.setColor(Color.BLACK);
	    whiteGradient.toBack();

	    addActor(whiteGradient);

        Image background = new Image(TextureHelper.fromColor(BACKGROUND_COLOR));
	    background.setFillParent(true);
	    container.addActor(background);

	    AchievementsInfoController achievementsInfoController =
			    new AchievementsInfoController(getWidth(), getHeight() - ScaleHelper.scale(INFO_CONTROLLER_TOP_PADDING), assetManager);
		container.addActor(achievementsInfoController);

		Image topBorder = new Image(TextureHelper.fromColor(BORDER_COLOR));
	    topBorder.setSize(getWidth(), ScaleHelper.scale(5));
	    // Placed at the info panel's top edge, so the 5-unit line marks where the padded strip
	    // above the panel begins.
	    topBorder.setPosition(0.0f, achievementsInfoController.getY(Align.top));
	    container.addActor(topBorder);
    }

    @Override
    public void dispose() {

    }
}
