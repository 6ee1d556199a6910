/*
 * Sends analytics calls to registered IMetrica back ends and keeps a few launch flags in libGDX
 * preferences. Callers register back ends with addMetrics or addMetricsWithToken. The event
 * methods then loop over the matching list in registration order, and they do nothing unless
 * SqbaFacade reports production mode. The launch flags live in one preferences file that
 * checkPrefs loads lazily, and every setter flushes at once. The profile returned here has no-op
 * methods, so profile updates made through it are discarded.
 */
package com.torromex.digga.metrics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.torromex.digga.SqbaFacade;
import com.torromex.utils.delegates.Action;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnalyticsFacade implements IMetrica {

    /**
     * Preference keys: FIRST_TIME_LAUNCH stores a timestamp in milliseconds, and the others store
     * booleans.
     */
    private static final String FIRST_LAUNCH = "fl";

    private static final String FIRST_TIME_LAUNCH = "ftl";

    private static final String HAS_SAVE = "hs";

    private static final String RESTORED = "rs";

    /**
     * Null until the first accessor calls checkPrefs.
     */
    private Preferences preferences;

    private MetricaProfile metricaProfile = new DumbMetricaProfile();

    /**
     * Back ends for plain events, parameterised events and errors; sendEventByToken never reaches
     * them.
     */
    private List<IMetrica> metrics = new LinkedList<>();

    /**
     * Only sendEventByToken reaches these, and they are kept apart from the plain list.
     */
    private List<IMetrica> metricsWithToken = new LinkedList<>();

    /**
     * Appends in call order, so a back end added twice receives every event twice.
     */
    public void addMetrics(IMetrica... metrics) {
        this.metrics.addAll(Arrays.asList(metrics));
    }

    public void addMetricsWithToken(IMetrica... metrics) {
        this.metricsWithToken.addAll(Arrays.asList(metrics));
    }

    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {
        if (!SqbaFacade.isProductionMode())
            return;

        for (IMetrica metrica : metrics) {
            // The cast picks the no-parameter overload, because a bare null would be ambiguous
            // between the Action and Map versions.
            metrica.sendEvent(eventName, (Action<MetricaError>) null);
        }
    }

    public void sendEventByToken(String eventForMetricaWithToken, Map<String, Object> metricaWithTokenParams) {
        if (!SqbaFacade.isProductionMode())
            return;

        for (IMetrica metricaWithToken : metricsWithToken){
            metricaWithToken.sendEvent(eventForMetricaWithToken, metricaWithTokenParams);
        }
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {
        // Delegates with a null handler; the three-argument form never passes its handler on.
        sendEvent(eventName, params, null);
    }

    /**
     * Отправка события с параметрами
     * @param eventName имя события
     * @param params параметры с ключом
     * @param handler делегат, который может быть вызван при успешной отправке или ошибке (пока не используется)
     */
    public void sendEvent(String eventName, Map<String, Object> params, Action<MetricaError> handler) {
        if (!SqbaFacade.isProductionMode())
            return;

        for (IMetrica metrica : metrics) {
            metrica.sendEvent(eventName, params);
        }

    }

    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {
        // Unlike events, errors are forwarded without the production-mode check.
        for (IMetrica metrica : metrics) {
            metrica.sendError(errorName, null);
        }
    }

    public boolean isFirstLaunch() {
        checkPrefs();
        // Defaults to true, so a fresh install reads as a first launch until setIsNotFirstLaunch
        // stores false.
        return preferences.getBoolean(FIRST_LAUNCH, true);
    }

    public boolean isHasSaveInLaunch() {
        checkPrefs();
        // False when the key was never stored.
        return preferences.getBoolean(HAS_SAVE, false);
    }

    public boolean isRestored() {
        checkPrefs();
        return preferences.getBoolean(RESTORED, false);
    }

    public void setIsNotFirstLaunch() {
        checkPrefs();
        // flush writes the change out immediately rather than waiting for a later flush.
        preferences.putBoolean(FIRST_LAUNCH, false).flush();
    }

    public void setIsRestored() {
        checkPrefs();
        // Nothing in this class clears the restored flag once it is set.
        preferences.putBoolean(RESTORED, true).flush();
    }

    public boolean hasFirstTimeLaunch() {
        checkPrefs();
        // Tests whether the key is present rather than its value, since getFirstTimeLaunch falls
        // back to -1.
        return preferences.contains(FIRST_TIME_LAUNCH);
    }

    public void setFirstTimeLaunch(long timeInMillis) {
        checkPrefs();
        // Overwrites any earlier timestamp; callers can check hasFirstTimeLaunch first to keep the
        // original one.
        preferences.putLong(FIRST_TIME_LAUNCH, timeInMillis).flush();
    }

    public long getFirstTimeLaunch() {
        checkPrefs();
        // Returns -1 when no timestamp was stored, for example before setFirstTimeLaunch was ever
        // called.
        return preferences.getLong(FIRST_TIME_LAUNCH, -1);
    }

    public MetricaProfile getProfile() {
        // Always the same DumbMetricaProfile instance, created together with the facade.
        return metricaProfile;
    }

    private void checkPrefs() {
        if (preferences == null) {
            // Opens the preferences file once and reuses it; Gdx.app must already exist when any
            // flag accessor is first called.
            preferences = Gdx.app.getPreferences("yam_prefs");
        }
    }

    /**
     * Implements every MetricaProfile method with an empty body, including apply, so nothing
     * reaches any analytics back end.
     */
    private class DumbMetricaProfile extends MetricaProfile {

        @Override
        public void setName(String name) {

        }

        @Override
        public void setClanName(String name) {

        }

        @Override
        public void setProfileId(String deviceId) {

        }

        @Override
        public void setLastLaunch(long lastLaunch) {

        }

        @Override
        public void setFirstLaunch(long firstLaunch) {

        }

        @Override
        public void setKm(long km) {

        }

        @Override
        public void setEngine(int engine) {

        }

        @Override
        public void setSocFriends(int socFriends) {

        }

        @Override
        public void setSource(String source) {

        }

        @Override
        public void setSound(boolean sound) {

        }

        @Override
        public void setNotificationsEnabled(boolean on) {

        }

        @Override
        public void setBirthVersion(String version) {

        }

        @Override
        public void addTransactions(int addedCount) {

        }

        @Override
        public void addTowerGame() {

        }

        @Override
        public void addRevenue(double revenue) {

        }

        @Override
        public void addCrystalsSpent(double count) {

        }

        @Override
        public void addCrystalsSpentForTower(double count) {

        }

        @Override
        public void addCrystalsSpentForMonsterPayback(double count) {

        }

        @Override
        public void addCrystalsSpentForFortuneSpin(double count) {

        }

        @Override
        public void addCrystalsSpentForNickChange(double count) {

        }

        @Override
        public void addCrystalsSpentForClanCreating(double count) {

        }

        @Override
        public void addCrystalsSpentForClanEditing(double count) {

        }

        @Override
        public void addCrystalsSpentForMineral(double count) {

        }

        @Override
        public void addCrystalsSpentForTeleport(double count) {

        }

        @Override
        public void addCrystalsSpentForGoldPack(double count) {

        }

        @Override
        public void addCrystalsSpentForGirder(double count) {

        }

        @Override
        public void addCrystalsSpentForArtifact(double count) {

        }

        @Override
        public void addCrystalsSpentForMineralLicense(double count) {

        }

        @Override
        public void addCrystalsSpentForPetChest(double count) {

        }

        @Override
        public void addCrystalsSpentForPartRecipe(double count) {

        }

        @Override
        public void addCrystalsSpentInAddition(double count) {

        }

        @Override
        public void addCrystalsSpentForPartExchange(double count) {

        }

        @Override
        public void addInvites(int count) {

        }

        @Override
        public void addClanRequest() {

        }

        @Override
        public void addClanMessage() {

        }

        @Override
        public void addAdsView() {

        }

        @Override
        public void setSubscription(String subscription) {

        }

        @Override
        public void addSubscriptionsRevenue(double revenue) {

        }

        @Override
        public void apply() {
        }

        @Override
        public void setTowerHeight(long towerHeight) {

        }
    }
}
