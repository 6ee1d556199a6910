package com.torromex.digga.metrics;

import com.torromex.utils.delegates.Action;

import java.util.Map;

/**
 * A common contract for analytics backends; implementations may ignore the handler.
 */
public interface IMetrica {
    /**
     * Отправка события (без параметров)
     * @param eventName имя события
     * @param handler делегат, который может быть вызван при успешной отправке или ошибке (пока не используется)
     */
    void sendEvent(String eventName, Action<MetricaError> handler);

    /**
     * Отправка события с параметрами
     * @param eventName имя события
     * @param params параметры с ключом
     */
    void sendEvent(String eventName, Map<String, Object> params);

    /**
     * Отправка ошибки
     * @param errorName имя ошибки
     * @param handler делегат, который может быть вызван при успешной отправке или ошибке (пока не используется)
     */
    void sendError(String errorName, Action<MetricaError> handler);
}
