/*
 * Places chest views in the mine scroll on a schedule taken from the game state's chest feeder.
 * The feeder's time until the next appearance is converted into scroll height. Each view moved
 * onto the screen gets the feeder's next chest when there is one. Tapping hands the chest to the
 * game manager and clears it. When a view holding a discount chest goes back to the buffer, the
 * feeder's discount chest is reset. Global event 1004 makes the supplier act at once on the
 * application thread.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.feeders.ChestFeeder;
import com.torromex.digga.view.mineScroller.MineScrollerChestView;

public class ChestFeederSupplier extends MineScrollSupplier implements LateSupplier {

	private static final int BUFFER_SIZE = 50;
	private static final float CHEST_WIDTH = 76;
	private static final float CHEST_HEIGHT = 76;
	private static final String LOG_TAG = "ChestFeederSupplier";

	private ChestFeeder feeder;

	private AssetManager assetManager;

	ChestFeederSupplier(MineScrollerController scrollController, AssetManager assetManager) {
		super(scrollController, false);
		setTouchable(Touchable.childrenOnly);
		this.assetManager = assetManager;
		feeder = CoreManager.getInstance().getGameManager().getState().getChestFeeder();
		fullInit();

		// postRunnable moves actWithHeight onto the application thread, so it runs with the scene
		// updates rather than on the thread that raised the event.
		GlobalEventBus.subscribeOnEvent(1004, () -> Gdx.app.postRunnable(() -> actWithHeight(getHeightToAppear(), true)));
	}

	@Override
	protected float getHeightToNextAppearance() {
		return getMineScrollerController().getHeightByTime(feeder.getTimeToNextAppearance());
	}

	@Override
	protected void moveViewToScreen(Actor view, float offset) {
		super.moveViewToScreen(view, offset);
		MineScrollerChestView chestView = (MineScrollerChestView) view;
		// A null view passes the cast, so this check still prevents setChest from being called on
		// null.
		if (chestView == null) {
			return;
		}
		Chest chest = feeder.getNextChest();
		// When the feeder has no chest, the view keeps whatever chest it held before.
		if (chest != null) {
			chestView.setChest(chest);
		}
	}

	@Override
	protected Actor createView() {
		MineScrollerChestView mineScrollerChestView = new MineScrollerChestView(CHEST_WIDTH, CHEST_HEIGHT, this, assetManager);
		// Each chest view is created hidden.
		mineScrollerChestView.setVisible(false);
		return mineScrollerChestView;
	}

	@Override
	protected void onViewBufferized(Actor view) {
		super.onViewBufferized(view);

		MineScrollerChestView chestView = (MineScrollerChestView) view;
		if (chestView == null)
			return;
		// Only discount chests that come back to the buffer make the feeder reset its discount
		// chest.
		if (chestView.getChest() != null && chestView.getChest().getChestData().isDiscount())
			feeder.resetDiscountChest();
	}

	public void onChestTap(MineScrollerChestView view) {
		// The tap sound plays even when the view has no chest.
		AudioHelper.playSound(SoundType.tap);
		if (view == null || view.getChest() == null)
			return;
		CoreManager.getInstance().getGameManager().chestFounded(view.getChest());
		// Clearing the chest means a second tap returns early, so the same chest is not reported
		// twice.
		view.setChest(null);
	}

	@Override
	protected int getViewBufferSize() {
		return BUFFER_SIZE;
	}
}
