/*
 * Key-value store over the default SharedPreferences. Each value written through SetValue is also
 * mirrored into one JSON dictionary, saved as a string under an environment-prefixed key. Reads
 * look in that JSON first and fall back to the plain preference entry. Instance must be called
 * before any other method, because it loads _json. Both clear methods null the statics, so the
 * next Instance call rebuilds them. SetValueForever writes only the plain entry, keeping the key
 * out of the dictionary.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
    private static Prefs _prefs;
    private static SharedPreferences _pref;
    private static JSONObject _json;
    private static String _environment = "";

    /**
     * The constructor needs MarsMain's context, so the plugin must already be set. _json is
     * reloaded separately from _prefs so that a cleared dictionary is re-read. An ENVIRONMENT_TYPE
     * of "dev" makes the dictionary key "dev-" plus PREFS_MARS_DICTIONARY.
     */
    public static Prefs Instance() {
        if (_prefs == null) {
            _prefs = new Prefs(MarsMain.Instance().GetContext());
        }
        if (_json == null) {
            try {
                String envType = MarsDefine.ENVIRONMENT_TYPE;
                if (envType == null || envType.equals(""))
                    _environment = "";
                else
                    _environment = envType + "-";

                _json = new JSONObject(_pref.getString(_environment + CommonDefine.PREFS_MARS_DICTIONARY, new JSONObject().toString()));
            } catch (JSONException exception) {
                // If the stored dictionary fails to parse, _json stays null and parsing is retried
                // on the next Instance call.
                UjLog.LogErr((exception.getMessage()));
            }
        }
        return _prefs;
    }

    public Prefs(Context context) {
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An empty stored string counts the same as a missing key.
     */
    public boolean CheckValue(String key) {
        String read = GetValue(key, "");
        if (read.equals("")) return false;
        else return true;
    }

    /**
     * Rewrites the whole dictionary and then the individual entry, so both read paths see the new
     * value. Each apply commits to disk asynchronously.
     */
    public void SetValue(String key, String value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + CommonDefine.PREFS_MARS_DICTIONARY, _json.toString()).apply();
        _pref.edit().putString(key, value).apply();
    }

    /**
     * If the lookup throws, for example because the plain entry holds a non-string type, the
     * result is the initial "" rather than defaultValue.
     */
    public String GetValue(String key, String defaultValue) {
        String read = "";
        try {
            if (_json.has(key)) {
                read = _json.getString(key);
            } else {
                read = _pref.getString(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return read;
    }

    public void SetValue(String key, int value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + CommonDefine.PREFS_MARS_DICTIONARY, _json.toString()).apply();
        _pref.edit().putInt(key, value).apply();
    }

    /**
     * JSON getInt coerces numeric strings, so a stored "42" reads as 42. If the read throws, the
     * result is 0, not defaultValue.
     */
    public int GetValue(String key, int defaultValue) {
        int read = 0;
        try {
            if (_json.has(key)) {
                read = _json.getInt(key);
            } else {
                read = _pref.getInt(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return read;
    }

    public void SetValue(String key, Long value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + CommonDefine.PREFS_MARS_DICTIONARY, _json.toString()).apply();
        _pref.edit().putLong(key, value).apply();
    }

    /**
     * If the key is absent and defaultValue is null, unboxing it for getLong throws
     * NullPointerException. That exception is caught, so the method returns 0L.
     */
    public Long GetValue(String key, Long defaultValue) {
        Long read = 0L;
        try {
            if (_json.has(key)) {
                read = _json.getLong(key);
            } else {
                read = _pref.getLong(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return read;
    }

    public void SetValue(String key, boolean value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + CommonDefine.PREFS_MARS_DICTIONARY, _json.toString()).apply();
        _pref.edit().putBoolean(key, value).apply();
    }

    public boolean GetValue(String key, boolean defaultValue) {
        boolean read = false;
        try {
            if (_json.has(key)) {
                read = _json.getBoolean(key);
            } else {
                read = _pref.getBoolean(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return read;
    }

    /**
     * Writes the plain entry only, so ClearMarsPrefs, which removes only the dictionary's keys,
     * leaves it in place.
     */
    public void SetValueForever(String key, boolean value) {
        _pref.edit().putBoolean(key, value).apply();
    }

    public void SetValueForever(String key, int value) {
        _pref.edit().putInt(key, value).apply();
    }

    public void SetValueForever(String key, String value) {
        _pref.edit().putString(key, value).apply();
    }

    /**
     * Reads the dictionary from storage rather than from memory, then removes each listed key's
     * plain entry and finally the dictionary itself. Nulling the statics makes the next Instance
     * call reload everything.
     */
    public void ClearMarsPrefs() {
        try {
            _json = new JSONObject(_pref.getString(_environment + CommonDefine.PREFS_MARS_DICTIONARY,
                    new JSONObject().toString()));

            Iterator<String> keys = _json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                _pref.edit().remove(key).apply();
            }
            _pref.edit().remove(_environment + CommonDefine.PREFS_MARS_DICTIONARY).apply();
            _prefs = null;
            _json = null;
        } catch (JSONException exception) {
            UjLog.LogErr((exception.getMessage()));
        }
    }

    public void ClearPrefs() {
        // Removes every entry in the default preferences, including values written with
        // SetValueForever.
        _pref.edit().clear().apply();
        _prefs = null;
        _json = null;
    }

    public void ReadAllPrefs() {
        // Opens the default preferences afresh through MarsMain's context and logs every key and
        // value at debug level.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MarsMain.Instance().GetContext());
        Map<String, ?> map = sp.getAll();
        for (String key : map.keySet()) {
            UjLog.LogDebug("[Prefs] Key:" + key + " , value:" + map.get(key));
        }
    }
}
