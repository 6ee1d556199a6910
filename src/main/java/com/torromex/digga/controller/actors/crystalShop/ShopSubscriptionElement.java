/*
 * Decorates a ProSubscriptionElement with a girl image and drill artwork above it, and responds
 * when the element's chosen subscription kind changes. An anonymous subclass forwards onKindChange
 * to this class. That swaps the small drill to the region for the new kind and flashes a large
 * copy that fades out. Advantage and test-period display are switched on unless the current
 * subscription kind is MAGIC_PLUS.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.utils.delegates.Action;

public class ShopSubscriptionElement extends Group {

    private Image drill;
    private Image bigDrill;
    /**
     * Anonymous subclass whose onKindChange keeps its own behaviour and then updates this group's
     * drill images.
     */
    private ProSubscriptionElement subscriptionElement;
    private TextureAtlas atlas;


    public ShopSubscriptionElement(AssetManager assetManager, Action<ShopItem> onBuyCompleted) {
        super();

        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        subscriptionElement = new ProSubscriptionElement(assetManager, onBuyCompleted, true) {
            @Override
            public void onKindChange() {
                super.onKindChange();
                ShopSubscriptionElement.this.onKindChange();
            }
        };
        // Users already on MAGIC_PLUS do not get the advantage and test-period sections.
        if(CoreManager.getInstance().getShopManager().getState().getSubscription().getKind() != ProSubscription.Kind.MAGIC_PLUS) {
            subscriptionElement.setAdvantageEnabled(true);
            subscriptionElement.setTestPeriodEnabled(true);
        }

        // 200 design units above the subscription element are kept for the girl and drill artwork.
        setSize(ScaleHelper.scale(432), subscriptionElement.getHeight() + ScaleHelper.scale(200));

        addActor(subscriptionElement);
        subscriptionElement.setPosition(getWidth() / 2f, 0, Align.bottom);

        // Girl
        Image girl = new Image(atlas.findRegion("subs_girl"));
        ScaleHelper.setSize(girl, 360, 340);
        girl.setPosition(getWidth() / 2f + ScaleHelper.scale(44), subscriptionElement.getTop() - ScaleHelper.scale(106), Align.bottom);
        addActor(girl);

        // Sent to the back so the girl is drawn behind the subscription element and the drills.
        girl.toBack();


        // Drill
        drill = new Image();
        ScaleHelper.setSize(drill, 150, 166);
        drill.setRotation(10);
        addActor(drill);
        drill.setPosition(getWidth() / 2f + ScaleHelper.scale(30), getHeight() - ScaleHelper.scale(26), Align.topRight);

        // Set first drill
        drill.setDrawable(new TextureRegionDrawable(atlas.findRegion("dr-1b")));
        // Set appropriate drill drawable
        drill.setDrawable(new TextureRegionDrawable(atlas.findRegion(String.format("dr-%sb", subscriptionElement.getChosenKind().byteValue))));

        // Drill for interpolation
        bigDrill = new Image();
        ScaleHelper.setSize(bigDrill, 253, 280);
        bigDrill.setPosition(getWidth() / 2f, subscriptionElement.getTop() - ScaleHelper.scale(26), Align.top);
        // The fading overlay covers the subscription element and must not catch its taps.
        bigDrill.setTouchable(Touchable.disabled);
        addActor(bigDrill);
    }

    private void onKindChange() {
        // Guards against calls that come before the constructor has assigned the subscription
        // element and the small drill.
        if(subscriptionElement != null && drill != null) {
            TextureRegionDrawable drillC = new TextureRegionDrawable(atlas.findRegion(String.format("dr-%sb", subscriptionElement.getChosenKind().byteValue)));

            drill.setDrawable(drillC);

            // Clears a fade that is still running so that a quick second change starts again from
            // full opacity.
            if(bigDrill.hasActions()) {
                bigDrill.clearActions();
            }
            bigDrill.setDrawable(drillC);
            // fadeOut leaves alpha at 0, so it is reset to 1 before each new flash.
            bigDrill.getColor().a = 1f;
            bigDrill.setVisible(true);

            // exp5In keeps the large drill almost opaque at first, then drops quickly to invisible
            // within 0.7 seconds.
            bigDrill.addAction(Actions.fadeOut(0.7f, Interpolation.exp5In));
        }
    }
}
