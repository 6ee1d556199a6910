/*
 * Scrolls a tall strip of mine decorations past the screen. A fixed list of suppliers lives inside
 * one views container, and each frame the controller turns elapsed time into a scrolled height and
 * passes it to every supplier. The container slides up from minus its center toward zero as
 * distance builds. Once the distance passes the center, the whole amount goes to each supplier's
 * shiftViews and the counter restarts. start performs one large first step, and drawing copies the
 * group culling logic except that particle actors are never culled.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.mine.ParticleController;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.utils.delegates.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MineScrollerController extends Group implements Disposable {

	// This Y position of container content where bottom and top are actually connected
	private static final float VIEWS_CONTAINER_HEIGHT = 4000;
	private static final float VIEWS_CONTAINER_CENTER = VIEWS_CONTAINER_HEIGHT / 2;
	// Mine changing speed in pixels per second
	private static final float SPEED_COEFFICIENT = 20;
	/**
	 * Unscaled height; sizeChanged forces the actual height to its scaled value.
	 */
	private static final float HEIGHT = 1568;
	
	private List<MineScrollSupplier> supplierList = new ArrayList<>();
	private Group viewsContainer = new Group();
	
	/**
	 * Scrolled height since the last shift; supplierAct resets it to 0 whenever it passes the
	 * scaled container center.
	 */
	private float distanceCovered;
	private boolean animated = false;
	private float viewsContainerHeight = ScaleHelper.scale(VIEWS_CONTAINER_HEIGHT);
	private float viewsContainerCenter = ScaleHelper.scale(VIEWS_CONTAINER_CENTER);
	/**
	 * Width is filled in by sizeChanged; y spans the whole scaled container height.
	 */
	private Vector2 boundsForSupplier = new Vector2(0, viewsContainerHeight);
	private Vector2 defaultCreatePosition = new Vector2(0, viewsContainerCenter);

	private Mine mine;
	
	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public MineScrollerController(AssetManager assetManager,
								  Action<CollectableObject> mineralFeederTapAction,
								  Action<CollectableObject> currencyFeederTapAction) {
		// Suppliers are added to the container in this order, so later suppliers are drawn above
		// earlier ones.
		Collections.addAll(supplierList,
				new BackgroundSupplier(this, assetManager),
				new MineSplitSupplier(this, assetManager),
				new ArcheologySupplier(this, assetManager),
				new MineralFeederSupplier(this, assetManager, mineralFeederTapAction),
				new CurrencyFeederSupplier(this, assetManager, currencyFeederTapAction),
				new ChestFeederSupplier(this, assetManager),
				new MineBoosterSupplier(this, assetManager),
				new MineBoxSupplier(this, assetManager),
				new ShelterSupplier(this, assetManager),
				new LeftBorderSupplier(this, assetManager),
				new RightBorderSupplier(this, assetManager),
				new RocketSupplier(this, assetManager));

		// The AR pickaxe supplier joins only when the platform reports AR support, and it always
		// goes last.
		if(CoreManager.getInstance().getPlatformConnector().isARAvailable()) {
			supplierList.add(new ArPickaxeSupplier(this, assetManager));
		}

		viewsContainer.setHeight(viewsContainerHeight);
		
		for(MineScrollSupplier supplier : supplierList) {
			viewsContainer.addActor(supplier);
		}
		
		viewsContainer.setTouchable(Touchable.childrenOnly);

		this.addActor(viewsContainer);
		
		// setSize comes after the supplier list is filled because it triggers sizeChanged, which
		// sizes every supplier. HEIGHT is passed unscaled and corrected there.
		setSize(DiggerGame.getGameWidth(), HEIGHT);
		
		mine = CoreManager.getInstance().getGameManager().getState().getMine();
	}

	public void start() {
		// There is the first 'step'
		this.supplierAct(VIEWS_CONTAINER_HEIGHT / SPEED_COEFFICIENT);
		for (MineScrollSupplier supplier : supplierList) {
			if (!(supplier instanceof LateSupplier)) {
				continue;
			}
			// Each LateSupplier then gets an extra random step between minus and plus the
			// container height, passed both to actWithHeight and to shiftViews.
			float newHeight = MathUtils.random(-viewsContainerHeight, viewsContainerHeight);
			supplier.actWithHeight(newHeight);
			supplier.shiftViews(0, newHeight);
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// setHeight re-enters sizeChanged. The first pass only fixes the height; the second, with
		// the scaled height in place, spreads the width to the container, the supplier bounds and
		// every supplier. If scaling leaves 1568 unchanged, the else branch runs on the first
		// pass.
		if(this.getHeight() != ScaleHelper.scale(HEIGHT)) {
			this.setHeight(ScaleHelper.scale(HEIGHT));
		}
		else {
			viewsContainer.setWidth(this.getWidth());
			boundsForSupplier.x = viewsContainer.getWidth();
			for (MineScrollSupplier supplier : supplierList) {
				supplier.setSize(this.getWidth(), this.getHeight());
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(isAnimated()) {
			// The mine's visual time multiplier scales the frame delta. A zero multiplier freezes
			// scrolling while super.act still runs the group's actions.
			float speedMultiplier = mine.getVisualTimeMultiplier();
			if (speedMultiplier != 0) {
				this.supplierAct(delta * speedMultiplier);
			}
		}
	}

	@Override
	/**
	 * This is a mix of super.drawChildren() and ScrollPane.drawChildren() methods
	 */
	protected void drawChildren(Batch batch, float parentAlpha) {
		parentAlpha *= this.getColor().a;
		
		SnapshotArray<Actor> children = this.getChildren();
		Actor[] actors = children.begin();
		
		// A child is drawn only if its rectangle overlaps the culling area, except
		// ParticleController children, which are always drawn.
		Rectangle cullingArea = this.getCullingArea();
		if (cullingArea != null) {
			// Draw only visible (culled) children.
			float cullLeft = cullingArea.x;
			float cullRight = cullLeft + cullingArea.width;
			float cullBottom = cullingArea.y;
			float cullTop = cullBottom + cullingArea.height;
			if (this.isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					float cx = child.getX(), cy = child.getY();
					
					if (child instanceof ParticleController) {
						// ParticleController is never culled
						child.draw(batch, parentAlpha);
					} else {
						if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
							child.draw(batch, parentAlpha);
						}
					}
				}
			} else {
				// No need to transform the children, don't need to change the batch projection.
				float offsetX = this.getX(), offsetY = this.getY();
				// Without transform the batch is not offset. The group's position is therefore
				// zeroed and added to each drawn child's position for the draw call, then both are
				// restored.
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					
					float cx = child.getX(), cy = child.getY();
					
					// ParticleController is never culled
					if (child instanceof ParticleController
							|| cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
						child.setX(cx + offsetX);
						child.setY(cy + offsetY);
						child.draw(batch, parentAlpha);
						child.setX(cx);
						child.setY(cy);
					}
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		} else {
			// No culling, draw all children.
			if (this.isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					child.draw(batch, parentAlpha);
				}
			} else {
				// No need to transform the children, don't need to change the batch projection.
				float offsetX = this.getX(), offsetY = this.getY();
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()) continue;
					
					float cx = child.getX(), cy = child.getY();
					
					child.setX(cx + offsetX);
					child.setY(cy + offsetY);
					child.draw(batch, parentAlpha);
					child.setX(cx);
					child.setY(cy);
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		}
		
		// end pairs with begin so the snapshot array can release its copy if children changed
		// while drawing.
		children.end();
	}

	private void supplierAct(float delta) {
		float newHeight = getHeightByTime(delta);

		distanceCovered += newHeight;
		
		// Example at scale 1: a distance of 1995 plus a 10-pixel step gives 2005, which exceeds
		// 2000. Suppliers then shift by 2005 and the distance restarts at 0 before the container
		// is placed at -2000.
		if (distanceCovered > defaultCreatePosition.y) {
			shiftDistance();
		}
		
		// Shifting viewsContainer to negative y by default create position
		viewsContainer.setY(-defaultCreatePosition.y + distanceCovered);

		// Suppliers receive the step only after any shift, so getCurrentHeightForSupplier already
		// shows the reset distance.
		for (MineScrollSupplier supplier : supplierList) {
			supplier.actWithHeight(newHeight);
		}
	}

	private void shiftDistance() {
		// The full accumulated distance is passed on, not just the part beyond the center.
		float shiftHeight = distanceCovered;
		for (MineScrollSupplier supplier : supplierList) {
			supplier.shiftViews(0, shiftHeight);
		}
		distanceCovered = 0;
	}

	/**
	 * Gets scrolled height for the given time
	 */
	float getHeightByTime(float delta) {
		// Example: 1.5 seconds gives 30 unscaled pixels, which ScaleHelper then scales.
		return ScaleHelper.scale(delta * SPEED_COEFFICIENT);
	}

	/**
	 * Suppliers get the live shared vector, not a copy; its y is the scaled container center.
	 */
	Vector2 getDefaultCreatePosition() {
		return defaultCreatePosition;
	}
	
	float getHeightForRemovalCheck() {
		return defaultCreatePosition.y;
	}

	Vector2 getBoundsForSupplier() {
		return boundsForSupplier;
	}
	
	float getCurrentHeightForSupplier() {
		return distanceCovered;
	}

	@Override
	public void dispose() {
		for (MineScrollSupplier supplier: supplierList) {
			// Only suppliers that implement Disposable are released here.
			if (supplier instanceof Disposable) {
				((Disposable)supplier).dispose();
			}
		}
	}
}
