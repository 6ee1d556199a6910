package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.localization.LocalizationManager;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Base class for showing user info and mutual actions (present tickets, for example).
 * Store one user friend.
 */
abstract class BasePlayerElementController extends Group implements Disposable, Pool.Poolable {

    /**
     * Top place rank max.
     */
    private static final int TOP_PLACE_MAX = 3;

    /**
     * Place label color on top place.
     */
    private static final Color TOP_PLACE_LABEL_COLOR = new Color(Color.WHITE);

    /**
     * Place label default color.
     */
    private static final Color DEFAULT_PLACE_LABEL_COLOR = new Color(101f / 255f, 116f / 255f, 127f / 255f, 1f);

    /**
     * Place image actor.
     */
    private Image placeBackgroundImage;

    /**
     * Label for store place number.
     */
    private Label placeLabel;

    /**
     * Backgrounds drawables for boxes (first, second, third and default).
     */
    private Drawable firstPlaceBackgroundDrawable, secondPlaceBackgroundDrawable, thirdPlaceBackgroundDrawable, defaultPlaceBackgroundDrawable;

    /**
     * Label for store player name.
     */
    private Label nameLabel;

    /**
     * Label for store player score.
     */
    private Label kilometersLabel;

    /**
     * Avatar image.
     */
    private Image avatarImage;

    /**
     * Null if {@link #disposed} true.
     */
    private Texture avatarTexture;

    /**
     * Contain friend object.
     */
    private Friend friend;

    /**
     * Player place (first, second and etc). Starting from value 1.
     */
    private int place;

    /**
     * AssetManager to load other resources
     */
    private AssetManager assetManager;

    /**
     * True, when controller disposed and not must be used.
     */
    private boolean disposed;

    /**
     * @return Background color for the container
     */
    protected abstract Color getBackgroundColor();

    /**
     * Called when user tap on container.
     */
    protected abstract void clicked();

    /**
     * @return Texture name (from sprite pack) on the right side of screen (for example, add ticket button)
     */
    protected abstract String getButtonTextureName();

    /**
     * @return Width of button for custom content positioning
     */
    protected abstract float getButtonTextureWidth();

    /**
     * @return Height of button for custom content positioning
     */
    protected abstract float getButtonTextureHeight();

    protected Friend getFriend() {
        return friend;
    }

    /**
     * The constructor calls the abstract getters, so subclasses must answer them without relying
     * on their own instance fields, which are not yet initialized here.
     */
    BasePlayerElementController(AssetManager assetManager) {
        this.assetManager = assetManager;

        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(102));

        // The background colour is baked into a texture once; changing getBackgroundColor later
        // has no effect on an existing row.
        Image backgroundImage = new Image(TextureHelper.fromColor(getBackgroundColor()));
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Order matters: the avatar, place, labels, button and divider are positioned from
        // getWidth and getHeight, so setSize must run first, and actors added later draw on top.
        createAvatarActors(textureAtlas);
        createPlaceActor(textureAtlas);
        createLabels();
        createButton(textureAtlas);
        createDivider();

        // A tap anywhere on the row reaches clicked(); the row has no separate hit area for the
        // button image.
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                clicked();
            }
        });
    }

    @Override
    public void reset(){
        // to dispose avatar
        friend = null;
        place = 0;
        // The texture is disposed here but the field keeps the reference; a later load callback
        // that hands back the same object is skipped by the identity check in setData.
        if (avatarTexture != null) {
            avatarTexture.dispose();
        }
        avatarImage.setDrawable(null);
    }

    /**
     * Set data to view.
     *
     * @param friend Friend data.
     * @param place  Player place (first, second and etc), starting from 1.
     */
    void setData(Friend friend, int place) {
        // The place is stored before the friend comparison, so it updates even when the avatar is
        // not reloaded.
        this.place = place;

        boolean usersNotEqual = false;
        final boolean friendsNotNull = this.friend != null;
        // if friends not equal & firstFriend is not null or firstFriend is null & secondFriend is not null
        if (friendsNotNull && friend == null || !friendsNotNull && friend != null) {
            usersNotEqual = true;
        }
        String firstUserId = null;
        if (friendsNotNull) {
            firstUserId = this.friend.getPlayerId();
        }
        // The avatar is reloaded when exactly one side is null, or when the player ids differ.
        // When the ids match, the old friend and avatar are kept, although the rank is still
        // updated. Passing null when this.friend is null skips the branch; passing null when a
        // friend is set clears the avatar.
        if (usersNotEqual || friendsNotNull && firstUserId != null && !firstUserId.equals(friend.getPlayerId())) {
            this.friend = friend;

            // The avatar callback is posted to the render thread because scene2d actors must only
            // be touched there. The callback uses whatever avatarTexture holds when it runs, not
            // when it was requested.
            if (friend == null) {
                avatarImage.setDrawable(null);
            } else friend.loadAvatar(texture -> Gdx.app.postRunnable(() -> {
                if (avatarTexture == texture) {
                    return;
                }

                if (texture != null) {
                    avatarTexture = texture;

                    avatarImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                } else {
                    avatarImage.setDrawable(null);
                }
            }));
        }

        // This reads this.friend, which may still be the previous friend if the branch above was
        // skipped.
        updateBaseData();

        updatePlace(place);
    }

    public void updateBaseData() {
        nameLabel.setText(friend == null ? null : friend.getNick());

        if (friend == null) {
            // With no friend the text is built in place with "KM" and a zero score, not the
            // localized unit.
            kilometersLabel.setText(String.format(Locale.ENGLISH, "%.3f %s", 0.0, "KM"));
        } else {
            if (friend.getTowerScore() > 0) {
                // The tower part is shown separately, with BigDecimal so it has no trailing float
                // noise. For example, score 12.5 and tower 2.0 give "10.500+2.0 KM".
                kilometersLabel.setText(String.format(Locale.ENGLISH, "%.3f+%s %s", friend.getScore() - friend.getTowerScore(), BigDecimal.valueOf(friend.getTowerScore()), LocalizationManager.get("KM")));
            } else {
                kilometersLabel.setText(String.format(Locale.ENGLISH, "%.3f %s", friend.getScore(), LocalizationManager.get("KM")));
            }
        }

    }

    /**
     * Update player's place.
     */
    private void updatePlace(int place) {
        // Places 1 to 3 use white text on the coloured medal backgrounds; 0 and negative places
        // also count as top here.
        placeLabel.setColor(place <= TOP_PLACE_MAX ? TOP_PLACE_LABEL_COLOR : DEFAULT_PLACE_LABEL_COLOR);

        placeLabel.setText(LocalizationManager.format("PLACE_TITLE", place));
        placeLabel.pack();

        Drawable placeBgDrawable = defaultPlaceBackgroundDrawable;
        switch (place) {
            case 1: {
                placeBgDrawable = firstPlaceBackgroundDrawable;
                break;
            }
            case 2: {
                placeBgDrawable = secondPlaceBackgroundDrawable;
                break;
            }
            case 3: {
                placeBgDrawable = thirdPlaceBackgroundDrawable;
                break;
            }
        }

        placeBackgroundImage.setDrawable(placeBgDrawable);

        updatePlacePositions();
    }

    private void updatePlacePositions() {
        // The place badge widens with the label text, so the label must be packed before this
        // runs.
        placeBackgroundImage.setWidth(placeLabel.getWidth() + ScaleHelper.scale(20));

        // In RTL the badge is anchored to the right edge, mirroring the left-to-right layout at x
        // = 90.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            placeBackgroundImage.setPosition(getWidth() - ScaleHelper.scale(50), getHeight() - ScaleHelper.scale(20), Align.topRight);
            placeLabel.setPosition(getWidth() - ScaleHelper.scale(60), placeBackgroundImage.getY(Align.center) + ScaleHelper.scale(1), Align.right);
        } else {
            placeBackgroundImage.setPosition(ScaleHelper.scale(90), getHeight() - ScaleHelper.scale(20), Align.topLeft);
            placeLabel.setPosition(placeBackgroundImage.getX(Align.center), placeBackgroundImage.getY(Align.center) + ScaleHelper.scale(1), Align.center);
        }
    }

    /**
     * Create avatars actors.
     */
    private void createAvatarActors(TextureAtlas textureAtlas) {
        Image avatarCircleImage = new Image(textureAtlas.findRegion("default_circle"));
        ScaleHelper.setSize(avatarCircleImage, 70, 70);

        avatarCircleImage.setPosition(ScaleHelper.scale(15), getHeight() / 2, Align.left);

        avatarImage = new Image();
        // The avatar lies under the mask. The mask is one unit larger and has the row's colour, so
        // it hides the square corners of the picture.
        avatarImage.setPosition(avatarCircleImage.getX(), avatarCircleImage.getY());
        avatarImage.setSize(avatarCircleImage.getWidth(), avatarCircleImage.getHeight());

        Image avatarCircleMask = new Image(textureAtlas.findRegion("circle_mask"));
        ScaleHelper.setSize(avatarCircleMask, 71, 71);
        avatarCircleMask.setPosition(avatarCircleImage.getX(Align.center), avatarCircleImage.getY(Align.center), Align.center);
        // The mask takes the row colour, so it only blends in when the mask and the background
        // share getBackgroundColor.
        avatarCircleMask.setColor(getBackgroundColor());

        addActor(avatarCircleImage);
        addActor(avatarImage);
        addActor(avatarCircleMask);
    }

    private void createPlaceActor(TextureAtlas textureAtlas) {
        firstPlaceBackgroundDrawable = createPlaceBackgroundDrawable(textureAtlas, "place_bg_first");
        secondPlaceBackgroundDrawable = createPlaceBackgroundDrawable(textureAtlas, "place_bg_second");
        thirdPlaceBackgroundDrawable = createPlaceBackgroundDrawable(textureAtlas, "place_bg_third");
        defaultPlaceBackgroundDrawable = createPlaceBackgroundDrawable(textureAtlas, "place_bg");

        placeBackgroundImage = new Image(defaultPlaceBackgroundDrawable);
        placeBackgroundImage.setHeight(ScaleHelper.scale(17));

        addActor(placeBackgroundImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        placeLabel = new Label(null, labelStyle);
        if (RtlUtils.isRTL(Locale.getDefault())) {
            placeLabel.setAlignment(Align.right);
        }
        placeLabel.setFontScale(ScaleHelper.scaleFont(9));
        placeLabel.pack();
        placeLabel.setColor(DEFAULT_PLACE_LABEL_COLOR);

        addActor(placeLabel);

        // Runs once with an empty label so the badge has a position before the first setData.
        updatePlacePositions();
    }

    /**
     * Create drawable for place background.
     */
    private Drawable createPlaceBackgroundDrawable(TextureAtlas textureAtlas, String textureName) {
        // The 30-pixel side insets keep the rounded ends unstretched; only the middle is stretched
        // horizontally.
        final int lPad = 30;
        final int rPad = 30;
        final int tPad = 0;
        final int bPad = 0;

        NinePatch defaultPlaceNinePatch = new NinePatch(textureAtlas.findRegion(textureName), lPad, rPad, tPad, bPad);
        // The scale makes the patch 18 scaled units tall, while placeBackgroundImage is sized to
        // 17.
        float defaultPlaceNinePatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(18), defaultPlaceNinePatch.getTotalHeight());
        defaultPlaceNinePatch.scale(defaultPlaceNinePatchScale, defaultPlaceNinePatchScale);

        return new NinePatchDrawable(defaultPlaceNinePatch);
    }

    /**
     * Create labels for name and kilometr actors.
     */
    private void createLabels() {
        // Name actor
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0x5C5858FF);

        nameLabel = new Label(null, labelStyle);
        if (RtlUtils.isRTL(Locale.getDefault())) {
            nameLabel.setAlignment(Align.right);
        }

        nameLabel.setFontScale(ScaleHelper.scaleFont(18));
        nameLabel.pack();
        // A width of 135 units is left for the avatar on the left and the button on the right;
        // long names are cut with an ellipsis.
        nameLabel.setWidth(getWidth() - ScaleHelper.scale(135));
        nameLabel.setEllipsis(true);
        nameLabel.setPosition(ScaleHelper.scale(93), getHeight() / 2, Align.left);

        addActor(nameLabel);

        // Kilometers actor
        Label.LabelStyle kilometersLabelStyle = new Label.LabelStyle();
        kilometersLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        kilometersLabelStyle.fontColor = new Color(0x565B41FF);

        kilometersLabel = new Label(null, kilometersLabelStyle);
        if (RtlUtils.isRTL(Locale.getDefault())) {
            kilometersLabel.setAlignment(Align.right);
        }

        kilometersLabel.setFontScale(ScaleHelper.scaleFont(17));
        kilometersLabel.pack();
        kilometersLabel.setWidth(getWidth() - ScaleHelper.scale(135));
        kilometersLabel.setPosition(ScaleHelper.scale(93), ScaleHelper.scale(15));

        addActor(kilometersLabel);
    }

    /**
     * Create divider in the bottom of container.
     */
    private void createDivider() {
        Image divider = new Image(TextureHelper.fromColor(0xEEE0C3FF));
        divider.setSize(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(1));
        divider.setPosition(getWidth(), 0, Align.bottomRight);

        addActor(divider);
    }

    /**
     * Create button on the right side of the container.
     */
    private void createButton(TextureAtlas textureAtlas) {
        String buttonTextureName = getButtonTextureName();
        // A null or empty name means the row has no button, and the width and height getters are
        // then never read.
        if (buttonTextureName != null && !buttonTextureName.isEmpty()) {
            Image buttonActor = new Image(textureAtlas.findRegion(buttonTextureName));

            ScaleHelper.setSize(buttonActor, getButtonTextureWidth(), getButtonTextureHeight());
            buttonActor.setPosition(getWidth() - ScaleHelper.scale(21), getHeight() / 2, Align.center);
            addActor(buttonActor);
        }
    }

    @Override
    public void dispose() {
        // Calling dispose again does nothing. The avatar texture is dropped but not disposed here;
        // reset is the method that disposes it.
        if (disposed) {
            return;
        }
        disposed = true;

        friend = null;
        avatarTexture = null;
    }
}
