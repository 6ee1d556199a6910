/*
 * Builds a vertical mine shaft picture for the teleport screen from tiled texture strips: the
 * current level, a stretch below it that may use the next level's texture, and one strip of the
 * given height beyond each end. Depths in meters become sizes through the points-per-meter factor
 * and ScaleHelper. A girder image is added at the seam between the current level and the stretch
 * below only when the level is within the configured maximum and the girder offset lies inside the
 * level. Builder collects the inputs and is the only way to construct it.
 */
package com.torromex.digga.controller.actors.teleport;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

class TeleportMine extends Group {
    /**
     * Extra meters shown below the current level when a next level exists, converted with the same
     * points-per-meter factor.
     */
    private static final float BOTTOM_ADDITIONAL_HEIGHT = 500;

    private TeleportMine(float width, float height, float currentLevelHeight, float girderPos,
                         TextureRegion currentLevelImage, TextureRegion nextLevelImage, float height2PxPerK,
                         final Action<Actor> girderActorBlock, final TextureAtlas atlas) {
        float maxLevelHeight = GameConfiguration.getInstance().getTeleportData().getMetersMax();

        boolean hasGirder = true, hasNextLevel = true;

        // A level deeper than the configured maximum is clamped, e.g. 300 with a maximum of 250
        // becomes 250, and then neither a girder nor a next level is drawn.
        if(currentLevelHeight > maxLevelHeight) {
            currentLevelHeight = maxLevelHeight;
            hasGirder = false;
            hasNextLevel = false;
        }

        // A girder offset beyond the level's height, e.g. 120 for a level of 100, leaves out the
        // girder but keeps the extra lower stretch, which is then drawn with the current texture.
        if(girderPos > currentLevelHeight) {
            hasGirder = false;
        }

        float firstLevelHeight = ScaleHelper.scale(currentLevelHeight * height2PxPerK);
        // The lower stretch is always at least height tall; the extra part is added only when a
        // next level exists.
        float bottomLevelHeight = height + (hasNextLevel ? ScaleHelper.scale(BOTTOM_ADDITIONAL_HEIGHT * height2PxPerK) : 0);
        float secondLevelHeight = firstLevelHeight + bottomLevelHeight;

        setSize(width, secondLevelHeight);
        addActor(generateLevel(0, bottomLevelHeight, width, firstLevelHeight, currentLevelImage));
        addActor(generateLevel(0, 0, width, bottomLevelHeight, hasGirder && hasNextLevel ? nextLevelImage : currentLevelImage));
        // The strip placed at secondLevelHeight and the one at -height each extend one height
        // beyond the group's bounds, above and below.
        addActor(generateLevel(0, secondLevelHeight, width, height, currentLevelImage));
        addActor(generateLevel(0, -height, width, height, hasGirder && hasNextLevel ? nextLevelImage : currentLevelImage));
        // Orders children from highest y to lowest, so lower strips are drawn later and cover the
        // tiles that overhang the bottom of the strip above them.
        getChildren().sort((s, f) -> {return (int) (f.getY() - s.getY());});
        if(hasGirder && hasNextLevel) {
            final TextureRegion girderUpRegion = atlas.findRegion("teleport_girder");
            Image girderUp = new Image(girderUpRegion);
            girderUp.setSize(width, girderUpRegion.getRegionHeight());
            // Centered at y equal to bottomLevelHeight, which is the seam between the current
            // level strip and the stretch below. It is added after the sort, so it is drawn over
            // all strips.
            girderUp.setPosition(width/2, secondLevelHeight - firstLevelHeight, Align.center);
            // The caller's block receives the girder image before it joins the group.
            DelegateHelper.invoke(girderActorBlock, girderUp);
            addActor(girderUp);
        }
    }

    /**
     * Tiles the region from the top down, scaled to the full width with its aspect ratio kept,
     * e.g. a 64x32 region in a width of 128 gives 128x64 tiles, and a height of 300 needs 5 of
     * them. Each tile is one scaled unit taller to hide seams, and the last one may hang below y
     * 0.
     */
    private Actor generateLevel(float x, float y, float width, float height, TextureRegion textureRegion) {
        Group group = new Group();
        group.setSize(width, height);
        group.setPosition(x, y);
        Vector2 size = new Vector2(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
        final float ratio = width / size.x;
        size.x *= ratio;
        size.y *= ratio;
        // one extra tile covers the remainder of the height
        int dublicates = (int)(height / size.y) + 1;

        for(int i = 0; i < dublicates; i++) {
            Image img = new Image(textureRegion);
            img.setSize(size.x, size.y + ScaleHelper.scale(1));
            img.setPosition(0, height - i * size.y - size.y);
            group.addActor(img);
        }

        return group;
    }

    static class Builder {
        private float width, height, currentLevelHeight, pointsPerMeter, girderOffset;
        private TextureRegion currentLevelTexture, nextLevelTexture;
        private Action<Actor> girderActorBlock;
        private TextureAtlas atlas;

        Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        Builder setCurrentLevelHeight(float height) {
            this.currentLevelHeight = height;
            return this;
        }

        Builder setPointsPerMeter(float pointsPerMeter) {
            this.pointsPerMeter = pointsPerMeter;
            return this;
        }

        Builder setCurrentLevelTextureRegion(TextureRegion textureRegion) {
            this.currentLevelTexture = textureRegion;
            return this;
        }

        Builder setNextLevelTextureRegion(TextureRegion textureRegion) {
            this.nextLevelTexture = textureRegion;
            return this;
        }

        Builder setGirderActorBlock(Action<Actor> girderActorBlock) {
            this.girderActorBlock = girderActorBlock;
            return this;
        }

        Builder setAtlas(TextureAtlas atlas) {
            this.atlas = atlas;
            return this;
        }

        public Builder setGirderOffset(float girderOffset) {
            this.girderOffset = girderOffset;
            return this;
        }

        /**
         * Any field that was never set keeps its default of zero or null.
         */
        Actor build() {
            return new TeleportMine(width, height, currentLevelHeight, girderOffset,
                    currentLevelTexture, nextLevelTexture, pointsPerMeter, girderActorBlock, atlas);
        }
    }
}
