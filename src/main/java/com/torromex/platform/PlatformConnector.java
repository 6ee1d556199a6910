/*
 * Defines the contract that the game's core calls for everything that depends on the platform.
 * This covers device info, purchases, local and push notifications, referrals, ads and consent,
 * social login, cloud saves, game services, analytics, crash logging and safe-area insets. Most
 * members are abstract, so each subclass must supply them. A few have defaults here: onGameLoaded
 * and eraseInstantGameData do nothing, getInstantGameData returns null, and
 * isNotificationSystemHasToken is derived from getNotificationSystemToken. The social wrapper is
 * the only state held here, and subclasses set it.
 */
package com.torromex.platform;

import com.torromex.common.ErrorCode;
import com.torromex.common.SafeArea;
import com.torromex.digga.metrics.AnalyticsFacade;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.core.saving.saveservice.ISaveStateService;
import com.torromex.digga.model.gameservices.GameServicesModule;
import com.torromex.digga.model.gdpr.GdprModule;
import com.torromex.digga.model.shop.purchase.IPlatformObserver;
import com.torromex.digga.model.shop.purchase.IPurchaseResolverDataSupplier;
import com.torromex.digga.model.shop.purchase.PurchasePlatformResolver;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.referals.PlatformReferralImpl;
import com.torromex.utils.delegates.Action;

import java.util.List;

public abstract class PlatformConnector {
    public abstract String getOSVersion();

    public abstract String getAppVersion();

    public abstract String getDeviceInfo();

    public abstract String getUUID();

    public abstract String getPackageName();

    public abstract void openApplicationStorePage();

    public abstract void writeEmail(String email, String subject, String text);

    public abstract PurchasePlatformResolver generatePurchaseResolver(IPurchaseResolverDataSupplier dataSupplier, IPlatformObserver observer);

    public abstract void addLocalNotification(LocalNotificationData notificationData);

    public abstract void cancelAllLocalNotifications();

    public abstract boolean isNotificationsEnabled();

    public abstract void subscribeToNotificationSystem(NotificationSystemListener listener);

    /**
     * getNotificationSystemToken is called twice, so implementations should return the same value
     * each time. Both null and "" give false.
     */
    public boolean isNotificationSystemHasToken(){
        return getNotificationSystemToken() != null && !getNotificationSystemToken().isEmpty();
    }

    public abstract String getNotificationSystemToken();

    public abstract PlatformReferralImpl getReferralsImpl();

    public abstract void exit();

    public abstract void openUrl(String url);

    public abstract void openApp(String packageName, String paramsString);

    public abstract void showNewVersionPopup();

    public abstract List<AdvertisementModule> getAdvertisementModules();

    public abstract boolean isAdvertisementIdAvailable();

    public abstract String getAdvertisingId();

    public abstract List<GdprModule> getGdprModules();

    public abstract boolean isARAvailable();

    public abstract void startAR(int rewardGems);

    public abstract boolean hasCryptoOnDevice();

    public abstract void openCrypto();

    public abstract boolean isMediationEnabled();

    public VKSocialWrapper getVkSocialWrapper() {
        return vkSocialWrapper;
    }

    /**
     * Protected so that only subclasses, typically in their constructor, supply the wrapper.
     */
    protected void setVkSocialWrapper(VKSocialWrapper vkSocialWrapper) {
        this.vkSocialWrapper = vkSocialWrapper;
    }

    /**
     * Stays null until a subclass calls setVkSocialWrapper, so getVkSocialWrapper may return null
     * for subclasses that never set it.
     */
    private VKSocialWrapper vkSocialWrapper;

    public abstract ISaveStateService getSaveStateService();

    /**
     * CapPlatformConnector names the boolean isAtStart; only the parameter name differs, not the
     * meaning of the position.
     */
    public abstract void connectToGameApi(boolean authenticate, Runnable onSuccess, Action<ErrorCode> onError);

    public abstract void disconnectGameApi();

    public abstract GameServicesModule getGameServiceModule();

    /**
     * Default hook that does nothing; subclasses override it to react once the game has loaded.
     */
    public void onGameLoaded() {}

    public abstract SafeArea getSafeArea();

    public abstract boolean isDebug();

    public abstract void setHasSaveInLaunch();

    public abstract AnalyticsFacade getYandexMetrica();

    public abstract void shareText(String shareMessage);

    /**
     * Default that does nothing; subclasses override it where they store instant-game data.
     */
    public void eraseInstantGameData() { }

    public abstract void logExceptionToCrashlytics(Exception e);

    public abstract void requestNotificationsPermission();

    public abstract boolean isJB();

    public abstract void checkEmulator(Action<Boolean> onCheckComplete);

    /**
     * Returns null by default, meaning there is no instant-game data unless a subclass overrides
     * it.
     */
    public String getInstantGameData() { return null; }

}
