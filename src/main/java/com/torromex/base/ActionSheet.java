/*
 * Builds and animates a full-screen bottom sheet: a tinted trapeze cap and rectangle behind a
 * header, wrapped description text, rows of small tag buttons, one large nine-patch button and a
 * plain text button. Builder calls the private create and add methods, which put actors into the
 * shared container group. build then runs pack to stack them upward from the bottom and hands the
 * sheet over. show slides the container up from below, and close slides it down, optionally
 * disposes, and removes the sheet. Both do nothing while the container is still animating, so only
 * one slide runs at a time.
 */
package com.torromex.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Queue;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * Sized to the full game area; every visual child lives inside container, so moving container
 * slides the whole sheet while the sheet itself stays in place.
 */
public class ActionSheet extends Group implements IBackPressListener, Disposable {
    public static final float SHOW_DURATION = 1.3f;

    private static final Color APPLY_BUTTON_FONT_COLOR = new Color(0x404951FF);
    private static final Color DISCARD_BUTTON_FONT_COLOR = Color.WHITE;
    private static final Color WHITE_BUTTON_FONT_COLOR = new Color(0x404951FF);

    private static final String APPLY_BUTTON = "rounded_button_bg";
    private static final String WHITE_BUTTON = "rounded_white_button_bg";
    private static final String DISCARD_BUTTON = "rounded_red_shadow_btn";

    private static final String TRAPEZE_PATH = "white_trapeze";

    private TextureAtlas atlas;

    private Image topTrapeze;
    private Image background;

    private Label headerLabel;
    private Label descriptionLabel;
    /**
     * Held newest-first because addDescriptionButton uses addFirst; pack lays them out from index
     * 0, so the first button added ends up in the highest row.
     */
    private Queue<Actor> descriptionButtons;
    private Group simpleTextButton;
    private TextButton imageButton;

    /**
     * The white defaults let pack build a background even when the Builder never set a color.
     */
    private Color backgroundColor = Color.WHITE;
    private Color titleColor = Color.WHITE;
    private Color descriptionColor = Color.WHITE;
    private Color simpleTextButtonColor = Color.WHITE;

    private IBackPressManager backPressManager;
    private Runnable backPressAction;

    private FontManager fontManager;
    private ITextureHelper textureHelper;
    private IScaleHelper scaleHelper;
    /**
     * show and close move this group, and clearing its actions lets a button close a sheet that is
     * still sliding in.
     */
    private Group container;
    /**
     * Seconds per slide for both show and close; Builder.showDuration overrides it.
     */
    private float showDuration = 1.3f;
    /**
     * Makes dispose run at most once, so a later call from the close sequence after a manual
     * dispose does nothing.
     */
    private boolean disposed;
    /**
     * When true, close disposes the sheet once its slide-out finishes.
     */
    private boolean disposeOnClose;

    /**
     * Takes the default atlas once; every region and patch below comes from it, and the sheet and
     * container both cover the full game area.
     */
    public ActionSheet(ITextureHelper textureHelper, IScaleHelper scaleHelper, FontManager fontManager) {
        this.scaleHelper = scaleHelper;
        this.fontManager = fontManager;
        this.textureHelper = textureHelper;
        atlas = textureHelper.getDefaultAtlas();

        setSize(scaleHelper.getGameWidth(), scaleHelper.getGameHeight());

        container = new Group();
        container.setSize(getWidth(), getHeight());
        addActor(container);

        descriptionButtons = new Queue<>();
    }

    /**
     * Replaces any existing cap and rectangle. The rectangle starts as the game height minus the
     * cap height plus scale(7), so it reaches a little under the cap and no seam shows; pack later
     * resizes both to fit the content.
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
        topTrapeze.setSize(scaleHelper.getGameWidth(), scaleHelper.scale(80));
        topTrapeze.setPosition(getWidth() / 2f, getHeight(), Align.top);
        container.addActor(topTrapeze);

        background = new Image(textureHelper.white());
        background.setColor(backgroundColor);
        final float rectangleHeight = (getHeight() - topTrapeze.getHeight()) + scaleHelper.scale(7);
        background.setSize(scaleHelper.getGameWidth(), rectangleHeight);
        background.setPosition(getWidth() / 2f, 0.0f, Align.bottom);
        container.addActor(background);
    }

    /**
     * Replaces any previous header with a bold, wrapped, centered label.
     */
    private void createHeader(String text, Color titleColor) {
        this.titleColor = titleColor;

        if (headerLabel != null) {
            headerLabel.remove();
            headerLabel = null;
        }

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                this.titleColor);
        headerLabel = new Label(text, labelStyle);
        headerLabel.setFontScale(scaleHelper.scaleFont(18.0f));
        headerLabel.setWrap(true);
        headerLabel.setWidth(scaleHelper.scale(236));
        // pack resizes the label to its preferred size, so the wrap width of scale(236) is set
        // again afterwards.
        headerLabel.pack();
        headerLabel.setWidth(scaleHelper.scale(236));
        headerLabel.setAlignment(Align.center, Align.center);
        container.addActor(headerLabel);
    }

    /**
     * Replaces any previous description. pack runs before wrapping is turned on; the final width
     * leaves scale(82) of total side margin, and the height is then taken from the preferred
     * height at that wrap width.
     */
    private void createDescription(String text, Color descriptionColor, int halign, int valign) {
        this.descriptionColor = descriptionColor;

        if (descriptionLabel != null) {
            descriptionLabel.remove();
            descriptionLabel = null;
        }

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500)
                , this.descriptionColor);
        descriptionLabel = new Label(text, labelStyle);
        descriptionLabel.setFontScale(scaleHelper.scaleFont(15.0f));
        descriptionLabel.pack();
        descriptionLabel.setWrap(true);
        descriptionLabel.setWidth(getWidth() - scaleHelper.scale(82));
        descriptionLabel.setHeight(descriptionLabel.getPrefHeight());
        descriptionLabel.setAlignment(halign, valign);
        container.addActor(descriptionLabel);
    }

    /**
     * Adds a small tinted button that runs its action on the first click but does not close the
     * sheet; repeated calls add more buttons instead of replacing one.
     */
    private void addDescriptionButton(String text, Runnable action) {
        final Color buttonBgColor = new Color(0xD6C370FF);
        final Color buttonFontColor = new Color(0x382E28FF);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();

        NinePatch patch = atlas.createPatch("round_rect_r3");

        // Both factors resize the patch so its drawn size is scaleHelper.scale of half its atlas
        // size; for a 20-pixel-tall patch with a helper that doubles values, scale(10) is 20, and
        // 20 / 20 gives a factor of 1.
        float scale = scaleHelper.scale(patch.getTotalHeight() / 2f) / patch.getTotalHeight();
        patch.scale(scaleHelper.scale(patch.getTotalWidth() / 2f) / patch.getTotalWidth(), scale);

        buttonStyle.up = new NinePatchDrawable(patch).tint(buttonBgColor);

        buttonStyle.fontColor = buttonFontColor;
        buttonStyle.font = fontManager.get(FontManager.Font.MuseoSansCyrl_900);

        TextButton button = new TextButton(text, buttonStyle);
        button.getLabel().setFontScale(scaleHelper.scaleFont(12.0f));
        button.getLabel().pack();
        button.getLabelCell().center();

        // Width is the label width plus scale(20) of padding on each side; height is fixed at
        // scale(28), the same row height pack adds after the last row.
        button.setSize(button.getLabel().getWidth() + scaleHelper.scale(20) * 2, scaleHelper.scale(28));

        button.addListener(new ClickListener() {
            // Per-button flag, so repeated clicks cannot run the action twice.
            private boolean clicked = false;

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (clicked) {
                    return;
                }

                clicked = true;

                if (action != null) {
                    action.run();
                }
            }
        });

        container.addActor(button);
        descriptionButtons.addFirst(button);
    }

    /**
     * Replaces any previous large button; the three Builder variants share this path and differ
     * only in patch name and font color. The same drawable serves the up, down and checked states.
     */
    private void createButton(String backgroundImageAtlasName, Color fontColor, final String text,
                              Runnable onClickAction) {
        if (imageButton != null) {
            imageButton.remove();
            imageButton = null;
        }

        NinePatch patch = atlas.createPatch(backgroundImageAtlasName);
        // Both axes get the same factor, scale(1) divided by getScale, so the patch keeps its
        // proportions.
        patch.scale(scaleHelper.scale(1.0f) / scaleHelper.getScale(),
                scaleHelper.scale(1.0f) / scaleHelper.getScale());
        NinePatchDrawable backgroundImage = new NinePatchDrawable(patch);

        final BitmapFont font = fontManager.get(FontManager.Font.MuseoSansCyrl_900);
        TextButton.TextButtonStyle buttonStyle =
                new TextButton.TextButtonStyle(backgroundImage, backgroundImage, backgroundImage, font);
        buttonStyle.fontColor = fontColor;

        imageButton = new TextButton(text, buttonStyle);
        imageButton.getLabel().setFontScale(scaleHelper.scaleFont(12.0f));
        imageButton.getLabel().pack();
        scaleHelper.setSize(imageButton, 240.0f, 62.0f);

        container.addActor(imageButton);

        imageButton.addListener(new ClickListener() {
            private boolean clicked = false;

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (clicked) {
                    return;
                }

                clicked = true;

                DelegateHelper.run(onClickAction);
                // Clearing the container's actions first lets close start even while the show
                // slide is running, because close returns early whenever the container has
                // actions.
                container.clearActions();
                close();
            }
        });
    }

    /**
     * Replaces any previous text button with a transparent group holding a centered label, padded
     * by scale(30) in width and scale(16) in height.
     */
    private void createSimpleTextButton(String text, Color simpleTextButtonColor, Runnable onClickAction
            , boolean consumeAllClicks) {
        this.simpleTextButtonColor = simpleTextButtonColor;

        if (simpleTextButton != null) {
            simpleTextButton.remove();
            simpleTextButton = null;
        }

        Label.LabelStyle labelStyle =
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), this.simpleTextButtonColor);

        Label label = new Label(text, labelStyle);
        label.setFontScale(scaleHelper.scaleFont(12.0f));
        label.pack();

        simpleTextButton = new Group();
        simpleTextButton.setSize(label.getWidth() + scaleHelper.scale(30), label.getHeight() + scaleHelper.scale(16));
        container.addActor(simpleTextButton);

        label.setPosition(simpleTextButton.getWidth() / 2f, simpleTextButton.getHeight() / 2f, Align.center);
        simpleTextButton.addActor(label);

        ClickListener listener = new ClickListener() {
            private boolean clicked = false;

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (clicked) {
                    return;
                }

                clicked = true;

                DelegateHelper.run(onClickAction);
                container.clearActions();
                close();
            }
        };

        simpleTextButton.addListener(listener);

        // The same listener instance goes on the container, so a click anywhere on the sheet runs
        // the action and closes it; the shared flag still limits this to one run.
        if (consumeAllClicks) {
            container.addListener(listener);
        }
    }

    /**
     * Starts the container one sheet height below the sheet's position and moves it up by that
     * height on a fade curve.
     */
    public void show() {
        if (container.hasActions()) {
            return;
        }

        float duration = showDuration;

        container.setPosition(getX(), getY() - getHeight());
        container.addAction(Actions.moveBy(0, getHeight(), duration, Interpolation.fade));
    }

    /**
     * After the container reaches -height, disposal (when requested) runs before the sheet removes
     * itself from its parent.
     */
    public void close() {
        if (container.hasActions()) {
            return;
        }

        float duration = showDuration;

        final ActionSheet actionSheet = this;
        container.addAction(
                Actions.sequence(Actions.moveTo(getX(), -getHeight(), duration, Interpolation.fade),
                        Actions.run(this::tryDisposeAfterClose),
                        Actions.run(actionSheet::remove)));
    }

    // Stacks the elements from the bottom of the sheet upwards
    public void pack() {
        // y always holds the top edge of the last placed element. Each element is placed with its
        // bottom at y plus a scaled gap.
        float y = 0;

        if (simpleTextButton != null) {
            simpleTextButton.setPosition(getWidth() / 2f, y + scaleHelper.scale(25), Align.bottom);
            y = simpleTextButton.getTop();
        }

        if (imageButton != null) {
            // The negative gap of scale(-5) pulls the large button slightly down into the text
            // button's padding.
            imageButton.setPosition(getWidth() / 2f, y + scaleHelper.scale(-5), Align.bottom);
            y = imageButton.getTop();
        }

        if (descriptionButtons.size > 0) {
            float offset = scaleHelper.scale(40);
            int index = 0;

            while (index < descriptionButtons.size) {
                Actor actor = descriptionButtons.get(index);

                // A new row starts at every even index, or when the button would run past
                // scale(40) from the right edge, so at most two buttons share a row. For example,
                // with identity scaling, widths 100 and 300 on a 360-wide sheet: index 0 sits at x
                // 40 and offset becomes 148; then 300 + 148 > 320 pushes index 1 onto its own row.
                if (index % 2 == 0 || actor.getWidth() + offset > getWidth() - scaleHelper.scale(40)) {
                    y += scaleHelper.scale(36);
                    offset = scaleHelper.scale(40);
                }

                actor.setPosition(offset, y);
                offset += descriptionButtons.get(index).getWidth() + scaleHelper.scale(8);
                index++;
            }
            // Adds the height of the top row, matching the scale(28) button height.
            y += scaleHelper.scale(28);
        }

        if (descriptionLabel != null) {

            // The gap is smaller when description buttons sit right below the text.
            descriptionLabel.setPosition(getWidth() / 2f, y + scaleHelper.scale(descriptionButtons.size > 0 ? 16 : 22)
                    , Align.bottom);
            y = descriptionLabel.getTop();
        }

        if (headerLabel != null) {
            headerLabel.setPosition(getWidth() / 2f, y + scaleHelper.scale(16), Align.bottom);
            y = headerLabel.getTop();
        }

        // Builds the background with the stored color when the Builder never supplied one.
        if (topTrapeze == null || background == null) {
            createBackground(backgroundColor);
        }

        // The cap sits scale(32) above the topmost element, and the rectangle then grows from the
        // bottom to scale(4) past the cap's bottom edge so the two overlap.
        topTrapeze.setPosition(getWidth() / 2f, y + scaleHelper.scale(32), Align.bottom);

        background.setSize(getWidth(), topTrapeze.getY() + scaleHelper.scale(4));
        background.setPosition(getWidth() / 2f, 0f, Align.bottom);
    }

    @Override
    public boolean onBackPressed() {
        if (backPressAction != null && !container.hasActions()) {
            backPressAction.run();
            close();
        }

        return true;
    }

    /**
     * Called from the close sequence, before the sheet removes itself.
     */
    private void tryDisposeAfterClose(){
        if(disposeOnClose){
            dispose();
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        if (backPressManager != null) {
            backPressManager.removeBackPressListener(this);
        }

        backPressManager = null;
        backPressAction = null;
        scaleHelper = null;
        textureHelper = null;
        fontManager = null;

        disposed = true;
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private ActionSheet sheet;

        public Builder(ITextureHelper textureHelper, IScaleHelper scaleHelper, FontManager fontManager) {
            sheet = new ActionSheet(textureHelper, scaleHelper, fontManager);
        }

        public Builder backgroundColor(Color backgroundColor) {
            sheet.createBackground(backgroundColor);
            return this;
        }

        public Builder header(String text, Color titleColor) {
            sheet.createHeader(text, titleColor);
            return this;
        }

        public Builder description(String text, Color descriptionColor) {
            return description(text, descriptionColor, Align.center, Align.bottomLeft);
        }

        public Builder description(String text, Color descriptionColor, int halign, int valign) {
            sheet.createDescription(text, descriptionColor, halign, valign);
            return this;
        }

        public Builder addDescriptionButton(String text, Runnable action) {
            sheet.addDescriptionButton(text, action);
            return this;
        }

        public Builder applyButton(String text, Runnable onClickAction) {
            sheet.createButton(APPLY_BUTTON, APPLY_BUTTON_FONT_COLOR, text, onClickAction);
            return this;
        }

        public Builder discardButton(String text, Runnable onClickAction) {
            sheet.createButton(DISCARD_BUTTON, DISCARD_BUTTON_FONT_COLOR, text, onClickAction);
            return this;
        }

        public Builder whiteButton(String text, Runnable onClickAction) {
            sheet.createButton(WHITE_BUTTON, WHITE_BUTTON_FONT_COLOR, text, onClickAction);
            return this;
        }

        public Builder simpleTextButton(String text, Color textColor, Runnable onClickAction) {
            return simpleTextButton(text, textColor, onClickAction, false);
        }

        public Builder simpleTextButton(String text, Color textColor, Runnable onClickAction,
                                        boolean consumeAllClicks) {
            sheet.createSimpleTextButton(text, textColor, onClickAction, consumeAllClicks);
            return this;
        }

        /**
         * Registers the sheet with the manager at once, before build; backPressManager must not be
         * null.
         */
        public Builder backPressHandling(IBackPressManager backPressManager, Runnable backPressAction) {
            sheet.backPressManager = backPressManager;
            sheet.backPressAction = backPressAction;
            backPressManager.addBackPressListener(sheet);
            return this;
        }

        public Builder showDuration(float duration) {
            sheet.showDuration = duration;

            return this;
        }

        public Builder disposeOnClose(boolean dispose){
            sheet.disposeOnClose = dispose;

            return this;
        }

        public ActionSheet build() {
            sheet.pack();

            ActionSheet actionSheet = sheet;
            sheet = new ActionSheet(sheet.textureHelper, sheet.scaleHelper, sheet.fontManager);

            return actionSheet;
        }
    }
}
