/*
 * Scrollable column that shows a tower as a base controller followed by one FloorView per floor,
 * rebuilt on every setTower call. The group is bottom-aligned and reversed, so the base sits
 * lowest and floors stack above it.
 */
package com.torromex.mtg.view.tower;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.mtg.controller.TowerBaseController;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Floor;
import com.torromex.mtg.model.tower.Tower;

public class TowerView extends ScrollPane {
    private static final float WIDTH = 320;
    private static final float HEIGHT = 742;

    private Tower tower;

    private VerticalGroup floorsGroup;
    private Runnable placeAction;

    private IScaleHelper scaleHelper;

    public TowerView() {
        super(null);
        MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        floorsGroup = new VerticalGroup();
        floorsGroup.bottom();
        // Leaves room above the top floor to scroll past it.
        floorsGroup.padTop(scaleHelper.scale(350));
        floorsGroup.reverse(true);
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        this.setWidget(floorsGroup);
        this.setupOverscroll(scaleHelper.scale(200),
                scaleHelper.scale(500), scaleHelper.scale(750));
    }

    public void setPlaceAction(Runnable placeAction) {
        this.placeAction = placeAction;
    }

    public void setTower(Tower tower) {
        // Old floors are removed even for a null tower, leaving the pane empty.
        floorsGroup.clearChildren();
        this.tower = tower;
        if (tower == null) {
            return;
        }
        TowerBaseController towerBaseController = new TowerBaseController();
        towerBaseController.refresh(tower);
        floorsGroup.addActor(towerBaseController);

        for (Floor floor : tower.getFloors()) {
            floorsGroup.addActor(new FloorView(floor));
        }
        floorsGroup.layout();
        this.layout();
        // Both layouts run first so the scroll extent is known; 1 scrolls to the bottom, where the
        // base sits.
        setScrollPercentY(1);
    }
}
