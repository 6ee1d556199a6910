/*
 * Notification channels, each carrying a fixed public string key.
 */
package com.torromex.digga;

public enum DiggaNotificationChannel
{
    MAIN("Main"),
    CLANS("Clans"),
    MISCELLANEOUS("Misc.");

    public String key;

    DiggaNotificationChannel(String key) {this.key = key;}
}
