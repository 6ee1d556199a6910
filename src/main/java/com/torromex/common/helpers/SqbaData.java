/*
 * Declares accessors for app and device identity strings and a billing payload map.
 */
package com.torromex.common.helpers;

import java.util.Map;

public interface SqbaData {
    String getPackageName();
    String getAppName();
    String getUDID();
    String getDeviceName();
    String getOSVersion();
    String getAppVersion();
    Map<String, String> generateBillingPayload();
}
