/*
 * Shows a card for an item whose cleaning is in progress: a bubble background, a title and
 * subtitle, a dirt-covered item icon, a countdown box and a speed-up button priced in crystals.
 * The item is read once per second from act rather than on every frame. While it is still
 * cleaning, the countdown and price are refreshed from its revoke time and actual price. Once it
 * is not, the collections manager is told to finish cleaning it. updatePrice sets both the
 * displayed price and currPrice, which a click sends to buyCleaning.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.collections.DirtInventoryItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Cleaning collection element
 * Shows dirt bubbles and timer to finish
 */

public class CleaningElement extends Group {
    /**
     * Seconds between model reads in act.
     */
    private static final float TICK_PERIOD = 1f;
    private DirtInventoryItem icon;
    private Label timerTime;
    private Group speedUpButton;
    private Label price;
    private Image currencyIcon;

    /**
     * Seconds left until the next read. Starting at zero makes the first act call read at once.
     */
    private float tickTimer;

    private BBNumber currPrice = NumberFactory.ZERO;

    /**
     * A single Date that updateTimer reuses on every tick.
     */
    private Date tickDate = new Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    private AssetManager assetManager;

    private InventoryItem inventoryItem;

    CleaningElement(AssetManager assetManager, InventoryItem inventoryItem) {
        // UTC stops the device's zone offset from shifting the formatted duration, which would
        // otherwise add the local offset to the hours shown.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.assetManager = assetManager;
        this.inventoryItem = inventoryItem;
        setSize(ScaleHelper.scale(288), ScaleHelper.scale(114));
        createViews();
    }

    private void createViews() {
        Image background = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "cleaning_background_with_bubbles"));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),Color.WHITE);
        Label header = new Label(LocalizationManager.get("CLEANING_PROCESS_TITLE"), labelStyle);
        header.pack();
        header.setHeight(ScaleHelper.scale(20));
        header.setFontScale(ScaleHelper.scaleFont(16));
        header.setPosition(ScaleHelper.scale(67), ScaleHelper.scale(78), Align.bottomLeft);
        addActor(header);

        labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),Color.WHITE);
        Label subHeader = new Label(LocalizationManager.get("CLEANING_PROCESS_SUBTITLE"), labelStyle);
        subHeader.pack();
        subHeader.setHeight(ScaleHelper.scale(22));
        subHeader.setFontScale(ScaleHelper.scaleFont(10));
        subHeader.setPosition(ScaleHelper.scale(67), ScaleHelper.scale(56), Align.bottomLeft);
        addActor(subHeader);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());


        // DirtInventoryItem gets its size up front and the common dirt texture, not the item's own
        // part image.
        icon = new DirtInventoryItem(
                ScaleHelper.scale(46),
                ScaleHelper.scale(46),
                new TextureRegionDrawable(atlas.findRegion("common_dirt_element")));
        icon.setPosition(ScaleHelper.scale(13), getHeight() - ScaleHelper.scale(13), Align.topLeft);
        addActor(icon);

        Group timerContainer = new Group();
        ScaleHelper.setSize(timerContainer, 132f, 32f);
        ScaleHelper.setPosition(timerContainer, 68f, 14f);
        addActor(timerContainer);

        Image timerBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        timerBackground.setColor(new Color(64));
        timerBackground.setFillParent(true);
        timerContainer.addActor(timerBackground);

        Image timerIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "cleaning_timer_to_finish"));
        ScaleHelper.setSize(timerIcon, 15f, 18f);
        ScaleHelper.setPosition(timerIcon, 33f, 8f);
        timerContainer.addActor(timerIcon);

        // Timer label
        labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits),Color.WHITE);
        // Starts without text. The first act call fills it if the item is still cleaning.
        timerTime = new Label(null, labelStyle);
        timerTime.setFontScale(ScaleHelper.scaleFont(13f));
        timerTime.pack();
        timerTime.setPosition(ScaleHelper.scale(52), timerContainer.getHeight() / 2, Align.left);
        timerContainer.addActor(timerTime);

        createSpeedUpButton();
    }

    private void createSpeedUpButton() {
        speedUpButton = new Group();
        Image buttonBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rounded_button_with_blue_bottom"));
        buttonBackground.setFillParent(true);
        speedUpButton.addActor(buttonBackground);
        ScaleHelper.setSize(speedUpButton, 70f, 32f);
        speedUpButton.setPosition(getWidth() - ScaleHelper.scale(14), ScaleHelper.scale(14), Align.bottomRight);
        speedUpButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                speedUpClicked();
            }
        });

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits),new Color(0x37A9F7FF));
        price = new Label(null, labelStyle);
        price.setFontScale(ScaleHelper.scaleFont(13));

        currencyIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_big"));
        currencyIcon.setSize(ScaleHelper.scale(15), ScaleHelper.scale(15));

        // This must run only after the button size, the price label and the currency icon exist,
        // since setPriceForSpeedUp reads all three.
        updatePrice();

        labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xA6D6E6FF));
        // This local shadows the timerTime field, so the field still points at the countdown label
        // that updateTimer writes to.
        Label timerTime = new Label(LocalizationManager.get("CLEANING_PROCESS_SPEEDUP"), labelStyle);
        timerTime.setFontScale(ScaleHelper.scaleFont(8));
        timerTime.pack();
        timerTime.setPosition(speedUpButton.getWidth() / 2, ScaleHelper.scale(4), Align.bottom);

        speedUpButton.addActor(price);
        speedUpButton.addActor(currencyIcon);
        speedUpButton.addActor(timerTime);
        addActor(speedUpButton);
    }

    /**
     * Centers the price-plus-icon pair: the label is centered half an icon width left of the
     * button's middle, and the icon starts at the label's right edge. With a 70-wide button, a
     * 15-wide icon and a label 20 wide (unscaled), the label spans 17.5 to 37.5 and the icon spans
     * 37.5 to 52.5, whose middle is 35. Only the text changes here; currPrice, which a click
     * sends, is set only by updatePrice.
     */
    public void setPriceForSpeedUp(BBNumber price) {
        this.price.setText(price.toString());
        this.price.pack();

        this.price.setPosition(speedUpButton.getWidth() / 2 - currencyIcon.getWidth() / 2, ScaleHelper.scale(13), Align.bottom);
        currencyIcon.setPosition(this.price.getX(Align.right), ScaleHelper.scale(14), Align.bottomLeft);
    }

    /**
     * Treats millisLeft as an instant after the epoch and formats it in UTC, so 3,725,000 ms shows
     * 01:02:05. HH holds the hour of the day, so the display covers spans under 24 hours.
     */
    private void updateTimer(long millisLeft) {
        tickDate.setTime(millisLeft);
        timerTime.setText(dateFormat.format(tickDate));
    }

    private void updatePrice() {
        currPrice = inventoryItem.getActualPrice();
        setPriceForSpeedUp(currPrice);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Each read adds one period and each frame subtracts its delta, so at 60 frames per second
        // a read happens about every 60 frames. A long frame that drives the timer below zero
        // shortens the next wait by that overshoot.
        if(tickTimer <= 0){
            tickTimer += TICK_PERIOD;

            if(inventoryItem.isCleaning()) {
                // Time left is the item's revoke time minus the actual time of the app timer kept
                // by the anti-cheat manager.
                updateTimer(inventoryItem.getTimeToRevoke() - CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime());
                // The price is read again on each tick, so the button and currPrice follow any
                // change in getActualPrice.
                updatePrice();
            }
            else{
                // While the item is not cleaning, this call repeats once per period for as long as
                // the element keeps acting.
                CoreManager.getInstance().getCollectionsManager().finishCleaning(inventoryItem.getId());
            }
        }

        tickTimer -= delta;
    }


    /**
     * Sends the price last read by updatePrice, together with the item id.
     */
    private void speedUpClicked() {
        CoreManager.getInstance().getCollectionsManager().buyCleaning(currPrice, inventoryItem.getId());
    }
}
