/*
 * Keeps a fixed pool of 20 bubbles and launches one at random intervals near the group's right
 * edge, sending it left at a constant height. Each bubble's end event removes it from the group
 * and returns it to the queue. The water actor sets this group's width to the filled part of the
 * pipe, so bubbles start inside the visible water.
 */
package com.torromex.digga.controller.actors.energyPipe;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Queue;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class EnergyPipeBubblesGroup extends Group {
    /**
     * Distances below are unscaled; act multiplies the left, top, bottom and minimum-path values
     * by the ScaleHelper scale, but not the right offsets.
     */
    private float topOffset = 15;
    private float bottomOffset = 5;

    private float rightMinOffset = 10;
    private float rightMaxOffset = 15;

    private float leftOffset = 20;

    private float minBubbleMovePath = 30;

    private float minBubbleSpeed = 20;
    private float maxBubblSpeed = 30;

    private int maxBubbleCount = 20;

    private float minTimeBetweenBubbles = 0.4f;
    private float maxTimeBetweenBubbles = 0.9f;
    private float timer;

    /**
     * Holds only idle bubbles: removed on launch, added back when their move ends.
     */
    Queue<EnergyPipeBubbleActor> bubbleQueue = new Queue<>();

    public EnergyPipeBubblesGroup(AssetManager assetManager) {
        TextureAtlas defaultAtlas =
                assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureRegion bubbleTexture = defaultAtlas.findRegion("energy_bubble_fx");

        for (int i = 0; i < maxBubbleCount; i++) {
            EnergyPipeBubbleActor bubbles = new EnergyPipeBubbleActor(bubbleTexture);
            bubbles.getOnMoveEndEvent().subscribe(b -> {
                removeActor(b);
                bubbleQueue.addLast(b);
            });
            bubbleQueue.addLast(bubbles);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The timer is reset even when no bubble launches, so the next attempt waits a full random
        // interval.
        if (timer <= 0) {
            timer = MathUtils.random(minTimeBetweenBubbles, maxTimeBetweenBubbles);
            if (bubbleQueue.size > 0) {
                float startX = getWidth() - MathUtils.random(rightMinOffset, rightMaxOffset);

                // Skips launching when the group is too narrow; e.g. width 60 with a right offset
                // of 12 gives startX 48, and 48 − 20 = 28 is not above 30.
                if (startX - leftOffset > minBubbleMovePath) {
                    float scale = ScaleHelper.getScale();
                    float endX = MathUtils.random(leftOffset * scale, startX - minBubbleMovePath * scale);
                    // Start and end heights are equal, so bubbles travel horizontally, somewhere
                    // between the bottom and top margins.
                    float startY = MathUtils.random(bottomOffset * scale, getHeight() - topOffset * scale);
                    float speed = ScaleHelper.scale(MathUtils.random(minBubbleSpeed, maxBubblSpeed));

                    EnergyPipeBubbleActor bubble = bubbleQueue.removeFirst();
                    bubble.move(startX, startY, endX, startY, speed);
                    addActor(bubble);
                }
            }
        }

        timer -= delta;
    }

}
