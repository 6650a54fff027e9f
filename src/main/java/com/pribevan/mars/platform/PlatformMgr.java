package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the login platform for a platform number, one instance each.
 */
public class PlatformMgr {

    private static PlatformMgr _instance = null;
    public static PlatformMgr Instance() {
        if (_instance == null) {
            _instance = new PlatformMgr();
        }
        return _instance;
    }

    /**
     * Keyed by platform number. Platform 16 gets its own new object rather than a shared
     * Instance().
     */
    private Map<Integer, BasePlatform> _platforms = new HashMap<Integer, BasePlatform>();

    /**
     * Every platform is created with the manager, at the first Instance() call.
     */
    public PlatformMgr() {
        _platforms.put(1, FacebookPlatform.Instance());
        _platforms.put(13, MarsPlatform.Instance());
        _platforms.put(16, new PribevanByFacebookPlatform());
        _platforms.put(19, MobileMailPlatform.Instance());
    }

    /**
     * Null, with an error logged, for a platform number that has no platform.
     */
    public BasePlatform Get(int platform) {
        BasePlatform result = _platforms.get(platform);
        if (result == null)
            UjLog.LogErr("PlatformMgr : no platform " + platform);
        return result;
    }
}
