/*
 * Quest button actor with a badge that counts pending rewards and a pulsing glow; it also raises
 * the quest popups through the in-game notification manager. The constructor builds the views,
 * reads the shared modules from CoreManager, and subscribes to global bus events and to the
 * tutorial checkpoint stream. The bus handlers move onto the render thread with
 * Gdx.app.postRunnable before they touch actors; the tutorial handler calls the popup code
 * directly. checkNotification recomputes the badge after those events, after clicks and popup
 * taps, and on a roughly 300 ms poll in act. Clicks are forwarded to subscribers of
 * getClickedEvent, and dispose drops every subscription.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.FriendsManager;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.game.entities.stars.IStarsModule;
import com.torromex.digga.model.ingameNotifications.IngameNotificationManager;
import com.torromex.digga.model.ingameNotifications.entities.Popup;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class QuestButtonController extends Group implements Disposable {

    private static final float WIDTH = 54, HEIGHT = 54;
    private static final Color DEFAULT_NOTIF_COLOR = new Color(0xE53939FF);
    private Image button;
    private Image shining;
    private Group infoGroup;
    private Label infoLabel;
    private float lastValue;
    /**
     * Set by forceCheck so the badge shows at least 1 even when nothing is pending; the next click
     * clears it.
     */
    private boolean extraCounter;
    /**
     * Millisecond timestamp of the last polled check in act; because it starts at 0, the first act
     * call checks at once.
     */
    private long timer;

    /**
     * Emits once per click, whether from the actor's listener or a direct onClick call; the
     * emitted value is always null.
     */
    private PublishSubject<Void> clickedEvent = PublishSubject.create();

    /**
     * Quest whose completion arrived while a non-quest screen was on top; it is held until
     * onScreenChange sees the main screen again.
     */
    private Quest currentlyCompletedQuest;

    private AssetManager assetManager;
    private CompositeSubscription subscription;
    private IQuestModule questModule;
    private IStarsModule starsModule;
    private FriendsManager friendsManager;
    private CollectionsManager collectionsManager;
    private IngameNotificationManager notificationManager;

    public QuestButtonController(AssetManager assetManager) {
        this.assetManager = assetManager;
        // Views are built first because checkNotification, called later in this constructor, uses
        // button, infoGroup and shining.
        createViews();

        subscription = new CompositeSubscription();
        questModule = CoreManager.getInstance().getGameManager().getState().getProgression().questModule();
        starsModule = CoreManager.getInstance().getGameManager().getState().getStarsModule();
        friendsManager = CoreManager.getInstance().getFriendsManager();
        collectionsManager = CoreManager.getInstance().getCollectionsManager();
        // Events 203, 204, 205, 450 and 451 only queue a badge refresh on the render thread.
        subscription.addAll(
                GlobalEventBus.subscribeOnEvent(203, this::postCheckNotification),
                GlobalEventBus.subscribeOnEvent(204, this::postCheckNotification),
                GlobalEventBus.subscribeOnEvent(205, this::postCheckNotification),
                GlobalEventBus.subscribeOnEvent(201, ()-> {
                    // Completion handling runs on the render thread because it reads UIStack and
                    // builds popup actors.
                    Gdx.app.postRunnable(() -> {
                        Quest lastCompleteQuest = questModule.getLastCompleteQuest();
                        // On the main screen the popup is shown at once. Under any other screen
                        // whose locKey lacks "Quest", the quest is stored for onScreenChange.
                        // Under a quest screen it is neither shown nor stored.
                        if (UIStack.peek() == UIStack.Controller.MainScreen) {
                            showCompletePopup(lastCompleteQuest);
                        } else if (!UIStack.peek().locKey.contains("Quest")) {
                            currentlyCompletedQuest = lastCompleteQuest;
                        }
                        checkNotification();
                    });
                }),
                GlobalEventBus.subscribeOnEvent(30, () -> Gdx.app.postRunnable(this::onScreenChange)),
                GlobalEventBus.subscribeOnEvent(450, this::postCheckNotification),
                GlobalEventBus.subscribeOnEvent(451, this::postCheckNotification)
        );
        // When tutorial checkpoints finish, the same choice between a completion and a progress
        // popup is made as at the end of this constructor.
        subscription.add(CoreManager.getInstance().getTutorialManager().getCheckpointsFinishedEvent()
                .subscribe(this::popupAfterTutorial));
        // Must be set before the popup calls below, which read the current popup from it.
        notificationManager = CoreManager.getInstance().getIngameNotificationManager();
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        checkNotification();

        // A finished quest takes priority; otherwise the quest nearest completion is offered, and
        // showProgressPopup ignores a null result.
        Quest lastCompleteQuest = questModule.getLastCompleteQuest();
        if (lastCompleteQuest != null) {
            showCompletePopup(lastCompleteQuest);
        } else {
            showProgressPopup(questModule.getMostCompletedQuest());
        }

        //<editor-fold desc="Listeners">
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clearing the forced flag before the recheck lets the badge drop to its real
                // count, for example from a forced 1 to 0 when nothing is pending.
                extraCounter = false;
                onClick();
                checkNotification();
            }
        });
        //</editor-fold>

        shining.addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(0.5f, 0.5f, 0),
                        Actions.alpha(0.15f, 0),
                        Actions.scaleTo(1.4f, 1.4f, 0.4f, Interpolation.circleOut),
                        Actions.alpha(0f, 0.4f)
                )
        ));
    }

    /**
     * Reached through event 30 on the render thread. It shows a stashed completion once the main
     * screen is back on top, then clears it so it appears only once.
     */
    private void onScreenChange() {
        if (UIStack.peek() == UIStack.Controller.MainScreen && currentlyCompletedQuest != null) {
            showCompletePopup(currentlyCompletedQuest);
            currentlyCompletedQuest = null;
        }
    }

    @Override
    public void dispose() {
        // After the first call the subscription is null, so later calls do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    //<editor-fold desc="Public methods">
    public void forceCheck() {
        // Makes the badge show at least 1 until the next click clears the flag.
        extraCounter = true;
        check();
    }

    public void check() {
        checkNotification();
    }

    public void onClick() {
        // Emits null because the subject carries Void; subscribers only learn that a click
        // happened.
        clickedEvent.onNext(null);
    }
    //</editor-fold>

    //<editor-fold desc="Getters & Setters">
    public PublishSubject<Void> getClickedEvent() {
        return clickedEvent;
    }
    //</editor-fold>

    //<editor-fold desc="Overrides">
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // The button hangs from the top center. The badge group's top-left corner sits 10 scaled
        // units right of center and 20 below the middle. The glow is centered on the button, 3
        // scaled units lower.
        button.setPosition(getWidth() / 2, getHeight(), Align.top);
        infoGroup.setPosition(getWidth() / 2 + ScaleHelper.scale(10), getHeight() / 2 - ScaleHelper.scale(20), Align.topLeft);

        shining.setPosition(button.getX(Align.center), button.getY(Align.center) - ScaleHelper.scale(3), Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Polls the badge so that it follows state changes within roughly 300 ms even when no
        // subscribed event fires.
        if (TimeUtils.timeSinceMillis(timer) > 300L) {
            checkNotification();
            timer = TimeUtils.millis();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Popups">
    private void popupAfterTutorial(Void aVoid) {
        Quest completedQuest = questModule.getLastCompleteQuest();
        if (completedQuest != null) {
            showCompletePopup(completedQuest);
        } else {
            Quest progressQuest = questModule.getMostCompletedQuest();
            showProgressPopup(progressQuest);
        }
    }

    private void showProgressPopup(Quest quest) {
        if (quest == null) {
            return;
        }

        // Returns early if the popup already showing has this quest's id, so repeated triggers do
        // not add it again.
        Popup currentPopup = notificationManager.getPopup();
        if (currentPopup != null && currentPopup.getId() == quest.id()) {
            return;
        }

        Image icon = new Image(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "quest_progress_icon"));
        ScaleHelper.setSize(icon, 35f, 35f);

        String title = quest.getLocalizedTitle();
        String text = quest.getLocalizedDescription();
        Popup.Builder builder = new Popup.Builder();
        builder.title(title);
        builder.id(quest.id());
        builder.icon(icon);
        builder.reward(quest.task().getData().getReward());
        // Tapping the popup sends bus event 206 and refreshes the badge.
        builder.onClickAction(() -> {
            GlobalEventBus.sendEvent(206);
            checkNotification();
        });
        // A progress model is attached only for quests flagged to show progress whose base event
        // count is positive; it reads quest.getProgress live against getMaxProgress.
        if (quest.isShowProgress() && quest.task().getData().getBaseEventCount() > 0) {
            builder.progressModel(new Popup.ProgressModel(
                    progress -> quest.getProgress(),
                    0.0,
                    quest.getMaxProgress(),
                    1.0
            ));
        }
        builder.description(text);
        Popup popup = builder.build();

        notificationManager.addPopup(popup);
    }

    private void showCompletePopup(Quest quest) {
        if (quest == null) {
            return;
        }

        // Suppressed while the QuestCompleteAlert controller is on top of UIStack.
        if (UIStack.peek() == UIStack.Controller.QuestCompleteAlert) {
            return;
        }

        Popup currentPopup = notificationManager.getPopup();
        if (currentPopup != null && currentPopup.getId() == quest.id()) {
            return;
        }

        Image icon = new Image(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "quest_progress_done"));
        ScaleHelper.setSize(icon, 35f, 35f);

        String title = quest.getLocalizedTitle();
        String text = quest.getLocalizedDescription();
        Popup.Builder builder = new Popup.Builder();
        builder.title(title);
        builder.id(quest.id());
        builder.icon(icon);
        // Unlike the progress popup, this one adds confetti and never a progress model.
        builder.hasConfetti();
        builder.reward(quest.task().getData().getReward());
        builder.onClickAction(() -> {
            GlobalEventBus.sendEvent(206);
            checkNotification();
        });
        builder.description(text);
        notificationManager.addPopup(builder.build());
    }
    //</editor-fold>

    //<editor-fold desc="Views">
    private void createViews() {
        // The glow circle is added first so it draws behind the button, and it ignores touches.
        // The forever action set in the constructor snaps it to half scale and alpha 0.15, grows
        // it to 1.4 over 0.4 s, then fades it to 0 over 0.4 s, in an 0.8 s cycle.
        shining = new Image(new TextureRegionDrawable(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "default_circle")));
        shining.setColor(new Color(0xFFFFFF40));
        ScaleHelper.setSize(shining, 77f, 77f);
        addActor(shining);
        shining.setTouchable(Touchable.disabled);

        button = new Image(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_icon")));
        ScaleHelper.setSize(button, 77f, 77f);
        button.setPosition(getWidth() / 2, getHeight(), Align.top);
        // A centered origin makes scaling grow around the middle of the icon.
        button.setOrigin(Align.center);
        addActor(button);

        shining.setOrigin(Align.center);

        createNotification();
    }

    private void createNotification() {
        infoGroup = new Group();
        // The badge is a 24-unit white circle with a 19-unit DEFAULT_NOTIF_COLOR circle centered
        // on it and the count label on top, drawn in that order.
        ScaleHelper.setSize(infoGroup, 24f, 24f);
        // Touch is disabled so taps on the badge fall through to this group's click listener.
        infoGroup.setTouchable(Touchable.disabled);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        Image whiteImage = new Image(new TextureRegionDrawable(atlas.findRegion("default_circle")));
        whiteImage.setColor(Color.WHITE);
        whiteImage.setSize(ScaleHelper.scale(24), ScaleHelper.scale(24));

        Image redImage = new Image(new TextureRegionDrawable(atlas.findRegion("default_circle")));
        redImage.setColor(DEFAULT_NOTIF_COLOR);
        redImage.setSize(ScaleHelper.scale(19), ScaleHelper.scale(19));
        redImage.setPosition(infoGroup.getWidth() / 2, infoGroup.getHeight() / 2, Align.center);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        // The label starts empty; checkNotification sets its text and recenters it each time.
        infoLabel = new Label(null, labelStyle);
        infoLabel.setFontScale(ScaleHelper.scaleFont(12f));
        infoLabel.pack();

        addActor(infoGroup);

        infoGroup.addActor(whiteImage);
        infoGroup.addActor(redImage);
        infoGroup.addActor(infoLabel);
    }
    //</editor-fold>

    //<editor-fold desc="Notification">
    private void postCheckNotification() {
        // Defers the check to the render thread so actors are changed only there.
        Gdx.app.postRunnable(this::checkNotification);
    }

    private void checkNotification() {
        // Counts up to three sources. The quest module counts once, and only when activated, if it
        // has completed quests, enabled ads or a gift. Unlocked collections count if any
        // collection is complete or a cleaned item is untaken. An available league reward counts
        // too.
        int count = 0;
        if (questModule.isActivated()) {
            if (questModule.hasCompletedQuests()
                    || questModule.getStarsModule().getAds().isEnabled()
                    || starsModule.canGiveGift()) {
                count++;
            }
        }
        if (collectionsManager.isUnlocked() && (!collectionsManager.getCompleteCollections().isEmpty() ||
                !collectionsManager.getCleanedNotTakenItems().isEmpty())) {
            count++;
        }
        if (friendsManager.isAvailableLeagueReward()) {
            count++;
        }

        // The forced flag only lifts an empty count to 1; it never adds to a real count.
        if (count < 1 && extraCounter) {
            count++;
        }

        // Example: active quests with a completed quest plus a league reward give count 2, so the
        // badge reads 2 and the glow shows. With nothing pending and no forced flag, the empty
        // icon is shown and the badge and glow are hidden.
        if (count == 0) {
            button.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_icon_empty")));
            infoGroup.setVisible(false);
            shining.setVisible(false);
        } else {
            if (count < 4) {
                infoLabel.setText(count);
            } else {
                infoLabel.setText("!");
            }
            // Repacking after setText sizes the label to its new text, so the centering below uses
            // the right size.
            infoLabel.pack();
            infoLabel.setPosition(infoGroup.getWidth() / 2, infoGroup.getHeight() / 2, Align.center);
            infoGroup.setVisible(true);

            button.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "quest_icon")));
            shining.setVisible(true);
        }
    }
    //</editor-fold>

}
