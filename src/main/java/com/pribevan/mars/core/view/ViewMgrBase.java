package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 客戶 Mgr 的預計繼承類別 提供基本架構 包含：1. alert view 管理 2. surface 3. bord
 */
public abstract class ViewMgrBase
{
	// 註冊 frame 集合
	private Map<Integer, FrameViewBase> _registerFrame = null;
	// 註冊 frame 對應的 dialog
	private Map<Integer, Dialog> _registerAlertDialog = null;
	// 暫存用 準備刪除 frame ID
	private List<Integer> _destroy = null;
	// 註冊 surface 集合
	private Map<Integer, SurfaceViewBase> _registerSerface = null;
	// 註冊 bord集合
	private Map<Integer, Integer> _registerBord = null;
	// 目前該被顯示 frame ID
	private int _currentFrameID = 0;

	// 事件監聽集合
	protected MessageProcesser[] _msgProcessers;
	protected MessageProcesser _default = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody msg)
		{
			System.out.println("!!!None process message");
		}
	};
	private final MyHandler _handler;

	/**
	 * Not read or written here.
	 */
	private static boolean showdialog;

	/**
	 * The handler binds to the thread that builds this manager, so construct it on a thread that
	 * has a Looper.
	 */
	public ViewMgrBase()
	{
		_handler = new MyHandler(this);
		_registerFrame = new HashMap<Integer, FrameViewBase>();
		_registerAlertDialog = new HashMap<Integer, Dialog>();
		_destroy = new ArrayList<Integer>();
		_registerSerface = new HashMap<Integer, SurfaceViewBase>();
		_registerBord = new HashMap<Integer, Integer>();

		// 註冊事件
		_msgProcessers = new MessageProcesser[256];
		for(int i = 0; i < 256; i++)
		{
			_msgProcessers[i] = _default;
		}
	}

	/**
	 * 取得handler
	 * 
	 */
	public Handler GetHandler()
	{
		return _handler;
	}

	/**
	 * 創建 frame，沒參數
	 * 
	 * @param frameID
	 *            :frame id 值
	 */
	public FrameViewBase CreateFrame(int frameID)
	{
		return CreateFrame(frameID, null);
	}

	/**
	 * 創建 frame，其他非 protected frame 會被摧毀
	 * 
	 * @parameter frameID :創建的 frame id 值
	 */
	public void SwitchFrame(int frameID)
	{
		SwitchFrame(frameID, false, true, null);
	}

	/**
	 * 創建 frame
	 * 
	 * @parameter frameID : 創建的 frame id 值
	 * @parameter hide : 是否隱藏其他 frame
	 */
	public void SwitchFrame(int frameID, boolean hide)
	{
		SwitchFrame(frameID, hide, false, null);
	}

	/**
	 * 創建 frame
	 * 
	 * @parameter frameID : 創建的 frame id 值
	 * @parameter hide : 是否隱藏其他 frame
	 * @parameter destroy : 是否摧毀其他非 protected frame
	 * @parameter args : 創建 frame 的參數
	 */
	public void SwitchFrame(final int frameID, final boolean hide, final boolean destroy, final Object[] args)
	{
		// Frame changes always run on the UI thread under the plugin lock, so callers may be on
		// any thread and a switch happens later, not before this returns.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (PluginBase.Instance().GetSyncLock())
				{
					DoSwitchFrame(frameID, hide, destroy, args);
				}
			}
		});
	}

	/**
	 * 創建 frame
	 * 
	 * @parameter frameID : 創建的 frame id 值
	 * @parameter hide : 狀態
	 * @parameter destroy : 狀態
	 * @parameter args : 創建 frame 的參數
	 */
	private void DoSwitchFrame(int frameID, boolean hide, boolean destroy, Object[] args)
	{
		// 重新套用目前的 SDK 語言
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());

		// When the frame already exists, it is shown again (its dialog too, if an earlier switch hid
		// it) and becomes current. The other frames and the args are left as they are.
		if(IsExistFrame(frameID))
		{
			UjLog.LogErr("!!!!! Frame is exist");
			_registerFrame.get(frameID).SetFlagOpen();
			_registerFrame.get(frameID).Visible();
			ShowFrame(frameID);
			_currentFrameID = frameID;
			return;
		}

		// 標記該被摧毀 frame 值
		if(_registerFrame.size() > 0)
		{
			for(Entry<Integer, FrameViewBase> entry : _registerFrame.entrySet())
			{
				if(null != entry)
				{
					FrameViewBase frame = entry.getValue();
					if(null != frame)
					{
						// 該frame不是protected 狀態，就執行 Destroy
						if(!frame.IsProtected() & destroy)
							frame.SetFlagDestroy();
						else if(hide)
							frame.SetFlagHide();
					}
					continue;
				}

				System.out.println("!!!Destroy frame error, _registerFrame has null data.");
			}
		}

		try
		{
			// 隱藏所有 frame
			HideFrames();
			// 摧毀所有 frame
			DestroyFrames();

			// 創建當下該被顯示 frame
			FrameViewBase frame = CreateFrame(frameID, args);
			// A null frame from CreateFrame is not registered, so the previous frames stay changed
			// and no frame is current.
			if(null != frame)
				RegisterFrame(frameID, frame);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 標記所有 frame 為摧毀類型，並且回收資源。
	 * 
	 * 將所有 frame 標記為 DESTROY 類型
	 */
	protected void MarkAllFramesDestry()
	{
		// 將所有 frame 標記為 DESTROY 類型
		if(_registerFrame.size() > 0)
		{
			for(Entry<Integer, FrameViewBase> entry : _registerFrame.entrySet())
			{
				if(null != entry)
				{
					FrameViewBase frame = entry.getValue();
					if(null != frame)
					{
						if(frame.IsProtected())
						{
							// protected frame 不做處理
						}
						else
						{
							frame.SetFlagDestroy();
						}
					}
					continue;
				}

				System.out.println("!!!Destroy frame error, _registerFrame has null data.");
			}

			try
			{
				// 隱藏所有 frame
				HideFrames();
				// 摧毀所有 frame
				DestroyFrames();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// 回收資源
		new DoSystemGC().execute();
	}

	/*
	 * 摧毀 frame
	 */
	private void DestroyFrames()
	{
		Set<Entry<Integer, FrameViewBase>> set = _registerFrame.entrySet();
		Iterator<Entry<Integer, FrameViewBase>> iter = set.iterator();
		// The iterator is taken first but used only after the size check; with no frames there is
		// nothing to do.
		if(_registerFrame.size() <= 0)
			return;

		if(_destroy.size() > 0)
			_destroy.clear();

		// 找出所有準備摧毀的 frame
		while(iter.hasNext())
		{
			Entry<Integer, FrameViewBase> entry = iter.next();

			if(null != entry)
			{
				FrameViewBase frame = entry.getValue();
				if(null != frame)
				{
					if(frame.IsDestroy())
						_destroy.add(entry.getKey());
				}
				continue;
			}

			System.out.println("!!!Destroy frame error, _registerFrame has null data.");
		}

		if(_destroy.size() <= 0)
			return;

		for(int i = 0; i < _destroy.size(); ++i)
		{
			int frameID = _destroy.get(i);
			FrameViewBase frame = _registerFrame.get(frameID);
			Dialog frameDialog = _registerAlertDialog.get(frameID);

			// frame.Destroy runs here, and dismiss fires the OnDismissListener, which calls
			// Destroy on the same frame again. Subclass DoDestroy must tolerate a second call.
			if(null != frame)
				frame.Destroy();

			// Assumes every registered frame has a dialog; RegisterFrame always stores both
			// together.
			frameDialog.dismiss();
			UnregisterFrame(frameID);
		}

		_destroy.clear();
	}

	/* 隱藏 frame */
	private void HideFrames()
	{
		Set<Entry<Integer, FrameViewBase>> set = _registerFrame.entrySet();
		Iterator<Entry<Integer, FrameViewBase>> iter = set.iterator();
		if(_registerFrame.size() <= 0)
			return;

		while(iter.hasNext())
		{
			Entry<Integer, FrameViewBase> entry = iter.next();

			if(null != entry)
			{
				FrameViewBase frame = entry.getValue();
				if(null != frame)
				{
					// Hidden and about-to-be-destroyed frames both have their dialog hidden; the
					// flags stay as they are.
					if(frame.IsHide() || frame.IsDestroy())
						_registerAlertDialog.get(entry.getKey()).hide();
				}
				continue;
			}

			System.out.println("!!!Destroy frame error, _registerFrame has null data.");
		}
	}

	/*
	 * 隱藏 frame
	 */
	public void HideFrame(int frameID)
	{
		// Throws NullPointerException for an unregistered ID, unlike ShowFrame.
		_registerAlertDialog.get(frameID).hide();
	}

	/*
	 * 顯示 frame
	 */
	public void ShowFrame(int frameID)
	{
		Dialog dialog = _registerAlertDialog.get(frameID);
		if(null != dialog)
			dialog.show();
	}

	/*
	 * 註冊 frame 並且生成 dialog alert
	 */
	protected void RegisterFrame(int frameID, final FrameViewBase frame)
	{
		if(null != frame)
		{
			// 將 frame 內容映射到 dialog 中顯示
			Dialog dialog = new Dialog(MarsMain.Instance().GetContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(frame.GetView());
			dialog.setCancelable(false);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			// dialog setOnShowListener 事件
			dialog.setOnShowListener(new OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					// Runs on every show, including ShowFrame after a hide, so DoVisible can run
					// more than once.
					frame.Visible();
				}
			});

			// dialog setOnDismissListener 事件
			dialog.setOnDismissListener(new Dialog.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					frame.Destroy();
					System.out.println("Dialog OnDismissListener");
				}
			});

			// The dialog is shown before the maps are updated; onShow is posted as a message, so
			// it fires after registration.
			dialog.show();

			// Only the most recent registration becomes current; destroying that frame does not
			// reset this ID.
			_currentFrameID = frameID;
			_registerAlertDialog.put(frameID, dialog);
			_registerFrame.put(frameID, frame);
		}
	}

	/**
	 * 創建 frame 由子類別實作
	 */
	public abstract FrameViewBase CreateFrame(int frameID, Object[] args);

	/**
	 * Unregister Frame
	 */
	public void UnregisterFrame(int frameID)
	{
		_registerFrame.remove(frameID);
		_registerAlertDialog.remove(frameID);
	}

	/**
	 * 查詢該 frame 是否存在
	 */
	public boolean IsExistFrame(int frameID)
	{
		return _registerFrame.containsKey(frameID);
	}

	/**
	 * 發送訊息給 frame
	 */
	public void SendMessageToFrame(int frameID, int msgEvent, String[] msgParams)
	{
		// The handler posts the message, so the frame handles it later on its handler's thread;
		// msgEvent must be 0 to 255.
		if(!IsExistFrame(frameID))
			return;

		FrameViewBase frame = _registerFrame.get(frameID);
		if(null == frame)
			return;

		Handler handler = frame.GetHandler();
		if(null == handler)
			return;

		// 發送訊息
		Message msg = handler.obtainMessage(msgEvent, new MsgBody(msgParams));
		msg.sendToTarget();
	}

	/**
	 * 增加 bord 到相對應的 surface，並註冊。沒有就創建一個
	 * 
	 * @parameter bordID :創建的 bord id 值
	 * @parameter surfaceID :創建的 surface id 值
	 */
	public void AddBordToSurface(int bordID, int surfaceID)
	{
		SurfaceViewBase surface = null;
		// 沒有就創建一個
		if(_registerSerface.containsKey(surfaceID))
		{
			surface = _registerSerface.get(surfaceID);
		}
		else
		{
			// 創建 surface
			surface = CreateSurface(surfaceID);
			if(null != surface)
				RegisterSurface(surfaceID, surface);
		}

		if(null == surface)
		{
			UjLog.LogErr("!!! Surface ID[" + surfaceID + "] is null.");
			return;
		}

		// A board already registered to any surface is ignored, even if a different surfaceID is
		// passed.
		if(!_registerBord.containsKey(bordID))
		{
			surface.addBordToSyncQueue(bordID, CreateDrawingBord(bordID));
			RegisterBord(bordID, surfaceID);
		}
	}

	/**
	 * 創建 surface 由子類別實作
	 */
	public abstract SurfaceViewBase CreateSurface(int surfaceID);

	/**
	 * 註冊 surface
	 * 
	 * @parameter surfaceID :surface id 值 @parameter surface :surface 物件
	 */
	public void RegisterSurface(int surfaceID, SurfaceViewBase surface)
	{
		_registerSerface.put(surfaceID, surface);
		// A surface is added to the main layout only on first registration. UnreqisterSurface
		// removes the map entry but not the view.
		MarsMain.Instance().MainLayout().addView(surface);
	}

	/**
	 * 反註冊 surface
	 * 
	 * @parameter surfaceID : surface id 值
	 */
	public void UnreqisterSurface(int surfaceID)
	{
		_registerSerface.remove(surfaceID);
	}

	/**
	 * 創建 bord 由子類別實作
	 */
	public abstract DrawingBordBase CreateDrawingBord(int bordID);

	/*
	 * 註冊 bord
	 */
	public void RegisterBord(int bordID, int surfaceID)
	{
		_registerBord.put(bordID, surfaceID);
	}

	/**
	 * 反註冊 bord
	 * 
	 * @parameter bordID : bord id 值
	 */
	public void UnregisterBord(int bordID)
	{
		_registerBord.remove(bordID);
	}

	/**
	 * 發送訊息給 bord
	 * 
	 * @parameter bordID : bord id 值
	 * @parameter msgEvent : 欲發送的 message
	 * @parameter msgParams : message 結構
	 */
	public void SendMessageToBoard(int bordID, int msgEvent, String[] msgParams)
	{
		// Unboxing throws NullPointerException if bordID was never registered.
		int surfaceID = _registerBord.get(bordID);
		_registerSerface.get(surfaceID).SendMessageToBoard(bordID, msgEvent, msgParams);
	}

	/**
	 * 取得當下該顯示的 frame
	 * 
	 * @return frame 中的 view (dialog) 物件
	 */
	public Dialog GetCurrentFrame()
	{
		// Returns null before any frame is registered or after the current one is unregistered.
		return _registerAlertDialog.get(_currentFrameID);
	}

	/**
	 * 取得指定的 frame
	 * 
	 * @parameter frameID : frame id 值
	 * @return frame 中的 view (dialog) 物件
	 */
	public Dialog GetFrameById(int frameID)
	{
		return _registerAlertDialog.get(frameID);
	}

	public interface MessageProcesser
	{
		public void DoProcess(MsgBody msgBody);
	}

	private static class MyHandler extends Handler
	{
		private final WeakReference<ViewMgrBase> mViewMgr;

		public MyHandler(ViewMgrBase owner)
		{
			this.mViewMgr = new WeakReference<ViewMgrBase>(owner);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ViewMgrBase mgrBase = mViewMgr.get();

			if(mgrBase != null)
			{
				MsgBody msgBody = (MsgBody) msg.obj;
				// 從集合取出對應事件，並進行執行
				mgrBase._msgProcessers[msg.what].DoProcess(msgBody);
			}
		}
	}
}
