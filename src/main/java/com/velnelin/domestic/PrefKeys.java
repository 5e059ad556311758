/*
 * Names the stored values: the day counter, today's claims, the coin and claim totals, the showAd
 * counter, the last claim time and the fallback device ID.
 */
package com.velnelin.domestic;

/** Keys of the values kept through SpHelper. */
public class PrefKeys {
    public static final String whichDaysKey = "whichDays";
    public static final String todayEventCountKey = "todayEventCount";
    public static final String currentTotalCoinsKey = "currentTotalCoins";
    public static final String currentTotalCountKey = "currentTotalCount";
    public static final String currentProbabilityCountKey = "currentProbabilityCount";
    public static final String lastShowTimeKey = "lastShowTime";
    public static final String deviceIdKey = "deviceId";
}
