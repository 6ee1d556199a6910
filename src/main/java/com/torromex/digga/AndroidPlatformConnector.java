/*
 * Connects the platform-independent game core to Android by implementing PlatformConnector on top
 * of one launcher activity, which every call uses for context, intents, the package manager and
 * UI-thread work. The constructor builds the game API, save service, social wrapper, referrals,
 * game services module and an analytics facade that fans out to several metrics backends. Billing,
 * ad and consent modules are created on first request and cached. A successful game API
 * connection, whether from connectToGameApi or onResume, gives the save service a snapshots client
 * and gives the game services module the signed-in account. onGameLoaded reads player, game and
 * shop state and subscribes to their events, so it needs the core managers to hold loaded state.
 * Purchases pass through an inner observer that forwards each callback to the core and, on
 * completion, reports revenue to analytics.
 */
package com.torromex.digga;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;
import com.badlogic.gdx.Gdx;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.torromex.NotificationSystem;
import com.torromex.common.ErrorCode;
import com.torromex.common.IShopItem;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.ads.MaxMediationAndroidAdModule;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.fcm.FcmService;
import com.torromex.digga.gameservices.AndroidGameServicesModule;
import com.torromex.digga.gameservices.GameApiAndroid;
import com.torromex.digga.gdpr.ApplovinMaxGdprModule;
import com.torromex.digga.metrics.AnalyticsFacade;
import com.torromex.digga.metrics.AppsFlyerMetrica;
import com.torromex.digga.metrics.FacebookMetrica;
import com.torromex.digga.metrics.GameAnalyticsMetrica;
import com.torromex.digga.metrics.MetricaProfile;
import com.torromex.digga.metrics.YandexMetricaAndroid;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameAnalyticsData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.saving.saveservice.ISaveStateService;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.general.GeneralManager;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.gameservices.GameServicesModule;
import com.torromex.digga.model.gameservices.IGameApi;
import com.torromex.digga.model.gdpr.GdprModule;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.digga.purchase.BillingClientHelper;
import com.torromex.digga.referrals.AndroidReferralImpl;
import com.torromex.digga.social.VkAndroidSocialWrapper;
import com.torromex.platform.LocalNotificationData;
import com.torromex.platform.NotificationSystemListener;
import com.torromex.platform.PlatformConnector;
import com.torromex.referals.PlatformReferralImpl;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;
import com.framgia.android.emulator.EmulatorDetector;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.instantapps.PackageManagerCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Action1;

final class AndroidPlatformConnector extends PlatformConnector {

    private final static String LOG_TAG = AndroidPlatformConnector.class.getSimpleName();

    private AndroidLauncherActivity activity;

    /**
     * Stays null until generatePurchaseResolver first runs; onDestroy and onResume check for null,
     * and the AppLovin purchase logging reads it through the inner observer.
     */
    private BillingClientHelper billingClient;

    private GameApiAndroid gameApiAndroid;

    /**
     * Usable for cloud snapshots only after onSuccessConnectGameApi has handed it a snapshots
     * client.
     */
    private SaveStateServiceAndroid stateSaveService;

    private static final int REQUEST_LOGIN_CODE = 83993;

    /**
     * Built on the first getGdprModules call from the configuration at that moment, then reused,
     * so later configuration changes are not picked up.
     */
    private List<GdprModule> gdprModules;

    /**
     * Built lazily like gdprModules; an empty list means mediation was disabled when it was first
     * requested.
     */
    private List<AdvertisementModule> advertisementModules;

    private VkAndroidSocialWrapper socialWrapper;

    private AppsFlyerMetrica appsFlyerMetrica;

    /**
     * Returned by getYandexMetrica despite that name; events sent to it go to every metrics object
     * registered in the constructor.
     */
    private AnalyticsFacade analyticsFacade;

    private AndroidGameServicesModule gameServicesModule;

    private AndroidReferralImpl referralImpl;

    AndroidPlatformConnector(AndroidLauncherActivity activity){
        super();
        this.activity =activity;
        socialWrapper = new VkAndroidSocialWrapper(activity);
        gameApiAndroid = new GameApiAndroid(this.activity);
        stateSaveService = new SaveStateServiceAndroid();
        // Kept in a field as well as registered below, because logPurchase sends revenue to it
        // directly.
        appsFlyerMetrica = new AppsFlyerMetrica(this.activity);

        // Also initializing analytics.

        final YandexMetricaAndroid yandexMetricaAndroid = new YandexMetricaAndroid(activity);
        // The Yandex object supplies only the profile here; it is captured by this anonymous
        // subclass and is not passed to addMetrics.
        analyticsFacade = new AnalyticsFacade() {
            @Override
            public MetricaProfile getProfile() {
                return yandexMetricaAndroid.getProfile();
            }
        };
        analyticsFacade.addMetrics(new FacebookMetrica(activity));
        analyticsFacade.addMetrics(new GameAnalyticsMetrica());
        analyticsFacade.addMetrics(appsFlyerMetrica);

        // Registers the wrapper with the base class, and onActivityResult later forwards result
        // codes to it.
        setVkSocialWrapper(socialWrapper);
        gameServicesModule = new AndroidGameServicesModule(activity);
        referralImpl = new AndroidReferralImpl(activity);
    }

    //region ================= PlatformConnector Methods =================

    @SuppressLint("HardwareIds")
    @Override
    public String getUUID() {
        // ANDROID_ID is a per-device string from secure settings; the lint warning about hardware
        // identifiers is suppressed above.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getPackageName() {
        return activity.getPackageName();
    }

    @Override
    public String getAppVersion() {
        PackageInfo info = null;
        try {
            // Example: versionName "2.3" and versionCode 57 produce "2.3 (57)"; if the package
            // lookup fails, info stays null and "Undefined" is returned.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info == null ? "Undefined" : String.format("%s (%s)", info.versionName, info.versionCode);
    }

    @Override
    public String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "maker" with model "maker M1" gives "MAKER M1",
        // while model "M1" gives "MAKER M1" through the second branch, where only the manufacturer
        // is upper-cased.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase(Locale.ENGLISH);
        } else {
            return String.format("%s %s", manufacturer.toUpperCase(Locale.ENGLISH), model);
        }
    }

    @Override
    public PlatformReferralImpl getReferralsImpl() {
        return referralImpl;
    }

    @Override
    public void exit() {
        // Sends the whole task to the background instead of finishing the activity, so the process
        // and its state stay alive.
        activity.moveTaskToBack(true);
    }

    @Override
    public String getInstantGameData() {
        PackageManagerCompat packageManager = InstantApps.getPackageManagerCompat(activity);
        // The instant app cookie is decoded with the platform's default charset; null is returned
        // when no cookie is stored.
        byte[] bytes = packageManager.getInstantAppCookie();
        return (bytes != null) ? new String(bytes) : null;
    }

    @Override
    public void eraseInstantGameData() {
        PackageManagerCompat packageManager = InstantApps.getPackageManagerCompat(activity);
        // Storing null clears the cookie, so a later getInstantGameData returns null.
        packageManager.setInstantAppCookie(null);
    }

    @Override
    public boolean isARAvailable() {
        // Fixed answers on Android: AR is never offered, and debug is reported off whatever the
        // build.
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void openApplicationStorePage() {
        // Uses the market scheme first; openStore falls back to the web store page when no store
        // app handles it.
        openStore(activity.getPackageName(), true);
    }

    @Override
    public void writeEmail(String to, String subject, String emailText) {
        sendEmail(activity, to, subject, emailText);
    }

    // Открываем приложение для отправки почты
    private void sendEmail(final Context context, String mailto, String subject, String text) {
        Intent emailIntent = createEmailIntent(mailto, subject, text);

        PackageManager packageManager = context.getPackageManager();
        // Checking for a resolvable mail app first avoids ActivityNotFoundException; with none
        // installed the user sees a toast instead.
        List activities = packageManager.queryIntentActivities(emailIntent, 0);
        boolean isIntentSafe = !activities.isEmpty();

        if (isIntentSafe) {
            // A chooser with a null title lets the user pick among the mail apps found.
            context.startActivity(Intent.createChooser(emailIntent, null));
        } else {
            // The toast is posted to the UI thread because this method may be called from the game
            // thread, which has no looper for showing it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.havent_email_application, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Описание что и куда отправлять почта.
    private Intent createEmailIntent(String mailto, String subject, String text) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The recipient travels in the mailto URI rather than in an extra, and ACTION_SENDTO with
        // that URI limits handlers to apps that accept mailto.
        emailIntent.setData(Uri.parse("mailto:" + mailto));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null body is left out entirely, so the mail app opens with an empty text field.
        if (text != null) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return emailIntent;
    }

    @Override
    public PurchasePlatformResolver generatePurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver platformObserver) {
        // Created once; later calls return the same helper and ignore their new dataSupplier and
        // platformObserver.
        if (billingClient == null) {
            billingClient = new BillingClientHelper(activity, dataSupplier, new IntermediatedPlatformObserver(platformObserver));
        }

        return billingClient;
    }

    @Override
    public void addLocalNotification(LocalNotificationData data) {
        AlarmReceiver.LocalNotificationIntentBuilder alarmIntentBuilder = new AlarmReceiver.LocalNotificationIntentBuilder();
        Intent intent = alarmIntentBuilder.build(data, activity);

        // The notification type id is the request code, so scheduling a type again with an equal
        // intent reuses the same PendingIntent, FLAG_UPDATE_CURRENT replaces its extras, and
        // AlarmManager replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent
                = PendingIntent.getBroadcast(activity, data.notificationType.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // delta is in seconds: a delta of 90 fires at the current time plus 90,000 ms. RTC_WAKEUP
        // wakes the device, and on newer Android set is inexact, so delivery may be batched.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (long) (System.currentTimeMillis() + data.delta * 1000), pendingIntent);

        Gdx.app.log(LOG_TAG, String.format("Notification Added: \"%s\"", data.toFormattedString()));
    }

    @Override
    public void cancelAllLocalNotifications() {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(activity, AlarmReceiver.class);

            // Cancels with each type's id as the request code, matching the codes
            // addLocalNotification uses, since a PendingIntent is looked up by request code and
            // intent.
            for (LocalNotificationData.NotificationType type: LocalNotificationData.NotificationType.values()) {
                alarmManager.cancel(PendingIntent.getBroadcast(activity, type.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        // Also removes notifications already shown in the status bar, not just the pending alarms.
        notificationManager.cancelAll();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data){
        // The social wrapper gets only the codes, while the game API also receives the result
        // intent, which sign-in flows need.
        socialWrapper.onActivityResult(requestCode, resultCode);

        if(gameApiAndroid != null) {
            gameApiAndroid.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onDestroy(){
        // The billing connection exists only if a purchase resolver was generated; the game API is
        // always disconnected.
        if(billingClient != null)
            billingClient.onDestroyConnection();

        getGameApi().disconnect();
    }

    @Override
    public void subscribeToNotificationSystem(NotificationSystemListener listener) {
        NotificationSystem.getInstance().subscribe(listener);
    }

    @Override
    public String getNotificationSystemToken() {
        Log.d(LOG_TAG, "Retrieved FCM token");
        // The token comes from FcmService using the activity as context; the log line records the
        // call, not the token value.
        return FcmService.getToken_2(activity);
    }

    @Override
    public void openUrl(String url) {
        try {
            // A URL with no handling app is swallowed after printing the stack trace, so callers
            // get no failure signal.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openApp(String packageId, String scheme) {
        // An app that can be launched through its scheme is opened directly; otherwise its store
        // page is opened.
        if (!tryOpenByUrlScheme(scheme)) {
            openStore(packageId, false);
        }
    }

    @Override
    public void openCrypto() {
        // The first argument is a complete store address, not a package id; the fallback calls
        // openStore with googleScheme false, which opens such a string unchanged.
        openApp("https://play.google.com/store/apps/details?id=mobi.blackbears.crypto", "crypto://");
    }

    @Override
    public boolean hasCryptoOnDevice() {
        // Checks whether any activity resolves the same custom scheme that openCrypto tries first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("crypto://"));

        List<ResolveInfo> packages = activity.getPackageManager().queryIntentActivities(intent, 0);

        return !packages.isEmpty();
    }

    private boolean tryOpenByUrlScheme(String scheme) {
        // A null or empty scheme returns false so that openApp falls through to the store.
        if (scheme == null || scheme.isEmpty()) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme));

        List<ResolveInfo> packages = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (packages.isEmpty()) {
            return false;
        }

        // Only the first matching activity is used. It is started explicitly as a MAIN/LAUNCHER
        // intent, so the app opens at that activity without receiving the scheme URI.
        ActivityInfo info = packages.get(0).activityInfo;
        ComponentName cn = new ComponentName(info.applicationInfo.packageName, info.name);

        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts it in its own task, and RESET_TASK_IF_NEEDED brings an existing task of
        // that app forward in a clean state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(cn);

        activity.startActivity(intent);

        return true;
    }

    private void openStore(String url, Boolean googleScheme) {
        try {
            // With googleScheme true, a package name becomes a market-scheme details link for the
            // store app; with false, url must already be a full address.
            String linkUrl = (googleScheme ? "market://details?id=" : "") + url;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
        } catch (ActivityNotFoundException e) {
            try {
                // Fallback when no store app is installed: the same package on the web store page,
                // opened in a browser.
                String linkUrl = (googleScheme ? "http://play.google.com/store/apps/details?id=" : "") + url;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public List<AdvertisementModule> getAdvertisementModules() {
        if(advertisementModules == null) {
            // Mediation enabled yields one MAX mediation module; otherwise the list is empty and
            // no ads module is offered.
            if (GameConfiguration.getInstance().getAdsManagementData().isAndroidMediationEnabled()) {
                advertisementModules = new ArrayList<AdvertisementModule>() {{
                    add(new MaxMediationAndroidAdModule(activity));
                }};
            } else {
                advertisementModules = new ArrayList<AdvertisementModule>() {{
                }};
            }
        }

        return advertisementModules;
    }

    @Override
    public List<GdprModule> getGdprModules() {
        if (gdprModules == null) {
            // Same lazy pattern: the AppLovin MAX consent module only when the GDPR configuration
            // enables it, otherwise an empty list.
            if(GameConfiguration.getInstance().getGdrpConfiguration().isApplovinMaxGdprEnabled()){
                gdprModules = new ArrayList<GdprModule>() {
                    {
                        add(new ApplovinMaxGdprModule(activity));
                    }
                };
            } else{
                gdprModules = new ArrayList<GdprModule>() {{
                }};
            }
        }

        return gdprModules;
    }

    @Override
    public GameServicesModule getGameServiceModule() {
        return gameServicesModule;
    }

    public IGameApi getGameApi() {
        return gameApiAndroid;
    }

    @Override
    public ISaveStateService getSaveStateService() {
        return stateSaveService;
    }

    @Override
    public void connectToGameApi(boolean isSilently, Runnable onConnected, Action<ErrorCode> onFailed) {
        // The caller's onConnected runs only after onSuccessConnectGameApi has wired up snapshots
        // and game services.
        gameApiAndroid.connect(isSilently, () -> onSuccessConnectGameApi(onConnected), onFailed);
    }

    @Override
    public void disconnectGameApi() {
        gameApiAndroid.disconnect();
    }

    @Override
    public AnalyticsFacade getYandexMetrica() {
        return analyticsFacade;
    }

    @Override
    public void shareText(String caption) {
        // Sent without a chooser, so the system picks or asks for a handler; with no handler the
        // exception is swallowed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,caption);
        intent.setType("text/plain");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onSuccessConnectGameApi(Runnable onConnected) {
        // The save service gets its snapshots client before the account reaches the game services
        // module, which is handed onConnected; onResume passes null there.
        SnapshotsClient client = Games.getSnapshotsClient(activity, gameApiAndroid.getGoogleSignInAccount());
        stateSaveService.setSnapshotsClient(client);

        gameServicesModule.setGoogleAccount(gameApiAndroid.getGoogleSignInAccount(), onConnected);
    }

    //endregion

    //region -- Platform Jailbreak Methods --

    @Override
    public void logExceptionToCrashlytics(Exception e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Records a handled exception as a non-fatal report without ending the app.
        crashlytics.recordException(e);
    }

    @Override
    public boolean isJB() {
        String buildTags = android.os.Build.TAGS;
        // A build signed with test keys counts as rooted immediately, without running any command.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // Tries several locations for which, stopping at the first that prints output; which
        // prints the path of su when su is on the search path.
        return canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("/sbin/which su")
                || canExecuteCommand("which su");
    }

    /**
     * True only when the command starts and its first output line is non-empty. Any Throwable,
     * including a missing binary, gives false, and the process is destroyed in every case.
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();

            executedSuccesfully = line != null && !line.isEmpty();
        } catch (Throwable t) {
            executedSuccesfully = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccesfully;
    }

    //endregion

    //region ================= Also Need To Init =================

    @Override
    public void onGameLoaded () {
        // The base class handles its own load work first, then this class adds the Android
        // analytics and crash context.
        super.onGameLoaded();

        appendCrashlyticsInfo();
        appendGAInfo();

        // The deferred app link arrives asynchronously. Example: campaign "summer-setA" stores
        // campaign "summer" and adset "setA"; "a-b-c" stores "a" and "b" and drops "c".
        AppLinkData.fetchDeferredAppLinkData(activity, data -> {
            if (data == null) {
                return;
            }

            Uri uri = data.getTargetUri();
            if (uri == null) {
                return;
            }

            String campaign = uri.getQueryParameter("campaign");
            if (campaign == null || campaign.isEmpty()) {
                return;
            }

            String[] campaignArray = campaign.split("-");

            // A campaign made only of dashes splits to an empty array, which this length check
            // skips.
            if (campaignArray.length > 0) {
                CoreManager.getInstance().getAnalyticsManager().setFbCampaign(campaignArray[0]);

                if (campaignArray.length > 1) {
                    CoreManager.getInstance().getAnalyticsManager().setFbAdset(campaignArray[1]);
                }
            }
        });

        String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        // The same player id goes to Facebook, Firebase and Amplitude; with no id yet, none of
        // them is told.
        if (playerId != null) {
            AppEventsLogger.setUserID(playerId);
            FirebaseAnalytics.getInstance(activity).setUserId(playerId);
            FirebaseAnalytics.getInstance(activity).setUserProperty("player_id", playerId);
            Amplitude.getInstance().setUserId(playerId);
        }

        // One logger is shared by the subscriptions below, and each event is flushed right away
        // instead of waiting for batching.
        final AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        // Checked on every levels-updated event, so the kilometre 31 event is logged whenever an
        // update fires while at kilometre 31; nothing here limits it to once.
        CoreManager.getInstance().getGameManager().getLevelsUpdatedEvent().subscribe(o -> {
            if (CoreManager.getInstance().getGameManager().getCurrentKilometer() == 31) {
                logger.logEvent("fb_mobile_level_achieved", 31.0);
                logger.flush();
            }
        });

        // Runs on each game load while the day count is 1, so "day1" can be logged more than once
        // on that day.
        if (CoreManager.getInstance().getAnalyticsManager().getState().getDaysCount() == 1) {
            logger.logEvent("day1");
            logger.flush();
        }

        CoreManager.getInstance().getTutorialManager().getSecondPartFinishedEvent().subscribe(o -> {
            logger.logEvent("fb_mobile_tutorial_completion");
            logger.flush();
        });

        // Logged on every load during which any subscription is active, not only at the moment of
        // subscribing.
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) {
            logger.logEvent("Subscribe");
            logger.flush();
        }

    }

    @Override
    public boolean isAdvertisementIdAvailable() {
        try {
            // A blocking Play services call. When the user limits ad tracking the ID counts as
            // unavailable, and any lookup failure also returns false.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            return !advertisingIdInfo.isLimitAdTrackingEnabled();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Fixed true; permission prompting is a no-op below, and saved-state notice is ignored.
        return true;
    }

    @Override
    public boolean isMediationEnabled() {
        return GameConfiguration.getInstance().getAdsManagementData().isAndroidMediationEnabled();
    }

    @Override
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            // Limited tracking yields null rather than the ID, matching
            // isAdvertisementIdAvailable.
            if (advertisingIdInfo.isLimitAdTrackingEnabled()) {
                return null;
            }

            return advertisingIdInfo.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void requestNotificationsPermission() {

    }

    @Override
    public void setHasSaveInLaunch() {

    }

    @Override
    public void startAR(int mapModelIndex) {
        Gdx.app.log(LOG_TAG, "AR IS NOT AVAILABLE ON ANDROID");
        // Tells the game manager the AR game was cancelled so the game can leave its AR flow.
        CoreManager.getInstance().getGameManager().canceledARGame();
    }

    @Override
    public void showNewVersionPopup() {
        // Built on the UI thread and not cancelable, so the only way out is the button, which
        // opens this app's store page.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(LocalizationManager.get("ALERT_BAD_VERSION_TITLE"));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(LocalizationManager.get("ALERT_BAD_VERSION_SUBTITLE"));
            alertDialog.setPositiveButton(LocalizationManager.get("ALERT_BAD_VERSION_OK_BUTTON"), (dialog, which) -> openStore("com.torromex.digga", true));
            alertDialog.show();
        });
    }

    @Override
    public void checkEmulator(Action<Boolean> onComplete) {
        EmulatorDetector emulatorDetector = EmulatorDetector.with(activity);
        // The telephony check is turned off, and several emulator package names are added to the
        // detector's own checks.
        emulatorDetector.setCheckTelephony(false);
        emulatorDetector.addPackageName("com.google.android.launcher.layouts.genymotion")
                .addPackageName("com.bluestacks")
                .addPackageName("com.bignox.app")
                .addPackageName("com.bluestacks.appmart")
                .addPackageName("com.vphone.launcher");

        // The detector's result reaches the caller through DelegateHelper, which handles the
        // callback invocation.
        emulatorDetector.detect(isEmu -> DelegateHelper.invoke(onComplete, isEmu));
    }

    @Override
    public SafeArea getSafeArea() {
        View view = activity.getWindow().getDecorView().getRootView();
        // Display cutouts exist from API 28; only the top and bottom safe insets are used, in
        // pixels, with left and right always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (view.getRootWindowInsets().getDisplayCutout() != null) {
                float top = view.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                float bottom = view.getRootWindowInsets().getDisplayCutout().getSafeInsetBottom();

                return new SafeArea(0, 0, top, bottom);
            } else {
                return SafeArea.NONE;
            }
        } else {
            return SafeArea.NONE;
        }
    }

    void onResume(boolean isConfigurationChanging) {
        // Skipped during a configuration change such as rotation, so billing and sign-in are not
        // reinitialized for a recreated activity.
        if(isConfigurationChanging)
            return;

        if(billingClient != null)
            billingClient.onResume();

        // Resuming may restore the game API session; on success it rewires snapshots and the
        // account with no caller callback.
        gameApiAndroid.onResume(() -> onSuccessConnectGameApi(null));
    }

    /**
     * Decorates the core's observer: every call is passed through, and completed current purchases
     * are also reported to analytics.
     */
    private class IntermediatedPlatformObserver implements IPlatformObserver {
        private final IPlatformObserver observer;

        public IntermediatedPlatformObserver(IPlatformObserver observer) {
            this.observer = observer;
        }

        @Override
        public void inAppComplete(final String orderId, String signature, String token, Action<ShopItem> onFailComplete) {
            // The core's callback runs first with the item, then the purchase is logged, so
            // analytics errors cannot stop the core from handling it.
            observer.inAppComplete(orderId, signature, token, item -> {
                DelegateHelper.invoke(onFailComplete, item);
                logPurchase(item, signature, token);
            });
        }

        @Override
        public void oldInAppComplete(String receipt, String signature, String orderId, Action<ShopItem> onFailComplete) {
            // Completions of old purchases are forwarded without any revenue logging.
            observer.oldInAppComplete(receipt, signature, orderId, item -> {
                DelegateHelper.invoke(onFailComplete, item);
            });
        }

        /**
         * Errors, cancellations and subscription events are forwarded unchanged.
         */
        @Override
        public void inAppError(String orderId, Throwable error) {
            observer.inAppError(orderId, error);
        }

        @Override
        public void inAppCanceled(String orderId) {
            observer.inAppCanceled(orderId);
        }

        @Override
        public void onSubscriptionFound(ProSubscription.Kind subscription) {
            observer.onSubscriptionFound(subscription);
        }

        @Override
        public void setSubscriptionToken(String token) {
            observer.setSubscriptionToken(token);
        }

        private void logPurchase(final ShopItem item, String receipt, String signature) {
            // Outside production mode no revenue is reported anywhere.
            if (!SqbaFacade.isProductionMode()) {
                return;
            }

            // Without item data there is no price to report, so every backend is skipped.
            if (item == null || item.getData() == null) {
                return;
            }

            // GameAnalytics receives the full equivalent including tax, while Amplitude, Facebook
            // and AppLovin below receive the tax-free sum.
            logGAPurchase(item.getData().getEquivalent(), item, receipt, signature);

            // AppsFlyer analytics.
            appsFlyerMetrica.sendRevenue(item);

            // GameAnalytics and AppsFlyer are still told on rooted devices; the three backends
            // below are skipped. isJB runs its shell checks again on each purchase.
            if (isJB()) {
                return;
            }

            float sumWithoutTax = getPurchaseSumTaxFree(item);
            logAmplitude(sumWithoutTax, item, receipt, signature);
            logFBPurchase(sumWithoutTax);
            logAppLovinPurchase(sumWithoutTax);
        }

        private void logAmplitude(float sumWithoutTax, IShopItem item, String receipt, String signature) {
            // One unit per purchase, with the receipt and signature attached to the revenue event.
            Revenue revenue = new Revenue()
                    .setPrice(sumWithoutTax)
                    .setProductId(item.getSku())
                    .setReceipt(receipt, signature)
                    .setQuantity(1);
            Amplitude.getInstance().logRevenueV2(revenue);
        }

        private void logFBPurchase(float sumWithoutTax) {
            // Facebook purchase events are sent only when the game configuration enables them.
            if (!GameConfiguration.getInstance().isFbPurchaseTrackingEnabled()) {
                return;
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logPurchase(new BigDecimal(sumWithoutTax), Currency.getInstance("USD"));
        }

        private void logFirebasePurchase(float sumWithoutTax) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, Currency.getInstance("USD").toString());
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, sumWithoutTax);

            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }

        private void logAppLovinPurchase(float sumWithoutTax) {
            // billingClient is the outer field, assigned in the same statement that creates this
            // observer; without a stored purchase intent there is nothing to attach.
            if (!billingClient.isLastPurchaseIntentExists()) {
                return;
            }

            AppLovinEventService eventService = AppLovinSdk.getInstance(activity).getEventService();

            Map<String, String> parameters = new HashMap<>();
            // The amount is sent as the decimal string of the float, in USD.
            parameters.put("amount", String.valueOf(sumWithoutTax));
            parameters.put("currency", "USD");

            Intent intent = billingClient.getLastPurchaseIntent();
            eventService.trackInAppPurchase(intent, parameters);
        }

        private void logGAPurchase(float sum, ShopItem item, String receipt, String signature) {
            // The amount is converted to cents and truncated toward zero: a sum of 2.5 becomes
            // 250.
            GameAnalytics.addBusinessEventWithCurrency(
                    "USD",
                    (int)(sum * 100),
                    item.getData().getCaption(),
                    item.getData().getInAppId(),
                    "Shop",
                    receipt,
                    "google_play",
                    signature
            );
        }

        // The equivalent is the full sum including the in-app tax, so the tax share is subtracted.
        private float getPurchaseSumTaxFree(ShopItem item) {
            // Example: an equivalent of 10 with an in-app tax of 0.3 yields 10 × 0.7 = 7.0.
            return item.getData().getEquivalent() * (1 - GameConfiguration.getInstance().getInappTax());
        }
    }


    /**
     * Attaches player and device context to crash reports now, then keeps digger, level, energy
     * and screen keys current through event subscriptions.
     */
    private void appendCrashlyticsInfo() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        CoreManager coreManager = CoreManager.getInstance();
        GeneralManager generalManager = coreManager.getGeneralManager();
        IGameState gameState = coreManager.getGameManager().getState();

        crashlytics.setUserId(generalManager.getState().getPlayerId());
        // Records whether the root check passed, so crashes from rooted devices can be told apart.
        crashlytics.setCustomKey("rooted", String.valueOf(isJB()));
        crashlytics.setCustomKey("vkId", generalManager.getState().getPlayerVkId());

        crashlytics.setCustomKey("scale", ScaleHelper.getScaleType().toString());
        crashlytics.setCustomKey("locale", Locale.getDefault().toString());
        crashlytics.setCustomKey("screen_stack", UIStack.asString());

        // The fill percentage is set only when the whole chain exists; otherwise the key is left
        // unset.
        if (gameState != null && gameState.getDigger() != null && gameState.getDigger().getMineralBox() != null) {
            crashlytics.setCustomKey("warehouse_fillness", String.valueOf(gameState.getDigger().getMineralBox().getFillPercentage()));
        }

        // Stateful, so it can report the previous build next to the current one.
        Action1<Void> diggerChangedAction = new Action1<Void>() {
            String oldDigger = "";

            @Override
            public void call(Void v) {
                List<Part> parts;
                // A missing digger throws NullPointerException here, and the update is skipped.
                try {
                    parts = gameState.getDigger().getParts();

                    if (parts == null) {
                        return;
                    }
                } catch (NullPointerException e) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder("");
                for (Part p : parts) {
                    stringBuilder.append(p.getIdentifier()).append(",");
                }

                // Drop the trailing separator, if any parts were appended.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                // Example: the first call sets oldDigger "" and digger "a,b"; a later change to
                // "a,c" sets oldDigger "a,b" and digger "a,c".
                crashlytics.setCustomKey("oldDigger", oldDigger);

                oldDigger = stringBuilder.toString();
                crashlytics.setCustomKey("digger", stringBuilder.toString());
            }
        };

        Action1<Level> levelChangedAction = level -> {
            if (level == null) {
                return;
            }

            try {
                // A missing level data object is ignored, leaving the previous kilometre value in
                // place.
                crashlytics.setCustomKey("currentKm", String.valueOf(level.getLevelData().getKilometers()));
            } catch (NullPointerException ignored) {}

        };

        Action1<Void> energyChanged = new Action1<Void>() {
            @Override
            public void call(Void v) {
                double energyFraction;
                try {
                    // Current energy divided by capacity. A zero capacity gives infinity or NaN,
                    // which is reported as 0.
                    energyFraction = gameState.getDigger().getCurrentEnergy() / gameState.getDigger().getEnergyCapacity();

                    if (Double.isInfinite(energyFraction) || Double.isNaN(energyFraction)) {
                        energyFraction = 0;
                    }
                } catch (NullPointerException e) {
                    return;
                }

                crashlytics.setCustomKey("energy", String.valueOf(energyFraction));
            }
        };
        // Both energy events refresh the same key, and the direct call sets an initial value
        // before either event fires.
        gameState.getDigger().getEnergyEndEvent().subscribe(energyChanged);
        gameState.getDigger().getEnergyAppearEvent().subscribe(energyChanged);
        energyChanged.call(null);

        // Sets the digger key once at load; later changes come through the digger changed event.
        diggerChangedAction.call(null);
        gameState.getMine().getLevelChangedEvent().subscribe(levelChangedAction);
        gameState.getDigger().getChangedEvent().subscribe(diggerChangedAction);
        // Subscribed under this class as key; every screen stack change rewrites the screen key.
        UIStack.subscribe(AndroidPlatformConnector.class, screen -> crashlytics.setCustomKey("screen_stack", UIStack.asString()));
    }

    private void appendGAInfo() {
        GameAnalyticsData gameAnalyticsData = GameConfiguration.getInstance().getGameAnalyticsData();

        // The user ID and build are configured before initializeWithGameKey, so the session starts
        // with them.
        GameAnalytics.configureUserId(CoreManager.getInstance().getGeneralManager().getState().getPlayerId());

        try {
            // Only versionName is sent as the build; if the lookup fails, no build is configured
            // and initialization still runs.
            GameAnalytics.configureBuild(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Keys come from the game configuration, not from constants in this class.
        GameAnalytics.initializeWithGameKey(activity, gameAnalyticsData.getGameKey(), gameAnalyticsData.getSecretKey());
    }

    //endregion ================= Also Need To Init =================
}
