/*
 * Builds the SDK's on-screen host and its message dispatch. The constructor registers the object
 * as the static instance and with MarsMain, creates a full-screen FrameLayout and a 256-slot table
 * of message processors, then posts UI-thread work that initialises singletons, attaches the
 * layout and creates the Handler. SendMessageToPlugin wraps strings in a MsgBody and posts it. The
 * Handler then runs the processor in the slot matching the message ID. Because that setup is
 * asynchronous, GetHandler returns null until the UI work finishes; _syncLock is notified when it
 * does.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewMgr;

public class PluginBase
{
	/**
	 * Set by the most recent constructor call and null before any.
	 */
	private static PluginBase			_instance								= null;
	
	private Activity					_mainActivity							= null;
	private LayoutInflater 				_layoutInflater							= null;
	
	private FrameLayout 				_mainlayout								= null;
	
	private int							_frameID								= 0;
	private boolean						_hide									= false;
	private boolean						_destroy								= false;
	
	protected final Object 				_syncLock 								= new Object();
	
	public interface MessageProcesser
	{
		void DoProcess(MsgBody mb);
	}

	protected MessageProcesser[]		_msgProcessers;
	/**
	 * Fills every table slot at start, so IDs without a registered processor log an error instead
	 * of failing on null.
	 */
	protected MessageProcesser			_default = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody mb)
		{
			UjLog.LogErr("!!!!! None process message");
		}
	};
	
	private Handler						_handler								= null;
		
	protected View.OnTouchListener	BlockTouchEvent = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning true consumes the touch, so it never reaches views underneath.
			return true;
		}
	};	
	
	protected View.OnClickListener	BlockClickEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};	
	
	public static PluginBase Instance()
	{
		return _instance;
	}
	
	public Context GetContext()
	{
		return _mainActivity;
	}
	
	public Activity GetActivity()
	{
		return _mainActivity;
	}
	
	public FrameLayout MainLayout()
	{
		return _mainlayout;
	}
	
	public LayoutInflater GetLayoutInflater()
	{
		return _layoutInflater;
	}

	public Object GetSyncLock()
	{
		return _syncLock;
	}
	
	public Handler GetHandler()
	{
		return _handler;
	}
	
	public PluginBase(Activity activity)
	{
		_instance	= this;
		

		_mainActivity = activity;
		
		try
		{
			// A load failure is only logged, and construction continues.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable e)
		{
			UjLog.LogErr("Preload Class Error", true);
		}
		
		MarsMain.Instance().SetPlugin(_instance);
		
		_layoutInflater = activity.getLayoutInflater(); 
		
		_mainlayout	= new FrameLayout(activity);

		// Indexed by frame ID (the message's what), so an ID outside 0-255 throws
		// ArrayIndexOutOfBoundsException on the UI thread.
		_msgProcessers = new MessageProcesser[256];	
		for(int i = 0; i < _msgProcessers.length; i++)
		{
			_msgProcessers[i] = _default;
		}
		
		// The constructor returns without waiting for this block to run.
		_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(_syncLock)
				{					
					FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					
					InitInstances();

					_mainActivity.addContentView(_mainlayout, lps);
					
					// A no-argument Handler binds to the looper of the thread creating it, here
					// the UI thread, so every processor runs on that thread.
					_handler = new Handler()
					{
						@Override
						public void handleMessage(Message m)
						{
							MsgBody mb = (MsgBody)m.obj;

							_msgProcessers[m.what].DoProcess(mb);
						}
					};
					
					// Wakes any thread waiting on the lock for the Handler and layout to be ready.
					_syncLock.notifyAll();
				}
			}
		});
		
		UjLog.LogInfo("[MarsSDK] Set plugin for => " + (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE ? "NativePlugin" : "UnityPlugin"));
	}	
	
	public void SendMessageToPlugin(int frameID, String[] values)
	{
		MsgBody mb = new MsgBody(values);
		
		// Throws NullPointerException if called before the UI-thread setup has created the
		// Handler.
		GetHandler().obtainMessage(frameID, mb).sendToTarget();
	}
	
	/**
	 * Called under the lock on the UI thread before the layout is attached. It creates the ViewMgr
	 * and WaitProgress singletons and reapplies the current SDK language.
	 */
	protected void InitInstances()
	{
		ViewMgr.Instance();
		WaitProgress.Instance();
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
	}
}
