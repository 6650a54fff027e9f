/*
 * Singleton front over FacebookPlugin, FacebookFriendList, FacebookRequestList, FacebookPrefs and
 * LoginMgr that offers Facebook login, sharing, friend lists, game requests, app-ID settings and
 * event logging, mostly as static calls. Login is inherited from BasePlatform: the first call
 * initializes, which here only logs, and DoLogin then checks the network and passes the params to
 * the plugin. Result messages enter through DoMessageProcess, which looks up a reflected handler
 * built by the constructor and forwards the args to the static Callback listener.
 * SetFacebookRequestDate parses game-request JSON into a list that GetFacebookRequestDataList
 * hands out.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate{

	private static FacebookPlatform _instance;
	/**
	 * Must be set by the host. While it is null, each MsgProcess handler logs an error and drops
	 * the result.
	 */
	public static MessageProcess Callback;//Get Message to Handle
	private ArrayList<FacebookRequestData> mRequestDataList = new ArrayList<FacebookRequestData>();
	
	/**
	 * Maps the three callback message keys to handler methods. It is filled only in the
	 * constructor and read by DoMessageProcess.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	public static String LOGIN_API = "Login";
	public static String SHAREPHOTO_API = "SharePhoto";
	public static String SHARER_API = "Sharer";
	public static String FRIENDLIST_API = "FriendList";
	public static String SEND_GAME_REQUEST_API = "Send_Game_Request";
	public static String SEND_REQUEST_DATA_API = "Send_Request_Data";
	public static String DELETE_REQUEST_API = "Delete_Request";
	public static String REQUEST_PERMISSION_API = "Request_Pemissions";
	
	public static FacebookPlatform Instance()
	{
		if (_instance == null)
		{
			_instance = new FacebookPlatform();
		}
		return _instance;
	}
	
	public FacebookPlatform() 
	{
		try 
		{
			// getMethod finds only public methods, so each handler must stay public and take one
			// String[] parameter. If a lookup fails, the exception is printed and the entries
			// after it are not registered.
			mMsgProcesses.put(
					FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
					getClass().getMethod("MsgProcessOnSuccess", 
					new Class[] { String[].class }));
			mMsgProcesses.put(
					FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
					getClass().getMethod("MsgProcessOnCancel", 
					new Class[] { String[].class }));
			mMsgProcesses.put(
					FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
					getClass().getMethod("MsgProcessOnError", 
					new Class[] { String[].class }));
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public interface MessageProcess
	{
		void doFacebookCallbackOnSuccess(String[] args);
		void doFacebookCallbackOnCancel(String[] args);
		void doFacebookCallbackOnError(String[] args);
	}
	
	public void DoMessageProcess(String msg, String[] args)
	{
		try
		{
			// An unknown msg yields null from the map and so a NullPointerException, and a
			// handler's own failure arrives wrapped in InvocationTargetException. Both are caught
			// and printed. Wrapping args in Object[] passes it as the single String[] argument
			// instead of spreading it as varargs.
			mMsgProcesses.get(msg).invoke(FacebookPlatform.Instance() , new Object[] { args });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void MsgProcessOnSuccess(String[] args)
	{
		if (Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] " +
					"Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
			return;
		}
		
		Callback.doFacebookCallbackOnSuccess(args);
	}
	
	public void MsgProcessOnCancel(String[] args)
	{
		if (Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] " +
					"Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
			return;
		}
		Callback.doFacebookCallbackOnCancel(args);
	}
	
	public void MsgProcessOnError(String[] args)
	{
		if (Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] " +
					"Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
			return;
		}
		Callback.doFacebookCallbackOnError(args);
	}
	
	public void SetFacebookRequestDate(String result)
	{
		// Cleared first, so a reply that fails to parse leaves the list empty or holding only the
		// entries read before the failure.
		mRequestDataList.clear();
		FacebookRequestData requestData;

		JSONObject resultNode;
		try
		{
			resultNode = new JSONObject(result);
			
			JSONArray DataArray = resultNode.getJSONArray("data");
			for ( int i=0; i<DataArray.length(); i++ )
			{
				JSONObject requestNode;
				requestNode = DataArray.getJSONObject(i);
				// Only entries with a "from" object are kept. A kept entry that lacks to, id, name
				// or created_time throws and stops parsing for the rest of the array.
				if(requestNode.has("from"))
				{
					requestData = new FacebookRequestData();
					requestData.Request_ID = requestNode.getString("id");
					
					JSONObject toNode = requestNode.getJSONObject("to");	
					requestData.To_User_ID = toNode.getString("id");
					requestData.To_User_Name = toNode.getString("name");
					
					JSONObject fromNode = requestNode.getJSONObject("from");	
					requestData.From_User_ID = fromNode.getString("id");
					requestData.From_User_Name = fromNode.getString("name");
					
					requestData.Create_Time = requestNode.getString("created_time");
					mRequestDataList.add(requestData);
				}
			}
		}
		catch (JSONException jsonEx)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), jsonEx);
		}
	}
	
	public ArrayList<FacebookRequestData> GetFacebookRequestDataList()
	{
		// Returns the live list, which the next SetFacebookRequestDate call clears and refills.
		return mRequestDataList;
	}
	
	@Override
	public void CB_init(Object[] params) 
	{
		UjLog.LogInfo("FacebookPlatform : do init");
	}

	@Override
	public void CB_login(Object[] params) 
	{
		UjLog.LogInfo("FacebookPlatform : do login");
		// params must be a String[] at runtime, or this cast throws ClassCastException.
		FacebookPlugin.Instance().ForceLogin((String[])params, 1);
	}

	@Override
	protected boolean DoInitialize(Object[] params) 
	{
		// Initialization only logs and always reports success, so the first Login goes straight on
		// to DoLogin.
		CB_init(params);
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] params) 
	{
		// Without a network, login returns false. BasePlatform has already marked the platform
		// initialized, so the next Login goes directly to DoLogin.
		if( false == NetMgr.Instance().NetworkDetect())
			return false;
		
		CB_login(params);
		return true;
	}
	
	public static void LogOut()
	{
		FacebookPlugin.Instance().ForceLogOut();
	}
	
	public static void Sharer(String deepLinkUrl)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void Sharer(String deepLinkUrl, boolean RestoreToken)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void ShareLink(String contentUrl)
	{
		if (NetMgr.Instance().NetworkDetect() == false)
			return;
		
		// When the package com.facebook.katana is not found, an install is started instead and the
		// share is dropped, so the caller must share again afterwards.
		if (PackageManager.VerificateApp("com.facebook.katana") == false)
		{
			PackageManager.InstallAPP("com.facebook.katana");
			return;
		}
		
		FacebookPlugin.Instance().DoSharerWithActivity(contentUrl);
	}
	
	public static void SharePhoto(byte[] photoData)
	{
		if (NetMgr.Instance().NetworkDetect() == false)
			return;
		
		// Same network and package checks as ShareLink; the photo is dropped when either fails.
		if (PackageManager.VerificateApp("com.facebook.katana") == false)
		{
			PackageManager.InstallAPP("com.facebook.katana");
			return;
		}
		
		FacebookPlugin.Instance().DoSharePhotoWithActivity(photoData);
	}
	
	public static void RequestFriendList()
	{
		FacebookPlugin.Instance().GetFriendLists();
		
	}
	
	public static Object[] GetFriendList()
	{
		return FacebookFriendList.GetFriendList().toArray();
	}
	
	public static String GetFriendName(String Id)
	{
		return FacebookFriendList.GetFriendName(Id);
	}
	
	public static void PostMessage(	String fbId,
										String name,
										String link,
										String desc,
										String pictureUrl,
										String message)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void PostPhoto(String photoName, byte[] photoData, String message)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.SharePhoto(imageData) instead");
	}
	
	public static void SetLoginFacebookAppId(String app_id)
	{
		// Overwrites the static value in FacebookDefine for every later reader; the three setters
		// below do the same for their fields.
		FacebookDefine.FACEBOOK_MARS_APP_ID = app_id;
	}
	
	public static void SetGameFacebookAppId(String app_id)
	{
		FacebookDefine.FACEBOOK_GAME_APP_ID = app_id;
	}
	
	public static void SetLoginFacebookAppName(String app_name)
	{
		FacebookDefine.FACEBOOK_MARS_APP_NAME = app_name;
	}
	
	public static void SetGameFacebookAppName(String app_name)
	{
		FacebookDefine.FACEBOOK_GAME_APP_NAME = app_name;
	}
	
	public static void SendGameRequest(String message, String title, boolean isLogout)
	{
		FacebookPlugin.Instance().ShowFacebookInviteFriends(title, message, isLogout);
	}
	
	public static void SetDoubleLogin(boolean doubleLogin)
	{
		FacebookPlugin.Instance().SetDoubleLogin(doubleLogin);
	}
	
	public static void GetGameRequestList()
	{
		FacebookPlugin.Instance().GetGameRequestList();
	}
	
	public static void DeleteGameRequest(String deleteRequestId)
	{
		FacebookRequestList.DeleteRequest(deleteRequestId);
	}
	
	public static String GetGameFBUserID()
	{
		// Reads the game token with an empty default. Without a token the result is an empty
		// string, not null.
		AccessToken token = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, "");
		if(token != null)
			return token.getUserId();
		else
			return "";
	}
	
	public static boolean IsBindFacebook()
	{
		// True when the bound-platform string contains _FB_ anywhere.
		return (LoginMgr.Instance().GetBindPlatform().contains("_FB_") ? true : false);
	}
	
	public static boolean IsBindSysFacebook()
	{
		// Requires both the system-account flag and a system UID containing @fb. The UID is logged
		// only when both hold.
		if (LoginMgr.Instance().CheckUseSysAccount() && LoginMgr.Instance().GetSysUJUID().contains("@fb"))
		{
			
			UjLog.LogInfo("System.Settings, IsBindSysFacebook => " + LoginMgr.Instance().GetSysUJUID());
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void InitAppEventLogger()
	{
		FacebookPlugin.Instance().InitAppEventLogger();
	}
	
	public static void LogEvent(String event, String valueToSum, String parameters)
	{
		Bundle b = null;
		// parameters and valueToSum must be non-null, and an empty parameters string sends a null
		// Bundle. For {"level":3,"mode":"easy"} the bundle gets int level=3 and string mode=easy.
		// Longs, doubles and booleans are stored as strings.
		if (parameters.equals("") == false)
		{
			b = new Bundle();
			
			JSONObject item;
			try {
				item = new JSONObject(parameters);
				Iterator<String> it = 	item.keys();
				
				while (it.hasNext()) 
				{
					String key =  it.next();
					Object value =  item.get(key);
					if(value instanceof Integer)
						b.putInt(key, (Integer)value);
					else
						b.putString(key, value.toString());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON drops the whole event instead of logging it without parameters.
				return;
			}
		}
		
		if (valueToSum.equals("") == false)
		{
			// Text such as abc makes Double.valueOf throw NumberFormatException, which is not
			// caught here. "9.99" is logged as the sum 9.99 together with the bundle.
			double value = Double.valueOf(valueToSum);
			FacebookPlugin.Instance().LogEvent(event, value, b);
		}
		else
		{
			FacebookPlugin.Instance().LogEvent(event, b);
		}
	}

}
