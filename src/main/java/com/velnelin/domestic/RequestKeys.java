/*
 * Names the JSON fields read from the config and written to the device report.
 */
package com.velnelin.domestic;

/** Field names of the config response and of the device report. */
public class RequestKeys {
    // config response
    public static final String codeKey = "code";
    public static final String isOpenKey = "isOpen";
    /**
     * The value group under this field fills TYPE_COIN, as RewardServerTest checks; reward fills
     * TYPE_REWARD and probability fills TYPE_PROBABILITY.
     */
    public static final String limitKey = "limit";
    public static final String rewardKey = "reward";
    public static final String probabilityKey = "probability";
    public static final String valueKey = "value";
    // device report
    public static final String deviceIdKey = "deviceId";
    public static final String packageKey = "package";
    public static final String timeKey = "time";
    public static final String goldCoinKey = "goldCoin";
}
