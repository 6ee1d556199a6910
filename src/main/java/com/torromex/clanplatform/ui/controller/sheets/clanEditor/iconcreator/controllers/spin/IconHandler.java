/*
 * Turns spin clicks into a new icon index and hands that index and its texture to a callback. It
 * keeps no index of its own: each step starts from the model's default symbol index, so repeated
 * clicks move further only when that index changes between them.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.utils.delegates.Action2;
import com.torromex.utils.delegates.DelegateHelper;

public class IconHandler implements SpinEventHandler {
    private ClanIcon model;

    private TextureRegion[] icons;
    private Action2<Integer, TextureRegion> callback;

    public IconHandler(ClanIcon model,
                       TextureRegion[] icons,
                       Action2<Integer, TextureRegion> callback) {
        this.model = model;
        this.icons = icons;
        this.callback = callback;
    }

    @Override
    public void increased() {
        if (!canHandle()) {
            return;
        }

        // Modulo wraps forward: with five icons, index 4 becomes 0.
        notifyListener((model.getDefaultSymbolIndex() + 1) % icons.length);
    }

    @Override
    public void decreased() {
        if (!canHandle()) {
            return;
        }

        int index = model.getDefaultSymbolIndex() -1;
        if (index < 0) {
            index = icons.length - 1;
        }
        notifyListener(index);

    }

    /**
     * With a null or empty icon array, both directions do nothing.
     */
    private boolean canHandle() {
        if (icons == null) {
            return false;
        }

        return  icons.length != 0;
    }

    private void notifyListener(int index) {
        DelegateHelper.invoke(callback, index, icons[index]);
    }
}
