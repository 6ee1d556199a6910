/*
 * Builds a scrolling warning strip: two copies of the same repeated word sit end to end and move
 * left at a fixed speed. When a copy has left past the left edge, it is placed after the other
 * one, so the text loops without a gap. The repeated text is built once and kept in a static field
 * shared by every instance.
 */
package com.torromex.clanplatform.ui.view.sheets.takeResources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class NewResourceWarningItem extends Group {
    private static final float MOVE_SPEED = 20;
    private static final float OFFSET = 8;
    private static final String SEPARATOR_BETWEEN_WORD = "  ";

    private static final int LABELS_COUNT = 2;
    private static final Color LABEL_COLOR = new Color(0xDE7954FF);

    private static final int WORDS_IN_LABEL_COUNT = 9;
    /**
     * Static cache. The first instance's localisation helper fixes the text for all later
     * instances.
     */
    private static String CREATED_TEXT = null;

    private Label[] labels;
    private float moveSpeed;

    public NewResourceWarningItem(IScaleHelper scaleHelper, IL10nHelper l10nHelper, float width) {
        setWidth(width);
        // Scroll speed in scaled units per second.
        moveSpeed = scaleHelper.scale(MOVE_SPEED);

        checkText(l10nHelper);

        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        labels = new Label[LABELS_COUNT];

        for(int i = 0; i < LABELS_COUNT; i++) {
            labels[i] = new Label(CREATED_TEXT, style);
            labels[i].setFontScale(scaleHelper.scaleFont(12));
            labels[i].pack();
            labels[i].setColor(LABEL_COLOR);

            if(i == 0) {
                // For now the group's height is the label height plus OFFSET. This puts each
                // label's top at that height and its bottom OFFSET units up. The last line of the
                // constructor then shrinks the group to the label height, so the labels reach
                // OFFSET units above the group's top.
                setHeight(labels[i].getHeight() + scaleHelper.scale(OFFSET));
            } else {
                // The second label starts exactly where the first one ends.
                labels[i].setX(labels[i - 1].getX(Align.right));
            }

            labels[i].setPosition(labels[i].getX(), getHeight(), Align.topLeft);

            addActor(labels[i]);
        }

        setHeight(labels[0].getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        for(int i = 0; i < LABELS_COUNT; i++) {
            Label label = labels[i];

            // The shift depends on the frame time. With a scaled speed of 20 and a delta of 0.5,
            // the label moves 10 units left.
            label.setX(label.getX() - moveSpeed * delta);

            // once a label has fully scrolled out, put it behind the other one
            if(label.getX(Align.right) <= 0) {
                // Index 0 wraps to the last label, so with two labels each one places itself after
                // the other.
                int prevLabelIndex = (i - 1 >= 0) ? i - 1 : LABELS_COUNT - 1;
                label.setX(labels[prevLabelIndex].getX(Align.right));
            }
        }
    }

    private void checkText(IL10nHelper l10nHelper) {
        if(CREATED_TEXT != null) {
            return;
        }

        // The divider word is repeated nine times, each copy followed by two spaces, so the text
        // ends with a separator.
        String word = l10nHelper.get("CLANS_FEED_NEW_DIVIDER");

        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < WORDS_IN_LABEL_COUNT; i++) {

            builder
                .append(word)
                .append(SEPARATOR_BETWEEN_WORD);
        }

        CREATED_TEXT = builder.toString();
    }
}
