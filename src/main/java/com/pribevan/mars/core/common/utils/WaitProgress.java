/*
 * Keeps one wait dialog for whichever activity MarsMain reports, and lets any thread show it,
 * change its label, hide its spinner or dismiss it. Each public method posts its work to a
 * main-looper handler, so requests run on the UI thread in the order they were made. GetDialog
 * builds or rebuilds the dialog lazily inside that posted work. A single shared dismiss runnable
 * lets a later show cancel a delayed dismiss, and lets a newer delay replace an older one.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

/**
 * Modal wait dialog (layout uj_wait_dialog: ProgressBar "progress", TextView "message"); every call runs on the UI thread.
 */
public class WaitProgress
{
	private static WaitProgress _instance = null;

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private Activity _activity = null;
	private Dialog _dialog = null;
	private ProgressBar _progress = null;
	private TextView _message = null;

	/**
	 * A single instance is needed because removeCallbacks matches by identity. Only this shared
	 * object lets ShowProgress, DelayDismissProgress and DoDismiss cancel a dismiss that is still
	 * queued.
	 */
	private final Runnable _dismiss = new Runnable()
	{
		@Override
		public void run()
		{
			DoDismiss();
		}
	};

	public static WaitProgress Instance()
	{
		if(_instance == null)
			_instance = new WaitProgress();
		return _instance;
	}

	public void SetProgressMessage(final String msg)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The label changes only when a dialog can be built. With no plugin or activity
				// the text is dropped, not kept for later.
				if(GetDialog() != null)
					_message.setText(msg);
			}
		});
	}

	public void ShowProgress()
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Cancels any delayed dismiss so the dialog stays up. For example,
				// DelayDismissProgress(2000) followed by ShowProgress 500 ms later leaves the
				// dialog open.
				_handler.removeCallbacks(_dismiss);
				if(GetDialog() == null)
					return;
				_progress.setVisibility(View.VISIBLE);
				_dialog.show();
			}
		});
	}

	/**
	 * Hides only the spinner; the dialog and its message stay.
	 */
	public void HideProgress()
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(_progress != null)
					_progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the text in the dialog, opening the dialog when it is not shown.
	 */
	public void SetWarningMessage(final String msg)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(GetDialog() == null)
					return;
				_message.setText(msg);
				_dialog.show();
			}
		});
	}

	public void DelayDismissProgress(final long delayMillis)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes any earlier pending dismiss first, so only the latest delay counts.
				_handler.removeCallbacks(_dismiss);
				_handler.postDelayed(_dismiss, delayMillis);
			}
		});
	}

	public void DismissProgress()
	{
		_handler.post(_dismiss);
	}

	private void DoDismiss()
	{
		// A direct DismissProgress also cancels a delayed dismiss that is still waiting.
		_handler.removeCallbacks(_dismiss);
		if(_dialog == null)
			return;
		if(_dialog.isShowing())
			_dialog.dismiss();
		// Resetting the label and spinner here means the next ShowProgress starts with empty text
		// and a visible spinner, even after HideProgress or SetWarningMessage.
		_message.setText("");
		_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Built for the plugin's current activity; null while no plugin is set.
	 */
	private Dialog GetDialog()
	{
		Activity activity = MarsMain.Instance().GetPlugin() == null ? null : MarsMain.Instance().GetActivity();
		if(activity == null)
			return null;
		// The dialog is reused only for the same activity instance. Another activity gets a new
		// dialog built on its own window.
		if(_dialog != null && _activity == activity)
			return _dialog;

		// The old dialog is closed before the rebuild so it does not stay on the previous
		// activity.
		if(_dialog != null && _dialog.isShowing())
			_dialog.dismiss();
		// The layout and view ids are looked up by resource name at runtime, in the current
		// activity's package.
		int layoutId = activity.getResources().getIdentifier("uj_wait_dialog", "layout", activity.getPackageName());
		View view = activity.getLayoutInflater().inflate(layoutId, null);

		_activity = activity;
		_progress = (ProgressBar) view.findViewById(activity.getResources().getIdentifier("progress", "id", activity.getPackageName()));
		_message = (TextView) view.findViewById(activity.getResources().getIdentifier("message", "id", activity.getPackageName()));
		_dialog = new Dialog(activity);
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.setContentView(view);
		// Not cancelable, so the Back key cannot close it; only DoDismiss does.
		_dialog.setCancelable(false);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return _dialog;
	}
}
