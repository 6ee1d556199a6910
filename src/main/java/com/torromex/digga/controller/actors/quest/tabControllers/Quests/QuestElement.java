/*
 * Builds a fixed-width card for a quest in progress: title, description, an icon, an optional
 * progress bar, a reward row with star count and currency icon, and a Replace button in the
 * bottom-right corner. The constructor creates every child once. setQuest with a non-null quest
 * sets the text, recomputes height from progress visibility and line breaks, repositions the
 * top-anchored actors and refreshes the bar. The progress bar and the reward row sit at fixed
 * offsets from the bottom, while the title, description and icon hang from the top edge. A tap on
 * Replace passes the current quest to the core alert manager's replace alert, and the card's owner
 * can hide that button.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.AdvancedProgressBar;

public class QuestElement extends Group {
    private AssetManager assetManager;

    private Image background;

    private Label title;
    private Label subtitle;
    private Image icon;
    private AdvancedProgressBar progressBar;

    private Actor divider;
    private Actor starsIcon;
    private Image currencyIcon;
    private Label rewardValue;

    private Image rewardBg;

    private Quest quest;

    private Group rewardGroup;
    private Group replaceButton;

    private TextureRegionDrawable coinTexture;
    private TextureRegionDrawable crystalTexture;

    /**
     * Width must be set before createViews, because the progress bar and the Replace button take
     * their width or right-anchored position from getWidth().
     */
    public QuestElement(AssetManager assetManager) {
        this.assetManager = assetManager;

        setWidth(ScaleHelper.scale(288));
        createViews();
    }

    /**
     * Returns an unscaled height of 96, plus 24 when the quest shows progress, plus 18 when the
     * description holds a line break. A quest with progress and a two-line description gives 96 +
     * 24 + 18 = 138. A null quest adds nothing for progress, and three lines count the same as
     * two.
     */
    private float height() {
        float res = 96;

        if (quest != null && quest.isShowProgress()) {
            res += 24;
        }

        if (subtitle.getText() != null && subtitle.getText().indexOf("\n") >= 0) {
            res += 18;
        }

        return res;
    }

    /**
     * The flag is inverted: passing true hides the button and false shows it. Only visibility
     * changes, so nothing else on the card moves.
     */
    public void hideReplaceButton(boolean value) {
        replaceButton.setVisible(!value);
    }

    /**
     * A null quest is stored, but the views keep the previous quest's content.
     */
    public void setQuest(Quest quest) {
        this.quest = quest;

        if (quest != null) {
            updateViews();
        }
    }

    private void updateViews() {
        title.setText(quest.getLocalizedTitle().toUpperCase());
        title.pack();

        subtitle.setText(quest.getLocalizedDescription());
        subtitle.pack();

        // Height is computed after both labels are set, because height() reads the subtitle text;
        // every actor hanging from the top edge is then placed against the new height.
        setHeight(ScaleHelper.scale(height()));

        title.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        subtitle.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(26), Align.topLeft);
        Gift reward = quest.getReward();

        // Packed before the row is laid out, because the star icon is placed from this label's
        // right edge.
        rewardValue.setText(reward.getQuestStars());
        rewardValue.pack();

        icon.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(12), Align.topLeft);

        // Each row item is centred vertically in the reward group: the star sits 2 units after the
        // value, the divider 8 after the star, and the currency icon 10 after the divider's left
        // x.
        starsIcon.setPosition(rewardValue.getX(Align.right) + ScaleHelper.scale(2), rewardGroup.getHeight() / 2f, Align.left);
        divider.setPosition(starsIcon.getX(Align.right) + ScaleHelper.scale(8), rewardGroup.getHeight() / 2f, Align.left);
        // The crystal icon is shown when the reward has crystals; otherwise the coin icon is
        // shown.
        currencyIcon.setDrawable(reward.hasCrystals() ? crystalTexture : coinTexture);
        currencyIcon.setPosition(divider.getX() + ScaleHelper.scale(10), rewardGroup.getHeight() / 2f, Align.left);

        // Runs last so the bar's visibility, range and value follow the quest that was just set.
        updateProgress();
    }

    private void createViews() {
        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(Color.WHITE);
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xbdb4acff));
        title = new Label(null, titleLabelStyle);
        title.setFontScale(ScaleHelper.scaleFont(10));
        // The title, subtitle and icon get no position here; updateViews places them once the
        // height is known.
        addActor(title);

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x4a4646ff));
        subtitle = new Label(null, subtitleLabelStyle);
        subtitle.setFontScale(ScaleHelper.scaleFont(14));
        addActor(subtitle);

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_progress_icon"));
        icon.setSize(ScaleHelper.scale(32), ScaleHelper.scale(32));
        addActor(icon);

        createProgressBar();
        createRewardGroup();
        createReplaceButton();
    }

    private void createProgressBar() {
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.background = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_quest_bg"));
        progressBarStyle.background.setLeftWidth(-2f);
        progressBarStyle.background.setRightWidth(-2f);
        progressBarStyle.knobBefore = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob_before"));
        progressBarStyle.knobAfter = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob_after"));
        progressBarStyle.knob = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob"));

        // The bar starts at value 0 and shows empty until updateProgress sets a range and value
        // for a quest.
        progressBar = new AdvancedProgressBar(0.0, 1.0, 1.0, false, progressBarStyle);
        progressBar.setValue(0.0);
        // The width leaves 52 units on the left for the icon column and 12 on the right, so at a
        // width of 288 the bar spans x 52 to 276. It sits 52 units up, above the reward row at 12.
        progressBar.setSize(getWidth() - ScaleHelper.scale(64), ScaleHelper.scale(16));
        progressBar.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(52));
        addActor(progressBar);
    }

    /**
     * Dereferences quest without a check, so it needs a non-null quest; updateViews reaches it
     * only after setQuest's null test. It is package-private, so other classes in this package can
     * also call it.
     */
    void updateProgress() {
        if (quest.isShowProgress()) {
            double progress = quest.getProgress();

            progressBar.setVisible(true);
            // A negative maximum is raised to 0; for example, a maximum of -5 gives a range of
            // 0..0.
            progressBar.setRange(0.0, Math.max(0.0, quest.getMaxProgress()));
            progressBar.setValue(progress);

            // The text on the bar is produced by CurrencyHelper.getLetterFormattedAmount for each
            // value.
            progressBar.setTextValueProcessor(CurrencyHelper::getLetterFormattedAmount);

            progressBar.setValue(quest.getProgress());
        } else {
            // This only hides the bar. The 24-unit height drop comes from height(), which checks
            // the same isShowProgress flag.
            progressBar.setVisible(false);
        }
    }

    private void createRewardGroup() {
        rewardGroup = new Group();
        rewardGroup.setSize(ScaleHelper.scale(84), ScaleHelper.scale(32));
        // Placed 12 units up from the bottom, level with the Replace button, which has the same
        // 32-unit height.
        rewardGroup.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(12));
        addActor(rewardGroup);

        rewardBg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        rewardBg.setColor(new Color(0xeeeeeeff));
        rewardBg.setFillParent(true);
        rewardGroup.addActor(rewardBg);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4a4646ff));

        // Created once here and swapped onto currencyIcon in updateViews.
        coinTexture = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_coin_small"));
        crystalTexture = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_small"));

        rewardValue = new Label(null, labelStyle);
        rewardValue.setAlignment(Align.center);
        rewardValue.setFontScale(ScaleHelper.scaleFont(12));
        rewardValue.pack();
        rewardValue.setPosition(ScaleHelper.scale(8), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(rewardValue);

        starsIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "star_icon"));
        starsIcon.setColor(new Color(0xffc51dff));
        starsIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        // The star, divider and currency icon get no position here; updateViews places them once
        // the star count is known.
        rewardGroup.addActor(starsIcon);

        divider = new Image(TextureHelper.fromColor(new Color(0xdfdfe2ff)));
        divider.setColor(new Color(0xeeeeeeff));
        divider.setSize(ScaleHelper.scale(2), ScaleHelper.scale(16));
        rewardGroup.addActor(divider);

        currencyIcon = new Image();
        currencyIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        rewardGroup.addActor(currencyIcon);
    }

    private void createReplaceButton() {
        replaceButton = new Group();
        replaceButton.setSize(ScaleHelper.scale(85), ScaleHelper.scale(32));
        // Anchored by its bottom-right corner, 12 units in from the right and bottom edges, so it
        // depends on the width set in the constructor.
        replaceButton.setPosition(getWidth() - ScaleHelper.scale(12), ScaleHelper.scale(12), Align.bottomRight);
        addActor(replaceButton);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // The 20-pixel borders on each side keep their size when the patch stretches. The patch is
        // then scaled by a factor that TextureHelper derives from the 32-unit target height and
        // the patch's total height.
        NinePatch bg = new NinePatch(atlas.findRegion("button_inactive"), 20, 20, 20, 20);
        float ninepatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(32), bg.getTotalHeight());
        bg.scale(ninepatchScale, ninepatchScale);
        Image bgSprite = new Image(bg);
        bgSprite.setFillParent(true);
        replaceButton.addActor(bgSprite);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xbababbff));
        Label desc = new Label(LocalizationManager.get("TAB_QUESTS_REPLACE"), labelStyle);
        desc.pack();
        desc.setAlignment(Align.center);
        desc.setFontScale(ScaleHelper.scaleFont(10));
        desc.setPosition(replaceButton.getWidth()/ 2, replaceButton.getHeight() / 2, Align.center);
        replaceButton.addActor(desc);

        // The quest field is read at tap time, so the alert follows whatever setQuest last stored.
        replaceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showQuestReplaceAlert(quest);
            }
        });
    }
}
