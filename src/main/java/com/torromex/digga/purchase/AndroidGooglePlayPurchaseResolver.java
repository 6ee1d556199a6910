/*
 * Connects the shop to an Android in-app billing service through a bound AIDL interface. Once the
 * service connects, it loads prices for the supplier's shop items on a background thread and
 * consumes any owned one-time purchases. requestPurchase launches the service's buy intent from
 * the activity. The activity must forward onActivityResult here so the result can be parsed, the
 * purchase consumed and the observer told. purchasedInAppId is the shared state that marks the one
 * purchase in flight, and each notify method clears it before calling the observer. The host calls
 * onDestroy to unbind.
 */
package com.torromex.digga.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.IShopItem;
import com.torromex.common.Pair;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Action3;
import com.torromex.utils.delegates.DelegateHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AndroidGooglePlayPurchaseResolver extends PurchasePlatformResolver {

    /**
     * Billing API version passed as the first argument of every service call in this class.
     */
    private static final int API_VERSION = 6;
    private static final String LOG_TAG = "AndroidGooglePlayPurchaseResolver";
    private static final String PURCHASE_TYPE_INAPP = "inapp";
    private static final String PURCHASE_TYPE_SUBSCRIPTION = "subs";
    /**
     * Response code the service uses for success; any other value is treated as failure.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Passed to startIntentSenderForResult; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUEST_CODE = 42301;

    /**
     * On connect the field is set first, because both follow-up calls check it. The price query
     * then goes to its own thread, while unconsumed purchases are processed on the callback's
     * thread. Disconnect nulls the field, so the public methods fall back to their not-loaded
     * paths.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = IInAppBillingService.Stub.asInterface(iBinder);
            queryAvailableItems();
            processNonConsumedPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    private Activity activity;
    private Handler uiHandler;
    private ObjectMapper mapper;
    private IInAppBillingService service;

    /**
     * SKU of the purchase in flight, or null when idle. It is set in requestPurchase and cleared
     * on every failure path and by the notify methods.
     */
    private String purchasedInAppId;
    /**
     * Last successful purchase result with its data and signature extras, kept for callers;
     * nothing in this class clears it.
     */
    private Intent lastPurchaseIntent;

    public AndroidGooglePlayPurchaseResolver(IPurchaseResolverDataSupplier supplier,
                                             IPlatformObserver observer,
                                             Activity activity) {
        super(supplier, observer);
        this.activity = activity;
        // Main-looper handler so that prices fetched on the worker thread are applied on the UI
        // thread.
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.mapper = new ObjectMapper();

        Intent serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        serviceIntent.setPackage("ir.cafebazaar.pardakht");
        // Binding is asynchronous and service stays null until onServiceConnected runs, so a
        // purchase requested right after construction reports an error.
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void requestPurchase(IShopItem shopItem) {
        final String inAppId = shopItem.getSku();
        final boolean isSubscription = shopItem.isSubscription();

        // Only one purchase may run at a time. A second request is reported as canceled for its
        // own SKU, and the pending one is left alone.
        if (purchasedInAppId != null) {
            getObserver().inAppCanceled(inAppId);
            return;
        }

        if (service == null) {
            getObserver().inAppError(inAppId, new NullPointerException("Service not loaded yet") );
            return;
        }

        // Set before any service call so the failure branches below have something to clear.
        purchasedInAppId = inAppId;
        String purchaseType = isSubscription ? PURCHASE_TYPE_SUBSCRIPTION : PURCHASE_TYPE_INAPP;

        try {
            String developerPayload = UUID.randomUUID().toString();
            final IShopState state = CoreManager.getInstance().getShopManager().getState();
            final ProSubscription subscription = state.getSubscription();

            Bundle buyIntentBundle;
            // If a subscription is bought while another kind is active, the current one's in-app
            // id is sent under skusToReplace. If its shop item can't be found, the bundle stays
            // empty, but the extra-params call is still used.
            if (isSubscription && subscription.getKind() != ProSubscription.Kind.NONE) {
                // replace the currently active subscription with the new one
                Bundle bundle = new Bundle();
                ShopItem removeSub = state.getShopItemById(subscription.getKind().shopItemId);
                if (removeSub != null) {
                    final String inAppId1 = removeSub.getData().getInAppId();
                    bundle.putStringArrayList("skusToReplace", new ArrayList<String>() {{
                        add(inAppId1);
                    }});
                }
                buyIntentBundle = service.getBuyIntentExtraParams(API_VERSION, activity.getPackageName(), inAppId, purchaseType, developerPayload, bundle);
            } else {
                buyIntentBundle = service.getBuyIntent(API_VERSION, activity.getPackageName(), inAppId, purchaseType, developerPayload);
            }

            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            // On a non-OK response the pending SKU is cleared so a later purchase can start.
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                getObserver().inAppError(inAppId, new Throwable("Response code is not " + BILLING_RESPONSE_RESULT_OK));
                this.purchasedInAppId = null;
                return;
            }

            PendingIntent intent = buyIntentBundle.getParcelable("BUY_INTENT");
            try {
                // The outcome arrives later through onActivityResult with REQUEST_CODE; until then
                // purchasedInAppId stays set.
                this.activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                this.purchasedInAppId = null;
                getObserver().inAppError(inAppId, e);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            this.purchasedInAppId = null;
            getObserver().inAppError(inAppId, e);
        }
    }

    @Override
    public void checkForSubscription(String token) {
        // Runs the check with no callback, so found subscriptions reach only the observer.
        checkForSubscription(0, null);
    }

    /**
     * Pages through owned subscriptions and passes each one to the observer's oldInAppComplete.
     * The verify callback reports the verified item's in-app id to foundInapp. foundInapp gets
     * null when the service isn't bound, and again for each OK page with no purchases.
     */
    public void checkForSubscription(long timeout, final Action<String> foundInapp) {
        if (service == null) {
            DelegateHelper.invoke(foundInapp, null);
            return;
        }

        final Action<ShopItem> verifiedCallback = new Action<ShopItem>() {
            @Override
            public void invoke(ShopItem data) {
                DelegateHelper.invoke(foundInapp, data.getData().getInAppId());
            }
        };

        final Action3<String, String, String> notifyCallback = new Action3<String, String, String>() {
            @Override
            public void invoke(String inAppId, String purchaseData, String dataSignature) {
                notifyOldInAppSuccess(inAppId, purchaseData, dataSignature, verifiedCallback);
            }
        };

        String continuationToken = null;
        try {
            // The loop repeats while the service returns a continuation token. The token is read
            // even from a non-OK page: a first page returning token t1 leads to a second call with
            // t1, and the loop ends when no token comes back.
            do {
                Bundle bundle = service.getPurchases(API_VERSION, activity.getPackageName(), PURCHASE_TYPE_SUBSCRIPTION, continuationToken);
                int responseCode = bundle.getInt("RESPONSE_CODE");
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    processInApp(bundle, notifyCallback, new Runnable() {
                        @Override
                        public void run() {
                            DelegateHelper.invoke(foundInapp, null);
                        }
                    });
                }

                continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN", null);
            } while (continuationToken != null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreIAP(Runnable onSuccess, Runnable onError, Runnable onFinish) {
        // Success is reported once unconsumed purchases have been handed on, whatever their
        // individual outcomes.
        processNonConsumedPurchases();
        DelegateHelper.run(onSuccess);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive with no purchase pending are ignored, for example after the purchase
        // was already reported.
        if (purchasedInAppId == null)
            return; // no purchase in progress

        switch (requestCode) {
            case REQUEST_CODE: {
                // Any result other than RESULT_OK is reported as a cancel, which also clears the
                // pending SKU.
                if (resultCode != Activity.RESULT_OK) {
                    notifyInAppCanceled();
                    break;
                }

                // A missing RESPONSE_CODE defaults to 0, which counts as OK, so the null checks on
                // data and signature below decide.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    if (purchaseData == null || dataSignature == null) {
                        notifyInAppError(new NullPointerException("PurchaseData or DataSignature is NULL"));
                        return;
                    }

                    // Stored before parsing, so callers keep the intent even if parsing fails
                    // below.
                    this.lastPurchaseIntent = data;

                    try {
                        JsonNode purchaseDataNode = mapper.readTree(purchaseData);
                        final String sku = purchaseDataNode.get("productId").textValue();
                        String inAppToken = purchaseDataNode.get("purchaseToken").textValue();

                        // Only the SKU that was requested is accepted. It is consumed first, so it
                        // can be bought again, and then reported as a success.
                        if (Objects.equals(sku, purchasedInAppId)) {
                            consume(inAppToken);
                            notifyInAppSuccess(purchaseData, dataSignature, null);
                        } else {
                            notifyInAppError(new Exception("Incorrect SKU"));
                        }
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                        notifyInAppError(e);
                        return;
                    }
                }
            }
        }
    }

    public void onDestroy() {
        // Unbinds only while connected. After a disconnect, service is null and no unbind is
        // attempted.
        if (service != null) {
            activity.unbindService(serviceConnection);
        }
    }

    public boolean isLastPurchaseIntentExists() {
        return lastPurchaseIntent != null;
    }

    public Intent getLastPurchaseIntent() {
        return lastPurchaseIntent;
    }

    private void queryAvailableItems() 
    {
        // Runs off the calling thread because getSkuDetails is a blocking IPC call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }

                // Local copy, so a disconnect that nulls the field mid-run doesn't affect these
                // calls.
                IInAppBillingService service = AndroidGooglePlayPurchaseResolver.this.service;

                final Map<String, ShopItem> shopItemMap = new HashMap<>();
                ArrayList<String> productsIds = new ArrayList<>();

                // Maps each in-app id to its shop item; if two items share an id, the later one
                // wins.
                for (ShopItem shopItem : getSupplier().getShopItems()) {
                    productsIds.add(shopItem.getData().getInAppId());
                    shopItemMap.put(shopItem.getData().getInAppId(), shopItem);
                }

                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", productsIds);

                try {
                    Bundle details = service.getSkuDetails(API_VERSION, activity.getPackageName(), PURCHASE_TYPE_INAPP, query);
                    // The same id list is queried once as one-time products and once as
                    // subscriptions, so each id gets details from whichever type matches.
                    Bundle subscriptionDetails = service.getSkuDetails(API_VERSION, activity.getPackageName(), PURCHASE_TYPE_SUBSCRIPTION, query);
                    ArrayList<String> subscriptionStringList = new ArrayList<>();

                    int responseCode = subscriptionDetails.getInt("RESPONSE_CODE");
                    if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                        subscriptionStringList.addAll(subscriptionDetails.getStringArrayList("DETAILS_LIST"));
                    }

                    responseCode = details.getInt("RESPONSE_CODE");
                    if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                        final List<Pair<String, String>> skuPriceList = new ArrayList<>();
                        ArrayList<String> strings = details.getStringArrayList("DETAILS_LIST");
                        // Subscription details are appended only when the one-time query also
                        // succeeded. If that query fails, no prices are applied at all.
                        strings.addAll(subscriptionStringList);

                        for (String string : strings) {
                            JsonNode json = mapper.readTree(string);
                            final String sku = json.get("productId").textValue();
                            final String price = json.get("price").textValue();
                            skuPriceList.add(new Pair<>(sku, price));
                        }

                        // Prices are set on the UI thread. SKUs the service returns that have no
                        // matching shop item are skipped.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair<String, String> skuPricePair : skuPriceList) {
                                    ShopItem shopItem = shopItemMap.get(skuPricePair.key);

                                    if (shopItem == null) {
                                        continue;
                                    }

                                    shopItem.setPrice(skuPricePair.value);
                                }
                            }
                        });
                    }
                } catch (RemoteException | IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread. Each owned one-time purchase is consumed, and
     * only those whose consume returns OK are reported through oldInAppComplete.
     */
    private void processNonConsumedPurchases() {
        if (service == null) {
            return;
        }

        final Action3<String, String, String> consumeAction = new Action3<String, String, String>() {
            @Override
            public void invoke(String sku, String purchaseData, String dataSignature) {
                try {
                    String token = getTokenFromPurchaseData(purchaseData);

                    if (consume(token)) {
                        notifyOldInAppSuccess(sku, purchaseData, dataSignature, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        String continuationToken = null;
        try {
            do {
                Bundle bundle = service.getPurchases(API_VERSION, activity.getPackageName(), PURCHASE_TYPE_INAPP, continuationToken);
                int responseCode = bundle.getInt("RESPONSE_CODE");
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    processInApp(bundle, consumeAction, null);
                }

                continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN", null);
            } while (continuationToken != null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is looked up under "token" first, then "purchaseToken", giving null if both are
     * absent. textValue also returns null when the node isn't a string.
     */
    private String getTokenFromPurchaseData(String purchaseData) throws IOException {
        JsonNode node = mapper.readTree(purchaseData);
        JsonNode token = node.get("token");
        if (token == null) {
            token = node.get("purchaseToken");
        }

        if (token == null) {
            return null;
        }

        return token.textValue();
    }

    /**
     * The three lists are parallel by index, and the data list's size drives the loop, so the SKU
     * and signature lists must be at least as long. nothingToDoAction runs only when there is no
     * purchase data.
     */
    private void processInApp(Bundle bundle, Action3<String, String, String> foundSkuAction, Runnable nothingToDoAction) {
        ArrayList<String> skuList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> signatureDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> dataSignatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (signatureDataList == null || signatureDataList.size() == 0) {
            DelegateHelper.run(nothingToDoAction);
            return;
        }

        for (int i = 0; i < signatureDataList.size(); ++i) {
            DelegateHelper.invoke(foundSkuAction, skuList.get(i), signatureDataList.get(i), dataSignatureList.get(i));
        }
    }
    
    /**
     * Returns true only for an OK response; a RemoteException is mapped to -1, which yields false.
     */
    private boolean consume(String token) {
        int response;
        try {
            response = service.consumePurchase(API_VERSION, activity.getPackageName(), token);
        } catch (RemoteException e) {
            e.printStackTrace();
            response = -1;
        }
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Old purchases aren't tied to the pending SKU, so purchasedInAppId is left untouched here.
     */
    private void notifyOldInAppSuccess(String inAppId, String purchaseData, String dataSignature, Action<ShopItem> onSuccessVerify) {
        getObserver().oldInAppComplete(inAppId, purchaseData, dataSignature, onSuccessVerify);
    }

    /**
     * The pending SKU is captured and cleared before the observer runs. This way the same purchase
     * can't be reported twice, and the observer can start a new purchase from its callback.
     */
    private void notifyInAppSuccess(final String purchaseData, final String dataSignature, Action<ShopItem> onSuccessVerify) {
        if (purchasedInAppId == null)
            return;

        String x = purchasedInAppId;
        purchasedInAppId = null;
        getObserver().inAppComplete(x, purchaseData, dataSignature, onSuccessVerify);
    }

    private void notifyInAppCanceled() {
        if (purchasedInAppId == null)
            return;

        String x = purchasedInAppId;
        purchasedInAppId = null;
        getObserver().inAppCanceled(x);
    }

    private void notifyInAppError(Throwable error) {
        if (purchasedInAppId == null)
            return;

        String x = purchasedInAppId;
        purchasedInAppId = null;
        getObserver().inAppError(x, error);
    }
}
