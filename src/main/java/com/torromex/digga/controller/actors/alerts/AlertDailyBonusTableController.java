/*
 * A full-screen alert that shows the configured daily bonuses as a scrollable grid of day cells,
 * five per row, and a grab button. The constructor builds the whole view tree once, and fillTable
 * rebuilds the grid from the shop state whenever the grab button turns from disabled back to
 * enabled. Each frame, act fades the edge shadows by scroll position and switches the grab button
 * between an enabled label and a countdown. Clicking the grab button or a day cell closes this
 * alert and hands the bonuses to the alert manager. A day cell's callback reopens the table
 * afterwards.
 */
package com.torromex.digga.controller.actors.alerts;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.PressListener;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.StringUtils;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.dailyBonus.DailyBonusView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlertDailyBonusTableController extends AlertController implements ISafeAreaSlave {
	/**
	 * Until applySafeArea is called, layout uses the NONE insets.
	 */
	private SafeArea safeArea = SafeArea.NONE;
	private Image botShadow;
	private Image topShadow;
	private TextButton grabButton;
	private TintFixedSizeButton closeButton;
	private Table table;
	private ScrollPane scrollPane;
	private final AssetManager assetManager;

	AlertDailyBonusTableController(AlertContainerController container, AssetManager assetManager) {
		super(container);
		this.assetManager = assetManager;
		// The size must be set before createViews, because every view is sized and placed from
		// getWidth and getHeight.
		setSize(container.getWidth(), container.getHeight());
		createViews();
	}

	@Override
	public void applySafeArea(SafeArea safeArea) {
		this.safeArea = safeArea;

		// Re-places the header, buttons and scroll pane with the new insets.
		pack();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Each shadow reaches full opacity 70 scaled units from its edge; with a scale of 1 and
		// scrollY 35, the top shadow's alpha is 0.5, and the bottom one is driven the same way by
		// the distance left to maxY.
		topShadow.getColor().a = MathUtils.clamp(scrollPane.getScrollY() / ScaleHelper.scale(70), 0, 1);
		float deltaY = scrollPane.getMaxY() - scrollPane.getScrollY();
		botShadow.getColor().a = MathUtils.clamp(deltaY / ScaleHelper.scale(70), 0, 1);

		// Runs every frame, but the overridden setDisabled only acts on a real change, so the
		// table is not rebuilt each frame.
		if (CoreManager.getInstance().getShopManager().getState().isDailyBonusAvailable()) {
			grabButton.setDisabled(false);
			grabButton.setText(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"));
		} else {
			long timeToNextCheck = CoreManager.getInstance().getShopManager().getState().getTimeToDailyBonusCheck();
			grabButton.setDisabled(true);
			DateUtils.DateDiff diff = DateUtils.diffFromZero(timeToNextCheck);
			grabButton.setText(diff.toHMSString());
		}
	}

	@Override
	protected void startWork() {
		super.startWork();

		UIStack.onOpen(UIStack.Controller.DailyBonusTableAlert);
	}

	@Override
	protected void closeRequest() {
		super.closeRequest();

		UIStack.closed(UIStack.Controller.DailyBonusTableAlert);
	}

	/**
	 * Nothing to refresh here; act keeps the button current and fillTable rebuilds the grid.
	 */
	@Override
	protected void updateView() {
	}

	public void pack() {
		table.padTop(ScaleHelper.scale(74) + safeArea.top);
		closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
		grabButton.setPosition(getWidth() / 2.0f, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
		// The scroll pane height leaves out the 74-unit header band and the top inset.
		scrollPane.setSize(getWidth(), getHeight() - ScaleHelper.scale(74) - safeArea.top );
	}

	/**
	 * Collects the not-yet-collected bonuses for the current day index, ordered by the reverse of
	 * SUBS_FIRST, and passes them to the bonus alert; the list may be empty if every one is
	 * collected.
	 */
	private void onButtonClick() {
		IShopState state = CoreManager.getInstance().getShopManager().getState();
		int dayIndex = state.getDailyBonusIndex();

		List<DailyBonus> resultBonuses = Stream.of(GameConfiguration.getInstance().getDailyBonuses())
											 .filter(b -> b.getIndex() == dayIndex && !state.isDailyBonusCollected(b.getId()))
											 .sorted(DailyBonus.SUBS_FIRST.reversed())
											 .toList();
		CoreManager.getInstance().getAlertManager().showDailyBonus(resultBonuses);

		closeRequest();
	}

	/**
	 * Children draw in the order they are added, so the background lies beneath the grid, the
	 * shadows cover the scroll pane, and the buttons stay on top; fillTable also needs the scroll
	 * pane that createTable makes.
	 */
	private void createViews() {

		createBackground();
		createTable();
		fillTable();

		// Bottom shadow
		this.botShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "daily_bonus_bottom_shadow"));
		botShadow.setSize(getWidth(), ScaleHelper.scale(240));
		botShadow.setPosition(getWidth() / 2.0f, 0, Align.bottom);
		botShadow.setTouchable(Touchable.disabled);
		addActor(botShadow);

		// Top shadow
		this.topShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "daily_bonus_top_shadow"));
		topShadow.setSize(getWidth(), ScaleHelper.scale(180));
		topShadow.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
		topShadow.setTouchable(Touchable.disabled);
		addActor(topShadow);

		createGrabButton();
		createCloseButton();

	}
	private void fillTable() {
		table.clearChildren();

		Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
		Label subtitle = new Label(LocalizationManager.get("CRYSTALS_SHOP_DAILY_SUBTITLE"), style);
		ScaleHelper.setFontScale(subtitle, 14);
		subtitle.setWrap(true);
		subtitle.setAlignment(Align.center);
		// pack on a wrapped label computes its height for this width but can change the width, so
		// the width is set again after it.
		subtitle.setWidth(getWidth() * 0.6f);
		subtitle.pack();
		subtitle.setWidth(getWidth() * 0.6f);
		table.add(subtitle).colspan(5).width(getWidth() * 0.6f).center().padBottom(ScaleHelper.scale(10)).row();

		ShopManager shopManager = CoreManager.getInstance().getShopManager();
		// Groups every bonus by day index, each group ordered by SUBS_LAST; the TreeMap then
		// iterates the days in ascending index, and counter numbers them from 1.
		Map<Integer, List<DailyBonus>> fullBonuses = Stream.of(GameConfiguration.getInstance().getDailyBonuses())
											   .sorted(DailyBonus.SUBS_LAST)
											   .groupBy(DailyBonus::getIndex)
											   .collect(HashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()));

		TreeMap<Integer, List<DailyBonus>> bonuses = new TreeMap<>(fullBonuses);

		// When no bonus is ready, the current day moves one ahead: with index 3 and a ready bonus,
		// day 3 is current; otherwise day 4 is current and days 1 to 3 show as done.
		final boolean bonusReady = CoreManager.getInstance().getShopManager().getState().isDailyBonusAvailable();

		Cell activeBonusCell = null;
		int counter = 1;
		for (List<DailyBonus> b : bonuses.values()) {
			// Starts a new row before cells 1, 6, 11 and so on.
			if ((counter - 1) % 5 == 0) {
				table.row();
			}
			Group view = new Group();
			DailyBonusView bonusView = new DailyBonusView(assetManager);
			ScaleHelper.setSize(bonusView, 52, 76);
			// The group's first bonus is the cell's visible face; any further bonuses are stacked
			// behind it, collapsed to zero width.
			bonusView.setData(b.get(0));
			view.setSize(bonusView.getWidth(), bonusView.getHeight() + ScaleHelper.scale(18));
			bonusView.setPosition(view.getWidth() / 2.f, view.getHeight(), Align.top);
			view.addActor(bonusView);

			// The face shows for 3 s and collapses in 0.2 s; each alternative then pops out, holds
			// and collapses, taking 3.4 s; the face returns after children.size() times 3.4 s, for
			// example 6.8 s with two alternatives, and the cycle repeats forever.
			if (b.size() > 1) {
				float delay = 0;
				float duration = 0.2f;
				float showDelay = 3.0f;


				// These elements will be animated
				List<DailyBonusView> children = new LinkedList<>();

				for (int i = 1; i < b.size(); i++) {
					DailyBonusView bv = new DailyBonusView(assetManager);
					ScaleHelper.setSize(bv, 52, 76);
					bv.setData(b.get(i));
					view.setSize(bv.getWidth(), bv.getHeight() + ScaleHelper.scale(18));
					bv.setPosition(bonusView.getX(), bonusView.getY());
					view.addActor(bv);

					// Alternatives on the current day are highlighted as well, so the highlight
					// stays visible while they cycle.
					if (counter == shopManager.getState().getDailyBonusIndex() + (bonusReady ? 0 : 1)) {
						bv.setHighlight(true);
					}

					// Keeps the alternatives behind the face and the day label within the group.
					bv.toBack();
					bv.setOrigin(Align.center);
					// Scaling X around the centre gives the flip-like collapse and pop.
					bv.setScale(0, 1);

					children.add(bv);
				}

				Interpolation popout = Interpolation.swingOut;
				bonusView.setOrigin(Align.center);
				bonusView.addAction(Actions.forever(Actions.sequence(
						Actions.delay(showDelay),
						Actions.scaleTo(0, 1, duration, Interpolation.linear),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								// Each alternative starts once the one before has collapsed,
								// which gives 0, 3.4, 6.8 s... Their actions are cleared first so
								// that a cycle never stacks onto the previous one.
								float innerDelay = delay;

								for (Actor a : children) {
									a.clearActions();
									a.setScale(0, 1);
									a.addAction(Actions.delay(innerDelay, Actions.sequence(
											Actions.scaleTo(1, 1, duration, popout),
											Actions.delay(showDelay),
											Actions.scaleTo(0, 1, duration, Interpolation.linear))));
									innerDelay += duration * 2 + showDelay;
								}
							}
						}),
						Actions.delay(children.size() * (duration * 2 + showDelay)),
						Actions.scaleTo(1, 1, duration, popout)
				)));
			}

			// The day word comes from the singular form of COUNTED_DAYS, followed by the cell
			// number.
			String text = String.format("%s %s", LocalizationManager.format("COUNTED_DAYS", 1), counter);
			Label dayLabel  = new Label(
					StringUtils.capitalizeFirstLetter(text),
					new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE));

			ScaleHelper.setFontScale(dayLabel, 10);
			dayLabel.pack();
			dayLabel.setPosition(view.getWidth() / 2.0f, 0, Align.bottom);
			view.addActor(dayLabel);


			// Past days are checked and dimmed to 0.4 alpha. The current day is highlighted and
			// opens its bonus, collectable when one is ready. Future days are dimmed and open in
			// view-only mode, with false passed.
			if (counter < shopManager.getState().getDailyBonusIndex() + (bonusReady ? 0 : 1)) {
				bonusView.setChecked(true);
				view.getColor().a = 0.4f;
			} else if (counter == shopManager.getState().getDailyBonusIndex() + (bonusReady ? 0 : 1)) {
				bonusView.setHighlight(true);
				view.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);

						closeRequest();
						CoreManager.getInstance().getAlertManager().showDailyBonus(b, bonusReady == true, () -> {
							// The table reopens through postRunnable, which runs on the next frame
							// rather than inside the current callback.
							Gdx.app.postRunnable(() -> CoreManager.getInstance().getAlertManager().showDailyBonusTable());});
					}
				});
			} else {
				view.getColor().a = 0.4f;
				view.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);

						closeRequest();
						CoreManager.getInstance().getAlertManager().showDailyBonus(b, false, () -> {
							Gdx.app.postRunnable(() -> CoreManager.getInstance().getAlertManager().showDailyBonusTable());});
					}
				});
			}

			Cell cell = table.add(view).space(ScaleHelper.scale(7));

			// Compares with the raw index, without the bonusReady shift used for highlighting.
			if (counter == shopManager.getState().getDailyBonusIndex()) {
				activeBonusCell = cell;
			}


			counter++;
		}


		// Layout runs first so the cell positions are current. Table y grows upward, so prefHeight
		// minus the cell top gives its distance from the table top, and subtracting padTop brings
		// it under the header; for example 1000 - 600 - 94 - 74 gives scrollY 232.
		if (activeBonusCell != null) {
			table.layout();
			scrollPane.pack();
			scrollPane.setScrollY(table.getPrefHeight() - activeBonusCell.getActorY() - activeBonusCell.getActorHeight() - table.getPadTop());
			scrollPane.updateVisualScroll();
		}



	}

	private void createTable() {

		table = new Table();

		scrollPane = new ScrollPane(table);
		// Only vertical scrolling, with no overscroll bounce past either end.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFillParent(true);
		scrollPane.setOverscroll(false, false);

		addActor(scrollPane);

		this.table.padTop(ScaleHelper.scale(74) - safeArea.top);
		// The bottom padding keeps the last row clear of the grab button.
		this.table.padBottom(safeArea.bottom + ScaleHelper.scale(100));
		this.table.align(Align.top);

	}

	private void createGrabButton() {
		TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active");
		NinePatch patch = TextureHelper.scaleNinePatch(new NinePatch(region, 50, 50, 0, 0));
		TextButton.TextButtonStyle grabButtonStyle = new TextButton.TextButtonStyle(new NinePatchDrawable(patch),
				new NinePatchDrawable(patch).tint(new Color(0.95f, 0.95f, 0.95f, 1)),
				new NinePatchDrawable(patch),
				FontUtils.getInstance().get(FontUtils.Font.Bold));

		TextureRegion grayRegion = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT ,"circle_stretch_patch");
		NinePatch grayPatch = TextureHelper.scaleNinePatch(new NinePatch(grayRegion, 42, 42, 0, 0));

		// The disabled state uses a separate grey patch and text colour for the countdown.
		grabButtonStyle.disabled = new NinePatchDrawable(grayPatch).tint(new Color(0x6a635dff));
		grabButtonStyle.disabledFontColor = new Color(0x96918dff);
		grabButtonStyle.fontColor = Color.WHITE;
		this.grabButton = new TextButton(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"), grabButtonStyle){
			@Override
			public void setDisabled(boolean disabled) {
				// Acts only on an actual change. Enabling restores the 55 height and label padding
				// and rebuilds the grid, since the bonus state has moved on. Disabling shrinks the
				// button to 46 and removes the padding.
				if (isDisabled() != disabled) {
					super.setDisabled(disabled);

					if (!disabled) {
						AlertDailyBonusTableController.this.grabButton.setHeight(ScaleHelper.scale(55));
						AlertDailyBonusTableController.this.grabButton.getLabelCell().padBottom(ScaleHelper.scale(4));
						fillTable();
					} else {
						AlertDailyBonusTableController.this.grabButton.setHeight(ScaleHelper.scale(46));
						AlertDailyBonusTableController.this.grabButton.getLabelCell().padBottom(0);
					}
				}
			}
		};
		ScaleHelper.setSize(grabButton, 200, 55);

		this.grabButton.center();

		Label label = grabButton.getLabel();
		ScaleHelper.setFontScale(label, 16);
		label.pack();

		this.grabButton.getLabelCell().padBottom(ScaleHelper.scale(4));
		this.grabButton.setPosition(getWidth() / 2.0f, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);

		this.grabButton.addListener(new PressListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Refusing touchDown while disabled means no click follows, so onButtonClick only
				// runs when a bonus is available.
				if (grabButton.isDisabled()) {
					return false;
				}

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onButtonClick();
			}
		});

		addActor(grabButton);
	}

	private void createBackground() {
		// A white texture tinted with a solid colour fills the whole alert.
		Image background = new Image(TextureHelper.singleWhiteTexture());
		background.setFillParent(true);
		background.setColor(new Color(0x312c26ff));
		addActor(background);
	}

	private void createCloseButton(){
		closeButton = new TintFixedSizeButton(
				new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
								TextureHelper.SpritePack.DEFAULT,
								"navigation_button_close"
						))
		);

		ScaleHelper.setSize(closeButton, 55, 55);
		closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);

		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Plays the tap sound before closing the alert.
				AudioHelper.playSound(SoundType.tap);
				closeRequest();
			}
		});

		addActor(closeButton);
	}
}
