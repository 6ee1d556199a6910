/*
 * Shows a gift's rewards one at a time in a full-screen alert, then a summary of them all, and
 * hands the gift to the game manager on close. updateView turns each reward in the gift into a
 * queued display step and runs the first one. Each press of the continue button runs the next
 * step, which builds a fresh reward view through getView and replaces the one on screen. Every
 * view getView builds is also kept in allGifts, so when the queue runs out showAll clears the
 * screen, rebuilds the background, stars, chest and title, and lays all kept views out at half
 * scale in rows. Chest, badge and button positions follow the insets passed to applySafeArea, and
 * closing reports to UIStack.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.helpers.TextureHelper.calculateNinepatchScale;

/**
 * A full-screen alert that reads its gift from the alert info map. The constructor copies the
 * parent container's size and every layout step reads it, so the parent must already have its
 * final size.
 */
public class AlertGiftController extends AlertController implements ISafeAreaSlave {

    /**
     * Unscaled size of each per-reward view; ScaleHelper.setSize converts it. showAll draws these
     * views at half scale, so a summary cell is half of the scaled size.
     */
    private static final float GIFT_VIEW_WIDTH = 160;
    private static final float GIFT_VIEW_HEIGHT = 220;

    /**
     * Region name prefix for pet part art; findRegion gets this prefix together with the part id
     * to pick the picture.
     */
    private static final String PART_TEMPLATE = "pet_part";

    /**
     * Tints for the decorative stars; createStar picks one of these three at random for each star.
     */
    private static final Color[] STAR_COLORS = {
            new Color(0xfdc006ff), new Color(0x67a4c3ff), new Color(0x86c461ff)
    };

    /**
     * Chest art shown under the reward view; updateView may swap its drawable, and showAll moves
     * it to the top of the summary.
     */
    private Image chest;

    private Image background;

    /**
     * Badge behind the remaining-count label; showNextPart hides both when nothing is left after
     * the current reward.
     */
    private Image counterBg;

    private Label counter;

    private TextButton continueButton;

    /**
     * Set in updateView and passed to the game manager in closeRequest, so updateView must run
     * before the alert closes.
     */
    private Gift gift;

    /**
     * The single reward view now on screen; getView detaches it before building the next one.
     */
    private Group currentGiftView;

    /**
     * Pending display steps in gift order; showNextPart takes them from the front, and each step
     * builds one view.
     */
    private Queue<Runnable> giftsQueue = new Queue<>();

    /**
     * Every view built by getView, in display order. Views stay listed after being detached from
     * the screen, so showAll can lay them all out together.
     */
    private List<Actor> allGifts = new LinkedList<>();

    /**
     * Insets used by the layout; NONE until applySafeArea is called.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private AssetManager assetManager;

    public AlertGiftController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);

        setSize(parent.getWidth(), parent.getHeight());

        // Must be set before createViews, which loads every region through this manager.
        this.assetManager = assetManager;

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Stores the insets first, then relays out so the chest, badge and button clear them.
        this.safeArea = safeArea;

        updatePositions();
    }

    @Override
    protected void updateView() {
        Map<String, Object> info = getAlert().alertInfo;

        // The gift entry is required, because its methods are called below with no null check. The
        // image entry is optional; without it the chest keeps its default art.
        gift = (Gift) info.get(AlertInfo.gift.key);
        Drawable image = (Drawable) info.get(AlertInfo.image.key);

        if (image != null) {
            chest.setDrawable(image);
        }

        // Steps are queued in a fixed order: crystals, coins, block removers, teleport, recipes,
        // pet parts, collection items, minerals, effects. These single-value lambdas read the gift
        // when they run, not when they are queued.
        if (gift.hasCrystals()) {
            giftsQueue.addLast(() -> showCrystals(gift.getCrystals()));
        }

        if (gift.hasCoins()) {
            giftsQueue.addLast(() -> showCoins(gift.getCoins()));
        }

        if (gift.hasBlockRemovers()) {
            giftsQueue.addLast(() -> showRemovers(gift.getMtgBlockRemovers()));
        }

        if (gift.hasTeleport()) {
            giftsQueue.addLast(() -> showTeleport(gift.getTeleportDistance()));
        }

        if (gift.hasPartToCraft()) {
            for (PartKind part : gift.getPartsToCraft()) {
                // A recipe step is queued only if a next recipe exists at this moment;
                // showPartRecipe looks the recipe up again when the step runs.
                Recipe recipe = CoreManager.getInstance().getGameManager().findNextRecipeToCraft(part);
                if (recipe != null) {
                    giftsQueue.addLast(() -> showPartRecipe(part));
                }
            }
        }

        if (gift.hasPetParts()) {
            for (Map.Entry<Integer, BBNumber> petPart : gift.getPetParts().entrySet()) {
                // The part is looked up now and captured by the lambda, so the step shows the
                // lookup result from queue time together with the amount from the map entry.
                PetPart part = CoreManager.getInstance().getPetManager().getState().getPartById(petPart.getKey());

                giftsQueue.addLast(() -> showPart(part, petPart.getValue()));
            }
        }

        if (gift.hasCollectionInventory()) {
            for (Map.Entry<Integer, BBNumber> invPart : gift.getCollectionParts().entrySet()) {
                InventoryItem part = CoreManager.getInstance().getCollectionsManager().getState().getPartById(invPart.getKey());

                giftsQueue.addLast(() -> showInventory(part, invPart.getValue()));
            }
        }

        if (gift.hasMinerals()) {
            for (Mineral mineral : gift.getMinerals().getNotEmptyMinerals()) {
                // The amount is read now and captured, alongside the mineral from the non-empty
                // list.
                BBNumber mineralValue = gift.getMinerals().getAmountOfMineral(mineral.getIdentifier());

                giftsQueue.addLast(() -> showMinerals(mineral, mineralValue));
            }
        }

        if (gift.hasEffect()) {
            for (Effect effect : gift.getEffects()) {
                giftsQueue.addLast(() -> showEffect(effect));
            }
        }

        // Stars are added after the base views, so they draw over them. The first reward is shown
        // at once, so the first button press shows the second reward.
        createStars();
        showNextPart();
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Registers this alert with UIStack after the base class has started work.
        UIStack.onOpen(UIStack.Controller.GiftAlertController);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // The gift is accepted only here, after the base close request, and UIStack is told last.
        CoreManager.getInstance().getGameManager().acceptGift(gift);

        UIStack.controllerClosed();
    }

    private void showNextPart() {
        // The badge counts the steps left after the one about to run. With 3 queued it shows 2.
        // With 1 queued, left is 0, so the badge is hidden. On an empty queue left is -1, so the
        // badge stays hidden and the summary is shown instead.
        int left = giftsQueue.size - 1;

        counter.setText(String.valueOf(left));
        counter.setVisible(left > 0);
        counterBg.setVisible(left > 0);

        if (giftsQueue.size > 0) {
            // The step is removed before it runs, so giftsQueue.size already reflects it if the
            // step reads the queue.
            Runnable runnable = giftsQueue.removeFirst();
            runnable.run();
        } else {
            showAll();
        }
    }

    private void showCrystals(BBNumber number) {
        // getView detaches the previous reward view, so only this one is visible.
        Group view = getView();

        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "icon_crystal_giant"));

        ScaleHelper.setSize(icon, 69, 79);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        // A centered origin makes the scale-in grow from the icon's middle rather than its
        // lower-left corner.
        icon.setOrigin(Align.center);

        view.addActor(icon);

        // Shows the BBNumber's own string form after a plus sign; coins and minerals use the
        // letter-shortened format instead.
        Label counter = new Label(String.format("+%s", number),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        // The label's bottom sits on the view's bottom edge, below the centered icon.
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        // Pop-in: the icon jumps to zero scale and bounces back to full size over 0.5 s, while the
        // label fades in over 0.425 s.
        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showCoins(BBNumber number) {
        Group view = getView();

        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "icon_coin_giant"));

        ScaleHelper.setSize(icon, 90, 94);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);

        view.addActor(icon);

        // Coins use the letter-shortened amount format rather than the raw number.
        Label counter = new Label(String.format("+%s", CurrencyHelper.getLetterFormattedAmount(number)),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showRemovers(long number) {
        Group view = getView();

        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "hammer_remover"));

        ScaleHelper.setSize(icon, 94, 94);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);

        view.addActor(icon);

        Label counter = new Label(String.format("+%s", number),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showTeleport(float distance) {
        Group view = getView();

        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "teleport_icon"));

        ScaleHelper.setSize(icon, 96, 72);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);

        view.addActor(icon);

        // Teleport shows a localized distance line built from the float distance instead of a
        // plus-sign count.
        Label counter = new Label(LocalizationManager.format("METERS_TELEPORT_DISTANCE", distance),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showPart(PetPart part, BBNumber amount) {
        Group view = getView();

        NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT,
                "pet_resource_plate");

        // The same factor, computed from the two scaled sizes, is applied to both axes, so the
        // plate's corners keep their proportions.
        patch.scale(calculateNinepatchScale(scale(48), scale(35)), calculateNinepatchScale(scale(48), scale(35)));

        // The plate, quality corner and picture sit in one group, so the pop-in scales them
        // together about the group's center.
        Group icon = new Group();

        ScaleHelper.setSize(icon, 128, 128);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);

        view.addActor(icon);

        Image background = new Image(new NinePatchDrawable(patch));

        background.setFillParent(true);
        background.setColor(new Color(0x443a2eff));

        icon.addActor(background);

        Image cornerImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "pet_quality_corner"));
        ScaleHelper.setSize(cornerImage, 42, 42);
        // The corner takes the part quality's accent color and is anchored to the group's
        // top-left.
        cornerImage.setColor(part.getQuality().accentColor);
        cornerImage.setPosition(0, icon.getHeight(), Align.topLeft);
        icon.addActor(cornerImage);

        // toFront moves the plate to the end of the child list, so it draws after the corner
        // image.
        background.toFront();

        // The picture region is picked by the pet part prefix plus the part id.
        Image image = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                PART_TEMPLATE, part.getId()));
        ScaleHelper.setSize(image, 100, 100);
        image.setPosition(icon.getWidth() / 2, icon.getHeight() / 2, Align.center);
        icon.addActor(image);

        Label counter = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        counter.setText(String.format("+%s", amount));

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showInventory(InventoryItem part, BBNumber amount) {
        Group view = getView();

        // Same layout as a pet part, but on a rounded rectangle plate with no quality corner; the
        // picture comes from "collection_part" plus the item id.
        NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8");

        patch.scale(calculateNinepatchScale(scale(48), scale(35)), calculateNinepatchScale(scale(48), scale(35)));

        Group icon = new Group();

        ScaleHelper.setSize(icon, 128, 128);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);

        view.addActor(icon);

        Image background = new Image(new NinePatchDrawable(patch));

        background.setFillParent(true);
        background.setColor(new Color(0x443a2eff));

        icon.addActor(background);

        Image image = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "collection_part", part.getId()));
        ScaleHelper.setSize(image, 100, 100);
        image.setPosition(icon.getWidth() / 2, icon.getHeight() / 2, Align.center);
        icon.addActor(image);

        Label counter = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        counter.setText(String.format("+%s", amount));

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showPartRecipe(PartKind part) {
        // Looked up again when the step runs. If it is null, the method returns before getView, so
        // no view is added to allGifts and the previous view stays on screen until the next press.
        Recipe recipe = CoreManager.getInstance().getGameManager().findNextRecipeToCraft(part);

        if (recipe == null) {
            return;
        }

        Group view = getView();

        Group icon = new Group();

        ScaleHelper.setSize(icon, 128, 128);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);
        view.addActor(icon);

        Image background = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "blueprint_base"));
        ScaleHelper.setSize(background, 128, 128);
        background.setPosition(icon.getWidth() / 2, icon.getHeight() / 2, Align.center);
        icon.addActor(background);

        Image image = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                String.format("blueprint_%s", part.getName().toLowerCase(Locale.ENGLISH))));

        // The blueprint is drawn at half its preferred texture size, centered on the base plate.
        ScaleHelper.setSize(image, image.getPrefWidth() / 2, image.getPrefHeight() / 2);
        image.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);

        icon.addActor(image);

        // The text is the localized "LEVEL" word followed by the sorting index of the recipe's
        // part.
        String labelText = String.format("%s %s", LocalizationManager.get("LEVEL"),
                recipe.getPart().getPartData().getSortingIndex());

        Label counter = new Label(labelText,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showEffect(Effect effect) {
        Group view = getView();

        Group icon = new Group();

        ScaleHelper.setSize(icon, 128, 128);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);
        view.addActor(icon);

        // Every effect uses this same icon region, whatever its kind.
        Image image = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "effect_mine_speed_x16_long_mini"));

        ScaleHelper.setSize(image, 128, 128);
        image.setPosition(icon.getWidth() / 2, icon.getHeight() / 2, Align.center);

        icon.addActor(image);

        // Revoke time is cut to whole seconds before the unit is chosen.
        int durationSeconds = (int) effect.getEffectData().getTimeToRevoke();

        String durationString;

        // Up to 60 stays in seconds, so 60 shows as 60 seconds. Below 3600 it becomes truncated
        // minutes: 90 s gives 1. Otherwise it becomes truncated hours: 5400 s gives 1. Each branch
        // also reassigns durationSeconds to the converted count, which is passed on below.
        if (durationSeconds <= 60) {
            durationString = LocalizationManager.format("COUNTED_SECONDS", durationSeconds);
        } else if (durationSeconds < 3600) {
            durationString = LocalizationManager.format("COUNTED_MINUTES", durationSeconds = (int) (durationSeconds / 60f));
        } else {
            durationString = LocalizationManager.format("COUNTED_HOURS", durationSeconds = (int) (durationSeconds / 3600f));
        }

        // The converted count and the unit string both go into the outer message, which is then
        // upper-cased with the default locale.
        String text = LocalizationManager.format("EFFECT_MINE_DURATION", durationSeconds, durationString).toUpperCase();

        Label counter = new Label(text,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showMinerals(Mineral mineral, BBNumber amount) {
        Group view = getView();

        Group icon = new Group();

        ScaleHelper.setSize(icon, 128, 128);
        icon.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
        icon.setOrigin(Align.center);
        view.addActor(icon);

        Image image = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                mineral.getIconName(), mineral.getIdentifier()));

        ScaleHelper.setSize(image, 128, 128);
        image.setPosition(icon.getWidth() / 2, icon.getHeight() / 2, Align.center);

        icon.addActor(image);

        Label counter = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(29));
        counter.pack();
        counter.setAlignment(Align.top);
        counter.setPosition(view.getWidth() / 2, 0, Align.bottom);

        view.addActor(counter);

        // Minerals use the letter-shortened amount format, like coins.
        counter.setText(String.format("+%s", CurrencyHelper.getLetterFormattedAmount(amount)));

        icon.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)));

        counter.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.alpha(1, 0.425f, Interpolation.smooth2)));
    }

    private void showAll() {
        // Removes every child, including the last reward view, the badge and the stars added in
        // updateView. The reward views are still held in allGifts and are re-added below.
        clearChildren();

        addActor(background);
        createStars();

        addActor(chest);
        // The chest now hangs from the top: its top edge sits 30 scaled units below the top inset.
        chest.setPosition(getWidth() / 2, getHeight() - safeArea.top - ScaleHelper.scale(30), Align.top);

        continueButton.setText(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"));
        addActor(continueButton);

        Label label = new Label(LocalizationManager.get("CHEST_GOT_TEXT"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xeddfc3ff)));

        ScaleHelper.setFontScale(label, 20);
        label.pack();

        // After Align.top placement, chest.getY() is the chest's bottom, so the label's top sits
        // 14 scaled units below the chest.
        label.setPosition(getWidth() / 2, chest.getY() - ScaleHelper.scale(14), Align.top);
        addActor(label);

        // From now on a tap anywhere on the alert calls closeRequest, which accepts the gift.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                closeRequest();
            }
        });

        float spaceBetween = ScaleHelper.scale(2);

        float currentWidth = 0f;
        Group currentGroup = new Group();

        // The first row's top is 8 scaled units above the label's bottom edge; later rows stack
        // downward from it.
        float groupY = label.getY() + ScaleHelper.scale(8);

        // Lay out all shown gifts at half scale in centered rows, starting a new row when one gets too wide
        for (Actor actor : allGifts) {
            // setScale halves only the drawn size and getWidth still returns the unscaled width,
            // hence the 0.5 factor when measuring.
            actor.setPosition(0, 0);
            actor.setScale(.5f);
            // Each actor starts just past the previous actor's right edge plus spacing; the first
            // in a row starts at 0.
            actor.setX(currentGroup.hasChildren() ? currentWidth + spaceBetween : 0);

            currentWidth = actor.getX() + actor.getWidth() * .5f;

            // Wraps once a row's right edge passes 95% of the screen width. With width 400, views
            // 160 wide drawn at 80, and spacing 2, the right edges are 80, 162, 244 and 326. The
            // fifth reaches 408, which is over 380, so it moves to a new row at x 0.
            if (currentWidth / getWidth() > .95f) {
                // The closed row is top-centered at groupY, and groupY becomes that row's bottom
                // minus the spacing for the next row.
                currentGroup.setPosition(getWidth() / 2, groupY, Align.top);
                groupY = currentGroup.getY() - spaceBetween;

                addActor(currentGroup);

                currentGroup = new Group();

                actor.setX(0);
                currentWidth = actor.getX() + actor.getWidth() * .5f;
            }

            currentGroup.addActor(actor);

            // The size is kept current on every step because Align.top placement uses the group's
            // width and height; the height is the tallest half-scaled child.
            currentGroup.setSize(currentWidth, Math.max(currentGroup.getHeight(), actor.getHeight() * .5f));
        }

        // The last row is placed after the loop; with no kept views this is an empty group.
        currentGroup.setPosition(getWidth() / 2, groupY, Align.top);

        addActor(currentGroup);
    }

    private void updatePositions() {
        // Skips the chest and badge while the chest is unset. The badge centers on the chest's top
        // edge minus 4 scaled units, and its label sits 2 above the badge center.
        if (chest != null) {
            chest.setPosition(getWidth() / 2,
                    scale(90) + safeArea.bottom,
                    Align.bottom);

            counterBg.setPosition(chest.getX(Align.center),
                    chest.getTop() - scale(4),
                    Align.center);
            counter.setPosition(counterBg.getX(Align.center),
                    counterBg.getY(Align.center) + scale(2),
                    Align.center);
        }

        // The button's bottom rests 20 scaled units above the bottom inset.
        continueButton.setPosition(getWidth() / 2,
                scale(20) + safeArea.bottom,
                Align.bottom);
    }

    private Group getView() {
        if (currentGiftView != null) {
            // Only detaches the old view from the screen; it stays in allGifts for the summary.
            currentGiftView.remove();

            currentGiftView = null;
        }

        currentGiftView = new Group();

        currentGiftView.clearChildren();
        currentGiftView.clearActions();

        // With touch disabled, neither the view nor its children receive touches, so taps reach
        // the actors behind it.
        currentGiftView.setTouchable(Touchable.disabled);

        ScaleHelper.setSize(currentGiftView, GIFT_VIEW_WIDTH, GIFT_VIEW_HEIGHT);
        // Centered 120 scaled units above the screen's middle, clear of the chest and button
        // below.
        currentGiftView.setPosition(getWidth() / 2, getHeight() / 2 + scale(120), Align.center);

        addActor(currentGiftView);

        // Each call appends, so allGifts grows by one for every step that reaches getView.
        allGifts.add(currentGiftView);

        return currentGiftView;
    }

    private void createViews() {
        // A flat, tinted full-screen backdrop made from a single white texture.
        background = new Image(TextureHelper.singleWhiteTexture());

        background.setColor(new Color(0x5d554cff));

        background.setFillParent(true);
        addActor(background);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureAtlas commonAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        this.chest = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "free_pet_chest"));
        ScaleHelper.setSize(this.chest, 90, 90);
        // Uses safeArea while it is still NONE; applySafeArea later moves the chest through
        // updatePositions.
        this.chest.setPosition(getWidth() / 2, scale(90) + safeArea.bottom, Align.bottom);
        addActor(this.chest);

        counterBg = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "pet_chest_counter"));
        ScaleHelper.setSize(counterBg, 48, 52);
        addActor(counterBg);

        counter = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));

        counter.setFontScale(ScaleHelper.scaleFont(25));
        counter.setAlignment(Align.center);
        // pack resizes the label to fit its text, so the width is set again afterwards. Restoring
        // the badge's width lets center alignment put the digits over the badge.
        counter.setWidth(counterBg.getWidth());
        counter.pack();
        counter.setWidth(counterBg.getWidth());
        counter.setPosition(counterBg.getX(Align.center), counterBg.getY(Align.center) + scale(2), Align.center);

        addActor(counter);

        // 50-pixel left and right splits and no vertical split, so the button stretches only
        // horizontally and its ends keep their shape.
        NinePatch patch = new NinePatch(commonAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);

        // The factor maps the patch's total height to 57 scaled units and is applied to both axes.
        float scale = calculateNinepatchScale(scale(57), patch.getTotalHeight());

        patch.scale(scale, scale);

        Drawable drawableBeige = new NinePatchDrawable(patch);
        // The slightly darker tint is the pressed state; the style's drawables are up, down and
        // checked, in that order.
        Drawable drawableGrey = new NinePatchDrawable(patch).tint(new Color(0.95f, 0.95f, 0.95f, 1f));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawableBeige, drawableGrey, drawableBeige,
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        continueButton = new TextButton(LocalizationManager.get("PET_CHEST_ALERT_CONTINUE"), style);

        ScaleHelper.setSize(continueButton, 180, 55);
        continueButton.center();
        continueButton.getLabelCell().padBottom(scale(4));

        // Each press runs the next queued reward, or builds the summary when the queue is empty.
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                showNextPart();
            }
        });

        // Placed 20 scaled units up with no inset; updatePositions adds the bottom inset later.
        continueButton.setPosition(getWidth() / 2, scale(20), Align.bottom);
        addActor(continueButton);
    }

    /**
     * Adds eleven new stars at fixed fractions of the screen on each call, which is why showAll
     * calls it again after clearing. Color, size and rotation are random for each star.
     */
    private void createStars() {
        TextureRegion starRegion = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "simple_star");

        Image star1 = createStar(starRegion);
        star1.setPosition(getWidth() / 2, getHeight() - scale(40));
        addActor(star1);

        Image star2 = createStar(starRegion);
        star2.setPosition(getWidth() * .25f, getHeight() / 2 + scale(16));
        addActor(star2);

        Image star3 = createStar(starRegion);
        star3.setPosition(getWidth() * .16f, getHeight() / 2 + scale(48));
        addActor(star3);

        Image star4 = createStar(starRegion);
        star4.setPosition(getWidth() * .3f, getHeight() / 2 + scale(106));
        addActor(star4);

        Image star5 = createStar(starRegion);
        star5.setPosition(getWidth() * .8f, getHeight() / 2 + scale(70));
        addActor(star5);

        Image star6 = createStar(starRegion);
        star6.setPosition(getWidth() * .9f, getHeight() / 2 + scale(25));
        addActor(star6);

        Image star7 = createStar(starRegion);
        star7.setPosition(getWidth() * .87f, getHeight() / 2 - scale(120));
        addActor(star7);

        Image star8 = createStar(starRegion);
        star8.setPosition(getWidth() * 0.92f, getHeight() / 2 - scale(183));
        addActor(star8);

        Image star9 = createStar(starRegion);
        star9.setPosition(getWidth() * 0.02f, getHeight() / 2 - scale(60));
        addActor(star9);

        Image star10 = createStar(starRegion);
        star10.setPosition(getWidth() * 0.05f, scale(20));
        addActor(star10);

        Image star11 = createStar(starRegion);
        star11.setPosition(getWidth() * 0.98f, scale(16));
        addActor(star11);
    }

    private Image createStar(TextureRegion region) {
        Image image = new Image(region);
        // MathUtils.random with an int bound includes the bound, so the index runs from 0 to 2.
        image.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // An integer from 6 to 16 inclusive; it is unscaled, and ScaleHelper.setSize converts it.
        float size = MathUtils.random(6, 16);
        ScaleHelper.setSize(image, size, size);
        image.setOrigin(Align.center);
        // Turned by 0 to 45 whole degrees about the star's center.
        image.setRotation(MathUtils.random(45));

        return image;
    }
}
