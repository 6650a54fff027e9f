/*
 * Runs the Facebook login, account binding, sharing, friend list, game requests and app events
 * from the start screen, and checks the results through open frames, toasts, log lines and
 * FacebookPlatform state. The SDK starts its Facebook screens from background tasks, so each step
 * waits until a screen has been started and then starts it by hand through next(). Success
 * callbacks are matched by the FB_OK log prefix followed by an API constant and its arguments.
 * Network and installed-app state are set through Robolectric shadows.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.facebook.FacebookGameRequestActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Facebook jobs from the start on the Facebook stand-in: login, bind, sharing, friends, requests, events. */
public class FacebookTest extends ProgramTestBase
{
	/**
	 * Prefix of the log line for a successful Facebook callback; for example FB_OK +
	 * FRIENDLIST_API + "]" matches a callback that carries only the API name.
	 */
	private static final String FB_OK = "[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnSuccess : [";

	@Test
	public void facebookLoginSucceedsAndNextPanelStartsGameAgain()
	{
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_fb");
		loginOnFacebookScreen();
		// Exactly one success is expected at this point; the start-game click below must raise the
		// count to two, which is how the second login is told apart from the first.
		assertEquals(1L, count("doMsgProcessDelegateSuccess : ["));
		assertTrue(logged("Facebook Uid = " + LoginManager.standInUserId));
		assertTrue(logged("NetMgr send cmd = 8"));
		assertTrue(FacebookPlatform.IsBindFacebook());
		MarsPlatform.OpenLoginAccountPanel();
		// With a bound Facebook account, the account panel opens frame 112 rather than the guest
		// frame 111.
		waitFor("bound account frame", () -> isOpen(112));
		click(112, "btn_startgame");
		waitFor("second login", () -> count("doMsgProcessDelegateSuccess : [") == 2);
		assertFalse(isOpen(112));
	}

	@Test
	public void bindFacebookToGuestAccount()
	{
		// loginAsGuest returns the guest player id, which the bind success line carries as its
		// first argument, followed by 1.
		String guest = loginAsGuest();
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("guest account frame", () -> isOpen(111));
		click(111, "btn_fb");
		next(FacebookLoginActivity.class);
		waitFor("bind success", () -> logged("doMsgProcessDelegateBindSuccess : [" + guest + ", 1]"));
		assertTrue(toasted(str("BindSuccess")));
		// The friend-list callback is awaited before counting, so a second bind report would
		// already be in the log and the count of one shows that the bind was reported only once.
		FacebookPlatform.RequestFriendList();
		next(RequestExtendedPermissionActivity.class);
		waitFor("friend list", () -> logged(FB_OK + FacebookPlatform.FRIENDLIST_API + "]"));
		assertEquals("bind reported once", 1L, count("doMsgProcessDelegateBindSuccess : ["));
		click(111, "btn_startgame");
		waitFor("login as bound account", () -> count("doMsgProcessDelegateSuccess : [") == 2);
		assertTrue(FacebookPlatform.IsBindFacebook());
	}

	@Test
	public void bindingFacebookUserBoundElsewhereIsRefused()
	{
		loginWithFacebook();
		// The Facebook user is now bound to one account; clearing the stored login lets a guest
		// account be made, and binding that same Facebook user to it must end in the AlreadyBind
		// toast.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		MarsPlatform.OpenLoginAccountPanel();
		loginAsGuest();
		LoginMgr.Instance().BindByFacebook();
		next(FacebookLoginActivity.class);
		waitFor("already bound", () -> toasted(str("AlreadyBind")));
		assertFalse(FacebookPlatform.IsBindFacebook());
		FacebookPlatform.RequestFriendList();
		next(RequestExtendedPermissionActivity.class);
		waitFor("friend list", () -> logged(FB_OK + FacebookPlatform.FRIENDLIST_API + "]"));
		assertFalse("no bind reported", logged("doMsgProcessDelegateBindSuccess"));
	}

	@Test
	public void shareFriendsAndGameRequestsReachTheirCallbacks()
	{
		loginWithFacebook();
		String user = LoginManager.standInUserId;
		FacebookPlatform.ShareLink("https://example.com/game");
		// Without the Facebook app installed, ShareLink starts the store page of
		// com.facebook.katana; getNextStartedActivity also takes that intent off the queue, so the
		// next() call below waits for the sharer screen and does not see the store page.
		assertEquals("market://details?id=com.facebook.katana", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		facebookAppInstalled();
		FacebookPlatform.ShareLink("https://example.com/game");
		next(FacebookSharerActivity.class);
		// Share callbacks carry the Facebook user id, an underscore and more text, so only that
		// prefix is matched.
		waitFor("link shared", () -> logged(FB_OK + FacebookPlatform.SHARER_API + ", " + user + "_"));
		// A 4 by 4 bitmap compressed to PNG gives SharePhoto real image bytes.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		FacebookPlatform.SharePhoto(png.toByteArray());
		next(FacebookSharePhotoActivity.class);
		waitFor("photo shared", () -> logged(FB_OK + FacebookPlatform.SHAREPHOTO_API + ", " + user + "_"));

		FacebookPlatform.RequestFriendList();
		next(RequestExtendedPermissionActivity.class);
		waitFor("friend list", () -> logged(FB_OK + FacebookPlatform.FRIENDLIST_API + "]") && logged("FriendList ="));

		FacebookPlatform.SendGameRequest("Come and play", "Invite", false);
		next(FacebookGameRequestActivity.class);
		waitFor("request sent", () -> logged(FB_OK + FacebookPlatform.SEND_GAME_REQUEST_API + ", "));
		// The list and delete calls start no Facebook screen, so no next() call comes before their
		// waits; the delete callback echoes the id, here 42.
		FacebookPlatform.GetGameRequestList();
		waitFor("request list", () -> logged(FB_OK + FacebookPlatform.SEND_REQUEST_DATA_API + "]"));
		FacebookPlatform.DeleteGameRequest("42");
		waitFor("request deleted", () -> logged(FB_OK + FacebookPlatform.DELETE_REQUEST_API + ", 42]"));
	}

	@Test
	public void actionsStartedTogetherEachFinish() throws Exception
	{
		loginWithFacebook();
		// Both list requests go out without waiting in between; two callbacks show that neither
		// one replaced the other.
		FacebookPlatform.GetGameRequestList();
		FacebookPlatform.GetGameRequestList();
		Thread.sleep(500);
		waitFor("both request lists", () -> count(FB_OK + FacebookPlatform.SEND_REQUEST_DATA_API + "]") == 2);
	}

	@Test
	public void appEventsAndUserId()
	{
		loginWithFacebook();
		assertEquals(LoginManager.standInUserId, FacebookPlatform.GetGameFBUserID());
		FacebookPlatform.InitAppEventLogger();
		// The value string 4.5 becomes valueToSum 4.5, and the JSON object becomes the parameters,
		// read back as the int 3 for level and the string cave for map.
		FacebookPlatform.LogEvent("level_up", "4.5", "{\"level\":3,\"map\":\"cave\"}");
		AppEventsLogger.Event e = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
		assertEquals("level_up", e.name);
		assertEquals(4.5, e.valueToSum, 0);
		assertEquals(3, e.parameters.getInt("level"));
		assertEquals("cave", e.parameters.getString("map"));
		// An empty value and unparsable parameters: the last logged event is still level_up, so
		// this call is expected to log nothing.
		FacebookPlatform.LogEvent("broken", "", "{level");
		assertEquals("level_up", AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1).name);
	}

	@Test
	public void withoutNetworkFacebookLoginSendsNothing()
	{
		waitFor("login main frame", () -> isOpen(109));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network info leaves the device with no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The send count is taken first; a false return from Login, no started activity after the
		// click, an unchanged send count and no access token together show that nothing went out.
		long sent = count("NetMgr send cmd");
		assertFalse(FacebookPlatform.Instance().Login(new String[]{"public_profile"}));
		click(109, "btn_login_fb");
		idle();
		assertFalse(activityStarted());
		assertEquals(sent, count("NetMgr send cmd"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	private void loginWithFacebook()
	{
		waitFor("login main frame", () -> isOpen(109));
		// Starts the Facebook login through LoginMgr instead of the button.
		LoginMgr.Instance().LoginByFacebook();
		loginOnFacebookScreen();
	}

	private void loginOnFacebookScreen()
	{
		next(FacebookLoginActivity.class);
		// The wait matches any success line, so it would end at once if one had been logged
		// earlier; the tests call this before any other login.
		waitFor("login success", () -> logged("doMsgProcessDelegateSuccess"));
	}

	/** The SDK starts its Facebook screens from a background task: wait for the start, then start it. */
	private void next(Class<? extends android.app.Activity> screen)
	{
		// activityStarted only peeks, so the started intent stays queued for startNext.
		waitFor(screen.getSimpleName(), this::activityStarted);
		startNext(screen);
	}

	private boolean activityStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	private void facebookAppInstalled()
	{
		// A package named com.facebook.katana in the shadow package manager makes the Facebook app
		// count as installed, which turns ShareLink from the store page to the sharer screen.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
