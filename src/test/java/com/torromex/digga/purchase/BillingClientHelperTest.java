/*
 * Drives BillingClientHelper in a Robolectric activity, with collaborators that report nothing: no
 * subscription token, no existing subscription and no shop items. The observer turns every
 * callback into a string in one shared list. The test requires that a purchase request followed by
 * a subscription check leave exactly one entry, the error, so no completion, cancel, token or
 * subscription event may appear.
 */
package com.torromex.digga.purchase;

import android.app.Activity;

import com.torromex.common.IShopItem;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.utils.delegates.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A purchase through the Android resolver: without a store it ends with an error, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingClientHelperTest {

    /**
     * Every observer callback appends here, in call order, and the assertion compares the whole
     * list, so any extra or reordered callback fails the test.
     */
    private final List<String> events = new ArrayList<>();

    private final IPlatformObserver observer = new IPlatformObserver() {
        public void onSubscriptionFound(ProSubscription.Kind proKind) { events.add("subscription " + proKind); }
        public void inAppComplete(String orderId, String sku, String token, Action<ShopItem> callback) { events.add("complete " + sku); }
        public void inAppError(String sku, Throwable error) { events.add("error"); }
        public void inAppCanceled(String sku) { events.add("canceled " + sku); }
        // Both completion callbacks write the same entry, so the test cannot tell a new purchase
        // from an old one, only that neither came.
        public void oldInAppComplete(String orderId, String sku, String token, Action<ShopItem> callback) { events.add("complete " + sku); }
        public void setSubscriptionToken(String token) { events.add("token " + token); }
    };

    /**
     * Answers null or empty for every lookup and false for every upgrade check, so the helper has
     * no stored subscription or catalogue to act on.
     */
    private final IPurchaseResolverDataSupplier supplier = new IPurchaseResolverDataSupplier() {
        public String getSubscriptionToken() { return null; }
        public IShopItem getExistingSubscription() { return null; }
        public boolean isSubscriptionUpgrade(IShopItem from, IShopItem to) { return false; }
        public Iterable<ShopItem> getShopItems() { return Collections.emptyList(); }
        public ShopItem getShopItemBySku(String sku) { return null; }
    };

    /**
     * A consumable one-off item worth 100, not a subscription; its setPrice ignores whatever price
     * the helper reports.
     */
    private static final IShopItem CRYSTALS = new IShopItem() {
        public String getSku() { return "crystals_100"; }
        public boolean isConsumable() { return true; }
        public boolean isSubscription() { return false; }
        public double getEquivalent() { return 100; }
        public void setPrice(String price) { }
    };

    @Test
    public void purchaseWithoutAStoreEndsInAnErrorAndIsNotPaid() {
        // A real Activity built by Robolectric, with no store behind it.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BillingClientHelper resolver = new BillingClientHelper(activity, supplier, observer);

        resolver.requestPurchase(CRYSTALS);
        // Called after the purchase; it must add nothing, since the list may hold only the
        // purchase's error afterwards.
        resolver.checkForSubscription("player");

        assertEquals(Collections.singletonList("error"), events);
    }
}
