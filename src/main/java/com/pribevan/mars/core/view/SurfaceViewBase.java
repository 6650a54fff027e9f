package com.pribevan.mars.core.view;

import android.content.Context;
import android.view.View;

/**
 * Base of a surface added to the main layout; it keeps boards and passes messages to them.
 */
public abstract class SurfaceViewBase extends View
{
	public SurfaceViewBase(Context context)
	{
		super(context);
	}

	public abstract void addBordToSyncQueue(int bordID, DrawingBordBase bord);

	/**
	 * Message for the board added under the same bordID through addBordToSyncQueue.
	 */
	public abstract void SendMessageToBoard(int bordID, int msgEvent, String[] msgParams);
}
