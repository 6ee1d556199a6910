/*
 * Builds a full-size alert that shows what a mine box's gift holds and lets the player take it.
 * The constructor sizes the alert to its parent and builds the views once: a dimmed backdrop, a
 * broken-box picture, a header, a value label, a grab button and a close button. updateView reads
 * the MineBox from the alert info and picks one gift kind in a fixed priority order. It adds that
 * kind's icon over the box picture and fills both labels. Both buttons go through closeRequest,
 * which runs the base close and then hands the box to the game manager's acceptBox. Safe-area
 * insets reach the layout through applySafeArea and pack, which move only the close and grab
 * buttons.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.PressListener;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;

import java.util.Locale;
import java.util.Map;

/**
 * Alert layer for a single MineBox gift; as an ISafeAreaSlave it takes screen insets and keeps its
 * corner and bottom buttons inside them.
 */
public class AlertMineBoxController extends AlertController implements ISafeAreaSlave {

    /**
     * Starts as SafeArea.NONE so createViews can place the buttons before any insets arrive;
     * applySafeArea replaces it later.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private final AssetManager assetManager;

    /**
     * The size must be set before createViews, because every placement there reads getWidth or
     * getHeight; for example, the box picture's top edge goes at getHeight() minus scale(124).
     */
    AlertMineBoxController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);
        this.assetManager = assetManager;
        setSize(parent.getWidth(), parent.getHeight());
        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // The insets are stored first because pack reads them; only the close and grab buttons are
        // moved, and the centred content keeps its place.
        this.safeArea = safeArea;
        pack();
    }

    @Override
    protected void updateView() {
        // Keeps the cast box for closeRequest. The chain below checks coins, then crystals, pet
        // parts, collection inventory, minerals, teleport and block removers, and it shows only
        // the first kind that matches. A gift with both coins and crystals therefore shows coins.
        // If no kind matches, no icon is added and both labels keep their current text.
        box = (MineBox) getAlert().alertInfo.get(AlertInfo.mineBox.key);
        Gift gift = box.getGift();
        if (gift.hasCoins())
            showCoins(gift.getCoins());
        else if (gift.hasCrystals())
            showCrystals(gift.getCrystals());
        else if (gift.hasPetParts()) {
            showPetParts(gift.getPetParts());
        }else if (gift.hasCollectionInventory()){
            showInventory(gift.getCollectionParts());
        }else if (gift.hasMinerals()) {
            showMinerals(gift.getMinerals());
        }else if (gift.hasTeleport()) {
            showTeleport(gift.getTeleportDistance());
        }else if (gift.hasBlockRemovers()) {
            showRemovers(gift.getMtgBlockRemovers());
        }
    }

    private void showPetParts(Map<Integer, BBNumber> parts) {
        // Shows only the first entry the map's iterator yields. The map must not be empty, because
        // next() on an empty iterator throws NoSuchElementException.
        Map.Entry<Integer, BBNumber> entry = parts.entrySet().iterator().next();
        int id = entry.getKey();
        BBNumber count = entry.getValue();
        PetPart part = CoreManager.getInstance().getPetManager().getState().getPartById(id);

        Group partIconGroup = new Group();


        final NinePatch backgroundPatch = TextureHelper.createPatch(assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "pet_resource_plate"
        );
        // The same factor goes to both axes, so the plate's corners scale evenly.
        backgroundPatch.scale(
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), ScaleHelper.scale(48)),
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), ScaleHelper.scale(48))
        );

        Group backgroundGroup = new Group();
        ScaleHelper.setSize(backgroundGroup, 80, 80);
        // partIconGroup has no size set, so this centres the plate on its origin. The plate's
        // final spot is set again below, once it sits over the box picture.
        backgroundGroup.setPosition(partIconGroup.getWidth() / 2, partIconGroup.getHeight() / 2, Align.center);
        backgroundGroup.setOrigin(Align.center);
        partIconGroup.addActor(backgroundGroup);

        final Image background = new Image(new NinePatchDrawable(backgroundPatch));
        background.setFillParent(true);
        background.setColor(new Color(0x443A2EFF));
        backgroundGroup.addActor(background);

        final Image qualityCorner = new Image(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "pet_quality_corner"));
        ScaleHelper.setSize(qualityCorner, 32, 32);
        qualityCorner.setColor(part.getQuality().accentColor);
        // Anchors the corner's top-left point to the plate's top-left corner, since y = height is
        // the group's top edge.
        qualityCorner.setPosition(0, backgroundGroup.getHeight(), Align.topLeft);
        backgroundGroup.addActor(qualityCorner);

        // The plate is drawn under the quality corner, so the corner shows over it.
        background.toBack();

        final Image partIcon = new Image(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "pet_part", part.getId()));
        // A 68-unit icon centred on an 80-unit plate leaves a margin of (80 - 68) / 2 = 6 scaled
        // units on each side.
        ScaleHelper.setSize(partIcon, 68, 68);
        partIcon.setPosition(backgroundGroup.getWidth() / 2, backgroundGroup.getHeight() / 2, Align.center);
        backgroundGroup.addActor(partIcon);

        // Centres the plate on the box picture. Adding it to this alert also takes it out of
        // partIconGroup, because scene2d removes an actor from its old parent when it is added to
        // a new one.
        backgroundGroup.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
        addActor(backgroundGroup);

        // The localization key is built from the quality's toString. Upper-casing with
        // Locale.ENGLISH keeps the header the same whatever the device locale, for example the
        // Turkish dotted i.
        header.setText(LocalizationManager.get(String.format("PET_PART_QUALITY_%s", part.getQuality().toString())).toUpperCase(Locale.ENGLISH));
        valueText.setText(CurrencyHelper.getLetterFormattedAmount(count));
    }

    /**
     * Uses the same plate layout as showPetParts, but with a different plate sprite, no quality
     * corner and the collection part's icon.
     */
    private void showInventory(Map<Integer, BBNumber> parts) {
        Map.Entry<Integer, BBNumber> entry = parts.entrySet().iterator().next();
        int id = entry.getKey();
        BBNumber count = entry.getValue();

        InventoryItem part = CoreManager.getInstance().getCollectionsManager().getState().getPartById(id);

        Group partIconGroup = new Group();

        final NinePatch backgroundPatch = TextureHelper.createPatch(assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "rectangle_r8"
        );
        backgroundPatch.scale(
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), ScaleHelper.scale(48)),
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), ScaleHelper.scale(48))
        );

        Group backgroundGroup = new Group();
        ScaleHelper.setSize(backgroundGroup, 80, 80);
        backgroundGroup.setPosition(partIconGroup.getWidth() / 2, partIconGroup.getHeight() / 2, Align.center);
        backgroundGroup.setOrigin(Align.center);
        partIconGroup.addActor(backgroundGroup);

        final Image background = new Image(new NinePatchDrawable(backgroundPatch));
        background.setFillParent(true);
        background.setColor(new Color(0x443A2EFF));
        backgroundGroup.addActor(background);

        final Image partIcon = new Image(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "collection_part", part.getId()));
        ScaleHelper.setSize(partIcon, 68, 68);
        partIcon.setPosition(backgroundGroup.getWidth() / 2, backgroundGroup.getHeight() / 2, Align.center);
        backgroundGroup.addActor(partIcon);

        backgroundGroup.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);

        addActor(backgroundGroup);

        // Every space in the part name becomes a line break, so each word gets its own line. The
        // header is then packed to fit its text and centred again across the alert's width.
        header.setText(LocalizationManager.get(String.format("COLLECTION_PART_NAME_%s",part.getId())).replace(" ","\n"));
        header.pack();
        header.setX(getWidth()/2, Align.center);

        // header.getY() is the header's bottom edge after the pack. Putting the value label's top
        // 7 scaled units below it keeps a header of several lines from overlapping the amount.
        valueText.setY(header.getY()-ScaleHelper.scale(7), Align.top);

        valueText.setText(CurrencyHelper.getLetterFormattedAmount(count));
    }

    private void showMinerals(MineralsPack minerals) {
        // Nothing is shown unless the pack holds at least one non-empty mineral. Only the first
        // one is shown, and its amount is looked up by that mineral's identifier.
        if (minerals.getNotEmptyMinerals().size() != 0) {
            Mineral minerals_in_box = minerals.getNotEmptyMinerals().get(0);

            Image mineralImage = new Image(TextureHelper.findRegion(
                    assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    minerals_in_box.getIconName(),
                    minerals_in_box.getIdentifier()));
            ScaleHelper.setSize(mineralImage,80, 80);

            mineralImage.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
            addActor(mineralImage);
            BBNumber count = minerals.getAmountOfMineral(minerals_in_box.getIdentifier());

            header.setText(LocalizationManager.get(minerals_in_box.getCaption()));
            valueText.setText(CurrencyHelper.getLetterFormattedAmount(count));
        }
    }

    private void showCrystals(BBNumber count) {
        Image crystalImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"));
        ScaleHelper.setSize(crystalImage,70.5f, 80);
        crystalImage.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
        addActor(crystalImage);

        header.setText(LocalizationManager.get("CRYSTALS_TITLE"));
        valueText.setText(CurrencyHelper.getLetterFormattedAmount(count));
    }

    @Override
    protected void closeRequest() {
        // The base close runs first, then the box is accepted. This depends on box having been set
        // by updateView.
        super.closeRequest();
        CoreManager.getInstance().getGameManager().acceptBox(box);
    }

    private void showCoins(BBNumber value) {
        Image coinImage = new Image(TextureHelper.findRegion(assetManager,TextureHelper.SpritePack.DEFAULT, "icon_coin_giant"));
        ScaleHelper.setSize(coinImage,77f, 80f);
        coinImage.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
        addActor(coinImage);

        header.setText(LocalizationManager.get("GOLD_COINS_TITLE"));
        valueText.setText(CurrencyHelper.getLetterFormattedAmount(value));
    }

    private void showTeleport(float distance) {
        Image teleportImage = new Image(TextureHelper.findRegion(assetManager,TextureHelper.SpritePack.DEFAULT, "teleport_icon"));
        ScaleHelper.setSize(teleportImage,96f, 70f);
        teleportImage.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
        addActor(teleportImage);

        header.setText(LocalizationManager.get("GIFT_TELEPORT_NAME"));
        // The raw float distance goes to a localized pattern, so the units and format come from
        // the localization strings.
        valueText.setText(LocalizationManager.format("METERS_TELEPORT_DISTANCE",distance));
    }

    private void showRemovers(long count) {
        Image removerImage = new Image(TextureHelper.findRegion(assetManager,TextureHelper.SpritePack.DEFAULT, "hammer_remover"));
        ScaleHelper.setSize(removerImage,96f, 96f);
        removerImage.setPosition(boxImage.getX(Align.center), boxImage.getY(Align.center), Align.center);
        addActor(removerImage);

        header.setText(LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE"));
        // The count is shown as a plain integer string, while the other gift kinds use
        // letter-formatted BBNumber amounts.
        valueText.setText(String.valueOf(count));
    }

    private MineBox box;
    private TintFixedSizeButton closeButton;
    private Image boxImage;
    private Label header;
    private Label valueText;
    private TextButton grabButton;

    /**
     * Re-applies the layout that depends on the insets, with the same formulas as
     * createCloseButton and createGrabButton, so these must change together. For example, with a
     * top inset of 40 the close button's top edge lands at getHeight() - scale(10) - 40.
     */
    public void pack(){
        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft
        );

        grabButton.setPosition(getWidth()/2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
    }

    /**
     * Creation order is draw order in scene2d. The backdrop comes first so it lies beneath
     * everything. The header is made after boxImage and the value label after the header because
     * each is placed from the one before. The buttons come last so they draw on top and are hit
     * first.
     */
    private void createViews() {
        createBackground();
        boxImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "broken_box"));
        ScaleHelper.setSize(boxImage,234f, 234f);
        boxImage.setPosition(getWidth()/2, getHeight() - ScaleHelper.scale(124), Align.top);

        addActor(boxImage);

        // The label starts with null text. After the pack it is stretched to the full alert width
        // with centred alignment, so any text set later stays centred on screen.
        header = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(header, 25);
        header.setAlignment(Align.center);
        header.pack();
        header.setSize(getWidth(), ScaleHelper.scale(30));
        // Puts the header's top 16 scaled units below the box picture's bottom edge.
        header.setPosition(getWidth()/2, boxImage.getY() - ScaleHelper.scale(16), Align.top);
        addActor(header);

        valueText = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(valueText, 14);
        // Top alignment inside the 60-unit-tall box makes the amount begin just under the header,
        // whatever its length.
        valueText.setAlignment(Align.top);
        valueText.pack();
        valueText.setSize(getWidth(), ScaleHelper.scale(60));
        valueText.setPosition(header.getX(Align.center), header.getY() - ScaleHelper.scale(7), Align.top);
        addActor(valueText);

        createGrabButton();

        createCloseButton();
    }

    private void createGrabButton() {
        TextureRegion region = TextureHelper.findRegion(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "button_buy_active");
        // The nine-patch has 50-pixel left and right borders and none at top or bottom. Widening
        // the button stretches only the middle, while the end caps keep their shape.
        NinePatch buttonPatchUp = TextureHelper.scaleNinePatch(new NinePatch(region, 50, 50, 0, 0));

        // The arguments are the up, down and checked drawables. The down state is the same art
        // tinted to 95 percent, so a press looks slightly darker.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(buttonPatchUp),
                new NinePatchDrawable(buttonPatchUp).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(buttonPatchUp),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );
        region = TextureHelper.findRegion(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "button_buy_inactive");
        NinePatch disabled = TextureHelper.scaleNinePatch(new NinePatch(region, 50, 50, 0, 0));

        // The disabled state uses the inactive art, tinted to match the disabled font colour.
        style.disabled = new NinePatchDrawable(disabled).tint(new Color(0x948777FF));
        style.disabledFontColor = new Color(0x948777FF);
        style.fontColor = Color.WHITE;

        grabButton = new TextButton(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"), style);
        ScaleHelper.setSize(grabButton, 200, 55);
        grabButton.center();
        final Label grabButtonLabel = grabButton.getLabel();
        ScaleHelper.setFontScale(grabButtonLabel, 16);
        grabButtonLabel.pack();
        // Lifts the label 4 scaled units off the bottom padding of the button's cell.
        grabButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        grabButton.setPosition(getWidth()/2,ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        // Clicking grab closes the alert and accepts the box, the same as the close button, but no
        // tap sound is played here.
        grabButton.addListener(new PressListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(grabButton);
    }

    private void createBackground() {
        // A single white texture tinted to the backdrop colour. An alpha of 0.95 leaves the screen
        // behind only barely visible.
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setFillParent(true);
        background.setColor(new Color(0x312C26FF));
        background.getColor().a = 0.95f;
        addActor(background);
    }

    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(
                new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "navigation_button_close")));

        ScaleHelper.setSize(closeButton, 55, 55);
        // Uses the same formula as pack. Insets that arrive later are applied when applySafeArea
        // calls pack.
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The tap sound plays before closing; the grab button's handler has no such call.
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(closeButton);
    }

}
