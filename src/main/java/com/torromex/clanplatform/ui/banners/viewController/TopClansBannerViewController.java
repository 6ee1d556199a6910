/*
 * Builds the top-clans banner, which switches between two overlaid views inside one clickable root
 * strip depending on whether the banner is active. createViews builds the root group, a
 * background, the inactive view (title, clan country and world places, flag) and the active view
 * (no-clan header and title), widening groups whose labels overflow. updateViews shows exactly one
 * view and, when inactive, fills the place labels from the player's clan; it runs after
 * construction and on each change of the active flag. A click marks the banner selected and opens
 * the clan list sheet.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.view.common.CountryFlag;

import java.util.Locale;

class TopClansBannerViewController extends BannerViewController {

    private final static float WIDTH = 152;
    private final static float HEIGHT = 116;

    /**
     * Height of the clickable root strip, centred inside the taller banner; its width starts as
     * the banner's width.
     */
    private final static float ROOT_HEIGHT = 82;

    /**
     * The trailing space separates the place number from the flag or the in-world label placed
     * right after it.
     */
    private final static String PLACE_TEMPLATE = "#%s ";
    private final static String UNKNOWN_PLACE_SIGN = "?";

    private final static Color COLOR_BACKGROUND = new Color(0xEBD677FF);
    private final static Color COLOR_BACKGROUND_INACTIVE = new Color(0xF6E494FF);

    private final static Color COLOR_HEADER = new Color(0x8D2108FF);
    private final static Color COLOR_DESC = new Color(0x382E28FF);

    private Group rootGroup;
    private Group activeGroup;
    private Group inactiveGroup;
    private Label positionCountryLabel;
    private Label positionWorldLabel;
    private Label inWorldLabel;

    private Image inactiveBg;

    private CountryFlag countryFlag;

    TopClansBannerViewController(BannerController bannerController) {
        super(bannerController);

        ClansCore core = ClansCore.getInstance();
        IL10nHelper l10nHelper = core.getL10nHelper();
        IScaleHelper scaleHelper = core.getScaleHelper();
        TextureAtlas atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        // Must run before createViews, whose root group takes its width and centre from this size.
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(l10nHelper, scaleHelper, atlas);
        updateViews();
    }

    private void onClick(){
        getBannerController().onBannerSelected();
        ClansCore.getInstance().getSheetManager().showClanList();
    }

    @Override
    protected void onBannerActiveChanged(boolean isActive) {
        updateViews();
    }

    private void updateViews(){
        // Both groups lie on top of each other in the root group, so exactly one of them is made
        // visible.
        if(getBannerController().getBanner().isActive()) {
            inactiveGroup.setVisible(false);
            activeGroup.setVisible(true);
        } else {
            inactiveGroup.setVisible(true);
            activeGroup.setVisible(false);

            Clan clan =  ClansCore.getInstance().getRequestsManager().getPlayer().getClan();

            // Places of zero or below are shown as unknown: a local place of 0 gives "#? ", while
            // 15 gives "#15 ".
            String placeCountry = clan.getLocalPlace() > 0 ? String.valueOf(clan.getLocalPlace()) : UNKNOWN_PLACE_SIGN;
            String placeWorld = clan.getWorldPlace() > 0 ? String.valueOf(clan.getWorldPlace()) : UNKNOWN_PLACE_SIGN;

            positionCountryLabel.setText(String.format(Locale.ENGLISH, PLACE_TEMPLATE, placeCountry));
            // Packing after the new text resizes the label, so the flag placed next lands at the
            // label's new right edge and not at the width of the previous text.
            positionCountryLabel.pack();

            countryFlag.setCountry(clan.getCountry());
            countryFlag.setPosition(positionCountryLabel.getX(Align.right),
                    positionCountryLabel.getY(Align.center), Align.left);

            positionWorldLabel.setText(String.format(Locale.ENGLISH, PLACE_TEMPLATE, placeWorld));
            positionWorldLabel.pack();

            // The in-world text follows the world place at the same bottom y, so it moves right as
            // the number gets longer.
            inWorldLabel.setPosition(positionWorldLabel.getX(Align.right),
                    positionWorldLabel.getY());
        }
    }

    private void createViews(IL10nHelper l10nHelper, IScaleHelper scaleHelper, TextureAtlas textureAtlas) {
        createRootGroup(scaleHelper);
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        Texture white = textureHelper.white();

        // The background is added first so it is drawn behind both state views, and the inactive
        // views come before the active ones so the active group takes the root's width after any
        // widening.
        createBackground(white);
        createInactiveStateViews(white, l10nHelper, scaleHelper);
        createActiveStateViews(l10nHelper, scaleHelper);

    }

    private void createRootGroup(IScaleHelper scaleHelper) {
        rootGroup = new Group();
        // The root takes the banner's full width and a scaled height of 82; at scale 1, centring
        // it in the 116-high banner leaves 17 units above and below.
        rootGroup.setSize(getWidth(), scaleHelper.scale(ROOT_HEIGHT));
        rootGroup.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(rootGroup);

        // The listener is on the root group, so clicks in the banner's margins outside the root
        // strip do not reach onClick.
        rootGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });
    }

    private void createBackground(Texture white) {
        Image bg = new Image(white);
        bg.setFillParent(true);
        bg.setColor(COLOR_BACKGROUND);
        rootGroup.addActor(bg);
    }

    private void createInactiveStateViews(Texture white, IL10nHelper l10nHelper, IScaleHelper scaleHelper) {
        inactiveGroup = new Group();
        inactiveGroup.setSize(rootGroup.getWidth(), rootGroup.getHeight());
        rootGroup.addActor(inactiveGroup);

        createInactiveBackground(white, scaleHelper);
        createInactiveLabels(l10nHelper, scaleHelper);
        createFlagImage(scaleHelper);

        // Passes any widening done by createInactiveLabels up to the root group and to the banner
        // itself, so the whole banner grows to fit the title.
        if(inactiveGroup.getWidth() > rootGroup.getWidth()) {
            rootGroup.setWidth(inactiveGroup.getWidth());
            setWidth(rootGroup.getWidth());
        }
    }

    private void createInactiveBackground(Texture white, IScaleHelper scaleHelper) {
        inactiveBg = new Image(white);
        inactiveBg.setColor(COLOR_BACKGROUND_INACTIVE);
        // A strip with a scaled height of 36, anchored by its top-left corner at the group's top,
        // so it runs across the top of the inactive view.
        inactiveBg.setSize(inactiveGroup.getWidth(), scaleHelper.scale(36));
        inactiveBg.setPosition(0, inactiveGroup.getHeight(), Align.topLeft);
        inactiveGroup.addActor(inactiveBg);
    }

    private void createInactiveLabels(IL10nHelper l10nHelper, IScaleHelper scaleHelper) {
        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        Label title = new Label(l10nHelper.get("CLANS_TOP_TITLE"), style);
        title.setFontScale(scaleHelper.scaleFont(18));
        title.pack();
        title.setColor(COLOR_HEADER);
        title.setPosition(inactiveGroup.getWidth()/2, scaleHelper.scale(50), Align.bottom);
        inactiveGroup.addActor(title);

        // Created with no text; updateViews sets and packs it.
        positionCountryLabel = new Label(null, style);
        positionCountryLabel.setFontScale(scaleHelper.scaleFont(12));
        positionCountryLabel.pack();
        positionCountryLabel.setColor(COLOR_DESC);
        positionCountryLabel.setPosition(scaleHelper.scale(12), scaleHelper.scale(26));
        inactiveGroup.addActor(positionCountryLabel);

        positionWorldLabel = new Label(null, style);
        positionWorldLabel.setFontScale(scaleHelper.scaleFont(12));
        positionWorldLabel.pack();
        positionWorldLabel.setColor(COLOR_DESC);
        // Anchored by its top-left corner 4 scaled units below the country label's bottom edge, so
        // the world place sits under the country place.
        positionWorldLabel.setPosition(scaleHelper.scale(12), positionCountryLabel.getY() - scaleHelper.scale(4), Align.topLeft);
        inactiveGroup.addActor(positionWorldLabel);

        Label.LabelStyle styleDesc = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);

        // Not positioned here; updateViews places it after the world place once that label's text
        // is known.
        inWorldLabel = new Label(l10nHelper.get("CLANS_IN_WORLD"), styleDesc);
        inWorldLabel.setFontScale(scaleHelper.scaleFont(12));
        inWorldLabel.pack();
        inWorldLabel.setColor(COLOR_DESC);
        inactiveGroup.addActor(inWorldLabel);

        // Widens the inactive group and its top strip when the title overflows: a title ending at
        // 160 with scale(12) = 12 gives a width of 172.
        if(title.getRight() > inactiveGroup.getWidth()) {
            inactiveGroup.setWidth(title.getRight() + scaleHelper.scale(12));
            inactiveBg.setWidth(inactiveGroup.getWidth());
        }
    }

    private void createFlagImage(IScaleHelper scaleHelper) {
        countryFlag = new CountryFlag();
        inactiveGroup.addActor(countryFlag);
    }

    private void createActiveStateViews(IL10nHelper l10nHelper, IScaleHelper scaleHelper) {
        activeGroup = new Group();
        activeGroup.setSize(rootGroup.getWidth(), rootGroup.getHeight());
        rootGroup.addActor(activeGroup);

        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        Label label = new Label(l10nHelper.get("CLANS_DASHBOARD_BUTTON_NO_CLAN"), style);
        label.setFontScale(scaleHelper.scaleFont(18));
        // Packed first for its size, then limited to the group width less 24 scaled units with
        // wrapping on; it is placed by its top centre 10 scaled units below the group's top.
        label.pack();
        label.setAlignment(Align.left);
        label.setWidth(activeGroup.getWidth() - scaleHelper.scale(24));
        label.setWrap(true);
        label.setColor(COLOR_HEADER);
        label.setPosition(activeGroup.getWidth()/2, activeGroup.getHeight() - scaleHelper.scale(10), Align.top);
        activeGroup.addActor(label);

        Label descLabel = new Label(l10nHelper.get("CLANS_TOP_TITLE"), style);
        descLabel.setFontScale(scaleHelper.scaleFont(12));
        descLabel.pack();
        descLabel.setColor(COLOR_DESC);
        descLabel.setPosition(scaleHelper.scale(14), scaleHelper.scale(8));
        activeGroup.addActor(descLabel);

        // The active view widens in the same way, and a wider active group widens the root strip
        // but not the banner; at scale 1, a description ending at 150 makes the group 162 wide.
        if(descLabel.getRight() > activeGroup.getWidth()) {
            activeGroup.setWidth(descLabel.getRight() + scaleHelper.scale(12));
        }

        if(activeGroup.getWidth() > rootGroup.getWidth()) {
            rootGroup.setWidth(activeGroup.getWidth());
        }

    }
}
