/*
 * Fortune chest alert that keeps the mine chest alert's behaviour but supplies a CommonChest
 * animation. The animation type follows what the chest holds, and each tap on it sets the TAP
 * animation.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

public class AlertChestFortuneController extends AlertChestMineController {

    public AlertChestFortuneController(AlertContainerController alertContainer, AssetManager assetManager) {
        super(alertContainer, assetManager);
    }

    @Override
    protected BaseChestSpine createChestSpine() {
        // Priority is crystals, then a minerals pack, then gold; e.g. a chest holding both
        // crystals and minerals shows as CRYSTALS.
        CommonChest.Type chestType;
        if (!chest.getCrystals().isZero()) {
            chestType = CommonChest.Type.CRYSTALS;
        } else if (chest.getMineralsPack() != null) {
            chestType = CommonChest.Type.MINERALS;
        } else {
            chestType = CommonChest.Type.GOLD;
        }
        final CommonChest chestSpine = new CommonChest(getAssetManager(), chestType);
        chestSpine.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Each click switches the chest to its TAP animation.
                chestSpine.setAnimation(BaseChestSpine.Kind.TAP);
            }
        });
        return chestSpine;
    }
}
