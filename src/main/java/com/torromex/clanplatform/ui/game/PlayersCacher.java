package com.torromex.clanplatform.ui.game;

import com.badlogic.gdx.utils.LongMap;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Кэшер информации об игроках
 */
class PlayersCacher {
    /**
     * Коннектор из игры
     */
    private IGameAdapter gameAdapter;
    /**
     * Кэш игроков ID игрока - кэш игрока
     */
    private LongMap<SoftReference<PlayerProfileCache>> cache;
    /**
     * Время длительности кэширования информации об игроке
     */
    private static final long CACHE_VALID_TIME = 1000L * 60L * 5L;

    /**
     * Конструктор
     *
     * @param gameAdapter Коннектор из игры
     */
    PlayersCacher(IGameAdapter gameAdapter) {
        // Entries are held by soft references, so the runtime may clear them under memory
        // pressure, and a cleared entry is rebuilt empty on next access.
        cache = new LongMap<>();
        this.gameAdapter = gameAdapter;
    }

    /**
     * Возвращает кэш игрока по Id
     *
     * @param playerId Id игрока
     * @return Кэш игрока
     */
    private PlayerProfileCache getProfileCache(long playerId) {
        // Вынимаем мягкую ссылку на кэш игрока
        SoftReference<PlayerProfileCache> playerCacheRef = cache.get(playerId);

        // Если мягкая ссылка есть, берем здачение в ней, иначе null
        PlayerProfileCache playerCache = playerCacheRef != null ? playerCacheRef.get() : null;

        // Если мягкая ссылка инвалидирована, пересоздаем ее
        if(playerCache == null) {
            // A rebuilt entry is not loading, so a load for a cache that was reclaimed mid-flight
            // finishes into the old object and does not reach callbacks on the new one.
            playerCache             = new PlayerProfileCache(CACHE_VALID_TIME); // Создаем кэш
            playerCacheRef          = new SoftReference<>(playerCache);         // Создаем мягкую ссылку
            // Добавялем объект по ссылке в мап игроков
            cache.put(playerId, playerCacheRef);
        }
        return playerCache;
    }

    /**
     * Метод, инвалидирующий кэш игрока
     *
     * @param playerId Id игрока для инвалидации
     */
    void invalidate(long playerId) {
        // Removing the entry while a load is in progress leaves that load's callbacks on the
        // detached cache. The next request creates a fresh entry and starts another load.
        cache.remove(playerId);
    }

    /**
     * Метод возвращает игрока по его ID
     *
     * @param playerId Id игрока
     * @param success  Действие в случае успеха загрузки игрока
     * @param error    Действие в случае неудачи загрузки игрока
     */
    void getPlayerProfile(long playerId, Action<PlayerProfile> success, Runnable error) {
        PlayerProfileCache playerCache = getProfileCache(playerId);

        // Если валидно данные в кэше, то подключаем их и вызываем Callback успеха
        if(playerCache.isCacheValid(System.currentTimeMillis())) {
            // The success action can run synchronously inside this call when the cache is valid,
            // and asynchronously otherwise.
            DelegateHelper.invoke(success, playerCache.getPlayer());
            return;
        }

        // Удаляем старые данные (которые инвалидны)
        playerCache.reset();

        // Устанавливаем Callback для успешной и для неудачной загрущки
        playerCache.addCallback(new PlayerProfileCache.LoadingCallback(success, error));

        // Если в данный момент не происходит загузка информации об игроке
        if(!playerCache.isOnLoading()) {
            playerCache.setLoadingActive(); // помечаем кэш игрока как загружаемый
            // Only the first caller starts a request; later callers just add their callback and
            // are served when this one load finishes.
            startLoadPlayer(playerId, playerCache); // Используем функцию загрузки данных об игроке
        }
    }

    /**
     * Метод начинает загрузку игрока
     *
     * @param playerId    Id игрока, которого хотят загрузить
     * @param playerCache Кэш игрока, в который будет идти загрузка
     */
    private void startLoadPlayer(long playerId, PlayerProfileCache playerCache) {
        gameAdapter.getPlayerProfileById(
                String.valueOf(playerId),
                playerProfile -> onPlayerLoaded(playerProfile, playerCache),
                () -> onPlayerLoadingFailed(playerCache));
    }

    /**
     * Метод вызывается, если игрок успешно загрузился
     *
     * @param profile     Загруженный игрок
     * @param profileCache Кэш игрока
     */
    private void onPlayerLoaded(PlayerProfile profile, PlayerProfileCache profileCache) {
        profileCache.setData(profile, System.currentTimeMillis());
    }

    /**
     * Метод вызывается, если загрузка игрока оказалась неуспешной
     *
     * @param profileCache Кэш игрока
     */
    private void onPlayerLoadingFailed(PlayerProfileCache profileCache) {
        profileCache.onLoadFailed();
    }

    /**
     * Метод для получения игроков по списку Id
     *
     * @param playersId Список Id игроков для получения
     * @param success   Действие при успехе получения данных об игроках
     * @param error     Действие при неудаче получения данных об игроках
     */
    void getPlayerProfiles(long playersId[], Action<List<PlayerProfile>> success, Runnable error) {

        // Список Id игроков, которых нужно загрузить
        List<String> idsToLoad = new ArrayList<>(playersId.length);

        // Список игроков, которых нужно загрузить либо вынуть из кэша
        List<PlayerProfile> playersToReturn = new ArrayList<>(playersId.length);

        // Кэши игроков, помеченные как загружаемые
        List<PlayerProfileCache> cachesToLoad = new ArrayList<>(playersId.length);

        // Текущее время
        long currentTime = System.currentTimeMillis();

        // Делаем первый обход списка Id игроков
        for(int i = 0; i < playersId.length; i++) {

            // Вынимаем кэш игрока
            PlayerProfileCache playerCache = getProfileCache(playersId[i]);

            // Проверяем валидность его кэша
            if(playerCache.isCacheValid(currentTime)) { // Если кэш валиден
                playersToReturn.add(playerCache.getPlayer());
            } else { // Если невалиден, помечаем его как загружаемого
                // Batch loading does not register callbacks and marks entries as loading itself. A
                // concurrent single-profile request for one of these ids only queues its callback,
                // and that callback fires when the batch result is stored through setData.
                playerCache.reset();
                playerCache.setLoadingActive();
                cachesToLoad.add(playerCache);
                idsToLoad.add(String.valueOf(playersId[i]));
            }
        }

        // Если игроков для загузки нет, возвращаем только лишь выгруженных из кэшей
        if(idsToLoad.size() == 0) {
            // An empty id array also lands here and gets an empty list.
            DelegateHelper.invoke(success, playersToReturn);
            return;
        }

        // Загружаем недогруженных игроков
        gameAdapter.getPlayerProfilesByIds(idsToLoad.toArray(new String[0]), loadedPlayers -> {

            // Текущее время
            long cachedTime = System.currentTimeMillis();

            // Обрабатываем всех загруженных игроков
            for(PlayerProfile profile : loadedPlayers) {
                // Выгружаем кэш игрока
                PlayerProfileCache playerCache = getProfileCache(Long.valueOf(profile.id));
                cachesToLoad.remove(playerCache);

                // Устанавливаем полученную информацию об игроке
                playerCache.setData(profile, cachedTime);
            }

            // Ids the adapter does not return are marked as failed, and the list may be
            // shorter than the ids requested.
            failStillLoading(cachesToLoad);
            playersToReturn.addAll(loadedPlayers);
            DelegateHelper.invoke(success, playersToReturn); // Вызываем действие при успехе
        }, () -> {
            failStillLoading(cachesToLoad);
            DelegateHelper.run(error); // Вызываем действие при неудаче
        });
    }

    /**
     * Завершает неудачей загрузку кэшей, которые всё ещё помечены как загружаемые
     *
     * @param caches Кэши игроков
     */
    private void failStillLoading(List<PlayerProfileCache> caches) {
        for(PlayerProfileCache playerCache : caches) {
            if(playerCache.isOnLoading()) {
                playerCache.onLoadFailed();
            }
        }
    }
}
