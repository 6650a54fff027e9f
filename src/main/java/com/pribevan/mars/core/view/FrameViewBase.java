/*
 * Wraps a layout resource, looked up by name, as one screen "frame" with its own message dispatch
 * and a status flag. The constructor inflates the view, then Init fills a 256-slot processor table
 * and makes the view focusable. Messages posted to the frame's handler are routed by their what
 * code to a slot of that table. Hide, Visible and Destroy change the view first and then call the
 * subclass hooks. Destroy empties the handler queue and then drops the view and the table.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.ref.WeakReference;

public abstract class FrameViewBase
{
    protected View                          _view           = null;
    /**
     * Starts as OPEN and changes only through the SetFlag methods; Hide and Visible leave it as it
     * is.
     */
    private ViewDefineBase.FRAME_FLAG       _flag           = ViewDefineBase.FRAME_FLAG.OPEN;
    /**
     * Indexed by Message.what, so senders must use codes 0 to 255; subclasses replace slots to
     * handle events.
     */
    protected MessageProcesser[]            _msgProcessers;
    protected MessageProcesser              _default        = new MessageProcesser()
                                                            {
                                                                @Override
                                                                public void DoProcess(MsgBody msg)
                                                                {
                                                                    System.out.println("!!!None process message");
                                                                }
                                                            };
    /**
     * Handler() binds to the looper of the thread that builds the frame, so messages run on that
     * thread.
     */
    private final MyHandler                 _handler        = new MyHandler(this);

    public FrameViewBase(String viewName)
    {
        // Must come before Init, which reads _view.
        this.GetView(viewName);
        this.Init();
    }


    /**
     * 取得該frame的view
     * 
     * */
    private void GetView(String name)
    {
        if(null == MarsMain.Instance().LayoutInflater())
            UjLog.LogErr("!!!!! LayoutInflater is null");
        // The layout is inflated with no parent; the view gets its parent only when a caller
        // places it.
        _view = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier(name, "layout", MarsMain.Instance().GetContext().getPackageName()), null);
    }

    /**
     * 初始化
     * 
     * */
    public void Init()
    {
        _msgProcessers = new MessageProcesser[256];
        for(int i = 0; i < 256; i++)
        {
            // Every slot shares the default processor, so an unhandled code prints a notice
            // instead of failing on a null entry.
            _msgProcessers[i] = _default;
        }

        _view.setBackgroundColor(Color.TRANSPARENT);
        _view.setFocusable(true);
        _view.setFocusableInTouchMode(true);
        // Both focusable flags are needed for requestFocus to succeed in touch mode, so the frame
        // receives key events.
        _view.requestFocus();
    }

    /**
     * 徹底摧毀
     * 
     * */
    public void Destroy()
    {
        DoDestroy();
        // Messages still queued for this frame would find no processors.
        _handler.removeCallbacksAndMessages(null);
        // After this, GetView returns null, and GetComponent prints a notice and returns null.
        _msgProcessers = null;
        _default = null;
        _view = null;
    }

    /**
     * 隱藏該frame
     * 
     * */
    public void Hide()
    {
        // GONE also removes the view from layout, and only then does the subclass hook run.
        _view.setVisibility(View.GONE);
        DoHide();
    }

    /**
     * 可視化該frame
     * 
     * */
    public void Visible()
    {
        _view.setVisibility(View.VISIBLE);
        DoVisible();
    }

    /**
     * 取得該frame handler
     * 
     * */
    public Handler GetHandler()
    {
        return _handler;
    }

    /**
     * 取得該frame的view
     * 
     * */
    public View GetView()
    {
        return _view;
    }

    /**
     * 取得元件(預設： "id")
     * 
     * PS：id = "@+id/xxx"
     * */
    public View GetComponent(String name)
    {
        return GetComponent("id", name);
    }

    /**
     * 取得元件
     * 
     * @parameter type
     *            : 元件種類
     * @parameter name
     *            : 元件名字
     * 
     * 
     * */
    public View GetComponent(String type, String name)
    {
        if(null == _view)
        {
            System.out.println("GetComponent [" + name + "] is null.");
            return null;
        }

        // Resolves the name at runtime; for example, type "id" with name "ok" finds the view
        // declared as @+id/ok.
        int id = MarsMain.Instance().GetContext().getResources().getIdentifier(name, type, MarsMain.Instance().GetContext().getPackageName());
        return _view.findViewById(id);
    }

    /**
     * 取得顯示該frame的狀態
     * 
     * */
    public ViewDefineBase.FRAME_FLAG GetFlag()
    {
        return _flag;
    }

    /**
     * OPEN:頁面存在
     * 
     * */
    public void SetFlagOpen()
    {
        _flag = ViewDefineBase.FRAME_FLAG.OPEN;
    }

    public boolean IsOpen()
    {
        if(_flag == ViewDefineBase.FRAME_FLAG.OPEN)
            return true;

        return false;
    }

    /**
     * HIDE:頁面隱藏，資料還在。
     * 
     * */
    public void SetFlagHide()
    {
        _flag = ViewDefineBase.FRAME_FLAG.HIDE;
    }

    public boolean IsHide()
    {
        if(_flag == ViewDefineBase.FRAME_FLAG.HIDE)
            return true;

        return false;
    }

    /**
     * DESTROY：頁面不存在。資料清空。
     * 
     * */
    public void SetFlagDestroy()
    {
        _flag = ViewDefineBase.FRAME_FLAG.DESTROY;
    }

    public boolean IsDestroy()
    {
        if(_flag == ViewDefineBase.FRAME_FLAG.DESTROY)
            return true;

        return false;
    }

    /**
     * 子類別，進行覆蓋
     * 
     * 清空
     * 
     * */
    protected abstract void DoDestroy();

    /**
     * 子類別，進行覆蓋
     * 
     * 可視化
     * 
     * */
    protected abstract void DoVisible();

    /**
     * 子類別，進行覆蓋
     * 
     * 隱藏
     * 
     * */
    protected abstract void DoHide();

    /**
     * 不會自動摧毀
     * 
     * */
    public abstract boolean IsProtected();

    public interface MessageProcesser
    {
        public void DoProcess(MsgBody msgBody);
    }

    /**
     * Static, with only a weak reference to the frame, so queued messages do not keep a discarded
     * frame alive.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<FrameViewBase> mFrameView;

        public MyHandler(FrameViewBase owner)
        {
            mFrameView = new WeakReference<FrameViewBase>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            FrameViewBase frameView = mFrameView.get();
            // A null result means the frame was already collected, so the message is dropped.
            if(frameView != null)
            {
                // Senders must put a MsgBody in obj, since any other object fails this cast.
                MsgBody msgBody = (MsgBody) msg.obj;
                // 從集合取出對應事件，並進行執行
                frameView._msgProcessers[msg.what].DoProcess(msgBody);
            }
        }
    }
}
