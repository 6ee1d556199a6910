/*
 * Horizontal bar of four information tab buttons over a solid dark background, spanning the game
 * width at 52 scaled units high. Each button's click observable is mapped to a separate Void event
 * per tab, so listeners learn which tab was tapped without holding button references. A click does
 * not change the bar's own state; an outside caller must call setState, which pushes the new state
 * to every button so that only the matching one shows its selected icon.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.information.InfoState;

import rx.Observable;
import rx.subjects.PublishSubject;

public class InformationTabBar extends Table {

    /**
     * Starts as Closed, which matches no button, so all icons begin inactive.
     */
    private InfoState state = InfoState.Closed;

    private PublishSubject<Void> leagueOpenEvent = PublishSubject.create(),
                                 achievementsOpenEvent = PublishSubject.create(),
                                 statisticOpenEvent = PublishSubject.create(),
                                 appsOpenEvent = PublishSubject.create();

    private InfoTabBarButton leagueButton, achievementsButton, statisticButton, appButton;

    private InfoTabBarButton[] allButtons;

    public InformationTabBar(AssetManager assetManager) {
        super();

        // The size must be set before setSizeForButtons, which divides this width into equal
        // button widths.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(52));

        // The background is added before the buttons so it is drawn beneath them; it goes in
        // through addActor, not as a table cell, and fills the bar.
        createBackground();
        leagueButton = new LeagueTabBarButton(assetManager);
        achievementsButton = new AchievementsTabBarButton(assetManager);
        statisticButton = new StatisticTabBarButton(assetManager);
        appButton = new AppsTabBarButton(assetManager);

        allButtons = new InfoTabBarButton[]{ leagueButton, achievementsButton, statisticButton, appButton };

        // Sizing first lets each button's sizeChanged lay out its icon and label; subscribing
        // before the buttons are shown means no click is missed.
        setSizeForButtons(allButtons);
        subscribeToButtons(allButtons);
        addAllButtons(allButtons);

        updateView();
    }

    public InfoState getState() {
        return state;
    }

    public void setState(InfoState state) {
        // An unchanged state returns early, skipping a redundant pass over every button's
        // drawable.
        if (this.state == state)
            return;
        this.state = state;
        updateView();
    }

    public Observable<Void> getLeagueOpenEvent() {
        return leagueOpenEvent;
    }

    public Observable<Void> getAchievementsOpenEvent() {
        return achievementsOpenEvent;
    }

    public Observable<Void> getStatisticOpenEvent() {
        return statisticOpenEvent;
    }

    public Observable<Void> getAppsOpenEvent() {
        return appsOpenEvent;
    }

    private void createBackground() {
        Image background = new Image(TextureHelper.fromColor(0x1E2223FF));
        background.setFillParent(true);
        addActor(background);
    }

    private void setSizeForButtons(InfoTabBarButton... buttons) {
        // The width is split evenly, for example a 320-wide bar gives four 80-wide buttons, each
        // as tall as the bar.
        float width = getWidth() / buttons.length;
        float height = getHeight();

        for (InfoTabBarButton button : buttons) {
            button.setSize(width, height);
        }
    }

    private void subscribeToButtons(InfoTabBarButton... buttons) {
        for (InfoTabBarButton button : buttons) {
            button.getClickEventObservable().subscribe(this::onButtonClick);
        }
    }

    private void addAllButtons(InfoTabBarButton... buttons) {
        for (InfoTabBarButton button : buttons) {
            // expand() spreads any leftover table space evenly across the four cells.
            add(button).expand();
        }
    }

    private void onButtonClick(InfoTabBarButton button) {
        // Buttons are matched by reference against the four fields; a button not among them emits
        // nothing.
        if (button == leagueButton) {
            // The Void subjects carry no payload, so null is the only value sent.
            leagueOpenEvent.onNext(null);
        } else if (button == achievementsButton) {
            achievementsOpenEvent.onNext(null);
        } else if (button == statisticButton) {
            statisticOpenEvent.onNext(null);
        } else if (button == appButton) {
            appsOpenEvent.onNext(null);
        }
    }

    private void updateView() {
        for (InfoTabBarButton button : allButtons) {
            button.infoStateChanged(state);
        }
    }

}
