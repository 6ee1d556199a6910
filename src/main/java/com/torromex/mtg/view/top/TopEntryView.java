/*
 * Base row for the tower tops. The constructor sizes the row, adds a tinted background and three
 * empty labels, and subclasses fill them through setPlace, setTitle, setFloors and setIcon. Each
 * setter packs its label and positions it against the row size set in the constructor. The name
 * and the floor count share one x position and meet at the vertical middle, with the name above
 * and the count below.
 */
package com.torromex.mtg.view.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

/**
 * A row of the tower tops: place, icon, name and the tower's floors.
 */
abstract class TopEntryView extends Group {
    /**
     * Design units; scaleHelper turns these into screen units in the constructor and setters.
     */
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 72f;
    private static final float ICON_SIZE = 52f;

    protected final IScaleHelper scaleHelper;
    protected final ITextureHelper textureHelper;
    protected final IL10nHelper l10nHelper;

    private final Label placeLabel;
    private final Label nameLabel;
    private final Label floorsLabel;
    private Actor icon;

    TopEntryView() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        FontManager fontManager = resourceManager.getFontManager();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xF6EEDCFF));
        // The image sits at 0,0 and is 2 scaled units shorter than the row, so a thin strip at the
        // top of the row stays uncovered.
        background.setSize(getWidth(), getHeight() - scaleHelper.scale(2));
        addActor(background);

        placeLabel = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x967368FF)));
        placeLabel.setFontScale(scaleHelper.scaleFont(18));
        addActor(placeLabel);

        nameLabel = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x4A4646FF)));
        nameLabel.setFontScale(scaleHelper.scaleFont(16));
        addActor(nameLabel);

        floorsLabel = new Label(null, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0x967368FF)));
        floorsLabel.setFontScale(scaleHelper.scaleFont(12));
        addActor(floorsLabel);
    }

    protected void setPlace(long place) {
        // A place of 0 or below shows a question mark instead of a number.
        placeLabel.setText(place > 0 ? String.valueOf(place) : "?");
        placeLabel.pack();
        placeLabel.setPosition(scaleHelper.scale(28), getHeight() / 2f, Align.center);
    }

    protected void setTitle(String name) {
        nameLabel.setText(name);
        nameLabel.pack();
        // Align.bottomLeft puts the bottom edge of the name on the row's middle line, above the
        // floors label.
        nameLabel.setPosition(scaleHelper.scale(120), getHeight() / 2f, Align.bottomLeft);
    }

    protected void setFloors(int floors) {
        // The number is printed before the localized text, and the count is also passed to the
        // format call so the text can depend on it; 5 floors gives "5 " followed by the key's text
        // for 5.
        floorsLabel.setText(floors + " " + l10nHelper.format("MTG_TOWER_INFO_COUNTED_FLOORS", floors));
        floorsLabel.pack();
        // Align.topLeft with a 2-unit drop puts the top of the count just below the middle line,
        // leaving a small gap under the name.
        floorsLabel.setPosition(scaleHelper.scale(120), getHeight() / 2f - scaleHelper.scale(2), Align.topLeft);
    }

    /**
     * Replaces any earlier icon: the old actor is removed from the row first, so repeated calls
     * keep only one icon. Passing null just clears the old one.
     */
    protected void setIcon(Actor newIcon) {
        if (icon != null) {
            icon.remove();
        }
        icon = newIcon;
        if (icon != null) {
            icon.setSize(scaleHelper.scale(ICON_SIZE), scaleHelper.scale(ICON_SIZE));
            // Align.left puts the icon's left edge at x 56, centered vertically; at size 52 it
            // ends at 108, short of the text column at 120.
            icon.setPosition(scaleHelper.scale(56), getHeight() / 2f, Align.left);
            addActor(icon);
        }
    }
}
