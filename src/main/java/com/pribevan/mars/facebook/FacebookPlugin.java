/*
 * Wraps the Facebook SDK for the game: login, permission checks, link and photo sharing, friend
 * and game-request lists, app-link lookup and app-event logging, all reached through one lazily
 * created shared instance. Share, friend-list, invite and request-list operations each build a
 * FacebookActions set and run it in a FacebookActionsTask. The background step calls
 * RequestExtendedPermission, which sets the shared static FacebookDefine.PermissionRequestState to
 * success at once when the stored game token already holds every permission. Otherwise it logs
 * out, opens RequestExtendedPermissionActivity and leaves the state at STATE_NONE, and the step
 * polls that static until it changes. PostAction then acts on the final state on the UI thread.
 * TokenSwitch loads the SDK application id and a saved token from FacebookPrefs for either the
 * Mars or the game id, and results go back to the caller through MarsMain.SendMessage.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

public class FacebookPlugin {
	/**
	 * Created on the first call to Instance and returned by every later call.
	 */
	private static FacebookPlugin _instance;
	/**
	 * Defaults to true; in this class it is only written by SetDoubleLogin and read by
	 * GetDoubleLogin.
	 */
	private boolean _doubleLogin = true;
	/**
	 * Holds the image bytes last passed to DoSharePhotoWithAPI or DoSharePhotoWithActivity. The
	 * activity path puts no image into its intent bundle, so in this class these bytes are kept
	 * only in this field.
	 */
	public static byte[] SharePhotoData;
	/**
	 * Set by AppLink, either directly from the launching intent or later by the deferred-link
	 * callback. A value the callback stores is in the string AppLink returns only if the callback
	 * has already run by then.
	 */
	private static Uri TargetUrl;
	/**
	 * Stays null until InitAppEventLogger runs; while it is null, every LogEvent overload drops
	 * its event.
	 */
	private AppEventsLogger _eventLogger = null;
	
	/**
	 * Three steps a FacebookActionsTask runs in order: before, off the UI thread, and after.
	 * PostAction runs only after DoBackgroundAction returns, with the permission state that
	 * step ended in.
	 */
	interface FacebookActions {
		public void PreAction();
		public void DoBackgroundAction();
		public void PostAction(int permissionRequestState);
	}
	
	/**
	 * Runs one FacebookActions set: PreAction and PostAction on the UI thread, DoBackgroundAction
	 * on a worker thread. The returned Integer is the permission state the background step ended
	 * in, handed to PostAction.
	 */
	private class FacebookActionsTask extends AsyncTask<Void, Void, Integer > {
		
		/**
		 * The action set this task drives: PreAction in onPreExecute, DoBackgroundAction in
		 * doInBackground, PostAction in onPostExecute.
		 */
		FacebookActions _action;
		
		private FacebookActionsTask(FacebookActions action) {
			super();
			_action = action;
		}
		@Override
		protected void onPreExecute() {
			_action.PreAction();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Background steps run one at a time, so each starts from state 0 without disturbing an
			// earlier task's wait: the wait blocks until the new permission check or activity
			// reports a result.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			_action.DoBackgroundAction();
			return FacebookDefine.PermissionRequestState;
		}

		@Override
		protected void onPostExecute(Integer value) {
			_action.PostAction(value);
		}
		
	}
	
	/**
	 * Lazy creation: the first call constructs the instance, and later calls return that same
	 * object.
	 */
	public static FacebookPlugin Instance(){
		if (_instance == null) {
			_instance = new FacebookPlugin();
		}
		return _instance;
	}
	
	public void SetDoubleLogin(boolean value){
		_doubleLogin = value;
	}
	
	public boolean GetDoubleLogin(){
		return _doubleLogin;
	}
	
	/**
	 * Log out, then log in again with the given permissions.
	 * 
	 * @param permission
	 * @param platform
	 */
	public void ForceLogin(String[] permission, int platform){
		// Copied into finals so that the anonymous FacebookActions below can capture them.
		final String[] permissions = permission;
		final int platformvalue = platform;
		
		FacebookActions logoutaction = new FacebookActions(){
			
			@Override
			public void PreAction() {				
				// Runs on the UI thread before the background step starts, so the SDK's current
				// token is already cleared when TokenSwitch runs.
				FacebookPlugin.Instance().ForceLogOut();
			}

			@Override
			public void DoBackgroundAction() {			
				try {
					// If the saved Mars-side token loads and has not expired, login finishes
					// without UI: the state is set to success and the token is handed to LoginMgr.
					// Otherwise the task logs out and opens FacebookLoginActivity, and the wait
					// below depends on that login flow changing the state.
					if (FacebookPlugin.Instance().TokenSwitch(FacebookDefine.FBAPPID_MARSAGENT)) {
						// Set before the dispatcher call, so the wait loop below ends immediately
						// on this path.
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
						LoginMgr.Instance().RequestDispatcherSns(platformvalue, AccessToken.getCurrentAccessToken().getToken());
					}
					else {
						FacebookPlugin.Instance().ForceLogOut();
						FacebookPlugin.Instance().RequestLoginbyPermission(permissions, platformvalue);
					}
					
					// Busy-waits until some other path sets PermissionRequestState to non-zero;
					// the task reset it to 0 first, so a stale value from an earlier task
					// cannot end this wait early. If nothing ever sets it, this background thread
					// never returns and PostAction never runs.
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
			}

			// Nothing to do here: on the fast path the token already went to LoginMgr in the
			// background step.
			@Override
			public void PostAction(int permissionRequestState) {
				
			}
			
		};
		
		
		new FacebookPlugin.FacebookActionsTask(logoutaction).execute();
	}
	
	/***
	 * Log Out Facebook
	 */
	public void ForceLogOut(){
		// LoginManager.logOut clears the SDK's current access token and profile. Callers use it
		// before opening permission or login activities, and after authorization errors.
		LoginManager.getInstance().logOut();
	}
	
	
	
	/**
	 * Returns silently when there is no network. Otherwise it checks publish permission and then
	 * shares the link, either through FacebookSharerActivity or directly with ShareApi.
	 */
	public void ShareLink(final String appLinkUrl, final boolean allowUserEdit){
		if(!NetMgr.Instance().NetworkDetect()) return;
	        
		FacebookActions action = new FacebookActions(){

			@Override
			public void PreAction() {
				
			}

			@Override
			public void DoBackgroundAction() {
				try {
					//Request extended permission if needed
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{});
					// Ends at once when RequestExtendedPermission set STATE_SUCCESS synchronously;
					// otherwise it polls until other code sets a non-zero state.
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
			}

			@Override
			public void PostAction(int permissionRequestState) {
				// Any state other than success drops the share without sending a message to the
				// caller.
				if (permissionRequestState == FacebookDefine.STATE_SUCCESS) {
					
					// true opens the share dialog activity so the user can edit the post; false
					// posts straight away with ShareApi.
					if(allowUserEdit){
						DoSharerWithActivity(appLinkUrl);
						
					}
					else {
						DoSharerWithAPI(appLinkUrl);
					}
					
				}
			}
			
		};
		new FacebookActionsTask(action).execute();

	}
	

	/**
	 * 
	 * @param imgData
	 * @param allowUserEdit
	 */
	public void SharePhoto(final byte[] imgData, final boolean allowUserEdit){
		// Like ShareLink, it returns silently when there is no network, before any permission work
		// starts.
		if(!NetMgr.Instance().NetworkDetect()) return;
		
		// The editable path needs the native Facebook app package. If it is missing, InstallAPP is
		// called and this share is abandoned, so the caller must call again after the install.
		if(allowUserEdit && !PackageManager.VerificateApp("com.facebook.katana")){
			PackageManager.InstallAPP("com.facebook.katana");
			return;
		}
		
		FacebookActions action = new FacebookActions(){

			@Override
			public void PreAction() {
				
			}

			@Override
			public void DoBackgroundAction() {
				try {
					//Request extended permission if needed
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{});
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
			}

			@Override
			public void PostAction(int permissionRequestState) {
				// Only a successful permission state shares; the chosen path then stores the bytes
				// in SharePhotoData.
				if (permissionRequestState == FacebookDefine.STATE_SUCCESS) {
					
					if(allowUserEdit){
						DoSharePhotoWithActivity(imgData);
						
					}
					else {
						DoSharePhotoWithAPI(imgData);
					}
					
				}
				
			}
			
		};
		
		
		new FacebookActionsTask(action).execute();
	}
	
	
	/**
	 * App Link 
	 * @return
	 */
	public String AppLink(){
		
		// Returns an empty string without network, before TargetUrl is touched, so any earlier
		// value stays as it was.
		if(!NetMgr.Instance().NetworkDetect()) return "";
		
		// Sets the game app id before the lookups, so the deferred app-link fetch is made for that
		// app.
		FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

		try {
			// AppLinks reads the target URL from the app-link data in the launching intent. It
			// returns null when the activity was not opened through an app link, which triggers
			// the deferred fetch below.
			TargetUrl = AppLinks.getTargetUrlFromInboundIntent(MarsMain.Instance().GetContext(), MarsMain.Instance().GetActivity().getIntent());

			if (null == TargetUrl) {
				// Asynchronous lookup. A null result leaves TargetUrl null, so this call still
				// returns an empty string unless the callback has already stored a URI.
				AppLinkData.fetchDeferredAppLinkData(MarsMain.Instance().GetContext(),
						new AppLinkData.CompletionHandler() {
                            @Override
                            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                if (appLinkData == null) {
                                    return;
                                }
                                TargetUrl = appLinkData.getTargetUri();
                                UjLog.LogInfo("App Link Target URL: " + TargetUrl);
                            }
					}
				);
			} else {
				TargetUrl.getQueryParameter("referral");
			}
		} catch (Exception e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		// Returns the URL string, or an empty string when no target was found or an exception was
		// logged.
		return TargetUrl != null ? TargetUrl.toString() : "";
	}

	
	/**
	 * 
	 * @param permission
	 * @param platform
	 */
	public void RequestLoginbyPermission(final String[] permission, final int platform){
		// Posted to the UI thread because startActivity must run there, while ForceLogin calls
		// this from its background thread. The permissions and platform travel as the "permission"
		// and "platform" extras. Any exception is only printed, and PermissionRequestState is not
		// changed here.
		try {
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
				
				public void run(){
					Intent intent;
					intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("permission", permission);
					bundle.putInt("platform", platform);
					intent.putExtras(bundle);
					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 權限驗證
	 * @param type
	 * @param permissions 需要的權限
	 */
	public void RequestExtendedPermission(final int type, final String[] permissions){
		
		// The check starts from whether the game token could be loaded and is still valid, and
		// each listed permission must also be present. Example: for
		// ["public_profile","user_friends"] with a token that holds only public_profile, the check
		// becomes false, so the code logs out and opens the permission activity.
		boolean permissionCheck = TokenSwitch(FacebookDefine.FBAPPID_GAMEAGENT);
		for (String permission : permissions) {
			if(!HasContainPermission(permission, FacebookDefine.FBAPPID_GAMEAGENT))
				permissionCheck = false;
		}
		
		if(permissionCheck){
			// Set synchronously, so a caller's wait loop ends on its first test.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
			// A bind mode other than -1 means a bind is pending. Success sends the bind-success
			// message with the player id and the string "16", then resets the mode to -1 so the
			// message is sent only once.
			if(LoginMgr.Instance().GetBindMode() != -1){
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
						new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(16)});
				LoginMgr.Instance().SetBindMode(-1);
			}
			
		}
		else{
			// Left at STATE_NONE so the caller keeps waiting until the permission activity's flow
			// sets a result.
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			// Logs out before the permission activity opens, so that flow starts without the
			// rejected token.
			ForceLogOut();
			try {

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){

					public void run() {
						Intent intent;
						intent = new Intent(MarsMain.Instance()
								.GetActivity(),
								RequestExtendedPermissionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt(
								"type", type);
						bundle.putStringArray("permission", permissions);
						intent.putExtras(bundle);
						MarsMain.Instance().GetActivity()
								.startActivity(intent);
						
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * 
	 * @param type
	 * @param permissions
	 * @param isLogin
	 */
	public void RequestExtendedPermission(final int type, final String[] permissions, final boolean isLogin){
	
		// Same check as the two-argument overload. On success with isLogin it reports login
		// success instead of handling bind mode, sending the access token, session and pass key
		// from LoginMgr. It then shows a toast and sends message 0 to ViewMgr.
		boolean permissionCheck = TokenSwitch(FacebookDefine.FBAPPID_GAMEAGENT);
		for (String permission : permissions) {
			if(!HasContainPermission(permission, FacebookDefine.FBAPPID_GAMEAGENT))
				permissionCheck = false;
		}
		
		if(permissionCheck){
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
			if(isLogin){
				String accessToken = LoginMgr.Instance().GetAccessToken();				
				String loginSession = LoginMgr.Instance().GetLoginSession();
				String passKey =LoginMgr.Instance().GetPassKey();
			
				MarsMain.Instance().SendMessage(
						OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
						new String[] { accessToken, loginSession, passKey });

				
				UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				ViewMgr.Instance().SendMessageToViewMgr(0, null);
			}
			
			
		}
		else{
			FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			ForceLogOut();
			try {

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){

					public void run() {
						Intent intent;
						intent = new Intent(MarsMain.Instance()
								.GetActivity(),
								RequestExtendedPermissionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt(
								"type", type);
						bundle.putStringArray("permission", permissions);
						// The only difference from the other overload's intent: isLogin goes along
						// as an extra.
						bundle.putBoolean("isLogin", isLogin);
						intent.putExtras(bundle);
						MarsMain.Instance().GetActivity()
								.startActivity(intent);
						
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
		
	
	/**
	 * 回傳是否包含此權限
	 * @param permission
	 * @param type 0=Mars, 1=Game
	 * @return
	 */
	public boolean HasContainPermission(String permission, int type){
		// A missing token makes the result false.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		String accessAppID = "";
		// Type 0 expects the Mars app id only when USE_PRIBEVAN_FACEBOOK is set, otherwise the game
		// id; any other type leaves the expected id empty, so the final check is always false.
		switch (type) {
		case FacebookDefine.FBAPPID_MARSAGENT:
			if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
				accessAppID=FacebookDefine.FACEBOOK_MARS_APP_ID;
			else
				accessAppID=FacebookDefine.FACEBOOK_GAME_APP_ID;
			
			break;
		case FacebookDefine.FBAPPID_GAMEAGENT:
			accessAppID=FacebookDefine.FACEBOOK_GAME_APP_ID;
			break;
		default:
			break;
			
	
		}
		//Token App id not equal expected app id, switch token.
		if(accessToken != null && !accessToken.getApplicationId().equals(accessAppID)) {
			TokenSwitch(type);
			accessToken = AccessToken.getCurrentAccessToken();
		}
		
		// Only logs the missing permission; the return value below is computed either way.
		if(accessToken != null && !accessToken.getPermissions().contains(permission))
			UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission
							+ "] not found in :" + Arrays.toString(accessToken.getPermissions().toArray()));
		
		// True only when a token exists, it grants the permission, and its app id matches the
		// expected one.
		return (accessToken != null && accessToken.getPermissions().contains(permission) && accessToken.getApplicationId().equals(accessAppID));
	}

	/***
	 * Share link through ShareApi
	 * @param appLinkUrl
	 */
	public void DoSharerWithAPI(String appLinkUrl){

		try {
			// Sets the game app id so that ShareApi posts as the game app, using the game token
			// that RequestExtendedPermission left current.
			FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
			Uri contentUrl = Uri.parse(appLinkUrl);
			
			ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(contentUrl).build();

			ShareApi.share(shareLinkContent, new FacebookCallback<Sharer.Result>(){
	
				@Override
				public void onSuccess(Sharer.Result result) {
					UjLog.LogInfo("DoSharerWithAPI onSuccess result: " + result.getPostId());
					// Success, cancel and error each send a message to the Facebook agent, so the
					// caller gets exactly one outcome for each share that reaches ShareApi.
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API,
									result.getPostId() });
					
				}
				@Override
				public void onCancel() {
					UjLog.LogInfo("DoSharerWithAPI onCancel");
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API });
					
				}
				@Override
				public void onError(FacebookException error) {
					UjLog.LogErr(error.getMessage());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API,
									error.getMessage() });
					// An authorization failure also clears the current token; the next permission
					// check then reloads the token through TokenSwitch.
					if (error instanceof FacebookAuthorizationException) {
                        FacebookPlugin.Instance().ForceLogOut();
                    }
					
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
			
			
			
	}
	
	
	/***
	 * 呼叫FacebookSharerActivity分享連結
	 * @param appLinkUrl
	 */
	public void DoSharerWithActivity(final String appLinkUrl){

		// Called from PostAction, which already runs on the UI thread; there runOnUiThread runs
		// the Runnable at once.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
			
			public void run(){
				Intent intent;
				intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("appLinkUrl", appLinkUrl);
				
				intent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * API分享圖片
	 * @param imgData
	 */
	public void DoSharePhotoWithAPI(byte[] imgData){

		try {
			// Null bytes log and return without any SendMessage, so the caller gets no callback
			// for this share.
			if(imgData == null){
				UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
				return;
			}
			
			SharePhotoData = imgData;

			// Decodes the whole array. BitmapFactory returns null when the bytes are not a
			// decodable image.
			Bitmap image = BitmapFactory.decodeByteArray(SharePhotoData, 0, SharePhotoData.length);
			SharePhoto sharePhoto = new SharePhoto.Builder()
					.setBitmap(image)
					.build();
			
			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
			
			ShareApi.share(content, new FacebookCallback<Sharer.Result>(){

				@Override
				public void onSuccess(Sharer.Result result) {
					UjLog.LogInfo("DoSharePhotoWithAPI onSuccess result: " + result.getPostId());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API,
									result.getPostId() });
					
				}

				@Override
				public void onCancel() {
					UjLog.LogInfo("DoSharePhotoWithAPI onCancel");		
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API });
					
				}

				@Override
				public void onError(FacebookException error) {
					UjLog.LogErr(error.getMessage());
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
							FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
							new String[] { FacebookPlatform.SHAREPHOTO_API,
									error.getMessage() });
					if (error instanceof FacebookAuthorizationException) {
                        FacebookPlugin.Instance().ForceLogOut();
                    }
					
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
			
			
			
	}
	
	
	/**
	 * 呼叫FacebookSharePhotoActivity分享圖片
	 * @param imgData
	 */
	public void DoSharePhotoWithActivity(byte[] imgData){
		
		if(imgData == null){
			UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
			return;
		}
				
		// Stored before the activity starts, because the intent below carries no image.
		SharePhotoData = imgData;
		
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
			
			public void run(){
				Intent intent;
				intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
				Bundle bundle = new Bundle();
				
				// The bundle is empty; the activity gets no image data through its extras.
				intent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
			
		});
		

				
	}

	/**
	 * 取得好友名單
	 */
	public void GetFriendLists(){
		// Asks for public_profile and user_friends, then requests the friend list only on success.
		if(!NetMgr.Instance().NetworkDetect()) return;
		
		FacebookActions action = new FacebookActions(){
			
			public void PreAction(){
				
			}
			
			public void DoBackgroundAction(){
				try {
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[] { "public_profile",
							"user_friends" });
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
				
			}
			
			public void PostAction(int permissionRequestState){
				if (permissionRequestState == FacebookDefine.STATE_SUCCESS) {

					//token error return
					if (!HasContainPermission("user_friends", FacebookDefine.FBAPPID_GAMEAGENT)) {
	                    UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
	                    return;
	                }
					FacebookFriendList.RequestFriendList();

				}
			}
			
		};
		
		new FacebookActionsTask(action).execute();
	}
	
	
	/***
	 * Show Facebook friend list and invite them to play this game
	 */
	public void ShowFacebookInviteFriends(final String title, final String message, final boolean repeatInvite){
		if(!NetMgr.Instance().NetworkDetect()) return;
		FacebookActions action = new FacebookActions(){
			
			public void PreAction(){
				
			}
			
			public void DoBackgroundAction(){
				try {
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[] { "public_profile" });
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
				
			}
			
			// Opens the game-request activity whatever state the permission step ended in, passing
			// title, message and repeatInvite as extras.
			public void PostAction(int permissionRequestState){
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
					
					public void run() {
						Intent intent;
						intent = new Intent(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("message", message);
						intent.putExtra("repeatInvite", repeatInvite);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
					
				});
			}
			
		};
		
		new FacebookActionsTask(action).execute();

	}
	
	/**
	 * Get Facebook Game request list
	 */
	public void GetGameRequestList(){
		if(!NetMgr.Instance().NetworkDetect()) return;
		FacebookActions action = new FacebookActions(){
			
			public void PreAction(){
				
			}
			
			public void DoBackgroundAction(){
				try {
					FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[] { "public_profile" });
					while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
						Thread.sleep(10);
					}					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}
				
				
			}
			
			public void PostAction(int permissionRequestState){
				// Only a successful permission state starts the request-list call; any other state
				// ends silently.
				if (permissionRequestState == FacebookDefine.STATE_SUCCESS) {
					FacebookRequestList.GetRequestList();
				}
			}
			
		};
		
		new FacebookActionsTask(action).execute();
		
	}
	
	/**
	 * Token switch to expected Access token.
	 * @param switchTo 0=Mars, 1=Game
	 * @return Switch success
	 */
	boolean TokenSwitch(int switchTo) {
		//Switch Token
		switch (switchTo) {
		case FacebookDefine.FBAPPID_MARSAGENT:
			// Type 0 uses the Mars app and its saved login token only when USE_PRIBEVAN_FACEBOOK is
			// set; otherwise it uses the game app and token, the same as type 1.
			if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
				try {
					// Loads the token saved under FACEBOOK_TOKEN_LOGIN. An exception while reading
					// or setting it makes the switch return false before the final validity test.
					AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, ""));
				} catch (Exception e) {
					UjLog.LogErr("[Facebook Token Switch] Switch to "
							+ FacebookDefine.FACEBOOK_MARS_APP_ID
							+ " got Exception:" + e.getMessage());
					return false;
				}
			}
			else {
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
				try {
					AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, ""));
				} catch (Exception e) {
					UjLog.LogErr("[Facebook Token Switch] Switch to "
							+ FacebookDefine.FACEBOOK_GAME_APP_ID
							+ " got Exception:" + e.getMessage());
					return false;
				}
			}
			break;
			
		case FacebookDefine.FBAPPID_GAMEAGENT:
			// Type 1 always uses the game app id and the token saved under FACEBOOK_TOKEN_GAME.
			FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
			try {
				AccessToken.setCurrentAccessToken(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, ""));
			} catch (Exception e) {
				UjLog.LogErr("[Facebook Token Switch] Switch to "
							+ FacebookDefine.FACEBOOK_GAME_APP_ID
							+ " got Exception:" + e.getMessage());
				return false;
			}
			break;
	
		}
		
		// True only when a current token exists and has not expired. For a switchTo other than 0
		// or 1, nothing is switched, and only the token that is already current is tested.
		if(AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired())
			return false;
		else
			return true;
	}
	
	/**
	 * Initialize AppEvent Logger
	 */
	public void InitAppEventLogger() {
		// Falls back to the older sdkInitialize call when the SDK was not set up automatically,
		// because the logger calls below need an initialized SDK.
		if (!FacebookSdk.isInitialized()) {
			UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
			FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
		}
		// Runs on every call, even when the logger already exists.
		AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
		
		// Created only once; repeated calls keep the first logger.
		if (_eventLogger == null) {
			_eventLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
		}
	}
	
	/**
	 * Log custom event.
	 * @param eventName Name of event
	 * @see com.facebook.appevents.AppEventsConstants
	 */
	public void LogEvent(String eventName) {
		// Dropped silently until InitAppEventLogger has run; the same rule holds for the three
		// overloads below.
		if (_eventLogger != null) {
			_eventLogger.logEvent(eventName);
		}
	}
	
	/**
	 * Log custom event.
	 * @param eventName Name of event
	 * @param valueToSum The value to associate with the event. If your event does not have a value, just call method LogEvent with 1 param(eventName)
	 * @see com.facebook.appevents.AppEventsConstants
	 */
	public void LogEvent(String eventName, double valueToSum) {
		// Logs the event name with a numeric value.
		if (_eventLogger != null) {
			_eventLogger.logEvent(eventName, valueToSum);
		}
	}
	
	/**
	 * Log custom event.
	 * @param eventName Name of event
	 * @param parameter A Bundle of parameters to log with the event
	 * @see com.facebook.appevents.AppEventsConstants
	 */
	public void LogEvent(String eventName, Bundle parameter) {
		// Logs the event name with a parameter bundle.
		if (_eventLogger != null) {
			_eventLogger.logEvent(eventName, parameter);
		}
	}
	
	/**
	 * Log custom event.
	 * @param eventName Name of event
	 * @param valueToSum The value to associate with the event. If your event does not have a value, just call method LogEvent with 2 param(eventName, parameter)
	 * @param parameter A Bundle of parameters to log with the event
	 * @see com.facebook.appevents.AppEventsConstants
	 */
	public void LogEvent(String eventName, double valueToSum, Bundle parameter) {
		// Logs the event name with both a numeric value and a parameter bundle.
		if (_eventLogger != null) {
			_eventLogger.logEvent(eventName, valueToSum, parameter);
		}
	}
}
