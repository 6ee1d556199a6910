/*
 * Builds an alert that previews what a chest holds. When an alert is set, the Chest is read from
 * the alert's info map and two plate lists are built from it: possible contents, and opened
 * contents. The opened plates use inverted styling and, for recipes, a part overlay. The getters
 * return these lists. updateView stacks its actors bottom-up: a tappable chest animation, a
 * rotating shine centred on it, the possible-items view resting on the shine's top, and a
 * localized caption above that. Each actor is positioned from the one placed before it, so their
 * order matters. Taking the alert opens the chest through the game manager.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.ChestContentPlate;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertChestInfoController extends AlertChestBaseController {
    /**
     * Filled by prepareOpenedContent with the same kinds of entries as possibleContent, but listed
     * in a slightly different order.
     */
    private ArrayList<ChestContentPlate> openedContent;
    private ArrayList<ChestContentPlate> possibleContent;
    /**
     * Set in onAlertSet and read by every other method here, so none of them can run before an
     * alert has been set.
     */
    protected Chest chest;
    private BaseChestSpine chestSpine;
    private Image shining;


    public AlertChestInfoController(AlertContainerController parent, AssetManager assetManager) {
        super(parent, assetManager);
    }

    @Override
    protected void onAlertSet() {
        // The value stored under this key must be a Chest or the cast throws. If it is absent,
        // chest is null and the content builders below fail on their first call to it.
        chest = (Chest) getAlert().alertInfo.get(AlertInfo.chest.key);
        // Both lists are filled before delegating to super.onAlertSet, so anything reached from
        // there through getPossibleContent or getOpenedContent sees populated lists rather than
        // null.
        preaprePossibleContent();
        prepareOpenedContent();

        super.onAlertSet();
    }

    @Override
    protected void updateView() {

        chestSpine = createChestSpine();
        chestSpine.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // super.clicked keeps ClickListener's own click bookkeeping before the tap
                // animation is played.
                super.clicked(event, x, y);
                chestSpine.setAnimation(BaseChestSpine.Kind.TAP);
            }
        });

        // Centred horizontally, with its bottom edge 54 scaled units above the alert's bottom.
        chestSpine.setPosition(getWidth() / 2, ScaleHelper.scale(54), Align.bottom);
        addActor(chestSpine);

        shining = new Image(TextureHelper.findRegion(
                getAssetManager(),
                TextureHelper.SpritePack.DEFAULT,
                "landing_shine_bg"));
        // Disabling touch keeps the shine from catching taps meant for the chest it overlaps.
        shining.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(shining, 280, 280);
        shining.getColor().a = 0.7f;
        // Turns -180 degrees every 5 seconds, a steady 36 degrees per second, and repeats forever.
        shining.addAction(Actions.forever(Actions.rotateBy(-180, 5)));
        // A centre origin makes the rotation spin the image in place rather than around its
        // corner.
        shining.setOrigin(Align.center);
        // Centred on the chest horizontally and 110 scaled units above the chest's bottom, so it
        // sits behind the lid area.
        shining.setPosition(chestSpine.getX(Align.center),
                chestSpine.getY() + ScaleHelper.scale(110), Align.center);
        addActor(shining);

        // The shine was added after the chest, so without this the shine would draw over the
        // chest.
        chestSpine.toFront();

        Actor possibleItemsView = createPossibleItemsView();
        // Positions the view's bottom edge at the top of the shine, so this must run after the
        // shine is placed.
        possibleItemsView.setPosition(getWidth() / 2, shining.getY(Align.top), Align.bottom);
        addActor(possibleItemsView);

        // The colour literal is RGBA8888, with alpha FF making it fully opaque.
        Label label = new Label(LocalizationManager.get("ALERT_CHEST_INFO"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(0xEDDFC3FF)));

        label.pack();
        label.setFontScale(ScaleHelper.scaleFont(16));
        // Centred 23 scaled units above the top of the possible-items view.
        label.setPosition(getWidth() / 2, possibleItemsView.getY(Align.top) + ScaleHelper.scale(23),
                Align.center);
        addActor(label);
    }

    @Override
    protected BaseChestSpine createChestSpine() {
        // Picks the chest look by priority: any crystals win, then a minerals pack, then a caption
        // containing "RECIPES", else gold. For example, a chest with both crystals and minerals
        // shows CRYSTALS, and a chest with neither whose caption contains "RECIPES" shows GREAT.
        final CommonChest.Type type = !chest.getCrystals().isZero() ? CommonChest.Type.CRYSTALS :
                (chest.getMineralsPack() != null ? CommonChest.Type.MINERALS :
                        (chest.getChestData().getCaption().contains("RECIPES") ?
                                CommonChest.Type.GREAT : CommonChest.Type.GOLD));

        return new CommonChest(getAssetManager(), type);
    }

    @Override
    protected void onTake() {
        CoreManager.getInstance().getGameManager().openChest(chest, null, null);
    }

    @Override
    protected Actor createButtonsArea() {
        return null;
    }

    @Override
    protected List<? extends Actor> getOpenedContent() {
        return openedContent;
    }

    @Override
    protected List<? extends Actor> getPossibleContent() {
        return possibleContent;
    }

    /**
     * Builds one plate per reward kind in this order: recipe or coins, crystals, block removers,
     * minerals, collection item. Recipe and coins exclude each other: an uncrafted recipe shows
     * only the recipe plate, while an already crafted recipe falls through to the coins plate if
     * coins are non-zero. An empty chest yields an empty list.
     */
    private void preaprePossibleContent() {
        possibleContent = new ArrayList<>();
        if (chest.getRecipeData() != null &&
                !CoreManager.getInstance().getGameManager().
                        getState().isRecipeCrafted(chest.getRecipeData().getIdentifier())) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            // A recipe chest always advertises exactly one part, hence the fixed "1".
            plate.setData(
                    LocalizationManager.get("PART_RECIPE"),
                    "1",
                    new TextureRegionDrawable(TextureHelper.findRegion(
                            getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT,
                            "free_blue_print")));
            possibleContent.add(plate);
        } else if (!chest.getCoins().isZero()) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            plate.setData(
                    LocalizationManager.get("GOLD_COINS_TITLE"),
                    CurrencyHelper.getLetterFormattedAmount(chest.getCoins()),
                    new TextureRegionDrawable((TextureHelper.findRegion(getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT, "icon_coin_giant"))));
            possibleContent.add(plate);
        }

        if (!chest.getCrystals().isZero()) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            plate.setData(
                    LocalizationManager.get("CRYSTALS_TITLE"),
                    CurrencyHelper.getLetterFormattedAmount(chest.getCrystals()),
                    new TextureRegionDrawable((TextureHelper.findRegion(getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant"))));
            possibleContent.add(plate);
        }

        // Unlike the currency checks, removers are a plain number, so only positive counts produce
        // a plate.
        if (chest.getMtgBlockRemovers() > 0) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            plate.setData(
                    LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE"),
                    CurrencyHelper.getLetterFormattedAmount(chest.getMtgBlockRemovers()),
                    new TextureRegionDrawable((TextureHelper.findRegion(getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT, "hammer_remover"))));
            possibleContent.add(plate);
        }

        if (chest.getMineralsPack() != null) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            // The icon uses the first non-empty mineral, so the pack must hold at least one or
            // get(0) throws. The cast is needed because the list element type is not Mineral here.
            int mineralId = ((Mineral) chest.getMineralsPack().getNotEmptyMinerals().get(0)).getIdentifier();
            // The amount is the pack's total across all minerals, so three minerals of 10 each
            // show 30 under the first one's icon.
            plate.setData(
                    LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE"),
                    CurrencyHelper.getLetterFormattedAmount(chest.getMineralsPack().getTotalAmount()),
                    new TextureRegionDrawable((TextureHelper.findRegion(getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT, "circle_mineral", mineralId))));
            possibleContent.add(plate);
        }

        if (chest.getCollectionItem() != null) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            // Shows a generic collections icon; the opened list swaps in the specific collection
            // part image.
            plate.setData(
                    LocalizationManager.get("COLLECTIONS_TITLE"),
                    CurrencyHelper.getLetterFormattedAmount(chest.getInventoryAmount()),
                    new TextureRegionDrawable((TextureHelper.findRegion(getAssetManager(),
                            TextureHelper.SpritePack.DEFAULT, "landing_tabbar_icon_collections"))));
            possibleContent.add(plate);
        }
    }

    /**
     * Uses the same conditions as preaprePossibleContent but lists block removers before crystals.
     * It uses revealed icons and calls inverse() on every plate.
     */
    private void prepareOpenedContent() {
        openedContent = new ArrayList<>();
        if (chest.getRecipeData() != null &&
                !CoreManager.getInstance().getGameManager().
                        getState().isRecipeCrafted(chest.getRecipeData().getIdentifier())) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());

            String title = LocalizationManager.get("PART_RECIPE");
            String subtitle = "1";
            TextureRegion region = TextureHelper.findRegion(getAssetManager(),
                    TextureHelper.SpritePack.DEFAULT, "blueprint_base");
            plate.setData(title, subtitle, new TextureRegionDrawable(region));

            // The part overlay is drawn only when the factory returns a recipe whose identifier
            // matches the chest's. Otherwise the plate shows just the blank blueprint base.
            Recipe recipe = RecipeFactory.getInstance().generateById(chest.getRecipeData().getIdentifier());
            if (recipe != null && recipe.getIdentifier() == chest.getRecipeData().getIdentifier()) {
                // The region name comes from the part kind's name lowercased with Locale.ENGLISH,
                // so a kind named "X" gives "blueprint_x" on every device locale.
                TextureRegion partRegion = TextureHelper.findRegion(getAssetManager(),
                        TextureHelper.SpritePack.DEFAULT, String.format("blueprint_%s",
                                recipe.getPartKind().getName().toLowerCase(Locale.ENGLISH)));
                Image part = new Image(partRegion);
                part.setScaling(Scaling.fit);
                ScaleHelper.setSize(part, 24, 24);
                // Top-centred on the plate, 13 scaled units below its top edge, in a 24 by 24
                // scaled box that fit scaling keeps proportional.
                part.setPosition(plate.getWidth() / 2,
                        plate.getHeight() - ScaleHelper.scale(13),
                        Align.top);
                plate.addActor(part);
            }
            // Called after the overlay is added, so the plate's inverse styling is applied with
            // the part already in place.
            plate.inverse();
            openedContent.add(plate);
        } else if (!chest.getCoins().isZero()) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());

            String title = LocalizationManager.get("GOLD_COINS_TITLE");
            String subtitle = CurrencyHelper.getLetterFormattedAmount(chest.getCoins());
            TextureRegion region = TextureHelper.findRegion(getAssetManager(),
                    TextureHelper.SpritePack.DEFAULT, "icon_coin_giant");
            plate.setData(title, subtitle, new TextureRegionDrawable(region));
            plate.inverse();
            openedContent.add(plate);
        }

        if (chest.getMtgBlockRemovers() > 0) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());

            String title = LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE");
            String subtitle = CurrencyHelper.getLetterFormattedAmount(chest.getMtgBlockRemovers());
            TextureRegion region = TextureHelper.findRegion(getAssetManager(),
                    TextureHelper.SpritePack.DEFAULT, "hammer_remover");
            plate.setData(title, subtitle, new TextureRegionDrawable(region));
            plate.inverse();
            openedContent.add(plate);
        }

        if (!chest.getCrystals().isZero()) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());

            String title = LocalizationManager.get("CRYSTALS_TITLE");
            String subtitle = CurrencyHelper.getLetterFormattedAmount(chest.getCrystals());
            TextureRegion region = TextureHelper.findRegion(getAssetManager(),
                    TextureHelper.SpritePack.DEFAULT, "icon_crystal_giant");
            plate.setData(title, subtitle, new TextureRegionDrawable(region));
            plate.inverse();
            openedContent.add(plate);
        }

        if (chest.getMineralsPack() != null) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            int mineralId = ((Mineral) chest.getMineralsPack().getNotEmptyMinerals().get(0)).getIdentifier();
            String title = LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE");
            String subtitle = CurrencyHelper.getLetterFormattedAmount(chest.getMineralsPack().getTotalAmount());
            TextureRegion region = TextureHelper.findRegion(getAssetManager(),
                    TextureHelper.SpritePack.DEFAULT, "circle_mineral", mineralId);
            plate.setData(title, subtitle, new TextureRegionDrawable(region));
            plate.inverse();
            openedContent.add(plate);
        }

        if (chest.getCollectionItem() != null) {
            ChestContentPlate plate = new ChestContentPlate(getAssetManager());
            // This branch reads the default atlas directly because the region is looked up by name
            // plus index, where the index is the collection item's id.
            TextureAtlas defaultAtlas = (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
            String title = LocalizationManager.get("COLLECTIONS_TITLE");
            String subtitle = CurrencyHelper.getLetterFormattedAmount(chest.getInventoryAmount());
            // TextureAtlas.findRegion returns null when no region has this name and index.
            TextureAtlas.AtlasRegion region = defaultAtlas.findRegion("collection_part",
                    chest.getCollectionItem().getId());
            plate.setData(title, subtitle, new TextureRegionDrawable(region));
            plate.inverse();
            openedContent.add(plate);
        }
    }
}
