/*
 * Saves named objects with Java serialization as files on external storage, and caches each
 * written value in memory. The folder is named after the part of MarsDefine.VERSION before the
 * first dot. WriteData and ReadData derive the same file name from that prefix and the given name,
 * so a value written under one version prefix is not found under another. ReadData returns the
 * cached object when this process wrote it, and otherwise deserializes the file. Both methods do
 * nothing unless the constructor found a dot in VERSION.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public class SystemDataManager {
    private static SystemDataManager _instance;

    public static SystemDataManager Instance() {
        if (_instance == null) {
            _instance = new SystemDataManager();
        }
        return _instance;
    }

    /**
     * Holds the version prefix, so VERSION "3.2.1" gives "3". It serves as the folder name and as
     * part of every key.
     */
    private static String _marsVersionName = "";

    /**
     * Stays false if VERSION has no dot or the constructor threw, and every read and write then
     * returns early.
     */
    private boolean _ready = false;
    /**
     * A cache keyed by the derived file name, holding the objects written in this process, with no
     * eviction.
     */
    private HashMap<String, Object> _datas;

    public SystemDataManager() {
        try {
            _datas = new HashMap<>();

            String version = MarsDefine.VERSION;
            // Tracing "3.2.1": dotIndex is 1, so the substring is "3".
            int dotIndex = version.indexOf(".");
            if (dotIndex == -1) {
                _ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }
            _marsVersionName = version.substring(0, dotIndex);
            _ready = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void WriteData(String name, Object value) {
        if (!_ready) {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }

        String projectName = _marsVersionName + "_" + name;
        // Encodes the bytes of "prefix_name" in the platform default charset. The five replace
        // calls then strip +, -, /, _ and =, so the key holds no path separator or padding.
        String key = Base64Kit.Encode(projectName.getBytes());

        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");

        // The value is cached before the disk write, so a later ReadData returns it even if the
        // file write below fails.
        _datas.put(key, value);

        for (Map.Entry<String, Object> entry : _datas.entrySet()) {
            UjLog.LogInfo("[Debug] System Data, [key] => " + entry.getKey() + ", [value] => " + entry.getValue());
        }

        String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String marsDirectoryPath = externalStorageDirectory + File.separator + _marsVersionName;
        String marsDirectoryFilePath = marsDirectoryPath + File.separator + key;

        UjLog.LogInfo("UJ write data, folder path = > " +
                marsDirectoryPath + ", file path => " +
                marsDirectoryFilePath);

        try {
            File marsDirectory = new File(marsDirectoryPath);
            File marsFile = new File(marsDirectoryFilePath);
            FileOutputStream fileOutputStream = null;

            // mkdir creates only the last directory level and its result is not checked. A failure
            // surfaces as a FileNotFoundException when the stream opens.
            if (!marsDirectory.exists()) {
                marsDirectory.mkdir();
            }

            // Opening the stream truncates any existing file, so each write replaces the previous
            // object.
            fileOutputStream = new FileOutputStream(marsFile);

            // The inner finally closes the file even if writeObject throws. IOExceptions are
            // printed and not rethrown, so the caller gets no signal of failure.
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(value);
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object ReadData(String name) {
        if (!_ready) {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        String projectName = _marsVersionName + "_" + name;
        String key = Base64Kit.Encode(projectName.getBytes());

        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");

        String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String marsDirectoryPath = externalStorageDirectory + File.separator + _marsVersionName;
        String marsDirectoryFilePath = marsDirectoryPath + File.separator + key;

        UjLog.LogInfo("UJ read data, folder path = > " +
                marsDirectoryPath + ", file path => " +
                marsDirectoryFilePath);

        // On a cache hit the file is not touched, and the path computed above is used only for the
        // log line.
        if (_datas.containsKey(key)) {
            return _datas.get(key);
        } else {
            Object returnData = null;
            try {
                File marsFile = new File(marsDirectoryFilePath);
                FileInputStream fileInputStream = null;

                // A missing file returns null, the same as the not-ready and failure cases.
                if (!marsFile.exists()) {
                    UjLog.LogErr("SystemData Read error. path => " + marsDirectoryFilePath);
                    return null;
                }

                fileInputStream = new FileInputStream(marsFile);
                try {
                    // The file lies on shared storage: only the classes that SystemSetting writes are read back.
                    ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!desc.getName().equals(SystemData.class.getName()) && !desc.getName().equals(HashMap.class.getName()))
                                throw new InvalidClassException(desc.getName(), "not system data");
                            return super.resolveClass(desc);
                        }
                    };

                    // When any of the caught exceptions occurs, returnData stays null. The result
                    // read from disk is not put into _datas, so each uncached call reads the file
                    // again.
                    returnData = objectInputStream.readObject();
                    objectInputStream.close();
                } finally {
                    fileInputStream.close();
                }

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return returnData;
        }
    }
}
