/*
 * Toggles location tracking, crash reporting and logging for a metrics back end.
 */
package com.torromex.digga.metrics;

public interface IYandexMetricaConfigurator {
    void setLocationTrackingEnable(boolean state);
    void setReportCrashesEnable(boolean state);
    void setLoggingEnable(boolean state);
}
