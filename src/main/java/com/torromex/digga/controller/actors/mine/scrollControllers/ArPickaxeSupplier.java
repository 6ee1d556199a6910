/*
 * Shows one tappable pickaxe image in the mine scroll when an AR availability event arrives and
 * the game manager reports AR as available. Tapping the image removes it and starts the AR game.
 * Automatic appearance is turned off and the height to the next appearance is zero, so the image
 * is placed only through showPickaxe. A countdown timer, refilled from the configured appearance
 * interval, stops it from showing again too soon. The subscription made in the constructor stays
 * live until dispose releases it.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;

import rx.Subscription;

class ArPickaxeSupplier extends MineScrollSupplier implements Disposable {

	/**
	 * Seconds left before the pickaxe may be shown again; refilled in showPickaxe and counted down
	 * in act.
	 */
	private float timer;
	private Image pickaxe;
	private Subscription subscription;

	ArPickaxeSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
		super(mineScrollerController, false);
		pickaxe = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "ar_pickaxe"));
		ScaleHelper.setSize(pickaxe, 48, 48);
		pickaxe.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				pickaxe.remove();
				CoreManager.getInstance().getGameManager().startARGame(() -> {}, null);
			}
		});
		// Each availability event calls showPickaxe and ignores the emitted value; the
		// subscription is kept so dispose can end it.
		subscription = CoreManager.getInstance().getGameManager().getArAvailabilityEvent().subscribe(b -> showPickaxe());
		fullInit();
		// childrenOnly lets taps reach the pickaxe image while the supplier itself takes no
		// touches.
		setTouchable(Touchable.childrenOnly);
	}

	@Override
	public void dispose() {
		if (subscription != null && !subscription.isUnsubscribed())
			subscription.unsubscribe();
	}

	@Override
	protected void onViewAdded(Actor view) {
		super.onViewAdded(view);
		// Gives the pickaxe a new random rotation between 0 and 360 degrees each time it is added.
		pickaxe.setRotation(MathUtils.random(360));
	}

	@Override
	protected Actor createView() {
		return pickaxe;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The countdown stops once it reaches zero or below, and may end slightly negative;
		// showPickaxe treats any value at or below zero as expired.
		if (timer > 0) {
			timer -= delta;
		}
	}

	@Override
	protected Rectangle generateViewBounds(float offset, float width, float height) {
		Rectangle rect = super.generateViewBounds(offset, width, height);
		float border = ScaleHelper.scale(40);
		if (rect.x < border) {
			rect.x = border;
		} else if (rect.x + width > DiggerGame.getGameWidth() - border) {
			rect.x = DiggerGame.getGameWidth() - border - width;
		}
		return rect;
	}

	@Override
	protected float getHeightToNextAppearance() {
		return 0;
	}

	@Override
	protected int getViewBufferSize() {
		// One slot is enough because createView always returns the same pickaxe image.
		return 1;
	}

	private void showPickaxe() {
		if (timer > 0)
			return;

		if (!CoreManager.getInstance().getGameManager().isArAvailable())
			return;

		Actor view = getNextView();
		if (view != null) {
			// A parent means the single pickaxe is already on screen, so it is not placed a second
			// time.
			if (view.hasParent())
				return;
			moveViewToScreen(view, -MathUtils.random(ScaleHelper.scale(50), DiggerGame.getGameHeight() / 2));
			// libGDX passes act a delta in seconds, so dividing the interval by 1000 gives
			// seconds; an interval of 30000 would block reappearance for 30 seconds.
			timer = GameConfiguration.getInstance().getARData().getAppearanceInterval() / 1000;
		}
	}

	@Override
	protected void moveViewToScreen(Actor view, float offset) {
		// Availability is checked again here, so any call that places the view is skipped while AR
		// is unavailable, not only calls from showPickaxe.
		if (!CoreManager.getInstance().getGameManager().isArAvailable())
			return;
		super.moveViewToScreen(view, offset);
	}

	@Override
	protected boolean isAutoAppearDisabled() {
		return true;
	}
}
