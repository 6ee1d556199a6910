/*
 * Shows a full-screen alert for a found collection item: star speckles, a rotating shine behind
 * the item picture, a title, a subtitle, a countdown and a button that closes the alert.
 * updateView takes the InventoryItem from the alert info, calls startCleaning on it, shows the
 * dirt picture and fills the countdown. act recomputes the remaining time from the item's revoke
 * time and the anti-cheat app timer once the first tick period has passed. When no time is left,
 * it starts and finishes cleaning through the collections manager and closes the alert.
 */
package com.torromex.digga.controller.actors.alerts.collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.collections.DirtInventoryItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlertFoundCollectionItem extends AlertController implements ISafeAreaSlave {
    /**
     * Each star picks one of these three colours at random.
     */
    private static final Color[] STAR_COLORS = {new Color(0xFDC006FF), new Color(0x67A4C3FF), new Color(0x86C461FF)};

    /**
     * Seconds act waits before it first recomputes the countdown.
     */
    private static final float TICK_PERIOD = 1f;

    private Label timerTime;
    private DirtInventoryItem item;

    private InventoryItem inventoryItem;
    /**
     * Reused for every timer update, so formatting allocates no new Date.
     */
    private Date tickDate = new Date();
    /**
     * A millisecond duration formatted as a UTC time of day reads as elapsed time: 3,725,000 ms
     * shows "01:02:05". Because HH is the hour of day, 25 hours (90,000,000 ms) shows "01:00:00".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    /**
     * Counts down from TICK_PERIOD by each frame's delta.
     */
    private float timer = TICK_PERIOD;

    private SafeArea safeArea = SafeArea.NONE;

    private AssetManager assetManager;

    public AlertFoundCollectionItem(AlertContainerController container, AssetManager assetManager) {
        super(container);

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        setSize(container.getWidth(), container.getHeight());
        this.assetManager = assetManager;

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
    }

    @Override
    protected void updateView() {
        // Cleaning starts on the item each time the view is filled in.
        inventoryItem = (InventoryItem) getAlert().alertInfo.get(AlertInfo.inventory.key);
        inventoryItem.startCleaning();

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        item.setDrawable(new TextureRegionDrawable(atlas.findRegion("common_dirt_element")));

        long timeToRevoke = inventoryItem.getTimeToRevoke();
        long actualTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        // Remaining milliseconds. A negative value here is still passed to updateView's timer
        // display.
        long leftTime = timeToRevoke - actualTime;
        updateTimer(leftTime);
    }

    private void createViews() {
        createBg();
        // Stars are added right after the background, so they draw behind the shine, item and
        // texts.
        createStars();
        createItemWithShine();

        final Label.LabelStyle titleStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold),
                Color.WHITE
        );
        Label title = new Label(LocalizationManager.get("ALERT_COLLECTIONS_FOUND_TITLE"), titleStyle);
        title.setAlignment(Align.center);
        title.setFontScale(ScaleHelper.scaleFont(25));
        title.pack();
        title.setPosition(getWidth() / 2f, ScaleHelper.scale(194), Align.bottom);
        addActor(title);

        final Label.LabelStyle subTitleStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Regular),
                new Color(0xBDB4ACFF)
        );
        Label subTitle = new Label(LocalizationManager.get("ALERT_COLLECTIONS_FOUND_SUBTITLE"), subTitleStyle);
        subTitle.setAlignment(Align.center);
        subTitle.setFontScale(ScaleHelper.scaleFont(14));
        subTitle.pack();
        // The subtitle's top edge sits 10 scaled units below the title's bottom edge.
        subTitle.setPosition(getWidth() / 2f, title.getY() - ScaleHelper.scale(10), Align.top);
        addActor(subTitle);

        Group timerArea = new Group();

        ScaleHelper.setSize(timerArea, 91, 42);
        addActor(timerArea);
        // A 91×42 strip centred horizontally, 90 units up, framed by a line at its bottom and one
        // at its top.
        timerArea.setPosition(getWidth() / 2f, ScaleHelper.scale(90), Align.bottom);

        Image upLine = new Image(TextureHelper.fromColor(new Color(0x564A3CFF)));
        upLine.setSize(timerArea.getWidth(), ScaleHelper.scale(2));

        timerArea.addActor(upLine);

        Image clockIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "cleaning_timer_to_finish"));
        ScaleHelper.setSize(clockIcon, 18, 22);
        ScaleHelper.setPosition(clockIcon, 4, 11);

        timerArea.addActor(clockIcon);

        final Label.LabelStyle digitsStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Digits),
                Color.WHITE
        );

        timerTime = new Label(null, digitsStyle);
        timerTime.setFontScale(ScaleHelper.scaleFont(16));
        timerTime.pack();
        // The digits start at x 27, just right of the clock icon (4 + 18 = 22), centred vertically
        // in the strip.
        timerTime.setPosition(ScaleHelper.scale(27), timerArea.getHeight() / 2f, Align.left);

        timerArea.addActor(timerTime);

        Image downLine = new Image(TextureHelper.fromColor(new Color(0x564A3CFF)));
        downLine.setSize(timerArea.getWidth(), ScaleHelper.scale(2));
        // Top alignment puts this line's top edge at the strip's top. upLine stays at y 0 as the
        // bottom border.
        downLine.setY(timerArea.getHeight(), Align.top);
        timerArea.addActor(downLine);

        createClearButton(assetManager);
    }

    private void createItemWithShine() {
        Image shine = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
        shine.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(shine, 241, 241);

        // One half-turn every 5 s with no end. The pivot is set to the centre just after, before
        // the action first runs.
        shine.addAction(Actions.forever(Actions.rotateBy(-180, 5)));
        shine.setOrigin(Align.center);
        shine.getColor().a = 0.35f;

        item = new DirtInventoryItem(ScaleHelper.scale(96), ScaleHelper.scale(96));
        item.setPosition(getWidth() / 2f, ScaleHelper.scale(316), Align.bottom);
        // The item is positioned first so its centre can be read, and the shine is centred on it.
        // The shine is added before the item so it draws underneath.
        shine.setPosition(item.getX(Align.center), item.getY(Align.center), Align.center);
        addActor(shine);

        addActor(item);
    }

    private void createClearButton(AssetManager assetManager) {
        final NinePatch patch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2"));
        final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95f, 0.95f, 0.95f, 1)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        TextButton button = new TextButton(LocalizationManager.get("ALERT_COLLECTIONS_FOUND_ACTION"), style);
        ScaleHelper.setSize(button, 240, 45);
        button.center();
        button.getLabelCell().padBottom(ScaleHelper.scale(2));

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });

        button.setPosition(getWidth() / 2f, ScaleHelper.scale(25), Align.bottom);
        addActor(button);
    }

    private void onButtonClick() {
        closeRequest();
    }

    private void createBg() {
        Image bg = new Image(TextureHelper.fromColor(new Color(0x312C26FF)));
        bg.getColor().a = 0.95f;
        bg.setFillParent(true);
        addActor(bg);
    }

    private void createStars() {
        final TextureRegion texture = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "simple_star");

        // 20 stars, each with a random colour, a size from 6 to 16 scaled units, a tilt from 0 to
        // 45 degrees and a position anywhere in the alert.
        for (int i = 0; i < 20; i++) {
            Image star = new Image(texture);
            Color starColor = STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)];
            star.setColor(starColor);
            float size = MathUtils.random(6, 16);
            ScaleHelper.setSize(star, size, size);

            star.setOrigin(Align.center);
            star.setRotation(MathUtils.random(45));
            star.setPosition((float) Math.random() * getWidth(), (float) Math.random() * getHeight());

            addActor(star);
        }
    }

    public void setItem(String pictureName) {
        // Replaces the item's picture by region name. A later updateView sets it back to the dirt
        // picture.
        item.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, pictureName)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timer -= delta;

        // Nothing happens until the first TICK_PERIOD has elapsed or while no item has been set by
        // updateView. After that, timer stays at or below zero, so each later call recomputes the
        // countdown.
        if (timer > 0 || inventoryItem == null) {
            return;
        }

        long timeToRevoke = inventoryItem.getTimeToRevoke();
        long actualTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        long leftTime = timeToRevoke - actualTime;

        if (leftTime > 0) {
            updateTimer(leftTime);
        } else {
            // On expiry, cleaning is started and then finished for the item's id, in that order,
            // before the alert closes.
            CoreManager.getInstance().getCollectionsManager().startCleaning(inventoryItem.getId());
            CoreManager.getInstance().getCollectionsManager().finishCleaning(inventoryItem.getId());
            closeRequest();
        }
    }

    public void updateTimer(long leftTime) {
        // leftTime is used as a UTC epoch offset so dateFormat renders it as hours, minutes and
        // seconds.
        tickDate.setTime(leftTime);
        timerTime.setText(dateFormat.format(tickDate));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
