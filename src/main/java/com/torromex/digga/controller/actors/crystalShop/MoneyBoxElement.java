/*
 * Shop card for the money box. It reads the MoneyBox and its shop item from the shop state, builds
 * every child actor once in createViews, then lays them out in update. update switches between a
 * short layout while the box fills and a taller full layout with a buy strip. It reruns when shop
 * items change, the box is bought or flushed, or the size changes. act refreshes a last-chance
 * countdown every frame, and dispose drops the three subscriptions and the listener.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.ButtonWithText;
import com.torromex.digga.view.MoneyBoxProgressBar;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Locale;

import rx.Subscription;

/**
 * Представление MoneyBox в магазине.
 */
public class MoneyBoxElement extends Group implements Disposable {
	/**
	 * All sizes and offsets are base units converted through ScaleHelper before use. The MAXIMIZED
	 * values apply while the box is full, and the plain ones while it is still filling.
	 */
	private static final float BG_HEIGHT_MAXIMIZED = 164;
	private static final float BG_HEIGHT = 100;
	private static final float MAXIMIZED_HEIGHT = 274;
	private static final float BG_SIDE_PADDING = 20;
	private static final float HEIGHT = 200;
	private static final float MB_WIDTH = 260;
	/** ОТСТУП ОТ ВЕРХА БОКСА */
	private static final float MB_TOP_OFFSET = -14;
	private static final float PROGRESS_HEIGHT = 54;
	private static final float PROGRESS_RIGHT_PADDING = 20;
	private static final float PROGRESS_TOP_PADDING = 20;
	private static final float PROGRESS_LEFT_PADDING = 20;
	private static final float BUTTON_WIDTH = 170;
	private static final float BUTTON_HEIGHT = 55;
	private static final float BUTTON_RIGHT_OFFSET = 15;
	private static final float BUTTON_BACK_HEIGHT = 55;
	private static final float BUTTON_BACK_TOP_PADDING = 90;
	private static final Color BUTTON_BACK_COLOR = new Color(0xF0F0F0ff);
	private static final float CRYSTALS_TEXT_FONT_SIZE = 20;
	private static final Color CRYSTALS_TEXT_COLOR = new Color(0x4A4646ff);
	private static final float CRYSTALS_TEXT_LEFT_PADDING = 43;
	private static final float CRYSTAL_ICON_LEFT_PADDING = 0;
	private static final float CRYSTAL_ICON_WIDTH = 25;
	private static final float CRYSTAL_ICON_HEIGHT = 25;
	private static final float MB_HEIGHT = 148.6f;
	private static final float POPUP_WIDTH = 84;
	private static final float POPUP_HEIGHT = 53;
	private static final float POPUP_DELAY = 0.8f;

	/**
	 * Countdown overlay, sized like the money box icon and centered on it; updateTimer toggles its
	 * visibility every frame.
	 */
	private Group timerGroup;
	private Image timerBackgroundImage;
	private Label timerLabel;

	private ButtonWithText buyButton;
	private Action<ShopItem> listener;
	private MoneyBox moneyBox;
	/**
	 * Looked up once by the shop item id in the money box's level data. It may be null, in which
	 * case update leaves the button text as created and clicks are ignored.
	 */
	private ShopItem shopItem;

	/**
	 * Strip with the capacity label, crystal icon, buy button and advantage mark; it is visible
	 * only while the box is full.
	 */
	private Group buyGroup;
	private Image buttonBack;
	private Label crystalLabel;
	private Image crystalIcon;

	private Image background;
	private Image moneyboxIcon;
	private MoneyBoxProgressBar progressBar;
	private Image mbHighlight;
	private AdvantageMark advantageMark;

	private Subscription shopItemUpdatedSubscription;
	private Subscription moneyboxPurchaseSubscription;
	private Subscription moneyboxFlushSubscription;

	private TextureRegionDrawable emptyPig;
	private TextureRegionDrawable fullPig;

	private Label lastChanceLabel;

	public MoneyBoxElement(Action<ShopItem> listener, AssetManager assetManager) {
		// The size is set before moneyBox is assigned, so the sizeChanged call this triggers
		// returns early instead of laying out views that do not exist yet.
		setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

		this.listener = listener;

		IShopState shopState = CoreManager.getInstance().getShopManager().getState();
		this.moneyBox = shopState.getMoneyBox();
		this.shopItem = shopState.getShopItemById(this.moneyBox.getLevelData().getShopItemId());

		// Views must exist before update runs, because update positions and fills every one of
		// them.
		createViews(assetManager);
		update();

		// Each handler is deferred with postRunnable, so actor changes happen on the render thread
		// whichever thread fires the event.
		this.shopItemUpdatedSubscription = CoreManager.getInstance().getShopManager().getState().getShopItemsUpdatedEvent().subscribe((v) -> Gdx.app.postRunnable(() -> onShopItemsUpdated(v)));

		this.moneyboxPurchaseSubscription = this.moneyBox.getBuyEvent().subscribe((v) -> Gdx.app.postRunnable(this::update));
		this.moneyboxFlushSubscription = this.moneyBox.getFlushEvent().subscribe((v) -> Gdx.app.postRunnable(this::update));
	}


	@Override
	public void act(final float delta) {
		super.act(delta);
		// Runs after the children have acted, so the countdown text is refreshed every frame while
		// the stage acts.
		this.updateTimer();
	}

	/**
	 * update itself calls setSize, but libGDX fires sizeChanged only when the width or height
	 * really changes. When the full state alters the height, the nested update sees an unchanged
	 * size and the recursion stops after one level.
	 */
	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		if (moneyBox == null) {
			return;
		}

		update();
	}
	
	/**
	 * The countdown shows only when the box is unlocked, full and its buyback timer is below the
	 * level's last-chance time. Otherwise it is hidden.
	 */
	protected final void updateTimer() {
		if (
			!this.moneyBox.isLocked() &&
			this.moneyBox.isFull() &&
			this.moneyBox.getBuybackTimer() < this.moneyBox.getLevelData().getBuybackLastChanceTime()
		) {
			timerGroup.setVisible(true);

			// The timer is multiplied by 1000 and cast to long, so it is taken as seconds and
			// passed as whole milliseconds. For example, 3725.5 becomes 3725500.
			DateUtils.DateDiff diff = DateUtils.diffFromZero((long) (this.moneyBox.getBuybackTimer() * 1000));
			// Locale.ENGLISH keeps ASCII digits under any device locale. %02d pads to two digits
			// without truncating, so hours 1, minutes 2 and seconds 5 give 01:02:05.
			String formatted = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
				diff.totalHours,
				diff.minutes,
				diff.seconds
			);
			timerLabel.setText(formatted);

			// pack resizes the label to the new text before updateTimerPosition reads its width.
			timerLabel.pack();
			updateTimerPosition();
		} else {
			timerGroup.setVisible(false);
		}
	}
	
	/**
	 * Picks the filling or full size, then positions the children in dependency order. The
	 * background must be placed before the bar and strip read its edges, and the label must be
	 * packed before the icon follows it. The button must be placed before the advantage mark.
	 */
	private void update() {
		if (this.shopItem != null) {
			this.buyButton.setMainText(this.shopItem.getPrice());
		}

		if (!this.moneyBox.isFull()) {
			this.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));
			this.background.setSize(this.getWidth() - ScaleHelper.scale(BG_SIDE_PADDING) * 2, ScaleHelper.scale(BG_HEIGHT));

			this.buyGroup.setVisible(false);

			this.moneyboxIcon.setDrawable(this.emptyPig);
		} else {
			this.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(MAXIMIZED_HEIGHT));
			this.background.setSize(this.getWidth() - ScaleHelper.scale(BG_SIDE_PADDING) * 2, ScaleHelper.scale(BG_HEIGHT_MAXIMIZED));

			this.buyGroup.setVisible(true);

			this.moneyboxIcon.setDrawable(fullPig);
		}

		this.moneyboxIcon.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(MB_TOP_OFFSET), Align.top);
		this.mbHighlight.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(15), Align.center);
		// Only the value is refreshed here; the maximum was set to the capacity in createViews.
		this.progressBar.setValue(this.moneyBox.getCollectedCrystal());

		background.setPosition(getWidth() / 2, 0, Align.bottom);

		// The bar is inset 20 units from the background's left, right and top, so its width is the
		// background width minus 40.
		this.progressBar.setSize(
			this.background.getWidth() - ScaleHelper.scale(PROGRESS_LEFT_PADDING + PROGRESS_RIGHT_PADDING), ScaleHelper.scale(PROGRESS_HEIGHT)
		);
		this.progressBar.setPosition(
			this.background.getRight() - ScaleHelper.scale(PROGRESS_RIGHT_PADDING),
			this.background.getTop() - ScaleHelper.scale(PROGRESS_TOP_PADDING),
			Align.topRight
		);

		this.buyGroup.setSize(this.background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
		// The strip's top sits 90 units below the background's top, centered horizontally on it.
		this.buyGroup.setPosition(this.background.getX(Align.center), this.background.getTop() - ScaleHelper.scale(BUTTON_BACK_TOP_PADDING), Align.top);
		this.buttonBack.setSize(this.buyGroup.getWidth(), this.buyGroup.getHeight());

		this.crystalLabel.setText(this.moneyBox.getCapacity().toString());
		this.crystalLabel.pack();
		// Centering the label at x = 43 lets longer capacity numbers grow in both directions; the
		// crystal icon then starts at the label's right edge.
		this.crystalLabel.setPosition(
			ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING),
			this.buyGroup.getHeight() / 2,
			Align.center
		);

		this.crystalIcon.setPosition(
			this.crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING),
			this.crystalLabel.getY(Align.center),
			Align.left
		);

		this.buyButton.setPosition(
			this.buyGroup.getWidth() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET),
			this.buyGroup.getHeight() / 2,
			Align.right
		);

		// The mark's top edge is 9 units above the button's bottom, so the mark hangs below the
		// button and overlaps its lower edge.
		this.advantageMark.setPosition(
			this.buyButton.getX(Align.center),
			this.buyButton.getY() + ScaleHelper.scale(9),
			Align.top
		);

		this.timerGroup.setPosition(moneyboxIcon.getX(Align.center), moneyboxIcon.getY(Align.center), Align.center);
		updateTimerPosition();
	}

	private void updateTimerPosition() {
		// The background is the label width plus 8 units, but never less than the minimum. At
		// scale 1, a 100-unit label gives 130 and a 150-unit label gives 158.
		float paddedTimerLabel = timerLabel.getWidth() + ScaleHelper.scale(8);
		// минимальная ширина фона таймера — 130
		float timerWidth = Math.max(paddedTimerLabel, ScaleHelper.scale(130));
		this.timerBackgroundImage.setWidth(timerWidth);

		timerBackgroundImage.setPosition(this.timerGroup.getWidth() / 2, this.timerGroup.getHeight() / 2, Align.center);
		timerLabel.setPosition(
				this.timerBackgroundImage.getX(Align.center),
				this.timerBackgroundImage.getY(Align.center),
				Align.center
		);
	}

	/**
	 * Rebuilds the price text and the layout after the shop items change; the Void argument
	 * carries no data.
	 */
	private void onShopItemsUpdated(Void object) {
		update();
	}

	/**
	 * Forwards the stored shop item to the constructor's listener through DelegateHelper; with no
	 * shop item, nothing happens.
	 */
	private void onBuyButtonClick() {
		if (this.shopItem == null) {
			return;
		}

		DelegateHelper.invoke(this.listener, this.shopItem);
	}


	/**
	 * Positions set here are provisional: the constructor calls update right afterwards, and
	 * update recomputes all of them except the arrow's. The order of addActor sets the drawing
	 * order, back to front.
	 */
	private void createViews(AssetManager assetManager) {
		final TextureAtlas alertSpritePack = assetManager.get(TextureHelper.getAlertSpritePackPath());
		final TextureAtlas spritesPack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

		// The highlight is added first so it draws behind everything else. It is untouchable, so
		// touches fall through to the actors beneath it.
		ScaleHelper.setSize(this.mbHighlight = new Image(spritesPack.findRegion("mb_highlight")), 477, 378);
		this.mbHighlight.setTouchable(Touchable.disabled);
		this.mbHighlight.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(30), Align.center);
		addActor(mbHighlight);

		// Nine-patch with 49-pixel insets, scaled uniformly by a factor that TextureHelper
		// computes from a 50-unit target and the patch's total height.
		NinePatch ninePatch = new NinePatch(alertSpritePack.findRegion("alert_bg"), 49, 49, 49, 49);
		float scaleX = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), ninePatch.getTotalHeight());
		ninePatch.scale(scaleX, scaleX);

		this.background = new Image(ninePatch);
		this.background.setSize(this.getWidth() - ScaleHelper.scale(BG_SIDE_PADDING) * 2, ScaleHelper.scale(BG_HEIGHT));
		this.background.setPosition(this.getWidth() / 2, 0.0f, Align.bottom);
		addActor(this.background);

		fullPig = 	new TextureRegionDrawable(spritesPack.findRegion("mb_full"));
		emptyPig = 	new TextureRegionDrawable(spritesPack.findRegion("mb_filling"));
		
		this.moneyboxIcon = new Image(this.emptyPig);
		ScaleHelper.setSize(this.moneyboxIcon, MB_WIDTH, MB_HEIGHT);
		this.moneyboxIcon.setPosition(
			this.getWidth() / 2,
			this.getHeight() - ScaleHelper.scale(MB_TOP_OFFSET),
			Align.top
		);
		this.addActor(moneyboxIcon);

		this.progressBar = new MoneyBoxProgressBar(assetManager);
		this.progressBar.setSize(
			this.background.getWidth() - ScaleHelper.scale(PROGRESS_LEFT_PADDING + PROGRESS_RIGHT_PADDING), ScaleHelper.scale(PROGRESS_HEIGHT)
		);
		this.progressBar.setPosition(
			this.background.getX(Align.center),
			this.background.getY(Align.center),
			Align.center
		);
		this.progressBar.setMaxValue(this.moneyBox.getCapacity());
		this.progressBar.setValue(moneyBox.getCollectedCrystal());
		this.addActor(this.progressBar);

		this.buyGroup = new Group();
		this.buyGroup.setSize(this.background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
		this.buyGroup.setPosition(this.background.getX(Align.center), this.background.getTop() - ScaleHelper.scale(BUTTON_BACK_TOP_PADDING), Align.top);
		this.addActor(this.buyGroup);

		this.buttonBack = new Image(TextureHelper.singleWhiteTexture());
		this.buttonBack.setColor(BUTTON_BACK_COLOR);
		this.buttonBack.setFillParent(true);
		this.buyGroup.addActor(this.buttonBack);

		Label.LabelStyle crystalsStyle = new Label.LabelStyle(
			FontUtils.getInstance().get(FontUtils.Font.Digits),
			CRYSTALS_TEXT_COLOR
		);
		this.crystalLabel = new Label(null, crystalsStyle);
		this.crystalLabel.setFontScale(ScaleHelper.scaleFont(CRYSTALS_TEXT_FONT_SIZE));
		this.crystalLabel.pack();
		this.crystalLabel.setPosition(
			ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING),
			this.buyGroup.getHeight() / 2,
			Align.center
		);
		this.buyGroup.addActor(this.crystalLabel);

		this.crystalIcon = new Image(spritesPack.findRegion("crystal", 72));
		ScaleHelper.setSize(this.crystalIcon, CRYSTAL_ICON_WIDTH, CRYSTAL_ICON_HEIGHT);
		this.crystalIcon.setPosition(
			this.crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING),
			this.crystalLabel.getY(Align.center),
			Align.left
		);
		this.buyGroup.addActor(this.crystalIcon);

		this.buyButton = new ButtonWithText(
			LocalizationManager.get("BUTTON_BUY_NOW"), null, assetManager
		);
		ScaleHelper.setSize(this.buyButton, BUTTON_WIDTH, BUTTON_HEIGHT);
		this.buyButton.setPosition(
			this.buyGroup.getWidth() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET),
			this.buyGroup.getHeight() / 2,
			Align.right
		);
		this.buyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onBuyButtonClick();
			}
		});
		this.buyGroup.addActor(this.buyButton);

		// The arrow is rotated 90 degrees about its center, and its right edge is placed 16 units
		// past the button's left edge. It is not kept in a field, so update never moves it.
		final Image btnArrow = new Image(spritesPack.findRegion("mb_ext_arrow"));
		ScaleHelper.setSize(btnArrow, 44, 7);
		btnArrow.setOrigin(Align.center);
		btnArrow.setRotation(90);
		btnArrow.setPosition(
			this.buyButton.getX() + ScaleHelper.scale(16),
			this.buyButton.getY(Align.center),
			Align.right
		);
		this.buyGroup.addActor(btnArrow);

		this.advantageMark = new AdvantageMark(
			LocalizationManager.get("MONEYBOX_BUY_ADVANTAGE"),
			assetManager
		);

		this.buyGroup.addActor(this.advantageMark);

		this.createPopupTimer(spritesPack);
	}

	/**
	 * Builds a nine-patch background 44 units high (POPUP_HEIGHT minus 9) and a digit label. The
	 * group is added last, so it draws above the icon.
	 */
	private void createPopupTimer(final TextureAtlas spritesPack) {
		this.timerGroup = new Group();
		this.timerGroup.setVisible(true);
		this.timerGroup.setSize(this.moneyboxIcon.getWidth(), this.moneyboxIcon.getHeight());
		this.timerGroup.setTouchable(Touchable.disabled);

		NinePatch ninePatch = new NinePatch(spritesPack.findRegion("mb_timer"), 68, 68, 44, 44);
		float scaleX = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(POPUP_HEIGHT - 9), ninePatch.getTotalHeight());
		ninePatch.scale(scaleX, scaleX);
		this.timerBackgroundImage = new Image(new NinePatchDrawable(ninePatch));
		this.timerBackgroundImage.setHeight(ScaleHelper.scale(POPUP_HEIGHT - 9));

		Label.LabelStyle moneyStyle = new Label.LabelStyle();
		moneyStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
		timerLabel = new Label(null, moneyStyle);
		timerLabel.setFontScale(ScaleHelper.scaleFont(24));
		timerLabel.pack();

		this.addActor(this.timerGroup);
		timerGroup.addActor(this.timerBackgroundImage);
		timerGroup.addActor(this.timerLabel);
	}

	/**
	 * Nothing in the scene graph calls this; the owner must, or the subscriptions keep posting
	 * update for this element. Each subscription is unsubscribed only if it is still active and is
	 * then cleared, so a second call does nothing.
	 */
	@Override
	public void dispose() {
		if (this.shopItemUpdatedSubscription != null && !this.shopItemUpdatedSubscription.isUnsubscribed()) {
			this.shopItemUpdatedSubscription.unsubscribe();
		}
		this.shopItemUpdatedSubscription = null;

		if (this.moneyboxPurchaseSubscription != null && !this.moneyboxPurchaseSubscription.isUnsubscribed()) {
			this.moneyboxPurchaseSubscription.unsubscribe();
		}
		this.moneyboxPurchaseSubscription = null;

		if (this.moneyboxFlushSubscription != null && !this.moneyboxFlushSubscription.isUnsubscribed()) {
			this.moneyboxFlushSubscription.unsubscribe();
		}
		this.moneyboxFlushSubscription = null;

		this.listener = null;
	}
}
