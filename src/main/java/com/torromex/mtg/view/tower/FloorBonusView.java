/*
 * Shows the reward badge for a tower floor bonus. The badge is a tinted nine-patch background with
 * an icon and, for premium bonuses, a formatted value label. The constructor builds the child
 * actors, and setFloorBonus then fills them in. resize sets the view's height from the number of
 * floors still missing below the bonus level. updatePositions then centres the badge in the top
 * floor-height band of that height. Both read the tower state and scale helper from the platform
 * singleton.
 */
package com.torromex.mtg.view.tower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.FloorBonus;

public class FloorBonusView extends Group {

    /**
     * Unscaled design sizes; every use passes them through the scale helper.
     */
    private static final float WIDTH = 312f;
    private static final float FLOOR_HEIGHT = 70f;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private TextureAtlas atlas;
    private FontManager fontManager;

    private Group bonusGroup;
    private FloorBonus floorBonus;

    private Image backgroundImage;
    private Image bonusImage;
    private Label bonusValueLabel;

    private static final boolean ON_DEBUG = false;

    public FloorBonusView()
    {
        ResourceManager resourceManager = MTGPlatform.getInstance()
                .getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        fontManager = resourceManager.getFontManager();
        atlas = textureHelper.getMtgAtlas();
        scaleHelper.setSize(this, WIDTH, FLOOR_HEIGHT);
        createViews();
    }

    public void setFloorBonus(FloorBonus floorBonus)
    {
        this.floorBonus = floorBonus;
        // A bonus type other than PREMIUM or COINS leaves the drawable null, so the icon is
        // cleared and the label keeps whatever visibility it had before.
        TextureRegionDrawable drawable = null;

        if(floorBonus.getType() == FloorBonus.BonusType.PREMIUM)
        {
            drawable = new TextureRegionDrawable(atlas.findRegion(
                    "mtg_floor_reward_premium_icon"));
            bonusValueLabel.setVisible(true);
        }
        else if(floorBonus.getType() == FloorBonus.BonusType.COINS)
        {
            drawable = new TextureRegionDrawable(atlas.findRegion(
                    "mtg_floor_reward_coins_icon"));
            bonusValueLabel.setVisible(false);
        }

        bonusImage.setDrawable(drawable);

        // The text is set even when the label is hidden. updatePositions reads the label's width
        // only when it is visible, so hidden text does not affect the layout.
        bonusValueLabel.setText(MTGPlatform.getInstance().getGameConnector()
                .prettyFormatNumber(floorBonus.getBonus()));
        bonusValueLabel.pack();

        // resize must run first because updatePositions reads getHeight() to find the top band.
        resize();
        updatePositions();
    }

    private void updatePositions()
    {
        // Centre of the topmost floor band. For example, a height of 210 with a scaled floor of 70
        // gives a centerY of 175.
        float centerY = getHeight() - scaleHelper.scale(FLOOR_HEIGHT) / 2f;
        float centerX = getWidth() / 2f;

        float resultWidth;

        backgroundImage.setFillParent(true);

        if(bonusValueLabel.isVisible())
        {
            // Label, a 4-unit gap, the icon, and padding on both sides. At scale 1, a 50-wide
            // label and 22-wide icon give 50 + 4 + 22 + 26 = 102.
            resultWidth = bonusValueLabel.getWidth() + scaleHelper.scale(
                    4) + bonusImage.getWidth() + scaleHelper.scale(
                    PADDING) * 2;
            bonusGroup.setSize(resultWidth, 40f);
            bonusGroup.setPosition(centerX, centerY, Align.center);
            backgroundImage.setSize(bonusGroup.getWidth(),
                    bonusGroup.getHeight());
            // The icon's right edge sits one padding in from the right, and the label's left edge
            // one padding in from the left, so the value reads before the icon.
            bonusImage.setPosition(bonusGroup.getWidth() - scaleHelper.scale(
                    PADDING), bonusGroup.getHeight() / 2f, Align.right);
            bonusValueLabel.setPosition(scaleHelper.scale(PADDING),
                    bonusGroup.getHeight() / 2f, Align.left);
        }
        else
        {
            // Coins show only the icon plus padding on each side: 22 + 26 = 48 at scale 1.
            resultWidth = bonusImage.getWidth() + scaleHelper.scale(
                    PADDING) * 2;
            bonusGroup.setSize(resultWidth, 40f);
            bonusGroup.setPosition(centerX, centerY, Align.center);
            backgroundImage.setSize(bonusGroup.getWidth(),
                    bonusGroup.getHeight());
            bonusImage.setPosition(bonusGroup.getWidth() / 2f,
                    bonusGroup.getHeight() / 2f, Align.center);
        }
    }

    /**
     * Static, so it is usable in updatePositions even though it is declared further down.
     */
    private static final int PADDING = 13;

    private void resize()
    {
        int floorsCount = MTGPlatform.getInstance()
                .getTowerManager().getState().getTower().getFloors().size();
        // For example, a bonus at level 8 with 5 built floors gives a delta of 3, which is three
        // floor heights. A level at or below the floor count gives a height of zero or less.
        int delta = floorBonus.getLevel() - floorsCount;
        setHeight(delta * scaleHelper.scale(FLOOR_HEIGHT));
    }

    private void createViews()
    {
        bonusGroup = new Group();

        backgroundImage = new Image(atlas.createPatch("floor_bonus_reward_bg"));
        // The colour int is RGBA8888.
        backgroundImage.setColor(new Color(0xE3D39CFF));
        backgroundImage.setScaling(Scaling.stretchX);

        bonusGroup.addActor(backgroundImage);

        bonusImage = new Image();
        scaleHelper.setSize(bonusImage, 22f, 22f);
        bonusImage.setScaling(Scaling.fit);

        bonusGroup.addActor(bonusImage);

        // The label starts with no text. setFloorBonus supplies the text and re-packs the label.
        bonusValueLabel = new Label(null, new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0x4A4646FF)));
        bonusValueLabel.setFontScale(scaleHelper.scaleFont(20f));
        bonusValueLabel.pack();

        bonusGroup.addActor(bonusValueLabel);

        addActor(bonusGroup);
    }
}
