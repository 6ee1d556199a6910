/*
 * Full-screen overlay group that runs two independent queues from the in-game notification
 * manager: a colored banner that slides down from the top edge and a popup card with optional
 * confetti and a fading shadow. Manager events and global event 1002 are all handled through
 * Gdx.app.postRunnable, so actor changes happen on the render thread. Each queue keeps one current
 * item: tryShow* pulls the next only when its slot is empty, and the end of each hide animation
 * clears the slot and pulls again, so items appear one at a time until the manager returns null.
 * dispose drops the three subscriptions.
 */
package com.torromex.digga.controller.actors.ingameNotifications;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.ingameNotifications.entities.Popup;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

public class NotificationController extends Group implements Disposable, ISafeAreaSlave {

    /**
     * Sizes and speeds are in unscaled units and always go through ScaleHelper before use.
     */
    private static final float NOTIFICATION_HEIGHT = 30f;
    private static final float SIDE_OFFSET = 5f;
    /**
     * Scroll speed for overflowing banner text, in scaled units per second.
     */
    private static final float TEXT_MOVE_SPEED = 25f;

    private final static Color NEUTRAL_BG_COLOR = new Color(0xACB6B4FF);
    private final static Color POSITIVE_BG_COLOR = new Color(0x59CC76FF);
    private final static Color NEGATIVE_BG_COLOR = new Color(0x8D2109FF);
    private final static Color NEUTRAL_LABEL_COLOR = new Color(0x232C3DFF);
    private final static Color POSITIVE_LABEL_COLOR = Color.WHITE.cpy();
    private final static Color NEGATIVE_LABEL_COLOR = Color.WHITE.cpy();

    private Group notificationContainer;
    private Image[] backgroundImages;
    private Label messageLabel;
    private GameNotification currentNotification;
    private PopupController popupController;
    private Image popupShadow;
    private Image confetti;
    private Popup currentPopup;
    /**
     * Stays NONE until applySafeArea is called, so popups drop to 10 units below the raw top edge.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private float screenWidth, screenHeight;

    private AssetManager assetManager;

    private Subscription notificationComeSub, popupCameSub, hideSub;

    public NotificationController(AssetManager assetManager, float screenWidth, float screenHeight) {
        super();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.assetManager = assetManager;

        setSize(screenWidth, screenHeight);

        createViews();

        // Manager events may arrive off the render thread, so the work is deferred to the next
        // frame instead of touching actors here.
        notificationComeSub = CoreManager.getInstance().getIngameNotificationManager().getNewNotificationCameEvent().subscribe(v -> {
            Gdx.app.postRunnable(this::tryShowNextNotification);
        });

        popupCameSub = CoreManager.getInstance().getIngameNotificationManager().getNewPopupCameEvent().subscribe(v -> {
            Gdx.app.postRunnable(this::tryShowNextPopup);
        });

        hideSub = GlobalEventBus.subscribeOnEvent(1002, () -> {
            Gdx.app.postRunnable(this::hidePopupInstantly);
        });

        // Touches on empty overlay space pass through to the game beneath; only children such as
        // the popup receive input.
        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // The banner grows by the top inset so its background covers that area, while the text
        // keeps its offset from the bottom; a bottom-left position at the group's height leaves it
        // parked just above the visible top.
        notificationContainer.setHeight(ScaleHelper.scale(NOTIFICATION_HEIGHT) + safeArea.top);
        notificationContainer.setPosition(0, getHeight(), Align.bottomLeft);
        backgroundImages[1].setSize(ScaleHelper.scale(SIDE_OFFSET), notificationContainer.getHeight());
        backgroundImages[2].setSize(ScaleHelper.scale(SIDE_OFFSET), notificationContainer.getHeight());
    }

    private void tryShowNextNotification() {
        // Only one banner is shown at a time; a new event while one is visible waits until the
        // hide sequence pulls again.
        if (currentNotification != null) {
            return;
        }

        currentNotification = CoreManager.getInstance().getIngameNotificationManager().getNotification();

        if (currentNotification != null) {
            showNotification();
        }
    }

    private void showNotification() {
        prepareNotificationColors();
        messageLabel.setText(currentNotification.message);
        messageLabel.pack();
        // The text is placed 6 scaled units above the container's bottom, which keeps it below any
        // safe-area inset added on top.
        messageLabel.setPosition(ScaleHelper.scale(SIDE_OFFSET), ScaleHelper.scale(6), Align.bottomLeft);

        // Aligning the container's top to the group's height slides it fully into view over 0.3 s,
        // then checks whether the text fits.
        notificationContainer.addAction(Actions.sequence(
                moveToAligned(0, getHeight(), Align.topLeft, 0.3f, Interpolation.pow2Out),
                run(this::notificationShowed)
        ));
    }

    private void notificationShowed() {
        // The usable width is the container width minus the two side strips; text wider than that
        // scrolls before hiding.
        if (messageLabel.getWidth() > notificationContainer.getWidth() - ScaleHelper.scale(2 * SIDE_OFFSET)) {
            moveNotificationText();
        } else {
            hideNotification();
        }
    }

    private void moveNotificationText() {
        // Worked example at scale 1: a 400-wide label in a 320-wide container has 310 usable,
        // giving an offset of 90 and a scroll time of 90 / 25 = 3.6 s after a 1 s pause.
        float offset = messageLabel.getWidth() - (notificationContainer.getWidth() - ScaleHelper.scale(2 * SIDE_OFFSET));
        float moveTime = offset / ScaleHelper.scale(TEXT_MOVE_SPEED);

        messageLabel.addAction(Actions.sequence(
                Actions.delay(1f),
                Actions.moveBy(-offset, 0, moveTime),
                Actions.run(this::hideNotification)
        ));
    }

    /**
     * After a 1 s hold the banner slides back above the top edge, then a further 1 s gap passes
     * before the slot is cleared and the next notification is pulled.
     */
    private void hideNotification() {
        notificationContainer.addAction(Actions.sequence(
                Actions.delay(1),
                moveTo(0, getHeight(), 0.3f, Interpolation.pow2Out),
                Actions.delay(1),
                run(() -> {
                    currentNotification = null;
                    tryShowNextNotification();
                })
        ));
    }

    private void prepareNotificationColors() {
        // Picks the background and text colors from the notification type; all three background
        // images, including both side strips, get the same tint.
        Color bgColor = null, labelColor = null;

        switch (currentNotification.type) {
        case Neutral:
            bgColor = NEUTRAL_BG_COLOR;
            labelColor = NEUTRAL_LABEL_COLOR;
            break;
        case Positive:
            bgColor = POSITIVE_BG_COLOR;
            labelColor = POSITIVE_LABEL_COLOR;
            break;
        case Negative:
            bgColor = NEGATIVE_BG_COLOR;
            labelColor = NEGATIVE_LABEL_COLOR;
            break;
        }

        // Image.setColor copies the components into the actor's own color, so the shared static
        // colors are not altered.
        for (Image image : backgroundImages) {
            image.setColor(bgColor);
        }

        messageLabel.setColor(labelColor);
    }

    private void tryShowNextPopup() {
        if (currentPopup != null) {
            return;
        }

        // Same single-slot pattern as the banner queue, independent of it.
        currentPopup = CoreManager.getInstance().getIngameNotificationManager().getPopup();

        if (currentPopup != null) {
            showPopup();
        }
    }

    private void showPopup() {
        // The popup starts with its bottom at the top edge, just out of view, before dropping in.
        popupController.setContent(currentPopup);
        popupController.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        popupController.setVisible(true);
        confetti.setVisible(currentPopup.hasConfetti());

        // Drops to 10 scaled units below the top, minus the safe-area inset, over 0.4 s with a
        // swing overshoot, then starts the hide timer.
        popupController.addAction(Actions.sequence(
                moveToAligned(getWidth() / 2, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.top,
                        0.4f, Interpolation.swingOut),
                run(this::popupShowed)
        ));

        // Confetti moves to the same target 0.2 s behind the card; it is moved even when hidden,
        // so its position stays in step.
        confetti.addAction(Actions.delay(0.2f, moveToAligned(getWidth() / 2, getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.top,
                0.4f, Interpolation.swingOut)));

        popupShadow.addAction(alpha(1, 0.2f));
    }

    /**
     * Reaching the resting spot only starts the timed hide.
     */
    private void popupShowed() {
        hidePopup();
    }

    private void hidePopup() {
        // The popup stays for 5 s, then rises to twice its height above the top while the shadow
        // fades; 1 s later it is hidden, the slot is cleared and the next popup is pulled.
        popupController.addAction(Actions.sequence(
                Actions.delay(5f),
                Actions.parallel(
                        moveToAligned(getWidth() / 2, getHeight() + popupController.getHeight() * 2, Align.bottom,
                                0.3f, Interpolation.pow2Out),
                        Actions.run(() -> {
                            popupShadow.addAction(alpha(0, 0.2f));
                        })
                ),
                Actions.delay(1f),
                Actions.run(() -> {
                    currentPopup = null;
                    popupController.setVisible(false);
                    tryShowNextPopup();
                })
        ));

        // Confetti uses the same 5 s delay and target, so it leaves together with the card.
        confetti.addAction(Actions.sequence(
                Actions.delay(5f),
                moveToAligned(getWidth() / 2, getHeight() + popupController.getHeight() * 2, Align.bottom,
                        0.3f, Interpolation.pow2Out)));
    }

    private void hidePopupInstantly() {
        // Clearing actions first cancels any pending timed hide, so its slot-clearing step cannot
        // run again after this one.
        popupController.clearActions();
        confetti.clearActions();
        popupShadow.clearActions();

        // With no delay, the card returns to just above the top edge over 0.3 s while the shadow
        // fades.
        popupController.addAction(Actions.sequence(
                Actions.parallel(
                        moveToAligned(getWidth() / 2, getHeight(), Align.bottom, 0.3f,
                                Interpolation.pow2Out),
                        Actions.run(() -> {
                            popupShadow.addAction(alpha(0, 0.2f));
                        })
                ),
                Actions.run(() -> {
                    // If this runs while no popup is showing, it still ends by pulling the next
                    // popup from the manager.
                    popupController.setVisible(false);
                    currentPopup = null;
                    tryShowNextPopup();
                })
        ));

        confetti.addAction(Actions.sequence(
                moveToAligned(getWidth() / 2, getHeight() + popupController.getHeight() * 2, Align.bottom,
                        0.3f, Interpolation.pow2Out)));
    }

    @Override
    public void dispose() {
        // Each reference is nulled after unsubscribing, so calling dispose again does nothing.
        if (notificationComeSub != null) {
            notificationComeSub.unsubscribe();
            notificationComeSub = null;
        }

        if (popupCameSub != null) {
            popupCameSub.unsubscribe();
            popupCameSub = null;
        }

        if (hideSub != null) {
            hideSub.unsubscribe();
            hideSub = null;
        }
    }

    private void createViews() {
        notificationContainer = new Group();
        notificationContainer.setSize(screenWidth, ScaleHelper.scale(NOTIFICATION_HEIGHT));
        // The banner starts parked just above the top edge of the overlay.
        notificationContainer.setPosition(0, getHeight(), Align.bottomLeft);
        addActor(notificationContainer);

        backgroundImages = new Image[3];
        // A single white texture is shared by all three background images and tinted per
        // notification type.
        Texture texture = TextureHelper.fromColor(Color.WHITE);
        backgroundImages[0] = new Image(texture);
        backgroundImages[0].setFillParent(true);
        notificationContainer.addActor(backgroundImages[0]);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500);
        // The text starts empty and is replaced for each notification in showNotification.
        messageLabel = new Label(null, style);
        messageLabel.setFontScale(ScaleHelper.scaleFont(15));
        messageLabel.pack();
        messageLabel.setAlignment(Align.left);
        messageLabel.setPosition(ScaleHelper.scale(SIDE_OFFSET), notificationContainer.getHeight() / 2, Align.left);
        notificationContainer.addActor(messageLabel);

        // The side strips are added after the label so they draw over it, masking scrolling text
        // at both edges.
        backgroundImages[1] = new Image(texture);
        backgroundImages[1].setSize(ScaleHelper.scale(SIDE_OFFSET), notificationContainer.getHeight());
        notificationContainer.addActor(backgroundImages[1]);

        backgroundImages[2] = new Image(texture);
        backgroundImages[2].setSize(ScaleHelper.scale(SIDE_OFFSET), notificationContainer.getHeight());
        // The right strip is pinned to the container's right edge; the left one stays at the
        // origin.
        backgroundImages[2].setPosition(notificationContainer.getWidth(), 0, Align.bottomRight);
        notificationContainer.addActor(backgroundImages[2]);

        popupShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT,
                "quest_shadow"));
        // The shadow spans the full width and 284 scaled units down from the top, starting fully
        // transparent and ignoring touches.
        popupShadow.setSize(getWidth(), ScaleHelper.scale(284));
        popupShadow.setPosition(getWidth() / 2, getHeight(), Align.top);
        popupShadow.getColor().a = 0;
        popupShadow.setTouchable(Touchable.disabled);
        addActor(popupShadow);

        // The card is 20 scaled units narrower than the screen, leaving 10 on each side when
        // centered.
        popupController = new PopupController(assetManager, screenWidth - ScaleHelper.scale(20));
        // Any ChangeEvent reaching the popup dismisses it at once, as does a fling gesture on it.
        popupController.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hidePopupInstantly();
            }
        });
        popupController.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);
                hidePopupInstantly();
            }
        });
        popupController.setVisible(false);
        addActor(popupController);

        confetti = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "confetti"));
        ScaleHelper.setSize(confetti, 319, 105);
        // Confetti waits just above the top edge, hidden and untouchable; showPopup makes it
        // visible only for popups with confetti.
        confetti.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        confetti.setTouchable(Touchable.disabled);
        confetti.setVisible(false);
        addActor(confetti);
    }

}
