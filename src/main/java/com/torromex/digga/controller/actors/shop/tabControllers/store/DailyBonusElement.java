/*
 * Shows the daily-bonus strip of the shop's store tab: three bonus cards, a day label, a title and
 * subtitle, and a button that reads either as a take prompt or as a countdown to the next bonus.
 * The constructor builds everything once, and the cards are rebuilt from the shop state whenever
 * the daily-bonus-taken event fires. The event callback is posted to the render thread with
 * postRunnable so that actors are changed there. act polls the shop state once per second to
 * toggle the button and refresh its countdown text.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.store;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.StringUtils;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.dailyBonus.DailyBonusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class DailyBonusElement extends Group {

    /**
     * Seconds between button refreshes in act.
     */
    private static final float TICK_PERIOD = 1;
    private static final Color BUTTON_LABEL_ENABLED_COLOR = new Color(Color.WHITE);
    /**
     * Label color for the button while it is disabled and shows the countdown.
     */
    private static final Color BUTTON_LABEL_DISABLED_COLOR = new Color(0x302C28FF);

    /**
     * Cards currently attached to this group; kept so that updateBonuses can detach them before
     * rebuilding.
     */
    private ArrayList<DailyBonusView> bonusViews;
    private Label dayLabel;

    private SimpleDateFormat dateFormat;
    /**
     * Starts at 0, so the first act call refreshes the button at once.
     */
    private float tickTimer;
    /**
     * Reused for each countdown format so no Date is allocated per tick.
     */
    private Date tickDate = new Date();

    private TextButton takeButton;
    private AssetManager assetManager;

    DailyBonusElement(AssetManager assetManager) {

        // UTC keeps the millisecond countdown from being shifted by the local offset, so it prints
        // as a plain duration: 3,723,000 ms formats as 01:02:03. Durations of 24 hours or more
        // wrap around.
        dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The size is set first because createDescription and createTakeButton position their
        // actors from getWidth and getHeight.
        setSize(
                DiggerGame.getGameWidth() * 0.9f,
                ScaleHelper.scale(115));

        final TextureAtlas spritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        this.assetManager = assetManager;
        this.bonusViews = new ArrayList<>(3);

        // dayLabel must exist before updateBonuses, because createBonusViews writes the day number
        // into it.
        dayLabel = new Label(null, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Regular),
                new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(dayLabel, 10);
        dayLabel.setAlignment(Align.center);
        dayLabel.setPosition(ScaleHelper.scale(59.5f), ScaleHelper.scale(8), Align.bottom);
        addActor(dayLabel);

        updateBonuses();

        CoreManager.getInstance().getShopManager().getDailyBonusTakenEvent()
                .subscribe((state) -> Gdx.app.postRunnable(this::updateBonuses));

        createTakeButton(spritePack);
        createDescription();
    }

    /**
     * Detaches the old cards from the group and the list, then builds a fresh set from the current
     * state.
     */
    private void updateBonuses() {
        for (DailyBonusView view : bonusViews) {
            view.remove();
        }
        bonusViews.clear();

        createBonusViews();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Subtracting delta after the check and adding one period keeps an average rate of one
        // update per second even when frames overshoot.
        if (tickTimer <= 0) {
            tickTimer += TICK_PERIOD;
            update();
        }

        tickTimer -= delta;
    }

    /**
     * Runs only from act, so takeButton, which the constructor creates, is always set by then.
     */
    private void update() {
        IShopState state = CoreManager.getInstance().getShopManager().getState();

        boolean isActive = state.isDailyBonusAvailable();

        takeButton.setDisabled(!isActive);

        if (!isActive) {

            // getTimeToDailyBonusCheck is treated as a millisecond duration and is formatted
            // through the UTC dateFormat.
            tickDate.setTime(state.getTimeToDailyBonusCheck());

            takeButton.setText(dateFormat.format(tickDate));

        } else {

            takeButton.setText(LocalizationManager.get("CRYSTALS_SHOP_DAILY_BUTTON"));

        }
    }

    private void createDescription() {
        Label bonusTitle = new Label(
                LocalizationManager.get("CRYSTALS_SHOP_DAILY_TITLE"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Bold),
                        Color.WHITE));
        ScaleHelper.setFontScale(bonusTitle, 16);
        // pack sizes the title to its text. The width is then overridden so that the title spans
        // the space left of the 140-unit card area, anchored to the group's top-right corner.
        bonusTitle.pack();
        bonusTitle.setWidth(getWidth() - ScaleHelper.scale(140));
        bonusTitle.setPosition(getWidth(), getHeight() - ScaleHelper.scale(12), Align.topRight);
        addActor(bonusTitle);

        Label bonusText = new Label(
                LocalizationManager.get("CRYSTALS_SHOP_DAILY_SUBTITLE"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0xBDB4ACFF)));
        bonusText.setFontScale(ScaleHelper.scaleFont(12));
        bonusText.setWrap(true);
        // The wrap width is set before pack so that the preferred height is measured at this
        // width. pack then resets the width to the preferred width, so it is set again afterwards.
        bonusText.setWidth(getWidth() - ScaleHelper.scale(140));
        bonusText.pack();
        bonusText.setWidth(getWidth() - ScaleHelper.scale(140));
        // Left-aligned with the title and placed 4 scaled units below it.
        bonusText.setPosition(
                bonusTitle.getX(), bonusTitle.getY() - ScaleHelper.scale(4),
                Align.topLeft);
        addActor(bonusText);
    }

    private void createTakeButton(TextureAtlas spritePack) {
        NinePatch upNP = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button");
        NinePatchDrawable upDrawable = new NinePatchDrawable(upNP);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        NinePatch npInactive = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button_inactive");
        NinePatchDrawable inactiveDrawable = new NinePatchDrawable(npInactive);

        style.up = upDrawable;
        // The pressed state reuses the up patch, darkened to 90%.
        style.down = upDrawable.tint(new Color(0.9f, 0.9f, 0.9f, 1));
        style.disabled = inactiveDrawable;

        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = BUTTON_LABEL_ENABLED_COLOR;
        style.disabledFontColor = BUTTON_LABEL_DISABLED_COLOR;

        takeButton = new TextButton(LocalizationManager.get("CRYSTALS_SHOP_DAILY_BUTTON"), style);
        ScaleHelper.setFontScale(takeButton.getLabel(), 16);
        takeButton.getLabel().pack();
        takeButton.pack();
        // The width is at least 140 scaled units, or the text's preferred width if that is larger.
        // The height is fixed at 35 scaled units.
        takeButton.setSize(
                Math.max(takeButton.getPrefWidth(), ScaleHelper.scale(140)),
                ScaleHelper.scale(35));
        takeButton.setPosition(getWidth() - ScaleHelper.scale(150), ScaleHelper.scale(10), Align.bottomLeft);
        addActor(takeButton);

        takeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                // A click only opens the daily-bonus table alert; this element does not grant the
                // bonus itself.
                CoreManager.getInstance().getAlertManager().showDailyBonusTable();
            }
        });
    }

    private void createBonusViews() {
        IShopState state = CoreManager.getInstance().getShopManager().getState();

        // After sorting with SUBS_LAST, distinctBy keeps the first entry for each index, so there
        // is one bonus per day index.
        List<DailyBonus> bonuses = Stream.of(GameConfiguration.getInstance().getDailyBonuses())
                .sorted(DailyBonus.SUBS_LAST)
                .distinctBy(DailyBonus::getIndex)
                .toList();

        // The index is 1-based and is used as bonuses.get(index - 1).
        int index = state.getDailyBonusIndex();

        // While the bonus cannot be taken yet, the upcoming day is shown instead of the current
        // one.
        if (!state.isDailyBonusAvailable()) {
            index++;
        }

        // Wraps past the last day: with 7 bonuses, an index of 7 whose bonus is unavailable
        // becomes 8 and then 1.
        if (index > bonuses.size()) {
            index = 1;
        }

        // The localized "COUNTED_DAYS" text is formatted for a count of 1, its first letter is
        // capitalized, and the day number follows it.
        dayLabel.setText(String.format("%s %s",
                StringUtils.capitalizeFirstLetter(LocalizationManager.format("COUNTED_DAYS", 1)),
                index));

        // Main
        DailyBonusView mainBonus = new DailyBonusView(assetManager);
        ScaleHelper.setSize(mainBonus, 67, 96);
        mainBonus.setData(bonuses.get(index - 1));
        mainBonus.setPosition(ScaleHelper.scale(26), getHeight(), Align.topLeft);
        addActor(mainBonus);
        bonusViews.add(mainBonus);

        // Left
        if (index > 1) {
            DailyBonusView left = new DailyBonusView(assetManager);
            ScaleHelper.setSize(left, 56, 80);
            int leftIndex = index - 2;
            left.setData(bonuses.get(leftIndex < 0 ? bonuses.size() - 1 : leftIndex));
            // The side cards are offset 21 scaled units either side of the main card's center and
            // raised 8 units. Rotation about the bottom origin fans them outward.
            left.setPosition(mainBonus.getX(Align.center) - ScaleHelper.scale(21), mainBonus.getY() + ScaleHelper.scale(8), Align.bottom);
            left.setOrigin(Align.bottom);
            left.setRotation(10);
            left.getColor().a = 0.5f;
            addActor(left);
            bonusViews.add(left);
        }

        // Right
        DailyBonusView right = new DailyBonusView(assetManager);
        ScaleHelper.setSize(right, 56, 80);
        // At the last day the right card wraps to the first bonus. With 7 bonuses and index 7,
        // rightIndex is 8, so bonuses.get(0) is shown. Otherwise bonuses.get(index) is the next
        // day.
        int rightIndex = index + 1;
        right.setData(bonuses.get(rightIndex > bonuses.size() ? 0 : index));
        right.setPosition(mainBonus.getX(Align.center) + ScaleHelper.scale(21), mainBonus.getY() + ScaleHelper.scale(8), Align.bottom);
        right.setOrigin(Align.bottom);
        right.setRotation(-10);
        right.getColor().a = 0.5f;
        addActor(right);
        bonusViews.add(right);

        // The side cards are added after the main card, so bringing it to the front draws it over
        // their overlapping edges.
        mainBonus.toFront();
    }
}
