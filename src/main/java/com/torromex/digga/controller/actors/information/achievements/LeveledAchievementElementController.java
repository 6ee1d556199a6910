/*
 * Shows a row for a completed achievement that is still available, adding a stars view over the
 * bottom of the icon to show the achievement's level. The base classes refresh the text and icon
 * first, then the star count is updated from the assigned achievement.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.StarsCountView;

class LeveledAchievementElementController extends WithIconAchievementElementController {

    private StarsCountView starsCountView;

    LeveledAchievementElementController(AssetManager assetManager){
        super(assetManager);

        starsCountView = new StarsCountView(assetManager);
        // Centred horizontally on the icon, with its bottom edge 4 scaled units above the icon's
        // bottom edge.
        starsCountView.setPosition(getIconImage().getX(Align.center), getIconImage().getY(Align.bottom) + ScaleHelper.scale(4), Align.bottom);
        addActor(starsCountView);

        // A row shows one star until an achievement is assigned.
        starsCountView.setStarsCount(1);
    }

    @Override
    protected void updateView(){
        super.updateView();

        // With a null achievement the star count keeps whatever value it last had.
        if(getAchievement() != null){
            starsCountView.setStarsCount(getAchievement().getLevel());
        }
    }
}
