/*
 * Connects a host Activity to the Mars core. The constructor stores a click listener, puts two
 * message handlers into the inherited _msgProcessers table under their message ids, and installs a
 * new UnityOperation on the MarsMain singleton. Each handler ignores its MsgBody and asks ViewMgr
 * to switch to one fixed frame.
 */
package com.pribevan.mars.unity;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

/**
 * UnityPlugin<br>
 * Unity 火星插件
 */
public class UnityPlugin extends PluginBase
{
    public static int MESSAGE_OPEN_MAIN_FRAME = 0;
    public static int MESSAGE_OPEN_WEB_FRAME = 1;
    public static int MESSAGE_OPEN_FIRSTLOGIN_PANEL = 2;
    public static int MESSAGE_SEND_SESSION_TO_UNITY = 0;

    private UnityOperation _operation = null;
    private Listner _unityListner = null;

    /**
     * 建構子，需要傳入Activity和一個Listner介面
     * <br>
     */
    public UnityPlugin(Activity activity, Listner listner)
    {
        super(activity);

        _unityListner = listner;

        // The handler fields are initialised after super() returns and before this body runs, so
        // they are already non-null here: index 0 opens the main frame and index 1 opens the web
        // test frame.
        _msgProcessers[MESSAGE_OPEN_MAIN_FRAME] = _msgProcesser_OpenMainFrame;
        _msgProcessers[MESSAGE_OPEN_WEB_FRAME] = _msgProcesser_OpenWebFrame;
        _operation = new UnityOperation();
        MarsMain.Instance().SetOperation(_operation);
    }

    public static UnityPlugin Instance()
    {
        return (UnityPlugin)PluginBase.Instance();
    }

    /**
     * 傳回來源Listener
     */
    public Listner GetListner()
    {
        return _unityListner;
    }

    /**
     * 監聽火星送來的消息用事件，需要在外部主動設置。
     */
    public static interface Listner
    {
        void onButtonClicked();
    }

    private MessageProcesser _msgProcesser_OpenMainFrame = new MessageProcesser() {

        @Override
        public void DoProcess(MsgBody msgBody) {
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MAIN);
        }
    };

    private MessageProcesser _msgProcesser_OpenWebFrame = new MessageProcesser() {

        @Override
        public void DoProcess(MsgBody msgBody) {
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_WEBVIEW_TEST);
        }
    };
}
