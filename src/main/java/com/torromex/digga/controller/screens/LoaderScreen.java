/*
 * Runs the startup loading screen. It draws a background with two logo images, a bouncing loading
 * icon and a rotating random caption, and it switches between a loading view, error views and
 * action-sheet dialogs as boot callbacks arrive. Each BootStateListener callback posts its stage
 * work with Gdx.app.postRunnable. showContainer fades in one registered container and fades out
 * the rest; passing null hides them all while a dialog is up, and the dialog buttons bring the
 * loading container back before running the caller's runnable. Back presses from the observable
 * reach the BackPressManager, which dialogs join through the inner adapter.
 */
package com.torromex.digga.controller.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.base.ActionSheet;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.common.FontUtils;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.BootStateListener;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.backPress.BackPressManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;

public class LoaderScreen extends BaseScreen implements BootStateListener, BackPressListener {
    /**
     * The constructor loads these textures synchronously. DRILLA_TAG_PATH is a format pattern
     * whose %s becomes "ru" or "en".
     */
    private static final String LOADING_BG_PATH = "sprites/loader/loading_bg.png";
    private static final String DRILLA_TAG_PATH = "sprites/loader/loading_logo_%s.png";
    private static final String BB_LOGO = "sprites/loader/bb_logo.png";
    private static final String LOADING_ICON_PATH = "sprites/loader/loading_icon.png";

    private Group loadingContainer;
    /**
     * Any thread can fill this queue through postAnimationRunnable, and the icon animation drains
     * it. Every access locks on the queue object itself.
     */
    private volatile Queue<Runnable> postAnimationRunnables = new Queue<>();
    private Group errorContainer;
    private Label errorTitleLabel;
    /**
     * Split from the "LOADING_TITLES" string on the first setRandomLoadingLabel call and reused
     * after that.
     */
    private String[] loadingTitles;

    /**
     * Records each texture path this screen loads.
     */
    private List<String> assetsToUnload = new LinkedList<>();

    private AssetManager assetManager;
    private ResourceManager resourceManager;
    private Subscription loadingBackPressSubs;

    private BackPressManager backPressManager;
    /**
     * The set that showContainer toggles. createLoadingContainer, createErrorContainer and every
     * showError(String) call add to it.
     */
    private Set<Actor> containers;

    public LoaderScreen(Viewport viewport, SafeArea safeArea, AssetManager assetManager, ResourceManager resourceManager, Observable<Void> backPressedObservable) {
        super(viewport, safeArea);
        this.assetManager = assetManager;
        this.resourceManager = resourceManager;
        // The subscription is made before backPressManager is assigned, which is why onBackPressed
        // checks it for null. It is kept so dispose can unsubscribe.
        loadingBackPressSubs = backPressedObservable.subscribe((v) -> onBackPressed());

        backPressManager = new BackPressManager();
        // Must exist before the create methods below, because they add their groups to it.
        containers = new HashSet<>();
        // The background images go onto the stage before the containers, so the containers draw on
        // top of them.
        createBackground();

        createLoadingContainer();
        createErrorContainer();

        // Posted so the first fade runs on the render thread after construction. The error
        // container fades out, and the loading container becomes visible at alpha 0 and fades in.
        Gdx.app.postRunnable(() -> {
            showContainer(loadingContainer);
        });
    }

    /**
     * Builds a new non-touchable message group on every call, adds it to containers and fades it
     * in, which fades out the loading and error containers. No retry is offered, and the group
     * stays registered afterwards.
     */
    @Override
    public void showError(String message) {
        Gdx.app.postRunnable(() -> {
            Group errorMsgGroup = new Group();
            errorMsgGroup.setSize(stage.getWidth() - ScaleHelper.scale(32), ScaleHelper.scale(152));
            // Its bottom edge sits at a scaled 169, close to the loading container's top (20 + 152
            // = 172).
            errorMsgGroup.setPosition(stage.getWidth() / 2f, ScaleHelper.scale(169), Align.bottom);
            errorMsgGroup.setTouchable(Touchable.disabled);
            stage.addActor(errorMsgGroup);

            Label.LabelStyle style = new Label.LabelStyle();
            style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
            style.fontColor = new Color(0xCE8F90FF);

            Label errorLabel = new Label(message, style);
            errorLabel.setFontScale(ScaleHelper.scaleFont(13));
            // pack sizes the label to its text first. Widening it to the group width afterwards
            // lets Align.center center the text across the group.
            errorLabel.pack();
            errorLabel.setWidth(errorMsgGroup.getWidth());
            errorLabel.setPosition(errorMsgGroup.getWidth() / 2f, errorMsgGroup.getHeight() / 2f, Align.center);
            errorLabel.setAlignment(Align.center);
            errorMsgGroup.addActor(errorLabel);

            containers.add(errorMsgGroup);

            // The group starts hidden. showContainer then makes it visible at alpha 0 and fades it
            // in.
            errorMsgGroup.setVisible(false);
            showContainer(errorMsgGroup);
        });
    }

    /**
     * Reuses the shared errorContainer: it sets the message and installs a tap-anywhere retry. A
     * tap disables touch so repeat taps during the fade do nothing, restores the loading view,
     * then runs retryRunnable. Touch is enabled again the next time showContainer shows this
     * container.
     */
    @Override
    public void showError(String message, Runnable retryRunnable) {
        Gdx.app.postRunnable(() -> {
            showContainer(errorContainer);
            errorTitleLabel.setText(message);

            // Drops the listener left by an earlier call. Without this, one tap would run every
            // earlier retryRunnable.
            errorContainer.clearListeners();
            errorContainer.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    errorContainer.setTouchable(Touchable.disabled);
                    showContainer(loadingContainer);
                    DelegateHelper.run(retryRunnable);
                }
            });
        });
    }

    /**
     * Hides every container and asks whether to continue with the save from date. Continue
     * restores loading and runs onSuccess. Cancel opens showConfirmAlert, whose back-out rebuilds
     * this same sheet with the same arguments, so the user stays in this loop until choosing.
     */
    @Override
    public void showSaveRestore(String date, Runnable onSuccess, Runnable onCancel) {
        Gdx.app.postRunnable(() -> {
            showContainer(null);
            String message = LocalizationManager.format("ICLOUD_SYNC_ALERT_SUBMIT", date);
            // The service name in the title depends on the app type: one name on iOS, another
            // everywhere else.
            String title = LocalizationManager.format("ICLOUD_SYNC_ALERT_TITLE", Gdx.app.getType() == Application.ApplicationType.iOS ? "iCloud" : "Google Play");
            ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                    .backgroundColor(new Color(0xEBD677FF))
                    .header(title, new Color(0x382E28FF))
                    .description(message, new Color(0x382E28FF))
                    .applyButton(LocalizationManager.get("ICLOUD_SYNC_CONTINUE_BUTTON"), () -> {
                        showContainer(loadingContainer);
                        DelegateHelper.run(onSuccess);
                    })
                    .simpleTextButton(LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"), new Color(0x8D2109FF), () -> {
                        showConfirmAlert(onCancel, () -> {
                            showSaveRestore(date, onSuccess, onCancel);
                        });
                    })
                    .backPressHandling(new BaseBackPressManagerAdapter(), null)
                    .build();
            stage.addActor(actionSheet);
            actionSheet.show();
        });
    }

    /**
     * The repeat button receives onRepeat directly, so unlike cancel it does not show the loading
     * container itself. A back press both restores loading and runs onRepeat.
     */
    @Override
    public void showServicesReconnectAlert(Runnable onRepeat, Runnable onCancel) {
        Gdx.app.postRunnable(() -> {
            showContainer(null);
            String title = LocalizationManager.format("NOT_CONNECTED_GAME_API_ALERT_TITLE", Gdx.app.getType() == Application.ApplicationType.iOS ? "iCloud" : "Google Play");
            String repeat = LocalizationManager.get("NOT_CONNECTED_GAME_API_REPEAT");
            ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                    .backgroundColor(new Color(0x8D2109FF))
                    .description(title, Color.WHITE)
                    .applyButton(repeat, onRepeat)
                    .simpleTextButton(LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"), Color.WHITE, () -> {
                        showContainer(loadingContainer);
                        DelegateHelper.run(onCancel);
                    })
                    .backPressHandling(new BaseBackPressManagerAdapter(), () -> {
                        showContainer(loadingContainer);
                        DelegateHelper.run(onRepeat);
                    })
                    .build();
            stage.addActor(actionSheet);
            actionSheet.show();
        });
    }

    /**
     * Warns that the signed-in player does not match. Repeat restores loading and retries.
     * Beginning a new game first asks for confirmation, and declining rebuilds this alert with the
     * same arguments.
     */
    @Override
    public void showInvalidPlayerAlert(String playerName, Runnable onRepeat, Runnable onBeginNewGame) {
        Gdx.app.postRunnable(() -> {
            showContainer(null);
            String description = LocalizationManager.format("INCORRECT_PLAYER_WARNING", playerName);
            ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                    .backgroundColor(new Color(0x8D2109FF))
                    .description(description, Color.WHITE)
                    .applyButton(LocalizationManager.get("NOT_CONNECTED_GAME_API_REPEAT"), () -> {
                        showContainer(loadingContainer);
                        DelegateHelper.run(onRepeat);
                    })
                    .simpleTextButton(LocalizationManager.get("INCORRECT_PLAYER_BEGIN_IN"), Color.WHITE, () -> {
                        showNewGameConfirmAlert(() -> {
                            showContainer(loadingContainer);
                            DelegateHelper.run(onBeginNewGame);
                        }, () -> {
                            showInvalidPlayerAlert(playerName, onRepeat, onBeginNewGame);
                        });
                    })
                    .build();
            stage.addActor(actionSheet);
            actionSheet.show();
        });
    }

    /**
     * Agreeing restores loading and runs onAgree. The two description buttons open the terms and
     * privacy URLs from the game configuration through Gdx.net.
     */
    @Override
    public void showGDPR(Runnable onAgree, Runnable onDecline) {
        Gdx.app.postRunnable(() -> {
            showContainer(null);
            String title = LocalizationManager.get("PRIVACY_POLICY_AGREEMENT_TITLE");
            // Wraps the description in libGDX color markup; the closing "[]" ends the color.
            String description = String.format("[#382e28]%s[]", LocalizationManager.get("PRIVACY_POLICY_AGREEMENT_DESC"));
            String terms = LocalizationManager.get("PRIVACY_POLICY_AGREEMENT_TERMS");
            String privacy = LocalizationManager.get("PRIVACY_POLICY_AGREEMENT_POLICY");
            String okButtonTitle = LocalizationManager.get("PRIVACY_POLICY_AGREEMENT_SIGNUP_BUTTON");
            ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                    .backgroundColor(new Color(0xEBD677FF))
                    .header(title, new Color(0x382E28FF))
                    .description(description, Color.WHITE)
                    .applyButton(okButtonTitle, () -> {
                        showContainer(loadingContainer);
                        DelegateHelper.run(onAgree);
                    })
                    .addDescriptionButton(terms.toUpperCase(), () -> {
                        String url = GameConfiguration.getInstance().getGdrpConfiguration().getTermsUrl();
                        Gdx.net.openURI(url);
                    })
                    .addDescriptionButton(privacy.toUpperCase(), () -> {
                        String url = GameConfiguration.getInstance().getGdrpConfiguration().getPrivacyUrl();
                        Gdx.net.openURI(url);
                    })
                    .build();

            stage.addActor(actionSheet);
            actionSheet.show();
        });
    }

    /**
     * Returns false while backPressManager is still unassigned; otherwise it returns the manager's
     * result.
     */
    @Override
    public boolean onBackPressed() {
        if (backPressManager == null) {
            return false;
        } else {
            return backPressManager.onBackPressed();
        }
    }

    /**
     * Setting the field to null after unsubscribing makes this step a no-op on a second dispose.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (loadingBackPressSubs != null) {
            loadingBackPressSubs.unsubscribe();
            loadingBackPressSubs = null;
        }
    }

    /**
     * Asks to confirm starting over. The discard button runs onConfirm, and both the other button
     * and a back press run onCancel. It is called only from a sheet button callback, without
     * posting again.
     */
    private void showNewGameConfirmAlert(Runnable onConfirm, Runnable onCancel) {
        ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                .backgroundColor(new Color(0x8D2109FF))
                .description(LocalizationManager.get("NEW_GAME_CONFIRMATION"), Color.WHITE)
                .discardButton(LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"), onConfirm)
                .simpleTextButton(LocalizationManager.get("ICLOUD_SYNC_CANCEL_ALERT_CANCEL"), Color.WHITE, onCancel)
                .backPressHandling(new BaseBackPressManagerAdapter(), onCancel)
                .build();
        stage.addActor(actionSheet);
        actionSheet.show();
    }

    /**
     * Asks to confirm declining the restore. Discard restores loading and runs onConfirm; the
     * other button and a back press run onCancel, which in showSaveRestore reopens the restore
     * sheet.
     */
    private void showConfirmAlert(Runnable onConfirm, Runnable onCancel) {
        ActionSheet actionSheet = resourceManager.getActionSheetBuilder()
                .backgroundColor(new Color(0x8D2109FF))
                .description(LocalizationManager.format("ICLOUD_SYNC_CANCEL_ALERT_SUBTITLE"
                        , Gdx.app.getType() == Application.ApplicationType.iOS ? "iCloud" : "Google Play"), Color.WHITE)
                .discardButton(LocalizationManager.get("ICLOUD_SYNC_ALERT_CANCEL"), () -> {
                    showContainer(loadingContainer);
                    DelegateHelper.run(onConfirm);
                })
                .simpleTextButton(LocalizationManager.get("ICLOUD_SYNC_CANCEL_ALERT_CANCEL"), Color.WHITE, onCancel)
                .backPressHandling(new BaseBackPressManagerAdapter(), onCancel)
                .build();
        stage.addActor(actionSheet);
        actionSheet.show();
    }

    /**
     * Each registered container is handled in turn. The match becomes visible at alpha 0, becomes
     * touchable and fades to 1 over 0.2s. Every other container fades to 0 and is then hidden.
     * clearActions stops any fade still running, so a late setVisible(false) from an earlier call
     * cannot hide a container that was just shown. Null matches nothing, so every container fades
     * out.
     */
    private void showContainer(Actor containerToShow) {
        float fadeDuration = 0.2f;
        for (Actor container : containers) {
            if (container == containerToShow) {
                container.clearActions();
                container.setVisible(true);
                container.getColor().a = 0;
                container.setTouchable(Touchable.enabled);
                container.addAction(Actions.alpha(1, fadeDuration, Interpolation.pow2));
            } else {
                container.clearActions();
                container.addAction(Actions.sequence(Actions.alpha(0, fadeDuration, Interpolation.pow2),
                        Actions.run(() -> {
                            container.setVisible(false);
                        })));
            }
        }
    }

    /**
     * Null is ignored. Other runnables are appended under the queue lock and later run in order at
     * the bottom of an icon bounce.
     */
    @Override
    public void postAnimationRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        synchronized (postAnimationRunnables) {
            postAnimationRunnables.addLast(runnable);
        }
    }

    /**
     * Blocks until each of the three textures has loaded, then sizes the images, places them and
     * adds them to the stage.
     */
    private void createBackground() {
        assetsToUnload.add(LOADING_BG_PATH);
        assetManager.load(LOADING_BG_PATH, Texture.class);
        assetManager.finishLoadingAsset(LOADING_BG_PATH);

        assetsToUnload.add(LOADING_BG_PATH);
        Texture bgTexture = assetManager.get(LOADING_BG_PATH, Texture.class);
        bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image bgImage = new Image(bgTexture);

        // Uses half the texture size, then scales it. If either side is smaller than the stage,
        // both sides grow by the larger ratio so the image covers the stage without changing its
        // aspect. For example, 300x500 on a 400x600 stage gives ratios 1.33 and 1.2, so the image
        // becomes 400x667. The bottom-center anchor sends the extra height off the top.
        float bgWidth = ScaleHelper.scale((float) bgTexture.getWidth() / 2f);
        float bgHeight = ScaleHelper.scale((float) bgTexture.getHeight() / 2f);
        if (bgWidth < stage.getWidth() || bgHeight < stage.getHeight()) {
            float scale = Math.max(stage.getWidth() / bgWidth, stage.getHeight() / bgHeight);
            bgWidth *= scale;
            bgHeight *= scale;
        }
        bgImage.setSize(bgWidth, bgHeight);
        bgImage.setPosition(stage.getWidth() / 2f, 0f, Align.bottom);

        // Picks the "ru" logo when LOCALE is RU and "en" otherwise. The size on the setSize line
        // follows the same choice: 391 or 336.
        String path = String.format(DRILLA_TAG_PATH, LocalizationManager.get("LOCALE").equalsIgnoreCase("RU") ? "ru" : "en");
        assetManager.load(path, Texture.class);
        assetsToUnload.add(path);
        assetManager.finishLoadingAsset(path);
        Texture tagTexture = assetManager.get(path, Texture.class);
        tagTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        Image tagImage = new Image(tagTexture);
        ScaleHelper.setSize(tagImage, 96, LocalizationManager.get("LOCALE").equalsIgnoreCase("RU") ? 391.0f : 336.0f);
        // Pinned top-left, 15 scaled units below the safe-area top inset; the other logo uses the
        // same offset top-right.
        tagImage.setPosition(ScaleHelper.scale(-1), stage.getHeight() - getSafeArea().top - ScaleHelper.scale(15), Align.topLeft);

        assetManager.load(BB_LOGO, Texture.class);
        assetsToUnload.add(BB_LOGO);
        assetManager.finishLoadingAsset(BB_LOGO);
        Texture bbTexture = assetManager.get(BB_LOGO, Texture.class);
        bbTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        Image bbImage = new Image(bbTexture);
        ScaleHelper.setSize(bbImage, 117, 68);
        bbImage.setPosition(stage.getWidth() - ScaleHelper.scale(16), stage.getHeight() - getSafeArea().top - ScaleHelper.scale(15), Align.topRight);

        stage.addActor(bgImage);
        stage.addActor(tagImage);
        stage.addActor(bbImage);
    }

    /**
     * The loading container holds the icon and the caption, with its bottom edge at a scaled 20.
     */
    private void createLoadingContainer() {
        loadingContainer = new Group();
        loadingContainer.setSize(stage.getWidth() - ScaleHelper.scale(32), ScaleHelper.scale(152));
        loadingContainer.setPosition(stage.getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        stage.addActor(loadingContainer);

        assetManager.load(LOADING_ICON_PATH, Texture.class);
        assetManager.finishLoadingAsset(LOADING_ICON_PATH);
        assetsToUnload.add(LOADING_ICON_PATH);
        Texture loadingIconTexture = assetManager.get(LOADING_ICON_PATH, Texture.class);
        loadingIconTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image loadingIcon = new Image(loadingIconTexture);
        ScaleHelper.setSize(loadingIcon, 49, 49);
        loadingIcon.setPosition(loadingContainer.getWidth() / 2f, loadingContainer.getHeight() / 2f + ScaleHelper.scale(10), Align.center);
        // Each 2.3s cycle waits 0.5s, drops 30 units with bounceOut over 0.3s, drains the queue,
        // waits 0.5s, then rises 30 units over 1s. The moves cancel out, so the icon does not
        // drift.
        loadingIcon.addAction(Actions.forever(Actions.sequence(Actions.delay(0.5f),
                Actions.moveBy(0, ScaleHelper.scale(-30), 0.3f, Interpolation.bounceOut),
                Actions.run(() -> {
                    // Each runnable is removed under the lock but run outside it, so other threads
                    // are not blocked while it runs. Runnables queued during the drain run in the
                    // same pass, because the loop continues until the queue is empty.
                    while (true) {
                        Runnable r;
                        synchronized (postAnimationRunnables) {
                            if (postAnimationRunnables.size == 0) {
                                break;
                            }
                            r = postAnimationRunnables.removeFirst();
                        }
                        r.run();
                    }
                }),
                Actions.delay(0.5f),
                Actions.moveBy(0, ScaleHelper.scale(30), 1f, Interpolation.pow2))));
        loadingContainer.addActor(loadingIcon);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(0xEDDFC3FF);

        // Created without text; setRandomLoadingLabel sets it just before the label is added.
        Label loadingLabel = new Label(null, style);
        loadingLabel.setFontScale(ScaleHelper.scaleFont(16));
        loadingLabel.pack();
        loadingLabel.setWidth(loadingContainer.getWidth());
        loadingLabel.setAlignment(Align.center);

        // Every 2s the label fades out over 0.2s, its text is swapped while invisible, and it
        // fades back in.
        loadingLabel.addAction(Actions.forever(Actions.sequence(
                Actions.delay(2),
                Actions.alpha(0, 0.2f, Interpolation.pow2),
                Actions.run(() -> setRandomLoadingLabel(loadingLabel)),
                Actions.alpha(1, 0.2f, Interpolation.pow2))));
        setRandomLoadingLabel(loadingLabel);
        loadingContainer.addActor(loadingLabel);

        containers.add(loadingContainer);
    }

    /**
     * Builds a centered message label with a retry caption beneath it. The container's bottom edge
     * sits at a scaled 0, and it starts hidden until showError shows it.
     */
    private void createErrorContainer() {
        errorContainer = new Group();
        errorContainer.setSize(stage.getWidth() - ScaleHelper.scale(32), ScaleHelper.scale(152));
        errorContainer.setPosition(stage.getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        errorContainer.setTouchable(Touchable.enabled);
        stage.addActor(errorContainer);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        style.fontColor = new Color(0xCE8F90FF);

        errorTitleLabel = new Label(null, style);
        errorTitleLabel.setFontScale(ScaleHelper.scaleFont(13));
        errorTitleLabel.pack();
        errorTitleLabel.setWidth(errorContainer.getWidth());
        errorTitleLabel.setPosition(errorContainer.getWidth() / 2f, errorContainer.getHeight() / 2f, Align.center);
        errorTitleLabel.setAlignment(Align.center);
        errorContainer.addActor(errorTitleLabel);

        Label.LabelStyle buttonStyle = new Label.LabelStyle();
        buttonStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label retryLabel = new Label(LocalizationManager.get("INTERNET_RETRY_BUTTON"), buttonStyle);
        retryLabel.setFontScale(ScaleHelper.scaleFont(18));
        retryLabel.pack();
        retryLabel.setWidth(errorContainer.getWidth());
        // Places the top of the retry caption 5 scaled units below the bottom edge of the title.
        retryLabel.setPosition(errorContainer.getWidth() / 2f, errorTitleLabel.getY(Align.bottom) - ScaleHelper.scale(5), Align.top);
        retryLabel.setAlignment(Align.center);
        errorContainer.addActor(retryLabel);

        errorContainer.setVisible(false);
        containers.add(errorContainer);
    }

    /**
     * Splits on '|' once. MathUtils.random(n) includes both ends, so for "A|B|C" the length is 3
     * and random(2) returns 0, 1 or 2. The same caption can repeat, and a string with no '|'
     * always yields index 0.
     */
    private void setRandomLoadingLabel(Label label) {
        if (loadingTitles == null) {
            loadingTitles = LocalizationManager.get("LOADING_TITLES").split("\\|");
        }
        int random = MathUtils.random(loadingTitles.length - 1);
        label.setText(loadingTitles[random]);
    }

    /**
     * Lets an ActionSheet add IBackPressListener objects to the screen's BackPressManager, which
     * takes BackPressListener. Each listener is wrapped once and cached, so removal passes the
     * exact wrapper that was added; a new method reference would not match it. Each sheet gets its
     * own adapter.
     */
    private class BaseBackPressManagerAdapter implements IBackPressManager {
        private final Map<IBackPressListener, BackPressListener> wrappedListeners = new HashMap<>();

        @Override
        public boolean addBackPressListener(IBackPressListener listener) {
            // Reuses any cached wrapper, so a repeated add hands the manager the same object.
            BackPressListener wrapped = wrappedListeners.get(listener);
            if (wrapped == null) {
                wrapped = listener::onBackPressed;
                wrappedListeners.put(listener, wrapped);
            }
            return backPressManager.addBackPressListener(wrapped);
        }

        @Override
        public boolean removeBackPressListener(IBackPressListener listener) {
            // Removing also drops the cache entry. An unknown listener returns false without
            // touching the manager.
            BackPressListener wrapped = wrappedListeners.remove(listener);
            return wrapped != null && backPressManager.removeBackPressListener(wrapped);
        }
    }
}
