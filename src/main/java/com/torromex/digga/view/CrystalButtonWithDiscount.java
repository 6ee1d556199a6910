/*
 * Builds an abstract crystal-price button: a nine-patch background and a price made of a blue
 * label and a crystal icon. When the discount is enabled it also shows a grey, struck-through old
 * price below and a timer popup at the top. Every setter and every size change funnels into
 * refresh, which recomputes the width and all positions. Each frame, act formats getLeftTime,
 * supplied by the subclass, as minutes and seconds in the popup. Touch down and touch up swap the
 * background between the down and up drawables.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import java.util.Locale;

public abstract class CrystalButtonWithDiscount extends Group {
    private static final float POPUP_WIDTH = 42.f;
    private static final float POPUP_HEIGHT = 24.f;

    private static final float MIN_WIDTH = 92.f;
    private static final float HEIGHT = 52.f;
    private static final float ICON_WIDTH = 22.f;
    private static final float ICON_HEIGTH = ICON_WIDTH;
    private static final float PRICE_SIZE = 18.f;
    private static final float OLD_PRICE_SIZE = 13.f;
    private static final float OLD_PRICE_OFFSET = -6.f;

    private static final Color DISCOUNT_LINE_COLOR = new Color(0xF15944FF);
    private static final Color OLD_PRICE_COLOR = new Color(0x898989FF);
    private static final Color PRICE_COLOR = new Color(0x1BB3FAFF);

    /**
     * createBg builds the defaults, and setDrawables replaces them.
     */
    private Drawable upDrawable;
    private Drawable downDrawable;
    private Drawable disabledDrawable;

    private Group popup;
    private Label timer;

    private Group price;
    private Label priceLabel;
    private Image crystalIcon;

    private Group oldPrice;
    private Label oldPriceLabel;
    private Image discountLine;

    private Image buttonBg;

    /**
     * Stored already scaled; setMinWidth takes a value in the same units.
     */
    private float minWidth = ScaleHelper.scale(MIN_WIDTH);
    /**
     * Raw extra offset that refresh adds to the price's vertical centre.
     */
    private float priceBottomPad = 0.f;
    private boolean discountEnabled = false;

    public CrystalButtonWithDiscount(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Creation order sets drawing order: the background comes first and the popup last, on
        // top. All children must exist before the setSize below, because that size change calls
        // refresh.
        createBg(atlas);
        createPrice(atlas);
        createOldPrice();
        createPopup(atlas);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The pressed look lasts from touch down until touch up, while super keeps
                // ClickListener's own handling.
                buttonBg.setDrawable(downDrawable);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttonBg.setDrawable(upDrawable);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        ScaleHelper.setSize(this, MIN_WIDTH, HEIGHT);
    }

    public void setDiscountEnabled(boolean enabled) {
        discountEnabled = enabled;
        refresh();
    }

    public void setPrice(String price) {
        priceLabel.setText(price);
        priceLabel.pack();
        refresh();
    }

    public void setOldPrice(String oldPrice) {
        this.oldPriceLabel.setText(oldPrice);
        this.oldPriceLabel.pack();
        refresh();
    }

    public void setDrawables(Drawable up, Drawable down, Drawable disabled) {
        this.upDrawable = up;
        this.downDrawable = down;
        this.disabledDrawable = disabled;

        this.buttonBg.setDrawable(up);
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
        refresh();
    }

    public void setPriceBottomPad(float priceBottomPad) {
        this.priceBottomPad = priceBottomPad;
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        DateUtils.DateDiff diff = DateUtils.diffFromZero(getLeftTime());

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale; for example, 5 minutes
        // and 7 seconds shows as 05:07. The text updates even while the popup is hidden.
        timer.setText(String.format(Locale.ENGLISH, "%02d:%02d", diff.minutes, diff.seconds));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        refresh();
    }

    private void refresh() {
        // The price group is as wide as the label plus the icon plus one scaled unit. The button
        // takes that plus 10 scaled units, but never less than minWidth. With scale taken as 1, a
        // 40-wide label and a 22-wide icon give 63, plus 10 is 73, so the 92 minimum wins.
        price.setWidth(priceLabel.getWidth() + crystalIcon.getWidth() + ScaleHelper.scale(1));
        // setWidth re-enters refresh through sizeChanged only when the width changes. The nested
        // pass computes the same width, so the recursion stops there.
        setWidth(Math.max(price.getWidth()+ScaleHelper.scale(10), minWidth));

        // The label hugs the price group's left edge and the icon its right edge, both centred
        // vertically.
        priceLabel.setPosition(0, price.getHeight()/2, Align.left);
        crystalIcon.setPosition(price.getWidth(), price.getHeight()/2, Align.right);

        // Six extra scaled units, split evenly by the centring below, let the strike line overhang
        // the old price text by three units on each side.
        oldPrice.setSize(oldPriceLabel.getWidth() + ScaleHelper.scale(6), oldPriceLabel.getHeight());
        discountLine.setWidth(oldPrice.getWidth());

        oldPriceLabel.setPosition(oldPrice.getWidth()/2, oldPrice.getHeight()/2, Align.center);
        discountLine.setPosition(oldPrice.getWidth()/2, oldPrice.getHeight()/2, Align.center);

        oldPrice.setPosition(getWidth()/2, price.getY() - ScaleHelper.scale(OLD_PRICE_OFFSET), Align.top);
        popup.setPosition(getWidth()/2, getHeight() - ScaleHelper.scale(8), Align.top);

        // With a discount, the price is lifted 4 scaled units to make room for the old price, and
        // the old price and popup are shown. Otherwise both are hidden and the price is centred.
        if (discountEnabled) {
            price.setPosition(getWidth()/2, getHeight()/2 + ScaleHelper.scale(4) + priceBottomPad, Align.center);
            oldPrice.setVisible(true);
            popup.setVisible(true);
        } else {
            price.setPosition(getWidth()/2, getHeight()/2 + priceBottomPad, Align.center);
            oldPrice.setVisible(false);
            popup.setVisible(false);
        }
    }

    private void createPopup(TextureAtlas atlas) {
        popup = new Group();
        addActor(popup);

        Image popupBg = new Image(atlas.findRegion("sale_timer_popup"));
        ScaleHelper.setSize(popupBg, POPUP_WIDTH, POPUP_HEIGHT);
        popup.setSize(popupBg.getWidth(), popupBg.getHeight());
        popup.addActor(popupBg);

        Label.LabelStyle timerStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        timer = new Label(null, timerStyle);
        timer.setFontScale(ScaleHelper.scaleFont(10));
        timer.setAlignment(Align.center);
        // The timer spans the popup's full width with centred text, so the changing digits stay
        // centred.
        timer.setWidth(popup.getWidth());
        timer.setPosition(popup.getWidth()/2, ScaleHelper.scale(13), Align.bottom);
        popup.addActor(timer);
    }

    private void createOldPrice() {
        oldPrice = new Group();
        addActor(oldPrice);

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), OLD_PRICE_COLOR);
        oldPriceLabel = new Label(null, style);
        oldPriceLabel.setFontScale(ScaleHelper.scaleFont(OLD_PRICE_SIZE));
        oldPriceLabel.pack();
        oldPrice.addActor(oldPriceLabel);

        discountLine = new Image(TextureHelper.singleWhiteTexture());
        discountLine.setColor(new Color(DISCOUNT_LINE_COLOR));
        // The white texture, 2 scaled units high and tinted red, forms the strike-through line,
        // and refresh sets its width.
        discountLine.setHeight(ScaleHelper.scale(2));

        oldPrice.addActor(discountLine);
    }

    private void createPrice(TextureAtlas atlas) {
        price = new Group();
        addActor(price);

        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), PRICE_COLOR);
        priceLabel = new Label(null, style);
        priceLabel.setFontScale(ScaleHelper.scaleFont(PRICE_SIZE));
        priceLabel.pack();
        price.addActor(priceLabel);

        crystalIcon = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalIcon, ICON_WIDTH, ICON_HEIGTH);

        price.addActor(crystalIcon);
        // The price's height follows the icon, so both children centre on it.
        price.setHeight(crystalIcon.getHeight());
    }

    private void createBg(TextureAtlas atlas) {
        // The left and right ends of 25 stay fixed, and the patch is scaled to the 52-unit design
        // height that matches HEIGHT. The pressed drawable is a 0.9 grey tint of the same patch.
        NinePatch bg = new NinePatch(atlas.findRegion("button_blue_middle_active"), 25, 25, 0, 0);
        float size = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(52), bg.getTotalHeight());
        bg.scale(size, size);

        NinePatchDrawable bgDrawable = new NinePatchDrawable(bg);
        upDrawable = bgDrawable;
        downDrawable = bgDrawable.tint(new Color(0.9f, 0.9f, 0.9f, 1));

        bg = new NinePatch(atlas.findRegion("button_middle_inactive"), 25, 25, 0, 0);
        size = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(52), bg.getTotalHeight());
        bg.scale(size, size);

        disabledDrawable = new NinePatchDrawable(bg);

        buttonBg = new Image(upDrawable);
        buttonBg.setFillParent(true);
        addActor(buttonBg);
    }

    public abstract long getLeftTime();
}
