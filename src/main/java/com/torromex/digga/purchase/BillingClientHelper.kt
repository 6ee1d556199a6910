/*
 * Connects the app's shop to Google Play Billing: on construction it builds a BillingClient with
 * itself as the purchase listener, connects, and loads product details for every shop item the
 * supplier lists, writing localized prices back onto those items. A purchase starts in
 * requestPurchase, which launches the billing flow for a cached ProductDetails. Results arrive in
 * onPurchasesUpdated, are signature-checked, then consumed (one-time products) or acknowledged
 * (subscriptions and products with no cached details) before the observer hears of completion.
 * productDetailsList is the cache that launching, handling and resyncing all read, so product
 * lookups succeed only after loadProducts has filled it. The host should call onResume to resync
 * purchases or reconnect, and onDestroyConnection to release the client.
 */
package com.torromex.digga.purchase

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torromex.common.IShopItem
import com.torromex.digga.model.shop.entities.ProSubscription
import com.torromex.digga.model.shop.entities.ShopItem
import com.torromex.digga.model.shop.purchase.IPlatformObserver
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver
import com.torromex.digga.purchase.util.Security
import com.torromex.utils.delegates.DelegateHelper
import timber.log.Timber

private const val EMPTY_APP_ID = ""
private const val EMPTY_OFFER_TOKEN = ""
private const val SUBS_PRODUCT = "subs"

class BillingClientHelper(
    private val activity: Activity,
    supplier: IPurchaseResolverDataSupplier,
    observer: IPlatformObserver
) : PurchasePlatformResolver(supplier, observer), PurchasesUpdatedListener {

    /**
     * Item of the most recent requestPurchase that passed the product lookup; cancel and error
     * callbacks carry no item, so they report this item's sku, which is null until the first
     * launch.
     */
    private var lastShopItem: IShopItem? = null
    private val billingClient: BillingClient
    /**
     * Key handed to Security.verifyPurchase with each purchase's original JSON and signature; a
     * purchase that fails the check is dropped without any observer call.
     */
    private val serverValidKey: String =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnSC0A7n4PYx6p4zHB1gcClEXm6GvGkoXvIFA3EBv9y2macip6u5U7ETh95sFJmXQlVHHpulGhgIo7D2b9Y8jZ38B2NZ8j+q9BkmOcYXaUYPe2IMi2/I04rAMzPR43AMdZ49zoIQsx7OHRusqhFNzw40lbLsMCT+d6JcbLDDLHEpKqRtjAM9Kiw0nY43OcQA8ybivUmh++1thGxnP8rozlBy0L4RKYjg488ncDn5M+rZj2eY5vdxqIqi3tRXHtV2gxZWrKQeUlnjfAD9ciMu5Z7WI8YVIxJtqHumNd4dddcAHkAUzhtepUmtdNwOp/nJWmYYzSC3oi0OOxVDAHjxseQIDAQAB"

    /**
     * Filled by loadProducts and replaced only when both detail queries succeed; until then every
     * lookup by product id returns null.
     */
    private val productDetailsList: MutableList<ProductDetails> = mutableListOf()
    /**
     * Counts connection attempts and is reset to 1 on a successful setup. Starting at 1,
     * disconnects seen at 1, 2 and 3 bump it to 2, 3 and 4 and retry; a disconnect seen at 4
     * reports an error, so there are at most three reconnects.
     */
    private var connectionTry = 1

    init {
        // Registering this object as listener is what routes launchBillingFlow results into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .setListener(this).build()

        // Connecting in init means product loading starts as soon as the helper is constructed.
        startConnection()
    }


    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup loads products; any other setup result is ignored here
                // and leaves the cache as it was.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    connectionTry = 1
                    loadProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                if (connectionTry <= 3) {
                    connectionTry++
                    startConnection()
                } else {
                    observer.inAppError(EMPTY_APP_ID, Throwable("Connect failed. Try later"))
                }
            }
        })
    }

    private fun loadProducts() {
        val subsProducts = mutableListOf<QueryProductDetailsParams.Product>()
        val inAppProducts = mutableListOf<QueryProductDetailsParams.Product>()

        // Each shop item goes into the list for its product type, so one details query is made per
        // type.
        supplier.getShopItems().forEach { shopItem ->
            val sku = shopItem.sku
            val isSubscription = shopItem.isSubscription
            if (isSubscription)
                subsProducts.add(createProductForRequest(sku, isSubscription))
            else
                inAppProducts.add(createProductForRequest(sku, isSubscription))
        }

        val subsParams = createProductParamsForRequest(subsProducts)
        val inAppParams = createProductParamsForRequest(inAppProducts)

        // The in-app query is issued only after the subscription query succeeds; if either fails,
        // the cache and prices keep their previous values.
        billingClient.queryProductDetailsAsync(subsParams) { subsResult, subsDetails ->
            if (subsResult.responseCode == BillingResponseCode.OK) {
                billingClient.queryProductDetailsAsync(inAppParams) { billingResult, ipDetails ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        // Clearing first keeps repeated loads, such as after a reconnect, from
                        // duplicating entries.
                        productDetailsList.clear()
                        productDetailsList.addAll(subsDetails.productDetailsList)
                        productDetailsList.addAll(ipDetails.productDetailsList)
                        updatePriceShopItemsByRegion()
                    }
                }
            }
        }
    }

    private fun createProductForRequest(
        iapName: String,
        isSubsProduct: Boolean
    ): QueryProductDetailsParams.Product {
        return QueryProductDetailsParams.Product.newBuilder()
            .setProductId(iapName)
            .setProductType(if (isSubsProduct) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
            .build()
    }

    private fun createProductParamsForRequest(products: MutableList<QueryProductDetailsParams.Product>): QueryProductDetailsParams {
        return QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()
    }

    private fun updatePriceShopItemsByRegion() {
        supplier.getShopItems().forEach { shopItem ->
            val sku = shopItem.sku
            // Items with no matching details or no price hit return@forEach, which skips to the
            // next item and keeps the current price.
            val details = productDetailsList.firstOrNull { it.productId == sku }
            // One-time price first, otherwise the first phase of the first subscription offer
            val price = details?.oneTimePurchaseOfferDetails?.formattedPrice
                ?: details?.subscriptionOfferDetails?.firstOrNull()
                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                ?: return@forEach
            shopItem.price = price
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Order matters: USER_CANCELED is also not OK, so it must be tested before the general
        // failure branch to be reported as a cancel.
        when {
            billingResult.responseCode == BillingResponseCode.USER_CANCELED -> {
                observer.inAppCanceled(lastShopItem?.sku)

            }
            billingResult.responseCode != BillingResponseCode.OK -> {
                observer.inAppError(
                    lastShopItem?.sku,
                    Throwable(billingResult.responseCode.toString() + " " + billingResult.debugMessage)
                )

            }
            purchases == null -> {
                observer.inAppError(
                    lastShopItem?.sku,
                    Throwable("Purchases don't load. Try again.")
                )

            }
            else -> {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases in any other state are not handled here; onResume's purchase queries revisit
        // them later.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Only the first product id of the purchase is looked up.
            val details = productDetailsList.firstOrNull { it.productId == purchase.products[0] }
            if (Security.verifyPurchase(serverValidKey, purchase.originalJson, purchase.signature)) {
                Timber.d("Verify OK")
                // A product with cached details that is not a subscription is consumed; a
                // subscription, or a product with no cached details, goes to acknowledgement. For
                // example, a one-time item is consumed, while an already acknowledged subscription
                // is reported as canceled.
                if (details != null && details.productType != SUBS_PRODUCT) {
                    // Consume it right away, so it can be bought again
                    consumeAsyncPurchase(purchase)
                } else {
                    if (!purchase.isAcknowledged) {
                        acknowledgePurchase(purchase)
                    } else {
                        observer.inAppCanceled(lastShopItem?.sku)
                    }
                }
            }
        }
    }

    private fun consumeAsyncPurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // The observer is told only on OK; a failed consume is just logged, and the purchase stays
        // in the store's list for onResume to find.
        billingClient.consumeAsync(consumeParams) { result, _ ->
            Timber.d("ConsumeAsync ${result.responseCode}  ${result.debugMessage}")
            if (result.responseCode == BillingResponseCode.OK) {
                observer.inAppComplete(
                    purchase.products[0],
                    purchase.originalJson,
                    purchase.signature,
                    null
                )
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
            Timber.d("AcknowledgePurchase ${it.responseCode}")
            // Completion is reported first; the purchase token is then stored only when the cached
            // details mark the product as a subscription.
            if (it.responseCode == BillingResponseCode.OK) {
                observer.inAppComplete(
                    purchase.products[0],
                    purchase.originalJson,
                    purchase.signature,
                    null
                )
                val details =
                    productDetailsList.firstOrNull { details -> details.productId == purchase.products[0] }
                if (details != null && details.productType == SUBS_PRODUCT) {
                    observer.setSubscriptionToken(purchase.purchaseToken)
                }
            }
        }
    }

    override fun requestPurchase(item: IShopItem) {
        // Fails when products have not loaded yet or the sku is unknown; the error is reported
        // with EMPTY_APP_ID rather than the item's sku.
        val details = productDetailsList.firstOrNull { it.productId == item.sku } ?: run {
            observer.inAppError(
                EMPTY_APP_ID,
                Throwable("Products don't load. Try again connect billing")
            )
            return
        }

        // Set before the offer check below, so it changes even when that check aborts the launch.
        lastShopItem = item
        val billingFlowParams = BillingFlowParams.newBuilder()
        val productDetailsParamsList = ArrayList<BillingFlowParams.ProductDetailsParams>()
        // apply is inline, so the return inside it leaves requestPurchase itself.
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .apply {
                if (item.isSubscription) {
                    // The first subscription offer is always chosen; without one there is no token
                    // to launch with.
                    val offerToken =
                        details.subscriptionOfferDetails?.firstOrNull()?.offerToken
                            ?: EMPTY_OFFER_TOKEN
                    if (offerToken.isEmpty()) {
                        observer.inAppError(
                            item.sku,
                            Throwable("Subscription offer token not found")
                        )
                        // Leaves requestPurchase before launchBillingFlow, so no flow starts and
                        // only the error reaches the observer.
                        return
                    } else {
                        setOfferToken(offerToken)
                    }
                }
                productDetailsParamsList.add(
                    build()
                )
            }
        billingFlowParams.setProductDetailsParamsList(productDetailsParamsList)
        // The outcome is not read here; it arrives later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams.build())
    }

    override fun checkForSubscription(playerId: String) {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
        // Only the first subscription purchase is examined; a non-OK result calls no observer
        // method at all.
        billingClient.queryPurchasesAsync(params.build()) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (purchases.isNotEmpty()) {
                    val purchase = purchases.first()
                    val sku = purchase?.products?.run {
                        first()
                    }
                    if (purchase != null && sku != null) {

                        val shopItem = supplier.getShopItemBySku(sku)
                        // The supplier's item must be a ShopItem whose subscriptionKind names a
                        // ProSubscription.Kind constant exactly, since the cast and valueOf throw
                        // otherwise.
                        observer.onSubscriptionFound(
                            ProSubscription.Kind.valueOf((shopItem as ShopItem).data.subscriptionKind)
                        )
                        observer.setSubscriptionToken((purchase.purchaseToken))
                    } else {
                        observer.onSubscriptionFound(ProSubscription.Kind.NONE)
                    }
                } else {
                    observer.onSubscriptionFound(ProSubscription.Kind.NONE)
                }
            }
        }
    }

    override fun restoreIAP(onSuccess: Runnable, onCancel: Runnable, onFail: Runnable) {
        // Runs onSuccess through DelegateHelper without querying the billing client.
        DelegateHelper.run(onSuccess)
    }

    fun onResume() {
        // When connected, both product types are re-queried; otherwise reconnecting reloads
        // products on success but queries no purchases.
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            queryPurchasesAsync(BillingClient.ProductType.INAPP)
            queryPurchasesAsync(BillingClient.ProductType.SUBS)
        } else {
            startConnection()
        }
    }

    private fun queryPurchasesAsync(typeProduct: String) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(typeProduct)
            .build()
        billingClient.queryPurchasesAsync(
            queryPurchasesParams
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // Unacknowledged purchases go through the same verify, consume or
                        // acknowledge path as fresh ones.
                        if (!purchase.isAcknowledged)
                            handlePurchase(purchase)
                        val details =
                            productDetailsList.firstOrNull { details -> details.productId == purchase.products[0] }
                        // The token is refreshed for any owned subscription matching the
                        // supplier's existing subscription, whether or not it was just
                        // acknowledged.
                        if (details != null && details.productType == SUBS_PRODUCT && details.productId == supplier.getExistingSubscription().sku) {
                            observer.setSubscriptionToken(purchase.purchaseToken)
                        }
                    }
                }
            }
        }
    }

    fun onDestroyConnection() {
        // After this the client is not reconnected by onResume until it calls startConnection.
        billingClient.endConnection()
    }

    fun isLastPurchaseIntentExists(): Boolean {
        return false
    }

    fun getLastPurchaseIntent(): Intent? {
        return null
    }
}
