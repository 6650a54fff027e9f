/*
 * Xiaomi platform for BasePlatform whose initialization and login each only log a line through
 * UjLog and return true, with no network check.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public class XiaomiPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
    public XiaomiPlatform() {
    }

    @Override
    public void CB_init(Object[] options) {
        UjLog.LogInfo("XiaomiPlatform : do init");
    }

    @Override
    public void CB_login(Object[] options) {
        UjLog.LogInfo("XiaomiPlatform : do login");
    }

    @Override
    protected boolean DoInitialize(Object[] options) {
        CB_init(options);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] options) {
        // Returns true, so callers see login as successful although nothing beyond logging
        // happens.
        CB_login(options);
        return true;
    }
}
