/*
 * Drives a pet-chest alert. It reads a PetChest from the alert's info, picks the chest artwork
 * from the chest data's flags, builds plates for the possible and opened content, and chooses
 * which button the player gets. onAlertSet stores the chest and clears both content caches, and
 * each getter then builds its list lazily from that chest. The two builders share openedContent:
 * for a determined chest with no quality intervals, preparePossibleContent fills openedContent
 * itself, so the order in which the getters are called decides which list is kept. Opening is
 * handed to PetManager.openChest with a callback that runs the base class's opened callback.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.DeterminedPetChest;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.pets.entities.chests.PetChestData;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.ChestContentPlate;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.digga.view.pets.PetPartView;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlertPetChestController extends AlertChestBaseController {
    /**
     * Set from the alert info each time onAlertSet runs. createChestSpine, createButtonsArea and
     * the content builders dereference it without a null check.
     */
    private PetChest chest;
    private PetManager petManager;
    /**
     * Lazy caches of plates; null means the list has not been built for the current chest.
     */
    private LinkedList<ChestContentPlate> openedContent;
    private LinkedList<ChestContentPlate> possibleContent;

    /**
     * Constructor
     *
     * @param alertContainerController host container controller
     */
    public AlertPetChestController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController, assetManager);

        // Looked up once from the CoreManager singleton and used for opening chests, for timer and
        // availability state, and for finding representative parts.
        petManager = CoreManager.getInstance().getPetManager();
    }

    /**
     * Create chest actor
     *
     * @return BaseChestSpine
     */
    @Override
    protected BaseChestSpine createChestSpine() {
        final PetChestData data = chest.getData();
        final CommonChest.Type chestType;

        // Extra is tested first, so a chest flagged both extra and premium gets the RARE artwork.
        // Premium and welcome-gift chests share GOOD_UNUSUAL, and every other chest gets
        // GOOD_USUAL.
        if (data.isExtra()) {
            chestType = CommonChest.Type.RARE;
        } else if (data.isPremium() || data.isWelcomeGift()) {
            chestType = CommonChest.Type.GOOD_UNUSUAL;
        } else {
            chestType = CommonChest.Type.GOOD_USUAL;
        }

        return new CommonChest(getAssetManager(), chestType);
    }

    @Override
    protected void openAsync(final Runnable chestOpenedCallback) {
        new Thread(() -> petManager.openChest(chest, (obj)-> DelegateHelper.run(chestOpenedCallback), null)).run();
    }

    /**
     * Getter for opened content list
     *
     * @return list with actors
     */
    @Override
    protected List<? extends Actor> getOpenedContent() {
        // Built lazily and cached until the alert is set again. The list is built from the chest
        // that is current on the first call after that.
        if (openedContent == null) {
            prepareOpenedContent(chest);
        }

        return openedContent;
    }

    /**
     * Getter for possible content list
     *
     * @return list with actors
     */
    @Override
    protected List<? extends Actor> getPossibleContent() {
        // Built lazily once per alert set. For a determined chest without quality intervals this also fills
        // openedContent and leaves this list empty.
        if (possibleContent == null) {
            preparePossibleContent();
        }

        return possibleContent;
    }

    @Override
    protected String getAdViewSource() {
        // Fixed tag that names this alert as the source of an ad view.
        return "PET_CHEST";
    }

    /**
     * Adds necessary complementary buttons under prepared content
     */
    @Override
    protected Actor createButtonsArea() {
        final boolean adsChestUnavailable;
        final boolean welcomeChestUnavailable;
        // Stays -1 unless a lock applies below, and it is only read when a lock applies.
        float timeToChestMs = -1f;

        // Determined chests never lock. Welcome-gift chests lock on the welcome timer. Other
        // chests lock on the ads timer only when they are neither premium nor extra; premium and
        // extra chests get crystal buttons further down.
        if (chest instanceof DeterminedPetChest) {
            adsChestUnavailable = false;
            welcomeChestUnavailable = false;
        } else {
            if (chest.getData().isWelcomeGift()) {
                adsChestUnavailable = false;
                welcomeChestUnavailable = !petManager.getState().isWelcomeChestAvailable();
                if (welcomeChestUnavailable) {
                    // The state value is multiplied by 1000 to give the millisecond count, so 12.5
                    // becomes 12500. The ads branch below scales its value the same way.
                    timeToChestMs = 1000.0f * petManager.getState().getTimeToWelcomeChest();
                }
            } else {
                adsChestUnavailable = !chest.getData().isPremium() && !chest.getData().isExtra() && !petManager.getState().isAdsChestAvailable();
                welcomeChestUnavailable = false;
                if (adsChestUnavailable) {
                    timeToChestMs = 1000.0f * petManager.getState().getAdsChestAvailableTime();
                }
            }
        }

        if (adsChestUnavailable || welcomeChestUnavailable) {
            return createDisabledButton(timeToChestMs);

        } else {
            // Branch order matters: extra is checked before premium, and welcome gift before the
            // determined-chest test. An extra chest offers crystals plus a money purchase only
            // when its shop item is found in the shop state; a null lookup falls back to the
            // crystal button alone.
            PetChestData chestData = chest.getData();
            if (chestData.isExtra()) {
                ShopItem shopItem = CoreManager.getInstance().getShopManager().getState().
                        getShopItemById(chestData.getShopItemId());

                if (shopItem == null) {
                    return createCrystalButton(chestData.getCrystalPrice());

                } else {
                    return createCrystalAndMoneyButtons(chestData.getCrystalPrice(), shopItem);
                }

            } else if (chestData.isPremium()) {
                return createCrystalButton(chestData.getCrystalPrice());

            } else if (chestData.isWelcomeGift()) {
                return createFreeButton();

            } else if (chest instanceof DeterminedPetChest) {
                return createFreeButton();

            } else {
                // Only a chest that is not extra, premium, a welcome gift or determined, and whose
                // ad timer allows it, reaches the ad button.
                return createAdButton();
            }
        }
    }

    @Override
    protected void onTake() {
        // No afterward action
    }

    @Override
    protected void onAlertSet() {
        // Both caches are reset before super.onAlertSet() runs, so plates built for a previous
        // chest are not reused for this one.
        chest = (PetChest) getAlert().alertInfo.get(AlertInfo.petChest.key);
        openedContent = null;
        possibleContent = null;
        super.onAlertSet();

        checkNotificationMessage();
    }

    private void checkNotificationMessage() {
        // Only determined chests post a notification. It is a positive in-game notification, added
        // each time such an alert is set.
        if (chest instanceof DeterminedPetChest) {
            GameNotification notification = new GameNotification(GameNotification.NotificationType.Positive,
                    LocalizationManager.get("NOTIFICATION_PET_CHEST"));
            CoreManager.getInstance().getIngameNotificationManager().addNotification(notification);
        }
    }

    private void prepareOpenedContent(final PetChest chest) {
        // Replaces any earlier list. When the data is extra, the crystal plate comes first. After
        // it comes one plate per entry of getParts(), in that map's iteration order.
        openedContent = new LinkedList<>();

        if (chest.getData() != null && chest.getData().isExtra()) {
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            ctp.setData(LocalizationManager.get("CRYSTALS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(chest.getData().getExtraCrystals()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(),
                                    TextureHelper.SpritePack.DEFAULT,
                                    "icon_crystal_giant"))
            );
            ctp.inverse();
            openedContent.add(ctp);
        }

        for (Map.Entry<PetPart, BBNumber> partEntry : chest.getParts().entrySet()) {
            PetPart part = partEntry.getKey();
            PetPartView petPartView = new PetPartView(getAssetManager(), part);
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            // The quality's text is upper-cased with Locale.ENGLISH, so the key does not vary with
            // the device locale. A quality that prints as "epic" looks up
            // PET_PART_QUALITY_EPIC_PLURAL.
            ctp.setData(LocalizationManager.get(String.format("PET_PART_QUALITY_%s_PLURAL", part.getQuality().toString().toUpperCase(Locale.ENGLISH))),
                    CurrencyHelper.getLetterFormattedAmount(partEntry.getValue()),
                    null);

            ctp.setImage(petPartView);
            // Every opened plate is inverted; the possible-content plates built below are not.
            ctp.inverse();
            openedContent.add(ctp);
        }
    }

    private void preparePossibleContent() {
        possibleContent = new LinkedList<>();

        if (chest.getData() == null || chest.getData().getQualityToInterval() == null) {
            // No quality intervals: a determined chest lists its exact parts instead
            if (chest instanceof DeterminedPetChest) {
                // This overwrites any list that getOpenedContent built from getParts(). If
                // getOpenedContent ran first, its list is dropped. If it runs later, it returns
                // this list, because the field is already non-null.
                openedContent = new LinkedList<>();

                for (Map.Entry<Integer, BBNumber> partEntry : ((DeterminedPetChest) chest).getPartIdToValue()
                        .entrySet()) {
                    // Each id is resolved through the pet manager's state, and the mapped value is
                    // the amount shown on the plate.
                    PetPart part = CoreManager.getInstance().getPetManager().getState()
                            .getPartById(partEntry.getKey());

                    // Zero amounts get no plate, so a chest whose amounts are all zero yields an
                    // empty list.
                    if (!partEntry.getValue().isZero()) {
                        PetPartView petPartView = new PetPartView(getAssetManager(), part);
                        ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
                        ctp.setData(LocalizationManager.get(String.format("PET_PART_QUALITY_%s_PLURAL", part
                                        .getQuality().toString().toUpperCase(Locale.ENGLISH))),
                                CurrencyHelper.getLetterFormattedAmount(partEntry.getValue()),
                                null);

                        ctp.setImage(petPartView);
                        ctp.inverse();
                        openedContent.add(ctp);
                    }
                }
            }

            // Either way possibleContent stays empty. A chest that is not determined and has no
            // intervals leaves openedContent as it was.
            return;
        }

        // The same crystal plate as in the opened list, but not inverted.
        if (chest.getData().isExtra()) {
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            ctp.setData(LocalizationManager.get("CRYSTALS_TITLE").toUpperCase(),
                    CurrencyHelper.getLetterFormattedAmount(chest.getData().getExtraCrystals()),
                    new TextureRegionDrawable(TextureHelper.findRegion(getAssetManager(),
                                    TextureHelper.SpritePack.DEFAULT,
                                    "icon_crystal_giant"))
            );
            possibleContent.add(ctp);
        }

        // Only COMMON, RARE and EPIC are checked, in that order, so their plates appear in that
        // order and any other key in the interval map shows nothing. Each plate's picture is the
        // first available part of that quality, or the first part in the game configuration when
        // none is available. The map value is used directly as the plate's amount text.
        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.COMMON)) {
            PetPart part = GameConfiguration.getInstance().getPetParts().iterator().next();
            for (PetPart partIterator : petManager.getState().getAvailableParts()) {
                if (partIterator.getQuality() == PetPartQuality.COMMON) {
                    part = partIterator;
                    break;
                }
            }
            PetPartView petPartView = new PetPartView(getAssetManager(), part);
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            ctp.setData(LocalizationManager.get("PET_PART_QUALITY_COMMON_PLURAL"),
                    chest.getData().getQualityToInterval().get(PetPartQuality.COMMON),
                    null
            );
            ctp.setImage(petPartView);
            possibleContent.add(ctp);
        }

        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.RARE)) {
            PetPart part = GameConfiguration.getInstance().getPetParts().iterator().next();
            for (PetPart partIterator : petManager.getState().getAvailableParts()) {
                if (partIterator.getQuality() == PetPartQuality.RARE) {
                    part = partIterator;
                    break;
                }
            }
            PetPartView petPartView = new PetPartView(getAssetManager(), part);
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            ctp.setData(LocalizationManager.get("PET_PART_QUALITY_RARE_PLURAL"),
                    chest.getData().getQualityToInterval().get(PetPartQuality.RARE),
                    null
            );
            ctp.setImage(petPartView);
            possibleContent.add(ctp);
        }

        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.EPIC)) {
            PetPart part = GameConfiguration.getInstance().getPetParts().iterator().next();
            for (PetPart partIterator : petManager.getState().getAvailableParts()) {
                if (partIterator.getQuality() == PetPartQuality.EPIC) {
                    part = partIterator;
                    break;
                }
            }
            PetPartView petPartView = new PetPartView(getAssetManager(), part);
            ChestContentPlate ctp = new ChestContentPlate(getAssetManager());
            ctp.setData(LocalizationManager.get("PET_PART_QUALITY_EPIC_PLURAL"),
                    chest.getData().getQualityToInterval().get(PetPartQuality.EPIC),
                    null
            );
            ctp.setImage(petPartView);
            possibleContent.add(ctp);
        }
    }

    @Override
    protected boolean isOpeningAsync() {
        // Reports opening as asynchronous to the base class, in line with openAsync finishing
        // through its callback.
        return true;
    }
}
