package com.torromex.yandexmetrica;

/**
 * Switches for optional collection features; each takes effect through the implementing class.
 */
public interface IYandexMetricaConfigurator
{
	/*
	* Activate or deactivate the collection and reporting of crashes.
	* */
	void setReportCrashesEnable(boolean enable);
	
	/*
	* Enable or disable logging.
	*/
	void setLoggingEnable(boolean enable);

	/*
	* Enable or disable location tracking.
	*/
	void setLocationTrackingEnable(boolean enable);
}
