/*
 * Tab strip with three toggles, the local country flag, the world region and the recommended list,
 * plus one underline that marks the chosen tab. A click that checks a tab makes its RegionButton
 * emit true. The matching highlight method then moves the underline, unchecks and re-enables the
 * other two tabs, disables touch on the chosen one and runs its callback. Each button is placed
 * from the previous one's right edge, so the create calls must run in their order. The local tab
 * starts checked without running its callback.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.view.common.CountryFlag;

import java.util.Locale;

public class RegionSelector extends Group {
    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;
    private FontManager fontManager;

    /**
     * One callback per tab; any may be null, in which case the highlight only updates the view.
     */
    private Runnable onLocalRegionChoose;
    private Runnable onWorldRegionChoose;
    private Runnable onNewbiesChoose;

    private static final float WIDTH = 216;
    private static final float HEIGHT = 32;

    /**
     * Shared by the underline and the selected label text.
     */
    private static final Color underlineColor = new Color(0x8d2109ff);

    private Image underline;

    private RegionButton localRegionButton;
    private RegionButton worldRegionButton;
    private RegionButton recommendButton;

    public RegionSelector(Runnable localRegion, Runnable worldRegion, Runnable newbies) {
        onLocalRegionChoose = localRegion;
        onWorldRegionChoose = worldRegion;
        onNewbiesChoose = newbies;
        l10nHelper = ClansCore.getInstance().getL10nHelper();
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        // The underline is created first because createLocalRegion sizes and places it.
        createUnderline();
        createLocalRegion();
        createWorldRegion();
        createRecommendButton();

        subscribeButtons();
    }

    /**
     * Only a true emission, meaning a tab has just become checked, selects that tab; false
     * emissions are ignored.
     */
    private void subscribeButtons() {
        this.localRegionButton.getStateChangedEvent().subscribe(x -> {
            if (x) {
                highlightLocal();
            }
        });

        this.worldRegionButton.getStateChangedEvent().subscribe(x -> {
            if (x) {
                highlightWorld();
            }
        });

        this.recommendButton.getStateChangedEvent().subscribe(x -> {
            if (x) {
                highlightRecommend();
            }
        });
    }

    /**
     * Public so callers can select a tab in code. It runs only this tab's callback, because
     * setChecked on the other buttons does not emit.
     */
    public void highlightLocal() {
        underline.setWidth(localRegionButton.getWidth());
        underline.setPosition(localRegionButton.getX(Align.center), 0, Align.bottom);

        // The chosen tab is made untouchable so another click on it cannot uncheck it.
        localRegionButton.setTouchable(Touchable.disabled);
        worldRegionButton.setTouchable(Touchable.enabled);
        recommendButton.setTouchable(Touchable.enabled);

        worldRegionButton.setChecked(false);
        recommendButton.setChecked(false);

        if (onLocalRegionChoose != null) {
            onLocalRegionChoose.run();
        }
    }

    public void highlightWorld() {
        underline.setWidth(worldRegionButton.getWidth());
        underline.setPosition(worldRegionButton.getX(Align.center), 0, Align.bottom);
        worldRegionButton.setTouchable(Touchable.disabled);
        localRegionButton.setTouchable(Touchable.enabled);
        recommendButton.setTouchable(Touchable.enabled);

        localRegionButton.setChecked(false);
        recommendButton.setChecked(false);

        if (onWorldRegionChoose != null) {
            onWorldRegionChoose.run();
        }
    }

    public void highlightRecommend() {
        underline.setWidth(recommendButton.getWidth());
        underline.setPosition(recommendButton.getX(Align.center), 0, Align.bottom);

        recommendButton.setTouchable(Touchable.disabled);
        worldRegionButton.setTouchable(Touchable.enabled);
        localRegionButton.setTouchable(Touchable.enabled);

        worldRegionButton.setChecked(false);
        localRegionButton.setChecked(false);

        if (onNewbiesChoose != null) {
            onNewbiesChoose.run();
        }
    }

    private void createRecommendButton() {
        String text =  l10nHelper.get("CLANS_TOP_HEADER_RECOMMEND");

        // The base and selected labels share text and size settings and differ only in colour, so
        // the button keeps its size when toggled.
        Label base = new Label(text, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        base.setFontScale(scaleHelper.scaleFont(12));
        base.setEllipsis(true);
        base.setWidth(scaleHelper.scale(108));
        base.pack();

        Label selected = new Label(text, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), underlineColor));
        selected.setFontScale(scaleHelper.scaleFont(12));
        selected.setEllipsis(true);
        selected.setWidth(scaleHelper.scale(108));
        selected.pack();

        recommendButton = new RegionButton(base, selected);
        // Placed 16 units right of the world tab, on its vertical centre.
        recommendButton.setPosition(worldRegionButton.getRight() + scaleHelper.scale(16), worldRegionButton.getY(Align.center), Align.left);
        addActor(recommendButton);
    }

    private void createUnderline() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        underline = new Image(textureHelper.white());
        underline.setColor(underlineColor);
        // Only the height is fixed here; the width and x change each time a tab is highlighted.
        underline.setHeight(scaleHelper.scale(2));

        addActor(underline);
    }

    private void createLocalRegion() {
        Player player = ClansCore.getInstance().getRequestsManager().getPlayer();

        String country;

        // A player in a clan uses the clan's country; a clanless player, or one with no clan
        // object, falls back to the country of the device's default locale.
        if (player.getStatus() != UserStatus.clanless && player.getClan() != null) {
            country = player.getClan().getCountry();
        } else {
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
        }

        // Two flags are built because a RegionButton needs a separate actor for each state; both
        // show the same country.
        CountryFlag base = new CountryFlag(country);
        scaleHelper.setSize(base, 24, 16);

        CountryFlag selected = new CountryFlag(country);
        scaleHelper.setSize(selected, 24, 16);

        localRegionButton = new RegionButton(base, selected);
        // The top-left corner sits 8 units below the selector's top.
        localRegionButton.setPosition(0, getHeight() - scaleHelper.scale(8), Align.topLeft);
        addActor(localRegionButton);

        // The tab is checked directly rather than through highlightLocal, so the local callback
        // does not run during construction, and the underline is placed by hand below to match.
        localRegionButton.setChecked(true);

        underline.setWidth(localRegionButton.getWidth());
        underline.setPosition(localRegionButton.getX(Align.center), 0, Align.bottom);
    }

    private void createWorldRegion() {
        String text =  l10nHelper.get("CLANS_TOP_WORLD_REGION");

        Label base = new Label(text, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        base.setFontScale(scaleHelper.scaleFont(12));
        base.setEllipsis(true);
        base.setWidth(scaleHelper.scale(108));
        base.pack();

        Label selected = new Label(text, new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), underlineColor));
        selected.setFontScale(scaleHelper.scaleFont(12));
        selected.setEllipsis(true);
        selected.setWidth(scaleHelper.scale(108));
        selected.pack();

        worldRegionButton = new RegionButton(base, selected);
        // Placed 16 units right of the flag, on its vertical centre.
        worldRegionButton.setPosition(localRegionButton.getRight() + scaleHelper.scale(16), localRegionButton.getY(Align.center), Align.left);
        addActor(worldRegionButton);
    }
}
