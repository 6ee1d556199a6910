package com.torromex.clanplatform.ui.view.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;

/**
 * This {@link Group} represent clans on the battle event sheet screen.
 */
public class ClansCompareView extends Group {
	/**
	 * Width of this view.
	 */
	private static final float WIDTH = 234;
	/**
	 * Height of this view.
	 */
	private static final float HEIGHT = 184;
	/**
	 * Amount of pixels that should be reserved for the space between participants line.
	 */
	private static final float LINE_HEIGHT_OFFSET = 4;
	/**
	 * Player clan data to show.
	 */
	private Clan playerClan;
	/**
	 * Enemy clan data to show.
	 */
	private Clan enemyClan;
	/**
	 * An instance of {@link IScaleHelper}.
	 */
	private IScaleHelper scaleHelper;
	/**
	 * An instance of {@link FontManager}.
	 */
	private FontManager fontManager;
	/**
	 * An instance of {@link ITextureHelper}.
	 */
	private ITextureHelper textureHelper;
	/**
	 * An instance of {@link CrossPlatformIconFactory}.
	 */
	private CrossPlatformIconFactory iconFactory;
	/**
	 * An instance of {@link EventManager}.
	 */
	private EventManager eventManager;
	/**
	 * A {@link Actor} which display player's clan icon.
	 */
	private Actor playerClanSign;
	/**
	 * A {@link Label} which display player's clan score.
	 */
	private Label playerClanScore;
	/**
	 * A {@link Label} which display player's clan title.
	 */
	private Label playerClanTitle;
	/**
	 * A {@link Label} which display player's clan success in percentage.
	 */
	private Label playerClanPercent;
	/**
	 * A {@link Actor} which display enemy's clan icon.
	 */
	private Actor enemyClanSign;
	/**
	 * A {@link Label} which display enemy's clan score.
	 */
	private Label enemyClanScore;
	/**
	 * A {@link Label} which display enemy's clan title.
	 */
	private Label enemyClanTitle;
	/**
	 * A {@link Label} which display enemy's clan success in percentage.
	 */
	private Label enemyClanPercent;
	/**
	 * An {@link Image} which represent %-ratio of players.
	 */
	private Image playersLine;
	/**
	 * An {@link Image} which represent %-ratio of players.
	 */
	private Image enemyLine;

	/**
	 * Creates the view for two clans.
	 */
	public ClansCompareView() {
		ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
		scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
		fontManager = resourceManager.getFontManager();
		textureHelper = resourceManager.getHelperProvider().getTextureHelper();

		iconFactory = ClansCore.getInstance().getIconFactory();
		eventManager = ClansCore.getInstance().getEventManager();
		// The size must be set before createViews, because the children are placed relative to
		// getHeight.
		scaleHelper.setSize(this, WIDTH, HEIGHT);
		createViews();
	}

	/**
	 * Changes the player clan.
	 * @param userClan Player clan data to show.
	 */
	public void setPlayerClan(Clan userClan){
		// Null is ignored, and the previous clan and its widgets stay as they were.
		if (userClan == null)
			return;

		playerClan = userClan;

		// This needs the sign created in createViews. The new icon takes over the old position but
		// not its size, and it is added before the old one is removed.
		Actor previousSign = playerClanSign;
		playerClanSign = iconFactory.build(userClan).getActor();
		playerClanSign.setPosition(previousSign.getX(), previousSign.getY());
		addActor(playerClanSign);
		previousSign.remove();

		playerClanTitle.setText(userClan.getTitle());
		playerClanTitle.pack();

		// The score comes from the event manager, not from the passed clan.
		playerClanScore.setText(eventManager.getPlayerClanScore().toString());
		playerClanScore.pack();

		updateLines();
	}

	/**
	 * Changes the enemy clan.
	 * @param enemyClan Enemy clan data to show.
	 */
	public void setEnemyClan(Clan enemyClan){
		if (enemyClan == null)
			return;

		this.enemyClan = enemyClan;

		Actor previousSign = enemyClanSign;
		enemyClanSign = iconFactory.build(enemyClan).getActor();
		enemyClanSign.setPosition(previousSign.getX(), previousSign.getY());
		addActor(enemyClanSign);
		previousSign.remove();

		enemyClanTitle.setText(enemyClan.getTitle());
		enemyClanTitle.pack();

		enemyClanScore.setText(eventManager.getEnemyClanScore().toString());
		enemyClanScore.pack();

		updateLines();
	}

	/**
	 * Updates the lines that shows %-ratio of players in battle.
	 */
	private void updateLines() {
		ClansCore core = ClansCore.getInstance();

		// The ratio is clamped to 0..1, so both line heights are never negative.
		float playerRatio = MathUtils.clamp(core.getEventManager().getOppositionValue(), 0, 1);

		// Both lines share the height minus a scaled gap. For example, with a ratio of 0.25 the
		// player line gets 0.25 of lineHeight from the top and the enemy line gets 0.75 from the
		// bottom, leaving a gap between them.
		float lineHeight = getHeight() - scaleHelper.scale(LINE_HEIGHT_OFFSET);

		playersLine.setHeight(lineHeight * playerRatio);
		// The line is re-anchored at the top after the resize, so it grows downward from the top
		// edge.
		playersLine.setPosition(0, getHeight(), Align.topLeft);

		enemyLine.setHeight(lineHeight * (1 - playerRatio));

		// For example, a ratio of 0.25 gives round(2500) = 2500, which becomes 25. Float
		// formatting with %s then shows "25.0%".
		float playerPercents = MathUtils.round(playerRatio * 10000) / 100f;

		playerClanPercent.setText(String.format("%s%%", playerPercents));
		playerClanPercent.pack();

		// The enemy share is derived from the player share, so the two always sum to 100.
		float enemyPercents = (10000 - MathUtils.round(playerRatio * 10000)) / 100f;

		enemyClanPercent.setText(String.format("%s%%", enemyPercents));
		enemyClanPercent.pack();
	}

	/**
	 * Creates views for this view.
	 */
	private void createViews() {
		// All labels share one style, and colours are then set per label through setColor.
		Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

		playersLine = new Image(textureHelper.white());
		scaleHelper.setSize(playersLine, 4, 90);
		playersLine.setColor(new Color(0x67CE55FF));
		playersLine.setPosition(0, getHeight(), Align.topLeft);

		addActor(playersLine);

		playerClanSign = new Image(textureHelper.getDefaultAtlas().findRegion("white_clan_sign"));
		scaleHelper.setSize(playerClanSign, 52, 78);
		// The player block is top-anchored and the enemy block is bottom-anchored, which splits
		// the view into two halves.
		playerClanSign.setPosition(scaleHelper.scale(18), getHeight() - scaleHelper.scale(4), Align.topLeft);
		addActor(playerClanSign);

		playerClanScore = new Label(null, labelStyle);
		playerClanScore.setFontScale(scaleHelper.scaleFont(15));
		playerClanScore.pack();
		playerClanScore.setAlignment(Align.topLeft, Align.topLeft);
		playerClanScore.setPosition(
				playerClanSign.getRight() + scaleHelper.scale(8),
				playerClanSign.getTop() - scaleHelper.scale(8),
				Align.topLeft
		);
		addActor(playerClanScore);

		playerClanTitle = new Label(null, labelStyle);
		playerClanTitle.setColor(new Color(0x67CE55FF));
		playerClanTitle.setFontScale(scaleHelper.scaleFont(12));
		playerClanTitle.pack();
		playerClanTitle.setAlignment(Align.bottomLeft, Align.bottomLeft);
		// The title is top-anchored at the score's bottom, so it sits directly below the score;
		// the percent below is placed the same way under the title.
		playerClanTitle.setPosition(playerClanScore.getX(), playerClanScore.getY(), Align.topLeft);
		addActor(playerClanTitle);

		playerClanPercent = new Label(null, labelStyle);
		playerClanPercent.setColor(new Color(0x67CE55FF));
		playerClanPercent.setFontScale(scaleHelper.scaleFont(18));
		playerClanPercent.pack();
		playerClanPercent.setAlignment(Align.bottomLeft, Align.bottomLeft);
		playerClanPercent.setPosition(playerClanTitle.getX(), playerClanTitle.getY() - scaleHelper.scale(4), Align.topLeft);
		addActor(playerClanPercent);

		enemyLine = new Image(textureHelper.white());
		scaleHelper.setSize(enemyLine, 4, 90);
		enemyLine.setColor(new Color(0xE64B3CFF));
		// The enemy line starts at the bottom. updateLines changes only its height, so it grows
		// upward.
		enemyLine.setPosition(0, 0);

		addActor(enemyLine);

		enemyClanSign = new Image(textureHelper.getDefaultAtlas().findRegion("white_clan_sign"));
		scaleHelper.setSize(enemyClanSign, 52, 78);
		enemyClanSign.setPosition(scaleHelper.scale(18), scaleHelper.scale(8));
		addActor(enemyClanSign);

		enemyClanScore = new Label(null, labelStyle);
		enemyClanScore.setFontScale(scaleHelper.scaleFont(15));
		enemyClanScore.pack();
		enemyClanScore.setAlignment(Align.topLeft, Align.topLeft);
		enemyClanScore.setPosition(
				enemyClanSign.getRight() + scaleHelper.scale(8),
				enemyClanSign.getTop() - scaleHelper.scale(8),
				Align.topLeft
		);
		addActor(enemyClanScore);

		enemyClanTitle = new Label(null, labelStyle);
		enemyClanTitle.setColor(new Color(0xE64B3CFF));
		enemyClanTitle.setFontScale(scaleHelper.scaleFont(12));
		enemyClanTitle.pack();
		enemyClanTitle.setAlignment(Align.bottomLeft, Align.bottomLeft);
		enemyClanTitle.setPosition(enemyClanScore.getX(), enemyClanScore.getY(), Align.topLeft);
		addActor(enemyClanTitle);

		enemyClanPercent = new Label(null, labelStyle);
		enemyClanPercent.setColor(new Color(0xE64B3CFF));
		enemyClanPercent.setFontScale(scaleHelper.scaleFont(18));
		enemyClanPercent.pack();
		enemyClanPercent.setAlignment(Align.bottomLeft, Align.bottomLeft);
		enemyClanPercent.setPosition(enemyClanTitle.getX(), enemyClanTitle.getY() - scaleHelper.scale(4), Align.topLeft);
		addActor(enemyClanPercent);
	}
}
