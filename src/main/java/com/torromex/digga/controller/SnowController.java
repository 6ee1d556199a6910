/*
 * Draws a snowfall overlay that scrolls in step with another view. A fixed pool of snowflake
 * images sits in a tall inner pane wrapped in a ScrollPane. Each frame, act syncs the scroll from
 * the scrollPercent function and moves every flake. It recycles flakes that left the pane only
 * while the playForTime timer is positive, so when the timer runs out the visible flakes finish
 * falling and the snow stops gradually. Every layer is non-touchable so it never takes input.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.utils.delegates.Function;

public class SnowController extends Group {
	private class Snowflake {
		/**
		 * Distance per act call, not per second, so the speed depends on the frame rate.
		 */
		private float fallSpeed;
		private float wind;
		
		private final Image image;
		private final Group parent;
		
		Snowflake(Group parent, boolean rare) {
			this.parent = parent;

            // Rare flakes use one of the atlas regions 2 to 6 (both ends inclusive); common flakes
            // always use region 1.
            int index = rare ? MathUtils.random(2, 6) : 1;
			image = new Image(atlas.findRegion(SNOWFLAKE_REGION, index));
			image.setOrigin(Align.center);

            // For example, a random factor of 0.5 gives 0.5 × 40 = 20 units per side before screen
            // scaling.
            float size = MathUtils.random(MIN_SIZE, MAX_SIZE) * SNOWFLAKE_WIDTH;
            ScaleHelper.setSize(image, size, size);

			// New flakes start invisible at the pane origin. isOutOfScreen treats them as on
			// screen, so they first fall out of view and only appear after their first reset.
			image.setVisible(false);
			
			parent.addActor(image);
		}
		
		void move() {
			float y = image.getY() - fallSpeed;
			// The sway follows a cosine of height. With a pane 1000 high, y = 250 gives cos(π/2) =
			// 0, so there is no sideways step at that height.
			float x = image.getX() + ScaleHelper.scale(wind) * MathUtils.cos(y / parent.getHeight() * 2 * MathUtils.PI);
			image.setPosition(x, y);
			// Spin grows with the distance fallen: at y = 250 of 1000 the flake is turned 90°,
			// clockwise or counter-clockwise by the sign of the wind, and zero wind means no spin.
			image.setRotation(y / parent.getHeight() * 360 * Math.signum(wind));
			
			// Adding gravity each call makes every flake speed up as it falls.
			fallSpeed += ScaleHelper.scale(GRAVITY);
		}
		
		boolean isOutOfScreen() {
			// A flake is out when it has dropped fully below the pane or drifted fully past its
			// left or right edge.
			return image.getTop() < 0 || image.getRight() < 0 || image.getX() > parent.getWidth();
		}
		
		void resetPosition() {
			image.setVisible(true);

			fallSpeed = MathUtils.random(MIN_FALL_SPEED, MAX_FALL_SPEED);
			wind = MathUtils.random(-WIND, WIND);

            // Flakes respawn between one and two pane heights above the bottom, with x from one
            // flake width left of the pane to its right edge, so they enter staggered.
            image.setPosition(MathUtils.random(-image.getWidth(), parent.getWidth()), MathUtils.random(parent.getHeight(), parent.getHeight() * 2));
		}
	}
	
	private static final float MIN_SIZE = 0.3f;
	private static final float MAX_SIZE = 1;
	private static final float GRAVITY = 0.001f;
	private static final float WIND = 5;

    private static final float SNOWFLAKE_WIDTH = 40;
    private static final float SNOWFLAKE_HEIGHT = 40;
	private static final String SNOWFLAKE_REGION = "snow";

	/**
	 * Read from the game configuration for each instance, so they cannot be static.
	 */
	private final float MIN_FALL_SPEED;
	private final float MAX_FALL_SPEED;

	private int maxSnowflakes;
	private Snowflake[] snowflakes;
	private float timer;
	private Function<Void, Float> scrollPercent;
	private ScrollPane scrollPane;
	private Group pane;
	private TextureAtlas atlas;

	public SnowController(float width, float height, float paneHeight, Function<Void, Float> scrollPercent, AssetManager assetManager) {
        setSize(width, height);

		GameConfiguration configuration = GameConfiguration.getInstance();

		timer = 0;
        maxSnowflakes = configuration.getXmasMaxSnowflakes();

		MIN_FALL_SPEED = configuration.getXmasMinSnowflakesSpeed();
		MAX_FALL_SPEED = configuration.getXmasMaxSnowflakesSpeed();

		this.scrollPercent = scrollPercent;
		pane = new Group();
		pane.setTouchable(Touchable.disabled);
        pane.setSize(width, paneHeight);
		atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
		createSnowflakes();

		scrollPane = new ScrollPane(pane);
        scrollPane.setSize(width, height);
		scrollPane.setSmoothScrolling(false);
		scrollPane.setTouchable(Touchable.disabled);
		addActor(scrollPane);
		setTouchable(Touchable.disabled);
	}

	private void createSnowflakes() {
		snowflakes = new Snowflake[maxSnowflakes];
		// One random draw decides for the whole pool: with a rarity of 0.1, about one run in ten
		// gets only rare flakes.
		boolean rare = MathUtils.random() <= GameConfiguration.getInstance().getXmasSnowflakeRarity();

        for(int i = 0; i < maxSnowflakes; i++) {
			snowflakes[i] = new Snowflake(pane, rare);
        }
	}
	
	/**
	 * Calls add up: playing 5 and then 3 seconds gives 8 seconds of respawning.
	 */
	public void playForTime(float time) {
		timer += time;
		CoreManager.getInstance().getEastersManager().onSnowfallActivation();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		
		// The overlay scrolls with whatever scrollPercent reports, so snow stays aligned with the
		// content beneath it.
		scrollPane.setScrollPercentY(scrollPercent.invoke(null));
		
		for(int i = 0; i < maxSnowflakes; i++) {
			if(snowflakes[i].isOutOfScreen()) {
				// Out-of-view flakes are skipped rather than moved, so they stop instead of
				// falling forever once the timer ends.
				if(timer <= 0) {
					continue;
				}
				
				snowflakes[i].resetPosition();
			}
			
			snowflakes[i].move();
		}

        // The timer can end slightly below zero; any value at or below zero means snow has
        // stopped.
        if(timer > 0) {
            timer -= delta;
        }
	}
}
