/*
 * Builds a tappable league-table row for one Friend: a colored background, a round avatar, a place
 * badge, nick and score labels, a button icon chosen by the subclass, and a bottom divider. The
 * constructor lays these out once in that order, which is also their draw order. setData stores
 * the friend and place, starts an avatar load only when the player changes, and refreshes the
 * labels and badge. The row owns the avatar Texture: each replaced or outdated texture is
 * disposed, and dispose releases the current one. Subclasses supply the background color, the
 * button texture and its size, and the tap action.
 */
package com.torromex.digga.controller.actors.information.tabControllers.league;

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
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AvatarHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.localization.LocalizationManager;

abstract class BasePlayerElementController extends Group implements Disposable
{
    /**
     * Places up to and including this value get the white label. Combined with the switch in
     * updatePlace: place 2 gets white text on the second-place background, place 7 gets the
     * default color and background, and place 0 gets white text on the default background.
     */
    private static final int TOP_PLACE_MAX = 3;

    private static final Color TOP_PLACE_LABEL_COLOR = new Color(Color.WHITE);
    private static final Color DEFAULT_PLACE_LABEL_COLOR = new Color(0.39607844f, 0.45490196f, 0.49803922f, 1);

    /**
     * Makes dispose idempotent, so a second call does nothing.
     */
    private boolean disposed;
    private AssetManager assetManager;
    private Friend friend;
    private Image avatarImage;
    private Texture avatarTexture;

    private Image placeBackgroundImage;
    private Drawable firstPlaceBackgroundDrawable;
    private Drawable secondPlaceBackgroundDrawable;
    private Drawable thirdPlaceBackgroundDrawable;
    private Drawable defaultPlaceBackgroundDrawable;

    private Label placeLabel;

    private Label nameLabel;
    private Label kilometersLabel;

    private int place;

    // Constructors

    BasePlayerElementController(AssetManager assetManager)
    {
        this.assetManager = assetManager;

        // Size is set before any child is built, because every create method positions its actors
        // from getWidth and getHeight.
        ScaleHelper.setSize(this, 320, 102);

        // getBackgroundColor is called from this constructor before subclass instance fields are
        // initialized, so overrides must not depend on instance state;
        // CurrentPlayerElementController returns a static constant.
        Image backgroundImage = new Image(TextureHelper.fromColor(getBackgroundColor()));
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        // The default sprite pack must already be loaded, because AssetManager.get throws
        // otherwise.
        TextureAtlas atlas = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());

        createAvatarActors(atlas);
        createPlaceActor(atlas);
        createLabels();
        createButton(atlas);
        createDivider();

        // A tap anywhere on the row, not only on the button image, calls clicked.
        this.addListener(new ActorGestureListener()
        {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button)
            {
                super.tap(event, x, y, count, button);
                clicked();
            }
        });
    }

    // Private methods

    private void createAvatarActors(TextureAtlas atlas)
    {
        Image avatarBackgroundImage = new Image(atlas.findRegion("default_circle"));
        ScaleHelper.setSize(avatarBackgroundImage, 70, 70);
        avatarBackgroundImage.setPosition(ScaleHelper.scale(15), getHeight() / 2, Align.left);

        avatarImage = new Image();
        // The avatar takes the exact bounds of the circle behind it and has no drawable until an
        // avatar load delivers a texture.
        avatarImage.setPosition(avatarBackgroundImage.getX(), avatarBackgroundImage.getY());
        avatarImage.setSize(avatarBackgroundImage.getWidth(), avatarBackgroundImage.getHeight());

        Image maskImage = new Image(atlas.findRegion("circle_mask"));
        // The mask is 71 units, one larger than the circle, and centered on it. It is tinted with
        // the row background color and added last of the three, so it draws over the avatar.
        ScaleHelper.setSize(maskImage, 71, 71);
        maskImage.setPosition(avatarBackgroundImage.getX(Align.center), avatarBackgroundImage.getY(Align.center), Align.center);
        maskImage.setColor(getBackgroundColor());

        this.addActor(avatarBackgroundImage);
        this.addActor(avatarImage);
        this.addActor(maskImage);
    }

    private void createButton(TextureAtlas atlas)
    {
        Image buttonImage = new Image(atlas.findRegion(getButtonTextureName()));
        ScaleHelper.setSize(buttonImage, getButtonTextureWidth(), getButtonTextureHeight());
        // The button is centered 21 scaled units in from the right edge, at the size the subclass
        // reports.
        buttonImage.setPosition(getWidth() - ScaleHelper.scale(21), getHeight() / 2, Align.center);
        this.addActor(buttonImage);
    }

    private void createDivider()
    {
        Image image = new Image(TextureHelper.fromColor(0xeee0c3ff));
        image.setSize(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(1));
        image.setPosition(getWidth(), 0, Align.bottom | Align.right);
        this.addActor(image);
    }

    private void createLabels()
    {
        Label.LabelStyle nameLabelStyle = new Label.LabelStyle();
        nameLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 18);
        nameLabelStyle.fontColor = new Color(0x5C5858FF);

        nameLabel = new Label(null, nameLabelStyle);
        nameLabel.setWidth(getWidth() - ScaleHelper.scale(135));
        // The width is 135 scaled units less than the row, and ellipsis cuts a long nick to one
        // line so it does not run into the button.
        nameLabel.setEllipsis(true);
        nameLabel.setPosition(ScaleHelper.scale(93), getHeight() / 2, Align.left);
        this.addActor(nameLabel);

        Label.LabelStyle kilometersLabelStyle = new Label.LabelStyle();
        kilometersLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.Exo2SemiBold, 17);
        kilometersLabelStyle.fontColor = new Color(0x565B41FF);

        kilometersLabel = new Label(null, kilometersLabelStyle);
        kilometersLabel.setWidth(getWidth() - ScaleHelper.scale(135));
        // The score label sits 15 scaled units above the bottom, below the vertically centered
        // nick.
        kilometersLabel.setPosition(ScaleHelper.scale(93), ScaleHelper.scale(15));
        this.addActor(kilometersLabel);
    }

    private void createPlaceActor(TextureAtlas atlas)
    {
        // All four badge backgrounds are built once; updatePlace only swaps which one the image
        // shows.
        firstPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "place_bg_first");
        secondPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "place_bg_second");
        thirdPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "place_bg_third");
        defaultPlaceBackgroundDrawable = createPlaceBackgroundDrawable(atlas, "place_bg");

        placeBackgroundImage = new Image(defaultPlaceBackgroundDrawable);
        placeBackgroundImage.setHeight(ScaleHelper.scale(17));
        this.addActor(placeBackgroundImage);

        Label.LabelStyle placeLabelStyle = new Label.LabelStyle();
        placeLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuMedium, 9);

        placeLabel = new Label(null, placeLabelStyle);
        placeLabel.setColor(DEFAULT_PLACE_LABEL_COLOR);
        this.addActor(placeLabel);

        // The label text is still null here, so the badge is laid out at its minimum width of 20
        // scaled units.
        updatePlacePositions();
    }

    private Drawable createPlaceBackgroundDrawable(TextureAtlas atlas, String name)
    {
        // The left and right 30-pixel borders stay fixed while the middle stretches horizontally;
        // there are no fixed top or bottom borders.
        NinePatch patch = new NinePatch(atlas.findRegion(name), 30, 30, 0, 0);
        // k is TextureHelper's factor for fitting the patch's total height to 18 scaled units;
        // applying it to both axes keeps the fixed borders in proportion.
        float k = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(18), patch.getTotalHeight());
        patch.scale(k, k);
        return new NinePatchDrawable(patch);
    }

    private void updatePlace(int place)
    {
        placeLabel.setColor(place <= TOP_PLACE_MAX ? TOP_PLACE_LABEL_COLOR : DEFAULT_PLACE_LABEL_COLOR);
        placeLabel.setText(LocalizationManager.format("PLACE_TITLE", place));
        // pack sizes the label to the new text, and updatePlacePositions needs that size to set
        // the badge width.
        placeLabel.pack();

        Drawable background;

        switch (place)
        {
            case 1:
                background = firstPlaceBackgroundDrawable;
                break;
            case 2:
                background = secondPlaceBackgroundDrawable;
                break;
            case 3:
                background = thirdPlaceBackgroundDrawable;
                break;
            default:
                background = defaultPlaceBackgroundDrawable;
        }

        placeBackgroundImage.setDrawable(background);
        updatePlacePositions();
    }

    private void updatePlacePositions()
    {
        // The badge is 20 scaled units wider than the text, 10 on each side once the label is
        // centered on it; for example, a 30-unit label gives a 50-unit badge.
        placeBackgroundImage.setWidth(placeLabel.getWidth() + ScaleHelper.scale(20));
        // The top-left corner is pinned 90 units from the left and 20 below the top, so the badge
        // grows rightwards with longer text.
        placeBackgroundImage.setPosition(ScaleHelper.scale(90), getHeight() - ScaleHelper.scale(20), Align.top | Align.left);

        // The label is centered on the badge and nudged up by one scaled unit.
        placeLabel.setPosition(
                placeBackgroundImage.getX(Align.center),
                placeBackgroundImage.getY(Align.center) + ScaleHelper.scale(1),
                Align.center
        );
    }

    // Abstract methods

    protected abstract void clicked();

    // Public methods

    @Override
    public void dispose()
    {
        if (!disposed)
        {
            disposed = true;

            // With friend cleared, a late avatar callback for a non-null friend fails the identity
            // check in setData and disposes its texture instead of storing it.
            friend = null;

            // Only the avatar texture is released here; the child actors stay attached to the
            // group.
            if (avatarTexture != null)
            {
                avatarTexture.dispose();
            }

            avatarTexture = null;
        }
    }

    // Getters

    protected abstract Color getBackgroundColor();

    protected abstract float getButtonTextureHeight();

    protected abstract String getButtonTextureName();

    protected abstract float getButtonTextureWidth();

    protected Friend getFriend()
    {
        return friend;
    }

    // Setters

    void setData(Friend friend, int place)
    {
        // The place is stored and applied on every call, even when the friend is unchanged.
        this.place = place;

        // Players are compared by getPlayerId, so a different instance with the same id counts as
        // unchanged. In that case the stored instance is kept and no avatar reload starts.
        boolean friendChanged = (this.friend == null && friend != null)
                || (this.friend != null && friend == null)
                || (this.friend != null && !this.friend.getPlayerId().equals(friend.getPlayerId()));

        if (friendChanged)
        {
            this.friend = friend;

            // The callback receives the requested friend as key and a texture, possibly null, as
            // value.
            AvatarHelper.loadVKAvatar(friend, avatarTexturePair -> {
                // This identity check is against the friend held now. If setData has since
                // switched players, the texture belongs to an old request and is disposed rather
                // than shown.
                if (this.friend != avatarTexturePair.key)
                {
                    // Avatar is already outdated
                    if (avatarTexturePair.value != null)
                    {
                        ((Texture) avatarTexturePair.value).dispose();
                    }
                    return;
                }

                // The previous avatar's GL texture is released before being replaced, since this
                // row owns it.
                if (avatarTexture != null)
                {
                    avatarTexture.dispose();
                }

                avatarTexture = (Texture) avatarTexturePair.value;

                // A null texture clears the image, so only the background circle shows.
                if (avatarTexture == null)
                {
                    avatarImage.setDrawable(null);
                } else {
                    avatarImage.setDrawable(new TextureRegionDrawable(
                            new TextureRegion(avatarTexture)
                    ));
                }
            });
        }

        // Labels and badge refresh on every call, reading from the stored friend.
        updateBaseData();
        updatePlace(place);
    }

    // Public methods

    public void updateBaseData()
    {
        // Public so callers can re-read nick and score from the stored Friend without calling
        // setData again; a null friend shows no nick and a score of 0.000.
        nameLabel.setText(friend == null ? null: friend.getNick());

        // String.format uses the default locale, so 12.5 becomes "12.500 KM" or "12,500 KM"
        // depending on its decimal separator.
        kilometersLabel.setText(String.format("%.3f %s",
                friend == null ? 0.0 : friend.getScore(),
                "KM"));
    }
}
