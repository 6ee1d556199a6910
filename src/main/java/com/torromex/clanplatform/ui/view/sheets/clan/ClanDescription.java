package com.torromex.clanplatform.ui.view.sheets.clan;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextUtils;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.common.CountryFlag;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;
import com.torromex.common.DateUtils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Vertical stack of clan info rows laid out top-down inside a fixed-width column, then shrunk to
 * the height actually used.
 */
public class ClanDescription extends Group
{
	private static final float WIDTH = 280;

	private IScaleHelper scaleHelper;
	private IL10nHelper l10nHelper;
	private CrossPlatformIconFactory iconFactory;
	private ITimeAntiCheat antiCheat;
	private FontManager fontManager;
	private TextureAtlas atlas;

	private Clan clan;

	private Label clanTitleLabel;
	private Actor icon;
	private Group scoreGroup;
	private Group conditions;
	private Group capacityGroup;
	private Group donationInfoGroup;
	private Group localTopInfoGroup;
	private Group worldTopInfoGroup;
	private Label description;

	/**
	 * Y of the top edge for the next row; each add method places its group here and moves it down
	 * by the row height plus a gap.
	 */
	private float nextElementY;

	public ClanDescription(Clan clan)
	{
		ClansCore core = ClansCore.getInstance();

		scaleHelper = core.getScaleHelper();
		l10nHelper = core.getL10nHelper();
		iconFactory = core.getIconFactory();

		antiCheat = core.getResourceManager().getTimeAntiCheat();
		fontManager = core.getResourceManager().getFontManager();
		atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

		setClan(clan);
	}

	/**
	 * Rebuilds every child from scratch; the fields are nulled first so updatePositions skips rows
	 * the new clan no longer shows.
	 */
	public void setClan(Clan clan)
	{
		this.clearChildren();

		icon = null;
		clanTitleLabel = null;
		scoreGroup = null;
		conditions = null;
		capacityGroup = null;
		donationInfoGroup = null;
		localTopInfoGroup = null;
		worldTopInfoGroup = null;
		description = null;

		this.clan = clan;
		nextElementY = 0;

		// Starts at full game height so rows can be stacked down from the top before the final
		// height is known.
		this.setSize(scaleHelper.scale(WIDTH), scaleHelper.getGameHeight());

		createViews();
	}

	private void createViews()
	{
		addClanTitle();
		addClanIcon();
		addScorePlate();

		// Both styles share one color and differ only in font weight, so numbers stand out against
		// the text beside them.
		Label.LabelStyle accentLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(942549247));
		Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(942549247));

		addConditions(accentLabelStyle, descriptionLabelStyle);
		addCapacity(accentLabelStyle, descriptionLabelStyle);
		addDonationInfo(accentLabelStyle, descriptionLabelStyle);

		// Place rows appear only for places above zero; zero or a negative place hides the row.
		if(clan.getLocalPlace() > 0) addLocalTopInfo(accentLabelStyle, descriptionLabelStyle);
		if(clan.getWorldPlace() > 0) addWorldTopInfo(accentLabelStyle, descriptionLabelStyle);

		// Any empty description is skipped, so no empty label adds height.
		if(!clan.getDescription().isEmpty()) addClanDescription(descriptionLabelStyle);

		// nextElementY is now the lowest Y used, so subtracting it trims the empty space below the
		// last row. Example: height 800 with nextElementY 120 gives height 680.
		this.setHeight(getHeight() - nextElementY);

		// The height change moved the top edge, and every child was placed against the old height,
		// so all rows must be set again from the top.
		updatePositions();
	}

	private void addClanTitle()
	{
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(-1927214593));

		clanTitleLabel = new Label(TextUtils.wrapString(clan.getTitle(), 20), titleLabelStyle);
		clanTitleLabel.setFontScale(scaleHelper.scaleFont(18));
		clanTitleLabel.pack();
		clanTitleLabel.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(16), Align.topLeft);
		this.addActor(clanTitleLabel);
	}

	private void addClanIcon()
	{
		icon = iconFactory.build(clan).getActor();
		icon.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(8), Align.topRight);
		addActor(icon);
	}

	private void addScorePlate()
	{
		scoreGroup = new Group();
		scaleHelper.setSize(scoreGroup, 150, 32);
		// Placed under the title, so addClanTitle must run first; clanTitleLabel is read here
		// without a null check.
		scoreGroup.setPosition(0, clanTitleLabel.getY() - scaleHelper.scale(4), Align.topLeft);
		this.addActor(scoreGroup);

		AssetManager assetManager = ClansCore.getInstance().getAssetManager();
		Texture scoreTexture = assetManager.get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class);

		Image kmIcon = new Image(scoreTexture);
		scaleHelper.setSize(kmIcon, 32, 32);
		kmIcon.setPosition(scaleHelper.scale(32), scoreGroup.getHeight() / 2, Align.left);

		Label.LabelStyle scoreLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(-338266113));
		String scoreString = String.format("%s %s", clan.getScore().toString(), l10nHelper.get("CLANS_CLAN_KM"));
		Label kmLabel = new Label(scoreString, scoreLabelStyle);
		kmLabel.setFontScale(scaleHelper.scaleFont(12));
		kmLabel.pack();
		kmLabel.setPosition(kmIcon.getRight() + scaleHelper.scale(4), kmIcon.getY(Align.center), Align.left);

		NinePatch patch = atlas.createPatch("ribbon");
		// Cancels the atlas's own scale so the nine-patch borders match the other scaled sizes.
		float scale = scaleHelper.scale(1.0F) / scaleHelper.getScale();
		patch.scale(scale, scale);
		Image bg = new Image(patch);
		// Width follows the label, so longer scores stretch the ribbon; 80 leaves room for the
		// icon and padding.
		bg.setWidth(scaleHelper.scale(80) + kmLabel.getWidth());
		bg.setColor(new Color(-1927214593));
		bg.setOrigin(Align.center);
		// Rotating about the center flips the ribbon so its shaped end points the other way; the
		// origin must be set before rotating.
		bg.rotateBy(180);
		bg.setPosition(0, scoreGroup.getHeight() / 2, Align.left);

		scoreGroup.addActor(bg);
		scoreGroup.addActor(kmIcon);
		scoreGroup.addActor(kmLabel);

		nextElementY = scoreGroup.getY() - scaleHelper.scale(8);
	}

	private void addConditions(Label.LabelStyle numStyle, Label.LabelStyle textStyle)
	{
		conditions = new Group();
		scaleHelper.setSize(conditions, 186, 14);
		conditions.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
		this.addActor(conditions);

		String typeText = l10nHelper.get(clan.isPublic() ? "CLANS_PUBLIC_INFO" : "CLANS_PRIVATE_INFO");

		// compareTo is used rather than equals so that a zero with a different BigDecimal scale,
		// such as 0.00, still counts as no requirement.
		if (clan.getJoinRequirement().compareTo(BigDecimal.ZERO) != 0)
			typeText = l10nHelper.format("CLANS_CLAN_SCORE_FROM", typeText);

		Label type = new Label(typeText, textStyle);
		type.setFontScale(scaleHelper.scaleFont(12));
		type.pack();
		type.setPosition(0, conditions.getHeight() / 2, Align.left);
		conditions.addActor(type);

		String scorePlaceholder = clan.getJoinRequirement().toString();
		Label scoreText = new Label(String.format("%s %s", scorePlaceholder, l10nHelper.get("CLANS_CLAN_KM")), numStyle);
		scoreText.setFontScale(scaleHelper.scaleFont(12));
		scoreText.pack();
		scoreText.setPosition(type.getRight() + scaleHelper.scale(2), type.getY());
		// The label is still added when the requirement is zero, so the lock icon keeps a fixed
		// place after it.
		scoreText.setVisible(clan.getJoinRequirement().compareTo(BigDecimal.ZERO) != 0);
		conditions.addActor(scoreText);

		Image lockIcon = new Image(atlas.findRegion("lock_icon"));
		lockIcon.setColor(new Color(-1927214593));
		scaleHelper.setSize(lockIcon, 8, 12);
		lockIcon.setPosition(scoreText.getRight() + scaleHelper.scale(4), scoreText.getY(Align.center), Align.left);
		if (clan.isPublic())
		{
			lockIcon.setVisible(false);
		}
		conditions.addActor(lockIcon);

		nextElementY = conditions.getY() - scaleHelper.scale(4);
	}

	private void addCapacity(Label.LabelStyle numStyle, Label.LabelStyle textStyle)
	{
		capacityGroup = new Group();
		scaleHelper.setSize(capacityGroup, 186, 14);
		capacityGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
		this.addActor(capacityGroup);

		String countString = String.format("%s/%s ", clan.countMembers(), clan.getCapacity());
		Label members = new Label(countString, numStyle);
		members.setFontScale(scaleHelper.scaleFont(12));
		members.pack();
		members.setPosition(0, capacityGroup.getHeight() / 2, Align.left);
		capacityGroup.addActor(members);

		String membersString = l10nHelper.format("CLANS_CLAN_DESC_PLAYERS", clan.getCapacity());
		membersString = String.format("%s, ", membersString);
		Label membersText = new Label(membersString, textStyle);
		membersText.setFontScale(scaleHelper.scaleFont(12));
		membersText.pack();
		membersText.setPosition(members.getRight(), members.getY());
		capacityGroup.addActor(membersText);

		// getCreated is taken as seconds and turned into milliseconds; the current time comes from
		// the anti-cheat clock rather than the device clock.
		DateUtils.DateDiff diff = DateUtils.diffFromTo(clan.getCreated() * 1000L, antiCheat.getActualTime());

		String daysNumString = String.format("%s ", diff.totalDays);
		Label daysNum = new Label(daysNumString, numStyle);
		daysNum.setFontScale(scaleHelper.scaleFont(12));
		daysNum.pack();
		daysNum.setPosition(membersText.getRight(), membersText.getY());
		capacityGroup.addActor(daysNum);

		String daysString = l10nHelper.format("CLAN_CHAT_TIME_DAYS", diff.totalDays);
		Label daysText = new Label(daysString, textStyle);
		daysText.setFontScale(scaleHelper.scaleFont(12));
		daysText.pack();
		daysText.setPosition(daysNum.getRight(), daysNum.getY());
		capacityGroup.addActor(daysText);

		nextElementY = capacityGroup.getY() - scaleHelper.scale(4);
	}

	private void addDonationInfo(Label.LabelStyle numStyle, Label.LabelStyle textStyle)
	{
		donationInfoGroup = new Group();
		scaleHelper.setSize(donationInfoGroup, 186, 14);
		donationInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
		this.addActor(donationInfoGroup);

		// Rate is a fraction; values above 1 are capped at 100%. Example: 1.25 gives 125, shown as
		// "100% ".
		float pureCoof = clan.getDonationRate() * 100;
		float coof = pureCoof > 100 ? 100 : pureCoof;
		// Locale.ENGLISH keeps the number format the same whatever the device locale.
		String rateString = String.format(Locale.ENGLISH, "%.0f%% ", coof);
		Label rate = new Label(rateString, numStyle);
		rate.setFontScale(scaleHelper.scaleFont(12));
		rate.pack();
		rate.setPosition(0, donationInfoGroup.getHeight() / 2, Align.left);
		donationInfoGroup.addActor(rate);

		Label rateText = new Label(l10nHelper.get("CLANS_INFO_DONATE_PER_DAY"), textStyle);
		rateText.setFontScale(scaleHelper.scaleFont(12));
		rateText.pack();
		rateText.setPosition(rate.getRight(), rate.getY());
		donationInfoGroup.addActor(rateText);

		nextElementY = donationInfoGroup.getY() - scaleHelper.scale(4);
	}

	private void addLocalTopInfo(Label.LabelStyle numStyle, Label.LabelStyle textStyle)
	{
		localTopInfoGroup = new Group();
		scaleHelper.setSize(localTopInfoGroup, 186, 14);
		localTopInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
		this.addActor(localTopInfoGroup);

		Label placeNum = new Label(String.format("#%s ", clan.getLocalPlace()), numStyle);
		placeNum.setFontScale(scaleHelper.scaleFont(12));
		placeNum.pack();
		placeNum.setPosition(0, localTopInfoGroup.getHeight() / 2, Align.left);
		localTopInfoGroup.addActor(placeNum);

		Label countryNum = new Label(l10nHelper.get("CLANS_CLAN_TOP_PLACE_TEXT"), textStyle);
		countryNum.setFontScale(scaleHelper.scaleFont(12));
		countryNum.pack();
		countryNum.setPosition(placeNum.getRight(), placeNum.getY());
		localTopInfoGroup.addActor(countryNum);

		CountryFlag flag = new CountryFlag(clan.getCountry());
		scaleHelper.setSize(flag, 24, 16);
		flag.setPosition(countryNum.getRight() + scaleHelper.scale(4), countryNum.getY(Align.center), Align.left);
		localTopInfoGroup.addActor(flag);

		nextElementY = localTopInfoGroup.getY() - scaleHelper.scale(4);
	}

	private void addWorldTopInfo(Label.LabelStyle numStyle, Label.LabelStyle textStyle)
	{
		worldTopInfoGroup = new Group();
		scaleHelper.setSize(worldTopInfoGroup, 186, 14);
		worldTopInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
		this.addActor(worldTopInfoGroup);

		Label placeNum = new Label(String.format("#%s ", clan.getWorldPlace()), numStyle);
		placeNum.setFontScale(scaleHelper.scaleFont(12));
		placeNum.pack();
		placeNum.setPosition(0, worldTopInfoGroup.getHeight() / 2, Align.left);
		worldTopInfoGroup.addActor(placeNum);

		Label worldNum = new Label(l10nHelper.get("CLANS_CLAN_WORLD_TOP_PLACE_TEXT"), textStyle);
		worldNum.setFontScale(scaleHelper.scaleFont(12));
		worldNum.pack();
		worldNum.setPosition(placeNum.getRight(), placeNum.getY());
		worldTopInfoGroup.addActor(worldNum);

		// The larger 16 gap leaves room before the description; updatePositions must use the same
		// gap.
		nextElementY = worldTopInfoGroup.getY() - scaleHelper.scale(16);
	}

	private void addClanDescription(Label.LabelStyle descriptionLabelStyle)
	{
		String descText = clan.getDescription();
		// Wrapped at 28 characters, against 20 for the title, because the description spans the
		// full column and is centered.
		description = new Label(TextUtils.wrapString(descText, 28), descriptionLabelStyle);
		description.setFontScale(scaleHelper.scaleFont(15));
		description.pack();
		description.setPosition(getWidth() / 2, nextElementY, Align.top);
		this.addActor(description);

		// The label's bottom edge, which createViews uses to trim the group height.
		nextElementY = description.getY();
	}

	/**
	 * Repeats the gaps used by the add methods (8 after the score, 4 between rows, 16 after the
	 * world place); change both places together.
	 */
	private void updatePositions()
	{
		if(clanTitleLabel != null) clanTitleLabel.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(16), Align.topLeft);
		if(icon != null) icon.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(8), Align.topRight);
		if(scoreGroup != null)
		{
			scoreGroup.setPosition(0, clanTitleLabel.getY() - scaleHelper.scale(4), Align.topLeft);
			nextElementY = scoreGroup.getY() - scaleHelper.scale(8);
		}
		if(conditions != null)
		{
			conditions.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
			nextElementY = conditions.getY() - scaleHelper.scale(4);
		}
		if(capacityGroup != null)
		{
			capacityGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
			nextElementY = capacityGroup.getY() - scaleHelper.scale(4);
		}
		if(donationInfoGroup != null)
		{
			donationInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
			nextElementY = donationInfoGroup.getY() - scaleHelper.scale(4);
		}
		if(localTopInfoGroup != null)
		{
			localTopInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
			nextElementY = localTopInfoGroup.getY() - scaleHelper.scale(4);
		}
        if(worldTopInfoGroup != null)
        {
            worldTopInfoGroup.setPosition(scaleHelper.scale(32), nextElementY, Align.topLeft);
            nextElementY = worldTopInfoGroup.getY() - scaleHelper.scale(16);
        }
		if(description != null) description.setPosition(getWidth() / 2, nextElementY, Align.top);
	}
}
