/*
 * Builds a fixed-layout alert card whose text subclasses fill in. A card of fixed height is
 * centered inside a taller banner and layered as a light background and header strip, then a dark
 * overlay with a corner mark, then a header line and two description lines. fullUpdateViews ties
 * the look to the banner's active flag by showing the overlay and swapping label colors, and it
 * runs on construction and on every active-state change. Taps on the card go to the onClick hook,
 * and sizeChanged passes width changes down to the card and up to a WidgetGroup parent.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

class BaseAlertBannerViewController extends BannerViewController {

    /**
     * Whole banner height; the card (ROOT_HEIGHT) is centered in it, so at scale 1 there are (116
     * - 82) / 2 = 17 units of margin above and below.
     */
    private static final float HEIGHT = 116;
    private static final float ROOT_HEIGHT = 82;

    private static final Color HEADER_ACTIVE_COLOR = new Color(0xEBD677FF);
    private static final Color HEADER_INACTIVE_COLOR = new Color(0x8D2108FF);

    private static final Color PLACE_ACTIVE_COLOR = new Color(0xFFFFFFFF);
    private static final Color PLACE_INACTIVE_COLOR = new Color(0x382E28FF);

    private static final Color PRICE_ACTIVE_COLOR = HEADER_ACTIVE_COLOR;
    private static final Color PRICE_INACTIVE_COLOR = PLACE_INACTIVE_COLOR;

    private Image headerBg;

    private Group rootGroup;
    private Group headerGroup;
    private Group descriptionGroup;
    private Group activeBgGroup;

    private Label headerLabel;
    private Label descFirstLine;
    private Label descSecondLine;

    protected final Label getHeaderLabel() {
        return headerLabel;
    }

    protected final Label getDescFirstLine() {
        return descFirstLine;
    }

    protected final Label getDescSecondLine() {
        return descSecondLine;
    }

    /**
     * This group must be sized before createViews, because the card is sized and centered from
     * getWidth and getHeight; fullUpdateViews is overridable and runs here before any subclass
     * fields are assigned.
     */
    BaseAlertBannerViewController(BannerController controller, float width) {
        super(controller);

        ClansCore clansCore = ClansCore.getInstance();

        IScaleHelper scaleHelper = clansCore.getScaleHelper();
        TextureAtlas defaultAtlas = clansCore
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        scaleHelper.setSize(this, width, HEIGHT);

        createViews(scaleHelper, defaultAtlas);

        fullUpdateViews();
    }

    /**
     * Calls the empty base hook, then restyles the labels and overlay from the banner's current
     * flag.
     */
    @Override
    protected void onBannerActiveChanged(boolean active) {
        super.onBannerActiveChanged(active);

        fullUpdateViews();
    }

    /**
     * Empty hook run after the card's ClickListener handles a tap; subclasses override it to
     * react.
     */
    protected void onClick() {

    }

    /**
     * Reads the flag from the banner rather than from a listener argument, so the first call in
     * the constructor works too; when active, the dark overlay covers the light backgrounds and
     * the labels switch to their active colors.
     */
    protected void fullUpdateViews() {
        Banner banner = getBannerController().getBanner();
        final boolean active = banner.isActive();

        activeBgGroup.setVisible(active);
        headerLabel.setColor(active ? HEADER_ACTIVE_COLOR : HEADER_INACTIVE_COLOR);
        descFirstLine.setColor(active ? PLACE_ACTIVE_COLOR : PLACE_INACTIVE_COLOR);
        descSecondLine.setColor(active ? PRICE_ACTIVE_COLOR : PRICE_INACTIVE_COLOR);
    }

    /**
     * The order sets the draw order: backgrounds go into the card before the header and
     * description groups, so the labels stay visible over the active overlay.
     */
    private void createViews(IScaleHelper helper, TextureAtlas defaultAtlas) {
        createRootGroup(helper);
        createBackgrounds(helper, defaultAtlas);
        createHeader(helper);
        createDescription(helper);
    }

    private void createRootGroup(IScaleHelper helper) {
        rootGroup = new Group();
        rootGroup.setSize(getWidth(), helper.scale(ROOT_HEIGHT));
        rootGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(rootGroup);

        // The listener sits on the card and not on this group, so taps in the margins above and
        // below the card do not trigger onClick.
        rootGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onClick();
            }
        });
    }

    private void createBackgrounds(IScaleHelper helper, TextureAtlas defaultAtlas) {
        Texture white = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .white();

        createInactiveBg(white, helper);

        createActiveBg(white, helper, defaultAtlas);
    }

    private void createInactiveBg(Texture white, IScaleHelper helper) {
        Image inactiveBg = new Image(white);
        inactiveBg.setColor(new Color(0xEBD677FF));
        inactiveBg.setFillParent(true);
        rootGroup.addActor(inactiveBg);

        // Header strip 36 scaled units high, pinned to the top of the card; it matches
        // headerGroup's bounds so the header text sits on it.
        headerBg = new Image(white);
        headerBg.setColor(new Color(0xF6E494FF));
        headerBg.setSize(rootGroup.getWidth(), helper.scale(36));
        headerBg.setPosition(0, rootGroup.getHeight(), Align.topLeft);
        rootGroup.addActor(headerBg);
    }

    private void createActiveBg(Texture white, IScaleHelper helper, TextureAtlas defaultAtlas) {
        activeBgGroup = new Group();
        activeBgGroup.setSize(rootGroup.getWidth(), rootGroup.getHeight());
        rootGroup.addActor(activeBgGroup);

        Image activeBg = new Image(white);
        activeBg.setColor(new Color(0x8D2109FF));
        activeBg.setFillParent(true);
        activeBgGroup.addActor(activeBg);

        // Corner mark 12 by 12, centered 2 units in from the card's top-left corner, so at scale 1
        // it spans x -4 to 8 and overhangs the card edge.
        Image activeBgMark = new Image(defaultAtlas.findRegion("ntf_mark"));
        helper.setSize(activeBgMark, 12, 12);
        activeBgMark.setPosition(helper.scale(2), activeBgGroup.getHeight() - helper.scale(2), Align.center);
        activeBgGroup.addActor(activeBgMark);
    }

    private void createHeader(IScaleHelper helper) {
        headerGroup = new Group();
        headerGroup.setSize(rootGroup.getWidth(), helper.scale(36));
        headerGroup.setPosition(0, rootGroup.getHeight(), Align.topLeft);
        rootGroup.addActor(headerGroup);

        createHeaderLabel(helper);
    }

    private void createHeaderLabel(IScaleHelper helper) {
        FontManager fontManager =
                ClansCore.getInstance()
                        .getResourceManager()
                        .getFontManager();

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        // Starts with no text; subclasses set it through getHeaderLabel, and the fixed width with
        // ellipsis cuts off text longer than the header minus its 12-unit left inset.
        headerLabel = new Label(null, style);
        headerLabel.setFontScale(helper.scaleFont(18));
        headerLabel.pack();

        headerLabel.setPosition(helper.scale(12), helper.scale(4));
        headerLabel.setWidth(headerGroup.getWidth() - headerLabel.getX());
        headerLabel.setEllipsis(true);

        headerGroup.addActor(headerLabel);
    }

    private void createDescription(IScaleHelper helper) {
        descriptionGroup = new Group();
        // The description area is the part of the card below the header strip; at scale 1 that is
        // 82 - 36 = 46 units high, starting at the card's bottom.
        descriptionGroup.setSize(rootGroup.getWidth(), rootGroup.getHeight() - headerGroup.getHeight());
        rootGroup.addActor(descriptionGroup);


        createDescriptionLabels(helper);
    }

    private void createDescriptionLabels(IScaleHelper helper) {
        FontManager fontManager =
                ClansCore.getInstance()
                        .getResourceManager()
                        .getFontManager();

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        descFirstLine = new Label(null, style);
        descFirstLine.setFontScale(helper.scaleFont(15));
        descFirstLine.pack();

        // The first line hangs 4 units below the top of the description area; the second line sits
        // 8 units above its bottom.
        descFirstLine.setPosition(helper.scale(12), descriptionGroup.getHeight() - helper.scale(4), Align.topLeft);
        descFirstLine.setWidth(descriptionGroup.getWidth() - descFirstLine.getX());
        descFirstLine.setEllipsis(true);

        descriptionGroup.addActor(descFirstLine);

        style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);
        descSecondLine = new Label(null, style);
        descSecondLine.setFontScale(helper.scaleFont(12));
        descSecondLine.pack();

        descSecondLine.setPosition(helper.scale(12), helper.scale(8), Align.bottomLeft);
        descSecondLine.setWidth(descriptionGroup.getWidth() - descSecondLine.getX());
        descSecondLine.setEllipsis(true);

        descriptionGroup.addActor(descSecondLine);
    }

    /**
     * Also runs while the constructor sizes this group, before the card exists, hence the null
     * check on rootGroup.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        if (rootGroup == null) {
            return;
        }

        final float width = getWidth();

        rootGroup.setWidth(width);
        headerGroup.setWidth(width);

        headerBg.setWidth(width);
        activeBgGroup.setWidth(width);

        // Asks a WidgetGroup parent to lay out again so it takes the new width into account, for
        // example when a subclass widens the banner to fit its header.
        if (getParent() != null && getParent() instanceof WidgetGroup) {
            ((WidgetGroup) getParent()).layout();
        }
    }
}
