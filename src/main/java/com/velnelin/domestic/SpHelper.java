/*
 * Stores values in one private SharedPreferences file whose handle is opened on the first call of
 * any method and kept in a static field. Each save commits synchronously, and objects are kept as
 * Base64 text of their Java serialization, read back by getObject.
 */
package com.velnelin.domestic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

public class SpHelper {
    private static final String PREFS_NAME = "QGRewardSPrefs";
    /**
     * Once set, later Context arguments are ignored, so every call uses the file opened through
     * the first caller's Context.
     */
    private static SharedPreferences prefs;

    // boolean
    public static void saveBoolean(Context context, String key, Boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // commit writes to disk before returning and blocks the calling thread; its success result
        // is discarded.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // The Boolean default is unboxed here, so a null default throws NullPointerException.
        return prefs.getBoolean(key, defValue);
    }

    // string
    public static void saveString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Saving a null string removes the key, so getString then returns the caller's default.
        prefs.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defValue);
    }

    // int
    public static void saveInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // If the key holds a value of another type, SharedPreferences throws ClassCastException.
        return prefs.getInt(key, defValue);
    }

    // long
    public static void saveLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, defValue);
    }

    // 字符串集合
    public static void saveStringSet(Context context, String key, Set<String> value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putStringSet(key, value).commit();
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Callers must not modify the returned set; SharedPreferences does not guarantee
        // consistency if they do.
        return prefs.getStringSet(key, defValue);
    }

    // 序列化object保存
    public static void saveObject(Context context, String key, Object value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        ByteArrayOutputStream outArrayStr = new ByteArrayOutputStream();
        ObjectOutputStream outObj = null;
        try {
            // The value must be Serializable; otherwise writeObject throws an IOException that is
            // printed, and nothing is stored.
            outObj = new ObjectOutputStream(outArrayStr);
            outObj.writeObject(value);
            // The bytes go through Base64.DEFAULT so they fit a string preference; getObject
            // decodes with the same flag.
            String instrBase64Str = new String(Base64.encode(outArrayStr.toByteArray(), Base64.DEFAULT));
            prefs.edit().putString(key, instrBase64Str).commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether or not writing succeeded.
            try {
                outArrayStr.close();
                if (outObj != null) {
                    outObj.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getObject(Context context, String key, Class<T> t) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String instrBase64Str = prefs.getString(key, null);
        // A missing or empty entry skips decoding and returns null.
        if(!TextUtils.isEmpty(instrBase64Str)){
            byte[] bytes = Base64.decode(instrBase64Str, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked, so a stored object of another class is not caught here
                // but fails where the caller uses the result.
                return (T)ois.readObject();
            } catch (Exception e) {
                // Any read failure, such as corrupt data or an unknown class, is printed and ends
                // in the null return below.
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
