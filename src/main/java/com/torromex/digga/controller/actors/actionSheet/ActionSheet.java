/*
 * Provides one app-wide bottom sheet: a dimmed full-screen backdrop with a table that slides up
 * and holds a wrapped header, one row per button, and an optional close row. generateNewInstance
 * replaces the singleton and returns its root actor for the caller to place. The static
 * showActionSheet overloads forward to that instance. show rebuilds the table, registers for back
 * presses when the sheet is closable, and animates it in. Taps on a row, the backdrop, the close
 * row or the back key all reach close, which animates out. When the animation ends, close resets
 * state and then calls either the selection callback with the row index or the close callback. The
 * flags onShowAnimation, showed and onHideAnimation together decide whether a new show is
 * accepted.
 */
package com.torromex.digga.controller.actors.actionSheet;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.backPress.IBackPressManager;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActionSheet implements BackPressListener
{
    private static final Color BACKGROUND_COLOR = new Color(Color.BLACK);
    private static final Color CLOSE_BUTTON_COLOR = new Color(0xA89A8EFF);
    private static final Color COLOR_BUTTON_PRESSED = new Color(0.9f, 0.9f, 0.9f, 1);

    /**
     * One row's data: its title and an optional actor that ActionSheetButtonElement places at the
     * right end of the row.
     */
    public static class Button
    {
        public final String title;
        public final Actor actor;

        public Button(String title)
        {
            this(title, null);
        }

        public Button(String title, Actor actor)
        {
            this.actor = actor;
            this.title = title;
        }
    }

    private static ActionSheet INSTANCE;

    private static final float BACKGROUND_ALPHA = 0.5f;
    private static final float MINIMAL_MESSAGE_HEIGHT = 69;


    private boolean onShowAnimation;
    private boolean onHideAnimation;

    private List<ActionSheetButtonElement> sheetButtonsList = new ArrayList<>();

    private IBackPressManager backPressManager;

    /**
     * Atlas regions the sheet needs: the nine-patch source for the table background and the icon
     * for the close row.
     */
    public static class Textures
    {
        TextureRegion background;
        TextureRegion closeButton;

        public Textures(TextureRegion background, TextureRegion closeButton)
        {
            this.background = background;
            this.closeButton = closeButton;
        }
    }

    private Runnable closeSheetCallback;
    private Action<Integer> elementSelectedCallback;
    private boolean showed;
    private boolean canClose;

    private Group root;

    private Image background;
    private Table actionSheetTable;

    private Label headerLabel;
    private Group closeButton;
    private Image closeButtonBackgroundImage;
    private Image closeButtonIconImage;

    public static ActionSheet getInstance()
    {
        return INSTANCE;
    }

    public static Actor generateNewInstance(Textures textures, IBackPressManager backPressManager)
    {
        if(INSTANCE != null)
        {
            // The old root leaves the stage; the caller must add the returned new root itself.
            INSTANCE.root.remove();
            // A closable sheet that is still shown or animating is unhooked from the back key,
            // since its detached actions will never do it.
            if(INSTANCE.canClose && INSTANCE.isBusy() && INSTANCE.backPressManager != null)
            {
                INSTANCE.backPressManager.removeBackPressListener(INSTANCE);
            }
        }
        INSTANCE = new ActionSheet(textures, backPressManager);
        return INSTANCE.root;
    }

    public static void showActionSheet(String header,
                                       boolean canClose,
                                       Action<Integer> callback,
                                       Runnable closeSheetCallback,
                                       String... buttonsTitles)
    {
        showActionSheet(header, canClose, callback, closeSheetCallback, Arrays.asList(buttonsTitles));
    }

    public static void showActionSheet(String header,
                                       boolean canClose,
                                       Action<Integer> callback,
                                       Runnable closeSheetCallback,
                                       Iterable<String> buttonsTitles)
    {
        // Each title becomes a Button with no actor.
        showActionSheet(header, canClose, callback, closeSheetCallback,
                Stream.ofNullable(buttonsTitles)
                        .map(Button::new)
                        .toArray(Button[]::new));
    }

    public static void showActionSheet(String header,
                                       boolean canClose,
                                       Action<Integer> callback,
                                       Runnable closeSheetCallback,
                                       Button... buttons)
    {
        if(INSTANCE == null)
        {
            // With no instance, the sheet can't appear, so the close callback runs at once and
            // callers still get their completion.
            if(closeSheetCallback != null)
            {
                closeSheetCallback.run();
            }
        }
        else
        {
            INSTANCE.show(header, canClose, callback, closeSheetCallback, Arrays.asList(buttons));
        }
    }

    private ActionSheet(Textures textures, IBackPressManager backPressManager)
    {
        this.backPressManager = backPressManager;

        root = new Group();
        root.setVisible(false);

        Texture texture = TextureHelper.fromColor(Color.WHITE);
        background = new Image(texture);
        background.setFillParent(true);
        background.setColor(BACKGROUND_COLOR);
        // A tap on the dimmed area outside the table dismisses the sheet with index -1, but only
        // when it was opened as closable.
        background.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                
                if(canClose)
                {
                    close(-1);
                }
            }
        });
        root.addActor(background);

        // Left, right and top borders are 16 texels and the bottom is 0, since the table sits
        // flush with the bottom edge of the screen.
        NinePatch ninePatch =
                new NinePatch(textures.background, 16, 16, 16, 0);

        float scale =
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(17), ninePatch.getTotalHeight());

        ninePatch.scale(scale, scale);

        NinePatchDrawable actionSheetBackground = new NinePatchDrawable(ninePatch);

        
        actionSheetTable = new Table();
        actionSheetTable.setBackground(actionSheetBackground);
        actionSheetTable.padLeft(0);
        actionSheetTable.padRight(0);
        root.addActor(actionSheetTable);

        Label.LabelStyle headerLabelStyle = new Label.LabelStyle();

        headerLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        headerLabelStyle.fontColor = new Color(0x808080FF);

        headerLabel = new Label(null, headerLabelStyle);

        headerLabel.setFontScale(ScaleHelper.scaleFont(13));
        headerLabel.setAlignment(Align.center);
        headerLabel.setWrap(true);
        headerLabel.pack();

        closeButton = new Group();

        texture = TextureHelper.fromColor(CLOSE_BUTTON_COLOR);
        closeButtonBackgroundImage = new Image(texture);
        closeButtonBackgroundImage.setFillParent(true);
        closeButton.addActor(closeButtonBackgroundImage);

        closeButtonIconImage = new Image(textures.closeButton);
        // Touches pass through the icon, so the whole close row, not only its image, gets the
        // listener below.
        closeButtonIconImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(closeButtonIconImage, 15, 15);
        closeButton.addActor(closeButtonIconImage);
        
        closeButton.setHeight(ScaleHelper.scale(50));

        closeButton.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // The pressed tint lasts from touchDown until touchUp; clicked then closes the
                // sheet with -1, which leads to the close callback.
                closeButtonBackgroundImage.setColor(COLOR_BUTTON_PRESSED);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                closeButtonBackgroundImage.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                close(-1);
            }
        });
    }

    /**
     * True from the start of the show animation until the end of the hide animation. While it is
     * true, the sheet owns its callbacks and won't accept a new show.
     */
    private boolean isBusy()
    {
        return onShowAnimation || onHideAnimation || showed;
    }

    /**
     * Registered only for closable sheets. It always consumes the key, even during the show
     * animation, where close ignores it because showed is not yet set.
     */
    @Override
    public boolean onBackPressed() {
        close(-1);
        return true;
    }

    private void show(String header, boolean canClose,
                      Action<Integer> elementSelectedCallback,
                      Runnable closeSheetCallback, Iterable<Button> buttons)
    {
        // A request that arrives while a sheet is showing or animating is refused, not queued, and
        // its close callback runs right away.
        if(isBusy())
        {
            if(closeSheetCallback != null)
            {
                closeSheetCallback.run();
            }
            return;
        }

        if(canClose && backPressManager != null)
        {
            backPressManager.addBackPressListener(this);
        }
        this.elementSelectedCallback = elementSelectedCallback;
        this.closeSheetCallback = closeSheetCallback;
        this.canClose = canClose;

        // Clearing the table removes the last show's rows; prepareButtons then reuses their row
        // elements.
        actionSheetTable.clear();

        prepareHeader(header);
        prepareButtons(buttons);

        if(canClose)
        {
            prepareCloseButton();
        }

        
        actionSheetTable.pack();

        // Centres the table horizontally at the bottom; the y set here is overwritten below to
        // start the slide.
        actionSheetTable.setPosition(root.getWidth() / 2, 0, Align.bottom);

        root.setVisible(true);

        onShowAnimation = true;

        // The backdrop starts fully transparent and fades to half-opacity black over 0.15 s.
        background.getColor().a=0;
        background.addAction(Actions.alpha(BACKGROUND_ALPHA, 0.15f));

        // The table starts exactly one height below the screen and moves up by that height in 0.2
        // s, ending at y = 0.
        actionSheetTable.setY(-actionSheetTable.getHeight());
        actionSheetTable.addAction(Actions.sequence(
                Actions.moveBy(0, actionSheetTable.getHeight(),
                        0.2f, Interpolation.pow2Out),
                Actions.run(() -> {
                    // Only after the slide finishes does close accept input, so taps during the
                    // animation are ignored.
                    showed = true;
                    onShowAnimation = false;
                })));
    }

    private void close(int selectedIndex)
    {
        // Ignores a second tap while hiding and taps during the show animation, so each shown
        // sheet fires at most one callback.
        if(!showed)
        {
            return;
        }

        onHideAnimation = true;
        showed = false;

        background.addAction(Actions.alpha(0, 0.15f));
        actionSheetTable.addAction(Actions.sequence(
                Actions.moveBy(0, -actionSheetTable.getHeight(), 0.2f, Interpolation.pow2In),
                Actions.run(() -> {
                    // Flags and callback fields are reset before the callbacks run. A callback can
                    // then call showActionSheet again and pass the isBusy check.
                    onHideAnimation = false;
                    root.setVisible(false);

                    Action<Integer> callback = elementSelectedCallback;
                    Runnable closeSheetCallback = this.closeSheetCallback;

                    elementSelectedCallback = null;
                    this.closeSheetCallback = null;

                    if(canClose && backPressManager != null)
                    {
                        backPressManager.removeBackPressListener(this);
                    }

                    // Index -1 means a dismissal by the backdrop, the close row or the back key; 0
                    // or above is a row index, for example 1 for the second of three buttons.
                    if(selectedIndex >= 0)
                    {
                        if(callback != null)
                        {
                            DelegateHelper.invoke(callback, selectedIndex);
                        }
                    }
                    else
                    {
                        if(closeSheetCallback != null)
                        {
                            closeSheetCallback.run();
                        }
                    }
                })
        ));
    }

    private void prepareHeader(String header)
    {
        headerLabel.setText(header);
        headerLabel.pack();
        headerLabel.setWrap(true);
        headerLabel.setWidth(getTableElementWidth());
        // The header is at least 69 scaled units tall, or taller if the wrapped text needs more.
        headerLabel.setHeight(Math.max(ScaleHelper.scale(MINIMAL_MESSAGE_HEIGHT), headerLabel.getPrefHeight()));

        // The cell takes the label's computed size explicitly, so the table's pack uses these
        // numbers rather than the label's preferred size.
        actionSheetTable.add(headerLabel).width(headerLabel.getWidth()).height(headerLabel.getHeight()).row();
    }

    private void prepareButtons(Iterable<Button> buttons)
    {
        ActionSheetButtonElement button;
        // Row elements from the last show are kept in order in a queue and taken from its head,
        // and new ones are built only when the queue runs dry. Elements left over stay out of the
        // table, because clear already removed them.
        Queue<ActionSheetButtonElement> elements = new LinkedList<>(sheetButtonsList);

        sheetButtonsList.clear();

        for(Button buttonData : buttons)
        {
            button = getButtonLabel(elements);
            button.setText(buttonData.title);
            button.setActor(buttonData.actor);

            // sheetButtonsList stays in row order, so indexOf in elementSelected yields the index
            // reported to the callback.
            sheetButtonsList.add(button);
            actionSheetTable.add(button).width(button.getWidth()).height(button.getHeight()).row();
        }
    }

    private void prepareCloseButton()
    {
        closeButton.setWidth(getTableElementWidth());

        actionSheetTable.add(closeButton).width(closeButton.getWidth()).height(closeButton.getHeight()).row();

        // The icon is centred only after the row's width is set, since the position depends on it.
        closeButtonIconImage.setPosition(closeButton.getWidth() / 2, closeButton.getHeight() / 2, Align.center);
    }

    private ActionSheetButtonElement getButtonLabel(Queue<ActionSheetButtonElement> elements)
    {
        ActionSheetButtonElement result;

        if(!elements.isEmpty())
        {
            result = elements.poll();
        }
        else
        {
            result = new ActionSheetButtonElement(this);
            // New rows get the current element width and 50 scaled units of height; a polled
            // element keeps the size it already has.
            result.setSize(getTableElementWidth(), ScaleHelper.scale(50));
        }

        return result;
    }

    private float getTableElementWidth()
    {
        // Each row leaves a margin of 16 scaled units in total; for example, a 360-wide root with
        // scale(16) = 16 gives 344-wide rows.
        return root.getWidth() - ScaleHelper.scale(16);
    }

    void elementSelected(ActionSheetButtonElement element)
    {
        close(sheetButtonsList.indexOf(element));
    }
}
