/*
 * Wraps a clan icon view in a fixed 204 by 204 scaled group and keeps it centred, shifted 6 scaled
 * units right. The centring can be rerun whenever the icon view has to come back into this group.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconBuilder;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconView;

class ClanCreatorIconView extends Group {
    private IScaleHelper scaleHelper;
    private ClanIconView iconView;

    ClanCreatorIconView(IScaleHelper scaleHelper, ClanIcon clanIcon){
        this.scaleHelper = scaleHelper;
        // The size must be set before initView, because the centring reads getWidth and getHeight.
        scaleHelper.setSize(this, 204f, 204f);

        initView(clanIcon, scaleHelper);
    }

    ClanIconView getIconView(){
        return iconView;
    }

    private void initView(ClanIcon clanIcon, IScaleHelper scaleHelper) {
        iconView = new ClanIconBuilder(scaleHelper).build(clanIcon);
        iconView.setSize(iconView.getPrefWidth(), iconView.getPrefHeight());
        resetIconViewPositionAndParent();
    }

    void resetIconViewPositionAndParent() {
        // With an identity scale the centre lands at (108, 102). addActor also detaches the icon
        // view from any other parent it was given.
        final float centredX = getWidth()/2 + scaleHelper.scale(6);
        final float centredY = getHeight()/2;
        iconView.setPosition(centredX, centredY, Align.center);
        addActor(iconView);
    }
}
