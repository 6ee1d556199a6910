/*
 * Builds the shop's bottom bar of five tab buttons and turns their clicks into per-tab open
 * events. The constructor loads two nine-patch backgrounds from the default sprite atlas, creates
 * the buttons and sizes them evenly. It subscribes to each button's click stream and forwards the
 * tutorial manager's warehouse and leveling open events into the same subjects. Callers read those
 * subjects through the get...OpenEventObservable methods and drive the look through setState,
 * which swaps the background and tells every button the new ShopState. The warehouse button also
 * gets whether the digger's mineral box is full, and its stage-space centre is the target for
 * collected minerals.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.controller.objectCollecting.ObjectCollector;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.tutorial.TutorialManager;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ShopBottomTabBar extends Table implements ISafeAreaSlave, Disposable {

    private static final String LOG_TAG = ShopBottomTabBar.class.getSimpleName();
    /**
     * Unscaled bar height, scaled through ScaleHelper for the initial size and again in
     * applySafeArea, where the bottom inset is added on top.
     */
    private static final float HEIGHT = 56f;

    /**
     * Each subject emits null as its only payload, so subscribers learn only that a tab should
     * open, whether from a click or a tutorial trigger.
     */
    private PublishSubject<Void> levelingOpenEventSubject = PublishSubject.create();
    private PublishSubject<Void> clansOpenEventSubject = PublishSubject.create();
    private PublishSubject<Void> warehouseOpenEventSubject = PublishSubject.create();
    private PublishSubject<Void> storeOpenEventSubject = PublishSubject.create();
    private PublishSubject<Void> artifactsOpenEventSubject = PublishSubject.create();

    /**
     * Starts as Closed, so the first updateView picks the closed background.
     */
    private ShopState state = ShopState.Closed;

    private Image backgroundImage;
    private Drawable closedBackgroundDrawable;
    private Drawable openedBackgroundDrawable;

    private BaseTabBarButton levelingsButton;
    private BaseTabBarButton clansButton;
    private BaseTabBarButton warehouseButton;
    private BaseTabBarButton storeButton;
    private BaseTabBarButton artifactsButton;
    /**
     * Holds the buttons in a different order from the layout; it is only used for sizing, click
     * subscription, state broadcast and disposal, none of which depend on order.
     */
    private BaseTabBarButton[] allButtons;

    private ObjectCollector mineralsCollector;

    public ShopBottomTabBar(AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

        TextureAtlas spritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        backgroundImage = new Image();
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        // Closed background stretches only a one-pixel middle column horizontally and is scaled by
        // the factor TextureHelper derives from the scaled 56 target and the patch's total height.
        NinePatch bNinePatch = new NinePatch(spritePack.findRegion("landing_tabbar_bg"), 1, 1, 0, 0);
        float bScaleFactor = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(56),
                bNinePatch.getTotalHeight());
        bNinePatch.scale(bScaleFactor, bScaleFactor);
        closedBackgroundDrawable = new NinePatchDrawable(bNinePatch);
        // Opened background uses 20-pixel borders on every side and a scaled 51 target height
        // instead.
        bNinePatch = new NinePatch(spritePack.findRegion("shop_tabbar_bg"), 20, 20, 20, 20);
        bScaleFactor = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(51),
                bNinePatch.getTotalHeight());
        bNinePatch.scale(bScaleFactor, bScaleFactor);
        openedBackgroundDrawable = new NinePatchDrawable(bNinePatch);

        levelingsButton = new LevelingTabBarButton(assetManager);
        clansButton = new ClansTabBarButton(assetManager);
        // The warehouse button receives the bar itself so it can read the current ShopState when
        // it refreshes on its own timer.
        warehouseButton = new WarehouseTabBarButton(assetManager, this);
        storeButton = new StoreTabBarButton(assetManager);
        artifactsButton = new ArtifactsTabBarButton(assetManager);
        allButtons = new BaseTabBarButton[]{
                levelingsButton,
                clansButton,
                warehouseButton,
                artifactsButton,
                storeButton
        };

        // Must run after setSize above: each button gets an equal share of the width at full bar
        // height, e.g. a width of 720 over five buttons gives 144 each.
        setSizeForButtons(allButtons);
        subscribeToButtons(allButtons);

        // Layout order (leveling, artifacts, warehouse, clans, store) is set here, independent of
        // allButtons.
        add(levelingsButton).expand();
        add(artifactsButton).expand();
        add(warehouseButton).expand();
        add(clansButton).expand();
        add(storeButton).expand();

        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
        // Tutorial triggers are pushed into the same subjects as clicks, so subscribers handle
        // both alike.
        tutorialManager.getWarehouseOpenEvent().subscribe(warehouseOpenEventSubject::onNext);
        tutorialManager.getLevelingOpenEvent().subscribe(levelingOpenEventSubject::onNext);

        // Applies the initial Closed look and the warehouse full flag before the first draw.
        updateView();
    }

    public ShopState getState() {
        return state;
    }

    public void setState(ShopState state) {
        // Skips a redundant redraw when the state is unchanged.
        if (this.state == state) {
            return;
        }

        this.state = state;
        updateView();
    }

    public Observable<Void> getLevelingOpenEventObservable() {
        return levelingOpenEventSubject;
    }

    public Observable<Void> getClansOpenEventObservable() {
        return clansOpenEventSubject;
    }

    public Observable<Void> getWarehouseOpenEventObservable() {
        return warehouseOpenEventSubject;
    }

    public Observable<Void> getStoreOpenEventObservable() {
        return storeOpenEventSubject;
    }

    public Observable<Void> getArtifactsOpenEventObservable() {
        return artifactsOpenEventSubject;
    }

    private void setSizeForButtons(BaseTabBarButton... buttons) {
        float width = getWidth() / buttons.length;
        float height = getHeight();

        for (BaseTabBarButton button : buttons) {
            button.setSize(width, height);
        }
    }

    private void subscribeToButtons(BaseTabBarButton... buttons) {
        for (BaseTabBarButton button : buttons) {
            button.getClickEventObservable().subscribe(this::onButtonClick);
        }
    }

    /**
     * Dispatches by reference identity; a button matching none of the five fields emits nothing.
     */
    private void onButtonClick(BaseTabBarButton button) {
        if (button == levelingsButton) {
            levelingOpenEventSubject.onNext(null);
        } else if (button == clansButton) {
            clansOpenEventSubject.onNext(null);
        } else if (button == warehouseButton) {
            warehouseOpenEventSubject.onNext(null);
        } else if (button == storeButton) {
            storeOpenEventSubject.onNext(null);
        } else if (button == artifactsButton) {
            artifactsOpenEventSubject.onNext(null);
        }
    }

    private void updateView() {
        // Any state other than Closed uses the opened background.
        backgroundImage.setDrawable(state == ShopState.Closed ? closedBackgroundDrawable : openedBackgroundDrawable);

        // The full flag is true once fill percentage reaches 1.0; e.g. 1.0 marks the box full,
        // 0.99 does not.
        warehouseButton.updateInfo(state, CoreManager.getInstance().getGameManager()
                .getState()
                .getDigger()
                .getMineralBox()
                .getFillPercentage() >= 1.0f);

        for (BaseTabBarButton button : allButtons) {
            button.shopStateChanged(state);
        }
    }

    public ObjectCollector getMineralsCollector() {
        // Created once and reused; the position is recomputed on every getAbsolutePos call, so it
        // reflects the bar's current layout.
        if (mineralsCollector == null) {
            mineralsCollector = new ObjectCollector() {
                @Override
                public Vector2 getAbsolutePos() {
                    return localToStageCoordinates(new Vector2(warehouseButton.getX(Align.center),
                            warehouseButton.getY(Align.center)));
                }

                @Override
                public CollectableObjectType getObjectType() {
                    return CollectableObjectType.MINERAL;
                }

                @Override
                public void updateState() {
                }
            };
        }

        return mineralsCollector;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Grows the bar by the bottom inset and pads by the same amount so the buttons stay above
        // it; e.g. an inset of 34 makes the bar 34 taller with its content starting 34 higher.
        setHeight(ScaleHelper.scale(HEIGHT) + safeArea.bottom);
        padBottom(safeArea.bottom);
    }

    @Override
    public void dispose() {
        // Each button's dispose runs, which for the store and warehouse buttons also ends their
        // event subscriptions.
        for (BaseTabBarButton button : allButtons) {
            button.dispose();
        }
    }
}
