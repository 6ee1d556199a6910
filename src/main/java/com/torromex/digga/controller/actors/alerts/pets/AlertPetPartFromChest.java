/*
 * Shows the contents of an opened pet chest one part at a time, as a full-screen alert. When the
 * alert's view is updated, each part and amount from the chest becomes a queued step that redraws
 * the part icon, the amount, the quality tint, the chest image and a badge with the number of
 * parts left. The Continue button runs the next step, and once the queue is empty the alert closes
 * itself. The chest, badge and button are placed from the current safe area, both when a part is
 * drawn and when a new safe area arrives, while opening and closing are reported to UIStack.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.chests.PetChest;

import java.util.Map;

public class AlertPetPartFromChest extends AlertController implements ISafeAreaSlave {
    private static final String PART_TEMPLATE = "pet_part";

    private PetChest petChest;

    private Label counter;
    private Image chest;

    private Image plate;
    private Image partIcon;

    private Label valueLabel;

    private Image quality;
    private TextButton continueButton;

    private Image counterBg;

    /**
     * Pending part displays. updateView fills it and showNextPart takes one per call, so each
     * Continue click advances by exactly one part.
     */
    private Queue<Runnable> partsQueue = new Queue<>();

    private AssetManager assetManager;

    public AlertPetPartFromChest(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        setSize(containerController.getWidth(), containerController.getHeight());
        this.assetManager = assetManager;
        createViews();
    }

    /**
     * Only the bottom inset is read, by updatePositions, to lift the chest and the Continue
     * button.
     */
    private SafeArea safeArea = SafeArea.NONE;

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Stored before updatePositions runs, because that method reads safeArea.bottom.
        this.safeArea = safeArea;
        updatePositions();
    }

    @Override
    protected void updateView() {
        AlertInfo alertInfo = AlertInfo.petChest;
        // The chest comes from the alert's info map under the petChest key, and the cast requires
        // a PetChest to be stored there.
        petChest = (PetChest) getAlert().alertInfo.get(alertInfo.key);

        // Each part shows how many parts are still left after it
        int i = petChest.getParts().size() - 1;
        // Counters count down in the map's iteration order. With three parts the steps get 2, 1
        // and 0, so the last part shows no badge.
        for (Map.Entry<PetPart, BBNumber> entry : petChest.getParts().entrySet()) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int finalI = i;
            partsQueue.addLast(() -> showPart(entry.getKey(), entry.getValue(), finalI));
            i--;
        }
        // Shows the first part at once. A chest with no parts leaves the queue empty, so the alert
        // closes straight away.
        showNextPart();
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Registers the alert as open. closeRequest reports the matching closure.
        UIStack.onOpen(UIStack.Controller.PetChestPartAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    /**
     * Runs the next queued showPart, or closes the alert when none remain. It is called once from
     * updateView and then on each Continue click.
     */
    private void showNextPart(){
        if (partsQueue.size > 0) {
            partsQueue.removeFirst().run();
        } else {
            closeRequest();
        }
    }

    private void showPart(PetPart part, BBNumber amount, int counterValue) {
        quality.setColor(part.getQuality().accentColor);
        // The amount is truncated to zero decimal places and prefixed with a plus sign.
        valueLabel.setText(String.format("+%s", amount.truncate(0)));

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Each part replaces the previous icon, chest, badge and counter instead of updating them,
        // so the old actors are removed first. The null checks cover the first part, when none
        // exist yet.
        if (partIcon != null)
            partIcon.remove();
        // The icon is the pet_part atlas region indexed by the part's id.
        partIcon = new Image(alertAtlas.findRegion(PART_TEMPLATE, part.getId()));
        ScaleHelper.setSize(partIcon, 100, 100);
        // Centred on the plate, which createViews has already positioned.
        partIcon.setPosition(plate.getX(Align.center), plate.getY(Align.center), Align.center);
        addActor(partIcon);

        if (chest != null)
            chest.remove();
        // Premium chests and welcome-gift chests share the premium chest image.
        if (petChest.getData().isPremium() || petChest.getData().isWelcomeGift()) {
            chest = new Image(alertAtlas.findRegion("premium_pet_chest"));
        } else {
            chest = new Image(alertAtlas.findRegion("free_pet_chest"));
        }
        ScaleHelper.setSize(chest, 90, 90);
        addActor(chest);

        if (counterBg != null)
            counterBg.remove();
        counterBg = new Image(alertAtlas.findRegion("pet_chest_counter"));
        ScaleHelper.setSize(counterBg, 48, 52);
        addActor(counterBg);

        if (counter != null)
            counter.remove();
        counter = new Label(String.valueOf(counterValue), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        counter.setFontScale(ScaleHelper.scaleFont(25));
        counter.pack();
        // This position is provisional: counterBg has no position yet, and updatePositions at the
        // end places it and then recentres the counter on it.
        counter.setPosition(counterBg.getX(Align.center), counterBg.getY(Align.center) + ScaleHelper.scale(2), Align.center);
        addActor(counter);
        // For the last part the counter is 0, so both the badge and its number are hidden.
        counter.setVisible(counterValue > 0);
        counterBg.setVisible(counterValue > 0);

        // Places the chest, badge and counter that were just created without positions.
        updatePositions();
    }

    private void updatePositions() {
        // Before the first part is drawn the chest is null, so only the button moves. showPart
        // always creates counterBg and counter along with the chest, so they exist whenever chest
        // does.
        if (chest != null) {
            // The chest sits 90 scaled units above the bottom inset. The badge is centred 4 units
            // below the chest's top edge, and the counter 2 units above the badge's centre.
            chest.setPosition(getWidth() / 2, ScaleHelper.scale(90) + safeArea.bottom, Align.bottom);
            counterBg.setPosition(chest.getX(Align.center), chest.getTop() - ScaleHelper.scale(4), Align.center);
            counter.setPosition(counterBg.getX(Align.center), counterBg.getY(Align.center) + ScaleHelper.scale(2), Align.center);
        }
        // Keeps the button 20 scaled units above the bottom inset, below the chest.
        continueButton.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
    }

    private void createViews() {
        Image background = new Image(TextureHelper.singleWhiteTexture());
        // An opaque backdrop filling the whole alert behind every other actor.
        background.setColor(new Color(0x5D554CFF));
        background.setFillParent(true);
        addActor(background);

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Added before the plate, so the plate and the part icon draw over it. It is centred on
        // the plate once the plate is placed.
        Image shininess = new Image(alertAtlas.findRegion("shininess"));
        ScaleHelper.setSize(shininess, 290, 290);
        addActor(shininess);

        // Part plate
        {
            NinePatch partBack = defaultAtlas.createPatch("pet_resource_plate");
            float xScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), 74);
            float yScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(48), 70);
            partBack.scale(xScale, yScale);

            plate = new Image(new NinePatchDrawable(partBack));
            ScaleHelper.setSize(plate, 128, 128);
            // The plate is horizontally centred, with its top 84 scaled units below the alert's
            // top.
            plate.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(84), Align.top);

            plate.setColor(new Color(0x443A2EFF));
            addActor(plate);

            shininess.setPosition(plate.getX(Align.center), plate.getY(Align.center), Align.center);
        }

        // Plate value
        {
            quality = new Image(defaultAtlas.findRegion("pet_quality_corner"));
            ScaleHelper.setSize(quality, 42, 42);
            quality.setPosition(plate.getX(), plate.getTop(), Align.topLeft);
            addActor(quality);
            // Brought to front after the quality corner is added, so the plate draws above both
            // the corner and the shininess. The part icon, added later in showPart, still draws
            // above the plate.
            plate.toFront();

            // Created without text. showPart fills in the amount for each part.
            valueLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
            valueLabel.setFontScale(ScaleHelper.scaleFont(23));
            valueLabel.pack();
            valueLabel.setAlignment(Align.top);
            valueLabel.setPosition(getWidth() / 2, plate.getY() - ScaleHelper.scale(16), Align.top);
            addActor(valueLabel);
        }

        // Continue button
        {
            // Only the 50-pixel left and right edges stay fixed, so the button stretches
            // horizontally without distorting its ends.
            NinePatch defaultButton = new NinePatch(defaultAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);

            float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), defaultButton.getTotalHeight());
            defaultButton.scale(scale, scale);

            NinePatchDrawable defaultButtonDrawable = new NinePatchDrawable(defaultButton);
            // The tinted copy is passed as the style's down drawable, so the button darkens
            // slightly while pressed.
            NinePatchDrawable disabledButtonDrawable = new NinePatchDrawable(defaultButton).tint(new Color(0.95f, 0.95f, 0.95f, 1));
            TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
                    defaultButtonDrawable,
                    disabledButtonDrawable,
                    defaultButtonDrawable,
                    FontUtils.getInstance().get(FontUtils.Font.Bold)
            );

            continueButton = new TextButton(LocalizationManager.get("PET_CHEST_ALERT_CONTINUE"), textButtonStyle);
            ScaleHelper.setSize(continueButton, 180, 55);
            continueButton.center();
            continueButton.getLabelCell().padBottom(ScaleHelper.scale(4));
            continueButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Each click shows the next part, or closes the alert after the last one.
                    showNextPart();
                }
            });
            // This first position ignores the safe area. updatePositions corrects it when a safe
            // area is applied or a part is shown.
            continueButton.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
            addActor(continueButton);
        }
    }

}
