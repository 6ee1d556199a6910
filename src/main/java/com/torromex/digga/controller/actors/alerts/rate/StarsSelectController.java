/*
 * Draws a row of five clickable stars for the rating alert. Clicking star n shows stars 1 to n as
 * active and reports n to the owning AlertRateController. The constructor starts with zero active
 * stars and reports 0 as well, so the parent's button groups must already exist when this is
 * constructed.
 */
package com.torromex.digga.controller.actors.alerts.rate;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

class StarsSelectController extends Group {

    private final static int STAR_SIDE_SIZE = 38;
    private final static int STARS_COUNT = 5;

    private Image[] starImages = new Image[STARS_COUNT];
    private TextureRegionDrawable starActiveDrawable;
    private TextureRegionDrawable starInactiveDrawable;
    private AlertRateController parent;

    StarsSelectController(AlertRateController parent, AssetManager assetManager) {
        this.parent = parent;
        ScaleHelper.setSize(this, STARS_COUNT * STAR_SIDE_SIZE, STAR_SIDE_SIZE);
        createViews(assetManager);
        // Starts with every star inactive, which also triggers the parent callback with 0.
        onStarSelected(0);
    }

    private void onStarSelected(int starNumber){
        for (int j = 0; j < starImages.length; j++) {
            // For example, with starNumber 3, indices 0 to 2 get the active image and indices 3
            // and 4 the inactive one.
            starImages[j].setDrawable(j >= starNumber ? starInactiveDrawable : starActiveDrawable);
        }

        parent.onStarsSelected(starNumber);
    }

    private void createViews(AssetManager assetManager) {
        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        starActiveDrawable = new TextureRegionDrawable(alertAtlas.findRegion("alert_rate_star"));
        starInactiveDrawable = new TextureRegionDrawable(alertAtlas.findRegion("alert_rate_star_inactive"));

        for (int i = 0; i < starImages.length; i++) {
            starImages[i] = new Image();
            ScaleHelper.setSize(starImages[i], STAR_SIDE_SIZE, STAR_SIDE_SIZE);
            // Each star is offset by one scaled star width, so five stars exactly fill the group's
            // scaled width of five star sides.
            starImages[i].setX(i * ScaleHelper.scale(STAR_SIDE_SIZE));
            addActor(starImages[i]);

            // The one-based star count captured for this star's click listener.
            final int starNumber = i + 1;
            starImages[i].addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onStarSelected(starNumber);
                }
            });
        }
    }
}
