/*
 * A text-only strip of the given width and 20 design units high that shows the localized RESTORE
 * caption centred. A tap anywhere in it passes the supplied Runnable to DelegateHelper.run.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.DelegateHelper;

public class RestoreButtonElement extends Group {
    private static final Color TEXT_COLOR = new Color(0xBDB4ACFF);
    private static final float FONT_SIZE = 14;

    public RestoreButtonElement(float width, Runnable restoreRequest) {
        super();

        setSize(width, ScaleHelper.scale(20));

        // Label
        Label.LabelStyle labelStyki = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TEXT_COLOR);
        Label label = new Label(LocalizationManager.get("RESTORE"), labelStyki);
        label.setFontScale(ScaleHelper.scaleFont(FONT_SIZE));
        label.pack();
        label.setAlignment(Align.center);
        // Centres the packed label in the strip's bounds.
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(label);

        // The listener sits on the group rather than the label, so the whole strip responds to
        // taps.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DelegateHelper.run(restoreRequest);
            }
        });
    }
}
