/*
 * Builds a quest card that offers a reward for watching a rewarded ad. The card has a title, a
 * subtitle, an icon, a white pill listing the star and crystal amounts read from StarsAds, and a
 * full-width green button along the bottom. The constructor stores its dependencies, builds the
 * views, then resizes the card to its final height and re-anchors the top-aligned views against
 * that height. A tap disables the button and asks StarsAds to show a rewarded ad. Whichever of the
 * two callbacks runs re-enables the button, and only the first also asks the QuestsController to
 * check for updates.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.stars.StarsAds;
import com.torromex.digga.model.localization.LocalizationManager;

class AdsActivateElement extends Group {

    private Label title;
    private Label subtitle;

    private Image currencyIcon;
    private Actor starsIcon;
    private Actor icon;
    private Group rewardButton;
    private Actor divider;

    private Label rewardValue;
    private Label currencyValue;
    private Group rewardGroup;

    private AssetManager assetManager;
    private QuestsController questsController;

    AdsActivateElement(AssetManager assetManager, QuestsController questsController) {

        this.assetManager = assetManager;
        this.questsController = questsController;

        // The width must be set before createViews, because createGetRewardButton sizes the button
        // to getWidth().
        setWidth(ScaleHelper.scale(288));

        // createViews must run first, because updateViews reads subtitle, title, icon and
        // rewardButton, which stay null until they are created.
        createViews();
        updateViews();
    }

    // Taller layout when the subtitle spans more than one line
    private float height() {
        // Returns an unscaled design height; every caller passes the result through
        // ScaleHelper.scale.
        return subtitle.getText().indexOf("\n") >= 0 ? 148f : 128f;
    }

    private void updateViews() {

        // The title and subtitle were placed in createViews while the height was still 0, so each
        // top-anchored view is placed again here against the final height.
        setSize(ScaleHelper.scale(288), ScaleHelper.scale(height()));

        title.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        subtitle.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(26), Align.topLeft);

        icon.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        // rewardButton keeps its default position at 0,0, so it covers the bottom 36 units of the
        // card.
        rewardButton.setSize(getWidth(), ScaleHelper.scale(36));
    }

    private void createViews() {
        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0x6b5e56ff));
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xbdb4acff));
        title = new Label(LocalizationManager.get("QUEST_ADS_TITLE"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(10f));
        title.pack();
        addActor(title);
        title.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(12), Align.topLeft);

        Label.LabelStyle subtitleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        subtitle = new Label(LocalizationManager.get("QUEST_ADS_SUBTITLE"), subtitleStyle);
        subtitle.pack();
        subtitle.setFontScale(ScaleHelper.scaleFont(14f));
        subtitle.setPosition(ScaleHelper.scale(52), getHeight() - ScaleHelper.scale(26), Align.topLeft);
        addActor(subtitle);

        // The height is fixed once the subtitle exists, so the icon created next anchors against
        // the final top edge.
        setHeight(ScaleHelper.scale(height()));

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_progress_done"));
        icon.setSize(ScaleHelper.scale(32), ScaleHelper.scale(32));
        icon.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(12), Align.topLeft);
        addActor(icon);

        // The reward pill sits at y 44, just above the 36-unit button, and is built before the
        // button.
        createRewardGroup();
        createGetRewardButton();
    }

    private void createGetRewardButton() {
        rewardButton = new Group();
        rewardButton.setSize(getWidth(), ScaleHelper.scale(36));
        addActor(rewardButton);

        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_bottom_green_r8"));
        background.setFillParent(true);
        rewardButton.addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
        Label label = new Label(LocalizationManager.get("ALERT_QUESTS_GET_REWARD"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(13f));
        label.pack();
        label.setPosition(rewardButton.getWidth() / 2, rewardButton.getHeight() / 2, Align.center);
        rewardButton.addActor(label);

        Image ads = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_ads_disabled"));
        ads.setSize(ScaleHelper.scale(23), ScaleHelper.scale(18));
        ads.setColor(new Color(0x0000004d));

        // Shifts the centred label left by half the ad icon width plus 4. With a 23-unit icon the
        // shift is 11.5 + 4 = 15.5, which is half of the 8-unit gap plus the icon width, so the
        // label and icon together end up centred in the button.
        label.setX(label.getX() - ads.getWidth() / 2 - ScaleHelper.scale(4));
        ads.setPosition(label.getRight() + ScaleHelper.scale(8), rewardButton.getHeight() / 2, Align.left);

        rewardButton.addActor(ads);

        // The listener is on the group, so a tap anywhere on the filled background triggers it.
        rewardButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
    }

    /**
     * Disabling touch stops further taps from reaching the button while the ad request is pending.
     * Both callbacks turn touch back on, so the button recovers whichever one runs.
     */
    private void onButtonClick() {
		rewardButton.setTouchable(Touchable.disabled);
		CoreManager.getInstance().getGameManager().getState().getStarsModule().getAds().showRewarded(
		        () -> {
			        rewardButton.setTouchable(Touchable.enabled);
			        questsController.checkForUpdates();
                },
                () -> rewardButton.setTouchable(Touchable.enabled));

    }

    /**
     * Each piece is placed from the right edge of the one before it: value at 8, star icon +2,
     * divider +8, crystal value +8, crystal icon +2. The width is set last, to the icon's right
     * edge plus 8, so the background that fills the group hugs the content.
     */
    private void createRewardGroup() {

        rewardGroup = new Group();
        rewardGroup.setHeight(ScaleHelper.scale(32));
        rewardGroup.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(44));
        addActor(rewardGroup);

        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        background.setColor(Color.WHITE);
        background.setFillParent(true);
        rewardGroup.addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4a4646ff));

        // The reward amounts are read once, when the card is built; nothing in this class
        // refreshes these labels.
        StarsAds ads = CoreManager.getInstance().getGameManager().getState().getStarsModule().getAds();

        rewardValue = new Label(Integer.toString(ads.getStarsReward()), labelStyle);
        rewardValue.setAlignment(Align.center);
        rewardValue.setFontScale(ScaleHelper.scaleFont(12f));
        rewardValue.pack();
        rewardValue.setPosition(ScaleHelper.scale(8), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(rewardValue);

        starsIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "star_icon"));
        starsIcon.setColor(new Color(0xffc51dff));
        starsIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        starsIcon.setPosition(rewardValue.getX(Align.right) + ScaleHelper.scale(2), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(starsIcon);

        divider = new Image(TextureHelper.fromColor(new Color(0xdfdfe2ff)));
        divider.setColor(new Color(0xeeeeeeff));
        divider.setSize(ScaleHelper.scale(2), ScaleHelper.scale(16));
        divider.setPosition(starsIcon.getX(Align.right) + ScaleHelper.scale(8), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(divider);

        // getCrystalReward returns an object rather than an int, so its toString supplies the
        // label text.
        currencyValue = new Label(ads.getCrystalReward().toString(), labelStyle);
        currencyValue.setAlignment(Align.center);
        currencyValue.setFontScale(ScaleHelper.scaleFont(12f));
        currencyValue.pack();
        currencyValue.setPosition(divider.getX(Align.right) + ScaleHelper.scale(8), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(currencyValue);

        currencyIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_small"));
        currencyIcon.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        currencyIcon.setPosition(currencyValue.getX(Align.right) + ScaleHelper.scale(2), rewardGroup.getHeight() / 2, Align.left);
        rewardGroup.addActor(currencyIcon);

        rewardGroup.setWidth(currencyIcon.getX(Align.right) + ScaleHelper.scale(8));
    }

}
