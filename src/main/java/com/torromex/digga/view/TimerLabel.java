/*
 * A gray, centred label that on every act re-centres itself on the middle of its parent's top
 * edge. It also shows the game state's recipe discount time left, scaled by 1000 and formatted by
 * DateUtils as an hours-minutes-seconds string.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;

public class TimerLabel extends Label {

    public TimerLabel() {
        super(null, new LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.GRAY));
        setFontScale(ScaleHelper.scaleFont(14));
        setAlignment(Align.center);
        pack();
    }


    /**
     * Placing the label as soon as it is attached puts it in position before its first act; act
     * repeats the placement so it follows later parent resizes.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            setPosition(parent.getWidth() / 2, parent.getHeight(), Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (getParent() != null){
            setPosition(getParent().getWidth() / 2, getParent().getHeight(), Align.center);
        }

        // The time left is multiplied by 1000 before the long cast, so anything finer than a
        // thousandth is dropped; for example, 1.5 becomes 1500.
        setText(DateUtils.diffFromZero((long)(CoreManager.getInstance().getGameManager().getState().getRecipeDiscountTimeLeft() * 1000))
                .toHMSString());
    }
}
