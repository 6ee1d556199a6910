/*
 * Builds and keeps up the quests tab: a scrollable table of quest rows under a fixed stars header,
 * or a soon panel while the quest module is not activated. The constructor creates the static
 * views once. setupViews then fills the table with an ads element followed by completed and then
 * unfinished quest rows, reusing pooled row actors by position. act counts down TICK_PERIOD and
 * calls checkForUpdates, which swaps out the soon panel once the module activates, rebuilds when
 * the ads state flips, and otherwise refreshes timers and progress in place. Bus events 202 and
 * 201 also trigger a rebuild, and dispose releases those subscriptions along with the header's
 * own.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.SoonPanelController;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public final class QuestsController extends TabWithHeadController {

    /**
     * Non-null only while the soon panel is shown; checkForUpdates uses its presence to know that
     * the real views still need building.
     */
    private SoonPanelController soonController;
    private Table questsTable;


    private IQuestModule questModule;

    private QuestsHeader header;
    private AdsTimerElement adsTimer;
    private AdsActivateElement adsActivate;
    private AssetManager assetManager;

    private static final float TICK_PERIOD = 1.0f;

    private CompositeSubscription subscription;

    /**
     * Pools of row actors indexed by their position among completed or unfinished quests; they
     * grow as needed and are never trimmed, so a rebuild with fewer quests leaves the extra actors
     * in the list but out of the table.
     */
    private List<QuestElement> notCompleted = new ArrayList<>();
    private List<QuestCompleteElement> completed = new ArrayList<>();

    /**
     * Seconds left until the next checkForUpdates; only updateViews resets it, so while the module
     * stays inactive the check runs every frame.
     */
    private float timer = TICK_PERIOD;


    public QuestsController(float width, float height, AssetManager assetManager) {
        super(width, height);

        this.assetManager = assetManager;
        questModule = CoreManager.getInstance().getGameManager().getState().getProgression().questModule();

        createViews();

        // Only one of the two states is built here; the other is reached later through
        // checkForUpdates.
        if (questModule.isActivated()) {
            setupViews();
        } else {
            setupSoonController();
        }

        // Both events trigger a full rebuild, which re-reads the current quest list and the ads
        // state.
        subscription = new CompositeSubscription();
        subscription.addAll(
                GlobalEventBus.subscribeOnEvent(202, this::setupViews),
                GlobalEventBus.subscribeOnEvent(201, this::setupViews)
        );
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Counts down by frame time; once it reaches zero the check runs, and for an activated
        // module updateViews sets it back to TICK_PERIOD, giving about one check per second.
        timer -= delta;
        if (timer <= 0) {
            checkForUpdates();
        }

    }

    void checkForUpdates() {
        if (!questModule.isActivated()) {
            return;
        }
        // First tick after activation: the soon panel is removed and the hidden header shown
        // before the first real build.
        if (soonController != null) {
            soonController.remove();
            soonController = null;
            header.setVisible(true);
            setupViews();
        }
        // the shown ads element no longer matches the ads state
        if (questModule.getStarsModule().getAds().isEnabled() == adsTimer.hasParent()) {
            setupViews();
        } else {
            updateViews();
        }
    }

    private void updateViews() {
        timer = TICK_PERIOD;
        if (adsTimer.isVisible())
            adsTimer.updateTimer(questModule.getStarsModule().getAds().getRemainingTime());

        for (QuestElement notCompletedView : notCompleted) {
            notCompletedView.updateProgress();
        }
    }

    private void setupViews() {
        // clearChildren detaches every row, so pooled actors can be re-added below in new
        // positions without appearing twice.
        questsTable.clearChildren();

        if (questModule.getStarsModule().getAds().isEnabled()) {
            questsTable.add(adsActivate).padBottom(ScaleHelper.scale(12)).row();
        } else {
            questsTable.add(adsTimer).padBottom(ScaleHelper.scale(12)).row();
        }


        // Separate counters give each group its own pool index: with quests [done, open, done],
        // the completed rows get indexes 0 and 1 and the open one gets index 0.
        int titleCompletedIndex = 0;
        int titleNotCompletedIndex = 0;

        // Two passes over the same list place all completed quests above all unfinished ones while
        // keeping their relative order.
        for (Quest quest: questModule.getCurrentQuests()) {
            if (quest.isCompleted()) {
                questsTable.add(getCompletedElement(quest, titleCompletedIndex))
                    .padBottom(ScaleHelper.scale(12))
                    .row();
                titleCompletedIndex++;
            }
        }

        for (Quest quest: questModule.getCurrentQuests()) {
            if (!quest.isCompleted()) {
                questsTable.add(getNotCompletedElement(quest, titleNotCompletedIndex))
                    .padBottom(ScaleHelper.scale(12))
                    .row();
                titleNotCompletedIndex++;
            }
        }

        // Refreshes the new rows at once and restarts the tick timer.
        updateViews();
    }

    private void setupSoonController() {
        header.setVisible(false);
        // The panel is sized to the container and added after the table, so it draws over the
        // table.
        soonController = new SoonPanelController(getContainer().getWidth(), getContainer().getHeight(), assetManager);
        soonController.setKmMessage(questModule.getUnlockKm(), LocalizationManager.get("TABBAR_QUESTS"), LocalizationManager.get("QUESTS_SOON_DESC"));
        getContainer().addActor(soonController);
    }

    private QuestCompleteElement getCompletedElement(Quest quest, int index) {
        QuestCompleteElement completeElement;

        // An index past the end of the pool creates a new actor; since indexes arrive in order 0,
        // 1, 2, the new actor lands at that index.
        if (completed.size() <= index) {
            completeElement = new QuestCompleteElement(assetManager);
            completed.add(completeElement);
        } else {
            completeElement = completed.get(index);
        }

        completeElement.setQuest(quest);
        return completeElement;
    }

    private QuestElement getNotCompletedElement(Quest quest, int index) {
        QuestElement notCompletedElement;

        if (notCompleted.size() <= index) {
            notCompletedElement = new QuestElement(assetManager);
            notCompleted.add(notCompletedElement);
        } else {
            notCompletedElement = notCompleted.get(index);
        }

        notCompletedElement.setQuest(quest);
        return notCompletedElement;
    }

    private void createViews() {

        final Group container = getContainer();





        // Top shadow: the gradient is flipped 180° about its center, tinted black and set at the
        // container's top edge; it is added to this controller rather than to the container.
        Image shadow = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        shadow.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
        shadow.setY(getContainer().getY(Align.top));
        shadow.setOrigin(Align.center);
        shadow.setRotation(180);
        shadow.setColor(Color.BLACK);
        shadow.toBack();
        addActor(shadow);


        {
            Image bg = new Image(TextureHelper.fromColor(new Color(0x47403AFF)));
            bg.setSize(container.getWidth(), container.getHeight());
            container.addActor(bg);
        }

        header = new QuestsHeader(assetManager);
        {

            // Centered horizontally, with its top on the container top.
            header.setPosition(getContainer().getWidth() / 2, getContainer().getY(Align.top), Align.top);
        }


        questsTable = new Table();
        // The table and its scroll pane take the container height minus the header height, so the
        // list fits below the header.
        questsTable.setSize(getContainer().getWidth(),getContainer().getHeight() - header.getHeight());

        questsTable.top();
        questsTable.padTop(ScaleHelper.scale(16));

        {
            ScrollPane pane = new ScrollPane(questsTable);
            // The pane always scrolls vertically, and overscroll is off, so the list cannot be
            // dragged past its ends.
            pane.setForceScroll(false, true);
            pane.setOverscroll(false, false);

            pane.setSize(getContainer().getWidth(),getContainer().getHeight() - header.getHeight());
            container.addActor(pane);
        }


        Image shadowDown = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        shadowDown.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
        shadowDown.setColor(1,1,1,0.65f);

        // Centered vertically on the header's bottom edge, so the shade straddles the boundary
        // between header and list.
        shadowDown.setY(header.getY(Align.bottom), Align.center);
        shadowDown.setOrigin(Align.center);
        shadowDown.setColor(Color.BLACK);
        container.addActor(shadowDown);

        // Added after the container, so the header draws above the list and the lower shadow.
        addActor(header);

        adsTimer = new AdsTimerElement(assetManager);
        // Both are built once; setupViews swaps them in or out of the table.
        adsActivate = new AdsActivateElement(assetManager, this);
    }

    @Override
    public void dispose() {
        // The null check makes a second call skip the unsubscribe; the header is disposed so its
        // own bus subscription is released too.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        header.dispose();
    }
}
