/*
 * Shows a full-screen achievements alert: a dimmed backdrop, an AchievementsInfoController
 * shortened by a top padding, a thin border along that controller's top edge, and a close button
 * in the top-left corner. updateView stores a callback taken from the alert info under the block
 * key. closeRequest runs that callback and then notifies UIStack. applySafeArea passes the insets
 * to the info controller first, then places the border and close button around the result.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.information.achievements.AchievementsInfoController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

import static com.torromex.common.ScaleHelper.scale;

class AlertGameAchievementsController extends AlertController implements ISafeAreaSlave {
	/**
	 * Unscaled units; scale() is applied when this is subtracted from the alert height, leaving
	 * room for the close button.
	 */
	private static final float INFO_CONTROLLER_TOP_PADDING = 75f;

	/**
	 * libGDX reads the int as RGBA8888, so 0x99 gives black with alpha 153/255, about 60 percent.
	 */
	private static final Color BACKGROUND_COLOR = new Color(0x99);
	private static final Color BORDER_COLOR = new Color(0x1E2223FF);

	private AchievementsInfoController infoController;
	private Image border;
	private Button closeButton;

	private Runnable closeCallback;

	AlertGameAchievementsController(AlertContainerController controller, AssetManager assetManager) {
		super(controller);

		setSize(controller.getWidth(), controller.getHeight());

		createViews(assetManager);
	}

	@Override
	public void applySafeArea(SafeArea safeArea) {
		infoController.applySafeArea(safeArea);
		// This must follow the info controller's own safe-area update, since the border is placed
		// at that controller's top edge after the update.
		border.setPosition(0, infoController.getY(Align.top));
		// The close button keeps its 10-unit margin inside the left and top insets.
		closeButton.setPosition(scale(10) + safeArea.left, getHeight() - scale(10) - safeArea.top, Align.topLeft);
	}

	@Override
	protected void updateView() {
		Map<String, Object> info = getAlert().alertInfo;

		closeCallback = (Runnable) info.get(AlertInfo.block.key);
	}

	@Override
	protected void startWork() {
		super.startWork();

		UIStack.onOpen(UIStack.Controller.AchievementsAlert);
	}

	@Override
	protected void closeRequest() {
		super.closeRequest();

		// The stored callback runs after the base close and before UIStack is told the controller
		// closed.
		DelegateHelper.run(closeCallback);

		UIStack.controllerClosed();
	}

	private void createViews(AssetManager assetManager) {
		Image background = new Image(TextureHelper.fromColor(BACKGROUND_COLOR));
		background.setFillParent(true);
		addActor(background);

		infoController = new AchievementsInfoController(getWidth(),
				getHeight() - scale(INFO_CONTROLLER_TOP_PADDING), assetManager);
		addActor(infoController);

		border = new Image(TextureHelper.fromColor(BORDER_COLOR));
		border.setSize(getWidth(), scale(5));
		// getY(Align.top) is the info controller's y plus its height, so the border's bottom edge
		// lies on that top edge.
		border.setPosition(0, infoController.getY(Align.top));
		addActor(border);

		TextureAtlas pack = assetManager
				.get(TextureHelper.getDefaultSpritePackPath());
		closeButton = new TintFixedSizeButton(
				new TextureRegionDrawable(pack.findRegion("navigation_button_close")));
		ScaleHelper.setSize(closeButton, 55, 55);
		// This first position ignores insets; applySafeArea moves the button inward later.
		closeButton.setPosition(scale(10), getHeight() - scale(10), Align.topLeft);

		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				AudioHelper.playSound(SoundType.tap);

				closeRequest();
			}
		});

		addActor(closeButton);
	}
}
