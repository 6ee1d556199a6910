/*
 * Contract for analytics reporting: events and errors each take an error callback, launch-state
 * flags and a first-launch timestamp are read and set, and a profile gathers user attributes.
 */
package com.torromex.yandexmetrica;

import com.torromex.utils.delegates.Action;

import java.util.Map;

public interface IMetrica
{
	void sendEvent( String eventName , Action<MetricaError> onError);
	void sendEvent( String eventName , Map<String, Object> attributes , Action<MetricaError> onError);
	void sendError( String description , Action<MetricaError> onError);
	
	boolean isFirstLaunch();
	boolean isHasSaveInLaunch();
	boolean isRestored();
	void     setIsNotFirstLaunch();
	void     setIsRestored();
	boolean hasFirstTimeLaunch();
	void    setFirstTimeLaunch( long timeStamp );
	long    getFirstTimeLaunch( );
	
	MetricaProfile getProfile();
}
