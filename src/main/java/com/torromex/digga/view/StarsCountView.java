/*
 * Displays a star count on a 56x20 background badge in one of two forms: up to three stars are
 * drawn as individual star images at fixed positions, and larger counts are drawn as a digits
 * label followed by a single star. The constructor builds both forms once and stacks them over the
 * background. setStarsCount only moves, shows or hides the existing actors and sets the label
 * text. Neither form is hidden until setStarsCount is first called.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class StarsCountView extends Group {

    /**
     * Threshold between the two forms and also the number of star images allocated, so each
     * position table below may hold at most this many entries.
     */
    private static final int NOT_MANY_MAX_STARS_COUNT = 3;
    /**
     * Star centres in unscaled units, applied through ScaleHelper.setPosition with Align.center;
     * the three-star layout spaces stars 13 units apart around x 28, the horizontal middle of the
     * 56-unit-wide view.
     */
    private static final Vector2[] ONE_STAR_POSITIONS = {
            new Vector2(28f, 12f)
    };
    private static final Vector2[] TWO_STAR_POSITIONS = {
            new Vector2(20f, 12f), new Vector2(34f, 12f)
    };
    private static final Vector2[] THREE_STAR_POSITIONS = {
            new Vector2(15f, 12f), new Vector2(28f, 12f), new Vector2(41f, 12f)
    };

    private Group notManyStarsGroup;
    private Image[] notManyStarsImages;
    private Table manyStarsTable;
    private Label manyStarsLabel;

    public StarsCountView(AssetManager assetManager) {
        // The size must be set before the children are built because createNotManyStars copies
        // this view's width and height into its group.
        ScaleHelper.setSize(this, 56, 20);

        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // The background fills the view and is added first, so it is drawn beneath both star
        // forms.
        Image bg = new Image(defaultAtlas.findRegion("stars_level_bg"));
        bg.setFillParent(true);
        addActor(bg);

        // The same region is shared by the individual stars and by the star beside the number.
        TextureRegion starTexture = defaultAtlas.findRegion("level_star");
        createNotManyStars(starTexture);
        createManyStars(starTexture);
    }

    /**
     * The star images are allocated once here and never recreated; updateNotManyStarsPositions
     * only shows, hides and moves them.
     */
    private void createNotManyStars(TextureRegion starTexture) {
        notManyStarsGroup = new Group();
        notManyStarsGroup.setSize(getWidth(), getHeight());
        notManyStarsImages = new Image[NOT_MANY_MAX_STARS_COUNT];
        for (int i = 0; i < notManyStarsImages.length; i++) {
            notManyStarsImages[i] = new Image(starTexture);
            ScaleHelper.setSize(notManyStarsImages[i], 12, 12);
            notManyStarsGroup.addActor(notManyStarsImages[i]);
        }
        addActor(notManyStarsGroup);
    }

    /**
     * Builds the large-count form: a centred table filling the view, holding the count label, a
     * 2-unit gap and one 12x12 star, with 2 units of bottom padding.
     */
    private void createManyStars(TextureRegion starTexture) {
        manyStarsTable = new Table();
        manyStarsTable.setFillParent(true);
        manyStarsTable.center();
        manyStarsTable.padBottom(ScaleHelper.scale(2));
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The label starts with no text and only receives one when setStarsCount gets a count
        // above three.
        manyStarsLabel = new Label(null, labelStyle);
        manyStarsLabel.setFontScale(ScaleHelper.scaleFont(10f));
        manyStarsTable.add(manyStarsLabel).padRight(ScaleHelper.scale(2));

        Image img = new Image(starTexture);
        ScaleHelper.setSize(img, 12, 12);
        // The explicit cell size makes the table lay out the star at the image's scaled size.
        manyStarsTable.add(img).size(img.getWidth(), img.getHeight());
        addActor(manyStarsTable);
    }

    /**
     * A negative count passes the first test but matches no case, so the small stars keep their
     * previous layout while their group is still shown. For example, count 5 sets the label to
     * "5", hides the star group and shows the table.
     */
    public void setStarsCount(int count) {
        if (count <= NOT_MANY_MAX_STARS_COUNT) {
            switch (count) {
                case 0: {
                    updateNotManyStarsPositions(null);
                    break;
                }
                case 1: {
                    updateNotManyStarsPositions(ONE_STAR_POSITIONS);
                    break;
                }
                case 2: {
                    updateNotManyStarsPositions(TWO_STAR_POSITIONS);
                    break;
                }
                case 3: {
                    updateNotManyStarsPositions(THREE_STAR_POSITIONS);
                    break;
                }
            }
        } else {
            manyStarsLabel.setText(Integer.toString(count));
        }

        // Visibility is set after the switch, and the table's state is derived from the group's,
        // so exactly one form is shown for any count.
        notManyStarsGroup.setVisible(count <= NOT_MANY_MAX_STARS_COUNT);
        manyStarsTable.setVisible(!notManyStarsGroup.isVisible());
    }

    /**
     * Image i is shown and centred on positions[i] when the array has an entry for that index, and
     * hidden otherwise; null hides all of them. With TWO_STAR_POSITIONS, images 0 and 1 are shown
     * and image 2 is hidden.
     */
    private void updateNotManyStarsPositions(Vector2[] positions) {
        for (int i = 0; i < notManyStarsImages.length; i++) {
            if (positions == null || positions.length <= i) {
                notManyStarsImages[i].setVisible(false);
            } else {
                notManyStarsImages[i].setVisible(true);
                ScaleHelper.setPosition(notManyStarsImages[i], positions[i].x, positions[i].y, Align.center);
            }
        }
    }
}
