/*
 * Drives a reward feature from persisted counters and a server config. start does the per-day
 * bookkeeping at once, then fetches the config on a pool thread. A 200 response sets the static
 * switches, copies three keyed groups into RangeConfigCache and uploads device data, and a
 * successful upload puts up a floating view. showAd reads the cached groups by day number and call
 * count to decide at random whether to open a RewardDialog. applyReward books a reward into the
 * stored counts and coins only when its amount matches the cached value for the next reward
 * number. All counters live in SpHelper preferences, which these methods share.
 */
package com.velnelin.domestic;

import android.content.Context;
import android.util.Base64;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardManager {
    /**
     * This flag goes false when the config request fails or the server reports the feature closed.
     * showAd returns early only when both this and serverEnabled are false.
     */
    private static boolean defaultEnabled = true;
    /**
     * Copied from the config's open flag on each 200 response; it stays false until then.
     */
    private static boolean serverEnabled = false;
    /**
     * This class only ever sets this to true, when a 200 config has the switch on.
     */
    public static boolean rewardEnabled = false;

    // 启动激励广告服务
    public static void start(final Context context) {
        // 判断日期是否变更
        boolean sameDay = isSameDay(context);
        // 日期变更更新天数
        if (!sameDay) {
            // This branch runs when neither a start nor a booked reward was today yet. The start
            // marks today, so later starts on the same day advance nothing.
            int whichDays = SpHelper.getInt(context, PrefKeys.whichDaysKey, 0);
            // The day number becomes the key for the daily limit that showAd looks up, so the
            // first start ever makes it 1.
            SpHelper.saveInt(context, PrefKeys.whichDaysKey, whichDays + 1);
            // 新的一天直接置为0，让广告处判断
            SpHelper.saveInt(context, PrefKeys.todayEventCountKey, 0);
            SpHelper.saveLong(context, PrefKeys.lastShowTimeKey, System.currentTimeMillis());
        }
        // 接口调用放在后面，请求个开关
        ThreadPoolManager.getPool(1).submit(new Runnable() {
            @Override
            public void run() {
                fetchConfig(context);
            }
        });
    }

    // 设备通信
    private static void reportDevice(final Context context) {
        final String pkgName = context.getPackageName();
        String req = null;
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = DeviceIdHelper.getDeviceId(context);
            jsonObject.put(RequestKeys.deviceIdKey, deviceId);
            jsonObject.put(RequestKeys.packageKey, pkgName);
            // Time is sent in whole seconds.
            jsonObject.put(RequestKeys.timeKey, System.currentTimeMillis() / 1000);
            int totalCoins = SpHelper.getInt(context, PrefKeys.currentTotalCoinsKey, 0);
            jsonObject.put(RequestKeys.goldCoinKey, totalCoins);
            req = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] code = PayloadCodec.encode(context, req);
        if (code != null) {
            // Base64.DEFAULT wraps the output with line breaks, which stay in the posted body.
            String body = new String(Base64.encode(code, Base64.DEFAULT));

            // Only a successful upload leads to the floating view; an error is dropped with no
            // retry.
            HttpUtil.postJson(ApiUrls.userUrl, body, pkgName, new ResponseCallback() {
                @Override
                public void onSuccess(String rsp) {
                    // 上传设备信息成功
                    showFloatWindow(context);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    // 拉取配置
    private static void fetchConfig(final Context context) {
        String packageName = context.getPackageName();
        // The URL is the package endpoint plus a slash and this app's package name.
        HttpUtil.getJson(ApiUrls.packageUrl + "/" + packageName, new ResponseCallback() {
            @Override
            public void onSuccess(String rsp) {
                rsp = PayloadCodec.decode(context, rsp);
                parseConfig(context, rsp);
            }

            @Override
            public void onError(String error) {
                // A failed fetch blocks showAd only if no earlier 200 response turned
                // serverEnabled on, since showAd needs both flags false to stop.
                defaultEnabled = false;
            }
        });
    }

    // 处理配置
    private static void parseConfig(final Context context, String rsp) {
        try {
            JSONObject jo = new JSONObject(rsp);
            int code = jo.getInt(RequestKeys.codeKey);
            // Any other code leaves both flags and the cache as they were.
            if (code == 200) {
                // reportDevice runs only when the server switch is on, and only after the groups
                // that the config holds are cached. A missing group is skipped.
                serverEnabled = jo.getBoolean(RequestKeys.isOpenKey);
                defaultEnabled = serverEnabled;
                if (serverEnabled) {
                    rewardEnabled = true;
                    // 解析一些关键参数
                    // coin逻辑影响
                    JSONObject coinConfig = jo.optJSONObject(RequestKeys.limitKey);
                    if (coinConfig != null) {
                        // If the group lacks its value object, getJSONObject throws, the later
                        // groups and reportDevice are skipped, and the flags set above remain.
                        JSONObject coin = coinConfig.getJSONObject(RequestKeys.valueKey);
                        // 设置参数
                        applyConfigGroup(RangeConfigCache.TYPE_COIN, coin);
                    }
                    // reward逻辑影响
                    JSONObject rewardConfig = jo.optJSONObject(RequestKeys.rewardKey);
                    if (rewardConfig != null) {
                        JSONObject reward = rewardConfig.getJSONObject(RequestKeys.valueKey);
                        applyConfigGroup(RangeConfigCache.TYPE_REWARD, reward);
                    }
                    // probability逻辑影响
                    JSONObject probabilityConfig = jo.optJSONObject(RequestKeys.probabilityKey);
                    if (probabilityConfig != null) {
                        JSONObject probability = probabilityConfig.getJSONObject(RequestKeys.valueKey);
                        applyConfigGroup(RangeConfigCache.TYPE_PROBABILITY, probability);
                    }
                    // 配置拉完上传设备信息
                    reportDevice(context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each key and value of one group into the cache under the given type; the keys used
     * later are decimal numbers, such as day 3 as "3".
     */
    private static void applyConfigGroup(int type, JSONObject group) throws JSONException {
        if (group == null) return;
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = group.get(key);
            RangeConfigCache.getInstance().putRangeValue(type, key, value);
        }
    }

    // 添加悬浮窗视图
    private static void showFloatWindow(final Context context) {
        FloatWindowController.runDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindowView.getInstance(context)
                    .createView()
                    .addToWindow();
            }
        }, 0L);
    }

    // 广告调用
    public static void showAd(Context context, RewardCallback cb) {
        // 服务器关闭和弹框默认false不展示广告
        if (!serverEnabled && !defaultEnabled) {
            return;
        }

        final int todayCount = SpHelper.getInt(context, PrefKeys.todayEventCountKey, 0);
        int whichDays = SpHelper.getInt(context, PrefKeys.whichDaysKey, 0);
        // The limit is keyed by the day number from start, so on day 3 it reads key "3" of the
        // coin group; the cast drops any fraction.
        int limit = (int) RangeConfigCache.getInstance().getRangeValue(RangeConfigCache.TYPE_COIN, String.valueOf(whichDays));
        boolean isLimit;
        // A limit of 0 or a count already at the limit marks the dialog as limited, e.g. limit 5
        // with 5 rewards today; the dialog is still offered.
        if (limit == 0 || todayCount >= limit) {
            isLimit = true;
        } else {
            isLimit = false;
        }

        // 调用probability比较是否展示
        int count = SpHelper.getInt(context, PrefKeys.currentProbabilityCountKey, 1);
        int percentage = (int) RangeConfigCache.getInstance().getRangeValue(RangeConfigCache.TYPE_PROBABILITY, String.valueOf(count));
        SpHelper.saveInt(context, PrefKeys.currentProbabilityCountKey, count + 1);
        // 计算是否展示结果页
        int rand = new Random().nextInt(100);
        // finalRand runs from 1 to 100, so a percentage of 30 shows the dialog on 30 of 100
        // values, 0 never shows it and 100 or more always does.
        int finalRand = rand + 1;
        if (finalRand <= percentage) {
            RewardDialog dialog = new RewardDialog(context, isLimit, cb);
            // Whether the result is shown is left to the dialog's own check.
            if (dialog.canShowReward()) {
                dialog.showResult();
            }
        }
    }

    // 发放奖励[与下一次的奖励配置值对比]
    public static void applyReward(final Context context, final String amount) {
        // The expected reward is the cached value for the next reward number, e.g. key "4" after
        // three booked rewards.
        int currentTotalCount = SpHelper.getInt(context, PrefKeys.currentTotalCountKey, 0);
        double rewardValue = RangeConfigCache.getInstance().getRangeValue(RangeConfigCache.TYPE_REWARD, String.valueOf(currentTotalCount + 1));
        // The parsed amount must equal the cached value exactly; on a mismatch nothing is stored,
        // and a non-numeric amount throws NumberFormatException.
        if (Double.valueOf(amount) == rewardValue) {
            int totalCoins = SpHelper.getInt(context, PrefKeys.currentTotalCoinsKey, 0);
            SpHelper.saveInt(context, PrefKeys.currentTotalCountKey, currentTotalCount + 1);
            // A reward of 0.35 adds 35 coins.
            int coins = multiplyToInt(rewardValue, 100d);
            SpHelper.saveInt(context, PrefKeys.currentTotalCoinsKey, totalCoins + coins);
            // 展示了就是一次
            SpHelper.saveLong(context, PrefKeys.lastShowTimeKey, System.currentTimeMillis());
            // 增加每日获取广告次数
            int todayCount = SpHelper.getInt(context, PrefKeys.todayEventCountKey, 0);
            SpHelper.saveInt(context, PrefKeys.todayEventCountKey, todayCount + 1);
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so rounding to two places HALF_UP comes
     * first: 0.35, held as 0.34999..., becomes 0.35 and times 100 gives 35, while 1.005, held just
     * below, rounds to 1.00 and gives 100; intValue drops any remaining fraction.
     */
    public static int multiplyToInt(double value1, double value2) {
        BigDecimal value = new BigDecimal(value1);
        BigDecimal rounded = value.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal result = rounded.multiply(new BigDecimal(value2));
        return result.intValue();
    }

    /**
     * True when now and the last start or booked reward fall on the same year and day of year in
     * the default time zone. A stored 0, meaning none yet, gives false, and so does any exception.
     */
    public static boolean isSameDay(Context context) {
        try {
            long time = System.currentTimeMillis();
            long lastShowTime = SpHelper.getLong(context, PrefKeys.lastShowTimeKey, 0);
            Calendar cal = Calendar.getInstance();
            Calendar selectCal = Calendar.getInstance();
            cal.setTime(new Date(time));
            // A stored 0 becomes the 1970 epoch date, which is why its year never matches now.
            selectCal.setTime(new Date(lastShowTime));
            if (cal == null && selectCal == null) {
                return false;
            } else {
                return cal.get(Calendar.YEAR) == selectCal.get(Calendar.YEAR) &&
                    cal.get(Calendar.DAY_OF_YEAR) == selectCal.get(Calendar.DAY_OF_YEAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
