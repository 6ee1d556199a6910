/*
 * Shows a side sheet with a scroll pane holding a header, a row of two tabs (resources and parts)
 * and one RequestItemController row per item from the game connector. Checking a tab rebuilds the
 * rows: resources are filtered by isResourceAvailable, while parts are listed unfiltered and the
 * tab is disabled behind a lock icon when parts are unavailable. A tap on a row's button goes to
 * the warehouse manager. processingRequest keeps a second request from starting while one is
 * pending, and the loader stays registered until either callback runs. Construction order matters:
 * the scroll pane must exist first, because the header and the tab row are added into its vertical
 * group.
 */
package com.torromex.clanplatform.ui.controller.sheets.resourceRequest;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RequestResourcesSheet extends SheetController implements ISafeAreaSlave {
    
    private static final float WIDTH = 280;
    private static final Color HEADER_COLOR = new Color(0xEBD677FF);
    
    private Label headerLabel;
    private ScrollPane scrollPane;
    private VerticalGroup verticalGroup;
    
    /**
     * Set while a warehouse request is pending; further taps are ignored until either callback
     * clears it.
     */
    boolean processingRequest = false;
    
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    
    /**
     * Holds the rows added by showResources and showParts, so resetView can remove them while the
     * header and tab row stay.
     */
    private List<Actor> items;
    
    public RequestResourcesSheet(SheetContainerController host) {
        super(host);
        this.items = new LinkedList<>();
        this.scaleHelper = ClansCore.getInstance().getScaleHelper();
        this.l10nHelper = ClansCore.getInstance().getL10nHelper();
        // Width is scaled and height comes from the host; createViews sizes the scroll pane and
        // the rows from these values, so they must be set first.
        setSize(scaleHelper.scale(WIDTH), host.getHeight());
        createViews();
    }
    
    @Override
    public void applySafeArea(SafeArea safeArea) {
        // The insets become padding inside the scrolled group, so the first and last rows clear
        // them when the list is scrolled to either end.
        verticalGroup.padTop(safeArea.top);
        verticalGroup.padBottom(safeArea.bottom);
    }
    
    @Override
    protected void updateView() {
        // A refresh lists the resource rows whichever tab is checked.
        showResources();
    }
    
    private void showResources() {
        resetView();
        GameConnector gameConnector = ClansCore.getInstance().getGameConnector();
        // ofNullable turns a null list into an empty stream, so no rows are added; resources
        // rejected by isResourceAvailable are skipped.
        Iterator<? extends Resource> iterator = Stream.ofNullable(gameConnector.getResourcesList())
                .filter(gameConnector::isResourceAvailable).iterator();
        final TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper().getDefaultAtlas();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            // This may be null; setResourceInfo then shows zero.
            BigDecimal amount = gameConnector.getRequestingAmountOfResource(r.id);
            // Each row is as wide as the sheet and reports requests back to onResourceRequested.
            RequestItemController controller = new RequestItemController(
                    getWidth(), atlas, this::onResourceRequested);
            controller.setResourceInfo(r, amount);
            verticalGroup.addActor(controller);
            items.add(controller);
        }
    }
    
    private void showParts() {
        resetView();
        GameConnector gameConnector = ClansCore.getInstance().getGameConnector();
        // Unlike showResources, there is no availability filter here, and amounts come from
        // getRequestingAmountOfPart.
        Iterator<? extends Resource> iterator = Stream.ofNullable(gameConnector.getPartsList()).iterator();
        final TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper().getDefaultAtlas();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            BigDecimal amount = gameConnector.getRequestingAmountOfPart(r.id);
            RequestItemController controller = new RequestItemController(
                    getWidth(), atlas, this::onResourceRequested);
            controller.setResourceInfo(r, amount);
            verticalGroup.addActor(controller);
            items.add(controller);
        }
    }
    
    /**
     * Only the rows in items are removed; the header and tab row are never added to items, so they
     * stay.
     */
    private void resetView() {
        for (Actor a : items) {
            verticalGroup.removeActor(a);
        }
    }
    
    /**
     * The loader requester is added before the call and removed in both callbacks. Only the first
     * callback closes the sheet; the second just clears the flag, so the user can tap again.
     */
    private void onResourceRequested(Resource resource, BigDecimal amount) {
        if (processingRequest) {
            return;
        }
        processingRequest = true;
        final ClansCore core = ClansCore.getInstance();
        core.getLoaderManager().addRequester(this);
        core.getWarehouseManager().requestResource(resource, amount, () -> {
            core.getLoaderManager().removeRequester(this);
            processingRequest = false;
            closeRequest();
        }, () -> {
            core.getLoaderManager().removeRequester(this);
            processingRequest = false;
        });
    }
    
    private void createViews() {
        
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager()
                .getHelperProvider().getTextureHelper();
        // A full-size tinted background, added before the scroll pane so it is drawn beneath it.
        Image bg = new Image(textureHelper.white());
        bg.setColor(new Color(0x786656FF));
        bg.setFillParent(true);
        addActor(bg);
        
        // createScrollPane builds verticalGroup, which the header and tabs are added to; the
        // header goes in first, so it sits above the tab row.
        createScrollPane();
        createHeaderLabel();
        createTabs();
        
    }
    
    private void createTabs() {
        Group r = new Group();
        // The tab row is scale(72) high; each tab is placed with its top-left corner scale(16)
        // below the row's top.
        r.setSize(getWidth(), scaleHelper.scale(72));
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager()
                .getHelperProvider().getTextureHelper();
        final Color inactiveColor = new Color(0x382E28FF);
        final Color activeColor = new Color(0xEBD677FF);
        final FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();
        final Button resButton = new Button(
                new TextureRegionDrawable(new TextureRegion(textureHelper.white())).tint(new Color(0xFFFFFF00)));
        final Label resourcesLabel = new Label(l10nHelper.get("CLAN_DONATION_RESOURCES"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), activeColor.cpy()));
        resourcesLabel.setFontScale(scaleHelper.scaleFont(12));
        resourcesLabel.pack();
        scaleHelper.setActorScaledHeight(resButton, 26);
        // The button is as wide as the packed label, so the underline below it spans exactly the
        // text.
        resButton.setWidth(resourcesLabel.getWidth());
        Cell<Label> cl = resButton.add(resourcesLabel);
        cl.row();
        final Image leftUnderline = new Image(textureHelper.white());
        leftUnderline.setColor(new Color(0xEBD677FF));
        leftUnderline.setSize(resButton.getWidth(), scaleHelper.scale(2));
        Cell<Image> ul = resButton.add(leftUnderline);
        // The underline cell fills the button's width but is capped at scale(2) high.
        ul.fill().expand().maxHeight(scaleHelper.scale(2));
        resButton.center();
        resButton.setPosition(scaleHelper.scale(32), r.getHeight() - scaleHelper.scale(16), Align.topLeft);
        r.addActor(resButton);
        resButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Grouped buttons uncheck each other, so checking one tab fires the other tab's
                // listener too, which hides its underline and dims its label.
                if (resButton.isChecked()) {
                    leftUnderline.getColor().a = 1;
                    // Each tab label was given its own LabelStyle, so recoloring one doesn't
                    // affect the other.
                    resourcesLabel.getStyle().fontColor = activeColor.cpy();
                    showResources();
                } else {
                    leftUnderline.getColor().a = 0;
                    resourcesLabel.getStyle().fontColor = inactiveColor.cpy();
                }
            }
        });

        // Used only when parts are unavailable, shown before the parts label.
        final Image lockIcon = new Image(textureHelper.getDefaultAtlas().findRegion("lock_icon"));
        lockIcon.setColor(inactiveColor);
        scaleHelper.setSize(lockIcon, 8, 12);
        
        final Button partsButton = new Button(new TextureRegionDrawable(new TextureRegion(textureHelper.white()))
                .tint(new Color(0xFFFFFF00)));
        final Label partsLabel = new Label(l10nHelper.get("CLAN_DONATION_PARTS"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), inactiveColor.cpy()));
        partsLabel.setFontScale(scaleHelper.scaleFont(12));
        partsLabel.pack();
        scaleHelper.setActorScaledHeight(partsButton, 26);
        partsButton.setWidth(partsLabel.getWidth());
    
        // When parts are unavailable, a lock icon is placed before the label with scale(4) of
        // extra spacing, and the button is disabled.
        if (!ClansCore.getInstance().getGameConnector().isPartsAvailable()) {
            partsButton.add(lockIcon)
                    .spaceRight(lockIcon.getWidth() + scaleHelper.scale(4))
                    .minSize(lockIcon.getWidth(), lockIcon.getHeight());
            partsButton.setDisabled(true);
        }
        cl = partsButton.add(partsLabel);
        cl.row();
        
        final Image rightUnderline = new Image(textureHelper.white());
        rightUnderline.setColor(new Color(0xEBD677FF));
        rightUnderline.setSize(partsButton.getWidth(), scaleHelper.scale(2));
        ul = partsButton.add(rightUnderline);
        ul.fill().expand().maxHeight(scaleHelper.scale(2));
        partsButton.center();
        partsButton.setPosition(resButton.getRight() + scaleHelper.scale(16), r.getHeight() - scaleHelper.scale(16),
                Align.topLeft);
        r.addActor(partsButton);
        // The parts underline starts hidden because the resources tab is the one checked at start.
        rightUnderline.getColor().a = 0;
        partsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Any change event that arrives while the tab is disabled is ignored.
                if (partsButton.isDisabled()) {
                    return;
                }
                if (partsButton.isChecked()) {
                    rightUnderline.getColor().a = 1;
                    partsLabel.getStyle().fontColor = activeColor.cpy();
                    showParts();
                } else {
                    rightUnderline.getColor().a = 0;
                    partsLabel.getStyle().fontColor = inactiveColor.cpy();
                }
            }
        });
        // Grouping the two tabs allows only one to be checked at a time.
        ButtonGroup<Button> bg = new ButtonGroup<>();
        bg.add(resButton, partsButton);
        // The tab row is added before the check, which fires the listener and fills the first list
        // below it.
        verticalGroup.addActor(r);
        resButton.setChecked(true);
    }
    
    private void createHeaderLabel() {
        final Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager()
                        .get(FontManager.Font.MuseoSansCyrl_900), HEADER_COLOR);
        headerLabel = new Label(l10nHelper.get("CLANS_RESOURCE_REQUEST_HEADER"), labelStyle);
        headerLabel.setFontScale(scaleHelper.scaleFont(18));
        headerLabel.pack();
        // Wrap is turned on after pack; the width is then fixed at scale(180) and the height taken
        // from the preferred height of the wrapped lines.
        headerLabel.setWrap(true);
        headerLabel.setWidth(scaleHelper.scale(180));
        headerLabel.setHeight(headerLabel.getPrefHeight());
        
        Group r = new Group();
        // The header row is scale(22) taller than the label, and the label is left-anchored at x
        // scale(32) on the row's vertical center.
        r.setSize(getWidth(), headerLabel.getHeight() + scaleHelper.scale(22));
        headerLabel.setPosition(scaleHelper.scale(32), r.getHeight() / 2, Align.left);
        r.addActor(headerLabel);
        verticalGroup.addActor(r);
    }
    
    private void createScrollPane() {
        scrollPane = new ScrollPane(null);
        // Horizontal scrolling is off and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(getWidth(), getHeight());
        addActor(scrollPane);
        
        verticalGroup = new VerticalGroup();
        verticalGroup.setWidth(scrollPane.getWidth());
        // Negative spacing overlaps neighbouring rows by scale(2); at scale 1, two 78-high rows
        // take 154 instead of 156.
        verticalGroup.space(scaleHelper.scale(-2));
        scrollPane.setActor(verticalGroup);
    }
}
