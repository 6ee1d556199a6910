/*
 * Serves every platform request locally, with no store, ads, sign-in or cloud saves: queries
 * return constant values, most actions only write a log line through Gdx.app.log, and methods that
 * take callbacks call them back at once on the calling thread. The purchase resolver, referral,
 * save-state and game-services objects are built as new anonymous instances on each getter call,
 * so callers get a fresh object every time. The social wrapper is different: it is built once in
 * the constructor and kept in the base class, and analyticsFacade is likewise one shared instance.
 */
package com.torromex.platform;

import com.badlogic.gdx.Gdx;
import com.torromex.common.ErrorCode;
import com.torromex.common.IShopItem;
import com.torromex.common.SafeArea;
import com.torromex.digga.metrics.AnalyticsFacade;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.ReferralsSettings;
import com.torromex.digga.model.core.saving.saveservice.ISaveStateService;
import com.torromex.digga.model.core.saving.saveservice.StateData;
import com.torromex.digga.model.core.saving.saveservice.StateHandler;
import com.torromex.digga.model.core.saving.saveservice.StateServiceError;
import com.torromex.digga.model.gameservices.GameServicesModule;
import com.torromex.digga.model.gdpr.GdprModule;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.digga.model.social.VKModuleBaseData;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.referals.PlatformReferralImpl;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CapPlatformConnector extends PlatformConnector {
    /**
     * Tag for this class's log lines; logExceptionToCrashlytics uses its own tag instead.
     */
    private static final String LOG_TAG = CapPlatformConnector.class.getSimpleName();

    @Override
    public String getOSVersion() {
        // The JVM "os.name" property holds the operating system's name (for example "Linux"), not
        // a version number.
        return System.getProperty("os.name");
    }

    @Override
    public String getAppVersion() {
        return GameConfiguration.getInstance().getVersion();
    }

    @Override
    public String getDeviceInfo() {
        return "PC";
    }

    @Override
    public String getUUID() {
        return "PC-TEST-UUID";
    }

    @Override
    public String getPackageName() {
        return "com.torromex.digga";
    }

    @Override
    public void openApplicationStorePage() {
        Gdx.app.log(LOG_TAG, "Open application store page");
    }

    @Override
    public void writeEmail(String email, String subject, String text) {
        Gdx.app.log(LOG_TAG, "Application try to upload email message");

    }

    @Override
    public PurchasePlatformResolver generatePurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver observer) {
        // Every purchase request fails through the observer's inAppError with the item's SKU.
        // Restoring runs only onError, and checkForSubscription reports nothing back.
        return new PurchasePlatformResolver(dataSupplier, observer) {

            @Override
            public void requestPurchase(IShopItem shopItem) {
                getObserver().inAppError(shopItem.getSku(), new Throwable("In app is not supported on this platform"));
            }

            @Override
            public void restoreIAP(Runnable onSuccess, Runnable onError, Runnable onFinished) {
                Gdx.app.log(LOG_TAG, "Restoring IAP is not supported on this platform");
                DelegateHelper.run(onError);
            }

            @Override
            public void checkForSubscription(String sku) {

            }
        };
    }

    @Override
    public void addLocalNotification(LocalNotificationData notificationData) {
        // notificationData must be non-null, since it is formatted here. Nothing is scheduled; the
        // JSON-like text from toFormattedString is only logged.
        Gdx.app.log(LOG_TAG, String.format("Notification added: %s", notificationData.toFormattedString()));
    }

    @Override
    public void cancelAllLocalNotifications() {
        Gdx.app.log(LOG_TAG, "All notifications canceled");
    }

    @Override
    public boolean isNotificationsEnabled() {
        return true;
    }

    @Override
    public void subscribeToNotificationSystem(NotificationSystemListener listener) {
        Gdx.app.log(LOG_TAG, "Someone try to subscribe notification system");
    }

    @Override
    public String getNotificationSystemToken() {
        // A null token makes the base isNotificationSystemHasToken return false for this
        // connector.
        return null;
    }

    @Override
    public PlatformReferralImpl getReferralsImpl() {
        // A new referral object is made on each call, and its initialize ignores both the settings
        // and the string it is given.
        return new PlatformReferralImpl() {
            @Override
            protected void initialize(ReferralsSettings settings, String stringToEncode) {

            }
        };
    }

    @Override
    public void exit() {
        // Ends the libGDX application through its backend.
        Gdx.app.exit();
    }

    @Override
    public void openUrl(String url) {
        Gdx.app.log(LOG_TAG, "Someone try open url");
    }

    @Override
    public void openApp(String packageName, String params) {
        Gdx.app.log(LOG_TAG, "Someone try open app");
    }

    @Override
    public void showNewVersionPopup() {

    }

    @Override
    public List<AdvertisementModule> getAdvertisementModules() {
        // Collections.emptyList is immutable, so callers can iterate over it but any add throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public boolean isAdvertisementIdAvailable() {
        // This stays consistent with getAdvertisingId below, which returns null.
        return false;
    }

    @Override
    public String getAdvertisingId() {
        return null;
    }

    @Override
    public List<GdprModule> getGdprModules() {
        return Collections.emptyList();
    }

    @Override
    public boolean isARAvailable() {
        // Returns true, but startAR below cancels at once through the game manager.
        return true;
    }

    @Override
    public void startAR(int rewardGems) {
        // The int is boxed for %s, so rewardGems 50 logs "Started AR for 50 crystals reward".
        Gdx.app.log(LOG_TAG, String.format("Started AR for %s crystals reward", rewardGems));
        // There is no AR here, so the AR game is reported as cancelled right away
        CoreManager.getInstance().getGameManager().canceledARGame();
    }

    @Override
    public boolean hasCryptoOnDevice() {
        return false;
    }

    @Override
    public void openCrypto() {

    }

    /**
     * Installs the social wrapper in the base class, so after construction getVkSocialWrapper
     * returns this instance and not null.
     */
    public CapPlatformConnector() {
        // Success callbacks run synchronously when they are non-null. getVkFriends reports only
        // its error callback, the login checks return false, and the nickname and single-userpic
        // lookups deliver null.
        setVkSocialWrapper(new VKSocialWrapper() {
            @Override
            public void initialise(VKModuleBaseData moduleBaseData) {
                Gdx.app.log(LOG_TAG, "initialise vk social wrapper");
            }

            @Override
            public void openSocialModule(Runnable onSuccess) {
                Gdx.app.log(LOG_TAG, "Try to open vk social module");
                if (onSuccess != null) onSuccess.run();
            }

            @Override
            public void getVkPlayerNickname(Action<String> onNickGet) {
                DelegateHelper.invoke(onNickGet, null);
            }

            @Override
            public void getVkFriends(Action<String[]> onSuccess, Runnable onError) {
                if (onError != null) onError.run();
            }

            @Override
            public boolean isVkLoggedIn() {
                return false;
            }

            @Override
            public String getVkPlayerIdentifier() {
                return null;
            }

            @Override
            public void vkLogout(Runnable onSucces) {
                if (onSucces != null) onSucces.run();
            }

            @Override
            public boolean isVkWasLoggedInPreviously() {
                return false;
            }

            @Override
            public void sendWallPost(byte[] imageBytes, String finalText, Runnable success) {
                Gdx.app.log(LOG_TAG, "Send image to post");
                if (success != null) success.run();
            }

            @Override
            public void sendWallPost(byte[] imageBytes, String finalText, String stringToEncode, final Runnable onPostCreated) {
                Gdx.app.log(LOG_TAG, "Send image to post with URL");
                if (onPostCreated != null) onPostCreated.run();
            }

            @Override
            public boolean wasWallpostRewarded() {
                return false;
            }

            @Override
            public void getUserpic(long id, Action<String> onUrisLoaded) {
                DelegateHelper.invoke(onUrisLoaded, null);
            }

            @Override
            public void getUserpics(List<Long> ids, Action<Map<Long, String>> onUrisLoaded) {
                // Passes an immutable empty map, so receivers see no userpic URIs and cannot add
                // entries to it.
                DelegateHelper.invoke(onUrisLoaded, Collections.<Long, String>emptyMap());
            }
        });
    }

    @Override
    public boolean isMediationEnabled() {
        return false;
    }

    @Override
    public ISaveStateService getSaveStateService() {
        // A new save service is made on each call, and isAvailable reports false. saveState never
        // runs onSuccess and always reports a StateServiceError with code -2. loadState completes
        // immediately with null data, so stateHandler and its onComplete must be non-null.
        return new ISaveStateService() {
            @Override
            public void saveState(StateData stateData, Runnable onSuccess, Action<StateServiceError> onError) {
                DelegateHelper.invoke(onError, new StateServiceError(-2, "Cap platform connector is not upload state to sync"));
            }

            @Override
            public void loadState(String targetUserUUID, StateHandler stateHandler) {
                stateHandler.onComplete.invoke(null);
            }

            @Override
            public boolean isAvailable() {
                return false;
            }
        };
    }

    @Override
    public void connectToGameApi(boolean isAtStart, Runnable onSuccess, Action<ErrorCode> onError) {
        // onSuccess is run directly and synchronously, so it must be non-null; onError is never
        // called.
        onSuccess.run();
    }

    @Override
    public void disconnectGameApi() {

    }

    @Override
    public GameServicesModule getGameServiceModule() {
        // A new module is made on each call, with constant player id "desktopTest" and name
        // "desktopTestName". Services report unavailable while isPlayerCorrect reports true, and
        // the score, achievement and state calls do nothing.
        return new GameServicesModule() {
            @Override
            public String getPlayerId() {
                return "desktopTest";
            }

            @Override
            public String getPlayerName() {
                return "desktopTestName";
            }

            @Override
            public boolean hasPlayerLocalData() {
                return false;
            }

            @Override
            public void showLeaderBoard() {

            }

            @Override
            public void updateScore(long score) {

            }

            @Override
            public void showAchievementList() {

            }

            @Override
            public boolean isServicesAvailable() {
                return false;
            }

            @Override
            public void updatePlayerStates() {

            }

            @Override
            public void resetPlayerStates() {

            }

            @Override
            public void unlockAchievement(String id) {

            }

            @Override
            public boolean isPlayerCorrect() {
                return true;
            }
        };
    }

    @Override
    public SafeArea getSafeArea() {
        return SafeArea.NONE;
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    /**
     * Created once with the connector; getYandexMetrica returns this same instance on every call.
     */
    private AnalyticsFacade analyticsFacade = new AnalyticsFacade();

    @Override
    public void setHasSaveInLaunch() {

    }

    @Override
    public AnalyticsFacade getYandexMetrica() {
        return analyticsFacade;
    }

    @Override
    public void shareText(String text) {

    }

    @Override
    public void logExceptionToCrashlytics(Exception exception) {
        // Logs under the fixed tag "Crashlytics" with the exception attached, so the logger can
        // print its stack trace.
        Gdx.app.log("Crashlytics", "logException: ", exception);
    }

    @Override
    public void requestNotificationsPermission() {
        Gdx.app.log(LOG_TAG, "Requesting permission for notifications");
    }

    @Override
    public boolean isJB() {
        return false;
    }

    @Override
    public void checkEmulator(Action<Boolean> action) {
        // Calls back synchronously with false, so the emulator check always reports no emulator.
        DelegateHelper.invoke(action, false);
    }
}
