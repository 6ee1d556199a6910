/*
 * Builds a vertically scrolling, white-backed list of achievement rows from the current game
 * progression, read once when the object is constructed. Active and completed achievements are
 * fetched from the progression's achievement module, stripped of null and hidden entries, and
 * added as one table row each. Active ones come first, then completed ones. Each row is a subclass
 * of BaseAchievementElementController, chosen by the achievement's state. applySafeArea can be
 * called later to fit the view inside the device safe area.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.progression.Achievement;
import com.torromex.digga.model.game.entities.progression.IProgressionManager;

import java.util.List;

public class AchievementsInfoController extends Group implements ISafeAreaSlave {

    private float width;
    private float height;
    private Table table;

    public AchievementsInfoController(float width, float height, AssetManager assetManager){
        this.width = width;
        this.height = height;
        setSize(width, height);

        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setFillParent(true);
        addActor(background);

        // The scroll pane is created empty because the table is built below and set as its content
        // afterwards.
        ScrollPane scrollPane = new ScrollPane(null);
        scrollPane.setFillParent(true);
        addActor(scrollPane);

        table = new Table();
        // The group has already been sized by setSize above, so the table takes the full panel
        // width.
        table.setWidth(getWidth());
        table.top();
        scrollPane.setActor(table);
        // Horizontal scrolling is turned off, so the list only scrolls vertically.
        scrollPane.setScrollingDisabled(true, false);

        loadAchievementsData(assetManager);
    }

    /**
     * Works from the height stored at construction, not the current height, so calling this again
     * does not subtract the top inset twice.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        //it also applies bottom safe area for ScrollPane content
        setHeight(height - safeArea.top);
        table.padBottom(safeArea.bottom);
    }

    private void loadAchievementsData(AssetManager assetManager){
        IProgressionManager progressionManager = CoreManager.getInstance().getGameManager().getState().getProgression();
        // A null or hidden achievement never gets a row; with no visible achievements the table
        // simply stays empty.
        List<Achievement> locked = Stream.of(progressionManager.achievementModule().getActiveAchievements())
                .filter(a -> a != null && !a.isHidden())
                .collect(Collectors.toList());
        List<Achievement> completed = Stream.of(progressionManager.achievementModule().getCompletedAchievements())
                .filter(a -> a != null && !a.isHidden())
                .collect(Collectors.toList());
        addLockedAchievements(locked, assetManager);
        addCompletedAchievements(completed, assetManager);
    }

    private void addLockedAchievements(List<Achievement> achievements, AssetManager assetManager){
        for (Achievement achievement : achievements) {
            ClosedAchievementElementController controller = new ClosedAchievementElementController(assetManager);
            controller.setAchievement(achievement);
            table.add(controller).expandX().row();
        }
    }

    /**
     * An available completed achievement gets a leveled row that shows its level as stars; any
     * other completed one gets a row with a check mark over its icon.
     */
    private void addCompletedAchievements(List<Achievement> achievements, AssetManager assetManager){
        for (Achievement achievement : achievements) {
            BaseAchievementElementController controller;
            if(achievement.isAvailable())
                controller = new LeveledAchievementElementController(assetManager);
            else
                controller = new CompletedAchievementElementController(assetManager);

            controller.setAchievement(achievement);
            table.add(controller).expandX().row();
        }
    }
}
