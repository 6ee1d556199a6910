/*
 * Builds a placeholder panel for a locked feature: a tinted background with a tiled top border, a
 * title, a kilometer plate with a lock caption, a description, and three mock cards drawn from
 * nine-patch shapes. The constructor lays everything out once from the default sprite atlas.
 * Afterwards setCustomMessage or setKmMessage replaces the texts. setKmMessage also builds a
 * centred row of digit counters for the kilometer value from ten shared digit regions, and
 * setCustomMessage removes that row. Each setter re-packs its labels and re-centres them at the
 * constructor's anchors, so the layout holds for text of any length.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.kilometerCounter.GoldCounterNumeric;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Stack;

public class SoonPanelController extends Group {
    private static final int CARDS_COUNT = 3;
    private static final int CAP_ITEMS_COUNT = 5;
    private static final Color CARD_BG_COLOR = new Color(0x695542FF);
    private static final Color CARD_ITEM_COLOR = new Color(0x624E3DFF);

    private Label title;
    private Label description;
    private Label lockLabel;
    private Group digitsGroup;

    /**
     * Ten regions indexed by digit value, shared by every digit counter built in setKmMessage.
     */
    private TextureRegion[] digitRegions;

    public SoonPanelController(float width, float height, AssetManager assetManager) {
        setSize(width, height);

        createViews((TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()));
    }

    public void setCustomMessage(String titleValue, String descriptionValue, String lockMess) {
        // Removes any kilometer digits so only the custom texts remain.
        if (digitsGroup != null) {
            digitsGroup.remove();
            digitsGroup = null;
        }
        title.setText(titleValue);
        title.pack();
        title.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(18), Align.top);

        description.setText(descriptionValue);
        description.pack();
        description.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(158), Align.top);

        lockLabel.setText(lockMess);
        lockLabel.pack();
        // lockLabel lives inside the kilometer plate, so it is centred within its parent, 12
        // scaled units below the plate's top.
        lockLabel.setPosition(lockLabel.getParent().getWidth() / 2, lockLabel.getParent().getHeight() - ScaleHelper.scale(12), Align.top);
    }

    public void setKmMessage(long kilometers, String titleValue, String kmToDescription) {
        title.setText(titleValue);
        title.pack();
        title.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(18), Align.top);

        // kmToDescription is used as a String.format pattern with the kilometer count as its only
        // argument.
        description.setText(String.format(kmToDescription, kilometers));
        description.pack();
        description.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(158), Align.top);

        lockLabel.setText(LocalizationManager.get("PET_LOCK_KILOMETER"));
        lockLabel.pack();
        lockLabel.setPosition(lockLabel.getParent().getWidth() / 2, lockLabel.getParent().getHeight() - ScaleHelper.scale(12), Align.top);

        // Digits come out least significant first, so a stack reverses them: 507 pushes 7, 0, 5
        // and pops 5, 0, 7. Zero or a negative value yields no digits and an empty row.
        Stack<GoldCounterNumeric> digits = new Stack<>();
        long tmpKm = kilometers;
        while (tmpKm > 0) {
            int digit = (int) (tmpKm % 10);
            tmpKm /= 10;
            GoldCounterNumeric digitImage = new GoldCounterNumeric(digitRegions);
            digitImage.showDigit(digit);
            digits.push(digitImage);
        }

        // A new digit group is added on every call; the previous one is removed from the panel first.
        if (digitsGroup != null) {
            digitsGroup.remove();
        }
        Group group = new Group();
        digitsGroup = group;
        addActor(group);
        group.setHeight(ScaleHelper.scale(34));

        // A new group has width 0, so the first digit starts at x 0 and each later one at the
        // previous digit's right edge.
        float x = group.getWidth();
        while (!digits.empty()) {
            GoldCounterNumeric digitImage = digits.pop();
            digitImage.setPosition(x, 0);
            group.addActor(digitImage);
            x = digitImage.getRight();
        }
        // Setting the width to the total digit span lets the top-centre anchor centre the row, 62
        // scaled units below the panel top.
        group.setWidth(x);
        group.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(62), Align.top);
    }

    private void createViews(TextureAtlas atlas) {
        //--------------------background---------
        createBackground(atlas);
        //-----------------------------description-----------------------
        createDescription(atlas);

        //-----------------------------digits-----------------------------
        createDigits(atlas);

        //-----------------------------------------------------------------------------
        //cards
        createCards(atlas);
    }

    private void createBackground(TextureAtlas atlas) {
        // One white texture, tinted and stretched to fill the panel, gives the solid background.
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setColor(new Color(0x715C49FF));
        background.setFillParent(true);
        addActor(background);

        // TiledDrawable repeats the border region across the full panel width instead of
        // stretching it.
        TiledDrawable tiledDrawable = new TiledDrawable(atlas.findRegion("soon_top_border"));
        Image topBorder = new Image(tiledDrawable);
        topBorder.setSize(getWidth(), ScaleHelper.scale(4));
        topBorder.setPosition(0, getHeight() - ScaleHelper.scale(4), Align.topLeft);
        addActor(topBorder);
    }

    private void createDescription(TextureAtlas atlas) {
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        // The initial texts stay only until a setter is called; the title anchor 18 units below
        // the top matches the one the setters use.
        title = new Label("Коллекции", titleStyle);
        title.setAlignment(Align.center);
        title.setFontScale(ScaleHelper.scaleFont(25.0f));
        title.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(18), Align.top);
        addActor(title);


        Group kilometerGroup = new Group();
        ScaleHelper.setSize(kilometerGroup, 216f, 56f);
        Image kilometerImage = new Image(atlas.findRegion("pet_kilometer_plate"));
        kilometerImage.setFillParent(true);
        kilometerGroup.addActor(kilometerImage);

        // Shares the title's style and is added to the plate before positioning, so its position
        // is relative to the plate.
        lockLabel = new Label("КИЛОМЕТР", titleStyle);
        lockLabel.setAlignment(Align.center);
        kilometerGroup.addActor(lockLabel);
        lockLabel.setPosition(kilometerGroup.getWidth() / 2, kilometerGroup.getHeight() - ScaleHelper.scale(12), Align.top);
        kilometerGroup.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(102), Align.top);

        addActor(kilometerGroup);


        Label.LabelStyle descriptionStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF));
        description = new Label("Докопай до 50 километра, чтобы\n" +
                "открыть коллекции", descriptionStyle);
        description.setFontScale(ScaleHelper.scaleFont(12.0f));
        // Top alignment keeps the lines of a multi-line description flowing downward from the
        // shared anchor 158 units below the top.
        description.setAlignment(Align.top);
        description.pack();
        description.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(158), Align.top);
        addActor(description);
    }

    private void createDigits(TextureAtlas atlas) {
        digitRegions = new TextureRegion[10];
        for (int i = 0; i < digitRegions.length; i++) {
            // The indexed lookup fetches the region variant numbered i, so each array position
            // matches the digit it draws.
            digitRegions[i] = atlas.findRegion("gold_counter_digit", i);
        }
    }

    private void createCards(TextureAtlas atlas) {
        // Each nine-patch is scaled once and then shared by every card image below.
        NinePatch bgPatch = atlas.createPatch("rectangle_r8");
        bgPatch = TextureHelper.scaleNinePatch(bgPatch);
        NinePatch itemPatch = atlas.createPatch("rectangle_r5");
        itemPatch = TextureHelper.scaleNinePatch(itemPatch);
        for (int i = 0; i < CARDS_COUNT; i++) {
            Group group = new Group();
            ScaleHelper.setSize(group, 288f, 146f);
            // Card i's top sits 210 + 162*i scaled units below the panel top; with 146-unit cards
            // that leaves a 16-unit gap, so the third card (i = 2) starts 534 units down.
            group.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(210) - ScaleHelper.scale(162) * i, Align.top);
            addActor(group);
            Image bg = new Image(bgPatch);
            bg.setFillParent(true);
            bg.setColor(CARD_BG_COLOR);
            group.addActor(bg);


            // A large square sits in the card's top-left corner with 13- and 14-unit margins; two
            // stripes follow to its right.
            Actor firstCapItem = createCapItem(itemPatch);
            firstCapItem.setPosition(ScaleHelper.scale(13), group.getHeight() - ScaleHelper.scale(14), Align.topLeft);
            group.addActor(firstCapItem);

            Image stripe = new Image(itemPatch);
            stripe.setColor(CARD_ITEM_COLOR);
            ScaleHelper.setSize(stripe, 103f, 10f);
            // The shorter stripe sits 8 units right of the square, its top 10 units below the
            // square's top.
            stripe.setPosition(firstCapItem.getX(Align.right) + ScaleHelper.scale(8), firstCapItem.getY(Align.top) - ScaleHelper.scale(10), Align.topLeft);
            group.addActor(stripe);

            stripe = new Image(itemPatch);
            stripe.setColor(CARD_ITEM_COLOR);
            ScaleHelper.setSize(stripe, 163f, 10f);
            // The longer stripe shares that left edge, its bottom 10 units above the square's
            // bottom.
            stripe.setPosition(firstCapItem.getX(Align.right) + ScaleHelper.scale(8), firstCapItem.getY(Align.bottom) + ScaleHelper.scale(10), Align.bottomLeft);
            group.addActor(stripe);

            for (int capItem = 0; capItem < CAP_ITEMS_COUNT; capItem++) {
                Actor capItemImage = createCapItem(itemPatch);
                // Squares are 46 wide on a 54-unit step, so the five start at x 13, 67, 121, 175
                // and 229 (unscaled) and the last ends at 275, leaving a 13-unit margin on the
                // 288-wide card.
                capItemImage.setPosition(ScaleHelper.scale(13) + ScaleHelper.scale(54) * capItem, ScaleHelper.scale(14), Align.bottomLeft);
                group.addActor(capItemImage);
            }

            Image line = new Image(TextureHelper.singleWhiteTexture());
            line.setColor(CARD_ITEM_COLOR);
            // Width minus 26 leaves a 13-unit margin on each side, matching the squares; the
            // 2-unit line is centred in the card.
            line.setSize(group.getWidth() - ScaleHelper.scale(26), ScaleHelper.scale(2));
            line.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);

            group.addActor(line);
        }
    }

    /**
     * Builds one 46x46 square from the shared patch, tinted with the item colour.
     */
    private Actor createCapItem(NinePatch itemPatch) {
        Actor img = new Image(itemPatch);
        ScaleHelper.setSize(img, 46f, 46f);
        img.setColor(CARD_ITEM_COLOR);
        return img;
    }
}
