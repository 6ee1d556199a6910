/*
 * Builds a fixed-size banner that leads to other games. A card group centered inside a taller
 * banner holds a light background, a dark overlay with a corner mark and two localized labels in a
 * right-hand column, and a logo image is laid over the card's left side. fullUpdateViews follows
 * the banner's active flag by showing the overlay, swapping label colors and switching the logo
 * between two atlas regions. A tap on the card notifies the controller and opens the other-games
 * sheet, and if the header text is too long, construction widens the banner and card to fit.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

class BlackBearsBannerViewController extends BannerViewController {

    private static final float HEIGHT = 116;
    private static final float INFO_HEIGHT = 82;
    private static final float WIDTH = 170;
    private static final float INFO_WIDTH = 170;

    private static final Color DESC_ACTIVE_COLOR = new Color(0xEBD677FF);
    private static final Color DESC_INACTIVE_COLOR = new Color(0x8D2108FF);
    private static final Color HEADER_ACTIVE_COLOR = new Color(0xFFFFFFFF);
    private static final Color HEADER_INACTIVE_COLOR = new Color(0x382E28FF);

    private Image logo;
    private Group infoGroup;
    private Group activeBgGroup;

    private Label topLabel;
    private Label bottomLabel;

    private Drawable logoActiveDrawable;
    private Drawable logoInactiveDrawable;

    /**
     * The size must be set before createViews, which centers the card and sizes the logo from it;
     * fullUpdateViews comes last so the labels, overlay and logo drawables it uses already exist.
     */
    BlackBearsBannerViewController(BannerController controller) {
        super(controller);

        ClansCore clansCore = ClansCore.getInstance();

        IScaleHelper scaleHelper = clansCore.getScaleHelper();
        IL10nHelper l10nHelper = clansCore.getL10nHelper();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(scaleHelper, l10nHelper);

        fullUpdateViews();
    }

    @Override
    protected void onBannerActiveChanged(boolean active) {
        super.onBannerActiveChanged(active);

        fullUpdateViews();
    }

    /**
     * The controller is told of the selection before the sheet is shown.
     */
    private void onClick() {
        getBannerController().onBannerSelected();
        ClansCore.getInstance().getSheetManager().showOtherGames();
    }

    /**
     * Reads the flag from the banner itself, so the constructor can call it without any listener
     * event.
     */
    private void fullUpdateViews() {
        Banner banner = getBannerController().getBanner();
        final boolean active = banner.isActive();

        activeBgGroup.setVisible(active);
        topLabel.setColor(active ? HEADER_ACTIVE_COLOR : HEADER_INACTIVE_COLOR);
        bottomLabel.setColor(active ? DESC_ACTIVE_COLOR : DESC_INACTIVE_COLOR);
        logo.setDrawable(active ? logoActiveDrawable : logoInactiveDrawable);
    }

    private void createViews(IScaleHelper helper, IL10nHelper l10nHelper) {
        TextureAtlas defaultAtlas = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();


        createInfoGroup(helper, l10nHelper, defaultAtlas);

        // The logo is added after the card, so it draws on top of the card.
        createLogo(defaultAtlas, helper);

        // Packing resets the label's width from the fixed 59 units to its text width and keeps its
        // x, so the check below tests where the full text ends. At scale 1 the label starts at 170
        // - 15 - 59 = 96, and text 70 units wide ends at 166, which reaches 165, so the banner and
        // card become 171 wide.
        topLabel.pack();

        // Widen the banner when the header text reaches the right edge
        if (topLabel.getX(Align.right) >= infoGroup.getWidth() - helper.scale(5)) {
            setWidth(topLabel.getX(Align.right) + helper.scale(5));
            infoGroup.setWidth(getWidth());
        }
    }

    private void createInfoGroup(IScaleHelper helper, IL10nHelper l10nHelper, TextureAtlas defaultAtlas) {
        infoGroup = new Group();
        helper.setSize(infoGroup, INFO_WIDTH, INFO_HEIGHT);
        infoGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(infoGroup);

        Texture white = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .white();

        // Light base background that fills the card; the active overlay added next covers it when
        // shown.
        Image activeBg = new Image(white);
        activeBg.setColor(new Color(0xEBD677FF));
        activeBg.setFillParent(true);
        infoGroup.addActor(activeBg);

        createActiveBg(white, helper, defaultAtlas);

        createInfoLabels(helper, l10nHelper);

        infoGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onClick();
            }
        });
    }

    private void createActiveBg(Texture white, IScaleHelper helper, TextureAtlas defaultAtlas) {
        activeBgGroup = new Group();
        activeBgGroup.setSize(infoGroup.getWidth(), infoGroup.getHeight());
        infoGroup.addActor(activeBgGroup);

        Image activeBg = new Image(white);
        activeBg.setColor(new Color(0x8D2109FF));
        activeBg.setFillParent(true);
        activeBgGroup.addActor(activeBg);

        Image activeBgMark = new Image(defaultAtlas.findRegion("ntf_mark"));
        helper.setSize(activeBgMark, 12, 12);
        activeBgMark.setPosition(helper.scale(2), activeBgGroup.getHeight() - helper.scale(2), Align.center);
        activeBgGroup.addActor(activeBgMark);
    }

    private void createInfoLabels(IScaleHelper helper, IL10nHelper l10nHelper) {
        FontManager fontManager =
                ClansCore.getInstance()
                        .getResourceManager()
                        .getFontManager();

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        // Both labels share one style; their colors still differ because fullUpdateViews sets each
        // actor's color, not the style's.
        topLabel = new Label(l10nHelper.get("CLAN_STATISTICS_OTHER_GAMES_BUTTON"), style);
        topLabel.setFontScale(helper.scaleFont(15));
        topLabel.pack();

        topLabel.setAlignment(Align.left);
        topLabel.setWidth(helper.scale(59));
        // Top-right alignment puts the label's right edge 15 units in from the card's right side
        // and its top 8 units below the card's top.
        topLabel.setPosition(infoGroup.getWidth() - helper.scale(15), infoGroup.getHeight() - helper.scale(8), Align.topRight);

        infoGroup.addActor(topLabel);

        bottomLabel = new Label(l10nHelper.get("CLANS_BANNER_GAMES_DESC"), style);
        bottomLabel.setFontScale(helper.scaleFont(18));
        bottomLabel.pack();

        bottomLabel.setAlignment(Align.topLeft);
        bottomLabel.setWidth(helper.scale(59));
        // Hangs 4 units below the top label's bottom edge, with the same right inset.
        bottomLabel.setPosition(infoGroup.getWidth() - helper.scale(15), topLabel.getY() - helper.scale(4), Align.topRight);

        infoGroup.addActor(bottomLabel);
    }

    private void createLogo(TextureAtlas defaultAtlas, IScaleHelper helper) {
        logo = new Image();
        // The logo is as tall as the whole banner rather than the card, so it reaches past the
        // card above and below; it starts 9 units from the left.
        logo.setSize(helper.scale(82), getHeight());
        logo.setPosition(helper.scale(9), getHeight() / 2, Align.left);
        // Touch is disabled so taps on the logo where it covers the card fall through to the
        // card's click listener.
        logo.setTouchable(Touchable.disabled);
        addActor(logo);

        // Both drawables are built up front, so fullUpdateViews only swaps between them.
        logoInactiveDrawable = new TextureRegionDrawable(defaultAtlas.findRegion("blck_brs_logo_inactive"));
        logoActiveDrawable = new TextureRegionDrawable(defaultAtlas.findRegion("blck_brs_logo_active"));
    }
}
