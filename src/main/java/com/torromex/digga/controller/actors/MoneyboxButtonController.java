/*
 * Shows the moneybox shortcut button: a rotating shine, a plain icon, a ready icon and a countdown
 * badge, all centred in a scaled square group. The constructor builds the actors, reads the
 * moneybox from the shop state and sends every listener to a small central hit actor. Once per
 * second act() calls updateTimer(), which picks the visible icon from the moneybox state and
 * refreshes the badge text. updateTimerPosition() then re-fits the badge background to the new
 * text and re-centres it.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.MoneyBox;

import java.util.Locale;

public class MoneyboxButtonController extends Group {
    private static final float WIDTH = 164f;
    private static final float HEIGHT = 164f;

    private static final float TIMER_MIN_WIDTH = 21;
    private static final float TICK_PERIOD = 1.0f;
    /**
     * Starts below zero so the first act() call refreshes the view at once instead of waiting a
     * full tick.
     */
    private float timer = -1.0f;

    //images
    private Image base; // base image
    private Image shining; // shining behind base
    private Image ready; // shows when mb is ready

    //timer
    private Group timerGroup; // group to hide
    private Image timerBackgroundImage;
    private Label timerLabel;

    //listeners
    private Actor touchHandler;

    private AssetManager assetManager;
    private MoneyBox moneybox;

    public MoneyboxButtonController(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        this.assetManager = assetManager;

        // Must run before the addListener call below, because the overridden addListener forwards
        // to touchHandler, which createViews creates.
        createViews();

        moneybox = CoreManager.getInstance().getShopManager().getState().getMoneyBox();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });

        // Lays out the empty badge before the first tick; ready stays hidden until updateTimer
        // finds the moneybox full and unlocked.
        updateTimerPosition();
        ready.setVisible(false);
        // Only children receive hits, and the shine and timer group have touch disabled, so taps
        // land on the images or the 40x40 touch actor rather than the whole 164-unit square.
        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Counts down real frame time; when it drops below zero the view refreshes and the
        // countdown restarts at one second, so refreshes happen about once per second at any frame
        // rate.
        timer -= delta;
        if (timer < 0) {
            updateTimer();
            timer = TICK_PERIOD;
        }
    }

    @Override
    public boolean addListener(EventListener listener) {
        // Every listener added to this group, including the constructor's click listener, is
        // attached to the central touch actor, so only its area reacts.
        return touchHandler.addListener(listener);
    }

    protected final void updateTimer() {
        // Stays empty unless the last-chance countdown is shown, so the label is cleared whenever
        // the badge is hidden.
        String s = "";
        // A locked moneybox, or one not yet full, shows the plain icon with no badge.
        if (moneybox.isLocked() || !moneybox.isFull()) {
            ready.setVisible(false);
            timerGroup.setVisible(false);
            base.setVisible(true);
        } else {
            base.setVisible(false);
            ready.setVisible(true);

            // The badge appears only in the final stretch, once the remaining buyback time drops
            // below the level's last-chance threshold.
            if (moneybox.getBuybackTimer() < moneybox.getLevelData().getBuybackLastChanceTime()) {
                timerGroup.setVisible(true);
                // The buyback timer is multiplied by 1000 and truncated to a whole millisecond
                // count before being split, then printed as zero-padded two-digit hours, minutes
                // and seconds.
                DateUtils.DateDiff dateDiff = DateUtils.diffFromZero((long) (moneybox.getBuybackTimer() * 1000));
                s = String.format(Locale.ENGLISH, "%02d:%02d:%02d", dateDiff.totalHours, dateDiff.minutes, dateDiff.seconds);
            } else {
                timerGroup.setVisible(false);
            }
        }

        timerLabel.setText(s);
        // Packing resizes the label to its new text so updateTimerPosition can size the background
        // from the real width.
        timerLabel.pack();
        updateTimerPosition();
    }

    private void updateTimerPosition() {
        // The background is the label width plus 8 scaled units but never narrower than 21; in
        // unscaled units a 40-wide label gives 48, while an empty label gives 21.
        float width = Math.max(timerLabel.getWidth() + ScaleHelper.scale(8), ScaleHelper.scale(TIMER_MIN_WIDTH));
        timerBackgroundImage.setWidth(width);
        timerBackgroundImage.setPosition(getWidth() / 2, ScaleHelper.scale(43), Align.center);
        // Both actors are children of timerGroup, so these coordinates are inside that group; the
        // label is centred on the background.
        timerLabel.setPosition(timerBackgroundImage.getX(Align.center), timerBackgroundImage.getY(Align.center), Align.center);
    }

    private void createViews() {
        // Children are added back to front: shine, plain icon, ready icon, timer badge, then the
        // invisible touch actor on top.
        shining = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
        shining.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(shining, 90f, 90f);
        shining.addAction(Actions.forever(Actions.rotateBy(-180, 5.0f)));
        // A centred origin makes the endless half-turn every 5 seconds spin in place.
        shining.setOrigin(Align.center);
        shining.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(shining);

        base = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_mb_icon"));
        ScaleHelper.setSize(base, 48f, 50f);
        base.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(base);

        ready = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_mb_icon_ready"));
        ScaleHelper.setSize(ready, 47f, 52f);
        ready.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(ready);

        createTimer(assetManager);

        touchHandler = new Actor();
        ScaleHelper.setSize(touchHandler, 40f, 40f);
        touchHandler.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(touchHandler);
    }

    private void createTimer(AssetManager assetManager) {
        timerGroup = new Group();
        timerGroup.setVisible(false);
        timerGroup.setSize(getWidth(), getHeight());
        timerGroup.setTouchable(Touchable.disabled);

        TextureAtlas atlas = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureRegion region = atlas.findRegion("mb_timer");
        // The 10-pixel borders on each side stay unstretched when the background widens to fit
        // longer timer text.
        NinePatch patch = new NinePatch(region, 10, 10, 10, 10);

        // Scales the patch to the badge height, which equals TIMER_MIN_WIDTH, so at its minimum
        // the badge is square.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale((int) TIMER_MIN_WIDTH), patch.getTotalHeight());
        patch.scale(scale, scale);

        timerBackgroundImage = new Image(new NinePatchDrawable(patch));
        timerBackgroundImage.setHeight(ScaleHelper.scale((int) TIMER_MIN_WIDTH));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        timerLabel = new Label(null, labelStyle);
        timerLabel.setFontScale(ScaleHelper.scaleFont(10.0f));
        timerLabel.pack();

        // The group has the button's full size and its bottom-centre anchor lifts it 10 scaled
        // units.
        timerGroup.setPosition(getWidth() / 2, ScaleHelper.scale(10), Align.bottom);

        addActor(timerGroup);
        timerGroup.addActor(timerBackgroundImage);
        timerGroup.addActor(timerLabel);
    }
}
