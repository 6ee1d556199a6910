/*
 * A fixed-height row that shows a resource's icon, localized name and letter-formatted amount
 * above a request button. The constructor builds the labels and image first and the button second,
 * because the button's size and position are measured from the image's right edge. setResourceInfo
 * stores the resource and amount and refreshes the labels. Releasing the button passes those
 * stored values to the listener, unless the finger moved vertically far enough to count as a
 * scroll.
 */
package com.torromex.clanplatform.ui.view.sheets.requestResources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.common.helpers.CurrencyHelper;

import java.math.BigDecimal;

/**
 * View that shows name and image of item that can be requested and button
 */
public class RequestItemView extends Group {
    /**
     * Sizes are in unscaled units and pass through scaleHelper before use.
     */
    private static final float IMAGE_SIZE = 60f;
    private static final float HEIGHT = 78f;
    /**
     * Built with libGDX's Color(int) constructor, which reads the int as packed RGBA8888.
     */
    private static final Color BUTTON_TEXT_COLOR = new Color(942549247);

    private Resource resource;
    /**
     * Never null after setResourceInfo. Before the first call, a button release sends a null
     * resource and a null amount.
     */
    private BigDecimal amount;

    private Image image;
    private Label nameLabel;
    private Label countLabel;
    private TextButton button;

    private Listener listener;
    private TextureAtlas atlas;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    /**
     * Constructor
     * @param width width of item
     * @param atlas atlas for ninepatch drawables
     * @param listener listener for request button clicks
     */
    public RequestItemView(float width, TextureAtlas atlas, Listener listener) {
        this.atlas = atlas;
        this.listener = listener;

        ClansCore clansCore = ClansCore.getInstance();
        scaleHelper = clansCore.getScaleHelper();
        l10nHelper = clansCore.getL10nHelper();

        // The given width is used as is, while the height is scaled.
        this.setSize(width, scaleHelper.scale(HEIGHT));
        // createButtons reads image.getX(Align.right), so createViews must run first.
        createViews();
        createButtons();
    }

    /**
     * Sets information about resource
     * @param resource specified resource
     * @param amount requested amount
     */
    public void setResourceInfo(Resource resource, BigDecimal amount) {
        this.resource = resource;
        // A null amount becomes zero, so updateView's toBigInteger call and the listener never see
        // null.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        updateView();
    }

    /**
     * Updates sprites in views according to specified resource
     */
    private void updateView() {
        // Sets image, name and amount. Clears them if {@code resource} is null
        if(resource == null) {
            image.setDrawable(null);
            nameLabel.setText(null);
            countLabel.setText(null);
        } else {
            // getIcon must return an Image, or the cast throws. Only its drawable is borrowed, so
            // the icon actor itself is never added to this group.
            image.setDrawable(((Image) resource.getIcon()).getDrawable());
            nameLabel.setText(l10nHelper.get(resource.nameKey));
            // toBigInteger drops the fraction before formatting, so 1500.75 is formatted as 1500.
            countLabel.setText(CurrencyHelper.getLetterFormattedAmount(amount.toBigInteger()));
        }
    }

    private void onRequestButtonClicked() {
        if(listener != null) {
            listener.onResourceRequested(resource, amount);
        }
    }

    /*
        region Views creators
    */

    private void createViews() {
        image = new Image();
        scaleHelper.setSize(image, IMAGE_SIZE, IMAGE_SIZE);
        // The image's top-left corner sits at the group's top edge, 32 scaled units in from the
        // left.
        image.setPosition(scaleHelper.scale(32), getHeight(),  Align.topLeft);
        addActor(image);

        BitmapFont font = ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        nameLabel = new Label(null, labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12f));
        // Packing the empty label gives it the height of one text line, which the next call uses
        // to line its top up with the group's top.
        nameLabel.pack();
        nameLabel.setPosition(image.getX(Align.right) + scaleHelper.scale(8),
                getHeight() - nameLabel.getHeight(), Align.bottomLeft);
        addActor(nameLabel);

        countLabel = new Label(null, labelStyle);
        countLabel.setFontScale(scaleHelper.scaleFont(12f));
        countLabel.pack();
        countLabel.setColor(new Color(-338266113));
        countLabel.setAlignment(Align.right);
        // The count label is right-aligned, with its right edge 32 scaled units from the group's
        // right edge.
        countLabel.setPosition(getWidth() - scaleHelper.scale(32),
                getHeight() - countLabel.getHeight(), Align.bottomRight);
        addActor(countLabel);
    }

    private void createButtons() {
        Drawable buttonBackground = new NinePatchDrawable(atlas.createPatch("square_button_bg"));
        BitmapFont buttonFont = ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(buttonBackground, null, null, buttonFont);
        style.fontColor = BUTTON_TEXT_COLOR;
        String buttonText = l10nHelper.get("CLANS_REQUEST_DONATION_BUTTON");
        button = new TextButton(buttonText, style);
        Label buttonLabel = button.getLabel();
        buttonLabel.setFontScale(scaleHelper.scaleFont(14f));
        buttonLabel.pack();
        // At scale 1 with width 400, the image's right edge is 32 + 60 = 92. The button is then
        // 400 - 92 - 15 = 293 wide and starts at x = 88, so it spans 88 to 381 and rises 57 from
        // the bottom.
        button.setSize(getWidth() - image.getX(Align.right) - scaleHelper.scale(15), scaleHelper.scale(57));
        button.setPosition(image.getX(Align.right) - scaleHelper.scale(4), 0);
        button.addListener(new ClickListener() {
            // The stage y of the press, compared on release to detect a drag.
            private float touchY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stage coordinates are used because a scrolling parent moves the button along
                // with the finger. Local y would then barely change, while stage y follows the
                // finger's real movement.
                touchY = localToStageCoordinates(new Vector2(x, y)).y;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float endCoordY = localToStageCoordinates(new Vector2(x, y)).y;
                float delta = Math.abs(touchY - endCoordY);

                // Treat the touch as a scroll rather than a click if it moved too far
                if(delta > scaleHelper.scale(10)) {
                    // cancel() makes ClickListener drop the current press, so it is not counted as
                    // a click.
                    cancel();
                    touchY = -1;
                } else if(isOver(event.getListenerActor(), x, y)) {
                    // The request fires here on release, not in clicked(), so the distance check
                    // runs first; as for a click, only a release over the button sends it.
                    onRequestButtonClicked();
                }
                // super.touchUp still runs so that ClickListener clears its pressed state in both
                // branches.
                super.touchUp(event, x, y, pointer, button);
            }
        });
        addActor(button);


    }

    /*
        endregion Views creators
    */

    /**
     * Listener for click of button
     */
    public interface Listener {
        void onResourceRequested(Resource resource, BigDecimal amount);
    }
}
