/*
 * Supplies device and app details to shared code through the SqbaData interface, reading them from
 * the Context, from Build constants and from system services. Most getters return a single value
 * directly. generateBillingPayload gathers a map holding the player id, the advertising id, an
 * attribution cookie and an "extinfo" JSON array of device facts. Most lookups are guarded, so a
 * failure skips or fills that entry instead of aborting the whole payload.
 */
package com.torromex.digga;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torromex.common.helpers.SqbaData;
import com.torromex.digga.model.core.CoreManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Android implementation of SQBA data
 */
class AndroidSQBAData implements SqbaData {

    /**
     * Kept for the object's lifetime and used for resources, the package manager, the content
     * resolver and system services.
     */
    private Context context;

    /**
     * constructor
     * @param context {@link Context}
     */
    AndroidSQBAData(Context context) {
        this.context = context;
    }

    @Override
    public String getAppName() {
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public String getUDID() {
        // Reads the ANDROID_ID secure setting as the device identifier.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        try {
            // Falls through to return null when the package lookup fails, so callers must handle a
            // null version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. With manufacturer
        // "Maker", model "Maker M1" gives "MAKER M1", and model "M1" also gives "MAKER M1". The
        // check is case-sensitive, so model "maker M1" gives "MAKER maker M1".
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase(Locale.ENGLISH);
        } else {
            return String.format("%s %s", manufacturer.toUpperCase(Locale.ENGLISH), model);
        }
    }

    @Override
    public String getPackageName() {
        // This is a fixed string, whereas the getPackageInfo calls below use
        // context.getPackageName().
        return "com.torromex.digga";
    }

    @Override
    public Map<String, String> generateBillingPayload() {
        Map<String, String> payload = new HashMap<>();

        try {
            // Any exception here simply leaves game_player_id out of the payload.
            String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
            payload.put("game_player_id", playerId);
        } catch (Exception ignore) {}

        try {
            // This Play services call blocks, so generateBillingPayload belongs off the main
            // thread. If one of the listed exceptions occurs, device_id is left out.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String advertisingId = info.getId();
            payload.put("device_id", advertisingId);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }


        String ATTRIBUTION_ID_CONTENT_PROVIDER = "content://com.facebook.katana.provider.AttributionIdProvider";
        String ATTRIBUTION_ID_COLUMN_NAME = "aid";
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Uri uri = Uri.parse(ATTRIBUTION_ID_CONTENT_PROVIDER);

        // Queries another app's attribution provider for its "aid" column. A null cursor or an
        // empty result leaves fb_mobile_cookie out, while a null value is sent as an empty string.
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        if (c != null && c.moveToFirst()) {
            String facebookAppId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            c.close();

            if (facebookAppId == null)
                facebookAppId = "";

            payload.put("fb_mobile_cookie", facebookAppId);
        }

        // The array is positional, so readers find each field by its index: marker, package,
        // version code, version name, OS release, model, locale, short zone name, carrier, width,
        // height, density, processors, total GB, free GB and zone id. The fallback branches add as
        // many entries as the normal branches they replace.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive("a2"));

        String packageName = getPackageName();
        jsonArray.add(new JsonPrimitive(packageName));
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            Integer versionCode = info.versionCode;
            jsonArray.add(new JsonPrimitive(versionCode));
            String versionName = info.versionName;
            jsonArray.add(new JsonPrimitive(versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // These fill the two version slots so that later fields keep their positions.
            jsonArray.add(new JsonPrimitive(-1));
            jsonArray.add(new JsonPrimitive("error"));
        }

        String osVersion = Build.VERSION.RELEASE;
        jsonArray.add(new JsonPrimitive(osVersion));

        String model = Build.MODEL;
        jsonArray.add(new JsonPrimitive(model));

        Locale locale;
        try {
            locale = context.getResources().getConfiguration().locale;
        } catch (Exception e){
            locale = Locale.getDefault();
        }

        // For example, English in the US gives "en_US", and an empty country gives "en_".
        String localeStr = locale.getLanguage() + "_" + locale.getCountry();
        jsonArray.add(new JsonPrimitive(localeStr));

        TimeZone tz = TimeZone.getDefault();
        boolean inDaylightTime = tz.inDaylightTime(new Date());
        // Takes the short zone name, using the daylight form when daylight time is in effect at
        // this moment, then upper-cases it.
        String timeZone = tz.getDisplayName(inDaylightTime, TimeZone.SHORT).toUpperCase();

        jsonArray.add(new JsonPrimitive(timeZone));

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            String carrier = manager.getNetworkOperatorName();
            jsonArray.add(new JsonPrimitive(carrier));
        } else{
            jsonArray.add(new JsonPrimitive("NoCarrier"));
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                jsonArray.add(new JsonPrimitive(metrics.widthPixels));
                jsonArray.add(new JsonPrimitive(metrics.heightPixels));

                // Uses two decimals with an English locale so the separator is always a dot. For
                // example, 2.625 becomes "2.63".
                String density = String.format(Locale.ENGLISH, "%.2f", metrics.density);
                jsonArray.add(new JsonPrimitive(density));
            } else {
                jsonArray.add(new JsonPrimitive(0));
                jsonArray.add(new JsonPrimitive(0));
                jsonArray.add(new JsonPrimitive(0));
            }
        } catch(Exception exception) {
            jsonArray.add(new JsonPrimitive(0));
            jsonArray.add(new JsonPrimitive(0));
            jsonArray.add(new JsonPrimitive(0));
        }

        // Clamped to at least 1.
        final int numProcessors = Math.max(Runtime.getRuntime().availableProcessors(), 1);
        jsonArray.add(  new JsonPrimitive(numProcessors));
        long totalSpace = 0;
        try {
            if (externalStorageExists()) {
                String extStoragePath = Environment.getExternalStorageDirectory().getPath();
                StatFs fsExt = new StatFs(extStoragePath);
                // Casting to long before multiplying keeps the product of two ints from
                // overflowing. For example, 30,000,000 blocks of 4096 bytes exceed the int range.
                totalSpace = (long) fsExt.getBlockCount() * fsExt.getBlockSize();
            }
            // The value stays 0 when storage is not mounted or when StatFs throws.
            totalSpace = convertBytesToGB(totalSpace);
        } catch (Exception ignored){
        }
        jsonArray.add(new JsonPrimitive(totalSpace));

        long availableSpace = 0;
        try {
            if (externalStorageExists()) {
                String extStoragePath = Environment.getExternalStorageDirectory().getPath();
                StatFs fsExt = new StatFs(extStoragePath);
                availableSpace = (long) fsExt.getAvailableBlocks() * fsExt.getBlockSize();
            }
            availableSpace = convertBytesToGB(availableSpace);
        } catch (Exception ignored){
        }
        jsonArray.add(new JsonPrimitive(availableSpace));

        // The full zone id, such as "Europe/Paris", complements the short name stored earlier in
        // the array.
        String timeZoneName = tz.getID();
        jsonArray.add(new JsonPrimitive(timeZoneName));


        // The array is stored as its JSON text under "extinfo".
        payload.put("extinfo", jsonArray.toString());
        return payload;
    }

    private static boolean externalStorageExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Rounds to the nearest whole unit of 1024³ bytes. About 1.6 such units (1,717,986,918 bytes)
     * gives 2, and anything under half a unit gives 0.
     */
    private static long convertBytesToGB(double bytes) {
        double GB = 1024.0 * 1024.0 * 1024.0;
        return Math.round(bytes / GB);
    }
}
