/*
 * Connects the game's shop to Play in-app billing through IabHelper. The constructor builds the
 * listeners and starts asynchronous setup, which registers a purchases-updated receiver and
 * queries inventory for every shop SKU. The inventory listener stores the result, copies store
 * prices onto shop items, reports owned items and consumes leftover consumables. requestPurchase
 * launches the purchase flow, whose result returns through onActivityResult and the purchase and
 * consume listeners to the observer. Each purchase carries a JSON payload of player id and Android
 * ID that is rebuilt and compared on return. Failed setup and response code 2 rebuild the helper
 * under a shared retry counter.
 */
package com.torromex.digga.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.torromex.common.IShopItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.digga.purchase.util.IabBroadcastReceiver;
import com.torromex.digga.purchase.util.IabException;
import com.torromex.digga.purchase.util.IabHelper;
import com.torromex.digga.purchase.util.IabResult;
import com.torromex.digga.purchase.util.Inventory;
import com.torromex.digga.purchase.util.Purchase;
import com.torromex.digga.purchase.util.SkuDetails;
import com.torromex.utils.delegates.DelegateHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidPurchaseResolver extends PurchasePlatformResolver implements IabBroadcastReceiver.IabBroadcastListener
{
	private static final String TAG = AndroidPurchaseResolver.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult ignores any result whose request
	 * code differs.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Shared by every reconnect path and reset to 0 after a successful setup, inventory parse or
	 * consume, so the limit counts consecutive failures only.
	 */
	private int reconnectCounts = 0;
	private static final int RETRY_MAX = 3;

	/**
	 * The helper object
	 */
	private IabHelper iabHelper;

	/**
	 * Broadcast receiver for Android Play
	 */
	private IabBroadcastReceiver broadcastReceiver;

	/**
	 * Purchase from inventory receiver
	 */
	private IabHelper.QueryInventoryFinishedListener gotInventoryListener;

	/**
	 * Purchase receiver
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

	/**
	 * purchase consumer
	 */
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener;

	/**
	 * Purchase consumer for old purchases
	 */
	private IabHelper.OnConsumeMultiFinishedListener oldConsumeMultiFinishedListener;

	/**
	 * Our inventory of the items
	 */
	private volatile Inventory inventory;

	/**
	 * The Activity
	 */
	private final Activity activity;

	private IShopItem lastShopItem;
	private Intent lastPurchaseIntent;
	/**
	 * Callbacks handed to connectIabHelper, held here after setup succeeds until the inventory
	 * listener runs them once and clears both.
	 */
	private Runnable onSuccess, onFail;

	public AndroidPurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver observer, Activity activity)
	{
		super(dataSupplier, observer);
		this.activity = activity;
		prepareIabListeners();
		connectIabHelper(null, null);
	}

	/**
	 * Tears down any previous receiver and helper, then builds a fresh helper and starts setup;
	 * onSuccess runs after the first inventory parse, onFail when retries run out or the query
	 * fails.
	 */
	private void connectIabHelper(Runnable onSuccess, Runnable onFail)
	{
		// Unregistering a receiver that Android no longer holds throws IllegalArgumentException,
		// which is only logged so the rebuild can continue.
		if (broadcastReceiver != null)
		{
			try
			{
				activity.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		if (iabHelper != null)
		{
			iabHelper.disposeWhenFinished();
		}

		if (activity == null)
		{
			DelegateHelper.run(onFail);
			Gdx.app.error(TAG, "Null activity on iab helper initialization");
			return;
		}
		// Explicit intent for the Play Store billing service; setPackage restricts binding to the
		// com.android.vending package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		// The app's base64-encoded public key for purchase signature verification
		iabHelper = new IabHelper(activity, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnSC0A7n4PYx6p4zHB1gcClEXm6GvGkoXvIFA3EBv9y2macip6u5U7ETh95sFJmXQlVHHpulGhgIo7D2b9Y8jZ38B2NZ8j+q9BkmOcYXaUYPe2IMi2/I04rAMzPR43AMdZ49zoIQsx7OHRusqhFNzw40lbLsMCT+d6JcbLDDLHEpKqRtjAM9Kiw0nY43OcQA8ybivUmh++1thGxnP8rozlBy0L4RKYjg488ncDn5M+rZj2eY5vdxqIqi3tRXHtV2gxZWrKQeUlnjfAD9ciMu5Z7WI8YVIxJtqHumNd4dddcAHkAUzhtepUmtdNwOp/nJWmYYzSC3oi0OOxVDAHjxseQIDAQAB", serviceIntent);
		iabHelper.enableDebugLogging(DEBUG);

		// Retries while the counter is 0 to 3 and gives up once it exceeds 3: starting from 0 the
		// counter goes 1, 2, 3, 4 over four reconnects, and the next failure runs onFail.
		Runnable retry = () -> {
			if (reconnectCounts > RETRY_MAX)
			{
				DelegateHelper.run(onFail);
			} else
			{
				reconnectCounts++;
				connectIabHelper(onSuccess, onFail);
			}
		};

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		iabHelper.startSetup(result -> {
			// Oh noes, there was a problem.
			if (!result.isSuccess())
			{
				complain("Problem setting up in-app billing: " + result);
				retry.run();
				return;
			}

			// The helper field may already be replaced or cleared by the time this callback fires,
			// so setup is restarted rather than continued.
			if (iabHelper == null)
			{
				retry.run();
				return;
			}

			// Register broadcast receiver
			// It will be notified whenever Play Store state
			// changes, or something is purchased
			broadcastReceiver = new IabBroadcastReceiver(AndroidPurchaseResolver.this);
			IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			activity.registerReceiver(broadcastReceiver, broadcastFilter);

			// SKUs are split by isSubscription because the inventory query takes in-app products
			// and subscriptions as separate lists.
			List<String> productsIds = new ArrayList<>();
			List<String> subscriptionsIds = new ArrayList<>();

			for (IShopItem item : getSupplier().getShopItems())
			{
				if (item.isSubscription())
				{
					subscriptionsIds.add(item.getSku());
				} else
				{
					productsIds.add(item.getSku());
				}
			}

			// Stored only after setup succeeds, so the inventory listener decides whether
			// onSuccess or onFail runs.
			this.onSuccess = onSuccess;
			this.onFail = onFail;

			try
			{
				iabHelper.queryInventoryAsync(true, productsIds, subscriptionsIds, gotInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e)
			{
				complain("Error querying inventory. Another async operation in progress.");
			}

			// Reached even when the query could not start because another async operation was
			// running.
			reconnectCounts = 0;
		}, retry);
	}

	@Override
	public void requestPurchase(IShopItem shopItem)
	{
		String sku = shopItem.getSku();
		// Play billing item type string; subscriptions switch it to "subs" below.
		String type = "inapp";

		List<String> oldSkus = null;

		if (shopItem.isSubscription())
		{
			type = "subs";
			// An existing subscription's SKU is passed as the old SKU so the new subscription
			// replaces it instead of being bought alongside it.
			IShopItem subscription = getSupplier().getExistingSubscription();
			if (subscription != null)
			{
				oldSkus = Collections.singletonList(subscription.getSku());
			}
		}

		try
		{
			// Remembered so the purchase listener can report cancel or error against this item
			// when the result carries no usable SKU.
			this.lastShopItem = shopItem;
			iabHelper.launchPurchaseFlow(activity, sku, type, oldSkus, RC_REQUEST, purchaseFinishedListener, generatePayload());

		} catch (IabHelper.IabAsyncInProgressException e)
		{
			e.printStackTrace();
			getObserver().inAppError(sku, e);
		} catch (IllegalStateException e)
		{
			// An IllegalStateException from the helper leads to a reconnect, after which the same
			// purchase is requested again; if reconnecting fails the observer gets an inAppError.
			connectIabHelper(
					() -> requestPurchase(shopItem),
					() -> getObserver().inAppError(sku, new Throwable("Can't connect to IInAppBilling"))
			);
		}
	}

	@Override
	public void checkForSubscription(String subscription)
	{
		// Reports NONE whenever there is no inventory yet or the supplier knows of no existing
		// subscription; the lookup uses the supplier's subscription SKU.
		IShopItem subshopItem = getSupplier().getExistingSubscription();
		if (inventory == null || subshopItem == null)
		{
			getObserver().onSubscriptionFound(ProSubscription.Kind.NONE);
			return;
		}

		Purchase p = inventory.getPurchase(subshopItem.getSku());
		if (p == null)
		{
			getObserver().onSubscriptionFound(ProSubscription.Kind.NONE);
		} else
		{
			// The subscription kind comes from the shop item's data and must match a
			// ProSubscription.Kind constant name for valueOf to accept it.
			ShopItem shopItem = getSupplier().getShopItemBySku(p.getSku());
			String kind = shopItem.getData().getSubscriptionKind();
			getObserver().onSubscriptionFound(ProSubscription.Kind.valueOf(kind));
		}
	}

	@Override
	public void restoreIAP(Runnable onSuccess, Runnable onHasSubscription, Runnable onError)
	{
		// Restoring completes at once; owned items are reported by the inventory query instead.
		DelegateHelper.run(onSuccess);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener generateGotInventoryListener()
	{
		// Shared by initial setup and receivedBroadcast; in both cases the pending callbacks are
		// cleared after a final outcome so each runs at most once.
		return (result, inventory) -> {
			if (iabHelper == null)
			{
				if (onFail != null)
				{
					onFail.run();
				}
				onSuccess = null;
				onFail = null;
				return;
			}

			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				// Response code 2 triggers a reconnect that carries the pending callbacks forward;
				// any other failure runs onFail immediately.
				if (result.getResponse() == 2)
				{
					connectIabHelper(onSuccess, onFail);
				} else
				{
					if (onFail != null)
					{
						onFail.run();
					}
					onSuccess = null;
					onFail = null;
				}

				return;
			}

			// Kept for later checkForSubscription calls; volatile because it is written from the
			// billing callback.
			AndroidPurchaseResolver.this.inventory = inventory;
			parseInventory(inventory);
		};
	}

	private void parseInventory(Inventory inventory)
	{
		// Consumable purchases found in inventory are collected and consumed together after the
		// loop rather than one call per item.
		List<Purchase> forConsuming = new ArrayList<>();

		// Do we have the shopItem purchases?
		for (ShopItem shopItem : getSupplier().getShopItems())
		{
			String sku = shopItem.getSku();
			SkuDetails details = inventory.getSkuDetails(sku);
			if (details != null)
			{
				shopItem.setPrice(details.getPrice());
			}

			if (inventory.hasPurchase(sku))
			{
				Purchase purchase = inventory.getPurchase(sku);
				// For non-consumables, a matching payload reports an old purchase with its JSON
				// and signature; a non-matching subscription is still reported as found by its
				// kind.
				if (shopItem.isConsumable())
				{
					forConsuming.add(purchase);
				} else
				{
					if (verifyDeveloperPayload(purchase))
					{
						getObserver().oldInAppComplete(sku, purchase.getOriginalJson(), purchase.getSignature(), null);
					} else if (shopItem.isSubscription())
					{
						String kind = shopItem.getData().getSubscriptionKind();
						getObserver().onSubscriptionFound(ProSubscription.Kind.valueOf(kind));
					}
				}
			}
		}

		// Runs the setup success callback before the consume starts, so callers do not wait on the
		// consume result.
		DelegateHelper.run(onSuccess);
		onSuccess = null;
		onFail = null;

		// Consume any leftover consumable purchases
		if (!forConsuming.isEmpty())
		{
			try
			{
				// A single consumeAsync over the whole list; results come back index-aligned in
				// oldConsumeMultiFinishedListener.
				iabHelper.consumeAsync(forConsuming, oldConsumeMultiFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e)
			{
				e.printStackTrace();
			}
		}

		reconnectCounts = 0;
	}

	private IabHelper.OnIabPurchaseFinishedListener generatePurchaseFinishedListener()
	{
		return (result, purchase) -> {
			if (iabHelper == null)
			{
				return;
			}

			if (result.isFailure())
			{
				complain("Error purchasing: " + result);

				if (lastShopItem != null)
				{
					// Response code 1 is reported as a cancel; every other failure code as an
					// error wrapping the result.
					if (result.getResponse() == 1)
					{
						getObserver().inAppCanceled(lastShopItem.getSku());
					} else
					{
						getObserver().inAppError(lastShopItem.getSku(), new IabException(result));
					}
				}

				// Response code 2 additionally rebuilds the helper, reporting another error only
				// if reconnecting fails.
				if (result.getResponse() == 2)
				{
					connectIabHelper(null, () -> getObserver().inAppError(purchase.getSku(), new IabException(result)));
				}
				return;
			}

			// The returned payload must equal, ignoring case, the payload generated now for this
			// player and device.
			if (!verifyDeveloperPayload(purchase))
			{
				complain("Error purchasing. Authenticity verification failed.");
				if (lastShopItem != null)
				{
					getObserver().inAppError(purchase.getSku(), new IabException(-1, "Error purchasing. Authenticity verification failed."));
				}
				return;
			}

			// Purchases whose SKU the supplier does not know are dropped without a report.
			IShopItem shopItem = getSupplier().getShopItemBySku(purchase.getSku());
			if (shopItem == null)
			{
				return;
			}

			// Consumables are reported complete only after a successful consume, so they can be
			// bought again; others are reported at once.
			if (shopItem.isConsumable())
			{
				try
				{
					iabHelper.consumeAsync(purchase, consumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e)
				{
					e.printStackTrace();
					complain(String.format("Error consuming %s", purchase.getSku()));
					getObserver().inAppError(purchase.getSku(), e);
				}
			} else
			{
				getObserver().inAppComplete(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), null);
			}
		};
	}

	private IabHelper.OnConsumeFinishedListener generateConsumeFinishedListener()
	{
		return (purchase, result) -> {
			if (iabHelper == null)
			{
				return;
			}

			// A successful consume is the point where a consumable purchase is reported complete.
			if (result.isSuccess())
			{
				getObserver().inAppComplete(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), null);
				reconnectCounts = 0;
			} else
			{
				complain("Error while consuming: " + result);
				if (result.getResponse() == 2)
				{
					connectIabHelper(null, () -> getObserver().inAppError(purchase.getSku(), new IabException(result)));
				}
			}
		};
	}

	/**
	 * Listener that's called when we finish consuming shopItem purchases
	 *
	 * @return - {@link IabHelper.OnConsumeMultiFinishedListener}
	 */
	private IabHelper.OnConsumeMultiFinishedListener generateOldConsumeMultiFinishedListener()
	{
		return (purchases, results) -> {
			if (iabHelper == null)
			{
				return;
			}

			// Purchases and results share indices, so result i describes purchase i.
			for (int i = 0; i < purchases.size(); ++i)
			{
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);

				if (result.isSuccess())
				{
					// handle successful consume
					getObserver().oldInAppComplete(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), null);
					reconnectCounts = 0;
				} else
				{
					// handle consume failure
					complain("Error while consuming: " + result);
					if (result.getResponse() == 2)
					{
						connectIabHelper(null, () -> getObserver().inAppError(purchase.getSku(), new IabException(result)));
					}
				}
			}
		};
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false for other request codes so the caller can route the result elsewhere.
		if (requestCode != RC_REQUEST)
		{
			return false;
		}

		if (iabHelper == null)
		{
			getObserver().inAppCanceled(null);
			return false;
		}

		// The intent is kept only when the helper handled the result; otherwise the purchase is
		// reported canceled with a null SKU.
		if (iabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			lastPurchaseIntent = data;
			return true;
		} else
		{
			getObserver().inAppCanceled(null);
			return false;
		}
	}

	/**
	 * True once any handled purchase result has been stored; the field is never cleared here.
	 */
	public boolean isLastPurchaseIntentExists()
	{
		return lastPurchaseIntent != null;
	}

	public Intent getLastPurchaseIntent()
	{
		return lastPurchaseIntent;
	}

	@Override
	public void receivedBroadcast()
	{
		// Received a broadcast notification that the inventory of items has changed
		Gdx.app.log(TAG, "Received broadcast notification. Querying inventory.");
		try
		{
			// Reuses the inventory listener, so owned items are re-reported and prices refreshed
			// whenever Play reports a purchase change.
			iabHelper.queryInventoryAsync(gotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e)
		{
			complain("Error querying inventory. Another async operation in progress.");
		}
	}

	/**
	 * Mirrors the teardown at the start of connectIabHelper for when the activity goes away.
	 */
	public void onDestroy()
	{
		if (broadcastReceiver != null)
		{
			try
			{
				activity.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		if (iabHelper != null)
		{
			iabHelper.disposeWhenFinished();
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	private boolean verifyDeveloperPayload(Purchase p)
	{
		// Purchases made under another player id or device ID produce a different payload and fail
		// this check.
		String payload = p.getDeveloperPayload();
		String checkPayload = generatePayload();
		return payload.equalsIgnoreCase(checkPayload);
	}

	private void complain(String message)
	{
		Gdx.app.error(TAG, "Error: " + message);
		alert("Error: " + message);
	}

	private void alert(String message)
	{
	}

	private static void showAlertDialog(AlertDialog.Builder bld)
	{
		bld.create().show();
	}

	private void prepareIabListeners()
	{
		gotInventoryListener = generateGotInventoryListener();
		purchaseFinishedListener = generatePurchaseFinishedListener();
		consumeFinishedListener = generateConsumeFinishedListener();
		oldConsumeMultiFinishedListener = generateOldConsumeMultiFinishedListener();
	}

	/**
	 * Builds the purchase payload from the player id and the device id
	 *
	 * @return - string for payload
	 */
	private String generatePayload()
	{
		// Payload is a JSON object with two keys, player_id and UUID, and is rebuilt on every call
		// rather than cached.
		JsonObject payload = new JsonObject();
		payload.add("player_id", new JsonPrimitive(getPlayerId()));
		payload.add("UUID", new JsonPrimitive(getUUID()));

		return payload.toString();
	}

	/**
	 * Returns the device's Android ID
	 *
	 * @return - UUID
	 */
	private String getUUID()
	{
		String uuid;
		Context cont = activity;

		// Reads Settings.Secure.ANDROID_ID through the activity's content resolver.
		uuid = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID);

		return uuid;
	}

	/**
	 * Returns the player id, or an empty string if it is unavailable
	 *
	 * @return - player id
	 */
	private String getPlayerId()
	{
		String playerId;

		try
		{
			playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();

			if (playerId == null)
			{
				playerId = "";
			}

		} catch (NullPointerException exc)
		{
			// A null anywhere in the manager chain yields an empty player id instead of failing
			// payload generation.
			playerId = "";
		}

		return playerId;
	}

}
