/*
 * Draws a horizontally scrolling ticker line that marks where unseen feed entries begin. Two
 * copies of one long repeated caption sit end to end. Each frame, act shifts both left at a scaled
 * speed, and as soon as one leaves the left edge it is re-attached after the other, so the text
 * appears endless. The caption string is built once and cached in a static field that every
 * instance shares.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class NewEntriesDivider extends Group {

    private static final Color LABEL_COLOR = new Color(0x59CC76FF);

    /**
     * act's wrap-around pairs label 0 with label 1 and back again, so this count must stay 2.
     */
    private static final int LABELS_COUNT = 2;
    private static final String SEPARATOR_BETWEEN_WORD = "  ";
    /**
     * One label holds the localized word 11 times, each copy followed by two spaces.
     */
    private static final int WORDS_IN_LABEL_COUNT = 11;

    /**
     * Static cache filled by the first constructor. Every later divider reuses it without asking
     * the localization helper again.
     */
    private static String CREATED_TEXT = null;
    private static final float OFFSET = 8f;
    private static final float MOVE_SPEED = 20.0f;

    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;

    private float moveSpeed;

    private Label[] labels;

    public NewEntriesDivider(float width)
    {
        setWidth(width);

        scaleHelper = ClansCore.getInstance().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getL10nHelper();

        // Speed in scaled units per second, multiplied by the frame delta in act. At a scale
        // factor of 1 and a delta of 0.05, each label moves 1 unit per frame.
        moveSpeed = scaleHelper.scale(MOVE_SPEED);

        checkText(l10nHelper);

        Label.LabelStyle style = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE
        );

        labels = new Label[LABELS_COUNT];

        for (int i = 0; i < LABELS_COUNT; i++) {
            labels[i] = new Label(CREATED_TEXT, style);
            labels[i].setFontScale(scaleHelper.scaleFont(12));
            labels[i].pack();

            labels[i].setColor(LABEL_COLOR);

            if (i != 0) {
                // The second label starts where the first one ends, so together they span twice
                // one caption's width.
                labels[i].setX(labels[i - 1].getX(Align.right));
            } else {
                labels[i].setX(0);
            }

            // getHeight is still 0 here, so this sets only a starting y. act recenters both labels
            // vertically on their first frame.
            labels[i].setPosition(labels[i].getX(), getHeight(), Align.topLeft);
            addActor(labels[i]);
        }

        // The height is the label height plus an 8-unit scaled margin.
        setHeight(scaleHelper.scale(OFFSET) + labels[0].getHeight());
    }

    private void checkText(IL10nHelper l10nHelper) {
        if(CREATED_TEXT != null) return;

        String text = l10nHelper.get("CLANS_FEED_NEW_DIVIDER");

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < WORDS_IN_LABEL_COUNT; i++) {
            sb.append(text)
                    .append(SEPARATOR_BETWEEN_WORD);
        }

        CREATED_TEXT = sb.toString();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        for (int i = 0; i < LABELS_COUNT; i++) {

            labels[i].setPosition(labels[i].getX() - moveSpeed * delta, getHeight() / 2, Align.left);

            // Once a label has scrolled fully off the left edge, attach it behind the other one
            if (labels[i].getX(Align.right) <= 0) {
                // Label 0's partner is index 1 and label 1's partner is index 0.
                int previous = i - 1;

                if (previous < 0) {
                    previous = 1;
                }

                labels[i].setX(labels[previous].getX(Align.right));
            }
        }
    }
}
