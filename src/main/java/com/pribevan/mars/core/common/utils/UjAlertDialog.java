/*
 * Shows confirm or cancel alerts on the host activity through one singleton that keeps the current
 * AlertDialog. Create and DoDismiss post their work to the UI thread, where DismissNow closes any
 * previous dialog before a new one is built, so at most one is tracked. The Event callbacks run on
 * the UI thread when a button is pressed.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pribevan.mars.core.MarsMain;

/**
 * One confirm (and cancel) alert at a time, built on the UI thread; only its buttons close it.
 */
public class UjAlertDialog
{
	private static UjAlertDialog _instance = null;

	private AlertDialog _dialog = null;

	public interface Event
	{
		void OnConfirm();
		void OnCancel();
	}

	public enum Type
	{
		ConfirmCancel,
		ConfirmOnly
	}

	public static UjAlertDialog Instance()
	{
		if(_instance == null)
			_instance = new UjAlertDialog();
		return _instance;
	}

	public void Create(String msg, Event event)
	{
		Create(msg, event, Type.ConfirmCancel);
	}

	/**
	 * A new alert replaces one still shown.
	 */
	public void Create(final String msg, final Event event, final Type type)
	{
		final Activity activity = MarsMain.Instance().GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DismissNow();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(msg);
				// Back and outside touches are disabled, so the dialog ends only by a button or by
				// DismissNow.
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						event.OnConfirm();
					}
				});
				// ConfirmOnly leaves out the cancel button, so OnCancel is never called for such a
				// dialog.
				if(type != Type.ConfirmOnly)
				{
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							event.OnCancel();
						}
					});
				}
				_dialog = builder.create();
				_dialog.setCanceledOnTouchOutside(false);
				_dialog.show();
			}
		});
	}

	public boolean IsShowing()
	{
		return _dialog != null && _dialog.isShowing();
	}

	public void DoDismiss()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DismissNow();
			}
		});
	}

	private void DismissNow()
	{
		if(IsShowing())
			_dialog.dismiss();
		// Cleared even when the dialog was not showing, so IsShowing stays false until the next
		// Create runs.
		_dialog = null;
	}
}
