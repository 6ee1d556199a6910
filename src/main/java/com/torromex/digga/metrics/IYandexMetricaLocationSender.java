/*
 * Passes a location, as two coordinates, to a metrics back end.
 */
package com.torromex.digga.metrics;

public interface IYandexMetricaLocationSender {
    void setLocation(double latit, double lang);
}
