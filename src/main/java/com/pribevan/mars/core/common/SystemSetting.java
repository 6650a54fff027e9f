/*
 * Keeps one SystemData of string settings. It is loaded once at construction through
 * SystemDataManager and written back whole after each SetValue. Keys are prefixed with the
 * environment, the version prefix and "_": ENVIRONMENT_TYPE "qa", VERSION "2.0" and key "uid" give
 * "qa-2_uid". Both SetValue and GetValue do nothing unless external storage was mounted and
 * VERSION was parsed at construction.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;

public class SystemSetting {
    private static SystemSetting _instance;

    public static SystemSetting Instance() {
        if (_instance == null) {
            _instance = new SystemSetting();
        }
        return _instance;
    }

    /**
     * These flags are static, so they reflect whichever instance was constructed last.
     */
    private static boolean _ready = false;
    private static boolean _externalStorage = false;
    /**
     * The name under which SystemDataManager stores the settings file.
     */
    private static String SystemSettingFileName = "2bj4yvmp4";
    private static String _marsVersionName = "";
    private static String _environment = "";
    private SystemData _data;


    public SystemSetting() {
        try {
            String envType = MarsDefine.ENVIRONMENT_TYPE;
            if (envType == null || envType.equals(""))
                _environment = "";
            else
                _environment = envType + "-";

            String version = MarsDefine.VERSION;
            int dotIndex = version.indexOf(".");
            if (dotIndex == -1) {
                _ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // Storage state is checked once here, so a volume mounted later is not noticed.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                UjLog.LogInfo("External storage get.");
                _externalStorage = true;
            }

            _marsVersionName = version.substring(0, dotIndex);
            // A null result, meaning a missing or unreadable file, starts a fresh SystemData. If
            // the file holds a HashMap, the cast below throws and the catch leaves _ready false.
            Object data = SystemDataManager.Instance().ReadData(SystemSettingFileName);
            if (data == null) {
                _data = new SystemData();
                UjLog.LogInfo("New StstemData");
            } else {
                _data = (SystemData) data;
                UjLog.LogInfo("Get StstemData From Serializable Data");
            }
            _ready = true;

            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + _marsVersionName);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void SetValue(String key, String value) {
        if (!_externalStorage) {
            UjLog.LogWarn("external storage not ready.");
            return;
        }

        if (!_ready) {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }

        String projectKey = _environment + _marsVersionName + "_" + key;
        UjLog.LogInfo("SystemSetting Key => " + projectKey + ", Set Value => " + value);
        _data.putValue(projectKey, value);

        // Rewrites the whole SystemData on every set, not just the changed key.
        SystemDataManager.Instance().WriteData(SystemSettingFileName, _data);
    }

    /**
     * 获取值的备注
     *
     * @param key 键值
     */
    public String GetValue(String key) {
        if (!_externalStorage) {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }

        if (!_ready) {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }

        String projectKey = _environment + _marsVersionName + "_" + key;
        String retValue = "";

        // A key that was never set comes back as null, and the method then returns the empty
        // string.
        Object result = _data.getValue(projectKey);
        if (result != null) {
            retValue = (String) result;
        }
        return retValue;
    }
}
