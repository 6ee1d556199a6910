/*
 * Builds the three-tab editing panel for a clan icon: background, symbol and border pages, each a
 * 216 by 162 scaled group holding arrow spinners. Every spinner handler gets a list of colours or
 * atlas regions, the model's current index, a setter on the icon view's editor and a setter on the
 * ClanIcon model, so one control feeds both the preview and the stored index. Arrow skins are
 * built once in the constructor and shared by all pages. The icon-builder texture atlas is looked
 * up again from the shared asset manager wherever a page needs it.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.ArrayIncreaseDecreaseHandler;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.IconHandler;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arrow.ArrowSpinController;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spinemodels.HorizontalWhiteSpinArrowsModel;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spinemodels.VerticalWhiteSpinArrowsModel;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.symbol.SymbolInputController;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.tabcontroller.TabBarController;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.ClanIconView;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.IconViewEditor;

import java.util.List;

class ControllersPagesBuilder {
    private final IScaleHelper scaleHelper;
    private final IL10nHelper l10nHelper;
    /**
     * Shared arrow skins: horizontal arrows change colours or the default symbol, vertical arrows
     * change background and border textures.
     */
    private final HorizontalWhiteSpinArrowsModel horizontalArrows;
    private final VerticalWhiteSpinArrowsModel verticalArrows;

    ControllersPagesBuilder(IScaleHelper scaleHelper, IL10nHelper l10nHelper) {
        this.scaleHelper = scaleHelper;
        this.l10nHelper = l10nHelper;

        // The atlas path depends on the scale helper's folder, so the sheet for that folder must
        // already be loaded in the asset manager, or get fails.
        TextureAtlas atlas = ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getIconBuilderSheetPath(scaleHelper.getFolderName()));
        this.horizontalArrows = new HorizontalWhiteSpinArrowsModel(atlas, scaleHelper);
        this.verticalArrows = new VerticalWhiteSpinArrowsModel(atlas, scaleHelper);
    }

    TabBarController build(
            ClanIcon iconModel,
            ClanIconView iconView,
            SymbolInputController.ClickHandler symbolInputClickHandler) {
        TabBarController tabBarController = new TabBarController(new ControlsTabModel(), scaleHelper);

        // This atlas is only passed to the background page; the symbol and border pages fetch the
        // same atlas again themselves.
        TextureAtlas atlas = ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getIconBuilderSheetPath(scaleHelper.getFolderName()));
        // Background page.
        Group backgroundPage = createPage();
        initBackgroundControllers(backgroundPage, iconModel, iconView, atlas);

        // Icon page.
        Group iconPage = createPage();
        initSymbolControllers(iconPage, symbolInputClickHandler, iconModel, iconView);

        // Border page.
        Group borderPage = createPage();
        initBorderController(borderPage, iconModel, iconView);

        // Tab titles come from localisation keys, so the text shown depends on the current l10n
        // table.
        String bgTitle = l10nHelper.get("CLANS_ICON_BUILDER_BG");
        String iconTitle = l10nHelper.get("CLANS_ICON_BUILDER_ICON");
        String borderTitle = l10nHelper.get("CLANS_ICON_BUILDER_BORDER");

        tabBarController.addTab(bgTitle, backgroundPage);
        tabBarController.addTab(iconTitle, iconPage);
        tabBarController.addTab(borderTitle, borderPage);

        return tabBarController;
    }

    private void initBackgroundControllers(
            Group page, ClanIcon iconModel, ClanIconView iconView, TextureAtlas atlas) {
        // The bound method references below capture this editor instance when they are created.
        IconViewEditor iconEditor = iconView.getEditor();

        SpinIconSetting backgroundSettings = new SpinIconSetting();
        {
            List<Color> backgroundColors = TextureUtils.getBackgroundColors();
            // The stored index becomes the handler's starting index, keeping the spinner in step
            // with the model it writes back to.
            int index = iconModel.getBgColorIndex();

            backgroundSettings.colorHandler = new ArrayIncreaseDecreaseHandler<>(backgroundColors, index,
                    iconEditor::setBackgroundColor, iconModel::setBgColorIndex);
        }

        {
            // findRegions yields atlas regions; the identity map upcasts them to TextureRegion so
            // the list matches the handler's type, and ofNullable turns a missing result into an
            // empty list.
            List<TextureRegion> backgroundTextures = Stream.ofNullable(atlas.findRegions("clan_bg"))
                    .<TextureRegion>map(region -> region).toList();
            int index = iconModel.getBgTextureIndex();

            // This handler drives the vertical arrows in initArrowedPage, while the colour handler
            // drives the horizontal ones.
            backgroundSettings.typeHandler = new ArrayIncreaseDecreaseHandler<>(backgroundTextures, index,
                    iconEditor::setBackgroundTexture, iconModel::setBgTextureIndex);
        }

        initArrowedPage(page, backgroundSettings, iconView);
    }

    private void initSymbolControllers(
            Group page, SymbolInputController.ClickHandler symbolInputClickHandler,
            ClanIcon iconModel, ClanIconView iconView) {
        TextureAtlas atlas = ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getIconBuilderSheetPath(scaleHelper.getFolderName()));

        // The symbol input control sits 20 scaled units from the left and 14 below the page top;
        // its click handler comes from the caller.
        SymbolInputController symbolInputController =
                new SymbolInputController(atlas, scaleHelper, symbolInputClickHandler);
        symbolInputController.setPosition(scaleHelper.scale(20),
                page.getHeight() - symbolInputController.getHeight() - scaleHelper.scale(14));

        // The spinners are added before the input control, so the input control is drawn above
        // them and is hit first where they overlap.
        initSymbolSpins(page, iconModel, iconView, atlas);

        page.addActor(symbolInputController);
    }

    private void initSymbolSpins(Group page, ClanIcon iconModel,
                                 ClanIconView iconView, TextureAtlas atlas) {
        // Collected as an array for IconHandler, unlike the list-based handlers used elsewhere.
        TextureRegion[] symbolRegions = Stream.ofNullable(atlas.findRegions("clan_icon"))
                .toArray(TextureRegion[]::new);

        final float INDENT = scaleHelper.scale(3);
        {
            // Change symbol.
            IconHandler symbolHandler = new IconHandler(iconModel, symbolRegions,
                    (index, item) -> {
                        // On each change the index is stored in the model first, then the chosen
                        // region is shown; the editor is fetched fresh on every call.
                        iconModel.setDefaultSymbolIndex(index);

                        IconViewEditor editor = iconView.getEditor();
                        editor.setDefaultSymbol(item);
                    });
            ArrowSpinController symbolArrows = new ArrowSpinController(horizontalArrows, symbolHandler);
            scaleHelper.setSize(symbolArrows, 64f, 32f);
            // x stays at 0, so this spinner sits at the page's left edge, 56 scaled units up.
            symbolArrows.setY(scaleHelper.scale(56));

            page.addActor(symbolArrows);
        }

        {
            // Change symbol color.
            List<Color> symbolColors = TextureUtils.getBackgroundColors();
            // Symbol colours use the same colour list as the background, so an index means the
            // same colour in both.
            int index = iconModel.getSymbolColorIndex();

            ArrayIncreaseDecreaseHandler<Color> symbolColorsHandler = new ArrayIncreaseDecreaseHandler<>(
                    symbolColors, index, iconView.getEditor()::setSymbolColor, iconModel::setSymbolColorIndex);
            ArrowSpinController symbolColorsArrow =
                    new ArrowSpinController(horizontalArrows, symbolColorsHandler);
            scaleHelper.setSize(symbolColorsArrow, 64f, 32f);
            // Anchored by its top-right corner: 3 scaled units from the right edge and 40 below
            // the top.
            symbolColorsArrow.setPosition(
                    page.getWidth() - INDENT, page.getHeight() - scaleHelper.scale(40),
                    Align.topRight);

            page.addActor(symbolColorsArrow);
        }
    }

    private void initBorderController(Group page, ClanIcon iconModel, ClanIconView iconView) {
        SpinIconSetting borderSettings = new SpinIconSetting();
        {
            List<Color> borderColors = TextureUtils.getClanIconBorderColors();
            int index = iconModel.getBorderColorIndex();

            borderSettings.colorHandler = new ArrayIncreaseDecreaseHandler<>(borderColors, index,
                    iconView.getEditor()::setBorderColor, iconModel::setBorderColorIndex);
        }

        {
            TextureAtlas atlas = ClansCore.getInstance().getAssetManager()
                    .get(TextureUtils.getIconBuilderSheetPath(scaleHelper.getFolderName()));

            List<TextureRegion> borderTextures = Stream.ofNullable(atlas.findRegions("clan_border"))
                    .<TextureRegion>map(region -> region).toList();
            int index = iconModel.getBorderTextureIndex();

            borderSettings.typeHandler = new ArrayIncreaseDecreaseHandler<>(borderTextures, index,
                    iconView.getEditor()::setBorderTexture, iconModel::setBorderTextureIndex);
        }

        initArrowedPage(page, borderSettings, iconView);
    }

    private void initArrowedPage(Group page, SpinIconSetting spinIconSetting, ClanIconView iconView) {
        ArrowSpinController horizontal = new ArrowSpinController(horizontalArrows, spinIconSetting.colorHandler);
        ArrowSpinController vertical = new ArrowSpinController(verticalArrows, spinIconSetting.typeHandler);
        // Sizes are set before positioning because both y calculations below read actor heights.
        scaleHelper.setSize(horizontal, 64f, 32f);
        sizeVerticalSelector(vertical);
        centredOnIconView(page, horizontal, iconView);
        // Lines up the vertical spinner's centre with the horizontal one's, so it must follow
        // centredOnIconView; e.g. y 50 with heights 32 and 64 gives 50 + 16 - 32 = 34.
        vertical.setY(horizontal.getY() + horizontal.getHeight()/2 - vertical.getHeight()/2);
        positionalOnXRightSelectors(page, vertical);
        page.addActor(horizontal);
        page.addActor(vertical);
    }

    private Group createPage() {
        Group page = new Group();
        // Every page is 216 by 162 before scaling, and the positioning code measures from these
        // edges.
        page.setSize(scaleHelper.scale(216), scaleHelper.scale(162));
        return page;
    }

    @SuppressWarnings("SameParameterValue")
    private void centredOnIconView(Actor page, Actor actor, ClanIconView iconView) {
        // Puts the actor's centre 21 scaled units plus the icon view's getCenterOnY below the page
        // top; x is left unchanged.
        actor.setY(page.getHeight() - scaleHelper.scale(21f) - iconView.getCenterOnY() - actor.getHeight()/2);
    }

    private void sizeVerticalSelector(Group vertical) {
        scaleHelper.setSize(vertical, 32f, 64f);
    }

    private void positionalOnXRightSelectors(Group page, Actor vertical) {
        // Right-aligns the actor with a 10 scaled unit margin; unscaled, a 32-wide selector on a
        // 216-wide page lands at x 174.
        vertical.setX(page.getWidth() - vertical.getWidth() - scaleHelper.scale(10));
    }

    /**
     * Pairs the two handlers one page needs; both must be set before initArrowedPage reads them.
     */
    private static class SpinIconSetting {
        ArrayIncreaseDecreaseHandler<Color> colorHandler;
        ArrayIncreaseDecreaseHandler<? extends TextureRegion> typeHandler;
    }
}
