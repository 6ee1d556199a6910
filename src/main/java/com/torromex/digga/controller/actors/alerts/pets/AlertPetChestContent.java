/*
 * Shows the contents of an opened pet chest as a full-screen alert. The constructor builds a flat
 * background and a continue button once. Each updateView reads the alert's info map and adds a
 * free or premium chest image, then wraps the pet-part views, sorted by part id, into rows stacked
 * downward under the chest. The continue button sits above the bottom safe-area inset, and its
 * click runs closeRequest, which completes the pets tutorial before closing and popping the UI
 * stack.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.comparators.Comparator;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.view.pets.IncomePetPartView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertPetChestContent extends AlertController implements ISafeAreaSlave {

    //region Private Vars
    private AssetManager assetManager;
    private TextButton continueButton;

    /**
     * Starts as NONE because createViews runs in the constructor, before any applySafeArea call,
     * and already reads the bottom inset.
     */
    private SafeArea safeArea = SafeArea.NONE;

    //endregion Private Vars

    //region Lifecycle
    public AlertPetChestContent(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        // The size must be set before createViews, since the button is centred using getWidth().
        setSize(containerController.getWidth(), containerController.getHeight());
        this.assetManager = assetManager;
        createViews();
    }
    //endregion Lifecycle

    //region ISafeAreaSlave
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // Keeps the button bottom-centred 20 scaled units above the new bottom inset, the same
        // rule createViews uses with the initial value.
        continueButton.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
    }
    //endregion ISafeAreaSlave

    //region Override Methods

    @Override
    protected void updateView() {
        Map<String, Object> info = getAlert().alertInfo;
        // The flag is unboxed directly, so the map must hold a non-null Boolean under this key or
        // this line throws.
        boolean isMaxResult = (boolean) info.get(AlertInfo.petChestPremium.key);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        Image img;
        // Both branches size the image identically; only the atlas region differs.
        if (!isMaxResult) {
            img = new Image(atlas.findRegion("free_pet_chest"));
            ScaleHelper.setSize(img, 90, 90);
        } else {
            img = new Image(atlas.findRegion("premium_pet_chest"));
            ScaleHelper.setSize(img, 90, 90);
        }

        // The image's top edge sits 110 scaled units below the alert's top.
        img.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(110), Align.top);
        addActor(img);

        Map<PetPart, BigDecimal> parts = (Map<PetPart, BigDecimal>) info.get(AlertInfo.petPartsDictionary.key);

        // Sorting a copy of the entries by part id gives a fixed display order whatever order the
        // map iterates in.
        List<Map.Entry<PetPart, BigDecimal>> sortedParts = Stream.of(new ArrayList<>(parts.entrySet())).sorted((i1, i2) -> Comparator.compare(i1.getKey().getId(), i2.getKey().getId())).toList();

        HorizontalGroup group = new HorizontalGroup();
        float spacing = ScaleHelper.scale(16);
        group.space(spacing);

        // lastY is the top edge of the next row; the first row starts 70 scaled units below the
        // chest image's bottom.
        float lastY = img.getY() - ScaleHelper.scale(70);

        for (Map.Entry<PetPart, BigDecimal> element : sortedParts) {
            IncomePetPartView partView = new IncomePetPartView(assetManager, element.getKey(), element.getValue());
            // Closes the current row when adding this part would pass 73% of the alert width: with
            // width 1000, row 650, part 80 and spacing 16, 746/1000 = 0.746, so the row is packed,
            // top-centred at lastY and added, lastY drops one spacing below it, and the part
            // starts a fresh row.
            if ((group.getPrefWidth() + partView.getWidth() + spacing) / getWidth() > 0.73f) {
                group.pack();
                group.setPosition(getWidth() / 2, lastY, Align.top);
                lastY = group.getY() - spacing;
                addActor(group);

                group = new HorizontalGroup();
                group.space(spacing);
            }
            group.addActor(partView);
        }


        // The last row is only added here, after the loop; with an empty parts map this adds one
        // empty group.
        group.pack();
        group.setPosition(getWidth() / 2, lastY, Align.top);
        addActor(group);
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.PetChestAlert);
    }

    @Override
    protected void closeRequest() {
        // The pets tutorial is marked complete before the base close runs, so every way of closing
        // through this method records it.
        CoreManager.getInstance().getTutorialManager().completePetsTutorial();

        super.closeRequest();
        // The UI stack entry pushed in startWork is popped only after the base close.
        UIStack.controllerClosed();
    }
    //endregion Override Methods

    //region Private Methods
    private void createViews() {
        Image backColor = new Image(TextureHelper.singleWhiteTexture());
        backColor.setColor(new Color(0x5D554CFF));
        backColor.setFillParent(true);
        addActor(backColor);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Only the left and right 50 px are fixed borders; with zero top and bottom borders the
        // texture's height is scaled as a whole.
        NinePatch buttonGreenNinepatch = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        // Scales the patch so its total height matches 57 scaled units.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonGreenNinepatch.getTotalHeight());
        buttonGreenNinepatch.scale(scale, scale);

        // The down state reuses the same patch tinted to 95% brightness, giving a slight press
        // feedback.
        TextButton.TextButtonStyle buttonGreenStyle = new TextButton.TextButtonStyle(new NinePatchDrawable(buttonGreenNinepatch),
                new NinePatchDrawable(buttonGreenNinepatch).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(buttonGreenNinepatch),
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        continueButton = new TextButton(LocalizationManager.get("PET_CHEST_ALERT_CONTINUE"), buttonGreenStyle);
        ScaleHelper.setSize(continueButton, 180, 55);
        continueButton.center();
        continueButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Routes the click through closeRequest so the tutorial completion and UI-stack
                // pop happen.
                closeRequest();
            }
        });
        continueButton.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        addActor(continueButton);
    }
    //endregion Private Methods
}
