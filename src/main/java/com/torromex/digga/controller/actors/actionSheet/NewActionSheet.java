/*
 * Builds and animates a bottom action sheet for a libGDX stage: a colored backing topped by a
 * trapeze image, a bold header, a wrapped description, one nine-patch button and a plain text
 * button. The Builder calls the private create methods, each of which replaces its child if one
 * exists. build() then runs pack() to stack whichever children are present from the bottom up and
 * fit the backing behind them. show() slides the sheet up from below. close(), reached from a
 * button click or a back press, unregisters the sheet, slides it down and removes it from its
 * parent.
 */
package com.torromex.digga.controller.actors.actionSheet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.backPress.IBackPressManager;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * Children are optional and held one per slot, so setting a slot twice keeps only the latest
 * actor.
 */
public class NewActionSheet extends Group implements BackPressListener {
    /**
     * Names of regions looked up in the atlas passed to the constructor.
     */
    private static final String APPLY_BUTTON = "rounded_button_bg";
    private static final String DISCARD_BUTTON = "rounded_red_shadow_btn";
    private static final String TRAPEZE_PATH = "white_trapeze";

    /**
     * Dark text color for the apply button; the discard button uses white on its red patch.
     */
    private static final Color APPLY_BUTTON_FONT_COLOR = new Color(0x404951FF);
    private static final Color DISCARD_BUTTON_FONT_COLOR = Color.WHITE;

    private Image topTrapeze, background;
    private Label headerLabel, descriptionLabel;
    private TextButton imageButton;
    private Group simpleTextButton;
    private TextureAtlas atlas;

    private Runnable backPressAction;
    private IBackPressManager backPressManager;

    /**
     * Remembered so pack() can rebuild the backing in the same color when backgroundColor() was
     * never called; the default is white.
     */
    private Color backgroundColor = Color.WHITE;
    private Color titleColor = Color.WHITE;
    private Color descriptionColor = Color.WHITE;
    private Color simpleTextButtonColor = Color.WHITE;


    /**
     * Only sets the size; all children are added later by the Builder.
     */
    public NewActionSheet(TextureAtlas atlas, float width, float height) {
        this.atlas = atlas;
        setSize(width, height);
    }

    /**
     * Replaces any previous backing and trapeze rather than stacking a second pair.
     */
    private void createBackground(Color backgroundColor) {
        this.backgroundColor = backgroundColor;

        if (topTrapeze != null) {
            topTrapeze.remove();
            topTrapeze = null;
        }

        if (background != null) {
            background.remove();
            background = null;
        }

        topTrapeze = new Image(atlas.findRegion(TRAPEZE_PATH));
        topTrapeze.setColor(new Color(backgroundColor));
        ScaleHelper.setSize(topTrapeze, 320, 80);
        // Provisional placement at the sheet's top; pack() moves the trapeze and resizes the
        // backing afterwards.
        topTrapeze.setPosition(getWidth() / 2f, getHeight(), Align.top);
        // Indices 0 and 1 keep the trapeze and backing drawn behind every other child, even when
        // this runs after the labels or buttons were added.
        addActorAt(0, topTrapeze);

        background = new Image(TextureHelper.fromColor(backgroundColor));
        // The backing reaches 7 scaled units into the trapeze so no gap shows between them.
        float height = getHeight() - topTrapeze.getHeight() + ScaleHelper.scale(7);
        background.setSize(ScaleHelper.scale(320), height);
        background.setPosition(getWidth() / 2f, 0, Align.bottom);
        addActorAt(1, background);
    }

    /**
     * The header color is kept in titleColor; any earlier header is removed first.
     */
    private void createHeader(String text, Color color) {
        this.titleColor = color;

        if (headerLabel != null) {
            headerLabel.remove();
            headerLabel = null;
        }

        Label.LabelStyle grayStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), titleColor);
        headerLabel = new Label(text, grayStyle);

        headerLabel.setFontScale(ScaleHelper.scaleFont(18));
        headerLabel.setWidth(ScaleHelper.scale(216));
        headerLabel.setAlignment(Align.left, Align.left);
        headerLabel.pack();
        addActor(headerLabel);
    }

    private void createDescription(String text, Color color) {
        this.descriptionColor = color;

        if (descriptionLabel != null) {
            descriptionLabel.remove();
            descriptionLabel = null;
        }

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), descriptionColor);

        descriptionLabel = new Label(text, labelStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(15));
        descriptionLabel.setWrap(true);
        descriptionLabel.pack();
        // Width is fixed after pack() so the preferred height on the next line counts the lines
        // wrapped at 216 scaled units.
        descriptionLabel.setWidth(ScaleHelper.scale(216));
        descriptionLabel.setHeight(descriptionLabel.getPrefHeight());
        descriptionLabel.setAlignment(Align.center, Align.bottomLeft);
        addActor(descriptionLabel);
    }

    /**
     * Apply and discard buttons share this one slot, so calling both keeps only the later button.
     */
    private void createButton(String buttonStyle, Color color, String text, Runnable onClickAction) {
        if (imageButton != null) {
            imageButton.remove();
            imageButton = null;
        }

        NinePatch patch = atlas.createPatch(buttonStyle);
        NinePatchDrawable patchDrawable = new NinePatchDrawable(patch);
        BitmapFont font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        // The same patch serves the up, down and checked states, so the button looks the same when
        // pressed.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(patchDrawable, patchDrawable, patchDrawable, font);
        style.fontColor = color;

        imageButton = new TextButton(text, style);
        imageButton.getLabel().setFontScale(ScaleHelper.scaleFont(12));
        imageButton.getLabel().pack();
        ScaleHelper.setSize(imageButton, 240f, 62f);
        addActor(imageButton);

        // A click runs the caller's action first and then closes the sheet, so the action runs
        // while the sheet is still attached.
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DelegateHelper.run(onClickAction);
                close();
            }
        });
    }

    /**
     * Builds a text-only button: a label centred in a group padded 15 scaled units on each side
     * and 8 above and below.
     */
    private void createSimpleTextButton(String buttonText, Color color, Runnable onClickAction) {
        this.simpleTextButtonColor = color;

        if (simpleTextButton != null) {
            simpleTextButton.remove();
            simpleTextButton = null;
        }

        Label.LabelStyle darkGrayStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), simpleTextButtonColor);

        Label label = new Label(buttonText, darkGrayStyle);
        label.setFontScale(ScaleHelper.scaleFont(12));
        label.pack();

        simpleTextButton = new Group();
        simpleTextButton.setSize(label.getWidth() + ScaleHelper.scale(30), label.getHeight() + ScaleHelper.scale(16));
        addActor(simpleTextButton);

        // The label is centred using the group's size set just above, so the group must be sized
        // before this line.
        label.setPosition(simpleTextButton.getWidth() / 2f, simpleTextButton.getHeight() / 2f, Align.center);
        simpleTextButton.addActor(label);

        simpleTextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DelegateHelper.run(onClickAction);
                close();
            }
        });
    }

    /**
     * Does nothing while any action is running, so a second show() cannot restart the slide and
     * cannot interrupt close().
     */
    public void show() {
        if (hasActions()) {
            return;
        }

        // Drops the sheet one full height below its current Y; the 1.3 second moveBy then returns
        // it to exactly where it was placed.
        setPosition(getX(), getY() - getHeight());
        addAction(Actions.moveBy(0, getHeight(), 1.3f, Interpolation.fade));
    }

    public void close() {
        // A closed sheet no longer takes back presses.
        if (backPressManager != null) {
            backPressManager.removeBackPressListener(this);
        }
        // Cancels a running show() so the slide-down does not fight it.
        clearActions();
        NewActionSheet sheet = this;
        // The target Y is fixed at call time to minus the sheet height, which puts the sheet just
        // below a parent origin of 0; removal waits until the 0.5 second slide ends.
        addAction(Actions.sequence(
                Actions.moveTo(getX(), -getHeight(), 0.5f, Interpolation.fade),
                Actions.run(() -> sheet.remove())
        ));
    }

    // Stacks the present children bottom-up, then fits the background behind them
    public void pack() {
        float topPoint = 0f;

        if (simpleTextButton != null) {
            simpleTextButton.setPosition(getWidth() / 2f, 0f + ScaleHelper.scale(25), Align.bottom);
            topPoint = simpleTextButton.getTop();
        }

        if (imageButton != null) {
            // The negative gap lets the image button overlap the text button by 5 scaled units;
            // for example, a text button ending at a top of 60 puts this button's bottom at 60
            // minus scale(5).
            imageButton.setPosition(getWidth() / 2f, topPoint + ScaleHelper.scale(-5), Align.bottom);
            topPoint = imageButton.getTop();
        }

        if (descriptionLabel != null) {
            descriptionLabel.setPosition(getWidth() / 2f, topPoint + ScaleHelper.scale(22), Align.bottom);
            topPoint = descriptionLabel.getTop();
        }

        if (headerLabel != null) {
            headerLabel.setPosition(getWidth() / 2f, topPoint + ScaleHelper.scale(16), Align.bottom);
            topPoint = headerLabel.getTop();
        }

        // Covers sheets built without backgroundColor(); the stored color is used, which is white
        // unless set.
        if (topTrapeze == null || background == null) {
            createBackground(backgroundColor);
        }

        // The trapeze sits 32 scaled units above the highest child, and the backing's height is
        // its Y plus 4. So a header top of 200 gives a trapeze at 200 + scale(32) and a backing
        // height of 200 + scale(36), now spanning the full sheet width.
        topTrapeze.setPosition(getWidth() / 2f, topPoint + ScaleHelper.scale(32), Align.bottom);
        background.setSize(getWidth(), topTrapeze.getY() + ScaleHelper.scale(4));
        background.setPosition(getWidth() / 2f, 0, Align.bottom);
    }

    /**
     * Always reports the press as handled. The sheet closes only when backPressHandling() supplied
     * an action, which runs before close() starts.
     */
    @Override
    public boolean onBackPressed() {
        if (backPressAction != null) {
            backPressAction.run();
            close();
        }
        return true;
    }

    /**
     * Each setter builds its child right away on the sheet being built, so calling one twice
     * replaces the earlier child.
     */
    public static class Builder {
        private NewActionSheet sheet;

        public Builder(TextureAtlas atlas, float width, float height) {
            sheet = new NewActionSheet(atlas, width, height);
        }

        public Builder backgroundColor(Color color) {
            sheet.createBackground(color);
            return this;
        }

        public Builder header(String text, Color color) {
            sheet.createHeader(text, color);
            return this;
        }

        public Builder description(String text, Color color) {
            sheet.createDescription(text, color);
            return this;
        }

        public Builder applyButton(String text, Runnable onClickAction) {
            sheet.createButton(NewActionSheet.APPLY_BUTTON, APPLY_BUTTON_FONT_COLOR, text, onClickAction);
            return this;
        }

        public Builder discardButton(String text, Runnable onClickAction) {
            sheet.createButton(NewActionSheet.DISCARD_BUTTON, DISCARD_BUTTON_FONT_COLOR, text, onClickAction);
            return this;
        }

        public Builder simpleTextButton(String buttonText, Color color, Runnable onClickAction) {
            sheet.createSimpleTextButton(buttonText, color, onClickAction);
            return this;
        }

        /**
         * Registers the sheet right away, before build, and the manager keeps it until the sheet
         * closes.
         */
        public Builder backPressHandling(IBackPressManager backPressManager, Runnable onBackPress) {
            // The manager is stored so close() can unregister this same sheet.
            sheet.backPressAction = onBackPress;
            sheet.backPressManager = backPressManager;
            backPressManager.addBackPressListener(sheet);
            return this;
        }

        // Returns the finished sheet and starts a fresh one of the same size
        public NewActionSheet build() {
            sheet.pack();
            NewActionSheet s = sheet;
            // The fresh sheet keeps the atlas and size but none of the children, colors or
            // back-press settings, so the next sheet must be configured from scratch.
            sheet = new NewActionSheet(sheet.atlas, sheet.getWidth(), sheet.getHeight());
            return s;
        }
    }
}
