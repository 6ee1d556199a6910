/*
 * Base tab panel: a scene2d Group sized at construction, whose empty dispose lets subclasses
 * release what they own.
 */
package com.torromex.digga.controller.actors.information.tabControllers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public class InfoTabController extends Group implements Disposable {
    public InfoTabController(float width, float height) {
        setSize(width, height);
    }

    @Override
    public void dispose() {
    }
}
