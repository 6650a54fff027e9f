/*
 * Platform for the app's own accounts whose init and login only log, plus static helpers for UI
 * code. Most helpers switch ViewMgr to a fixed frame ID. The StartUJWeb family and StartWebBilling
 * build an eight-field string array and send it to the Mars agent through NetMgr as command 15.
 * Web requests fill a null or empty version with the converted SDK language code.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

public class PribevanPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
    /**
     * These values travel as the last field of command 15 as decimal text, so OptionAutoOpenURL is
     * sent as "0".
     */
    static public final int OptionAutoOpenURL = 0;
    static public final int OptionPassURL = 1;

    public PribevanPlatform() {
    }

    @Override
    public void CB_init(Object[] options) {
        UjLog.LogInfo("PribevanPlatform : do init");
    }

    @Override
    public void CB_login(Object[] options) {
        UjLog.LogInfo("PribevanPlatform : do login");
    }

    @Override
    protected boolean DoInitialize(Object[] options) {
        CB_init(options);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] options) {
        CB_login(options);
        return true;
    }

    static public void OpenFirstLoginPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN);
    }

    static public void OpenDevLoginPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_DEVLOGIN);
    }

    static public void OpenLoginUJAccountPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
    }

    static public void OpenCreateUJAccountPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE);
    }

    static public void OpenModifyUJPasswordPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD);
    }

    static public void OpenForgotWebview() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD_WEBVIEW);
    }

    /**
     * Command 15 with eight fields, the last the option as in StartUJWeb. The device ID is brand
     * and model joined by "_".
     */
    static public void StartWebBilling(String appId, String userId, String shopId, String shopName) {
        String deviceId = Build.BRAND + "_" + Build.MODEL;
        // Fields four to seven hold shop ID, shop name, "3" and an empty string where StartUJWeb
        // puts version, page, area and language; the command number is the same.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15, new String[]{appId, deviceId, userId, shopId, shopName, "3", "", OptionAutoOpenURL + ""});
    }

    static public void StartUJWeb(String appId, String userId, String areaId, String version, String page) {
        StartUJWeb(appId, userId, areaId, version, page, "");
    }

    /**
     * The fourth argument lands in the language slot, not the version slot: version and page go in
     * as empty strings, and the empty version is then replaced by the converted SDK language. For
     * example StartUJWeb(a, u, "7", "x") sends version as the converted SDK language, page "",
     * area "7" and language "x".
     */
    static public void StartUJWeb(String appId, String userId, String areaId, String version) {
        StartUJWeb(appId, userId, areaId, "", "", version);
    }

    static public void StartUJWeb(String appId, String userId, String areaId, String version, String page, String language) {
        String deviceId = Build.BRAND + "_" + Build.MODEL;
        // A null or empty version is replaced with the SDK language after conversion by UjTools,
        // so callers may omit it.
        if(version == null || version.equals(""))
            version = UjTools.LanguageCodeConverter( UjTools.GetSDKLanguage());

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15, new String[]{appId, deviceId, userId, version, page, areaId, language, OptionAutoOpenURL + ""});
    }

    /**
     * Same field layout as the six-argument StartUJWeb, but the caller supplies the last field
     * instead of OptionAutoOpenURL.
     */
    static public void StartUJWebExtend(String appId, String userId, String areaId, String version, String page, String language, int option) {
        String deviceId = Build.BRAND + "_" + Build.MODEL;
        if(version == null || version.equals(""))
            version = UjTools.LanguageCodeConverter( UjTools.GetSDKLanguage());

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15, new String[]{appId, deviceId, userId, version, page, areaId, language, option + ""});
    }

    static public void OpenGetBackPanel() {
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAIN);
    }

    static public void CloseAllPanell(){
        ViewMgr.Instance().SendMessageToViewMgr(0, null);
    }
}
