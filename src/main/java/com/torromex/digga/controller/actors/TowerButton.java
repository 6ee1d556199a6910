/*
 * Drives a scaled tower icon button whose look follows MTGPlatform: hidden when the tower isn't
 * visible, a closed icon when it is visible but unavailable, and an active, touchable icon when it
 * is available. The constructor builds the views, syncs them once, then subscribes to mine level
 * changes and to the tower's initialization event. Both events post updateViews to the render
 * thread. Once the platform is initialized, act re-checks game availability every frame and shows
 * or hides a small badge in the top-right corner. Each real visibility change is published through
 * getVisibilityChangeEvent, and dispose releases both subscriptions.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.mtg.model.MTGPlatform;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * A Group holding the two overlapping icons and the badge group, sized WIDTH by HEIGHT in unscaled
 * units through ScaleHelper.
 */
public class TowerButton extends Group implements Disposable
{
    private static final float WIDTH = 44f;
    private static final float HEIGHT = 30f;

    private AssetManager assetManager;

    private Image activeIcon;
    private Image inactiveIcon;

    private Group notificationGroup;
    private Label notificationLabel;

    private static final Color HIGHLIGHTED_NOTIFICATION_LABEL_COLOR = Color.WHITE;

    private MTGPlatform mtgPlatform;

    /**
     * Emits once for each real visibility flip, not for each setVisible call, because the
     * setVisible override filters out calls that change nothing.
     */
    private PublishSubject<Void> visibilityChange = PublishSubject.create();

    private Subscription levelChangedSub;
    private Subscription towerLoadedSub;

    public TowerButton(AssetManager assetManager)
    {
        this.assetManager = assetManager;
        mtgPlatform = MTGPlatform.getInstance();
        createViews();
        // First sync of the icons with the platform; while MTGPlatform is not initialized, both
        // icons stay visible as created until the tower's load or a level change refreshes them.
        updateViews();
        initializeSubscriptions();
    }

    public Observable<Void> getVisibilityChangeEvent()
    {
        return visibilityChange;
    }

    private void initializeSubscriptions()
    {
        // Events are re-posted with Gdx.app.postRunnable so that actor changes happen on the
        // render thread and never on the thread that emits the event.
        levelChangedSub = CoreManager.getInstance().getGameManager().getState()
                .getMine().getLevelChangedEvent()
                .map(aVoid -> null)
                .subscribe(next -> Gdx.app.postRunnable(this::onLevelChanged));
        // The tower's load is what initializes MTGPlatform.
        towerLoadedSub = mtgPlatform.getTowerManager().getState().getInitializationEvent()
                .subscribe(state -> Gdx.app.postRunnable(this::updateViews));
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        // The badge is refreshed each frame, even while the button is hidden;
        // updateNotificationViews also checks tower availability, so the badge never shows on an
        // inactive button.
        if(MTGPlatform.isInitialized())
        {
            checkNotifications();
        }
    }

    private void onLevelChanged()
    {
        updateViews();
    }

    private void updateViews()
    {
        // Before initialization the platform can't be queried, so the icons keep their current
        // state until a later event calls this again.
        if(!MTGPlatform.isInitialized())
        {
            return;
        }

        if(mtgPlatform.isTowerVisible())
        {
            if(mtgPlatform.isTowerAvailable())
            {
                setActive();
                checkNotifications();
            }
            else
            {
                setInactive();
            }
        }
        else
        {
            setHidden();
        }
    }

    private void updateNotificationViews()
    {
        // The count can only be 0 or 1, so the badge text is always "1" when it shows.
        long gamesAvailable = mtgPlatform.getGameManager().isGameAvailable() ? 1 : 0;

        if(gamesAvailable > 0 && mtgPlatform.isTowerAvailable())
        {
            notificationGroup.setVisible(true);
            notificationLabel.setFontScale(ScaleHelper.scaleFont(10));
            notificationLabel.setText(Long.toString(gamesAvailable));
            notificationLabel.pack();
            // Size and position are applied again on every refresh, so the badge stays placed
            // relative to the button's current size.
            notificationGroup.setSize(ScaleHelper.scale(20), ScaleHelper.scale(20));
            notificationLabel.setPosition(notificationGroup.getWidth() / 2 - ScaleHelper.scale(1), notificationGroup.getHeight() / 2, Align.center);
            // With Align.topRight, the badge's top-right corner sits 5 scaled units right of the
            // button's right edge and 7 above its top, so the badge overhangs the corner.
            notificationGroup.setPosition(getWidth() + ScaleHelper.scale(5), getHeight() + ScaleHelper.scale(7), Align.topRight);
        }
        else
        {
            notificationGroup.setVisible(false);
        }
    }

    private void checkNotifications()
    {
        mtgPlatform.getGameManager().isGameAvailable();
        updateNotificationViews();
    }

    private void setInactive()
    {
        this.setVisible(true);
        activeIcon.setVisible(false);
        inactiveIcon.setVisible(true);
    }

    private void setActive()
    {
        // These go through the setVisible override, so a listener is notified only when the button
        // goes from hidden to shown.
        this.setVisible(true);
        activeIcon.setVisible(true);
        inactiveIcon.setVisible(false);
        this.setTouchable(Touchable.enabled);
    }

    private void setHidden()
    {
        activeIcon.setVisible(false);
        inactiveIcon.setVisible(false);
        this.setTouchable(Touchable.disabled);
        // Visibility is switched last, so observers notified by the override already see both
        // icons hidden and touch disabled.
        this.setVisible(false);
    }

    @Override
    public void dispose()
    {
        // Each subscription is nulled after unsubscribing, so a second dispose does nothing.
        if(levelChangedSub != null)
        {
            levelChangedSub.unsubscribe();
            levelChangedSub = null;
        }
        if(towerLoadedSub != null)
        {
            towerLoadedSub.unsubscribe();
            towerLoadedSub = null;
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // The early return keeps repeated updateViews calls, such as one per level change, from
        // flooding subscribers with events.
        if(visible == isVisible())
        {
            return;
        }

        super.setVisible(visible);
        visibilityChange.onNext(null);
    }

    private void createViews()
    {
        TextureAtlas mainAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // This must run before the icons and the badge are built, because they read getWidth and
        // getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        inactiveIcon = new Image(mainAtlas.findRegion("landing_button_closed"));
        inactiveIcon.setSize(getWidth(), getHeight());
        addActor(inactiveIcon);

        // Added after the closed icon so that it draws on top; right after creation both icons are
        // visible.
        activeIcon = new Image(mainAtlas.findRegion("landing_button_tower"));
        activeIcon.setSize(getWidth(), getHeight());
        addActor(activeIcon);

        createNotification();
    }

    private void createNotification()
    {
        TextureAtlas mainAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        notificationGroup = new Group();
        ScaleHelper.setSize(notificationGroup, 20, 20);
        notificationGroup.setPosition(getWidth() + ScaleHelper.scale(5), getHeight() + ScaleHelper.scale(7), Align.topRight);
        // Added last, so the badge draws above both icons.
        addActor(notificationGroup);

        Image notificationBack = new Image(mainAtlas.createPatch("clans_dashboard_button_counter_bg_highlighted"));
        notificationBack.setFillParent(true);
        notificationGroup.addActor(notificationBack);

        Label.LabelStyle counterLabelStyle =
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Medium),
                        HIGHLIGHTED_NOTIFICATION_LABEL_COLOR);

        // "!" is only the initial text; updateNotificationViews replaces it with the count before
        // the badge is shown.
        notificationLabel = new Label("!", counterLabelStyle);
        notificationLabel.setFontScale(ScaleHelper.scaleFont(10));
        notificationLabel.pack();
        notificationLabel.setPosition(notificationGroup.getWidth() / 2
                - ScaleHelper.scale(1), notificationGroup.getHeight() / 2, Align.center);

        notificationGroup.addActor(notificationLabel);
    }
}
