/*
 * Builds a fixed-width card for a finished quest: its title, description, a done icon, a reward
 * row with star count and currency icon, and a full-width button along the bottom. The constructor
 * creates every child once. setQuest then fills in the text and recomputes height and positions
 * through updateViews, so the layout is correct only after a non-null quest has been set. The
 * reward row is laid out left to right, each piece placed from the right edge of the one before
 * it. Tapping the button passes the current quest to the core alert manager's quest-completed
 * alert.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.localization.LocalizationManager;

public class QuestCompleteElement extends Group {
    /**
     * Both currency drawables are created once in createRewardGroup and swapped onto currencyIcon
     * for each quest.
     */
    private TextureRegionDrawable coinTexture;
    private TextureRegionDrawable crystalTexture;

    private AssetManager assetManager;

    private Label title;
    private Label subtitle;
    private Actor icon;
    private Actor divider;
    private Actor starsIcon;
    private Image currencyIcon;
    private Label rewardValue;

    /**
     * Set through setQuest and read when the button is tapped; it stays null until a quest is
     * given.
     */
    private Quest quest;

    private Group rewardGroup;
    private Group rewardButton;

    /**
     * Width is set before createViews because the button takes its width from getWidth(); height
     * stays zero until updateViews computes it.
     */
    public QuestCompleteElement(AssetManager assetManager) {
        this.assetManager = assetManager;

        setWidth(ScaleHelper.scale(288));
        createViews();
    }

    /**
     * A null quest is stored, but the views are left as they were, so the card keeps showing the
     * previous quest's content.
     */
    public void setQuest(Quest quest) {
        this.quest = quest;

        if (quest != null) {
            updateViews();
        }
    }

    /**
     * Returns an unscaled height of 128, plus 20 when the description contains a line break. For
     * example "Dig\n10 blocks" gives 148, and a three-line description also gives 148, since only
     * the presence of a break is tested. It reads the subtitle label, so that text must already be
     * set.
     */
    private float height() {
        float res = 128f;

        if (subtitle.getText() != null && subtitle.getText().indexOf("\n") >= 0) {
            res += 20f;
        }

        return res;
    }

    private void updateViews() {
        title.setText(quest.getLocalizedTitle().toUpperCase());
        title.pack();

        subtitle.setText(quest.getLocalizedDescription());
        subtitle.pack();

        // Height depends on the subtitle text, so it is computed only after both labels are set
        // and packed; the top-anchored actors below are then placed against this new height.
        setHeight(ScaleHelper.scale(height()));

        // These placements repeat the ones in createViews because createViews placed the actors
        // while the height was still zero.
        title.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        subtitle.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(26), Align.topLeft);
        icon.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(12), Align.topLeft);

        Gift reward = quest.getReward();
        // The label is packed so its width matches the new star count before the star icon is
        // placed from its right edge.
        rewardValue.setText(reward.getQuestStars());
        rewardValue.pack();

        // Each row item is centred vertically in the reward group and placed after the previous
        // one: the star sits 2 units after the value's right edge, the divider 8 after the star,
        // and the currency icon 10 after the divider's left x.
        starsIcon.setPosition(rewardValue.getX(Align.right) + ScaleHelper.scale(2), rewardGroup.getHeight() / 2f, Align.left);
        divider.setPosition(starsIcon.getX(Align.right) + ScaleHelper.scale(8), rewardGroup.getHeight() / 2f, Align.left);
        // The crystal icon is shown whenever the reward has crystals; otherwise the coin icon is
        // shown.
        currencyIcon.setDrawable(reward.hasCrystals() ? crystalTexture : coinTexture);
        currencyIcon.setPosition(divider.getX() + ScaleHelper.scale(10), rewardGroup.getHeight() / 2f, Align.left);

        // The button stays at the group's bottom-left origin; only its size is reset, to the full
        // card width and 36 scaled units tall.
        rewardButton.setSize(getWidth(), ScaleHelper.scale(36));
    }

    private void createViews() {
        Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        bg.setColor(new Color(0x6b5e56ff));
        bg.setFillParent(true);
        addActor(bg);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xbdb4acff));
        title = new Label(null, titleLabelStyle);
        title.setFontScale(ScaleHelper.scaleFont(10));
        // getHeight() is still zero here, so this position holds only until updateViews runs.
        title.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        addActor(title);

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        subtitle = new Label(null, subtitleLabelStyle);
        subtitle.setFontScale(ScaleHelper.scaleFont(14));
        subtitle.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(26), Align.topLeft);
        addActor(subtitle);

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_progress_done"));
        icon.setSize(ScaleHelper.scale(32), ScaleHelper.scale(32));
        icon.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        addActor(icon);

        createRewardGroup();
        createGetRewardButton();
    }

    private void createGetRewardButton() {
        rewardButton = new Group();
        rewardButton.setSize(getWidth(), ScaleHelper.scale(36));
        addActor(rewardButton);

        Image buttonBg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_bottom_green_r8"));
        buttonBg.setFillParent(true);
        rewardButton.addActor(buttonBg);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);

        Label desc = new Label(LocalizationManager.get("ALERT_QUESTS_GET_REWARD"), labelStyle);
        desc.setFontScale(ScaleHelper.scaleFont(13));
        desc.pack();
        desc.setPosition(rewardButton.getWidth() / 2, rewardButton.getHeight() / 2, Align.center);
        rewardButton.addActor(desc);

        // The listener sits on the whole button group, so a tap on its background or on its label
        // both trigger it.
        rewardButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
    }

    /**
     * The quest field is read at tap time, so a later setQuest changes which quest this button
     * reports.
     */
    private void onButtonClick() {
        CoreManager.getInstance().getAlertManager().showQuestCompletedAlert(quest);
    }

    private void createRewardGroup() {
        rewardGroup = new Group();
        // Placed 44 units up, above the 36-unit button with an 8-unit gap between them.
        rewardGroup.setSize(ScaleHelper.scale(84), ScaleHelper.scale(32));
        rewardGroup.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(44));
        addActor(rewardGroup);

        Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        bg.setColor(Color.WHITE);
        bg.setFillParent(true);
        rewardGroup.addActor(bg);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4a4646ff));

        coinTexture = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_coin_small"));
        crystalTexture = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_small"));

        rewardValue = new Label(null, labelStyle);
        rewardValue.setAlignment(Align.center);
        rewardValue.setFontScale(ScaleHelper.scaleFont(12));
        // The label has empty text at this point, so the star, divider and currency positions
        // built from its width are redone in updateViews.
        rewardValue.pack();
        rewardValue.setPosition(ScaleHelper.scale(8), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(rewardValue);

        starsIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "star_icon"));
        starsIcon.setColor(new Color(0xffc51dff));
        starsIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        starsIcon.setPosition(rewardValue.getX(Align.right) + ScaleHelper.scale(2), rewardGroup.getHeight() / 2f, Align.left);
        rewardGroup.addActor(starsIcon);

        divider = new Image(TextureHelper.fromColor(new Color(0xdfdfe2ff)));
        divider.setColor(new Color(0xeeeeeeff));
        divider.setSize(ScaleHelper.scale(2), ScaleHelper.scale(16));
        divider.setPosition(starsIcon.getX(Align.right) + ScaleHelper.scale(8), rewardGroup.getHeight() / 2f, Align.left);
        rewardGroup.addActor(divider);

        // Created without a drawable; updateViews assigns either the coin or the crystal texture.
        currencyIcon = new Image();
        currencyIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        currencyIcon.setPosition(divider.getX() + ScaleHelper.scale(10), rewardGroup.getHeight() / 2f, Align.left);
        rewardGroup.addActor(currencyIcon);
    }
}
