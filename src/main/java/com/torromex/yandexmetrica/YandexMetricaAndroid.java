/*
 * Android implementation of IMetrica that reports events, errors and revenue through the Yandex
 * Metrica SDK and keeps launch-state flags in a private SharedPreferences file. The static init
 * activates the SDK for the application with the given API key, with native crash reporting and
 * activity auto-tracking turned on. Events are dropped unless SqbaFacade reports production mode,
 * while errors are sent in every mode. Flag writes use SharedPreferences apply(), so they return
 * before the data reaches disk.
 */
package com.torromex.yandexmetrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torromex.digga.SqbaFacade;
import com.torromex.utils.delegates.Action;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "UnusedParameters", "unused", "SpellCheckingInspection"})
public class YandexMetricaAndroid implements IMetrica
{
	private static final String FIRST_LAUNCH = "fl";
	private static final String HAS_SAVE = "hs";
	private static final String RESTORED = "rs";
	
	private static final String FIRST_TIME_LAUNCH = "ftl";
	
	private SharedPreferences			preferences;
	private MetricaProfileAndroid 	profile;
	private Context                  context;
	
	// Opens the same preferences file that the static setHasSave writes, so a flag set there is
	// seen by isHasSaveInLaunch.
	public YandexMetricaAndroid( Context arg )
	{
		context = arg;
		preferences =  openPreferences( context );
		profile     =  new MetricaProfileAndroid();
	}
	
	public static void init(String apiKey , Application application )
	{
		YandexMetricaConfig.Builder config = YandexMetricaConfig.newConfigBuilder(apiKey);
		config.withNativeCrashReporting(true);
		
		YandexMetrica.activate(application, config.build());
		YandexMetrica.enableActivityAutoTracking(application);
	}
	
	@Override
	public void sendEvent( String eventName , Action<MetricaError> onError)
	{
		// Outside production mode the event is dropped without being reported.
		if(!SqbaFacade.isProductionMode())
			return;
		
		YandexMetrica.reportEvent(eventName);
	}
	
	@Override
	public void sendEvent( String jsonEvent , Map<String, Object> attributes, Action<MetricaError> onError )
	{
		if(!SqbaFacade.isProductionMode())
			return;
		
		YandexMetrica.reportEvent(jsonEvent, attributes );
	}
	
	@Override
	public void sendError( String description , Action<MetricaError> onError)
	{
		// Errors skip the production-mode check; a new MetricaSendError is created here, so its
		// stack trace points at this call.
		YandexMetrica.reportError(description, new MetricaSendError("YandexMetricaErrorAndroid"));
	}
	
	@Override
	public boolean isFirstLaunch()
	{
		// Defaults to true when the key was never written, so a fresh install counts as a first
		// launch until setIsNotFirstLaunch runs.
		return preferences.getBoolean( FIRST_LAUNCH , true);
	}
	
	@Override
	public boolean isHasSaveInLaunch()
	{
		return preferences.getBoolean( HAS_SAVE , false );
	}

	@Override
	public boolean isRestored()
	{
		return preferences.getBoolean(RESTORED, false);
	}
	
	@Override
	public void setIsNotFirstLaunch()
	{
		preferences.edit().putBoolean( FIRST_LAUNCH , false ).apply();
	}

	@Override
	public void setIsRestored()
	{
		preferences.edit().putBoolean( RESTORED, true ).apply();
	}
	
	@Override
	public boolean hasFirstTimeLaunch()
	{
		// Checks only that the key exists, so any stored timestamp, even -1, counts as present.
		return preferences.contains(FIRST_TIME_LAUNCH);
	}
	
	@Override
	public void setFirstTimeLaunch( long timeStamp )
	{
		preferences.edit().putLong( FIRST_TIME_LAUNCH ,timeStamp ).apply();
	}
	
	@Override
	public long getFirstTimeLaunch( )
	{
		 // Returns -1 when nothing is stored; use hasFirstTimeLaunch to tell that apart from a
		 // stored -1.
		 return preferences.getLong( FIRST_TIME_LAUNCH , -1);
	}
	
	@Override
	public MetricaProfile getProfile()
	{
		return profile;
	}
	
	public void logPurchase( float price , String productId , String receiptData , String signature )
	{
		Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
			.withData(receiptData)
			.withSignature(signature)
			.build();
		
		// The price is always reported in US dollars, e.g. 0.99 is sent as 0.99 USD.
		Revenue revenue = Revenue.newBuilder(price, Currency.getInstance("USD"))
			.withProductID(productId)
			.withReceipt(receipt)
			.build();
		
		YandexMetrica.reportRevenue( revenue );
	}
	
	// Static so a save can be flagged before any instance exists; it writes the same key that
	// isHasSaveInLaunch reads.
	public static void setHasSave(Context context)
	{
		SharedPreferences p = openPreferences( context );
		p.edit().putBoolean( HAS_SAVE , true ).apply();
	}

	public void onPause(Activity activity)
	{
		YandexMetrica.pauseSession( activity );
	}

	public void onResume(Activity activity)
	{
		YandexMetrica.resumeSession( activity );
	}

	private static SharedPreferences openPreferences(Context context )
	{
		return context.getSharedPreferences("yam_prefs" , Context.MODE_PRIVATE );
	}

	// Throwable subclass that carries a label and a stack trace into reportError.
	private class MetricaSendError extends Throwable
	{
		MetricaSendError( String description )
		{
			super( description );
		}
	}
}
