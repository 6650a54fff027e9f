package com.pribevan.mars.core.view;

/**
 * Message payload carried in Message.obj between the SDK handlers.
 */
public class MsgBody
{
	private String[] _values = null;

	public MsgBody(String[] values)
	{
		// Keeps the caller's array itself, so later changes to it show here.
		_values = values;
	}
}
