/*
 * Shows the top bar of the quests tab with the stars collected toward a gift, and turns into a
 * take button once the gift is available. The constructor builds the static art, the progress bar
 * and a chest click area, then calls updateProgress. updateProgress also runs on every bus event
 * 250, refreshing the count and fill and choosing between the progress state and the take state.
 * The take button is created on the first complete state and afterwards only shown or hidden.
 * Tapping it requests the gift; tapping the chest area shows gift info. dispose drops the bus
 * subscription.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.stars.IStarsModule;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

import rx.Subscription;

public class QuestsHeader extends Group implements Disposable {

    private Label title;
    private Label subtitle;
    private Image infoButton;

    private Group progressGroup;
    private Label progressLabel;
    private Image star;
    /**
     * Fill of the progress bar, resized in setIncompleteState to the fraction of stars collected.
     */
    private Image foreground;

    /**
     * Null until the gift first becomes available.
     */
    private TintFixedSizeButton takeButton;

    private IStarsModule starsModule;

    private AssetManager assetManager;

    /**
     * Kept so dispose can release the bus listener registered in the constructor.
     */
    private Subscription subscription;

    QuestsHeader(AssetManager assetManager) {
        starsModule = CoreManager.getInstance().getGameManager().getState().getStarsModule();

        // Every event 250 reruns updateProgress for the life of this header, until dispose.
        subscription = GlobalEventBus.subscribeOnEvent(250, this::updateProgress);

        this.assetManager = assetManager;

        // Full game width and 88 scaled units tall; the children below are placed from this size,
        // so it is set first.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(88));

        Image background = new Image(TextureHelper.fromColor(new Color(0x7D6754FF)));
        background.setFillParent(true);
        addActor(background);


        //text
        {
            Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);

            title = new Label(LocalizationManager.get("TAB_QUESTS_HEADER_TITLE"), style);
            title.pack();
            title.setHeight(ScaleHelper.scale(16));
            title.setFontScale(ScaleHelper.scaleFont(16));
            // Aligned top-left, 16 units in and 12 down from the top; the subtitle sits 20 units
            // lower.
            title.setPosition(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(12), Align.top | Align.left);
            addActor(title);
        }

        {
            Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF));

            subtitle = new Label(LocalizationManager.get("TAB_QUESTS_HEADER_SUBTITLE"), style);
            subtitle.pack();
            subtitle.setHeight(ScaleHelper.scale(22));
            subtitle.setFontScale(ScaleHelper.scaleFont(10));
            subtitle.setPosition(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(32), Align.top | Align.left);
            addActor(subtitle);
        }

        //rotating shine
        Image shine = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
        shine.setTouchable(Touchable.disabled);

        ScaleHelper.setSize(shine, 162, 162);
        shine.setPosition(getWidth() - ScaleHelper.scale(48), getHeight() - ScaleHelper.scale(44), Align.center);

        // Spins a full turn every 5 seconds without end and fades to 70% opacity; touch is
        // disabled so it takes no taps.
        shine.addAction(Actions.forever(Actions.rotateBy(360, 5)));
        shine.addAction(Actions.alpha(0.7f));
        shine.setOrigin(Align.center);
        addActor(shine);

        //chest
        {
            BaseChestSpine chest = new CommonChest(assetManager, CommonChest.Type.RARE);
            chest.setScale(0.3f);
            chest.setOrigin(Align.center);

            // Same x as the shine's center but 32 units lower, so the chest sits toward the bottom
            // of the glow.
            chest.setPosition(getWidth() - ScaleHelper.scale(48), getHeight() - ScaleHelper.scale(76), Align.center);
            addActor(chest);
        }

        {
            infoButton = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "question_icon"));
            ScaleHelper.setSize(infoButton, 14, 14);
            infoButton.setPosition(getWidth() - ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(8), Align.topRight);
            addActor(infoButton);
        }

        //click area
        {
            Actor chestClickArea = new Actor();
            chestClickArea.setSize(ScaleHelper.scale(80), ScaleHelper.scale(80));
            // An invisible 80-unit square centered on the shine acts as the tap target for the
            // chest.
            chestClickArea.setPosition(shine.getX(Align.center), shine.getY(Align.center), Align.center);
            addActor(chestClickArea);

            chestClickArea.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    chestInfoClicked();
                }
            });
        }


        {
            // These defaults are overridden by updateProgress, which hides them again if the gift
            // is already available.
            title.setVisible(true);
            subtitle.setVisible(true);
            infoButton.setVisible(true);

            // Must run before updateProgress, which writes into progressLabel, star and
            // foreground.
            createProgressBar(assetManager);

            addActor(progressGroup);

            progressGroup.setVisible(true);
            updateProgress();
        }
    }

    private void chestInfoClicked() {
        starsModule.showGiftInfo(null);
    }

    private void updateProgress() {
        // The text is stars over required stars, so 3 of 10 gives "3/10". The label is repacked to
        // fit and centered 5 units left of the bar center, and the star is placed 1 unit to its
        // right.
        progressLabel.setText(String.format("%s/%s", starsModule.getStars(), starsModule.getRequiredStars()));
        progressLabel.pack();
        progressLabel.setPosition(progressGroup.getWidth()/2 - ScaleHelper.scale(5), progressGroup.getHeight()/2, Align.center);
        star.setX(progressLabel.getRight()+ ScaleHelper.scale(1));

        if (starsModule.canGiveGift()) {
            setCompleteState();
        } else {
            setIncompleteState();
        }
        // Hides a fill narrower than 39 units. With a 204-unit bar and 10 required stars, 1 star
        // gives 20.4 and stays hidden, while 2 stars give 40.8 and show. In the complete state the
        // width is not recomputed, so the last value decides.
        foreground.setVisible(foreground.getWidth() >= ScaleHelper.scale(39));
    }

    private void setCompleteState() {
        title.setVisible(false);
        subtitle.setVisible(false);
        progressGroup.setVisible(false);
        infoButton.setVisible(false);

        // Creates the button on first use; later calls only show it again.
        if (takeButton == null) {
            createTake();
        } else {
            takeButton.setVisible(true);
        }
    }

    private void setIncompleteState() {
        title.setVisible(true);
        subtitle.setVisible(true);
        progressGroup.setVisible(true);
        infoButton.setVisible(true);

        if (takeButton != null) {
            takeButton.setVisible(false);
        }

        // Fill width is the bar width times stars over required. The expression is float, so a
        // required count of zero yields infinity or NaN rather than an exception.
        foreground.setWidth(progressGroup.getWidth() * starsModule.getStars() / starsModule.getRequiredStars());
    }


    private void createTake() {
        // The left and right 50 pixels of the region stay unstretched, and there is no top or
        // bottom border, so only the middle stretches in width.
        NinePatch ninePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active"), 50, 50, 0, 0);
        // The scale maps the patch's total height onto the button's 57-unit height.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);


        takeButton = new TintFixedSizeButton(new NinePatchDrawable(ninePatch));
        {
            takeButton.center();

            Label.LabelStyle style = new Label.LabelStyle();
            style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

            Label label = new Label(LocalizationManager.get("ALERT_CHEST_BUTTON_TAKE"), style);
            label.setFontScale(ScaleHelper.scaleFont(16));
            label.pack();
            takeButton.add(label).padBottom(ScaleHelper.scale(5));

            takeButton.setSize(ScaleHelper.scale(188), ScaleHelper.scale(57));
            // Uses the progress bar's left and bottom offsets (16, 12), so the button takes its
            // place while that bar is hidden.
            takeButton.setPosition(ScaleHelper.scale(16), ScaleHelper.scale(12));

            takeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The tap sound plays on every click, even when clickTake then declines.
                    AudioHelper.playSound(SoundType.tap);
                    clickTake();
                }
            });
        }

        addActor(takeButton);
    }

    private void clickTake() {
        // Re-checks availability at click time, so a click after the gift was taken does nothing.
        if (!starsModule.canGiveGift()) {
            return;
        }
        starsModule.giveGift();
    }


    private void createProgressBar(AssetManager assetManager) {
        progressGroup = new Group();
        // The bar is 204 by 16 units at (16, 12). Children are added as background, fill, label,
        // star, so the text and icon draw over the fill.
        ScaleHelper.setSize(progressGroup, 204, 16);
        ScaleHelper.setPosition(progressGroup, 16, 12);
        {
            Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "progress_quest_bg"));
            bg.setFillParent(true);
            progressGroup.addActor(bg);
        }
        {
            NinePatch ninePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"), 25, 25, 0, 0);
            // Scaled so the patch height matches the 16-unit bar; the 25-pixel side borders keep
            // the ends unstretched.
            float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(16), ninePatch.getTotalHeight());
            ninePatch.scale(scale, scale);

            foreground = new Image(ninePatch);
            // Starts at full width; setIncompleteState sets the real fill.
            foreground.setSize(progressGroup.getWidth(), progressGroup.getHeight());
            foreground.setColor(new Color(0xFFC51DFF));
            progressGroup.addActor(foreground);
        }

        //label
        {
            Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
            // Created empty; updateProgress supplies the text.
            progressLabel = new Label(null, style);
            progressLabel.setFontScale(ScaleHelper.scaleFont(10));

            progressLabel.setPosition(progressGroup.getWidth()/2 - ScaleHelper.scale(5), progressGroup.getHeight()/2, Align.center);
            progressGroup.addActor(progressLabel);
        }
        {
            star = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "star_icon"));
            ScaleHelper.setSize(star, 10, 10);
            star.setPosition(progressGroup.getWidth()/2, progressGroup.getHeight()/2, Align.center);
            progressGroup.addActor(star);
        }
    }


    @Override
    public void dispose() {
        // Only the bus subscription is released; the null check makes repeated calls harmless.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
