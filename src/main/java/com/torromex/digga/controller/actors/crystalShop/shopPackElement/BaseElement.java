/*
 * Abstract scene2d card for one shop pack: a fixed-size Group whose constructor builds every child
 * once (background plate, pack picture, currency plate, old and current price labels, badge
 * images, advantage plate and a hidden overlay) and leaves filling them to subclasses. Subclasses
 * supply the plate nine-patch and the price color, and both are read during the base constructor,
 * so they must not rely on subclass fields assigned after super(). After changing label text or
 * visibility a subclass calls pack() to re-lay out the children. setDisabled fades the card and
 * blocks its input, and each drawing pass sets the batch shader to the shader field and resets it
 * to the default afterwards.
 */
package com.torromex.digga.controller.actors.crystalShop.shopPackElement;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.view.AdvantagePlate;
import com.torromex.digga.view.CrossedOutLabel;
import com.torromex.digga.view.CurrencyPlateView;

abstract class BaseElement extends Group implements Disableable {
    /**
     * Sizes are design units passed through ScaleHelper; the plate is anchored to the top and is
     * BG_HEIGHT tall, so a strip of 154 - 140 = 14 units stays below it.
     */
    private static final float WIDTH = 100;
    private static final float HEIGHT = 154;
    private static final float BG_HEIGHT = 140;

    private static final String pathToVertexShader = "shaders/roundCorner/vertex.glsl";
    private static final String pathToFragmentShader = "shaders/roundCorner/fragment.glsl";
    protected Image packImage;
    protected Image plate;
    protected CurrencyPlateView currencyPlateView;
    protected Label priceLabel;
    protected CrossedOutLabel oldPrice;
    protected Image gmIcon;
    protected Image gmPlate;
    protected AdvantagePlate advantagePlate;
    private TextureAtlas atlas;
    private Group disableGroup;
    private ShaderProgram shader;
    private boolean disabled;

    /**
     * Sets the shader before the group draws and resets it to the default afterwards, so actors
     * drawn after this card do not inherit it.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    /**
     * Applies the shader again for the children pass and restores the default when that pass ends.
     */
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        batch.setShader(shader);
        super.drawChildren(batch, parentAlpha);
        batch.setShader(null);
    }

    /**
     * The size must be set before createViews, because every child is positioned from getWidth and
     * getHeight.
     */
    BaseElement(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        // The atlas is assigned before createViews because the gm icon and both subclasses'
        // getPlateNinePatch read it; the sprite pack must already be loaded in the manager.
        this.atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        createViews(assetManager);

    }

    /**
     * Children are added back to front, so the plate is drawn first and the overlay group, added
     * last, covers everything.
     */
    private void createViews(AssetManager assetManager) {
        NinePatch signPatch = getPlateNinePatch();
        // Scale factors are computed from the scaled target sizes and the patch's total size, so
        // the borders come out at the same size whatever texture the subclass returns.
        float widthScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(18), signPatch.getTotalWidth());
        float heightScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(145), signPatch.getTotalHeight());
        signPatch.scale(widthScale, heightScale);
        NinePatchDrawable signPatchDrawable = new NinePatchDrawable(signPatch);
        plate = new Image(signPatchDrawable);
        plate.setSize(getWidth(), ScaleHelper.scale(BG_HEIGHT));
        plate.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(plate);

        packImage = new Image();
        ScaleHelper.setSize(packImage, 90, 90);
        packImage.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(5), Align.top);
        addActor(packImage);

        currencyPlateView = new CurrencyPlateView(assetManager);
        currencyPlateView.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(68), Align.top);
        addActor(currencyPlateView);

        gmIcon = new Image(atlas.findRegion("shop_golden_key"));
        ScaleHelper.setSize(gmIcon, 58, 58);
        // The key icon hangs past the top-left corner, 14 units to the left and 4 units above the
        // card, and stays hidden until a subclass shows it.
        gmIcon.setPosition(-ScaleHelper.scale(14), getHeight() + ScaleHelper.scale(4), Align.top | Align.left);
        gmIcon.setVisible(false);
        addActor(gmIcon);

        // Starts with no text and hidden; pack() checks its visibility to choose between the
        // one-price and two-price layouts.
        oldPrice = new CrossedOutLabel(null, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(51)));
        ScaleHelper.setFontScale(oldPrice, 10);
        oldPrice.pack();
        oldPrice.setLineColor(new Color(-298176032));
        oldPrice.setVisible(false);
        oldPrice.setLineWeight(ScaleHelper.scale(2));
        addActor(oldPrice);

        // getPriceColor is called here, during the base constructor.
        priceLabel = new Label(null, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Digits), getPriceColor()));
        priceLabel.setFontScale(ScaleHelper.scaleFont(13));
        priceLabel.setAlignment(Align.center);
        addActor(priceLabel);

        // This local patch shadows the gmPlate field, which is assigned through this.gmPlate
        // below.
        NinePatch gmPlate = atlas.createPatch("shop_advantage_yellow");
        float w = 31;
        float h = 23;
        float scaleW = TextureHelper.calculateNinepatchScale(w, gmPlate.getTotalWidth());
        float scaleH = TextureHelper.calculateNinepatchScale(h, gmPlate.getTotalHeight());
        gmPlate.scale(scaleW, scaleH);

        this.gmPlate = new Image(new NinePatchDrawable(gmPlate));
        ScaleHelper.setSize(this.gmPlate, 50, 18);
        this.gmPlate.setVisible(false);
        addActor(this.gmPlate);

        this.advantagePlate = new AdvantagePlate(assetManager);
        this.advantagePlate.setVisible(false);
        addActor(this.advantagePlate);

        // An overlay group that draws with whatever shader its parent set and then resets the
        // batch to the default shader.
        disableGroup = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }

            @Override
            protected void drawChildren(Batch batch, float parentAlpha) {
                super.drawChildren(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        disableGroup.setSize(getWidth(), plate.getHeight());
        String path = "sprites/shops/warehouse/warehouse_fill_scale_mask.png";
        // finishLoadingAsset blocks until this texture is loaded, so the get call below cannot
        // fail on a texture that has not finished loading.
        if (!assetManager.isLoaded(path)) {
            assetManager.load(path, Texture.class);
            assetManager.finishLoadingAsset(path);
        }
        Texture mask = assetManager.get(path, Texture.class);

        Image lockBG = new Image(TextureHelper.singleWhiteTexture());
        // Four 8-bit channels packed into one RGBA8888 int, the format the libGDX Color(int)
        // constructor reads.
        lockBG.setColor(new Color(80 << 24 | (76 << 16) | 72 << 8 | 51));
        lockBG.setFillParent(true);
        disableGroup.addActor(lockBG);

        // A TiledDrawable repeats the mask across the whole overlay instead of stretching it.
        Image lock = new Image(new TiledDrawable(new TextureRegion(mask)));
        lock.setFillParent(true);
        disableGroup.addActor(lock);
        disableGroup.setVisible(false);
        addActor(disableGroup);
        // Set after sizing so the overlay's top meets the card's top; the overlay has the plate's
        // height, so it covers exactly the plate.
        disableGroup.setY(getHeight(), Align.top);
    }

    /**
     * Recomputes positions after content changes; packImage.pack() resizes the image to its
     * drawable, so its 90x90 size is set again afterwards.
     */
    protected void pack() {
        packImage.pack();
        priceLabel.pack();

        currencyPlateView.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(68), Align.top);
        ScaleHelper.setSize(packImage, 90, 90);
        // With an old price shown, the old price sits at 36 units and the current price drops to
        // 22; otherwise the single price sits at 26.
        if (oldPrice.isVisible()) {
            oldPrice.setPosition(getWidth() / 2, ScaleHelper.scale(36), Align.bottom);
            priceLabel.setPosition(getWidth() / 2, ScaleHelper.scale(22), Align.bottom);
        } else {
            priceLabel.setPosition(getWidth() / 2, ScaleHelper.scale(26), Align.bottom);
        }
        packImage.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(5), Align.top);
        // The plate's bottom is at 14 units, so the advantage plate's top is placed at 18,
        // overlapping the plate's lower edge.
        if (advantagePlate.isVisible())
            advantagePlate.setPosition(getWidth() / 2, plate.getY() + ScaleHelper.scale(4), Align.top);
    }

    /**
     * Called once, inside the base constructor.
     */
    protected abstract NinePatch getPlateNinePatch();

    protected abstract Color getPriceColor();

    protected TextureAtlas getAtlas() {
        return atlas;
    }

    /**
     * An alpha of 0.3 is multiplied into every child through parentAlpha, and Touchable.disabled
     * stops this card and its children from receiving touches, so no buy click can fire.
     */
    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        this.getColor().a = disabled ? 0.3f : 1f;
        setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }
}
