/*
 * Shows one resource as a fixed-height row: its icon, its localized name, an amount in letter
 * format, and a request button underneath that reports the resource and amount to a listener. The
 * constructor lays out the labels and the button once against the row size. setResourceInfo can
 * then be called any number of times to fill or refill the row, and each call replaces the icon.
 * The button's touch handling compares stage heights at press and release, so a vertical drag
 * (such as scrolling the list) sends nothing.
 */
package com.torromex.clanplatform.ui.controller.sheets.resourceRequest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.common.helpers.CurrencyHelper;

import java.math.BigDecimal;

public class RequestItemController extends Group {
    
    /**
     * Unscaled units; the constructor passes this through scaleHelper, and every offset below is
     * scaled the same way.
     */
    private static final float HEIGHT = 78;
    private static final float IMAGE_SIZE = 60;
    private static final Color BUTTON_TEXT_COLOR = new Color(0x382E28FF);
    
    private Resource resource;
    /**
     * setResourceInfo replaces null with zero, because updateView calls toBigInteger on this
     * value.
     */
    private BigDecimal amount;
    
    /**
     * The icon comes from the resource and is attached to this row, so it must be detached before
     * a new one is shown.
     */
    private Actor image;
    private Label nameLabel, countLabel;
    private Listener listener;
    private TextButton button;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private TextureAtlas atlas;
    
    public interface Listener {
        void onResourceRequested(Resource resource, BigDecimal count);
    }
    
    public RequestItemController(float width, TextureAtlas atlas, Listener listener) {
        this.atlas = atlas;
        this.listener = listener;
        final ClansCore core = ClansCore.getInstance();
        this.scaleHelper = core.getScaleHelper();
        this.l10nHelper = core.getL10nHelper();
        // The size is set before createViews and createButtons because both position children from
        // getWidth and getHeight.
        setSize(width, scaleHelper.scale(HEIGHT));
        createViews();
        createButtons();
    }
    
    public void setResourceInfo(Resource resource, BigDecimal amount) {
        this.resource = resource;
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        updateView();
    }
    
    private void updateView() {
        // The previous icon is detached first; otherwise repeated calls would stack icons on top
        // of each other.
        if (image != null) {
            image.remove();
            image = null;
        }
        // With no resource, both labels are cleared and no icon is added.
        if (resource == null) {
            nameLabel.setText(null);
            countLabel.setText(null);
        } else {
            image = resource.getIcon();
            if (image != null) {
                scaleHelper.setSize(image, IMAGE_SIZE, IMAGE_SIZE);
                // The icon's top-left corner sits scale(32) from the left at the row's top edge;
                // the name label starts at scale(8 + 32) + scale(IMAGE_SIZE), which leaves a gap
                // of 8 unscaled units after the icon.
                image.setPosition(scaleHelper.scale(32), getHeight(), Align.topLeft);
                addActor(image);
            }
            nameLabel.setText(l10nHelper.get(resource.nameKey));
            // toBigInteger drops the fraction before formatting, so an amount of 12.9 is shown as
            // 12.
            countLabel.setText(CurrencyHelper.getLetterFormattedAmount(amount.toBigInteger()));
        }
    }
    
    /**
     * The listener receives whatever setResourceInfo last stored.
     */
    private void onRequestButtonClicked() {
        if (listener != null) {
            listener.onResourceRequested(resource, amount);
        }
    }
    
    private void createViews() {
        final Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        
        // The labels start empty; pack sizes them from the font scale, so their height can pin
        // them to the row's top edge.
        nameLabel = new Label(null, labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12));
        nameLabel.pack();
        nameLabel.setPosition(scaleHelper.scale(8 + 32) + scaleHelper.scale(IMAGE_SIZE),
                getHeight() - nameLabel.getHeight(), Align.bottomLeft);
        addActor(nameLabel);
        
        countLabel = new Label(null, labelStyle);
        countLabel.setFontScale(scaleHelper.scaleFont(12));
        countLabel.pack();
        countLabel.setColor(new Color(0xEBD677FF));
        // The amount's text is right-aligned inside a label whose bottom-right corner is fixed
        // scale(32) from the row's right edge.
        countLabel.setAlignment(Align.right);
        countLabel.setPosition(getWidth() - scaleHelper.scale(32),
                getHeight() - countLabel.getHeight(), Align.bottomRight);
        addActor(countLabel);
    }
    
    private void createButtons() {
        final NinePatchDrawable dr = new NinePatchDrawable(atlas.createPatch("square_button_bg"));
        final BitmapFont font = ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);
        final TextButton.TextButtonStyle bStyle = new TextButton.TextButtonStyle(dr, null, null, font);
        bStyle.fontColor = BUTTON_TEXT_COLOR;
        button = new TextButton(l10nHelper.get("CLANS_REQUEST_DONATION_BUTTON"), bStyle);
    
        Label label = button.getLabel();
        label.setFontScale(scaleHelper.scaleFont(14));
        label.pack();
        // With scale factor 1 and a row width of 280, the button starts at x = 92 - 4 = 88 and is
        // 280 - 92 - 15 = 173 wide, so it ends at 261.
        button.setSize(getWidth() - scaleHelper.scale(92.0F) - scaleHelper.scale(15),
                scaleHelper.scale(57));
        button.setPosition(scaleHelper.scale(92.0F) - scaleHelper.scale(4), 0);
        button.addListener(new ClickListener() {
            // Stage-space y recorded at press and compared on release.
            float touchY;
    
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The point is mapped through this row's transform to stage space, so if the list
                // scrolls while the finger is down, the movement shows up as a change in y.
                touchY = localToStageCoordinates(new Vector2(x, y)).y;
                return super.touchDown(event, x, y, pointer, button);
            }
    
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A vertical drag (e.g. scrolling the list) cancels the click
                float touchUpY = localToStageCoordinates(new Vector2(x, y)).y;
                float delta = Math.abs(touchY - touchUpY);
                // At scale 1, a press at y 300 released at y 312 gives delta 12 > 10, so the click
                // is cancelled.
                if (delta > (scaleHelper.scale(10))) {
                    cancel();
                    touchY = -1;
                } else if (isOver(event.getListenerActor(), x, y)) {
                    // The request is fired here, on touch up, rather than through clicked(), so
                    // the drag check runs first; as for a click, only a release over the button
                    // sends it.
                    onRequestButtonClicked();
                }
                // super.touchUp still runs in both branches so the listener's pressed state ends.
                super.touchUp(event, x, y, pointer, button);
            }
        });
        addActor(button);
    }
}
