package com.torromex.clanplatform.ui.view.sheets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

/**
 * BackgroundView for sheet screens with optional close and back buttons.
 */
public class SheetBackground extends Group implements ISafeAreaSlave {
	/**
	 * Image that represents a background of the screen.
	 */
	private Image background;
	/**
	 * Image that represents a back button (image will not be added if passed action is <code>null</code>).
	 */
	private Image backButton;
	/**
	 * Image that represents a close button (image will not be added if passed action is <code>null</code>).
	 */
	private Image closeButton;
	/**
	 * {@link Actor} used as a touch area at the top of the screen that triggers the close action.
	 */
	private Actor closeHandler;
	/**
	 * Action that will be executed by clicking on the close button and the close handler.
	 */
	private Runnable onClose;
	/**
	 * Action that will be executed by clicking on the back button and the background itself.
	 */
	private Runnable onBack;

	/**
	 * Creates a view with only a back button.
	 * @param onBack Action that will be executed by clicking on the back button and the background itself.
	 * @see SheetBackground#SheetBackground(Runnable, Runnable) SheetBackground(onClose, onBack)  constructor.
	 */
	public SheetBackground (Runnable onBack){
		// Passing null for onClose means no close button and no top close strip are created.
		this (null, onBack);
	}

	/**
	 * Creates empty view of view with no close and back buttons and no buttons handler.
	 * @see SheetBackground#SheetBackground(Runnable, Runnable) SheetBackground(onClose, onBack)  constructor.
	 */
	public SheetBackground(){
		// With both actions null, only the tinted background is added and no touch handlers exist.
		this (null, null);
	}

	/**
	 * Creates a view of view with both close and back buttons.
	 * @param onClose Action that will be executed by clicking on the close button and the close handler.
	 * @param onBack Action that will be executed by clicking on the back button and the background itself.
	 */
	public SheetBackground(Runnable onClose, Runnable onBack) {
		// These actions are only run from listeners added below, and only when non-null.
		this.onClose = onClose;
		this.onBack = onBack;

		IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
		// The view always covers the whole game area, so the background and handlers below are
		// sized from it.
		setSize(scaleHelper.getGameWidth(), scaleHelper.getGameHeight());

		ITextureHelper textureHelper = ClansCore
				.getInstance()
				.getResourceManager()
				.getHelperProvider()
				.getTextureHelper();

		background = new Image(textureHelper.white());
		background.setColor(new Color(0x1C1C3BE6));
		background.setSize(getWidth(), getHeight());
		addActor(background);

		TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
				
		// Every back-related actor is created only here, so backButton stays null when onBack is
		// null; applySafeArea relies on that.
		if(onBack != null) {
			backButton = new Image (atlas.findRegion ("back_arrow"));
			backButton.setColor(Color.WHITE);
			backButton.setPosition(scaleHelper.scale(12), scaleHelper.scale(16));

			backButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					onBack.run();
				}
			});

			addActor(backButton);

			// This actor covers the whole view and is added after the back button, so it is hit
			// first. Any tap outside the close strip, including one on the arrow, runs onBack
			// through this handler.
			Actor backHandler = new Actor();
			backHandler.setSize(getWidth(), getHeight());
			backHandler.setPosition(0, 0);
			backHandler.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					onBack.run();
				}
			});

			addActor(backHandler);
		}

		// This block is added after the back handler, so the close strip sits above it and taps in
		// the top band run onClose, not onBack.
		if(onClose != null) {
			closeButton = new Image(atlas.findRegion("close_x_mark"));
			closeButton.setPosition(scaleHelper.scale(13), getHeight() - scaleHelper.scale(20), Align.topLeft);
			addActor(closeButton);

			// This is a full-width strip hanging from the top edge. It is 50 scaled units tall,
			// and applySafeArea extends it by the top inset.
			closeHandler = new Actor();
			closeHandler.setSize(getWidth(), scaleHelper.scale(50));
			closeHandler.setPosition(0, getHeight(), Align.topLeft);

			closeHandler.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					onClose.run();
				}
			});

			addActor(closeHandler);
		}
	}

	/**
	 * Recomputes the constructor's layout with insets. Close items move down by safeArea.top and
	 * the back arrow moves up by safeArea.bottom. Calling it again replaces the previous offsets
	 * rather than adding to them.
	 */
	@Override
	public void applySafeArea(SafeArea safeArea) {
		IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

		if (closeButton != null) {
			closeButton.setPosition(scaleHelper.scale(13), getHeight() - scaleHelper.scale(20) - safeArea.top, Align.topLeft);
			// The strip grows by the inset but stays anchored at the top, so it also covers the
			// unsafe area.
			closeHandler.setSize(getWidth(), scaleHelper.scale(50) + safeArea.top);
			closeHandler.setPosition(0, getHeight(), Align.topLeft);
		}

		if (backButton != null)
			backButton.setPosition(scaleHelper.scale(12), scaleHelper.scale(16) + safeArea.bottom);
	}
}
