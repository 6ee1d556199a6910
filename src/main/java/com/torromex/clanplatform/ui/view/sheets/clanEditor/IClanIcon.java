/*
 * Shared contract for clan icon views: the actor to show, width-driven sizing, and disposal.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

public interface IClanIcon extends Disposable {

    Actor getActor();

    void setIconPrefSize(float width, float height);
}
