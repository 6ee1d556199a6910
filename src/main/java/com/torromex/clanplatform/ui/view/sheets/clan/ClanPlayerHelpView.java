package com.torromex.clanplatform.ui.view.sheets.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.HelpView;
import com.torromex.clanplatform.ui.view.UserIcon;

/**
 * One row in a clan member list: place number, avatar when loaded, then nickname, on a white
 * background with shadows above and below.
 */
public class ClanPlayerHelpView extends HelpView
{
	private static final float HEIGHT = 54;

	private IScaleHelper scaleHelper;

	private Image playerImage;
	private Label nameLabel;
	private Label placeLabel;

	private ClanUser clanUser;
	private int avatarRequest;
	public ClanUser getClanUser()
	{
		return clanUser;
	}

	public ClanPlayerHelpView(float width, IScaleHelper scaleHelper, TextureAtlas atlas)
	{
		this.scaleHelper = scaleHelper;
		setSize(width, scaleHelper.scale(HEIGHT));
		createSubviews(atlas);
	}

	/**
	 * The avatar is hidden until the callback delivers a texture, so a view reused for another
	 * player does not keep showing the old avatar.
	 */
	public void setViewData(ClanUser clanUser, PlayerProfile player, int place)
	{
		this.clanUser = clanUser;

		placeLabel.setText(Integer.toString(place));

		playerImage.setVisible(false);
		final int request = ++avatarRequest;
		if(player != null)
		{
			nameLabel.setText(player.nickname);
			// The callback may return later; if the view has since been set to another player, the
			// old player's avatar is ignored.
			player.getAvatar(texture -> {
				if(request == avatarRequest) updateAvatar(texture);
			});
		}
		else
		{
			nameLabel.setText(null);
		}

		placeLabel.pack();
		nameLabel.pack();

		updatePostitions();
	}

	/**
	 * A null texture leaves the avatar hidden, and the name stays where the avatar would be.
	 */
	private void updateAvatar(Texture playerAvatar)
	{
		if(playerAvatar == null) return;

		playerImage.setDrawable(new TextureRegionDrawable(new TextureRegion(playerAvatar)));
		playerImage.setVisible(true);
		updatePostitions();
	}

	private void updatePostitions()
	{
		placeLabel.setPosition(scaleHelper.scale(20), getHeight() / 2, Align.left);
		playerImage.setPosition(placeLabel.getX(Align.right) + scaleHelper.scale(4), placeLabel.getY(Align.center), Align.left);
		// With no avatar the name takes the avatar's left position, so no gap is left.
		nameLabel.setPosition(playerImage.isVisible() ? playerImage.getX(Align.right) + scaleHelper.scale(4) : playerImage.getX(), playerImage.getY(Align.center), Align.left);
	}

	private void createSubviews(TextureAtlas atlas)
	{
		Image bg = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
		bg.setFillParent(true);
		this.addActor(bg);

		createLabels();
		createPlayerImage();
		createShadows(atlas);
	}

	private void createLabels()
	{
		Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

		placeLabel = new Label(null, style);
		placeLabel.setFontScale(scaleHelper.scaleFont(12));
		placeLabel.setColor(new Color(-1397312257));
		placeLabel.pack();
		addActor(placeLabel);

		nameLabel = new Label(null, style);
		nameLabel.setFontScale(scaleHelper.scaleFont(12));
		nameLabel.setColor(new Color(942549247));
		nameLabel.pack();
		addActor(nameLabel);
	}

	private void createPlayerImage()
	{
		playerImage = new UserIcon();
		scaleHelper.setSize(playerImage, 16, 16);
		addActor(playerImage);
	}

	private void createShadows(TextureAtlas atlas)
	{
		// One drawable serves both shadows; the lower one is mirrored with a negative Y scale so
		// it hangs below the row.
		NinePatchDrawable smallShadowDrawable = new NinePatchDrawable(atlas.createPatch("shadow_small"));

		Image topShadow = new Image(smallShadowDrawable);
		topShadow.setWidth(getWidth());
		topShadow.setPosition(0, getHeight());
		addActor(topShadow);

		Image downShadow = new Image(smallShadowDrawable);
		downShadow.setWidth(getWidth());
		downShadow.setScaleY(-1);
		addActor(downShadow);
	}
}
