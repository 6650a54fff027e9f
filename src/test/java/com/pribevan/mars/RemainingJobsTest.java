package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.assetsonly.base.BGReceiver;
import com.galtenor.assetsonly.base.BaseService;
import com.galtenor.assetsonly.base.Prefs2;
import com.galtenor.assetsonly.util.Switches;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.SwitchUILanguage;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceStandIn;

/** The remaining public jobs of issue 10, each run from MainActivity on the service stand-in. */
public class RemainingJobsTest extends ProgramTestBase
{
	/**
	 * Idles first so that replies already queued on the main looper log before the clear and not
	 * after it, where they would match the next step's checks. Toasts are reset together with the
	 * log, so toasted sees only new ones.
	 */
	private static void clearLogs()
	{
		idle();
		ShadowLog.clear();
		ShadowToast.reset();
	}

	/**
	 * Both markers must be in the same log line, so an entry text that turns up in some unrelated
	 * line does not count as a delivery to the game.
	 */
	private static boolean gameGot(String entryText)
	{
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null
				&& l.msg.contains("doMsgProcessDelegateAdditionalProtocol") && l.msg.contains(entryText));
	}

	@Test
	public void additionalProtocolsReachTheGameAndErrorsTakeTheErrorPath()
	{
		// The mars reply is checked only for its entries, each a JSON pair keyed by its index; no
		// reply number is expected from it.
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"m1", "m2"});
		waitFor("mars reply", () -> gameGot("\"0\":\"m1\"") && gameGot("\"1\":\"m2\""));
		// For the game and API agents the reply field is expected to be one above the command
		// sent: 600 gives 601, and 700 gives 701.
		MarsPlatform.AdditionalGameProtocol(600, new String[]{"g1"});
		waitFor("game reply", () -> gameGot("\"0\":\"g1\"") && gameGot("\"reply\":\"601\""));
		MarsPlatform.AdditionalApiProtocol(700, new String[]{"a1"});
		waitFor("api reply", () -> gameGot("\"0\":\"a1\"") && gameGot("\"reply\":\"701\""));
		// The three earlier calls did log deliveries, so clearing here is what lets the
		// assertFalse below speak for the error call alone.
		clearLogs();
		// An entry list of error and 23 is expected to come back as error 23. It should be logged
		// with that code and never delivered as an additional protocol, and it should toast the
		// PlayerIdInvalid text.
		MarsPlatform.AdditionalApiProtocol(700, new String[]{"error", "23"});
		waitFor("error message", () -> logged("doMsgProcessDelegateError : [23]"));
		assertFalse(logged("doMsgProcessDelegateAdditionalProtocol"));
		assertTrue(toasted(str("PlayerIdInvalid")));
	}

	@Test
	public void gameServerGetsSessionTradeDataNicknameAndBindState()
	{
		try
		{
			// Set before login so that the game server holds Hero, and blanked later so that
			// reading it back proves the value came from the service.
			LoginMgr.Nickname = "Hero";
			String playerId = loginAsGuest();
			LoginMgr.SendSessionToGameServer();
			waitFor("session checked", () -> logged("SendSession to game server success"));
			// The same session is sent a second time; having been accepted once, it is expected to
			// fail now.
			LoginMgr.SendSessionToGameServer();
			waitFor("used token refused", () -> logged("SendSession to game server fail"));
			MarsPlatform.WebBillingTest_SendTradeData();
			waitFor("trade data", () -> logged("SendTradeData to game server success"));
			LoginMgr.Nickname = "";
			LoginMgr.Instance().GetNickname(playerId);
			waitFor("nickname", () -> LoginMgr.Nickname.equals("Hero"));
			LoginMgr.Instance().GetIsBind(playerId);
			// Waiting for non-null treats the filling of this field as the arrival of the reply. A
			// fresh guest is then expected to be unbound in both fields, with the value "0".
			waitFor("bind state", () -> LoginMgr.Instance().GetIsBindResult != null);
			assertEquals("0", LoginMgr.Instance().GetIsBindResult);
			assertEquals("0", LoginMgr.Instance().GetIsBindPlatform);
		}
		finally
		{
			// Nickname is a static String, and the base class's singleton reset leaves it alone;
			// without this line it would carry into later tests.
			LoginMgr.Nickname = "";
		}
	}

	@Test
	public void systemSettingsKeepTheLoginAfterPreferencesAreCleared() throws Exception
	{
		// Set before login and before the preferences are wiped, to show that system settings are
		// not kept in the default preferences.
		MarsPlatform.SetValue_SystemSetting("GameKey", "v1");
		assertEquals("v1", MarsPlatform.GetValue_SystemSetting("GameKey"));
		String playerId = loginAsGuest();
		// Wiping the default preferences, destroying the activity and nulling the singletons
		// imitates a restart in which only external storage survives.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		controller.pause().stop().destroy();
		resetSingletons();
		try
		{
			// With system data off, the restarted program must find no login info and an empty
			// player id, yet the system setting must still read v1.
			MarsPlatform.UseSystemData(false);
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			PointAtService(service);
			clearLogs();
			assertEquals("v1", MarsPlatform.GetValue_SystemSetting("GameKey"));
			assertFalse(LoginMgr.Instance().HasInfoForLogin());
			assertEquals("", LoginMgr.Instance().GetPlayerID());
		}
		finally
		{
			// Restores the static default for later tests. The asserts after it show that turning
			// system data back on brings the mirrored player id back without another restart.
			MarsPlatform.UseSystemData(true);
		}
		assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
		LoginMgr.Instance().LoginByHashAccountId();
		waitFor("login again", () -> logged("Login by Hashed Acount Success"));
	}

	@Test
	public void settingsFileHoldingAnotherClassIsNotReadBack() throws Exception
	{
		MarsPlatform.SetValue_SystemSetting("GameKey", "v1");
		// The settings live in a directory on external storage named by the text of
		// MarsDefine.VERSION before its first dot, and the test expects exactly one file there.
		File[] files = new File(android.os.Environment.getExternalStorageDirectory(), MarsDefine.VERSION.substring(0, MarsDefine.VERSION.indexOf('.'))).listFiles();
		assertEquals(1, files.length);
		// The file is overwritten with a serialized ArrayList that holds the same key and value,
		// so only the class of the stored object differs.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(files[0])))
		{
			out.writeObject(new ArrayList<String>(Arrays.asList("GameKey", "v1")));
		}
		// Nulling both _instance fields forces the next read to load the settings from the file
		// again instead of from memory.
		for (Class<?> c : new Class<?>[]{SystemSetting.class, SystemDataManager.class})
		{
			Field instance = c.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The foreign object must read as empty, and the store must still accept and return a new
		// value afterwards.
		assertEquals("", MarsPlatform.GetValue_SystemSetting("GameKey"));
		MarsPlatform.SetValue_SystemSetting("GameKey", "v2");
		assertEquals("v2", MarsPlatform.GetValue_SystemSetting("GameKey"));
	}

	@Test
	public void sdkLanguageChangesFrameTextsAndTermsUrls()
	{
		// With the terms times set to the current second, clicking guest login is expected to open
		// the terms frame 115 before the success frame.
		service.setTermsTimes(System.currentTimeMillis() / 1000, 0);
		// Read before the language is switched, so it holds the title to compare against at the
		// end.
		String english = str("readmetitle_agreement");
		// After language 41 the asserts expect a different title text and the TW terms and privacy
		// URLs.
		UjTools.SetSDKLanguage(41);
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_oc");
		waitFor("terms frame", () -> isOpen(115));
		assertEquals("服務條款", ((TextView) view(115, "readmeasktitle")).getText().toString());
		assertEquals(str("UserRuleTW"), shadowOf((WebView) view(115, "webview")).getLastLoadedUrl());
		MarsPlatform.OpenPrivacyPanel();
		idle();
		assertEquals(str("PrivacyPolicyTW"), shadowOf((WebView) view(120, "webview")).getLastLoadedUrl());
		UjTools.SetSDKLanguage(10);
		// After switching back, the terms panel is opened again, and its title and URL must match
		// the values read at the start and the EN terms URL.
		ViewMgr.Instance().SendMessageToViewMgr(0, null);
		idle();
		MarsPlatform.OpenReadmePanel(-1, true, false);
		idle();
		assertEquals(english, ((TextView) view(115, "readmeasktitle")).getText().toString());
		assertEquals(str("UserRuleEN"), shadowOf((WebView) view(115, "webview")).getLastLoadedUrl());
	}

	@Test
	public void hkCompanySkinsTheLoginFrames()
	{
		waitFor("login main frame", () -> isOpen(109));
		ImageView logo = (ImageView) view(109, "logo");
		// The resource company stays tw. The hk skin is applied directly with LanguageSwitcher on
		// each frame's root layout, and the uj_logo drawable shows that it took effect.
		assertEquals("tw", UjTools.GetSDKCompany());
		assertFalse(drawnFrom(logo.getDrawable(), "uj_logo"));
		SwitchUILanguage.Instance().LanguageSwitcher((FrameLayout) view(109, "login_main"), "hk", "login_main");
		assertTrue(drawnFrom(logo.getDrawable(), "uj_logo"));
		assertTrue(drawnFrom(view(109, "btn_login_oc").getBackground(), "up_btn_login_oc"));
		assertTrue(drawnFrom(view(109, "btn_login_uj").getBackground(), "up_btn_login_email"));
		// Each pair is a frame id and the name of its root FrameLayout, which is also the layout
		// name passed to LanguageSwitcher.
		Object[][] frames = {{111, "login_quick"}, {110, "login_success"}, {112, "login_bind_facebook"}, {113, "login_clearinfo_alert"},
				{114, "login_input"}, {116, "login_change_account"}, {119, "login_input_quick_modifypassword"}};
		for (Object[] f : frames)
		{
			int id = (Integer) f[0];
			// view can find a layout only in an open frame, so each frame is switched to and
			// waited for first.
			ViewMgr.Instance().SwitchFrame(id);
			waitFor("frame " + id, () -> isOpen(id));
			SwitchUILanguage.Instance().LanguageSwitcher((FrameLayout) view(id, (String) f[1]), "hk", (String) f[1]);
			assertTrue(f[1].toString(), drawnFrom(((ImageView) view(id, "logo")).getDrawable(), "uj_logo"));
		}
	}

	/**
	 * Drawables carry no name, so this compares the resource id the shadow recorded when the
	 * drawable was created; a null drawable never matches.
	 */
	private static boolean drawnFrom(android.graphics.drawable.Drawable d, String name)
	{
		return d != null && shadowOf(d).getCreatedFromResId() == UjTools.GetResourceId("drawable", name);
	}

	@Test
	public void networkFaultsReachTheGameAndLogsReachTheService()
	{
		waitFor("login main frame", () -> isOpen(109));
		ServiceStandIn gone = ServiceStandIn.start(0);
		gone.stop();
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.MarsAgent, gone.url("/mars"));
		clearLogs();
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"x"});
		waitFor("unreachable", () -> logged("[doMsgProcessDelegateNetError] Code = -100 ,couldn't connect to host."));
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ApiAgent, service.url("/missing"));
		MarsPlatform.AdditionalApiProtocol(700, new String[]{"x"});
		waitFor("http error", () -> logged("Network error , code : 404"));
		assertTrue(toasted(str("ResErrorCode") + "404"));
		PointAtService(service);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network info, the request is expected to fail with code -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"x"});
		waitFor("no network", () -> logged("Network not found , code : -1, 999"));
		shadowOf(cm).setActiveNetworkInfo(network);
		UjLog.LogErr("boss fight crashed", true);
		waitFor("log sent", () -> service.sentLogs().stream().anyMatch(l -> l.optString("l2s_log").equals("boss fight crashed")));
	}

	@Test
	public void eachServiceErrorCodeGivesItsToastAndMessage()
	{
		waitFor("login main frame", () -> isOpen(109));
		// Each row pairs a service error code with the string resource name of the toast it should
		// give; a null name means no toast at all.
		String[][] errors = {{"23", "PlayerIdInvalid"}, {"24", "PlayerIdFormError"}, {"22", "PlayerIdNotFound"},
				{"12", "SessionTimeOut"}, {"20", "ServerInMaintain"}, {"28", "RedisAuthError"}, {"30", "VersionNotMatch"},
				{"19", "IllegalPasskey"}, {"21", null}, {"99", "UnResolvedError"}};
		for (String[] e : errors)
		{
			clearLogs();
			service.forceError(Integer.parseInt(e[0]));
			MarsPlatform.AdditionalMarsProtocol(500, new String[]{"x"});
			waitFor("error " + e[0], () -> logged("doMsgProcessDelegateError : [" + e[0] + "]"));
			idle();
			// idle above lets any toast for this code appear before the count is taken.
			if (e[1] == null) assertEquals(e[0], 0, ShadowToast.shownToastCount());
			else assertTrue(e[0], toasted(str(e[1])));
		}
		// The last row's toast is still the latest one, and for 99 it is expected to be the
		// UnResolvedError text with the code appended.
		assertTrue(toasted(str("UnResolvedError") + "99"));
		// Each row holds a status, a sub-status and a resource name. Only 41004 puts its
		// sub-status into the logged error, as the message built below shows.
		String[][] statuses = {{"41001", "0", "AccountIdFormError"}, {"41002", "0", "AccountIdCountError"},
				{"41003", "0", "AccountIdInvalid"}, {"41004", "1", "AccountInvalid"}, {"41004", "2", "AccountPasswordError"},
				{"41004", "3", "AccountBlocked"}, {"41004", "4", "ParamError"}, {"41004", "5", "CommunityAuthFail"},
				{"71001", "0", "PasswordFormatError"}, {"71002", "0", "PasswordNotMatch"}, {"71003", "0", "PasswordIsEmpty"},
				{"71004", "0", "AccountInvalid"}, {"36001", "0", "ParamError"}, {"36002", "0", "ParamError"},
				{"36003", "0", "AlreadyBind"}, {"36007", "0", "AlreadyBindOther"}, {"36004", "0", "BindFail"},
				{"36005", "0", "BindFail"}, {"36006", "0", "BindFail"}, {"41005", "0", "UnknowError"}, {"12345", "0", null}};
		for (String[] s : statuses)
		{
			clearLogs();
			service.forceStatus(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, "nobody,pw");
			// For example, the row 41004 and 2 expects "doMsgProcessDelegateError : [41004, 2]",
			// while 71001 and 0 expects "[71001]".
			String message = s[0].equals("41004") ? "[41004, " + s[1] + "]" : "[" + s[0] + "]";
			waitFor("status " + s[0], () -> logged("doMsgProcessDelegateError : " + message));
			idle();
			if (s[2] == null) assertEquals(s[0], 0, ShadowToast.shownToastCount());
			else assertTrue(s[0] + "/" + s[1], toasted(str(s[2])));
		}
	}

	@Test
	public void passwordChangedElsewhereSendsOnlyItsMessageAndReopensLogin() throws Exception
	{
		String playerId = loginAsGuest();
		MarsPlatform.ModifyMarsPassword(service.passwordOf(playerId), "newpass12", "newpass12");
		waitFor("password changed", () -> logged("doMsgProcessPasswordModified"));
		// Waiting for every request before clearing keeps a late reply from the change out of the
		// next step's log.
		waitForRequests();
		clearLogs();
		service.forceError(32);
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"x"});
		// While the game is logged in, code 32 is expected to send only its own message to the
		// game, with no error delivery and no alert.
		waitFor("password modified", () -> logged("doMsgProcessPasswordHadBeenModified : [32]"));
		assertFalse(logged("doMsgProcessDelegateError"));
		assertFalse(alertShowing());
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("login frames", () -> isOpen(111) || isOpen(109));
		waitForRequests();
		clearLogs();
		service.forceError(32);
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"x"});
		// Once the login frames are open, the same code instead raises an alert, and its message
		// to the game is held back until the alert is answered.
		waitFor("alert", () -> alertShowing());
		assertFalse(logged("doMsgProcessPasswordHadBeenModified"));
		answerAlert(true);
		// Confirming is expected to lead to the re-login frame 114, with the account field filled
		// with the guest's player id.
		waitFor("re-login frame", () -> isOpen(114));
		assertTrue(logged("doMsgProcessPasswordHadBeenModified : [32]"));
		assertFalse(logged("doMsgProcessDelegateError"));
		assertEquals(playerId, ((TextView) view(114, "acc_input")).getText().toString());
	}

	@Test
	public void backgroundReceiverStartsTheServiceOnceAndObeysItsSwitches()
	{
		Application app = RuntimeEnvironment.getApplication();
		// An explicit broadcast to the receiver is expected to start BaseService with from set to
		// 2 and the original intent carried in the intent extra.
		Intent ping = new Intent("com.example.PING").setClass(app, BGReceiver.class);
		app.sendBroadcast(ping);
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("from", 0));
		assertEquals("com.example.PING", ((Intent) started.getParcelableExtra("intent")).getAction());
		// Two connectivity broadcasts two seconds apart must not start the service within that
		// time. Two seconds later exactly one start is expected.
		Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).peekNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).peekNextStartedService());
		try
		{
			// With Switches.disabled set, a ping must start nothing. finally puts the static flag
			// back, since the base class's reset does not clear it.
			Switches.disabled = true;
			app.sendBroadcast(ping);
			idle();
			assertNull(shadowOf(app).peekNextStartedService());
		}
		finally
		{
			Switches.disabled = false;
		}
		// Setting USE_LEBIAN to false in Prefs2's preferences must also keep the receiver from
		// starting the service.
		app.getSharedPreferences(Prefs2.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("USE_LEBIAN", false).commit();
		app.sendBroadcast(ping);
		idle();
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
