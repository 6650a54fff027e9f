/*
 * Facebook-backed login platform: initialization only logs, while login first checks the network
 * through NetMgr and, when it is reachable, hands the options to FacebookPlugin's forced login.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;

public class PribevanByFacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    @Override
    public void CB_init(Object[] options) {
        UjLog.LogInfo("PribevanByFacebookPlatform : do init");
    }

    @Override
    public void CB_login(Object[] options) {
        UjLog.LogInfo("PribevanByFacebookPlatform : do login");
        // The cast requires options to be a String[] array; any other array type throws
        // ClassCastException here.
        FacebookPlugin.Instance().ForceLogin((String[]) options, 16);
    }

    @Override
    protected boolean DoInitialize(Object[] options) {
        CB_init(options);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] options) {
        if (!NetMgr.Instance().NetworkDetect()) {
            return false;
        }


        CB_login(options);
        return true;
    }
}
