/*
 * Helpers for writing values into an org.json JSONObject that tolerate a null target. Each typed
 * putter returns quietly when the target object is null, and prints any JSONException from put
 * instead of throwing it. The generic put sends boxed String, Integer, Long, Double and Boolean
 * values to the matching typed putter. It hands any other value, null included, to JSONObject.put
 * directly.
 */
package com.prilaren.oxforunity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void putString(JSONObject jsonObject, String key, String value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            // Because the exception is swallowed, a failed put leaves the object as it was and the
            // caller gets no signal; org.json throws here for a null key.
            e.printStackTrace();
        }
    }

    public static void putInt(JSONObject jsonObject, String key, int value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putLong(JSONObject jsonObject, String key, long value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putDouble(JSONObject jsonObject, String key, double value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            // org.json rejects NaN and infinite doubles with a JSONException, so such a value is
            // dropped here after its stack trace is printed.
            e.printStackTrace();
        }
    }

    public static void putBoolean(JSONObject jsonObject, String key, boolean value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJSONObject(JSONObject jsonObject, String key, JSONObject value) {
        if (jsonObject == null) return;

        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) return;

        // Boxed numbers are unboxed so they are stored by their own primitive kind; a Float or
        // Short, for example, matches none of these tests and goes to the final branch as an
        // Object.
        if (value instanceof String) {
            putString(jsonObject, key, (String) value);
        } else if (value instanceof Integer) {
            putInt(jsonObject, key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(jsonObject, key, (Long) value);
        }  else if (value instanceof Double) {
            putDouble(jsonObject, key, (Double) value);
        } else if (value instanceof Boolean) {
            putBoolean(jsonObject, key, (Boolean) value);
        } else {
            // A null value also ends up here, and org.json's put removes any existing mapping for
            // the key instead of storing null.
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
