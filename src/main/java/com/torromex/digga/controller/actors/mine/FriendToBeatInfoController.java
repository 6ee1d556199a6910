/*
 * Shows one friend the player is trying to beat as a compact card: a nine-patch background, a
 * shader-masked avatar over a default icon, and three stacked labels for rank, nick and score. The
 * constructor sizes the group to 150 by 41 scaled units before createViews, because every child is
 * placed from getHeight(). After construction, setFriendToBeat fills the card. It resets the
 * avatar to the default icon, starts an asynchronous avatar load whose callback swaps in the real
 * texture, and refills the labels from the friend and the friends manager state.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ArcActorImage;

import java.util.List;
import java.util.Locale;

class FriendToBeatInfoController extends Group
{
    /**
     * Friend currently displayed; compared by reference and by player id to skip redundant
     * refreshes.
     */
    private Friend friendToBeat;
    /**
     * Texture last put into avatarImage, used by the load callback to ignore a repeated delivery
     * of the same texture.
     */
    private Texture avatarTexture;

    //Avatar things
    private Image avatarDefaultImage, avatarImage;

    //Labels
    private Label targetLabel;
    private Label nameLabel;
    private Label scoreLabel;

    FriendToBeatInfoController(AssetManager assetManager)
    {
        ScaleHelper.setSize(this, 150, 41);

        createViews(assetManager);
    }

    /**
     * Reloading is skipped when the same object, or a friend with the same player id, is passed
     * again. Repeated calls with an unchanged target therefore neither restart the avatar load nor
     * flash the default icon.
     */
    void setFriendToBeat(Friend friend)
    {
        if(this.friendToBeat == friend)
        {
            return;
        }

        if(friendToBeat != null && friend != null &&
                friendToBeat.getPlayerId().equals(friend.getPlayerId()))
        {
            return;
        }

        this.friendToBeat = friend;

        //Show default avatar until the real one is loaded
        avatarDefaultImage.setVisible(true);
        avatarImage.setVisible(false);
        // The hidden texture no longer counts as shown, so the same texture arriving again is shown.
        this.avatarTexture = null;

        // The loader may call back off the render thread; postRunnable moves the actor changes
        // onto the render thread. An avatar arriving for an earlier friend is ignored.
        Friend shown = friendToBeat;
        friendToBeat.loadAvatar(avatarTexture -> Gdx.app.postRunnable(() ->
        {
            if(this.friendToBeat != shown || avatarTexture == this.avatarTexture)
            {
                return;
            }

            this.avatarTexture = avatarTexture;

            // A null texture clears the drawable but leaves the default icon visible, since the
            // visibility was switched to the default icon before the load started.
            if(avatarTexture == null)
            {
                avatarImage.setDrawable(null);
            }
            else
            {
                avatarImage.setDrawable(new TextureRegionDrawable(new TextureRegion(this.avatarTexture)));
                avatarDefaultImage.setVisible(false);
                avatarImage.setVisible(true);
            }
        }));

        List<Friend> friends = CoreManager.getInstance().getFriendsManager().getState().getBordelloFriends();
        // The rank is the friend's zero-based position in getBordelloFriends plus one, so the
        // first entry shows 1; a friend absent from the list gives indexOf -1 and shows 0.
        targetLabel.setText(LocalizationManager.format("BORDELLO_TARGET", (friends.indexOf(friendToBeat) + 1)));

        nameLabel.setText(friendToBeat.getNick());

        // With a tower score, the label splits the total: score 12.5 and tower score 2.25 print as
        // "10.250+2.250" followed by the localized KM text. Locale.ENGLISH keeps the decimal point
        // a dot whatever the device locale.
        if (friendToBeat.getTowerScore() > 0)
        {
            scoreLabel.setText(String.format(Locale.ENGLISH,
                    "%.3f+%.3f %s", friendToBeat.getScore() - friendToBeat.getTowerScore(), friendToBeat.getTowerScore(),
                    LocalizationManager.get("KM")));
        } else
        {
            scoreLabel.setText(String.format(Locale.ENGLISH, "%.3f %s", friendToBeat.getScore(),
                    LocalizationManager.get("KM")));
        }
    }

    /**
     * Children are created in drawing order: background first, then the default icon, the masked
     * avatar on top of it, then the labels; reordering the addActor calls changes what covers
     * what.
     */
    private void createViews(AssetManager assetManager)
    {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        createBackground(atlas);

        avatarDefaultImage = new Image(atlas.findRegion("friends_icon"));
        ScaleHelper.setSize(avatarDefaultImage, 35, 35);
        avatarDefaultImage.setPosition(ScaleHelper.scale(3), getHeight()/2,
                Align.left);
        addActor(avatarDefaultImage);

        //Avatar shader
        String vertexShader = Gdx.files.internal("shaders/vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/fragment.glsl").readString();

        // The shader samples the avatar from texture unit 0 and the mask from unit 1; the uniforms
        // are set once here.
        final ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformi("u_mask", 1);
        shader.end();

        // The mask texture is loaded synchronously so it can be bound to unit 1 right away. The
        // active unit is then set back to 0 so later texture binds for ordinary drawing do not
        // land on the mask's unit.
        assetManager.load("shaders/mask.png", Texture.class);
        assetManager.finishLoadingAsset("shaders/mask.png");
        assetManager.get("shaders/mask.png", Texture.class).bind(1);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        // The masked avatar is centred on the default icon so swapping visibility between them
        // keeps the picture in the same spot.
        avatarImage = new ArcActorImage(ScaleHelper.scale(18.5F), -180, 180, shader);
        avatarImage.setPosition(avatarDefaultImage.getX(Align.center),
                avatarDefaultImage.getY(Align.center), Align.center);
        addActor(avatarImage);

        createFriendToBeatTargetLabel();
        createFriendToBeatNameLabel();
        createFriendScoreLabel();
    }

    private void createBackground(TextureAtlas atlas)
    {
        // Only the left and right borders of 54 pixels are fixed, so the patch stretches
        // horizontally; it is then scaled so its total height equals 41 scaled units, the card
        // height.
        NinePatch coinsNinepatch = new NinePatch(atlas.findRegion("friend_goal_bg"),
                54, 54, 0, 0);
        float coinsNinepatchScale = TextureHelper.calculateNinepatchScale(
                ScaleHelper.scale(41), coinsNinepatch.getTotalHeight());
        coinsNinepatch.scale(coinsNinepatchScale, coinsNinepatchScale);
        Image background = new Image(coinsNinepatch);
        background.setFillParent(true);
        addActor(background);
    }

    private void createFriendToBeatTargetLabel()
    {
        //Create label style
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        BitmapFont friendNameFont = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.font = friendNameFont;
        labelStyle.fontColor = new Color(0xcac2baff);

        // "123" is placeholder text for the initial pack; the width is then fixed at 99 scaled
        // units and ellipsis truncates longer text.
        targetLabel = new Label("123", labelStyle);
        targetLabel.setFontScale(ScaleHelper.scaleFont(9));
        targetLabel.pack();
        targetLabel.setWidth(ScaleHelper.scale(33 * 3));
        targetLabel.setAlignment(Align.left);
        targetLabel.setEllipsis(true);
        // Labels start at x 43, right of the 35-wide icon placed at x 3, and stack downward from
        // the top: target 3, name 15 and score 26 scaled units below it.
        targetLabel.setPosition(ScaleHelper.scale(33 + 10),
                getHeight() - ScaleHelper.scale(3), Align.topLeft);

        addActor(targetLabel);
    }
    private void createFriendToBeatNameLabel()
    {
        //Create label style
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        BitmapFont friendNameFont = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.font = friendNameFont;

        nameLabel = new Label("123", labelStyle);
        nameLabel.setFontScale(ScaleHelper.scaleFont(9));
        nameLabel.pack();
        nameLabel.setWidth(ScaleHelper.scale(33 * 3));
        nameLabel.setAlignment(Align.left);
        nameLabel.setEllipsis(true);
        nameLabel.setPosition(ScaleHelper.scale(33 + 10),
                getHeight() - ScaleHelper.scale(3 + 12), Align.topLeft);

        addActor(nameLabel);
    }

    private void createFriendScoreLabel()
    {
        //Create label style
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        BitmapFont scoreFont = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.font = scoreFont;

        scoreLabel = new Label("123", labelStyle);
        scoreLabel.setFontScale(ScaleHelper.scaleFont(10));
        scoreLabel.pack();
        scoreLabel.setWidth(ScaleHelper.scale(33 * 3));
        scoreLabel.setAlignment(Align.left);
        scoreLabel.setEllipsis(true);
        scoreLabel.setPosition(ScaleHelper.scale(33 + 10),
                getHeight() - ScaleHelper.scale(3 + 12 + 11), Align.topLeft);

        addActor(scoreLabel);
    }
}
