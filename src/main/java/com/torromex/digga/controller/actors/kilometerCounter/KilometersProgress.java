/*
 * Draws a thin bar showing how far the player has moved between the two checkpoints around the
 * current position. The position is the current kilometre plus the fraction dug in the current
 * mine level. The constructor builds a translucent track and a filled bar from the same patch. The
 * owner calls update repeatedly with a target width. On its first call update builds the sorted
 * checkpoint list, and on every call it resizes the filled bar to the fraction reached.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.mtg.model.config.MTGConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KilometersProgress extends Group {

    private Image background;
    private Image foreground;

    /**
     * Holds checkpoint kilometres, sorted ascending once filled. It may hold duplicates, which the
     * search in update tolerates. It stays empty until update fills it on its first call.
     */
    private List<Long> checkpoints = new ArrayList<>();

    public KilometersProgress(AssetManager assetManager, float width) {
        this.setSize(width, ScaleHelper.scale(3));

        createViews(assetManager);
    }

    private void createViews(AssetManager assetManager) {

        background = new Image(
                TextureHelper.createPatch(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "rectangle_r1"
                )
        );
        background.setSize(getWidth() - ScaleHelper.scale(2), ScaleHelper.scale(3));
        background.setColor(Color.BLACK);
        background.getColor().a = 0.3f;
        // Both images sit one scaled unit in from the left, so the scale(2) taken off the width
        // leaves a one-unit inset on each side.
        background.setPosition(ScaleHelper.scale(1), 0, Align.bottomLeft);
        background.setOrigin(Align.left);
        addActor(background);

        foreground = new Image(
                TextureHelper.createPatch(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "rectangle_r1"
                )
        );
        foreground.setSize(getWidth() - ScaleHelper.scale(2), ScaleHelper.scale(3));
        foreground.setColor(new Color(0xffc300ff));
        foreground.setPosition(ScaleHelper.scale(1), 0, Align.bottomLeft);
        foreground.setOrigin(Align.left);
        addActor(foreground);
    }

    /**
     * Gathers the kilometres at which features unlock or change, from several configurations. It
     * always adds at least the fixed tutorial entry, so the empty-list check in update runs it
     * only once.
     */
    private void initCheckpoints() {
        checkpoints.add(ClansConfiguration.getInstance().getClanEnableScore().longValue());

        // tutorial km
        checkpoints.add(9L);

        // teleport km
        checkpoints.add((GameConfiguration.getInstance().getTeleportData().getLevelIdMin() / 10L) - 1L);

        // pet unlocked km
        checkpoints.add(GameConfiguration.getInstance().getPetSettings().getUnlockKm());

        // collection unlocked km
        checkpoints.add(GameConfiguration.getInstance().getCollectionSettings().getUnlockKm());

        // mine unlocked km
        checkpoints.add(MTGConfiguration.getInstance().getMineAvailableAtLevel().longValue());

        // Only girder levels past the mine unlock level count, and each adds the kilometre after
        // its own.
        for (LevelData levelData : GameConfiguration.getInstance().getLevelDataCollection()) {
            if (!levelData.isGirder() ||
                    levelData.getKilometers() <= MTGConfiguration.getInstance().getMineAvailableAtLevel().longValue()) continue;

            // mine level up km
            checkpoints.add(levelData.getKilometers() + 1L);
        }

        // map chest km
        checkpoints.addAll(GameConfiguration.getInstance().getMapChests().keySet());

        Collections.sort(checkpoints);
    }

    public void update(float width) {
        // Removes one scaled unit of inset per side, matching the x of scale(1) used for both
        // images.
        width -= ScaleHelper.scale(2);

        if (checkpoints.size() == 0) {
            initCheckpoints();
        }

        if (CoreManager.getInstance().getGameManager().getState().getCurrentKilometer() < 1) {
            this.setVisible(false);
        }
        else {
            this.setVisible(true);
        }

        float from = 0;
        // The division is done in integers before conversion to float, so 505 levels give 50. This
        // is the upper bound when km lies past every checkpoint.
        float to = ((Collection<?>) GameConfiguration.getInstance().getLevelDataCollection()).size() / 10;
        float km = CoreManager.getInstance().getGameManager().getState().getCurrentKilometer();

        Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();
        // Dug metres of the current mine level are added as a fraction of a kilometre, so 250 m
        // adds 0.25.
        km = km +
                (mine != null && mine.getCurrentLevel() != null ?
                        (float)mine.getCurrentLevel().getDiggedMeters() / 1000 :
                        0f
                );

        // With checkpoints 9, 20, 35 and km 20.5, from becomes 20 and to becomes 35, so progress
        // is 0.5 / 15, about 0.033. A checkpoint equal to km matches neither branch, so km exactly
        // 20 gives from 9 and to 35.
        for (long checkpoint : checkpoints) {

            if (checkpoint < km) {
                from = checkpoint;
            }
            else if (checkpoint > km) {
                to = checkpoint;
                break;
            }
        }

        float progress = (km - from) / (to - from);

        // Clamps to the range 0 to 1 before scaling to pixels.
        if (progress > 1f) {
            progress = 1f;
        }
        else if (progress < 0f) {
            progress = 0f;
        }

        progress = progress * width;

        // Below scale(2) the filled bar is hidden. From there up to scale(4) it is held at
        // scale(4), so a visible bar is never narrower than that.
        if (progress < ScaleHelper.scale(2)) {
            foreground.setVisible(false);
        }
        else {
            foreground.setVisible(true);

            if (progress < ScaleHelper.scale(4)) {
                foreground.setWidth(ScaleHelper.scale(4));
            }
            else {
                foreground.setWidth(progress);
            }
        }

        // The track always spans the full inner width. Both images are re-anchored at the left
        // inset after resizing.
        background.setWidth(width);
        background.setX(ScaleHelper.scale(1), Align.left);

        this.setWidth(width);
        foreground.setX(ScaleHelper.scale(1), Align.left);
    }
}
