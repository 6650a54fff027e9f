/*
 * Keeps one URL per agent, turns an agent's command number into a request handler, and sends every
 * request through one worker thread in call order. Transmit checks the URL and the network,
 * numbers the request, counts it as pending and shows the wait dialog. DoRequest then builds and
 * sends the HTTP request, reads the reply, and runs the handler's reply or error callback on the
 * UI thread while the worker waits. Failures are also reported to the game as Mars net error
 * messages. The pending count decides when a finished reply dismisses the wait dialog.
 */
package com.pribevan.mars.net;

import android.os.Handler;
import android.os.Looper;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine.AgentID;
import com.pribevan.mars.net.gameagent.handler.GameServerHandler;
import com.pribevan.mars.net.image_uploadagent.handler.ImageUploadHandler;
import com.pribevan.mars.net.marsagent.handler.AskUserRuleStatusHandler;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.CommitHostInfo;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.DeleteRecentImage;
import com.pribevan.mars.net.marsagent.handler.RealTimeVoice.RequestHostInfo;
import com.pribevan.mars.net.marsagent.handler.RequestAdditionalMarsProtocolHandler;
import com.pribevan.mars.net.marsagent.handler.RequestSetNicknameHandler;
import com.pribevan.mars.net.marsagent.handler.RequestUploadSessionKey;
import com.pribevan.mars.net.marsagent.handler.SendLogToServerHandler;
import com.pribevan.mars.net.marsagent.handler.billing.RequestAllProductID;
import com.pribevan.mars.net.marsagent.handler.billing.RequestBillingVerify;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrder;
import com.pribevan.mars.net.marsagent.handler.billing.RequestUJOrderList;
import com.pribevan.mars.net.marsagent.handler.billing.WebBillingHandler;
import com.pribevan.mars.net.marsagent.handler.login.ForgotMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.LoginByMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyMobileMailAccountPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.ModifyPlayerIdPasswordHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestBindPlatformHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdByPlayerIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestMobileMailAccountHandler;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestDoTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestStartTelephoneBind;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyPass;
import com.pribevan.mars.net.marsagent.handler.telephone.RequestTelephoneVerifyStatus;
import com.pribevan.mars.net.voice_downloadagent.handler.VoiceDownloadHandler;
import com.pribevan.mars.net.voice_uploadagent.handler.VoiceUploadHandler;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends handler requests to the agents' URLs one at a time on a worker thread and runs the
 * handlers' callbacks on the UI thread.
 */
public class NetMgr
{
	/** Local commands of the Mars agent that the SDK's own classes start. */
	public static final int CMD_SEND_LOG				= 30;
	public static final int CMD_UPLOAD_SESSION_KEY		= 31;
	public static final int CMD_REQUEST_HOST_INFO		= 32;
	public static final int CMD_COMMIT_HOST_INFO		= 33;
	public static final int CMD_DELETE_RECENT_IMAGE		= 34;
	public static final int CMD_LOGIN_MOBILE_MAIL		= 105;
	/** Local command of each upload/download agent. */
	public static final int CMD_TRANSFER				= 1;

	/**
	 * Used when NETWORK_ASYNC_TASK_TIMEOUT is not positive. It then bounds the connect time, the
	 * read time and the wait for the UI thread, each separately.
	 */
	private static final int DEFAULT_TIMEOUT			= 10000;
	private static final String CRLF					= "\r\n";

	private static NetMgr _instance = null;
	/**
	 * Synchronized, so callers on different threads get the same instance.
	 */
	public static synchronized NetMgr Instance()
	{
		if(_instance == null)
			_instance = new NetMgr();
		return _instance;
	}

	/**
	 * After construction this map is read and written only while holding this object's lock.
	 */
	private final Map<AgentID, String> _agentUrls = new EnumMap<AgentID, String>(AgentID.class);
	/**
	 * A single thread, so requests never overlap and run in the order they were queued. The thread
	 * is a daemon, so it does not keep the process alive.
	 */
	private final ExecutorService _worker = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "MarsNetWorker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counts requests queued or in flight. Each finished request lowers it by one, and a
	 * successful reply that brings it to zero dismisses the wait dialog.
	 */
	private final AtomicInteger _pending = new AtomicInteger(0);
	/**
	 * The last handle id handed out; the first request gets 1. Guarded by this object's lock.
	 */
	private int _handleID = 0;

	public NetMgr()
	{
		_agentUrls.put(AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
		// An empty URL counts as missing in Transmit, so game commands return -1 until
		// RegisterAgent sets one.
		_agentUrls.put(AgentID.GameAgent, "");
		_agentUrls.put(AgentID.ApiAgent, NetworkDefine.URL_WEB_API);
		_agentUrls.put(AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
		_agentUrls.put(AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
		_agentUrls.put(AgentID.ImagePersonalUploadAgent, NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
		_agentUrls.put(AgentID.ImageMessageUploadAgent, NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
	}

	/**
	 * Later requests use the new URL. Requests already queued keep the URL they read in Transmit.
	 */
	public synchronized void RegisterAgent(AgentID agent, String url)
	{
		UjLog.LogInfo("NetMgr RegisterAgent " + agent + " => " + url);
		_agentUrls.put(agent, url);
	}

	public boolean NetworkDetect()
	{
		return UjTools.CheckNetworkConnection();
	}

	/**
	 * Queues a local command of an agent; returns the handle id, or -1 when nothing was sent.
	 */
	public int TransmitCmd(AgentID agent, int cmd, String[] args)
	{
		// An unknown agent and command pair logs and returns -1 without touching the network, the
		// counter or the dialog.
		NetTaskHandlerBase handler = CreateHandler(agent, cmd);
		if(handler == null)
		{
			UjLog.LogErr("NetMgr unknown cmd " + cmd + " for agent " + agent);
			return -1;
		}
		return Transmit(agent, cmd, args, handler);
	}

	/**
	 * Sends a service command the SDK does not know itself; each reply entry goes to the game.
	 */
	public int TransmitAdditionalCmd(AgentID agent, int localCmd, int cmd, String[] values)
	{
		// Skips CreateHandler. localCmd is what NetMgr and its error messages report, while cmd
		// goes to the handler, which sends it to the service.
		return Transmit(agent, localCmd, values,
				new RequestAdditionalMarsProtocolHandler(NetworkDefineBase.REQUESTTYPE_POST, cmd));
	}

	/**
	 * Returns a new handler on each call, because each one carries its own cmd, args, handle id
	 * and result fields. Any pair not listed, including every ApiAgent command, gives null.
	 */
	private NetTaskHandlerBase CreateHandler(AgentID agent, int cmd)
	{
		int post = NetworkDefineBase.REQUESTTYPE_POST;
		switch(agent)
		{
		case MarsAgent:
			switch(cmd)
			{
			case 1:		return new LoginByHashedAccountIdHandler(post);
			case 2:		return new RequestHashedAccountIdHandler(post);
			case 3:		return new RequestHashedAccountIdV2Handler(post);
			case 4:		return new RequestHashedAccountIdByPlayerIdHandler(post);
			case 5:		return new RequestHashedAccountIdBySnsHandler(post);
			case 7:		return new RequestBindPlatformHandler(post);
			case 8:		return new RequestHashedAccountIdBySnsV2Handler(post);
			case 10:	return new RequestUJOrder(post);
			case 11:	return new RequestBillingVerify(post);
			case 12:	return new RequestUJOrderList(post);
			case 13:	return new RequestAllProductID(post);
			case 14:	return new ModifyPlayerIdPasswordHandler(post);
			case 15:	return new WebBillingHandler(post);
			case 16:	return new RequestSetNicknameHandler(post);
			case 25:	return new RequestTelephoneVerifyStatus(post);
			case 26:	return new RequestStartTelephoneBind(post);
			case 27:	return new RequestDoTelephoneBind(post);
			case 28:	return new RequestTelephoneVerifyPass(post);
			case 29:	return new RequestDoTelephoneVerifyPass(post);
			case CMD_SEND_LOG:				return new SendLogToServerHandler(post);
			case CMD_UPLOAD_SESSION_KEY:	return new RequestUploadSessionKey(post);
			case CMD_REQUEST_HOST_INFO:		return new RequestHostInfo(post);
			case CMD_COMMIT_HOST_INFO:		return new CommitHostInfo(post);
			case CMD_DELETE_RECENT_IMAGE:	return new DeleteRecentImage(post);
			case 40:	return new AskUserRuleStatusHandler(post);
			case 102:	return new RequestMobileMailAccountHandler(post);
			case 103:	return new ModifyMobileMailAccountPasswordHandler(post);
			case 104:	return new ForgotMobileMailAccountHandler(post);
			case CMD_LOGIN_MOBILE_MAIL:		return new LoginByMobileMailAccountHandler(post);
			}
			// Mars command numbers with no case fall through to here and return null.
			break;
		case GameAgent:
			// These four game commands share one handler type; other game commands give null.
			if(cmd == 1 || cmd == 3 || cmd == 5 || cmd == 6)
				return new GameServerHandler(post);
			break;
		case VoiceUploadAgent:
			// Each transfer agent accepts only CMD_TRANSFER. The request type chosen here decides
			// how DoRequest sends the body.
			if(cmd == CMD_TRANSFER)
				return new VoiceUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST);
			break;
		case VoiceDownloadAgent:
			if(cmd == CMD_TRANSFER)
				return new VoiceDownloadHandler(NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST);
			break;
		case ImagePersonalUploadAgent:
			if(cmd == CMD_TRANSFER)
				return new ImageUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST);
			break;
		case ImageMessageUploadAgent:
			if(cmd == CMD_TRANSFER)
				return new ImageUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST);
			break;
		default:
			break;
		}
		return null;
	}

	private int Transmit(AgentID agent, int cmd, String[] args, final NetTaskHandlerBase handler)
	{
		final String url;
		synchronized(this)
		{
			url = _agentUrls.get(agent);
		}
		// A missing or empty URL returns -1 before a handle id is used or the dialog is shown.
		if(url == null || url.equals(""))
		{
			UjLog.LogErr("NetMgr no url for agent " + agent + ", cmd = " + cmd);
			return -1;
		}
		// Without a network the game still gets a net error with NETWORK_NOT_FOUND, the command
		// and the URL. No handle id is spent, and nothing is queued.
		if(!NetworkDetect())
		{
			UjLog.LogErr("NetMgr network not found, cmd = " + cmd);
			SendNetError(new String[] { NetworkDefineBase.NETWORK_ERROR_CODE, NetworkDefineBase.NETWORK_NOT_FOUND,
					Integer.toString(cmd), url });
			return -1;
		}

		int handleID;
		synchronized(this)
		{
			// Ids grow from 1 and are not reused, so -1 never collides with a real handle.
			handleID = ++_handleID;
		}
		// Set before the task is queued; handing the task to the executor makes these writes
		// visible to the worker.
		handler.cmd = cmd;
		handler.args = args;
		handler.handleID = handleID;

		// Incremented before the task is queued, so the worker's decrement can never run before
		// it.
		_pending.incrementAndGet();
		RunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				WaitProgress.Instance().ShowProgress();
			}
		});
		// The handle id is returned before the request is sent. The outcome comes only through the
		// handler callbacks and the game messages.
		_worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				DoRequest(handler, url);
			}
		});
		return handleID;
	}

	/**
	 * Runs on the worker. The reply callbacks run on the UI thread and the worker waits for them,
	 * so the next request is built with what the reply changed (pass key, session).
	 */
	private void DoRequest(final NetTaskHandlerBase handler, String baseUrl)
	{
		String urlStr = baseUrl;
		HttpURLConnection conn = null;
		try
		{
			// Called on the worker after earlier replies have run, so the data reflects state
			// those replies set.
			String data = handler.GetTransmitData();
			urlStr = baseUrl + (handler.subUrl == null ? "" : handler.subUrl);
			// For GET, non-empty data becomes the query after "?". Other types send it in a form
			// body, and upload types do not use it.
			if(handler.requestType == NetworkDefineBase.REQUESTTYPE_GET && data != null && !data.equals(""))
				urlStr += "?" + data;
			UjLog.LogInfo("NetMgr send cmd = " + handler.cmd + " => " + urlStr);

			conn = (HttpURLConnection)new URL(urlStr).openConnection();
			conn.setConnectTimeout(GetTimeout());
			// The same timeout bounds both the connect and the read.
			conn.setReadTimeout(GetTimeout());
			conn.setUseCaches(false);

			// Upload types build a multipart body and GET sends none. Every other type,
			// DOWNLOADFILE_POST included, posts the data as a form.
			switch(handler.requestType)
			{
			case NetworkDefineBase.REQUESTTYPE_GET:
				conn.setRequestMethod("GET");
				break;
			case NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST:
			case NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST:
			case NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST:
				WriteMultipart(conn, handler);
				break;
			default:
				WriteForm(conn, data);
				break;
			}

			// Sends the request and waits for the status line; any HTTP status is kept on the
			// handler.
			final int code = conn.getResponseCode();
			handler.responseCode = code;
			// Any status but 200, even another 2xx, goes to the handler's code error callback, and
			// the body is never read.
			if(code != HttpURLConnection.HTTP_OK)
			{
				final String errUrl = urlStr;
				RunOnUiAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						handler.DoResponseCodeError(errUrl, code);
						// Runs on the UI thread, so SendNetError sends the message at once, before
						// the worker is released.
						SendNetError(new String[] { NetworkDefineBase.NETWORK_ERROR_CODE, Integer.toString(code),
								Integer.toString(handler.cmd), errUrl });
					}
				});
				// The count drops after the UI callback has run; this path does not call
				// DismissProgress.
				_pending.decrementAndGet();
				return;
			}

			// A download handler reads the body from the connection itself, and resData is set to
			// "" so the reply callback gets no text.
			if(handler.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST)
			{
				handler.DoDownloadProcess(conn);
				handler.resData = "";
			}
			else
			{
				// Any other reply is read in full as UTF-8 text before the callback runs.
				handler.resData = ReadBody(conn.getInputStream());
			}

			RunOnUiAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						handler.DoNetReply();
					}
					finally
					{
						// In a finally block, so the count drops even when DoNetReply throws. With
						// three requests queued, the first two replies leave 2 and 1, and only the
						// third reaches 0 and dismisses the dialog.
						if(_pending.decrementAndGet() == 0)
							WaitProgress.Instance().DismissProgress();
					}
				}
			});
		}
		catch(SocketTimeoutException e)
		{
			// The catch order matters. SocketTimeoutException is an InterruptedIOException, and
			// both, like MalformedURLException, are IOExceptions. So each failure sets exactly one
			// flag: the most specific one.
			handler.timeOut = true;
			OnException(handler, urlStr, e);
		}
		catch(InterruptedIOException e)
		{
			handler.interrupted = true;
			OnException(handler, urlStr, e);
		}
		catch(MalformedURLException e)
		{
			handler.malFormedURL = true;
			OnException(handler, urlStr, e);
		}
		catch(IOException e)
		{
			handler.ioException = true;
			OnException(handler, urlStr, e);
		}
		catch(RuntimeException e)
		{
			// A runtime failure on the worker skips the handler callbacks and the net error
			// message. It only lowers the count and closes the dialog when the count reaches zero.
			UjLog.LogErr("NetMgr cmd = " + handler.cmd + " failed : " + e.toString());
			if(_pending.decrementAndGet() == 0)
				RunOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						WaitProgress.Instance().DismissProgress();
					}
				});
		}
		finally
		{
			// Disconnecting in finally releases the connection on every path.
			if(conn != null)
				conn.disconnect();
		}
	}

	private void OnException(final NetTaskHandlerBase handler, final String urlStr, Exception e)
	{
		handler.exception = e.toString();
		// Connect, unknown-host and no-route failures report NETWORK_CONNECT_HOST_FAIL. Any other
		// failure reports handler.responseCode, which holds no status from this request when the
		// failure came before getResponseCode.
		boolean hostFail = e instanceof ConnectException || e instanceof UnknownHostException || e instanceof NoRouteToHostException;
		final String code = hostFail ? NetworkDefineBase.NETWORK_CONNECT_HOST_FAIL : Integer.toString(handler.responseCode);
		RunOnUiAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				// The handler hears of the failure first, then the game gets the exception text,
				// the code, the command and the URL.
				handler.DoNetError(handler.exception);
				SendNetError(new String[] { NetworkDefineBase.NETWORK_ERROR_EXCEPTION, code, handler.exception,
						Integer.toString(handler.cmd), urlStr });
			}
		});
		// The count drops after the UI callbacks have run.
		_pending.decrementAndGet();
	}

	private int GetTimeout()
	{
		// When NETWORK_ASYNC_TASK_TIMEOUT is positive, the SDK request timeout is used; otherwise
		// 10000 ms.
		return NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT > 0 ? NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT : DEFAULT_TIMEOUT;
	}

	private void SendNetError(final String[] values)
	{
		// Called from the worker, the message is posted and not waited for.
		RunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, values);
			}
		});
	}

	private void WriteForm(HttpURLConnection conn, String data) throws IOException
	{
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is the handler's data in UTF-8; null data sends an empty body.
		if(data != null)
			out.write(data.getBytes(StandardCharsets.UTF_8));
		out.flush();
		out.close();
	}

	/**
	 * Multipart body: "sessionKey", then the voice file as "file", or the handler's name/value
	 * pairs in args with DSSManager's buffer as "file" (and buffer2 as "file2" for two images).
	 */
	private void WriteMultipart(HttpURLConnection conn, NetTaskHandlerBase handler) throws IOException
	{
		// The boundary is made unique per request from the clock. Each part ends with CRLF, and
		// the body closes with "--" + boundary + "--".
		String boundary = "----MarsBoundary" + System.currentTimeMillis();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();

		// The session key is always the first part, whatever the upload type.
		WriteTextPart(out, boundary, "sessionKey", DSSManager.Instance().GetSessionKey());
		if(handler.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST)
		{
			WriteFileHeader(out, boundary, "file", handler.fileName);
			// The voice file is streamed from disk into the request, not loaded into memory first.
			InputStream in = new FileInputStream(new File(handler.filePath));
			try
			{
				UjTools.CopyStream(in, out);
			}
			finally
			{
				in.close();
			}
			out.write(CRLF.getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			// args is read as name and value pairs, and an odd last entry is skipped. For example,
			// ["a", "1", "b"] writes only the part a=1.
			for(int i = 0; handler.args != null && i + 1 < handler.args.length; i += 2)
				WriteTextPart(out, boundary, handler.args[i], handler.args[i + 1]);
			WriteFileHeader(out, boundary, "file", handler.fileName);
			out.write(DSSManager.Instance().GetBuffer());
			out.write(CRLF.getBytes(StandardCharsets.UTF_8));
			if(handler.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST)
			{
				// The second image takes the same file name with a "2_" prefix, so "x.png" is sent
				// as "2_x.png".
				WriteFileHeader(out, boundary, "file2", "2_" + handler.fileName);
				out.write(DSSManager.Instance().GetBuffer2());
				out.write(CRLF.getBytes(StandardCharsets.UTF_8));
			}
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
		out.flush();
		out.close();
	}

	private void WriteTextPart(OutputStream out, String boundary, String name, String value) throws IOException
	{
		// A null value is sent as empty text.
		String part = "--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
				+ (value == null ? "" : value) + CRLF;
		out.write(part.getBytes(StandardCharsets.UTF_8));
	}

	private void WriteFileHeader(OutputStream out, String boundary, String name, String fileName) throws IOException
	{
		String header = "--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: application/octet-stream" + CRLF + CRLF;
		out.write(header.getBytes(StandardCharsets.UTF_8));
	}

	private String ReadBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			// The whole body is held in memory before it is decoded as UTF-8.
			UjTools.CopyStream(in, bytes);
		}
		finally
		{
			in.close();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private void RunOnUiThread(Runnable task)
	{
		// On the UI thread the task runs at once; from any other thread it is posted.
		if(Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			_uiHandler.post(task);
	}

	/**
	 * Posts to the UI thread and waits until it ran; the wait is bounded (one request timeout) so a
	 * UI thread that stops cannot stall the queue for good.
	 */
	private void RunOnUiAndWait(final Runnable task)
	{
		// The latch is counted down in a finally block, so a task that throws still releases the
		// worker.
		final CountDownLatch done = new CountDownLatch(1);
		_uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					done.countDown();
				}
			}
		});
		try
		{
			// After the timeout the worker moves on to the next request. The posted task stays
			// queued and may still run later.
			if(!done.await(GetTimeout(), TimeUnit.MILLISECONDS))
				UjLog.LogWarn("NetMgr reply still waiting for the UI thread");
		}
		catch(InterruptedException e)
		{
			// Keeps the thread's interrupt flag set for the code that runs after it.
			Thread.currentThread().interrupt();
		}
	}
}
