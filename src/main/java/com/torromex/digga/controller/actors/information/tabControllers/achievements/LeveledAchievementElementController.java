/*
 * Achievement row whose icon carries a StarsCountView showing the achievement's level. The view is
 * centered horizontally on the icon, 4 scaled units above its bottom edge, and starts at one star.
 * updateView then sets the count to getLevel() after the base and icon updates.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.StarsCountView;

class LeveledAchievementElementController extends WithIconAchievementElementController
{
    private StarsCountView countView;

    // Constructors

    LeveledAchievementElementController(AssetManager assetManager)
    {
        super(assetManager);

        // Assigned after super returns. updateView reads this field, but it is reached only
        // through setAchievement, after construction.
        countView = new StarsCountView(assetManager);
        countView.setPosition(
                getIconImage().getX(Align.center),
                getIconImage().getY(Align.bottom) + ScaleHelper.scale(4),
                Align.bottom
        );
        addActor(countView);
        countView.setStarsCount(1);
    }

    // Protected methods

    @Override
    protected void updateView()
    {
        // When the achievement is cleared, the star count keeps its last value.
        super.updateView();
        if (getAchievement() != null)
        {
            countView.setStarsCount(getAchievement().getLevel());
        }
    }
}
