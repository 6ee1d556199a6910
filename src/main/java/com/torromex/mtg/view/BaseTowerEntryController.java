/*
 * Fixed-size, tappable row for a ranked tower list: a tinted background, a round avatar slot, a
 * place badge, name and floor-count labels, a button icon and a bottom divider. Subclasses supply
 * the tint, the button region and its size, and the tap action through the abstract methods.
 * setData stores the tower and its place, then refreshes the labels and the badge, whose
 * background and width follow the place text. Helpers come from the MTGPlatform singleton in the
 * constructor, so it must be set up before any row is built.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Tower;

abstract class BaseTowerEntryController extends Group implements Disposable {
    private static final Color TOP_PLACE_LABEL_COLOR = new Color(Color.WHITE);
    private static final Color DEFAULT_PLACE_LABEL_COLOR = new Color(0.39607844f, 0.45490196f, 0.49803922f, 1f);
    /**
     * Highest place that gets the top label color; places 1 to 3 also get their own badge
     * backgrounds in updatePlace.
     */
    private static final int TOP_PLACE_MAX = 3;
    /**
     * Row size in design units; scaleHelper converts it to screen units, and every child position
     * below is derived from the scaled size.
     */
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 102f;

    // helpers
    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;
    private AssetManager assetManager;

    // views
    private Drawable defaultPlaceBackgroundDrawable;
    private Drawable firstPlaceBackgroundDrawable;
    private Drawable secondPlaceBackgroundDrawable;
    private Drawable thirdPlaceBackgroundDrawable;
    private Image placeBackgroundImage;
    private Label placeLabel;

    private Image avatarImage;
    private Label nameLabel;
    private Label kilometersLabel;

    // data
    private Tower tower;
    private Texture avatarTexture;
    private boolean disposed;
    private int place;

    /**
     * The abstract getters are called from this constructor, before subclass field initializers
     * run, so implementations must return values that do not depend on subclass instance fields.
     */
    BaseTowerEntryController() {
        // helpers
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        assetManager = resourceManager.getAssetManager();

        // Sizing must come first because the create methods position children from getWidth and
        // getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        //background
        Image background = new Image(textureHelper.white());
        background.setColor(getBackgroundColor());
        background.setFillParent(true);
        // Added first so it is drawn beneath every later child; scene2d draws children in
        // insertion order.
        addActor(background);

        TextureAtlas atlas = textureHelper.getMtgAtlas();

        // avatar
        createAvatarActors(atlas);

        // place
        createPlaceActor(atlas);

        // labels
        createLabels();

        //button
        createButton(atlas);

        //divider
        createDivider();

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                clicked();
            }
        });
    }

    private void createAvatarActors(TextureAtlas atlas) {
        Image defaultColor = new Image(atlas.findRegion("default_circle"));
        scaleHelper.setSize(defaultColor, 70f, 70f);
        // The placeholder sits scale(15) from the left and is vertically centered; avatarImage
        // copies its bounds so an avatar drawn there covers it exactly.
        defaultColor.setPosition(scaleHelper.scale(15), getHeight() / 2f, Align.left);

        avatarImage = new Image();
        avatarImage.setPosition(defaultColor.getX(), defaultColor.getY());
        avatarImage.setSize(defaultColor.getWidth(), defaultColor.getHeight());

        // Added after the avatar and tinted with the row background, this 71-unit image is
        // centered on the 70-unit slot and draws over it.
        Image circle = new Image(atlas.findRegion("circle_mask"));
        scaleHelper.setSize(circle, 71f, 71f);
        circle.setPosition(defaultColor.getX(Align.center), defaultColor.getY(Align.center), Align.center);
        circle.setColor(getBackgroundColor());

        addActor(defaultColor);
        addActor(avatarImage);
        addActor(circle);
    }

    private void createPlaceActor(TextureAtlas atlas) {
        firstPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "mtg_top_place_1_bg");
        secondPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "mtg_top_place_2_bg");
        thirdPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "mtg_top_place_3_bg");
        defaultPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "mtg_top_place_bg");

        // The badge starts with the default background; setData later swaps the drawable per
        // place.
        placeBackgroundImage = new Image(defaultPlaceBackgroundDrawable);
        placeBackgroundImage.setHeight(scaleHelper.scale(17));
        addActor(placeBackgroundImage);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = fontManager.get(FontManager.Font.MuseoSansCyrl_700);
        placeLabel = new Label(null, style);
        placeLabel.setFontScale(scaleHelper.scaleFont(9));
        placeLabel.pack();
        placeLabel.setColor(DEFAULT_PLACE_LABEL_COLOR);
        addActor(placeLabel);

        // Sizes the badge around the still-empty label so the row has a layout before setData
        // runs.
        updatePlacePositions();
    }

    private Drawable createPlaceBackgroundDrawable(TextureAtlas atlas, final String regionName) {
        TextureRegion textureRegion = new TextureRegion(atlas.findRegion(regionName));
        return new TextureRegionDrawable(textureRegion);
    }

    private void createLabels() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = fontManager.get(FontManager.Font.MuseoSansCyrl_700);
        labelStyle.fontColor = new Color(0x5C5858FF);

        nameLabel = new Label(null, labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(18));
        nameLabel.pack();
        // Both labels start at scale(93) and span the width minus scale(135), so their right end
        // stays scale(42) left of the row edge, clear of the icon centered at scale(21); the name
        // is cut with an ellipsis when longer.
        nameLabel.setWidth(getWidth() - scaleHelper.scale(135));
        nameLabel.setEllipsis(true);
        nameLabel.setPosition(scaleHelper.scale(93), getHeight() / 2f, Align.left);
        addActor(nameLabel);

        Label.LabelStyle countryLabelStyle = new Label.LabelStyle();
        countryLabelStyle.font = fontManager.get(FontManager.Font.MuseoSansCyrl_500);
        countryLabelStyle.fontColor = new Color(0x565B41FF);

        kilometersLabel = new Label(null, countryLabelStyle);
        kilometersLabel.setFontScale(scaleHelper.scaleFont(17));
        kilometersLabel.pack();
        kilometersLabel.setWidth(getWidth() - scaleHelper.scale(135));
        kilometersLabel.setPosition(scaleHelper.scale(93), scaleHelper.scale(15));
        addActor(kilometersLabel);
    }

    private void createDivider() {
        Image divider = new Image(textureHelper.white());
        divider.setColor(new Color(0xEEE0C3FF));
        divider.setSize(getWidth() - scaleHelper.scale(15), scaleHelper.scale(1));
        // The bottom-right corner is pinned to the row's bottom-right, so the divider leaves a
        // scale(15) gap at the left.
        divider.setPosition(getWidth(), 0f, Align.bottom | Align.right);
        addActor(divider);
    }

    private void createButton(TextureAtlas atlas) {
        Image img = new Image(atlas.findRegion(getButtonTextureName()));

        // align
        scaleHelper.setSize(img, getButtonTextureWidth(), getButtonTextureHeight());
        img.setPosition(getWidth() - scaleHelper.scale(21), getHeight() / 2f, Align.center);

        // add
        addActor(img);
    }

    protected abstract Color getBackgroundColor();

    protected abstract String getButtonTextureName();

    protected abstract float getButtonTextureWidth();

    protected abstract float getButtonTextureHeight();

    protected abstract void clicked();

    /**
     * The tower must not be null: its place is read unconditionally, so a null argument throws a
     * NullPointerException before any view changes.
     */
    void setData(Tower tower) {
        boolean instanceChanged = false;

        // The stored tower is replaced when one side is null or both are set, whether the owner
        // ids match or differ.
        if ((this.tower == null && tower != null) || (this.tower != null && tower == null)) {
            instanceChanged = true;
        } else if ((this.tower != null) && (tower != null)) {
            instanceChanged = true;
        }

        place = tower.getPlace();

        if (instanceChanged) {
            this.tower = tower;
        }

        updateBaseData();
        updatePlace(place);
    }

    /**
     * Shows the floor count through the MTG_TOWER_INFO_COUNTED_FLOORS format, passing 0 when no
     * tower is held; the name label gets an empty string with a tower and null text without one.
     */
    public void updateBaseData() {
        nameLabel.setText(tower == null ? null : "");
        kilometersLabel.setText(l10nHelper.format("MTG_TOWER_INFO_COUNTED_FLOORS",
                tower == null ? 0 : tower.getFloors().size(),
                ""));
    }

    /**
     * The label color uses TOP_PLACE_MAX while the background switch matches only 1, 2 and 3, so a
     * place of 0 or below gets the top color on the default background, and place 7 gets the
     * default for both.
     */
    private void updatePlace(int newPlace) {
        placeLabel.setColor(newPlace <= TOP_PLACE_MAX ? TOP_PLACE_LABEL_COLOR : DEFAULT_PLACE_LABEL_COLOR);
        placeLabel.setText(l10nHelper.format("PLACE_TITLE", newPlace));
        // Packing first gives updatePlacePositions the new text width to size the badge.
        placeLabel.pack();

        Drawable drawable;
        switch (newPlace) {
            case 1 : drawable = firstPlaceBackgroundDrawable; break;
            case 2 : drawable = secondPlaceBackgroundDrawable; break;
            case 3 : drawable = thirdPlaceBackgroundDrawable; break;
            default : drawable = defaultPlaceBackgroundDrawable;
        }
        placeBackgroundImage.setDrawable(drawable);

        updatePlacePositions();
    }

    private void updatePlacePositions() {
        // Badge width is the label width plus scale(20), ten scaled units of padding per side: a
        // label 30 wide at scale factor 1 yields a 50-wide badge. Its top-left corner sits
        // scale(90) from the left and scale(20) below the top, and the label is centered on it,
        // raised one scaled unit.
        placeBackgroundImage.setWidth(placeLabel.getWidth() + scaleHelper.scale(20));
        placeBackgroundImage.setPosition(scaleHelper.scale(90), getHeight() - scaleHelper.scale(20), Align.top | Align.left);
        placeLabel.setPosition(placeBackgroundImage.getX(Align.center),
                placeBackgroundImage.getY(Align.center) + scaleHelper.scale(1), Align.center);
    }

    @Override
    public void dispose() {
        // The flag turns repeated calls into no-ops, so the avatar texture is released at most
        // once.
        if (disposed) return;
        disposed = true;

        tower = null;

        if (avatarTexture != null) {
            avatarTexture.dispose();
        }

        avatarTexture = null;
    }
}
