package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public abstract class BasePlatform {

	interface PlatformDelegate
	{
		// Called when the platform is initialized
		void CB_init(Object[] params);
		
		// Called to run the platform's login process
		void CB_login(Object[] params);
	}
	
	/**
	 * Set before DoInitialize runs, so a failed initialization is never retried.
	 */
	private boolean _initialized = false; 
	
	// Initialize the platform; a platform should be initialized only once
	protected boolean Initialize(Object[] params)
	{
		if(_initialized)
		{
			UjLog.LogWarn("Platform Initialize : " + "Should not come here!");
			return false;
		}
		
		_initialized = true;
		return DoInitialize(params);
	}
	
	// start a login process
	// if platform not init, will invoke the Initialize method before login
	public boolean Login(Object[] params)
	{
		if( false == _initialized )
		{
			if( false == Initialize(params) )
				return false;
		}
		
		return DoLogin(params);
	}
	
	protected abstract boolean DoInitialize(Object[] params);
	protected abstract boolean DoLogin(Object[] params);
}
