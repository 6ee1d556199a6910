/*
 * Builds and runs a full-screen lucky bonus offer alert: a scrolling column with a digger preview,
 * a countdown and the upgraded parts, plus a fixed bottom bar with the buy button and a close
 * button on top. The constructor builds every view from the current game state, subscribes to
 * lucky bonus updates and fills the countdown once; act then refreshes the countdown about once
 * per second. The alert closes itself when the bonus is no longer enabled, unless a purchase is
 * under way, in which case a successful purchase closes it instead. applySafeArea rebuilds the
 * scrolling content, because the header position depends on the top inset.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.PriceUtils;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.ScissorGroup;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerController;
import com.torromex.digga.controller.actors.alerts.digger.LuckyPartInfoElement;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.LuckyBonusContent;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.CrossedOutLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import rx.Subscription;

class AlertLuckyBonusController extends AlertController implements ISafeAreaSlave
{
    /**
     * Replaced on every build of the digger container; createDetails reads it afterwards, so the
     * container must be built before the details.
     */
    private AlertDiggerController diggerController;
    private TintFixedSizeButton closeButton;

    /**
     * Spans the whole alert but only its children take touches, so the empty area lets input
     * through to the scroll pane and close button underneath.
     */
    private Group bottomBar;
    /**
     * Only created when the bonus content has parts; createDetails may hide it later, so it can
     * stay null.
     */
    private Group bonusLevelGroup;

    private VerticalGroup verticalGroup;

    /**
     * Kept so the bottom bar shadow can add the bottom inset; it starts as NONE because the bar is
     * built in the constructor.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private static final float UPDATE_PERIOD = 1f;

    /**
     * Counts down to the next timer refresh; it starts at one full period because the constructor
     * already fills the label once.
     */
    private float updatingTimer = UPDATE_PERIOD;
    /**
     * Reused for each refresh, so formatting the countdown creates no new Date.
     */
    private Date tickDate = new Date();

    /**
     * Formats a duration held as epoch milliseconds; with the UTC zone set in the constructor,
     * 3725.4 seconds left becomes 3725400 ms and prints as 01:02:05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * Recreated with each digger container build, so updateTimer always writes to the label
     * currently shown.
     */
    private Label timerLabel;

    private AssetManager assetManager;

    /**
     * True from a buy click until one of the purchase callbacks runs; while set, a lucky bonus
     * update does not close the alert.
     */
    private boolean onBuy = false;

    /**
     * Feed of lucky bonus updates; released in dispose so updates stop reaching the alert after it
     * is gone.
     */
    private Subscription subscription;

    AlertLuckyBonusController(AlertContainerController alertContainerController, AssetManager assetManager)
    {
        super(alertContainerController);

        this.assetManager = assetManager;

        // UTC keeps the local zone offset out of the formatted countdown, so zero milliseconds
        // prints 00:00:00 rather than a shifted hour.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Sized before any view is built, since every view reads this width and height.
        setSize(alertContainerController.getWidth(), alertContainerController.getHeight());

        createViews(assetManager);

        subscription = CoreManager.getInstance().getGameManager().getLuckyBonusUpdatedEvent()
                .subscribe(this::onLuckyBonusUpdated);

        // Fills the countdown at once, so the label is not empty during the first second.
        updateTimer();
    }

    @Override
    protected void updateView()
    {

    }

    @Override
    public void applySafeArea(SafeArea safeArea)
    {
        this.safeArea = safeArea;

        // Bottom padding of 80 scaled units plus the inset keeps the last rows above the buy
        // button, which sits at 14 units and is 60 units tall.
        verticalGroup.padTop(safeArea.top);
        verticalGroup.padBottom(ScaleHelper.scale(80) + safeArea.bottom);
        // Old rows are dropped and rebuilt, because the header image is placed relative to the top
        // inset; the container is added before the details because createDetails uses the new
        // diggerController.
        verticalGroup.clear();
        verticalGroup.addActor(createDiggerContainer(safeArea.top));
        verticalGroup.addActor(createDetails());
        verticalGroup.pack();

        // Moves the close button inside the top-left insets, 10 scaled units from each edge.
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    @Override
    protected void startWork()
    {
        super.startWork();

        // Registers the alert on the UI stack; closeRequest removes it again with
        // controllerClosed.
        UIStack.onOpen(UIStack.Controller.LuckyBonusAlert);

        // Shows the digger built for the current container.
        diggerController.show(null);
    }

    @Override
    protected void closeRequest()
    {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        // Adding the period instead of resetting to it keeps the average rate at one refresh per
        // second even when a frame overshoots; for example, at -0.05 the timer becomes 0.95.
        if (updatingTimer <= 0)
        {
            updatingTimer += UPDATE_PERIOD;
            updateTimer();
        }

        // The decrement comes after the check, so one frame with the timer at zero or below
        // triggers the refresh on the next act call.
        updatingTimer -= delta;
    }

    private void onBuyButtonClick()
    {
        AudioHelper.playSound(SoundType.tap);

        // Set before the purchase starts, so a lucky bonus update caused by the purchase itself
        // does not close the alert early.
        onBuy = true;

        CoreManager coreManager = CoreManager.getInstance();

        Loader loader = Loader.getInstance();

        // The loader stays up until one of the three callbacks below removes this requester.
        loader.addRequester(this);

        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        // Seconds spent on the offer so far, computed at click time and truncated by the cast;
        // with a duration of 3600 and 3000.5 left, this gives 599.
        long timeSpent = (long) (gameState.getLuckyBonusContent().getDuration() - gameState.getLuckyBonusTimeLeft());

        coreManager.getGameManager().buyLuckyBonus(
                () ->
                {
                    CoreManager.getInstance().getAnalyticsManager().onBuyLuckyBonus(gameState.getLuckyBonusContent(), timeSpent);

                    onBuy = false;
                    loader.removeRequester(this);
                    closeRequest();
                },
                () ->
                {
                    onBuy = false;
                    loader.removeRequester(this);
                },
                () ->
                {
                    onBuy = false;
                    loader.removeRequester(this);

                    coreManager.getIngameNotificationManager().addNotification(
                            new GameNotification(GameNotification.NotificationType.Negative, LocalizationManager.get("INAPP_FAIL")));
                }
        );
    }

    private void updateTimer()
    {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        float timeLeft = gameState.getLuckyBonusTimeLeft();

        // Time left is in seconds and Date needs milliseconds; a negative value is clamped to
        // zero, so an expired bonus reads 00:00:00.
        tickDate.setTime(Math.max((long) (timeLeft * 1000), 0));

        timerLabel.setText(dateFormat.format(tickDate));
    }

    private void onLuckyBonusUpdated(Void aVoid)
    {
        // Closes only when no purchase is running and the bonus is no longer enabled; during a
        // purchase, the success callback does the closing.
        if(!(onBuy || CoreManager.getInstance().getGameManager().getState().isLuckyBonusEnabled()))
        {
            closeRequest();
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // The check lets dispose run more than once, and clearing the field afterwards drops the
        // reference.
        if(subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }

        subscription = null;
    }

    private void createViews(AssetManager assetManager)
    {
        createBackground();

        // Columns are centred and rows stacked from the top, so the digger container comes first
        // and the details sit below it.
        verticalGroup = new VerticalGroup();
        verticalGroup.center().top().columnCenter();
        verticalGroup.layout();
        // Matches the 80-unit bottom padding set again in applySafeArea, leaving room under the
        // content for the buy button.
        verticalGroup.padBottom(ScaleHelper.scale(80));
        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        // Only vertical scrolling is allowed, and overscroll is turned off on both axes, so the
        // content stops at its ends.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.setOverscroll(false, false);
        addActor(scrollPane);

        // A top inset of 0 is used here; applySafeArea rebuilds these rows once the real insets
        // are known.
        verticalGroup.addActor(createDiggerContainer(0));
        verticalGroup.addActor(createDetails());
        verticalGroup.pack();

        // The close button and bottom bar are added after the scroll pane, so they are drawn over
        // it and get touches first.
        createCloseButton();
        createBottomBar();
    }

    private void createBackground()
    {
        Image back = new Image(TextureHelper.singleWhiteTexture());
        // The color is given as a packed RGBA8888 int.
        back.setColor(new Color(388777983));
        back.setFillParent(true);
        addActor(back);
    }

    private Group createDiggerContainer(float safeAreaTop)
    {
        Group group = new Group();
        // Base height of 350 scaled units; it grows by 93 when a crystal plate exists, so the
        // plate fits below the timer.
        group.setSize(getWidth(), ScaleHelper.scale(350));

        final Actor crystalBonusPlate = createCrystalBonusPlate();
        if(crystalBonusPlate != null)
        {
            group.setHeight(group.getHeight() + ScaleHelper.scale(93));
        }

        Image header = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "lucky_bonus_gradient"));
        header.setSize(group.getWidth(), ScaleHelper.scale(443));
        // The 443-unit header is anchored by its top at the group top plus the top inset, so it
        // fills the area behind the status bar and reaches down below the title.
        header.setPosition(group.getWidth()/2, group.getHeight() + safeAreaTop, Align.top);
        group.addActor(header);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label titleLabel = new Label(LocalizationManager.get("ALERT_LUCKY_BONUS_TITLE"), titleLabelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(24));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(ScaleHelper.scale(160));
        // With wrapping on, pack works out the height for the wrapped text; the width is set to
        // 160 again afterwards, so the label keeps that width for layout and centring.
        titleLabel.pack();
        titleLabel.setWidth(ScaleHelper.scale(160));
        titleLabel.setPosition(group.getWidth()/2, group.getHeight() - ScaleHelper.scale(10), Align.top);
        group.addActor(titleLabel);

        LuckyBonusContent luckyBonusContent = CoreManager.getInstance().getGameManager().getState().getLuckyBonusContent();

        String subtitle = "";

        // With no bonus content the subtitle stays empty.
        if(luckyBonusContent != null)
        {
            ShopItem shopItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(luckyBonusContent.getShopItemId());

            // The subtitle depends on the shop item equivalent: up to 5 uses the base text, up to
            // 20 the middle text, and anything above the extra text; for example, 10 selects the
            // middle text.
            if (shopItem.getEquivalent() <= 5)
            {
                subtitle = LocalizationManager.get("ALERT_LUCKY_BONUS_SUBTITLE");
            }
            else if (shopItem.getEquivalent() <= 20)
            {
                subtitle = LocalizationManager.get("ALERT_LUCKY_BONUS_SUBTITLE_MIDDLE");
            }
            else
            {
                subtitle = LocalizationManager.get("ALERT_LUCKY_BONUS_SUBTITLE_EXTRA");
            }
        }

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(-304102401));

        Label subtitleLabel = new Label(subtitle.toUpperCase(), subtitleLabelStyle);
        subtitleLabel.setFontScale(ScaleHelper.scaleFont(12));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);
        subtitleLabel.setWidth(getWidth() * 0.9f);
        subtitleLabel.pack();
        subtitleLabel.setWidth(getWidth() * 0.9f);
        // Hangs 14 scaled units below the title, centred on it, at 90% of the alert width.
        subtitleLabel.setPosition(titleLabel.getX(Align.center), titleLabel.getY() - ScaleHelper.scale(14), Align.top);
        group.addActor(subtitleLabel);

        Image shininess = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "shininess"));
        ScaleHelper.setSize(shininess, 410, 410);
        group.addActor(shininess);

        TextureRegion sideStarRegion = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_yellow_star");

        // Background sparkles are added before the digger, so they are drawn behind it.
        createStars(group);

        diggerController = new AlertDiggerController(assetManager);
        diggerController.setTouchable(Touchable.disabled);
        // Hangs 153 units below the group top, turned -5 degrees about its centre and drawn at 80%
        // scale.
        diggerController.setPosition(group.getWidth()/2, group.getHeight() - ScaleHelper.scale(153), Align.top);
        diggerController.setOrigin(Align.center);
        diggerController.setRotation(-5);
        diggerController.setScale(0.8f);
        diggerController.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts(), null);

        group.addActor(diggerController);

        // Placed after the digger so the glow can be centred on it, 10 units above the centre; it
        // was added to the group earlier, so it is still drawn behind the digger.
        shininess.setPosition(diggerController.getX(Align.center), diggerController.getY(Align.center) + ScaleHelper.scale(10), Align.center);

        Image star1 = new Image(sideStarRegion);
        // MathUtils.random with ints includes both ends, so each side star is 34 to 42 units wide
        // and turned 0 to 20 degrees.
        float starSize = MathUtils.random(34, 42);
        star1.setScaling(Scaling.fit);
        ScaleHelper.setSize(star1, starSize, starSize);
        star1.setOrigin(Align.center);
        star1.setRotation(MathUtils.random(20));
        // The four side stars are placed around the digger's bounds: two near its top-left corner,
        // one near its top-right corner and one on its left side.
        star1.setPosition(diggerController.getX() + ScaleHelper.scale(20), diggerController.getTop(), Align.bottomRight);
        group.addActor(star1);

        Image star2 = new Image(sideStarRegion);
        starSize = MathUtils.random(34, 42);
        star2.setScaling(Scaling.fit);
        ScaleHelper.setSize(star2, starSize, starSize);
        star2.setOrigin(Align.center);
        star2.setRotation(MathUtils.random(20));
        star2.setPosition(diggerController.getX() + ScaleHelper.scale(25), diggerController.getTop() - ScaleHelper.scale(10), Align.topLeft);
        group.addActor(star2);

        Image star3 = new Image(sideStarRegion);
        starSize = MathUtils.random(34, 42);
        star3.setScaling(Scaling.fit);
        ScaleHelper.setSize(star3, starSize, starSize);
        star3.setOrigin(Align.center);
        star3.setRotation(MathUtils.random(20));
        star3.setPosition(diggerController.getRight() - ScaleHelper.scale(15), diggerController.getTop(), Align.center);
        group.addActor(star3);

        Image star4 = new Image(sideStarRegion);
        starSize = MathUtils.random(34, 42);
        star4.setScaling(Scaling.fit);
        ScaleHelper.setSize(star4, starSize, starSize);
        star4.setOrigin(Align.center);
        star4.setRotation(MathUtils.random(20));
        star4.setPosition(diggerController.getX() + ScaleHelper.scale(20), diggerController.getY() + ScaleHelper.scale(100), Align.center);
        group.addActor(star4);

        Image activationPlate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "timer_wrap"));
        ScaleHelper.setSize(activationPlate, 142, 52);
        // The timer plate sits 10 scaled units below the subtitle.
        activationPlate.setPosition(group.getWidth()/2, subtitleLabel.getY(Align.bottom) - ScaleHelper.scale(10), Align.top);
        group.addActor(activationPlate);

        // The level badge is only built when the content lists at least one part.
        if(luckyBonusContent != null && luckyBonusContent.getParts() != null && luckyBonusContent.getParts().size > 0)
        {
            bonusLevelGroup = new Group();
            ScaleHelper.setSize(bonusLevelGroup, 76, 63);
            // The badge top is 16 units above the timer plate's bottom, so the two overlap; the
            // toFront call below keeps the plate drawn over the badge.
            bonusLevelGroup.setPosition(activationPlate.getX(Align.center), activationPlate.getY() + ScaleHelper.scale(16), Align.top);
            group.addActor(bonusLevelGroup);

            Image middlePlate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "ww_line"));
            middlePlate.setFillParent(true);
            bonusLevelGroup.addActor(middlePlate);

            Image starLeft = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_prize_branch"));
            ScaleHelper.setSize(starLeft, 22, 24);
            // Mirrored on the x axis around its left edge, so x is moved right by the image width
            // to keep the flipped branch 13 units in from the left.
            starLeft.setScaleX(-1);
            starLeft.getColor().a = 0.2f;
            starLeft.setPosition(starLeft.getWidth() + ScaleHelper.scale(13), bonusLevelGroup.getHeight() - ScaleHelper.scale(14), Align.topLeft);
            bonusLevelGroup.addActor(starLeft);

            Image starRight = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_prize_branch"));
            ScaleHelper.setSize(starRight, 22, 24);
            starRight.setPosition(bonusLevelGroup.getWidth() - ScaleHelper.scale(13), bonusLevelGroup.getHeight() - ScaleHelper.scale(14), Align.topRight);
            starRight.getColor().a = 0.2f;
            bonusLevelGroup.addActor(starRight);

            int bonusLevel = 0;

            // The badge shows the largest value in the parts map; with values 2, 3 and 1 it shows
            // +3.
            IntIntMap.Values values = luckyBonusContent.getParts().values();
            while(values.hasNext())
            {
                bonusLevel = Math.max(bonusLevel, values.next());
            }

            Label levelLabel = new Label(LocalizationManager.format("PLURAL_LEVEL", bonusLevel),
                    new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(-1651274753)));
            ScaleHelper.setFontScale(levelLabel, 12);
            levelLabel.pack();
            levelLabel.setPosition(bonusLevelGroup.getWidth() / 2, ScaleHelper.scale(23), Align.bottom);
            bonusLevelGroup.addActor(levelLabel);

            Label upgradesLabel = new Label(String.format("+%s", bonusLevel),
                    new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(1246119679)));
            ScaleHelper.setFontScale(upgradesLabel, 24);
            upgradesLabel.pack();
            upgradesLabel.setPosition(bonusLevelGroup.getWidth() / 2, bonusLevelGroup.getHeight() - ScaleHelper.scale(6), Align.top);
            bonusLevelGroup.addActor(upgradesLabel);
        }

        activationPlate.toFront();

        Label.LabelStyle timerLabelStyle = new Label.LabelStyle();
        timerLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        // Starts empty; updateTimer writes the countdown text.
        timerLabel = new Label("", timerLabelStyle);
        timerLabel.setFontScale(ScaleHelper.scaleFont(20));
        timerLabel.pack();
        timerLabel.setAlignment(Align.center);
        timerLabel.setPosition(activationPlate.getX(Align.center), activationPlate.getY(Align.center) + ScaleHelper.scale(5), Align.center);
        group.addActor(timerLabel);

        // Laid against the bottom of the group, in the 93 extra units added above.
        if(crystalBonusPlate != null)
        {
            crystalBonusPlate.setPosition(group.getWidth()/2, 0, Align.bottom);
            group.addActor(crystalBonusPlate);
        }

        return group;
    }

    private void createStars(Group group)
    {
        TextureRegion yellowStar = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "simple_star");

        // Each of the 25 sparkles gets a random position inside the group; Math.random is in [0,
        // 1), so positions stay within the group's width and height.
        for(int i = 0; i < 25; i++)
        {
            Image star = createStar(yellowStar);

            star.setPosition((float)Math.random() * group.getWidth(), (float)Math.random() * group.getHeight());
            group.addActor(star);

            // Sparkles start invisible at triple size, then after half a second fade in and shrink
            // to normal size together over a quarter second.
            star.getColor().a = 0f;
            star.setScale(3f);

            star.addAction(Actions.delay(0.5f,
                    Actions.sequence(
                            Actions.parallel(
                                    Actions.alpha(1f, 0.25f),
                                    Actions.scaleTo(1, 1, 0.25f)))));
        }
    }

    private Image createStar(TextureRegion region)
    {
        Image star = new Image(region);
        // MathUtils.random(2) picks an index from 0 to 2, so each of the three colors can be
        // chosen.
        Color[] colors = new Color[]{new Color(-37746945),new Color(1738851327),new Color(-2033950209)};
        star.setColor(colors[MathUtils.random(2)]);
        // Size is 6 to 16 scaled units and rotation 0 to 45 degrees, both picked at random and
        // centred on the sparkle.
        float starSize = MathUtils.random(6, 16);
        ScaleHelper.setSize(star, starSize, starSize);
        star.setOrigin(Align.center);
        star.setRotation(MathUtils.random(45));

        return star;
    }

    private Table createDetails()
    {
        Table table = new Table();
        table.setSize(getWidth(), ScaleHelper.scale(400));
        table.padTop(ScaleHelper.scale(16));
        // Spacing of 10 scaled units is set as the default for column index 2 only.
        table.columnDefaults(2).space(ScaleHelper.scale(10));

        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        // Keys are part kind values and values are bonus upgrade levels for that kind.
        IntIntMap parts = CoreManager.getInstance().getGameManager().getState().getLuckyBonusContent().getParts();
        // Content with crystals only has no parts to lay out.
        if(parts == null)
        {
            return table;
        }
        IntIntMap.Entries entries = new IntIntMap.Entries(parts);

        Map<PartKind, LuckyPartInfoElement> partInfoElementMap = new HashMap<>();

        List<Part> lackingParts = new LinkedList<>();
        while(entries.hasNext())
        {
            IntIntMap.Entry partId = entries.next();

            // Part identifier of the equipped part of this kind, used as the base for the upgrade
            // search.
            int equippedPartIdentifier = digger.getPartByKind(PartKind.byValue(partId.key)).getPartData().getIdentifier();

            // Upgrade search starts at the equipped identifier plus the bonus value and moves
            // down; for an equipped identifier of 40 and a bonus of 3, it tries 43, then 42, then
            // 41.
            int upgradedIndex = partId.value + equippedPartIdentifier;

            Part upgradedPart = null;

            int level = 0;

            // Take the highest existing part above the equipped one, up to the bonus level
            for(; upgradedIndex > equippedPartIdentifier; upgradedIndex--)
            {
                upgradedPart = PartFactory.getInstance().generateById(upgradedIndex);
                if(upgradedPart != null)
                {
                    lackingParts.add(upgradedPart);
                    // Level is the distance from the equipped part; if 43 does not exist but 42
                    // does, the level is 2.
                    level = upgradedIndex - equippedPartIdentifier;
                    break;
                }
            }

            LuckyPartInfoElement partInfoElement = new LuckyPartInfoElement(assetManager);
            partInfoElement.setPart(upgradedPart);
            partInfoElement.setHighlight(true);
            partInfoElement.setBonusLevel(level);
            // When no identifier above the equipped one can be generated, upgradedPart stays null,
            // level stays 0 and this kind gets no entry in the map.
            if(upgradedPart != null)
            {
                partInfoElementMap.put(upgradedPart.getPartKind(), partInfoElement);
            }
        }

        // Engine spans both columns in the top row; drill and scoop share the second row, battery
        // and container the third.
        LuckyPartInfoElement engineInfoElement = partInfoElementMap.get(PartKind.Engine);
        ScaleHelper.setSize(engineInfoElement, 280, 107);
        table.add(engineInfoElement).colspan(2).space(ScaleHelper.scale(5)).row();

        LuckyPartInfoElement drillInfoElement = partInfoElementMap.get(PartKind.Drill);
        ScaleHelper.setSize(drillInfoElement, 135, 123);
        table.add(drillInfoElement).space(ScaleHelper.scale(5));

        LuckyPartInfoElement scoopInfoElement = partInfoElementMap.get(PartKind.Scoop);
        ScaleHelper.setSize(scoopInfoElement, 135, 123);
        table.add(scoopInfoElement).space(ScaleHelper.scale(5)).row();

        LuckyPartInfoElement batteryInfoElement = partInfoElementMap.get(PartKind.Battery);
        ScaleHelper.setSize(batteryInfoElement, 135, 123);
        table.add(batteryInfoElement).space(ScaleHelper.scale(5));

        LuckyPartInfoElement containerInfoElement = partInfoElementMap.get(PartKind.Container);
        ScaleHelper.setSize(containerInfoElement, 135, 123);
        table.add(containerInfoElement).space(ScaleHelper.scale(5)).row();

        // A level of zero, which includes the case of no upgraded parts at all, hides the badge
        // built in createDiggerContainer; this depends on that container being built first.
        if(getPartsBonusLevel(lackingParts) == 0)
        {
            if(bonusLevelGroup != null)
            {
                bonusLevelGroup.setVisible(false);
            }
        }

        // Gives the digger preview both the equipped parts and the upgraded parts found above.
        diggerController.setParts(digger.getParts(), lackingParts);

        return table;
    }

    /**
     * Returns the largest gap in sorting index between each upgraded part and the equipped part of
     * the same kind; an empty list gives 0.
     */
    private int getPartsBonusLevel(List<Part> parts)
    {
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        int bonusLevel = 0;
        for(Part part : parts)
        {
            Part p = digger.getPartByKind(part.getPartKind());
            bonusLevel = Math.max(bonusLevel, part.getPartData().getSortingIndex() - p.getPartData().getSortingIndex());
        }
        return bonusLevel;
    }

    private void createCloseButton()
    {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // Placed without safe-area insets here; applySafeArea moves it inside them.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });

        addActor(closeButton);
    }

    private Actor createCrystalBonusPlate()
    {
        BBNumber crystals = CoreManager.getInstance().getGameManager().getState().getLuckyBonusContent().getCrystals();

        // compareTo below 1 means zero or less, so no plate is built and createDiggerContainer
        // keeps its base height.
        if(crystals.compareTo(NumberFactory.ZERO) < 1)
        {
            return null;
        }

        Group group = new Group();

        ScaleHelper.setSize(group, 296, 95);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);

        Label titleLabel = new Label(LocalizationManager.get("ALERT_LUCKY_BONUS_CRYSTALS_TITLE").toUpperCase(), titleLabelStyle);
        ScaleHelper.setFontScale(titleLabel, 10);
        titleLabel.pack();

        group.addActor(titleLabel);

        Label crystalLabel = new Label(String.format("+%s", crystals), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        crystalLabel.pack();

        Image crystalPicture = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "mb_reward_crystalls"));
        ScaleHelper.setSize(crystalPicture, 82, 77);

        Image blueShadow = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "blue_shadow"));
        ScaleHelper.setSize(blueShadow, 194, 194);
        // The glow is added before the crystal picture, so the picture is drawn on top of it.
        group.addActor(blueShadow);

        crystalPicture.toFront();

        float crystalPlateWidth = crystalLabel.getWidth() + crystalPicture.getWidth() * 0.8f;

        // The picture's right edge is 4 units left of the plate centre; the title and amount sit
        // to the right of it.
        crystalPicture.setPosition(group.getWidth()/2 - ScaleHelper.scale(4), group.getHeight()/2, Align.right);
        blueShadow.setPosition(crystalPicture.getX(Align.center), crystalPicture.getY(Align.center), Align.center);
        group.addActor(crystalPicture);

        titleLabel.setPosition(crystalPicture.getRight() + ScaleHelper.scale(4), crystalPicture.getY(Align.center) + ScaleHelper.scale(3));
        // The amount hangs directly below the title, sharing its left edge, and the small crystal
        // icon follows the end of the amount.
        crystalLabel.setPosition(titleLabel.getX(), titleLabel.getY(), Align.topLeft);

        Image crystalIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_big"));
        ScaleHelper.setSize(crystalIcon, 19, 19);
        crystalIcon.setPosition(crystalLabel.getRight(), crystalLabel.getY(Align.center), Align.left);
        group.addActor(crystalIcon);

        group.addActor(crystalLabel);

        return group;
    }

    /**
     * Builds a 266 by 8 divider: two faint lines, each 46% of the width, at the outer edges, and a
     * small opaque cross at the centre.
     */
    private Actor createDivider()
    {
        Group group = new Group();
        ScaleHelper.setSize(group, 266, 8);

        Image left = new Image(TextureHelper.singleWhiteTexture());
        left.getColor().a = 0.2f;
        left.setSize(group.getWidth() * 0.46f, ScaleHelper.scale(2));
        left.setPosition(0, group.getHeight()/2, Align.left);
        group.addActor(left);

        Image right = new Image(TextureHelper.singleWhiteTexture());
        right.getColor().a = 0.2f;
        right.setSize(group.getWidth() * 0.46f, ScaleHelper.scale(2));
        right.setPosition(group.getWidth(), group.getHeight()/2, Align.right);
        group.addActor(right);

        Image vertical = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(vertical, 2, 8);
        vertical.setPosition(group.getWidth()/2, group.getHeight()/2, Align.center);
        group.addActor(vertical);

        Image horizontal = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(horizontal, 8, 2);
        horizontal.setPosition(group.getWidth()/2, group.getHeight()/2, Align.center);
        group.addActor(horizontal);

        return group;
    }

    private void createBottomBar()
    {
        bottomBar = new Group();
        bottomBar.setSize(getWidth(), getHeight());
        // Children only, so touches outside the button and shadow go to the actors underneath.
        bottomBar.setTouchable(Touchable.childrenOnly);

        addActor(bottomBar);

        Image shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "main_screen_shadow"));

        shadow.setSize(getWidth(), ScaleHelper.scale(100) + safeArea.bottom);
        shadow.setPosition(getWidth()/2, 0, Align.bottom);
        shadow.setOrigin(Align.center);
        // Turned 180 degrees about its centre, which flips the shadow image vertically and fades
        // it up from the bottom edge.
        shadow.setRotation(180);
        shadow.setTouchable(Touchable.disabled);

        bottomBar.addActor(shadow);

        NinePatch ninePatch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_shadowed"));

        // Scale factor that brings the nine-patch's total height to 59 scaled units; the same
        // factor is applied to both axes.
        float scaleY = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(59), ninePatch.getTotalHeight());

        ninePatch.scale(scaleY, scaleY);

        // Pressed state is the same patch tinted to 95% brightness; the other two states use the
        // plain patch.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(new NinePatchDrawable(ninePatch), new NinePatchDrawable(ninePatch).tint(new Color(0.95f,0.95f,0.95f,1)), new NinePatchDrawable(ninePatch), FontUtils.getInstance().get(FontUtils.Font.Bold));

        LuckyBonusContent luckyBonusContent = CoreManager.getInstance().getGameManager().getState().getLuckyBonusContent();

        // With no bonus content, the bar keeps its shadow but gets no buy button.
        if(luckyBonusContent == null)
        {
            return;
        }

        ShopItem shopItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(luckyBonusContent.getShopItemId());

        TextButton buyButton = new TextButton(shopItem.getPrice(), textButtonStyle);
        ScaleHelper.setSize(buyButton, 210, 60);
        buyButton.center();

        buyButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                onBuyButtonClick();
            }
        });

        buyButton.setPosition(bottomBar.getWidth()/2, ScaleHelper.scale(14), Align.bottom);
        bottomBar.addActor(buyButton);

        buyButton.getLabel().setFontScale(ScaleHelper.scaleFont(18));
        buyButton.getLabel().pack();
        buyButton.getLabel().setY(buyButton.getLabel().getY() + ScaleHelper.scale(2));
        buyButton.getLabelCell().padBottom(ScaleHelper.scale(4));

        String fakePrice = "";

        // A price string of exactly "Purchased" has no number to parse, so the struck-through
        // price is built from the equivalent times the multiplier with a dollar sign.
        if(shopItem.getPrice() != null && shopItem.getPrice().equals("Purchased"))
        {
            fakePrice = String.format(Locale.ENGLISH, "%s$", shopItem.getEquivalent() * shopItem.getData().getFakePriceMult());
        }
        else
        {
            // Otherwise the number is read from the store's price string and put back scaled by
            // the multiplier; for 4.99 and a multiplier of 2, replacePrice is given 9.98.
            float oldPrice = PriceUtils.getValueFromPriceString(shopItem.getPrice());
            fakePrice = PriceUtils.replacePrice(shopItem.getPrice(), oldPrice * shopItem.getData().getFakePriceMult());
        }

        CrossedOutLabel crossedOutFakePriceLabel = new CrossedOutLabel(fakePrice, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(964368127)));
        crossedOutFakePriceLabel.setFontScale(ScaleHelper.scaleFont(14));
        crossedOutFakePriceLabel.setAlignment(Align.center);
        crossedOutFakePriceLabel.pack();
        // Six extra units of width let the strike line reach a little past the text.
        crossedOutFakePriceLabel.setWidth(crossedOutFakePriceLabel.getPrefWidth() + ScaleHelper.scale(6));

        crossedOutFakePriceLabel.setLineColor(new Color(-298176032));
        crossedOutFakePriceLabel.setLineWeight(ScaleHelper.scale(2.5f));

        // Clears the button's cells so it can be rebuilt as two rows: the struck-through price
        // above the real price label.
        buyButton.reset();

        buyButton.add(crossedOutFakePriceLabel).center().fill(true , false).spaceBottom(0).padBottom(0);
        buyButton.row();
        buyButton.add(buyButton.getLabel()).center().spaceTop(0);

        // Clipping group that keeps the angled shine strip inside a 50-unit square near the
        // button's left edge; it starts fully transparent.
        ScissorGroup scissorGroupShine = new ScissorGroup();
        ScaleHelper.setSize(scissorGroupShine, 50, 50);
        scissorGroupShine.setPosition(buyButton.getX() + ScaleHelper.scale(10), buyButton.getY(Align.center) + ScaleHelper.scale(3), Align.left);
        scissorGroupShine.getColor().a = 0.0f;

        Image buttonShine = new Image(TextureHelper.singleWhiteTexture());
        buttonShine.getColor().a = 0.2f;
        ScaleHelper.setSize(buttonShine, 28, 100);
        buttonShine.setOrigin(Align.center);
        buttonShine.setRotation(-17);
        buttonShine.setPosition(scissorGroupShine.getWidth()/2, scissorGroupShine.getHeight()/2, Align.center);
        scissorGroupShine.addActor(buttonShine);

        bottomBar.addActor(scissorGroupShine);

        float fadeTime = 0.2f;
        float preShineDelay = 1.0f;
        float shineTime = 0.4f / 6;
        float postShineDelay = 0.33f * 0.4f;

        // Each loop moves the shine to the button's left side over 0.2 s while it flashes in over
        // about 0.067 s and out after 0.132 s. It then waits one second and jumps instantly to the
        // right side, so each sweep runs from right to left.
        scissorGroupShine.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(buyButton.getX() + ScaleHelper.scale(16), scissorGroupShine.getY(Align.center), Align.left, fadeTime),
                        Actions.alpha(1f, shineTime),
                        Actions.delay(postShineDelay, Actions.alpha(0, shineTime))
                ),
                Actions.delay(preShineDelay),
                Actions.moveToAligned(buyButton.getRight() - ScaleHelper.scale(16), scissorGroupShine.getY(Align.center), Align.right)
        )));
    }
}
