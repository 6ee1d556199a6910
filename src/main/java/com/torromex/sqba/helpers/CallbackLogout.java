package com.torromex.sqba.helpers;

/**
 * интерфейс для получения логов приложения
 */
public interface CallbackLogout {
    /**
     * Receives each log line; ReferralsManager prefixes its lines with "ReferralLib ".
     */
    void print(String str);
}
