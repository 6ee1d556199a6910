/*
 * Lists the player's pending resource donations and sends them all to the game with one button.
 * The constructor builds the views, then refreshes the warehouse while the loader shows. On
 * success, donations are listed by grab time with one warning row before the first old item and
 * one before the first new item; on failure the sheet closes. A take press blocks touches, scrolls
 * the list to the top, sends each donation with staggered take or error animations, then scrolls
 * to the bottom and closes.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ResourceDonation;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.warehouse.WarehouseManager;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.utils.actions.ActionsExtend;
import com.torromex.clanplatform.ui.view.sheets.takeResources.NewResourceWarningItem;
import com.torromex.clanplatform.ui.view.sheets.takeResources.OldResourcesWarningItem;
import com.torromex.clanplatform.ui.view.sheets.takeResources.SenderItemView;

import java.util.ArrayList;
import java.util.List;

public class TakeResourcesSheet extends SheetController {

    private static final float WIDTH = 280f;
    /**
     * Added per row between item animations; five rows start at 0, 0.1, 0.2, 0.3 and 0.4 s.
     */
    private static final float ANIMATION_DELAY_STEP = 0.1f;
    /**
     * Design units per second, scaled before use.
     */
    private static final float SCROLL_PANE_SPEED = 400f;
    /**
     * Caps the scroll back to the top and is also the pause after each scroll.
     */
    private static final float MAX_SCROLL_PANE_SCROLL_DURATION = 0.5f;
    private static final Color COLOR_FOOTER_LABEL = new Color(0xDE7954FF);

    /**
     * Set true by the take button and not reset in this class; while set, layout is redone every
     * frame and Back and further presses do nothing.
     */
    private boolean takeAnimationRun;
    private Group takeButtonGroup;
    private Group headerGroup;
    private Label header;
    /**
     * An invisible actor the size of the container, shown during taking to swallow touches.
     */
    private Actor blockTouchActor;

    private VerticalGroup commonGroup;
    private VerticalGroup donateGroup;
    private ScrollPane scrollPane;
    /**
     * Replaced as a whole by showDonations; takeResources walks it in display order.
     */
    private List<SenderItemView> senderItemViewList = new ArrayList<>();

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private ILoaderHelper loaderManager;
    private WarehouseManager warehouseManager;

    private TextureAtlas atlas;

    protected TakeResourcesSheet(SheetContainerController controller) {
        super(controller);

        ClansCore core = ClansCore.getInstance();
        gameConnector = core.getGameConnector();
        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();
        loaderManager = core.getLoaderManager();
        warehouseManager = core.getWarehouseManager();

        setSize(scaleHelper.scale(WIDTH), controller.getHeight());

        createViews();

        // Assigned before updateDonations, because the success callback passes it to every
        // SenderItemView.
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        updateDonations();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (takeAnimationRun) {
            // The donation group's layout is invalidated every frame while the item animations
            // run.
            donateGroup.invalidateHierarchy();
        }
    }

    @Override
    protected void updateView() {

    }

    @Override
    public boolean onBackPressed() {
        if (takeAnimationRun) {
            return true;
        }

        return super.onBackPressed();
    }

    private void updateDonations() {
        // The sheet registers as a loader requester and unregisters in both callbacks, so the
        // loader is released on success and on failure.
        loaderManager.addRequester(this);
        warehouseManager.update(() -> {
            showDonations(warehouseManager);
            loaderManager.removeRequester(this);
        }, () -> {
            closeRequest();
            loaderManager.removeRequester(this);
        });
    }

    private void showDonations(WarehouseManager manager) {
        // Rows are 64 scaled units narrower than the scrolling column.
        float containerWidth = commonGroup.getWidth() - scaleHelper.scale(64);
        donateGroup.setWidth(containerWidth);

        // Null entries are dropped, and each remaining donation becomes a row bound to its game
        // resource, ordered by GrabTimeComparator.
        senderItemViewList = Stream.of(manager.getState().getDonations())
                .withoutNulls()
                .sorted(new ResourceDonation.GrabTimeComparator())
                .map(resourceDonation -> {
                    SenderItemView itemView = new SenderItemView(scaleHelper, l10nHelper, atlas, donateGroup.getWidth());
                    itemView.setInfo(gameConnector.getResourceById(resourceDonation.getResourceId()), resourceDonation);
                    return itemView;
                })
                .collect(Collectors.toList());

        boolean isOldResourcesShowed = false;
        boolean isNewResourceShown = false;

        long currentTime = TimeUtils.millis();
        long donationOldTime = manager.getState().getDonationOldTime();

        for (SenderItemView itemView: senderItemViewList) {
            // Old means more than donationOldTime milliseconds since the grab; e.g. with a 24 h
            // limit, a donation grabbed 25 h ago is old.
            boolean isOld = currentTime - itemView.getDonation().getGrabTime() > donationOldTime;

            // Each warning is added at most once, just before the first row of its kind, however
            // old and new rows interleave.
            if (isOld && !isOldResourcesShowed) {
                donateGroup.addActor(
                        new OldResourcesWarningItem(scaleHelper, l10nHelper, DateUtils.diffFromZero(donationOldTime).hours, donateGroup.getWidth())
                );

                isOldResourcesShowed = true;
            } else if (!isOld && !isNewResourceShown) {
                // The warning is 64 scaled units wider than the rows, so it matches the column
                // width.
                NewResourceWarningItem newResourceWarningItem = new NewResourceWarningItem(scaleHelper, l10nHelper, donateGroup.getWidth() + scaleHelper.scale(64));
                newResourceWarningItem.setPosition(donateGroup.getWidth() / 2, 0f, Align.center);
                donateGroup.addActor(newResourceWarningItem);

                isNewResourceShown = true;
            }

            donateGroup.addActor(itemView);
        }
    }

    private void startTakingResources() {
        // Scrolls only when the list is not already at the top.
        if (scrollPane.getScrollPercentY() != 0) {
            // duration = distance / speed, capped
            float scrollTime = Math.min(scrollPane.getScrollY() / scaleHelper.scale(SCROLL_PANE_SPEED), MAX_SCROLL_PANE_SCROLL_DURATION);
            // After reaching the top it always waits the full cap before taking, whatever the
            // scroll time was.
            scrollPane.addAction(Actions.sequence(
                    ActionsExtend.moveScrollPaneToPercent(0, 0f, scrollTime),
                    Actions.delay(MAX_SCROLL_PANE_SCROLL_DURATION),
                    Actions.run(this::takeResources)
            ));
        } else {
            takeResources();
        }
    }

    private void takeResources() {
        WarehouseManager warehouseManager = ClansCore.getInstance().getWarehouseManager();
        boolean hasSuccessSend = false;
        float delay = 0f;

        for (SenderItemView itemView : senderItemViewList) {
            // Each donation is sent on its own; a failure only switches that row to the error
            // animation, and the rest are still sent.
            if (warehouseManager.sendDonationToGame(itemView.getDonation())) {
                hasSuccessSend = true;
                itemView.showTakeAnimation(delay);
            } else {
                itemView.showErrorAnimation(delay);
            }
            // The delay grows for every row, sent or not; after n rows it is n × 0.1 s.
            delay += ANIMATION_DELAY_STEP;
        }

        // The manager is notified once, and only if at least one send succeeded.
        if (hasSuccessSend) {
            warehouseManager.notifyAboutDonationSend();
        }

        // With n rows this waits 0.09n s, scrolls to the bottom over 0.02n s, pauses 0.5 s, then
        // closes; e.g. 10 rows wait 0.9 s and scroll for 0.2 s.
        scrollPane.addAction(Actions.sequence(
                Actions.delay(delay * 0.9f),
                ActionsExtend.moveScrollPaneToPercent(0, 1f, delay * 0.2f),
                Actions.delay(MAX_SCROLL_PANE_SCROLL_DURATION),
                Actions.run(this::closeRequest)
        ));
    }

    private void onTakeButtonPressed() {
        if (takeAnimationRun) {
            return;
        }

        takeAnimationRun = true;

        blockTouchActor.setVisible(true);
        // Offsetting by the sheet's own x makes the blocker cover the whole container, including
        // the area left of the sheet.
        blockTouchActor.setX(-getX());

        startTakingResources();
    }

    private void createViews() {
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        createBackground(atlas);
        createContainers();
        createHeader();
        createTakeButton(atlas);

        blockTouchActor = new Actor();
        blockTouchActor.setSize(getRootController().getWidth(), getRootController().getHeight());
        // The sheet has no position yet at construction, so onTakeButtonPressed applies this
        // offset again.
        blockTouchActor.setX(-getX());
        blockTouchActor.setTouchable(Touchable.enabled);
        blockTouchActor.setVisible(false);
        // Added after the scroll pane and the button bar, so when visible it is drawn and hit
        // above them.
        addActor(blockTouchActor);

        setupHierarchy();
    }

    private void setupHierarchy() {
        commonGroup.addActor(headerGroup);
        commonGroup.addActor(donateGroup);
        Group bottomPadding = new Group();
        // The padding is as tall as the button bar, so the last row can scroll clear of the bar
        // drawn over the pane.
        bottomPadding.setSize(commonGroup.getWidth(), takeButtonGroup.getHeight());
        commonGroup.addActor(bottomPadding);
    }

    private void createBackground(TextureAtlas atlas) {
        //Background
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xC54343FF));
        background.setFillParent(true);
        addActor(background);

        //Image
        Image resourceImage = new Image(atlas.findRegion("resource_take_big_icon"));
        // Sized at 120×120 design units and pinned to the top-right corner, under the scroll pane
        // added later.
        scaleHelper.setSize(resourceImage, 120, 120);

        resourceImage.setPosition(getWidth(), getHeight(), Align.topRight);
        addActor(resourceImage);
    }

    private void createContainers() {
        commonGroup = new VerticalGroup();
        commonGroup.align(Align.top);

        donateGroup = new VerticalGroup();

        scrollPane = new ScrollPane(commonGroup);
        // The pane fills the sheet; its top-aligned column holds the header, the donations and the
        // bottom padding.
        scrollPane.setSize(getWidth(), getHeight());

        addActor(scrollPane);
    }

    private void createHeader() {
        Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance()
                        .getResourceManager()
                        .getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE
        );

        headerGroup = new Group();
        // The header area is as wide as the rows and 86 units tall; the label wraps at 180 units
        // and starts 16 units below its top.
        headerGroup.setSize(getWidth() - scaleHelper.scale(64), scaleHelper.scale(86));

        header = new Label(l10nHelper.get("CLANS_RESOURCES_ALERT_TITLE"), labelStyle);
        header.setFontScale(scaleHelper.scaleFont(18f));
        header.pack();
        header.setAlignment(Align.topLeft);
        header.setWidth(scaleHelper.scale(180));
        header.setWrap(true);
        header.setPosition(0, headerGroup.getHeight() - scaleHelper.scale(16),
                Align.topLeft);

        headerGroup.addActor(header);
    }

    private void createTakeButton(TextureAtlas atlas) {
        NinePatch ninePatch = atlas.createPatch("rounded_red_shadow_btn");
        // E.g. if scale(1f) returns 2 and getScale returns 1.5, the patch borders are scaled by
        // about 1.33.
        float ninePatchScale = scaleHelper.scale(1f) / scaleHelper.getScale();

        ninePatch.scale(ninePatchScale, ninePatchScale);

        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);

        BitmapFont btnTextFont = ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
                ninePatchDrawable,
                null,
                null,
                btnTextFont
        );
        TextButton takeButton = new TextButton(
                l10nHelper.get("CLANS_LEAGUE_TAKE_REWARD_BUTTON"),
                textButtonStyle
        );

        takeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The press is ignored inside onTakeButtonPressed if taking has already started.
                onTakeButtonPressed();
            }
        });

        Label label = takeButton.getLabel();
        label.setFontScale(scaleHelper.scaleFont(12f));
        label.pack();

        takeButtonGroup = new Group();
        // An 84-unit bar across the sheet bottom, added after the scroll pane so it covers the end
        // of the list.
        takeButtonGroup.setSize(getWidth(), scaleHelper.scale(84));
        addActor(takeButtonGroup);

        scaleHelper.setSize(takeButton, 120, 62);

        // The 120×62 button and the footer label below are both centred 10 units above the bar's
        // bottom.
        takeButton.setPosition(takeButtonGroup.getWidth() / 2, scaleHelper.scale(10),
                Align.bottom);

        takeButtonGroup.addActor(takeButton);

        Label.LabelStyle footerLabelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500),
                Color.WHITE
        );

        // The footer shows the forget interval in total hours; e.g. a 48-hour interval prints 48.
        Label footerLabel = new Label(l10nHelper.format(
                "CLANS_TAKE_RESOURCE_SHEET_FOOTER",
                DateUtils.diffFromZero(warehouseManager.getState().getForgetDonationInterval()).totalHours
        ), footerLabelStyle);
        footerLabel.setFontScale(scaleHelper.scaleFont(12f));
        footerLabel.pack();
        // The text is centred within the bar width minus 32 scaled units.
        footerLabel.setWidth(takeButtonGroup.getWidth() - scaleHelper.scale(32));
        footerLabel.setPosition(takeButtonGroup.getWidth() / 2, scaleHelper.scale(10), Align.bottom);
        footerLabel.setAlignment(Align.center);
        footerLabel.setColor(COLOR_FOOTER_LABEL);
        takeButtonGroup.addActor(footerLabel);
    }
}
