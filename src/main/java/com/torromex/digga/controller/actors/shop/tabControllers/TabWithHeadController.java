/*
 * Shop tab that keeps a header strip at its top. The content sits in a ScissorGroup anchored at
 * the bottom-left, whose height is the tab height minus a scaled 72 units; subclasses reach it
 * through getContainer.
 */
package com.torromex.digga.controller.actors.shop.tabControllers;

import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

/**
 * Base class for tabs that keep a header area above their content container
 */
public abstract class TabWithHeadController extends ShopTabController {

    private static final float BASE_OFFSET = 72;

    private ScissorGroup container;

    protected TabWithHeadController(float width, float height) {
        container = new ScissorGroup();
        setSize(width, height);
        container.setSize(width, height - ScaleHelper.scale(BASE_OFFSET));
        container.setPosition(0, 0);
        addActor(container);
    }

    protected ScissorGroup getContainer() {
        return container;
    }
}
