package com.torromex.clanplatform.ui.game;

import com.annimon.stream.Stream;
import com.badlogic.gdx.utils.LongMap;
import com.torromex.clanplatform.ui.model.entities.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для кэширования ресурсов
 */
class GameResourceCache {
    /**
     * Коннектор из игры
     */
    private IGameAdapter gameAdapter;
    /**
     * Списки ресурсов
     */
    private List<Resource> resources, parts;
    /**
     * Мапы ресурсоы
     */
    private LongMap<Resource> resourceById, partsById;

    /**
     * Конструктор
     *
     * @param gameAdapter Коннектор из игры
     */
    GameResourceCache(IGameAdapter gameAdapter) {
        this.gameAdapter = gameAdapter;
        createResourceCollections();
        createPartsCollections();
    }

    /**
     * Метод, возвращающий список всех ресурсов
     *
     * @return Список ресурсов
     */
    List<Resource> getResourcesList() {
        // Each getter rebuilds the resource collections before reading, so the data is never older
        // than this call, and every call costs a full adapter list build. The caller gets a copy, as
        // the next rebuild clears this list.
        invalidate();
        return new ArrayList<>(resources);
    }

    /**
     * Метод возвращает ресурс по ID
     *
     * @param resourceId Id ресурса
     * @return Ресурс
     */
    Resource getResourceById(long resourceId) {
        invalidate();
        return resourceById.get(resourceId);
    }

    /**
     * Метод, возвращающий список всех деталей
     *
     * @return Список деталей
     */
    List<Resource> getPartsList() {
        invalidate();
        return parts;
    }

    /**
     * Метод возвращает деталь по ID
     *
     * @param resourceId Id детали
     * @return Деталь
     */
    Resource getPartsById(long resourceId) {
        // Only resources are rebuilt by invalidate, so the parts map keeps what was built in the
        // constructor.
        invalidate();
        return partsById.get(resourceId);
    }

    /**
     * Метод, создающий коллекции для ресурсов
     */
    private void createResourceCollections() {
        resources = new ArrayList<>();
        resourceById = new LongMap<>();

        // A null list from the adapter gives empty collections, and null entries are dropped; if
        // two entries share an id, the later one replaces the earlier in the map but both stay in
        // the list.
        Stream.ofNullable(gameAdapter.createResourceList())
                .withoutNulls()
                .forEach(res -> {
                    resources.add(res);
                    resourceById.put(res.id, res);
                });
    }

    /**
     * Метод, создающий коллекции для деталей
     */
    private void createPartsCollections() {
        parts = new ArrayList<>();
        partsById = new LongMap<>();

        Stream.ofNullable(gameAdapter.createPartsList())
                .withoutNulls()
                .forEach(res -> {
                    parts.add(res);
                    partsById.put(res.id, res);
                });
    }

    /**
     * Метод, инвалидирующий кэш ресурсов
     */
    public void invalidate() {
        // The null checks cover the first call, when the collections do not exist yet; the old
        // collections are then replaced by new ones anyway.
        if (resources != null) {
            resources.clear();
        }

        if (resourceById != null) {
            resourceById.clear();
        }

        createResourceCollections();
    }
}
