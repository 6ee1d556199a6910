package com.torromex.clanplatform.ui.game;

import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Кэш для одного игрока
 */
class PlayerProfileCache {
    /**
     * Игрок
     */
    private PlayerProfile player;
    /**
     * Время, когда был закэширован игрок
     */
    private long cacheTime;
    /**
     * Время валидности кэша
     */
    private long validTime;
    /**
     * Идет ли загрузка
     */
    private boolean onLoading;
    /**
     * Множество Callback'ов игрока на загрузку
     */
    private Set<LoadingCallback> callbacks;

    /**
     * Конструктор
     *
     * @param validTime Время валидности кэша
     */
    PlayerProfileCache(long validTime) {
        callbacks = new HashSet<>();
        this.validTime = validTime;
    }

    /**
     * Добавляет Callback на загрузку игрока
     *
     * @param callback Добавляемый Callback на загрузку игрока
     * @return Добавлен ли Callback на загрузку игрока
     */
    boolean addCallback(LoadingCallback callback) {
        // A null callback is refused. Callbacks are kept in a set, so adding the same instance
        // twice registers it once. Every call here makes a new instance, so nothing is merged.
        return callback != null && callbacks.add(callback);
    }

    /**
     * Убирает Callback на загрузку игрока
     *
     * @param callback Убираемый Callback на загрузку игрока
     * @return Убран ли Callback на загрузку игрока
     */
    boolean removeCallback(LoadingCallback callback) {
        return callbacks.remove(callback);
    }

    /**
     * Уведомляет всех обязанных об успехе загрузки
     */
    private void notifyAboutSuccess() {
        Set<LoadingCallback> current = callbacks;
        callbacks = new HashSet<>();
        PlayerProfile loaded = player;
        for(LoadingCallback callback : current) {
            // Callbacks run in hash set order, which is not the order they were added.
            DelegateHelper.invoke(callback.onSuccess, loaded);
        }
        // The set is swapped out before notifying, so each callback fires at most once. A callback
        // that adds another callback to this cache while the loop runs adds it to the new set.
        current.clear();
    }

    /**
     * Уведомляет всех обязанных об ошибке
     */
    private void notifyAboutError() {
        Set<LoadingCallback> current = callbacks;
        callbacks = new HashSet<>();
        for(LoadingCallback callback : current) {
            DelegateHelper.run(callback.onError);
        }
    }

    /**
     * Идет ли загрузка
     *
     * @return Идет ли загрузка
     */
    boolean isOnLoading() {
        return onLoading;
    }

    /**
     * Устанавилвает, идет ли загрузка
     *
     * @param onLoading Идет ли загрузка
     */
    private void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * Устанавливает, что загрузка активна
     */
    void setLoadingActive() {
        setOnLoading(true);
    }

    /**
     * Есть ли кэш
     *
     * @return Есть ли кэш
     */
    boolean isHasCache() {
        return player != null;
    }

    /**
     * Валиден ли кэш
     *
     * @param currentTime Текущее время
     * @return Валиден ли кэш
     */
    boolean isCacheValid(long currentTime) {
        long time = currentTime - cacheTime;
        // The cache is valid only with a profile and a non-negative cache time, and only for ages
        // from 1 ms up to validTime. With a five-minute validTime, a profile cached at 1000 is
        // valid at 1001 through 301000, and not valid at 1000, the same millisecond it was cached.
        return isHasCache() && cacheTime >= 0 && 0 < time && time <= validTime;
    }

    /**
     * Возвращает полученного игрока
     *
     * @return Полученный игрок
     */
    PlayerProfile getPlayer() {
        return player;
    }

    /**
     * Обрабатывает полученную информацию об игроке
     *
     * @param player   Информация об игроке
     * @param cacheTime Время, когда был закэширован игрок
     */
    void setData(PlayerProfile player, long cacheTime) {
        this.player     = player;
        this.cacheTime  = cacheTime;
        // Loading is cleared before notifying, so a callback that asks for the same player again
        // starts a new load instead of waiting on the finished one.
        setOnLoading(false);
        notifyAboutSuccess();
    }

    /**
     * Вызывается при неудаче загрузки
     */
    void onLoadFailed() {
        setOnLoading(false);
        notifyAboutError();
    }

    /**
     * Сбрасывает кэш
     */
    void reset() {
        player      = null;
        // A cacheTime of -1 makes isCacheValid false even if player were set again without a time.
        cacheTime   = -1;
    }

    /**
     * Класс назначенных Callback'ов на загрузку игрока
     */
    static class LoadingCallback {
        final Action<PlayerProfile> onSuccess;
        final Runnable onError;

        LoadingCallback(Action<PlayerProfile> onSuccess, Runnable onError) {
            this.onSuccess  = onSuccess;
            this.onError    = onError;
        }
    }
}
