/*
 * Shared constants for the network layer: polling and timeout timings, error code strings, timeout
 * reason codes, a request-state enum and numeric request types.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjTools;

public class NetworkDefineBase
{
	public final static int NETWORK_WEAKUP							= 0;
	public final static int NETWORK_SLEEP_SEC						= 10;
	public final static int NETWORK_ASYNC_TASK_MAX					= 1;
	public final static long NETWORK_ASYNC_TASK_WAIT_RESPONSE 		= 200;
	/**
	 * Read from an app resource when the class is first initialised, so the resource must be
	 * available then.
	 */
	public final static int NETWORK_ASYNC_TASK_TIMEOUT 				= UjTools.GetIntResource ("timeout");
	/**
	 * Always 3000 more than the resource value. For example, a timeout of 10000 gives 13000.
	 */
	public final static int NETWORK_UJMSDK_REQUEST_TIMEOUT 			= NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT + 3000; 
	public final static long NETWORK_TIMER_PEROID 					= 100;
	public final static long NETWORK_TIMER_DELAY					= 33;
	public final static String NETWORK_ERROR_EXCEPTION 				= "1";
	public final static String NETWORK_ERROR_CODE 					= "2";	
	public final static String NETWORK_NOT_FOUND 					= "-1";	
	public final static String NETWORK_CONNECT_HOST_FAIL 			= "-100";		
	
	/**
	 * Values 1 and 2 are the same numbers DoNetError appends as "(1)" for connection timeouts and
	 * "(2)" for task timeouts.
	 */
	public final static int TIMEOUT_CODE_HTTP_CONNECT	= 1;
	public final static int TIMEOUT_CODE_RUNNING_TASK	= 2;

	public enum NetState
	{
		None,
		Idle,
		Doing,
		Done,
	}

	/**
	 * NetTaskHandlerBase uses REQUESTTYPE_POST as its default request type.
	 */
	public final static int REQUESTTYPE_GET							= 1001;
	public final static int REQUESTTYPE_POST						= 1002;
	public final static int REQUESTTYPE_UPLOADFILE_POST				= 1003;
	public final static int REQUESTTYPE_DOWNLOADFILE_POST			= 1004;
	public final static int REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST	= 1005;
	public final static int REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST	= 1006;
}
