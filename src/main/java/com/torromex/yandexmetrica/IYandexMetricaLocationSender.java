/*
 * Contract for handing a latitude/longitude pair to analytics reporting.
 */
package com.torromex.yandexmetrica;

public interface IYandexMetricaLocationSender
{
	void setLocation(double latitude, double longitude);
}
