/*
 * Gives a device ID. It uses ANDROID_ID when the system has one; otherwise it makes one random
 * UUID, stores it on first use, and returns that same value on every later call.
 */
package com.velnelin.domestic;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdHelper {
    /** ANDROID_ID; where that is empty, a random UUID kept through SpHelper. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SpHelper.getString(context, PrefKeys.deviceIdKey, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // Only the fallback ID is ever saved; a non-empty ANDROID_ID is never stored.
                SpHelper.saveString(context, PrefKeys.deviceIdKey, id);
            }
        }
        return id;
    }
}
