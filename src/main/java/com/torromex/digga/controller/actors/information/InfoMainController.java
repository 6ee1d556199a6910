/*
 * Manages an information overlay of four tab panels (league, achievements, statistic, apps) that
 * slides over the game. The open button opens the league tab, tab bar events switch panels, and
 * the close button or a back press slides the container down. When the slide ends with no tab
 * reopened, the container is hidden, the main music returns and every panel is disposed.
 * currentTabController is the shared state: null means closed, and every open or close goes
 * through it. The open button also hides while the shop reports itself opened.
 */
package com.torromex.digga.controller.actors.information;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.information.tabBar.InformationTabBar;
import com.torromex.digga.controller.actors.information.tabControllers.AppsTabController;
import com.torromex.digga.controller.actors.information.tabControllers.InfoTabController;
import com.torromex.digga.controller.actors.information.tabControllers.achievements.AchievementsTabController;
import com.torromex.digga.controller.actors.information.tabControllers.league.LeagueTabController;
import com.torromex.digga.controller.actors.information.tabControllers.statistic.StatisticTabController;
import com.torromex.digga.controller.actors.shop.ShopMainController;
import com.torromex.digga.controller.music.MusicTheme;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class InfoMainController extends Group implements BackPressListener  {
    private static final String LOG_TAG = InfoMainController.class.getSimpleName();

    private InformationTabBar tabBar;
    private Group mainTabGroup;
    private Group tabRootGroup;

    private InfoTabController leagueController, achievementsController;
    private InfoTabController statisticController, appsController;

    private AssetManager assetManager;

    private Button openButton;

    private InfoTabController currentTabController;
    /**
     * Acts only on a real change. The open button is hidden only on the closed-to-open step, and
     * re-shown by closeCurrentTab after its slide, not here. The tab bar state is read from the
     * InfoState user object that each create method sets on its controller.
     */
    private void setCurrentTabController(InfoTabController value) {
        if (currentTabController != value) {
            if (value != null && currentTabController == null) {
                setOpenButtonVisible(false);
            }

            tabBar.setState(value != null ? (InfoState)value.getUserObject() : InfoState.Closed);
            currentTabController = value;
        }
    }

    //region Инициализация
    public InfoMainController(ShopMainController shopController, AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        // The group fills the whole game area, but childrenOnly lets it pass touches through. Only
        // its buttons, tab bar and panels react, so the game beneath still gets touches elsewhere.
        setTouchable(Touchable.childrenOnly);

        this.assetManager = assetManager;
        // The default sprite pack must already be loaded in the asset manager, since get does not
        // load it.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        createOpenButton(atlas);
        // Must run before the subscriptions below, because setOpenButtonVisible reads
        // mainTabGroup, which is built here.
        createTabContainer(atlas);

        // The container stays hidden until the first tab is opened with an animation.
        mainTabGroup.setVisible(false);

        // Hides the open button while the shop is open and brings it back with a bounce when the
        // shop closes.
        shopController.getOnOpenStateChanged().subscribe(opened -> setOpenButtonVisible(!opened));

        tabBar.getLeagueOpenEvent().subscribe(this::openLeague);
        tabBar.getAchievementsOpenEvent().subscribe(this::openAchievements);
        tabBar.getStatisticOpenEvent().subscribe(this::openStatistic);
        tabBar.getAppsOpenEvent().subscribe(this::openApps);
    }

    private void createOpenButton(TextureAtlas atlas) {
        openButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button")));
        ScaleHelper.setSize(openButton, 55,55);
        // Top-left corner placed 10 scaled units in from the group's top-left corner.
        openButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        openButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                // Passes null because the open handlers take a Void to match the tab bar event
                // subscriptions.
                openLeague(null);
            }
        });
        addActor(openButton);
    }

    private void createTabContainer(TextureAtlas atlas) {
        mainTabGroup = new Group();
        mainTabGroup.setSize(getWidth(), getHeight());

        createCloseButton(atlas);
        createTabBar();

        tabRootGroup = new Group();
        // The height expression reduces to tabBar.getY(), the tab bar's bottom edge, so tab
        // content fills the area from y 0 up to the bar. The tab bar must therefore be created
        // first.
        tabRootGroup.setSize(mainTabGroup.getWidth(), mainTabGroup.getHeight() - (mainTabGroup.getHeight() - tabBar.getY()));

        mainTabGroup.addActor(tabRootGroup);
        addActor(mainTabGroup);
    }

    private void createCloseButton(TextureAtlas atlas) {
        Button button = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(button, 55, 55);
        // Sits on the same spot as the open button, which is hidden while a tab is open, so it
        // visually takes its place.
        button.setPosition(ScaleHelper.scale(10), mainTabGroup.getHeight() - ScaleHelper.scale(10), Align.topLeft);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                closeCurrentTab();
            }
        });

        mainTabGroup.addActor(button);
    }

    private void createTabBar() {
        tabBar = new InformationTabBar(assetManager);
        // Centred horizontally, with its top edge 75 scaled units below the container top.
        tabBar.setPosition(mainTabGroup.getWidth() / 2.f, mainTabGroup.getHeight() - ScaleHelper.scale(75), Align.top);
        mainTabGroup.addActor(tabBar);
    }

    /**
     * Panels are built lazily, at most once until destroyAllScreen clears the field. They take
     * tabRootGroup's size, so they can only be created after the tab container.
     */
    private void createLeague() {
        if (leagueController == null) {
            Gdx.app.log(LOG_TAG, "create league");
            leagueController = new LeagueTabController(tabRootGroup.getWidth(), tabRootGroup.getHeight(), assetManager);
            // This tag is how setCurrentTabController knows which tab bar state to show.
            leagueController.setUserObject(InfoState.League);
        }
    }

    private void createAchievements() {
        if (achievementsController == null) {
            Gdx.app.log(LOG_TAG, "create achievements");
            achievementsController = new AchievementsTabController(tabRootGroup.getWidth(), tabRootGroup.getHeight(), assetManager);
            achievementsController.setUserObject(InfoState.Achievements);
        }
    }

    private void createStatistic() {
        if (statisticController == null) {
            Gdx.app.log(LOG_TAG, "create statistic");
            statisticController = new StatisticTabController(tabRootGroup.getWidth(), tabRootGroup.getHeight(), assetManager);
            statisticController.setUserObject(InfoState.Statistic);
        }
    }

    private void createApps() {
        if (appsController == null) {
            Gdx.app.log(LOG_TAG, "create apps");
            appsController = new AppsTabController(tabRootGroup.getWidth(), tabRootGroup.getHeight());
            appsController.setUserObject(InfoState.Apps);
        }
    }
    //endregion

    //region Открытие
    final void openLeague(Void v) {
        createLeague();
        Gdx.app.log(LOG_TAG, "open league");
        // Reopening the tab that is already current does nothing, because openController ignores
        // it.
        openController(leagueController);
    }

    final void openAchievements(Void v) {
        createAchievements();
        Gdx.app.log(LOG_TAG, "open achievements");
        openController(achievementsController);
    }

    final void openStatistic(Void v) {
        createStatistic();
        Gdx.app.log(LOG_TAG, "open statistic");
        openController(statisticController);
    }

    final void openApps(Void v) {
        createApps();
        Gdx.app.log(LOG_TAG, "open apps");
        openController(appsController);
    }

    private void openController(InfoTabController controller) {
        if (currentTabController != controller) {
            // Switching between open tabs swaps the panels instantly. Only opening from the closed
            // state registers for back presses, switches music and plays the slide-in.
            if (currentTabController != null) {
                tabRootGroup.removeActor(currentTabController);
                // The current controller must be set before showing, because the show methods read
                // currentTabController.
                setCurrentTabController(controller);
                showCurrentTabController();
            } else {
                CoreManager.getInstance().getBackPressManager().addBackPressListener(this);
                AudioHelper.enableMusicImmediately(MusicTheme.ShopTheme);
                setCurrentTabController(controller);
                showCurrentTabControllerAnimated();
            }
        }
    }
    //endregion

    //region Закрытие
    private void closeCurrentTab() {
        if (currentTabController != null) {
            InfoTabController oldController = currentTabController;
            // The current controller is cleared before the slide so the tab bar shows Closed at
            // once. A tab opened during the slide becomes the new current controller.
            setCurrentTabController(null);

            hideCurrentController(() -> {
                // On slide end, the old panel is removed only if it was not reopened meanwhile.
                // Full teardown happens only if no tab is open. Example: closing league and
                // tapping league again within 0.2 s leaves the panel attached and skips teardown.
                if (currentTabController != oldController) {
                    tabRootGroup.removeActor(oldController);

                    if (currentTabController == null) {
                        mainTabGroup.setVisible(false);
                        setOpenButtonVisible(true);
                        CoreManager.getInstance().getBackPressManager().removeBackPressListener(this);
                        AudioHelper.enableMusicImmediately(MusicTheme.MainTheme);
                        destroyAllScreen();
                    }
                }
            });
        }
    }
    //endregion

    //region Анимации
    private void showCurrentTabController() {
        tabRootGroup.addActor(currentTabController);
        currentTabController.setPosition(0, 0);
        // Z index 0 keeps the panel behind any other children of tabRootGroup.
        currentTabController.setZIndex(0);
    }

    private void showCurrentTabControllerAnimated() {
        showCurrentTabController();
        // Starts one full container height below the screen, then bounces up to y 0 over 0.5 s.
        mainTabGroup.setY(-mainTabGroup.getHeight());
        mainTabGroup.setVisible(true);
        mainTabGroup.addAction(moveTo(0, 0, 0.5f, Interpolation.bounceOut));
    }

    private void hideCurrentController(Runnable onHideEndCallback) {
        // Resets y to 0 so the slide always starts from the open position, even if an earlier
        // action had moved it. It then drops a full height in 0.2 s before the callback runs.
        mainTabGroup.setY(0);
        mainTabGroup.addAction(
            sequence(
                moveTo(0, -mainTabGroup.getHeight(), 0.2f, Interpolation.pow2Out),
                run(() -> {
                    if (onHideEndCallback != null)
                        onHideEndCallback.run();

                })
            )
        );
    }
    //endregion

    //region Вспомогательные методы
    private void destroyAllScreen() {
        // Disposes and nulls every panel that was built, so the next open rebuilds it from
        // scratch. This runs only after a full close.
        if (leagueController != null) {
            leagueController.dispose();
            leagueController = null;
        }

        if (achievementsController != null) {
            achievementsController.dispose();
            achievementsController = null;
        }

        if (statisticController != null) {
            statisticController.dispose();
            statisticController = null;
        }

        if (appsController != null) {
            appsController.dispose();
            appsController = null;
        }
    }

    private void setOpenButtonVisible(boolean visible) {
        if (!visible) {
            openButton.setVisible(false);
        } else {
            // Re-placed at its resting spot before the bounce, so positions left by the shop
            // hiding it cannot accumulate. Moves of -6, +12 and -6 scaled units net to zero over
            // 0.3 s. mainTabGroup has the same height as this group.
            openButton.setPosition(ScaleHelper.scale(10), mainTabGroup.getHeight() - ScaleHelper.scale(10), Align.topLeft);
            openButton.setVisible(true);
            openButton.addAction(
                    sequence(
                            Actions.moveBy(0, ScaleHelper.scale(-6), 0.1f, Interpolation.pow2In),
                            Actions.moveBy(0, ScaleHelper.scale(12), 0.1f, Interpolation.pow2),
                            Actions.moveBy(0, ScaleHelper.scale(-6), 0.1f, Interpolation.pow2Out)
                    )
            );
        }
    }
    //endregion


    @Override
    public boolean onBackPressed() {
        // Back presses are ignored while the container has a running action, such as the open
        // bounce or close slide, so a second slide cannot start mid-animation. It still returns
        // true in that case.
        if (!mainTabGroup.hasActions()) {
            closeCurrentTab();
        }

        return true;
    }
}
