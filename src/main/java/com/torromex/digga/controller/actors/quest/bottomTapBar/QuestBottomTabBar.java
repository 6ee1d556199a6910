/*
 * Bottom tab bar for the quest area. It builds five tab buttons, lays them out in one row, and
 * turns a click on each into an event on that button's own PublishSubject. The overridden hooks
 * createSubs and createButtons create the subjects and the buttons. The getters return null until
 * createSubs has run. Callers subscribe through the five getters to learn which screen to open.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.shop.bottomTapBar.BaseBottomTabBar;
import com.torromex.digga.controller.actors.shop.bottomTapBar.BaseTabBarButton;

import rx.Observable;
import rx.subjects.PublishSubject;

public class QuestBottomTabBar extends BaseBottomTabBar {

    private BaseTabBarButton questsButton;
    private BaseTabBarButton achievementsButton;
    private BaseTabBarButton leagueButton;
    private BaseTabBarButton collectionsButton;
    private BaseTabBarButton profileButton;

    /**
     * Each subject emits null as a bare click signal. As a PublishSubject, it reaches only
     * observers subscribed at the moment of the click.
     */
    private PublishSubject<Void> questsOpenEventSubject;
    private PublishSubject<Void> achievementsOpenEventSubject;
    private PublishSubject<Void> leagueOpenEventSubject;
    private PublishSubject<Void> collectionsOpenEventSubject;
    private PublishSubject<Void> profileOpenEventSubject;

    // Open 'quests'
    public Observable<Void> getQuestsOpenEventObservable() {
        return questsOpenEventSubject;
    }

    // Open 'achievements'
    public Observable<Void> getAchievementsOpenEventObservable() {
        return achievementsOpenEventSubject;
    }

    // Open 'league'
    public Observable<Void> getLeagueOpenEventObservable() {
        return leagueOpenEventSubject;
    }

    // Open 'collections'
    public Observable<Void> getCollectionsOpenEventObservable() {
        return collectionsOpenEventSubject;
    }

    // Open 'profile'
    public Observable<Void> getProfileOpenEventObservable() {
        return profileOpenEventSubject;
    }

    public QuestBottomTabBar(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createSubs() {
        questsOpenEventSubject = PublishSubject.create();
        achievementsOpenEventSubject = PublishSubject.create();
        leagueOpenEventSubject = PublishSubject.create();
        collectionsOpenEventSubject = PublishSubject.create();
        profileOpenEventSubject = PublishSubject.create();
    }

    @Override
    protected void createButtons(AssetManager assetManager) {
        achievementsButton = new AchievementsTabBarButton(assetManager);
        collectionsButton = new CollectionsTabBarButton(assetManager);
        leagueButton = new LeagueTabBarButton(assetManager);
        profileButton = new ProfileTabBarButton(assetManager);
        questsButton = new QuestsTabBarButton(assetManager);

        // The array order is quests, collections, achievements, league, profile, which matches the
        // add calls below but not the creation order above. The shared sizing and click
        // subscription work on this array.
        allButtons = new BaseTabBarButton[] {questsButton, collectionsButton, achievementsButton, leagueButton, profileButton};

        setSizeForButtons(allButtons);
        subscribeToButtons(allButtons);

        add(questsButton).expand();
        add(collectionsButton).expand();
        add(achievementsButton).expand();
        add(leagueButton).expand();
        add(profileButton).expand();
    }

    @Override
    protected void onButtonClick(BaseTabBarButton button) {
        // Buttons are matched by reference, so a button that is none of the five emits nothing.
        if (button == achievementsButton) {
            achievementsOpenEventSubject.onNext(null);
        } else if (button == collectionsButton) {
            collectionsOpenEventSubject.onNext(null);
        } else if (button == leagueButton) {
            leagueOpenEventSubject.onNext(null);
        } else if (button == profileButton) {
            profileOpenEventSubject.onNext(null);
        } else if (button == questsButton) {
            questsOpenEventSubject.onNext(null);
        }
    }

    @Override
    protected void updateView() {
        // Adds nothing to the base behaviour.
        super.updateView();
    }
}
