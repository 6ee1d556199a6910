/*
 * Builds the crystal shop's item grid inside a caller-supplied Table and passes buy taps on to
 * subscribers. The constructor filters the shop manager's items into ShopItemElement actors and
 * lays them out two per row, with an optional referral banner and a full-width subscription
 * element at the bottom. It then listens to the no-ads and subscription-changed events, and either
 * one can prune items that disable ads from itemElementList while the screen is shown. All
 * elements share one listener that feeds onShopItemBuyRequestEvent, and dispose() ends both
 * subscriptions and disposes the elements that remain.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.ShopItemData;

import com.torromex.common.number.BBNumber;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class CrystalShopItemsListController implements Disposable {
    private List<ShopItemElement> itemElementList;
    /**
     * Set as a side effect of the constructor's filter. It stays null when no SUBSCRIPTION item
     * exists, and if there are several, the last one seen wins.
     */
    private ShopItem subscriptionShopItem;
    private SubscriptionElement subscriptionElement;

    /**
     * Reads onShopItemBuyRequestEvent only when a tap happens. Java runs all field initializers
     * before the constructor body, so the subject already exists when the elements are built, even
     * though it is declared further down.
     */
    private ShopItemElement.ShopItemElementListener shopItemListener = new ShopItemElement.ShopItemElementListener() {
        @Override
        public void onItemBuyRequest(ShopItem item) {
            onShopItemBuyRequestEvent.onNext(item);
        }
    };

    public CrystalShopItemsListController(Actor root,
                                          Table table,
                                          BBNumber requiredPrice,
                                          AssetManager assetManager,
                                          boolean showReferal) {

        // Rules, in order: null or hidden items are dropped, a subscription item is set aside, and
        // items that disable ads are dropped if no-ads is already active. When requiredPrice is
        // set, items that disable ads are also dropped, and only items granting at least that many
        // crystals stay; requiredPrice 500 keeps a 500 or 800 item and drops a 300 one.
        itemElementList = Stream.of(CoreManager.getInstance().getShopManager().getState().getShopItems())
                .filter(si -> {
                    boolean result = true;
                    if (si == null ||
                            si.getData().isHidden()) {

                        result = false;
                    } else if (si.getData().getType() == ShopItemData.Type.SUBSCRIPTION) {

                        // The subscription item is shown separately, below the grid
                        subscriptionShopItem = si;
                        result = false;
                    } else if (si.getData().isAdsDisabled() &&
                            CoreManager.getInstance().getAdvertisementManager().getState().isNoAds()) {

                        result = false;
                    } else {
                        if (requiredPrice == null) {
                            result = true;
                        } else if (si.getData().isAdsDisabled()) {
                            result = false;
                        } else if (requiredPrice.compareTo(si.getData().getCrystals()) <= 0){
                            result = true;
                        } else {
                            result = false;
                        }
                    }

                    return result;
                })
                .map(si -> new ShopItemElement(si, shopItemListener, assetManager))
                .collect(Collectors.toList());

        // Must come after the list is collected, because the filter is what sets
        // subscriptionShopItem.
        createShopItems(table, showReferal, assetManager);

        adsSubscription =
                CoreManager.getInstance().getAdvertisementManager().getState().getNoAdsValueChangedEvent()
                        .subscribe(this::checkForNoAdsItems);

        // Applies the current subscription state once before listening, so an already active
        // subscription prunes the items that disable ads immediately.
        subscriptionChanged(null);

        subscriptionChangedSubscription =
                CoreManager.getInstance().getShopManager().getState().getSubscriptionChangedEvent()
                .subscribe(this::subscriptionChanged);
    }

    private PublishSubject<ShopItem> onShopItemBuyRequestEvent = PublishSubject.create();
    public Observable<ShopItem> getOnShopItemBuyRequestEvent() {
        return onShopItemBuyRequestEvent;
    }

    private Subscription adsSubscription;
    private Subscription subscriptionChangedSubscription;


    /**
     * The event carries no value, so the active flag is read from the shop state and handled like
     * a no-ads signal.
     */
    void subscriptionChanged(Void aVoid) {
        boolean active = CoreManager.getInstance().getShopManager().getState().isSubscriptionActive();
        checkForNoAdsItems(active);
    }

    /**
     * Only true acts: elements whose item disables ads are detached, disposed and removed through
     * the iterator, which avoids a ConcurrentModificationException. False never restores them.
     */
    void checkForNoAdsItems(boolean value) {
        if (value) {
            for (Iterator<ShopItemElement> elementIterator = itemElementList.iterator(); elementIterator.hasNext();) {
                ShopItemElement element = elementIterator.next();

                if (element.getShopItem().getData().isAdsDisabled()) {
                    element.remove();
                    element.dispose();
                    elementIterator.remove();
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (adsSubscription != null && !adsSubscription.isUnsubscribed()) {
            adsSubscription.unsubscribe();
        }

        adsSubscription = null;

        if (subscriptionChangedSubscription != null) {
            subscriptionChangedSubscription.unsubscribe();
        }

        subscriptionChangedSubscription = null;

        // Elements pruned earlier were disposed at that time and are no longer in the list.
        for (ShopItemElement element : itemElementList) {
            element.dispose();
        }

        if (subscriptionElement != null) {
            subscriptionElement.dispose();
        }
    }

    private void createAdvertiseDisableHint(Actor root, Table table) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xECE69CFF);
        Label label = new Label(LocalizationManager.get("CRYSTALS_SHOP_NOADS"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.pack();
        label.setWrap(true);
        label.setWidth(root.getWidth() - ScaleHelper.scale(10));
        label.setAlignment(Align.center);

        table.add(label).padTop(ScaleHelper.scale(4))
                .size(label.getWidth(), label.getHeight())
                .colspan(2)
                .row();
    }

    /**
     * Even indices take the left column and odd ones the right column, and each odd index ends its
     * row. The even flag tracks whether the last row is closed: with three items, index 2 leaves
     * it false, so the trailing table.row() closes that row.
     */
    private void createShopItems(Table table, boolean showReferal, AssetManager assetManager) {
        if (itemElementList != null) {
            boolean even = true;
            boolean referralsEnabled = CoreManager.getInstance().getReferralsManager().isReferralSystemAvailable();

            for (int i = 0; i < itemElementList.size(); i++) {
                 // Puts the banner in its own full-width row after the first pair, so it needs at
                 // least three items as well as both flags.
                 if (i == 2 && showReferal && referralsEnabled) {
                     Cell<ReferralsShareElement> shareElementCell = table.add(
                             new ReferralsShareElement(assetManager)
                     );

                     shareElementCell.colspan(2);
                     shareElementCell.size(shareElementCell.getActor().getWidth(), shareElementCell.getActor().getHeight())
                             .row();
                 }

                Cell<ShopItemElement> cell = table.add(itemElementList.get(i));
                cell.size(cell.getActor().getWidth(), cell.getActor().getHeight())
                        .padBottom(ScaleHelper.scale(10));

                if (i % 2 == 0) {
                    cell.align(Align.left)
                            .center()
                            .padLeft(ScaleHelper.scale(9));

                    even = false;
                } else {
                    cell.align(Align.right)
                            .center()
                            .padRight(ScaleHelper.scale(9))
                            .row();

                    even = true;
                }
            }

            if (!even) {
                table.row();
            }

            // Any earlier subscription element is disposed before a new one is built. The new
            // element is handed its own cell, and the bottom padding leaves space under the grid.
            if (subscriptionShopItem != null) {
                if (subscriptionElement != null) {
                    subscriptionElement.dispose();
                    subscriptionElement = null;
                }

                subscriptionElement = new SubscriptionElement(assetManager, table, subscriptionShopItem, shopItemListener);
                Cell<SubscriptionElement> cell = table.add(subscriptionElement);
                cell.getActor().setCell(cell);
                cell.colspan(2);
                cell.padBottom(ScaleHelper.scale(60));
                cell.size(cell.getActor().getWidth(), cell.getActor().getHeight())
                .row();
            }
        }
    }
}
