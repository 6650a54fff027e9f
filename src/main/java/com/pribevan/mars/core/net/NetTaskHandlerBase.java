/*
 * Holds one network request's data (command, sub-URL, request type, file fields, reply text) and
 * error flags that are set from outside this class. Its Do* entry points forward to the subclass
 * On* hooks. DoNetError and DoResponseCodeError also log the failure and close the shared
 * WaitProgress indicator. Subclasses supply the reply, error and response-code hooks plus the data
 * to transmit.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase
{
	public String subUrl = "";
	
	public String fileName;
	public String filePath;
	public int cmd;
	public String resData;
	public String[] args;
	
	public int handleID;
	/**
	 * Only a starting value, since the constructor always overwrites it with its argument.
	 */
	public int requestType = NetworkDefineBase.REQUESTTYPE_POST;
	
	public String exception = "";
	
	/**
	 * Stays -1 until a response code is stored here.
	 */
	public int responseCode = -1;
	public boolean timeOut = false;
	public boolean malFormedURL  = false;
	public boolean ioException  = false;
	public boolean interrupted = false;
	public boolean taskTimeout = false;
	
	public NetTaskHandlerBase(int type)
	{
		requestType = type;
	}
	
	public void DoNetReply()
	{
		OnNetReply();
	}

	public void DoDownloadProcess(HttpURLConnection httpConn)
	{
		OnDownloadProcess(httpConn);
	}
	
	public void DoNetError(String error)
	{
		// The subclass hook runs before any logging or progress handling, so it sees the indicator
		// still in its current state.
		OnNetError(error);
		
		// The flags are checked independently, so a request with several flags set logs once for
		// each.
		if(timeOut)
		{
			UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		if(malFormedURL)
		{
			UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		if(ioException)
		{
			UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);
		}
		if(interrupted)
		{
			UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
			UjLog.LogErr("!!!!! exception = " + exception);	
		}
		// timeOut wins over taskTimeout: either one shows the timeout warning tagged (1) or (2),
		// hides the spinner and dismisses the dialog after 3000 ms, while any other error
		// dismisses it at once.
		if(timeOut)
		{
			WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout")+"(1)");
			WaitProgress.Instance().HideProgress();
			WaitProgress.Instance().DelayDismissProgress(3000L);
		}
		else if(taskTimeout)
		{
			WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout")+"(2)");
			WaitProgress.Instance().HideProgress();
			WaitProgress.Instance().DelayDismissProgress(3000L);
		}
		else
		{
			WaitProgress.Instance().DismissProgress();
		}
		
	}

	public void DoResponseCodeError(String urlStr, int responseCode)
	{
		UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd + ", code = " + responseCode + ", url = " + urlStr);

		// The toast and dismissal happen before the subclass hook, so the hook runs with the
		// progress indicator already closed.
		UjTools.SafeToast(UjTools.GetStringResource("ResErrorCode") + responseCode);	
		WaitProgress.Instance().DismissProgress();
		
		OnResponseCodeError(urlStr, responseCode);
	}
	
	public abstract void OnNetReply();
	
	public abstract void OnNetError(String error);
	
	/**
	 * The default only logs a warning, so download-type handlers must override it to read the
	 * connection.
	 */
	public void OnDownloadProcess(HttpURLConnection httpConn)
	{
		UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
	}
	
	public abstract void OnResponseCodeError(String urlStr, int responseCode);
	
	public abstract String GetTransmitData();
	
	public boolean haveError()
	{
		// taskTimeout is not included, so a handler flagged only by a task timeout reports no
		// error here.
		return timeOut || malFormedURL || ioException || interrupted;
	}
	
	public boolean IsTimeout()
	{
		return timeOut;
	}
	
	public boolean IsMalFormedURL()
	{
		return malFormedURL;
	}
	
	public boolean IsIoException()
	{
		return ioException;
	}
	
	public boolean IsInterrupted()
	{
		return interrupted;
	}
}
