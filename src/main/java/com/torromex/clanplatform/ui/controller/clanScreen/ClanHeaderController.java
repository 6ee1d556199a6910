/*
 * Builds a header bar as a scene2d Group, with scaled height. A close button is pinned to the left
 * edge, a settings button to the right, and a three-cell menu table fills the gap between them.
 * The constructor sizes the group first. createViews then builds both buttons before the menu,
 * because the menu's width is measured from the buttons' facing edges. The chat cell is drawn with
 * its pressed patch and its own tint and has no listener, while the clans and games cells open
 * sheets through the shared ClansCore singleton.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.SettingsButton;
import com.torromex.clanplatform.ui.view.XMarkCloseButton;

public class ClanHeaderController extends Group {

    /**
     * Height in design units, scaled by the constructor; the menu table takes a further 16 scaled
     * units off it.
     */
    private final static int HEIGHT = 54;
    /**
     * Divisor for each menu cell's width, matching the three cells that createMenu builds, so
     * together they span the table.
     */
    private final static int MENU_BUTTONS_COUNT = 3;
    /**
     * Gap between menu cells in design units: subtracted, scaled, from each cell's width and
     * applied as padding of half its value beside the cells.
     */
    private final static int MENU_BUTTON_SPACING = 2;
    /**
     * Tint shared by the chat cell's icon and label.
     */
    private final static Color CHAT_COLOR = new Color(0xebd677ff);
    /**
     * Tint shared by the icon and label of the clans and games cells.
     */
    private final static Color OTHER_COLOR = new Color(0x382e28ff);


    /**
     * The size must be set before createViews, since every child is positioned against getWidth
     * and getHeight; width is used as given, while height is scaled.
     */
    public ClanHeaderController(IScaleHelper scaleHelper, IL10nHelper l10nHelper, float width) {
        super();
        setSize(width, scaleHelper.scale(HEIGHT));
        createViews(scaleHelper, l10nHelper);
    }

    /**
     * Kept as fields because createMenu reads their X edges after both buttons are placed, to size
     * the menu table.
     */
    private XMarkCloseButton closeButton;
    private SettingsButton settingsButton;

    /**
     * Order matters: the menu is created last because it needs both buttons already sized and
     * positioned.
     */
    private void createViews(IScaleHelper scaleHelper, IL10nHelper l10nHelper) {
        createCloseButton(scaleHelper);
        createSettingsButton(scaleHelper);
        createMenu(scaleHelper, l10nHelper);
    }

    private void createCloseButton(IScaleHelper scaleHelper) {
        closeButton = new XMarkCloseButton(new Color(0x4a4646ff));
        scaleHelper.setSize(closeButton, 39f, 38f);
        // Anchored by its left edge at x 0 and vertically centered on half the header height.
        closeButton.setPosition(0f, getHeight() / 2, Align.left);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClose();
            }
        });
        addActor(closeButton);
    }

    /**
     * Empty hook called when the close button is clicked; a subclass can override it to react to
     * the click.
     */
    protected void onClose() {
    }

    private void createSettingsButton(IScaleHelper scaleHelper) {
        settingsButton = new SettingsButton(Color.WHITE);
        scaleHelper.setSize(settingsButton, 39f, 38f);
        // Anchored by its right edge to the header's right edge, so its left edge lands at
        // getWidth minus its scaled width.
        settingsButton.setPosition(getWidth(), getHeight() / 2, Align.right);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });
        addActor(settingsButton);
    }

    /**
     * Example at scale 1 with width 400: close spans 0 to 39 and settings 361 to 400, so the table
     * is 322 wide and 54 - 16 = 38 high, centered at (200, 27) to fill exactly the gap between the
     * buttons.
     */
    private void createMenu(IScaleHelper scaleHelper, IL10nHelper l10nHelper) {
        Table menuTable = new Table();
        menuTable.setSize(
                settingsButton.getX(Align.left) - closeButton.getX(Align.right),
                getHeight() - scaleHelper.scale(16));
        menuTable.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        menuTable.center();
        addActor(menuTable);

        // The atlas and label style are fetched once here and shared by all three cells.
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        Label.LabelStyle labelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        createChatMenuButton(menuTable, scaleHelper, l10nHelper, atlas, labelStyle);

        createClansMenuButton(menuTable, scaleHelper, l10nHelper, atlas, labelStyle);

        createGamesMenuButton(menuTable, scaleHelper, l10nHelper, atlas, labelStyle);
    }

    /**
     * Builds the chat cell with no base patch and no click listener; only the pressed patch sits
     * under its content.
     */
    private void createChatMenuButton(Table menuTable, IScaleHelper scaleHelper, IL10nHelper l10nHelper, TextureAtlas atlas, Label.LabelStyle labelStyle) {
        Group buttonGroup = new Group();
        // Continuing the example, each cell is 322 / 3 - 2, about 105.3 wide, and 38 high.
        buttonGroup.setSize(menuTable.getWidth() / MENU_BUTTONS_COUNT - scaleHelper.scale(MENU_BUTTON_SPACING),
                menuTable.getHeight());

        Image shadowImage = new Image(atlas.createPatch("clan_menu_btn_pressed"));
        // The patch is 10 wider and 12 taller than the cell and anchored bottom-center at y -10,
        // so it overhangs 5 on each side, 10 below and 2 above.
        shadowImage.setSize(
                buttonGroup.getWidth() + scaleHelper.scale(10),
                buttonGroup.getHeight() + scaleHelper.scale(12));
        shadowImage.setPosition(
                buttonGroup.getWidth() / 2,
                scaleHelper.scale(-10),
                Align.bottom);
        buttonGroup.addActor(shadowImage);

        // Holds the icon and label together so the pair can be centered in the cell as one unit.
        Group contentGroup = new Group();

        Image iconImage = new Image(atlas.findRegion("head_chat_icon"));
        iconImage.setColor(CHAT_COLOR);
        scaleHelper.setSize(iconImage, 12f, 12f);
        contentGroup.addActor(iconImage);

        buttonGroup.addActor(contentGroup);

        Label nameLabel = new Label(
                l10nHelper.get("CLANS_PROFILE_CHAT_BUTTON"),
                labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12f));
        // pack sizes the label to its scaled text, so getX(Align.right) below reflects the real
        // text width.
        nameLabel.pack();
        // Places the label 3 scaled units right of the icon, with its vertical center on the
        // icon's center.
        nameLabel.setPosition(
                iconImage.getX(Align.right) + scaleHelper.scale(3),
                iconImage.getY(Align.center),
                Align.left);
        nameLabel.setColor(CHAT_COLOR);
        contentGroup.addActor(nameLabel);

        // The width runs from the icon's left edge at 0 to the label's right edge. For example, a
        // 12 icon, a 3 gap and a 40-wide label give 55, which is then centered in a 105.3 cell at
        // x about 25.2.
        contentGroup.setSize(
                nameLabel.getX(Align.right),
                iconImage.getHeight());
        contentGroup.setPosition(
                buttonGroup.getWidth() / 2,
                buttonGroup.getHeight() / 2,
                Align.center);

        // Chat is the first cell, so it gets only right padding of half the spacing, 1 scaled
        // unit.
        menuTable.add(buttonGroup).padRight(scaleHelper.scale((float) MENU_BUTTON_SPACING / 2)).expand();
    }

    private void createClansMenuButton(Table menuTable, IScaleHelper scaleHelper, IL10nHelper l10nHelper, TextureAtlas atlas, Label.LabelStyle labelStyle) {
        Group buttonGroup = new Group();
        buttonGroup.setSize(menuTable.getWidth() / MENU_BUTTONS_COUNT - scaleHelper.scale(MENU_BUTTON_SPACING),
                menuTable.getHeight());

        // The clans and games cells stack a shadow patch, then a base patch with the same bounds,
        // then their content group, which draws on top.
        Image shadowImage = new Image(atlas.createPatch("clan_menu_btn_sh"));
        shadowImage.setSize(
                buttonGroup.getWidth() + scaleHelper.scale(10),
                buttonGroup.getHeight() + scaleHelper.scale(12));
        shadowImage.setPosition(
                buttonGroup.getWidth() / 2,
                scaleHelper.scale(-10),
                Align.bottom);
        buttonGroup.addActor(shadowImage);

        Image contentImage = new Image(atlas.createPatch("clan_menu_btn"));
        contentImage.setSize(
                shadowImage.getWidth(),
                shadowImage.getHeight());
        contentImage.setPosition(
                shadowImage.getX(),
                shadowImage.getY());
        buttonGroup.addActor(contentImage);

        Group contentGroup = new Group();

        Image iconImage = new Image(atlas.findRegion("head_clans_icon"));
        iconImage.setColor(OTHER_COLOR);
        scaleHelper.setSize(iconImage, 12f, 12f);
        contentGroup.addActor(iconImage);

        buttonGroup.addActor(contentGroup);

        Label nameLabel = new Label(
                l10nHelper.get("CLANS_CLANS"),
                labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12f));
        nameLabel.pack();
        nameLabel.setPosition(
                iconImage.getX(Align.right) + scaleHelper.scale(3),
                iconImage.getY(Align.center),
                Align.left);
        nameLabel.setColor(OTHER_COLOR);
        contentGroup.addActor(nameLabel);

        contentGroup.setSize(
                nameLabel.getX(Align.right),
                iconImage.getHeight());
        contentGroup.setPosition(
                buttonGroup.getWidth() / 2,
                buttonGroup.getHeight() / 2,
                Align.center);

        // Middle cell, padded by half the spacing on both sides.
        menuTable.add(buttonGroup)
                .padLeft(scaleHelper.scale((float) MENU_BUTTON_SPACING / 2))
                .padRight(scaleHelper.scale((float) MENU_BUTTON_SPACING / 2))
                .expand();

        // The listener sits on the whole cell group, so a click anywhere inside its bounds opens
        // the clan list sheet.
        buttonGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showClanList();
            }
        });
    }

    private void createGamesMenuButton(Table menuTable, IScaleHelper scaleHelper, IL10nHelper l10nHelper, TextureAtlas atlas, Label.LabelStyle labelStyle) {
        Group buttonGroup = new Group();
        buttonGroup.setSize(menuTable.getWidth() / MENU_BUTTONS_COUNT - scaleHelper.scale(MENU_BUTTON_SPACING),
                menuTable.getHeight());

        Image shadowImage = new Image(atlas.createPatch("clan_menu_btn_sh"));
        shadowImage.setSize(
                buttonGroup.getWidth() + scaleHelper.scale(10),
                buttonGroup.getHeight() + scaleHelper.scale(12));
        shadowImage.setPosition(
                buttonGroup.getWidth() / 2,
                scaleHelper.scale(-10),
                Align.bottom);
        buttonGroup.addActor(shadowImage);

        Image contentImage = new Image(atlas.createPatch("clan_menu_btn"));
        contentImage.setSize(
                shadowImage.getWidth(),
                shadowImage.getHeight());
        contentImage.setPosition(
                shadowImage.getX(),
                shadowImage.getY());
        buttonGroup.addActor(contentImage);

        Group contentGroup = new Group();

        Image iconImage = new Image(atlas.findRegion("head_games_icon"));
        iconImage.setColor(OTHER_COLOR);
        scaleHelper.setSize(iconImage, 12f, 12f);
        contentGroup.addActor(iconImage);

        buttonGroup.addActor(contentGroup);

        Label nameLabel = new Label(
                l10nHelper.get("CLANS_GAMES"),
                labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12f));
        nameLabel.pack();
        nameLabel.setPosition(
                iconImage.getX(Align.right) + scaleHelper.scale(3),
                iconImage.getY(Align.center),
                Align.left);
        nameLabel.setColor(OTHER_COLOR);
        contentGroup.addActor(nameLabel);

        contentGroup.setSize(
                nameLabel.getX(Align.right),
                iconImage.getHeight());
        contentGroup.setPosition(
                buttonGroup.getWidth() / 2,
                buttonGroup.getHeight() / 2,
                Align.center);

        // The last cell gets left padding only; MENU_BUTTON_SPACING / 2 is integer division giving
        // 1, passed here without scaling.
        menuTable.add(buttonGroup)
                .padLeft(MENU_BUTTON_SPACING / 2)
                .expand();

        // A click anywhere in the cell opens the other-games sheet.
        buttonGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showOtherGames();
            }
        });
    }

    /**
     * Settings button handler. If the game connector reports it can show the player profile, it
     * shows it itself. Otherwise the profile sheet opens with the player's clan from the requests
     * manager and the current player from the connector.
     */
    private void onClick() {
        if (ClansCore.getInstance().getGameConnector().canShowPlayerProfile()) {
            ClansCore.getInstance().getGameConnector().showPlayerProfile();
        } else {
            Clan clan = ClansCore.getInstance().getRequestsManager().getPlayer().getClan();
            PlayerProfile playerProfile = ClansCore.getInstance().getGameConnector().getCurrentPlayer();
            ClansCore.getInstance().getSheetManager().showPlayer(clan, playerProfile);
        }
    }

}
