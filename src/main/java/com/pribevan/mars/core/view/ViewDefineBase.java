package com.pribevan.mars.core.view;

/**
 * Base of the view definitions; holds the frame states.
 */
public class ViewDefineBase
{
	/**
	 * Frame states; any code comparing ordinal() depends on this order.
	 */
	public enum FRAME_FLAG
	{
		OPEN, HIDE, DESTROY
	}
}
