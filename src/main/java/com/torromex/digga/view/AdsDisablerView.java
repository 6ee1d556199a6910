/*
 * Shows a 173x173 anti-ad logo tilted by 10 degrees, with an invisible 60x60 click area centred on
 * it. A click on that area asks the shared CoreManager's alert manager to show the subscriber
 * ads-disabler alert. Touches elsewhere on the logo trigger nothing in this view.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;

public class AdsDisablerView extends Group {

    public AdsDisablerView(AssetManager assetManager) {
        ScaleHelper.setSize(this, 173, 173);

        Image adDisableLogo = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "shop_antiad_logo"));
        // Rotating about a centre origin keeps the tilted logo centred in the square group.
        adDisableLogo.setOrigin(Align.center);
        adDisableLogo.setSize(getWidth(), getHeight());
        adDisableLogo.setRotation(10);
        addActor(adDisableLogo);

        // A plain Actor draws nothing, so it serves only as a hit area. It is added after the
        // logo, so it lies above the logo for hit testing.
        Actor clickArea = new Actor();
        ScaleHelper.setSize(clickArea, 60, 60);
        clickArea.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(clickArea);

        clickArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showSubscriberAdsDisablerAlert();
            }
        });
    }
}
