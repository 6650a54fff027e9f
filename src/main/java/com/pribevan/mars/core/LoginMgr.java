/*
 * Keeps the client's login identity (account, player and device IDs, password, session, passkey,
 * access token) and sends numbered login, bind and account commands through NetMgr to MarsAgent or
 * GameAgent. Most values live in Prefs. A second copy goes to SystemSetting, passed through
 * QuHash.Encrypt with a fixed key, and getters fall back to that copy only when CheckUseSysAccount
 * allows it. Login entry points send the hashed-ID login (command 1) when HasInfoForLogin finds
 * stored IDs and no account switch is asked for; otherwise they start a guest or platform login.
 * SNS flows record _sns_request_mode (0 login, 1 bind) and _sns_bind_mode before calling
 * PlatformMgr, and RequestDispatcherSns later reads those fields to send command 8 or 7, then
 * resets the mode to -1. Shared state is reached through the lazily built Instance() singleton,
 * and several methods route through it rather than through this.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.UUID;

import org.json.JSONArray;

public class LoginMgr
{
	/**
	 * A pending follow-up step for after login; it is only stored and returned here through
	 * SetActionAfterLogin and GetActionAfterLogin.
	 */
	public enum ActionAfterLogin
	{
		ACTION_NONE,//No action
		ACTION_BINDFACEBOOK,//Bind Facebook
		ACTION_MODIFY_MOBILEMAIL_PASSWORD,//Request modify MobileMail password after logined
		ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,//Ask to modify MobileMail password
		ACTION_MODIFY_QUICKACCOUNT_PASSWORD//Request modify quick account password
	}
	
	/**
	 * GetLoginState reports NOT_LOGIN whenever the session or passkey is empty, no matter what
	 * CurrentLoginState holds, so these values matter only while both are set.
	 */
	public enum LoginState
	{
		NOT_LOGIN,//Not login
		LOGIN_SUCCESS,//Login success
		DUPLICATE,//Duplicate login
		DIRTY//Need login again
	}
	
	/** Request mode, using in Sns response */
	private int 		_sns_request_mode = -1;
	/** Bind mode, using  when _sns_request_mode==1 */
	private int 		_sns_bind_mode = -1;
	/**
	 * These three fields are caches updated only by their setters (and, for the device ID, by
	 * GetDeviceID). The Get* methods read Prefs and SystemSetting instead, so the two can
	 * disagree.
	 */
	private String 		_accountID = "";
	private String 		_playerID = "";
	private String 		_deviceID = "";
	private String 		_password = "";
	private String 		_gameid = "";
	/**
	 * Null at start and after ClearAccessToken or a login-info clear, but SendSessionToGameServer
	 * leaves it as "" instead, so callers must treat both null and "" as no token.
	 */
	private String 		_accessToken = null;
	private String 		_session = "";
	private String 		_passKey = "";
	/**
	 * Receives the value returned by TransmitCmd for the latest login or bind request; each new
	 * request overwrites it.
	 */
	private int 		_handleID = 0;
	/**
	 * When true, the next GetDeviceID call returns a fresh UUID once without storing it and resets
	 * this flag to false.
	 */
	private boolean		_needNewID = false;
	/**
	 * Password typed into LoginByPlayerIDWithPassword. SetOnClickPassword consumes it once, and
	 * clears it, when it is called with an empty password.
	 */
	public String		InputPassword = null;
	/** Action to run after login */
	private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;
	/** Check if MarsLogin UI */
	private boolean		 _isUJLoginUI = false;
	/** Current login state */
	public LoginState	 CurrentLoginState = LoginState.NOT_LOGIN;
	/** New account flag */
	private String		 _isNewAccount = "0";
	
	/**
	 * Cleared to "" by both ClearMarsInfoForLogin and ClearInfoForLogin; being static, it is
	 * shared by every LoginMgr object.
	 */
	public static String Nickname = "";
	public static boolean DoScreenshot = false;
	public static boolean ShowSuccessFrame = false;
	
	/** Check had bind platform. */
	public String GetIsBindResult 	  = null;
	/** Which bind platform. */
	public String GetIsBindPlatform   = null;
	
	/**
	 * Built on first call to Instance(). The constructor is public, but calls such as LoginBySNS
	 * and the Facebook helpers go through Instance(), so their effects land on the singleton even
	 * when invoked on another object.
	 */
	private static LoginMgr _loginMgr = null;
	public static LoginMgr Instance() 
	{
		if(_loginMgr == null)
			_loginMgr = new LoginMgr();
		return _loginMgr; 
	}
	
	public LoginMgr()
	{
		// Each construction writes "0" to the new-account flag in Prefs, so IsNewAccount returns
		// false until something stores "1".
		_gameid = UjTools.GetStringResource("gameid");
		SetIsNewAccount("0");
	}
	

	public ActionAfterLogin GetActionAfterLogin()
	{
		return _actionAfterLogin;
	}
	
	/**
	 * Set the action after login (QuickAccount, Facebook...etc.)
	 */
	public void SetActionAfterLogin(ActionAfterLogin action)
	{
		_actionAfterLogin = action;
	}

	/**
	 * Returns the cached field, which SetAccountID alone updates. GetAccountID reads Prefs and may
	 * fall back to SystemSetting, so use it when the stored value is wanted.
	 */
	public String AccountID() { return _accountID; }
	
	public String PlayerID() { return _playerID; }
	
	public String DeviceID() { return _deviceID; }
	
	public String GetGameID(){  return _gameid;   }
	
	public String GetServiceURL() { return NetworkDefine.URL_MARS_SERVICE; }
	
	/**
	 * Check is first time create account
	 */
	public boolean IsNewAccount()
	{
		// Reads Prefs on every call and overwrites the cached field. A missing value reads as "",
		// and only the exact string "1" counts as a new account.
		_isNewAccount = Prefs.Instance().GetValue(CommonDefine.PREFS_ISNEWACCOUNT, "");
		return _isNewAccount.equals("1");
	}
	
	/**
	 * Set new Acc flag
	 */
	public void SetIsNewAccount(String _isNewAcc)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_ISNEWACCOUNT, _isNewAcc);
	}
	
	/**
	 * Check has Mars info for login
	 */
	public boolean HasInfoForLogin()
	{
		boolean flag = false;
		
		// Both account and player IDs must be non-empty in Prefs. For example, an account ID with
		// an empty player ID fails this test and falls to the SystemSetting check.
		if((!Prefs.Instance().GetValue(CommonDefine.PREFS_ACCOUNTID, "").equals("")) && (!Prefs.Instance().GetValue(CommonDefine.PREFS_PLAYERID, "").equals(""))) 
			flag = true;
		else if(CheckUseSysAccount())
			flag = true;
		
		return flag;
	}
	
	public void SetIsUJLoginUI(boolean bValue)
	{
		_isUJLoginUI = bValue;
	}
	
	public boolean IsLoginUI()
	{
		return _isUJLoginUI;
	}
	
	/**
	 * Save UJUID
	 */
	public void SetUJUID(String uid)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_PRIBEVAN_UID, uid);
	}
	
	/**
	 * Get UJUID
	 */
	public String GetUJUID()
	{
		String uJUID = Prefs.Instance().GetValue(CommonDefine.PREFS_PRIBEVAN_UID, "");
		
		// Falls back to the decrypted SystemSetting UID only when Prefs has none, the system copy
		// may be used, and that copy is not empty; otherwise the Prefs value, possibly "", is
		// returned.
		if(uJUID.equals("") && CheckUseSysAccount() && !(GetSysUJUID().equals("")))
			return GetSysUJUID();
		
		return uJUID;
	}
	
	/**
	 * Fill default data
	 */
	public void DefaultDataConverter()
	{
		/** -1 fill empty */
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_ACCOUNTID, "").equals("-1"))
			Prefs.Instance().SetValue(CommonDefine.PREFS_ACCOUNTID, "");
		
		// The stored string "-1" is treated as an empty value: each such Prefs key is rewritten to
		// "" so the getters' empty checks apply to it.
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_DEVICEID, "").equals("-1"))
			Prefs.Instance().SetValue(CommonDefine.PREFS_DEVICEID, "");
		
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_PLAYERID, "").equals("-1"))
			Prefs.Instance().SetValue(CommonDefine.PREFS_PLAYERID, "");
		
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_PRIBEVAN_UID, "").equals("-1"))
			Prefs.Instance().SetValue(CommonDefine.PREFS_PRIBEVAN_UID, "");
		
		
		// The SystemSetting keys get the same treatment for the literal text "null", which is
		// replaced with "" so later empty checks and decrypt skips work.
		if(SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_ACC).equals("null"))
			SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_ACC, "");
		
		if(SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_DID).equals("null"))
			SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_DID, "");
		
		if(SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_PID).equals("null"))
			SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_PID, "");
		
		if(SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_UJ_UID).equals("null"))
			SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_UJ_UID, "");
	}
	
	/**
	 * Clear olds Mars data
	 */
	public void ClearOldMarsInfo()
	{
		// Writes "" to each key instead of removing it, so later GetValue calls return "" through
		// their defaults. SystemSetting, the session and the passkey are left alone. After this,
		// with USE_SYSTEM_DATA on and a complete SystemSetting copy, the getters return the system
		// IDs because the Prefs player ID is now empty.
		Prefs.Instance().SetValue(CommonDefine.PREFS_ACCOUNTID, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_PLAYERID, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_DEVICEID, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_MOBILEMAIL_ACCOUNT, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_ONCLICKPASSWORD, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_BINDPLATFORM, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_ISNEWACCOUNT, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_FLAGS, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_LOGINED_MARS_URL, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_FACEBOOK_UID, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_PRIBEVAN_UID, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_LOCAL_NOTIFICATION_HISTORY, "");
		Prefs.Instance().SetValue(CommonDefine.PREFS_ALL_HOST_INFO, "");
	}
	
	/**
	 * Clear Mars data for login
	 */
	public void ClearMarsInfoForLogin()
	{
		// Clears the Prefs keys, signs out of Facebook, then empties the session, passkey and
		// token, and blanks the SystemSetting copies so CheckUseSysAccount cannot bring the old
		// IDs back.
		ClearOldMarsInfo();
		
		Prefs.Instance().ClearMarsPrefs();
		FacebookPlatform.LogOut();				//Logout Facebook
		FacebookPrefs.Instance().ClearFacebookPrefs();
		Nickname = "";
		GetIsBindResult 	 = null;
		GetIsBindPlatform 	 = null;
		
		UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
		
		_session = "";
		_passKey = "";
		_accessToken = null;
		
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_ACC, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_DID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_PID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_UJ_UID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_MAIL_ACCOUNT, "");
		
		// Set on the singleton, not on this, so the reset lands where GetLoginState reads it.
		Instance().CurrentLoginState = LoginState.NOT_LOGIN;
	}
	
	/**
	 * Uses the broader ClearPrefs and FacebookPrefs.ClearPrefs and does not reset
	 * CurrentLoginState. GetLoginState still reports NOT_LOGIN afterwards because the session and
	 * passkey are emptied.
	 */
	public void ClearInfoForLogin()
	{
		Prefs.Instance().ClearPrefs();
		FacebookPlatform.LogOut();				//Logout Facebook
		FacebookPrefs.Instance().ClearPrefs();
		Nickname = "";
		GetIsBindResult 	 = null;
		GetIsBindPlatform 	 = null;
		
		UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
		
		_session = "";
		_passKey = "";
		_accessToken = null;
		
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_ACC, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_DID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_PID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_UJ_UID, "");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_MAIL_ACCOUNT, "");
	}
	
	/**
	 * Request user rule status
	 */
	public int ReuqestUserRuleStatus(int reqMode)
	{
		// Stays 0 if TransmitCmd throws, since the exception is logged and swallowed; the caller
		// receives 0 as the handle in that case.
		int handleID=0;
		try
		{
			UjLog.LogDebug("ReuqestUserRuleStatus");
			
			// Command 40 carries the request mode as a decimal string, for example mode 0 becomes
			// "0".
			handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 40, 
																		new String[]{ Integer.toString(reqMode) });
		}
		catch(Exception ex)
		{
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}

		return handleID;
	}
	
	/**
	 * Request login with hashed account ID
	 */
	public void LoginByHashAccountId()
	{
		// Sends nothing when no stored login info exists; callers such as LoginByOneClick check
		// first and pick another path.
		if(HasInfoForLogin())
		{
			UjLog.LogInfo("LoginByHashAccountId");
			
			// Argument order is device ID, account ID, player ID, password version. GetDeviceID
			// may create and store a new UUID as a side effect on a fresh install.
			_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 1, 
																								 new String[]{	GetDeviceID(), 
																								               GetAccountID(),
																								               GetPlayerID(),
																										       GetPasswordVersion()});
			/** Copy login info into SystemSettings if it has none */
			if(!HasSysSettingsLoginInfo())
			{	
				// Copies the Prefs identity into SystemSetting only when the system copy lacks an
				// account or player ID. Each setter encrypts its value, and the UID is copied only
				// when one exists.
				SetSysDeviceID(GetDeviceID());
				SetSysAccount(GetAccountID());
				SetSysPlayerID(GetPlayerID());
				SetSysPasswordVersion(GetPasswordVersion());
				
				if(!GetUJUID().equals(""))
					SetSysPribevanUID(GetUJUID());
			}
		}
	}
	
	/**
	 * Login by one click (Guest)
	 */
	public void LoginByOneClick()
	{
		try
		{
			// With stored IDs this becomes the hashed-ID login. Otherwise it sends guest command 2
			// with the device ID and the literal "0".
			if(HasInfoForLogin())
			{
				LoginByHashAccountId();
			}
			else
			{
				UjLog.LogInfo("LoginByOnClick");

				_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 2, 
																									 new String[]{ GetDeviceID(), 
																									               "0"});
			}
		}
		catch(Exception ex)
		{
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
	}

	
	public void LoginByOneClickV2()
	{
		LoginByOneClickV2(0);
	}
	
	public void LoginByOneClickV2(int mode)
	{
		/** Not using user rule, and directly request login */
		if(!UjTools.IsAskUserRuleEnabled())
		{
			// When asking for user rules is disabled, the guest login goes straight out. Otherwise
			// only the rule-status request (command 40) is sent, and no login command leaves this
			// method.
			InnerLoginByOneClick();
			return;
		}
		try
		{
			UjLog.LogDebug("LoginByOneClickV2");
			
			// Receives 0 if the request failed, because ReuqestUserRuleStatus catches its own
			// exceptions.
			_handleID = ReuqestUserRuleStatus(mode);
		}
		catch(Exception ex)
		{
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
	}
	
	/**
	 * Request login by one click (Guest)
	 */
	public void InnerLoginByOneClick()
	{
		try
		{
			if(HasInfoForLogin())
			{
				LoginByHashAccountId();
			}
			else
			{
				UjLog.LogInfo("InnerLoginByOneClick");

				// Same branching as LoginByOneClick, but the guest path uses command 3 instead of
				// 2.
				_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 3, 
																									 new String[]{ GetDeviceID(), 
																									               "0"});
			}
		}
		catch(Exception ex)
		{
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
	}
	
	public int GetRequestMode() {return _sns_request_mode; }
	
	public void SetRequestMode(int mode){ _sns_request_mode = mode; }
	
	public int GetBindMode() {return _sns_bind_mode; }
	
	public void SetBindMode(int mode) { _sns_bind_mode = mode; }
	
	/**
	 * Request login by SNS platform
	 */
	public boolean LoginBySNS(int platform, boolean isSwitchAccount)
	{
		// Forwards to the singleton with null params, so platform logins started here receive no
		// extra arguments.
		return Instance().LoginBySNS(platform, isSwitchAccount, null);
	}

	/**
	 * Request login by SNS platform
	 */
	public boolean LoginBySNS(int platform, boolean isSwitchAccount, Object[] params)
	{
		UjLog.LogInfo("LoginBySns " + platform +" ," + isSwitchAccount);
		
		// Mode 0 is recorded even when the hashed-ID branch runs, so a later RequestDispatcherSns
		// call would still treat a platform callback as a login.
		_sns_request_mode = 0;

		// Asking to switch accounts forces the platform login even when stored IDs exist. The
		// method returns true on both paths.
		if(HasInfoForLogin() && !isSwitchAccount)
		{
			LoginByHashAccountId();
		}
		else	
			PlatformMgr.Instance().Get(platform).Login(params);

		
		return true;
	}
	
	/**
	 * Handle MessageEvent request bind or login
	 */
	public void RequestDispatcherSns(int platform, String bindingKey)
	{
		// Mode 0 sends command 8 through RequestHashedAccountIdBySnsV2, and mode 1 sends bind
		// command 7 with the stored bind mode. Any other mode, such as -1 after an earlier
		// dispatch, sends nothing. The reset to -1 afterwards means a repeated callback is
		// ignored.
		if(GetRequestMode() == 0)
		{
			UjLog.LogInfo("[Sns] Request Login");
			Instance().RequestHashedAccountIdBySnsV2(platform, bindingKey);
		}	
		else if(GetRequestMode() == 1)
		{
			UjLog.LogInfo("[Sns] Request Bind");
			Instance().RequestBindPlatform(platform, GetBindMode(), bindingKey);
		}
		
		_sns_request_mode = -1;
	}
	
	/**
	 * Request bind platform
	 */
	public void RequestBindPlatform(int platform, int mode, String bindingKey)
	{
		// Command 7 arguments are device ID, platform number, bind mode and the platform's binding
		// key, in that order.
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 7, 
																							 new String[]{ GetDeviceID(), 
																					                       Integer.toString(platform), 
																					                       Integer.toString(mode), 
																					                       bindingKey});
	}
	
	/**
	 * Request to bind a platform (Facebook, Google...etc.)
	 */
	public boolean BindBySNS(int platform, int mode)
	{
		UjLog.LogInfo("BindBySns " + platform +" ," + mode);
		
		_sns_request_mode = 1;
		
		// Only modes 0 to 2 are copied. Any other value keeps the previous _sns_bind_mode, which
		// RequestDispatcherSns then sends; for example, mode 5 after an earlier bind with mode 2
		// dispatches 2.
		switch(mode)
		{
		case 0:	_sns_bind_mode = 0; break;
		case 1:	_sns_bind_mode = 1; break;
		case 2: _sns_bind_mode = 2; break;
		default: UjLog.LogInfo("Bind Never be here!"); break;
		}
		
		// The three-argument overload repeats the same mode handling and then starts the platform
		// login with null params.
		return BindBySNS(platform, mode, null);
	}
	
	/**
	 * Request to bind a platform (Facebook, Google...etc.)
	 */
	public boolean BindBySNS(int platform, int mode, String[] params)
	{
		UjLog.LogInfo("BindBySns " + platform +" ," + mode);
		
		_sns_request_mode = 1;
		
		switch(mode)
		{
		case 0:	_sns_bind_mode = 0; break;
		case 1:	_sns_bind_mode = 1; break;
		case 2: _sns_bind_mode = 2; break;
		default: UjLog.LogInfo("Bind Never be here!"); break;
		}
		
		// Returns the platform's own Login result, unlike LoginBySNS, which returns true on both
		// of its paths.
		return PlatformMgr.Instance().Get(platform).Login(params);
	}
	
	/**
	 * Request to login mars with SNS platform (Facebook, Google...etc.)
	 */
	public void RequestHashedAccountIdBySns(int platform, String bindingKey)
	{
		UjLog.LogInfo("RequestHashedAccountIdBySns");
		// Command 5 is the older login-by-platform request. RequestDispatcherSns uses the V2
		// command 8 below, which takes the same three arguments.
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 5, new String[]{ GetDeviceID(), Integer.toString(platform), bindingKey});
	}
	
	/**
	 * Request to login mars with SNS platform (Facebook, Google...etc.) v2
	 */
	public void RequestHashedAccountIdBySnsV2(int platform, String bindingKey)
	{
		UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 8, new String[]{ GetDeviceID(), Integer.toString(platform), bindingKey});
	}
	
	public void RequestHashedAccountIdByPlayerId(String playerID)
	{
		
		// Command 4 carries only the player ID, and its handle is not kept in _handleID.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 4, new String[]{ playerID});
	}
	
	public void LoginByUsername()
	{
		// Sends platform number 0 with the stored player ID as the binding key, through command 5.
		Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
	}
	
	/**
	 * Login by account and password
	 */
	public void LoginByPlayerIDWithPassword(String playerID, String Password)
	{
		// Both format checks run before anything is stored; a failure shows a toast and sends no
		// request.
		if(!UjTools.CheckPlayerIdFormat(playerID))
		{
			UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
			return;
		}
		
		if(!UjTools.CheckPasswordFormat(Password))
		{
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
		// Kept so SetOnClickPassword can save this password when it is later called with an empty
		// one.
		InputPassword = Password;
		// Platform 13 with the switch flag forced on, so stored IDs never short-cut this login to
		// the hashed-ID path.
		Instance().LoginBySNS(13, true, new String[] {playerID, Password});
	}
	
	/**
	 * Get mobileMail account from prefs
	 */
	public String GetMobileMailAccount()
	{
		String tempString = Prefs.Instance().GetValue(CommonDefine.PREFS_MOBILEMAIL_ACCOUNT, "");
		
		// Prefs wins when it holds a value. The decrypted SystemSetting account is used only when
		// Prefs is empty, and it is not gated by CheckUseSysAccount.
		if(tempString.equals("") && !GetSysMobileMailAccount().equals(""))
			tempString = GetSysMobileMailAccount();
		
		return tempString;
	}
	
	/**
	 * Set MobileMail account into prefs
	 */
	public void SetMobileMailAccount(String acc)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_MOBILEMAIL_ACCOUNT, acc);
	}
	
	/**
	 * Get SystemSettings MobileMail account
	 */
	public String GetSysMobileMailAccount()
	{
		String tempString = SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_MAIL_ACCOUNT);
		// An empty stored value is returned as "" without calling Decrypt.
		if(!tempString.equals(""))
			tempString = QuHash.Decrypt(tempString, "MARS");
		
		return tempString;
	}
	
	/**
	 * Set MobileMail account into SystemSettings
	 */
	public void SetSysMobileMailAccount(String account)
	{
		String encryptString = QuHash.Encrypt(account, "MARS");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_MAIL_ACCOUNT, encryptString);
	}
	
	/**
	 * Set account ID into prefs
	 */
	public void SetAccountID(String accid)
	{
		// Updates the field and Prefs only. SystemSetting receives the ID only when
		// LoginByHashAccountId finds the system copy incomplete.
		_accountID = accid;
		Prefs.Instance().SetValue(CommonDefine.PREFS_ACCOUNTID, accid);
	}
	
	/**
	 * Set player ID into prefs
	 */
	public void SetPlayerID(String playerid)
	{
		_playerID = playerid;
		Prefs.Instance().SetValue(CommonDefine.PREFS_PLAYERID, playerid);
	}
	
	/**
	 * Get account ID
	 */
	public String GetAccountID()
	{
		//Default using Mars prefs
		String accID = Prefs.Instance().GetValue(CommonDefine.PREFS_ACCOUNTID, "");
		
		//Using SystemSettings if prefs has no data
		if(accID.equals("") && CheckUseSysAccount())
			accID = GetSysAccount();
		
		return accID;
	}
	
	/**
	 * Get player ID
	 */
	public String GetPlayerID()
	{
		String playID = Prefs.Instance().GetValue(CommonDefine.PREFS_PLAYERID, "");
		
		if(playID.equals("") && CheckUseSysAccount())
			playID = GetSysPlayerID();
		
		return playID;
	}
	
	/**
	 * Set device ID into prefs
	 */
	public void  SetDeviceID(String deviceID)
	{
		_deviceID = deviceID;
		Prefs.Instance().SetValue(CommonDefine.PREFS_DEVICEID, deviceID);
	}
	
	/**
	 * Get device ID
	 */
	public String GetDeviceID()
	{
		// Step 1: when Prefs has no device ID and a usable SystemSetting ID exists, that ID is
		// returned without caching it in Prefs or the field, even if _needNewID is set. Step 2: an
		// empty Prefs value or _needNewID makes a random UUID. Step 3: the Prefs value is read
		// into the field. On a fresh install with no system copy, the UUID is saved to Prefs and,
		// encrypted, to SystemSetting, and later calls return that same ID.
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_DEVICEID, "").equals("") && CheckUseSysAccount() && !GetSySDeviceID().equals(""))
			return GetSySDeviceID();
		
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_DEVICEID, "").equals("") || _needNewID)
		{
			UUID uuid = UUID.randomUUID();
			UjLog.LogInfo("Create DeviceID : " + uuid.toString());
			
			//A requested new ID is returned once without being stored
			if(_needNewID == true)
			{
				_needNewID = false;
				return uuid.toString();
			}
			
			Prefs.Instance().SetValue(CommonDefine.PREFS_DEVICEID, uuid.toString());
			SetSysDeviceID(uuid.toString());
		}
		// Reads back from Prefs rather than reusing the UUID, so the field always holds what Prefs
		// returns.
		_deviceID = Prefs.Instance().GetValue(CommonDefine.PREFS_DEVICEID, "");
		UjLog.LogInfo("DeviceID : " + _deviceID);
		
		return _deviceID;
	}
	
	/**
	 * Set account password
	 */
	public void SetOnClickPassword(String password)
	{
		// Three cases. With no InputPassword and an empty argument, "" is stored. With
		// InputPassword set and an empty argument, InputPassword is used and then cleared.
		// Otherwise the argument is used and InputPassword is left as is. Non-empty passwords are
		// encrypted with the current player ID as key; for example, "abc" with player "P1" is
		// stored as Encrypt("abc", "P1"), so the player ID must be set before this call.
		if(InputPassword == null &&(password == null || password.trim().length() == 0))
		{
			_password = "";
			Prefs.Instance().SetValue(CommonDefine.PREFS_ONCLICKPASSWORD, _password); 
		}
		else if(InputPassword != null &&(password == null || password.trim().length() == 0))
		{
			_password = InputPassword;
			InputPassword =null;
			Prefs.Instance().SetValue(CommonDefine.PREFS_ONCLICKPASSWORD, QuHash.Encrypt(_password, GetPlayerID())); 
		}
		else
		{
			_password = password;
			Prefs.Instance().SetValue(CommonDefine.PREFS_ONCLICKPASSWORD, QuHash.Encrypt(_password, GetPlayerID())); 
		}
	}
	
	/**
	 * Get account password
	 */
	public String GetOneClickPassword()
	{
		// Returns "" when no player ID is known or nothing is stored. Otherwise it decrypts with
		// the current player ID, so a changed player ID gives a different key than the one used to
		// store the password.
		if(GetPlayerID() == null || GetPlayerID().equals(""))
			return "";
		
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_ONCLICKPASSWORD, "").equals(""))
			return Prefs.Instance().GetValue(CommonDefine.PREFS_ONCLICKPASSWORD, "");
		
		return QuHash.Decrypt(Prefs.Instance().GetValue(CommonDefine.PREFS_ONCLICKPASSWORD, ""), GetPlayerID());
	}
	
	/**
	 * Set session for Mars login
	 */
	public void SetLoginSession(String session) {  _session = session; }
	
	/**
	 * Get session for Mars login
	 */
	public String GetLoginSession() { return _session; }
	
	/**
	 * Get PassKey (JSONArray format)
	 */
	public JSONArray GetPassKey_JsonArray()
	{
		// Wraps the single passkey in a one-element array; an empty passkey still gives an array
		// holding one empty string.
		JSONArray passKeys = new JSONArray(); 
		passKeys.put(GetPassKey());
		
		return passKeys;
	}
	
	/**
	 * Get PassKey 
	 */
	public String GetPassKey()
	{
		return _passKey;
	}
	
	/**
	 * Set PassKey
	 */
	public void  SetPassKey(String passkey)
	{
		_passKey = passkey;
	}
	
	/**
	 * Get AccessToken
	 */
	public String GetAccessToken() 
	{
		return _accessToken; 
	}
	
	/**
	 * Set AccessToken
	 */
	public void  SetAccessToken(String accessToken)
	{
		_accessToken = accessToken;
	}
	
	/**
	 * Request session sending to GameServer for confirming
	 */
	public static void SendSessionToGameServer()
	{
		// Sends the token on GameAgent command 1, then sets it to "" rather than null, so a later
		// GetAccessToken returns "".
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 1, new String[]{Instance().GetAccessToken()});
		Instance().SetAccessToken("");
	}
	
	/**
	 * Clear AccessToken
	 */
	public void ClearAccessToken() { _accessToken = null; }
	
	/**
	 * Request login with a binded MobileMail MobileMail account
	 */
	public void LoginByMobileMailAccount(String account, String password)
	{
		// Platform 19 with account and password as params; switching is forced so stored IDs are
		// ignored.
		LoginBySNS(19, true, new Object[] {account, password});
	}
	
	/**
	 * Request create a MobileMail account
	 */
	public void CreateMobileMailAccount(String account, String password)
	{
		// Commands 102, 103 and 104 all send the device ID first, followed by the mail account and
		// password fields.
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent,
                                       102,
                                       new String[] {	Instance().GetDeviceID(), 
        		                                        account,  
        		                                        password });
	}
	
	/**
	 * Request change a MobileMail account password
	 */
	public void ModifyMobileMailAccountPassword(String account, String oldPassword, String newPassword)
	{
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent,
                                      103,
                                      new String[] {	Instance().GetDeviceID(), 
                                                        account, 
                                                        oldPassword,
                                                        newPassword });
	}
	
	/**
	 * Request forget current MobileMail account password
	 */
	public void ForgotMobileMailAccountPassword(String mail)
	{
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent,
                                      104, 
                                      new String[] {Instance().GetDeviceID(), mail});
	}
	
	/**
	 * Request modify Mars account password
	 */
	public void ModifyMarsPassword(String oldPassword, String newPassword, String vCode)
	{
		// Needs a non-empty session and passkey; otherwise it shows a "login first" toast and
		// sends nothing. Command 14 does not include the device ID.
		if(GetLoginSession()!= null && !GetLoginSession().equals("") && GetPassKey()!= null && !GetPassKey().equals(""))
			NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent,
                                          14, 
                                          new String[] {	 oldPassword, newPassword,  vCode });
		else
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
	}
	
	/**
	 * Request login Facebook
	 */
	public void LoginByFacebook()
	{
		Instance().LoginByFacebook(false);
	}
	
	public void LoginByFacebook(boolean isSwitchAccount)
	{
		// Default permission list is only "public_profile"; the no-argument and permission-only
		// overloads pass false for switching.
		Instance().LoginByFacebook(new String[]{"public_profile"}, isSwitchAccount);
	}
	
	/**
	 * Request login Facebook
	 */
	public void LoginByFacebook(String[] fb_permission)
	{
		Instance().LoginByFacebook(fb_permission, false);
	}
	
	public void LoginByFacebook(String[] fb_permission, boolean isSwitchAccount)
	{
		// Every Facebook login overload ends here as platform 1, going through LoginBySNS and its
		// stored-ID shortcut.
		Instance().LoginBySNS(1, isSwitchAccount, fb_permission);			//Type 1 is Facebook
	}
	
	/**
	 * Request bind Facebook
	 */
	public void BindByFacebook()
	{
		Instance().BindByFacebook(false);
	}
	
	/**
	 * Request bind Facebook
	 */
	public void BindByFacebook(boolean isSwitchAccount)
	{
		// The switch flag is accepted but not passed on, and the bind mode sent is always 0.
		Instance().BindByFacebook(new String[]{"public_profile"}, isSwitchAccount);
	}
	
	/**
	 * Request bindFacebook
	 */
	public void BindByFacebook(String[] fb_permission, boolean isSwitchAccount)
	{
		Instance().BindBySNS(1, 0, fb_permission);		   //Type 1 is Facebook
	}
	
	public void LoginByPribevanFacebook()
	{
		Instance().LoginByPribevanFacebook(false);
	}
	
	public void LoginByPribevanFacebook(boolean isSwitchAccount)
	{
		Instance().LoginByPribevanFacebook(new String[]{"public_profile"}, isSwitchAccount);
	}
	
	/**
	 * Request login Facebook
	 */
	public void LoginByPribevanFacebook(String[] fb_permission)
	{
		Instance().LoginByPribevanFacebook(fb_permission, false);
	}
	
	public void LoginByPribevanFacebook(String[] fb_permission, boolean isSwitchAccount)
	{
		// MarsDefine.USE_PRIBEVAN_FACEBOOK chooses platform 16 or the plain Facebook platform 1;
		// the bind overloads below use the same choice.
		if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
			Instance().LoginBySNS(16, isSwitchAccount, fb_permission);			//Type 16 is Pribevan Facebook
		else
			Instance().LoginBySNS(1, isSwitchAccount, fb_permission);			//Type 1 is Facebook
	}
	
	/**
	 * Request bind Facebook
	 */
	public void BindByPribevanFacebook()
	{
		Instance().BindByPribevanFacebook(false);
	}
	
	/**
	 * Request bind Facebook
	 */
	public void BindByPribevanFacebook(boolean isSwitchAccount)
	{
		Instance().BindByPribevanFacebook(new String[]{"public_profile"}, isSwitchAccount);
	}
	
	/**
	 * Request bindFacebook
	 */
	public void BindByPribevanFacebook(String[] fb_permission, boolean isSwitchAccount)
	{
		if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
			Instance().BindBySNS(16, 0, fb_permission);		   //Type 16 is Pribevan Facebook
		else
			Instance().BindBySNS(1, 0, fb_permission);		   //Type 1 is Facebook
	}
	
	/**
	 * Set Facebook user ID into prefs
	 */
	public void SetFacebookUID(String UID)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_FACEBOOK_UID, UID);
	}
	
	/**
	 * Get facebook user ID
	 */
	public String GetFacebookUID()
	{
		return Prefs.Instance().GetValue(CommonDefine.PREFS_FACEBOOK_UID, "");
	}

	/**
	 * Rquest to set nickname
	 */
	public void SetNickname(String playerID, String nickname)
	{
		// Command 16 sends only the nickname; the playerID parameter is not included in the
		// request.
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.MarsAgent,
				                      16,
				                      new String[]{ nickname });
	}
	
	/**
	 * Rquest to get nickname
	 */
	public void GetNickname(String playerID)
	{
		// GameAgent commands 5 and 6 each send just the player ID.
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.GameAgent,
				                      5,
				                      new String[] { playerID });
	}
	
	/**
	 * Rquest if is bind platform
	 */
	public void GetIsBind(String playerID)
	{
		NetMgr.Instance().TransmitCmd( NetworkDefine.AgentID.GameAgent,
				                      6,
				                      new String[] { playerID });
	}
	
	
	public void SetServiceURL(String serviceURL)
	{
		// Overwrites the shared static URL and re-registers MarsAgent with it, so later MarsAgent
		// commands go to the new address and GetServiceURL returns it.
		NetworkDefine.URL_MARS_SERVICE = serviceURL;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
	}
	
	/**
	 * Rquest to set voice download url
	 */
	public void SetDSSDownloadURL(String dssUrl)
	{
		// The voice and image setters below follow the same pattern: store the static URL, then
		// re-register that agent with it.
		NetworkDefine.URL_VOICE_DOWNLOAD_API = dssUrl;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
	}
	
	/**
	 * Get voice download url
	 */
	public String GetDSSDownloadURL()
	{
		return NetworkDefine.URL_VOICE_DOWNLOAD_API;
	}
	
	/**
	 * Rquest to set voice upload url
	 */
	public void SetDSSUploadURL(String dssUrl)
	{
		NetworkDefine.URL_VOICE_UPLOAD_API = dssUrl;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, dssUrl);
	}
	
	/**
	 * Rquest to set personal image upload url
	 */
	public void SetImagePersonalUploadURL(String url)
	{
		NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API = url;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, url);
	}
	
	/**
	 * Rquest to set message image upload url
	 */
	public void SetImageMessageUploadURL(String messageUrl)
	{
		NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API = messageUrl;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, messageUrl);
	}
	
	/**
	 * Return switch flags
	 */
	public int  GetSwitchFlags()
	{
		// Returns MarsDefine.SwitchController when no flags have been stored.
		return Prefs.Instance().GetValue(CommonDefine.PREFS_FLAGS, MarsDefine.SwitchController);
	}
	
	/**
	 * Set switch flags
	 */
	public void SetSwitchFlags(int flag)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_FLAGS, flag);
	}
	
	/**
	 * Clear the nickname flag
	 */
	public void RequestSetNickname()
	{
		RequestSetNickname(true);
	}
	
	/**
	 * Set nickname Flag
	 * @param isSet - true: clear the flag, false: set the flag
	 */
	public void RequestSetNickname(boolean isSet)
	{
		// XOR flips the nickname bit only when it is not already in the wanted state, so repeated
		// calls are harmless. For example, with a flag value of 4 and current flags 6, isSet true
		// gives 6 ^ 4 = 2, and a second call leaves 2.
		int currentFlag = GetSwitchFlags();
		if(isSet)
		{
			if(( MarsDefine.FLAG_SET_NICKNAME & currentFlag) == MarsDefine.FLAG_SET_NICKNAME)
				SetSwitchFlags(currentFlag ^ MarsDefine.FLAG_SET_NICKNAME);
		}
		else
		{
			if(( MarsDefine.FLAG_SET_NICKNAME & currentFlag) != MarsDefine.FLAG_SET_NICKNAME)
				SetSwitchFlags(currentFlag ^ MarsDefine.FLAG_SET_NICKNAME);
		}
	}
	
	/**
	 * Check need to send nickname to game server
	 */
	public void CheckRequestSetNickname(String playerID, String nickname)
	{
		int currentFlag = GetSwitchFlags();
		// Sends the nickname only while the bit is clear. RequestSetNickname() clears it and so
		// makes the next check send again; RequestSetNickname(false) sets it and stops further
		// sends.
		if(( MarsDefine.FLAG_SET_NICKNAME & currentFlag) != MarsDefine.FLAG_SET_NICKNAME)
		{
			UjLog.LogInfo("Nickname Need To Send");
			SetNickname(playerID, nickname);
		}
	}
	
	/**
	 * Set Logined Mars service URL (domain)
	 */
	public void SetLoginedMarsUrl(String url)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_LOGINED_MARS_URL, url);
	}
	
	/**
	 * If Logined Mars service URL (domain) is same as current
	 */
	public boolean CheckMatchLoginedMarsUrl(String url)
	{
		String setting = Prefs.Instance().GetValue(CommonDefine.PREFS_LOGINED_MARS_URL, "");
		// Exact, case-sensitive comparison; when nothing is stored, only an empty url matches.
		return url.equals(setting);
	}
	
	
	/**
	 * Set SystemSettings account ID
	 */
	public void SetSysAccount(String accid)
	{
		// Each SetSys setter for IDs encrypts with the same fixed key that the matching GetSys
		// getter decrypts with; bind platform and password version are stored without encryption.
		String encryptString = QuHash.Encrypt(accid, "MARS");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_ACC, encryptString);
	}
	
	/**
	 * Set SystemSettings player ID
	 */
	public void  SetSysPlayerID(String playerid)
	{
		String encryptString = QuHash.Encrypt(playerid, "MARS");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_PID, encryptString);
	}
	
	/**
	 * Set SystemSettings device ID
	 */
	public void  SetSysDeviceID(String deviceid)
	{
		String encryptString = QuHash.Encrypt(deviceid, "MARS");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_DID, encryptString);
	}
	
	/**
	 * Set SystemSettings UJUID
	 */
	public void  SetSysPribevanUID(String pribevanUid)
	{
		String encryptString = QuHash.Encrypt(pribevanUid, "MARS");
		SystemSetting.Instance().SetValue(CommonDefine.SYS_SETTINGS_UJ_UID, encryptString);
	}
	
	/**
	 * Get accID from SystemSettings
	 */
	public String GetSysAccount()
	{
		String tempString = SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_ACC);
		// An empty stored value skips Decrypt and comes back as "".
		if(!tempString.equals(""))
			tempString = QuHash.Decrypt(tempString, "MARS");
		
		return tempString;
	}
	
	/**
	 * Get playerID from SystemSettings
	 */
	public String GetSysPlayerID()
	{
		String tempString = SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_PID);
		if(!tempString.equals(""))
			tempString = QuHash.Decrypt(tempString, "MARS");
		
		return tempString;
	}
	
	/**
	 * Get deviceID from SystemSettings
	 */
	public String GetSySDeviceID()
	{
		String tempString = SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_DID);
		if(!tempString.equals(""))
			tempString = QuHash.Decrypt(tempString, "MARS");
		
		return tempString;
	}
	
	/**
	 * Get UJUID from SystemSettings
	 */
	public String GetSysUJUID()
	{
		String tempString = SystemSetting.Instance().GetValue(CommonDefine.SYS_SETTINGS_UJ_UID);
		if(!tempString.equals(""))
			tempString = QuHash.Decrypt(tempString, "MARS");
		
		return tempString;
	}
	
	
	/**
	 * Check has login info from SystemSettings
	 */
	public boolean HasSysSettingsLoginInfo()
	{
		// Both the account and player IDs in SystemSetting must be non-empty; the device ID is not
		// checked.
		if(GetSysAccount().equals("") || GetSysPlayerID().equals("") )
			return false;

		return true;
	}
	
	/**
	 * Check whether SystemSettings login info should be used
	 * @return true if SystemSettings data is used
	 */
	public boolean CheckUseSysAccount()
	{
		// All three checks must pass. For example, with Prefs player "A" and SystemSetting player
		// "B" this returns false, so the getters never mix IDs from two different players.
		if(!MarsDefine.USE_SYSTEM_DATA)
			return false;
		
		if(!HasSysSettingsLoginInfo())
			return false;
		
		//prefs must be empty or hold the same player as SystemSettings
		if(Prefs.Instance().GetValue(CommonDefine.PREFS_PLAYERID, "").equals("") || 
		  (Prefs.Instance().GetValue(CommonDefine.PREFS_PLAYERID, "").equals(GetSysPlayerID())))
			return true;
		
		return false;
	}
	
	/**
	 * Bind any platform flag
	 * @return true if has platform be bind
	 */
	public boolean IsBindAnyPlatform()
	{
		// True when the bind platform from Prefs, or from the SystemSetting fallback, is any
		// non-empty string.
		return (!GetBindPlatform().equals("")?true:false);
	}
	
	/**
	 * Set Bind platform info into prefs
	 */
	public void SetBindPlatform(String platform)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_BINDPLATFORM, platform);
	}
	
	/**
	 * Get Bind platform info
	 */
	public String GetBindPlatform()
	{
		//Default using Mars prefs
		String bindPlatform = Prefs.Instance().GetValue(CommonDefine.PREFS_BINDPLATFORM, "");
		
		//Using SystemSettings if prefs has no data
		if(bindPlatform.equals("") && CheckUseSysAccount())
			bindPlatform = GetSysBindPlatform();
		
		return bindPlatform;
	}
	
	/**
	 * Set Bind platform info into SystemSettings
	 */
	public void SetSysBindPlatform(String platform)
	{
		// Stored without encryption, unlike the ID setters above.
		SystemSetting.Instance().SetValue(CommonDefine.SYS_BINDPLATFORM, platform);
	}
	
	/**
	 * Get Bind platform info from SystemSettings
	 */
	public String GetSysBindPlatform()
	{
		return SystemSetting.Instance().GetValue(CommonDefine.SYS_BINDPLATFORM);
	}
	
	/**
	 * Set mars password version into prefs
	 */
	public void SetPasswordVersion(String version)
	{
		Prefs.Instance().SetValue(CommonDefine.PREFS_MARS_PASSWORD_VER, version);
	}
	
	/**
	 * Get mars password version
	 */
	public String GetPasswordVersion()
	{
		// "1" is the default, and the fallback is taken whenever the value equals "1", stored or
		// defaulted. For example, with nothing in Prefs and a usable system copy holding "2", this
		// returns "2".
		String passwordVersion = Prefs.Instance().GetValue(CommonDefine.PREFS_MARS_PASSWORD_VER, "1");
		
		if(passwordVersion.equals("1") && CheckUseSysAccount() && !GetSysPasswordVersion().equals(""))
			passwordVersion = GetSysPasswordVersion();
		
		return passwordVersion;
	}
	
	/**
	 * Set mars password version into SystemSettings
	 */
	public void SetSysPasswordVersion(String version)
	{
		// Stored without encryption; LoginByHashAccountId copies it only when the system IDs are
		// missing.
		SystemSetting.Instance().SetValue(CommonDefine.SYS_MARS_PASSWORD_VER, version);
	}
	
	/**
	 * Get mars password version from SystemSettings
	 */
	public String GetSysPasswordVersion()
	{
		return SystemSetting.Instance().GetValue(CommonDefine.SYS_MARS_PASSWORD_VER);
	}

	/**
	 * Get current login state
	 */
	public LoginState GetLoginState()
	{
		// Both session and passkey must be non-empty, checked on the singleton; only then is
		// CurrentLoginState reported.
		if( Instance().GetLoginSession() == null  || Instance().GetLoginSession().equals("") 
		|| Instance().GetPassKey() == null        || Instance().GetPassKey().equals(""))
			return  LoginState.NOT_LOGIN;
		else
			return CurrentLoginState;
	}
}
