/*
 * Runs login flows from MainActivity beyond the first guest login: storage permission, returning
 * guest, player id and password, password change, changing account, web pages, error replies,
 * exit, illegal session and pass key rotation. relaunch destroys the activity and builds a new one
 * with reset singletons, as after a restart, and can also wipe stored login data or refuse
 * storage. Results are read from open frames, toasts, alert dialogs, log lines and LoginMgr state.
 * Most waits count a log marker before an action and wait for that count to grow, so lines from
 * earlier logins are ignored.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The login jobs of issue 4 beyond the start and the first guest login, each run from MainActivity
 * on the service stand-in.
 */
public class LoginJobsTest extends ProgramTestBase
{
	/** Starts MainActivity again as after a restart; a new device has no stored login, and storage may be refused. */
	private void relaunch(boolean newDevice, boolean grant) throws Exception
	{
		// Pending requests finish first, so none from the old activity arrives after the
		// singletons are reset.
		waitForRequests();
		controller.pause().stop().destroy();
		resetSingletons();
		if (newDevice)
		{
			// A new device loses the default shared preferences and everything under external
			// storage, so no stored login survives.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
			deleteTree(Environment.getExternalStorageDirectory());
		}
		if (!grant)
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// PointAtService follows setup so that it applies to the state the new activity created.
		PointAtService(service);
		idle();
	}

	/** Frame 114 from 109: the player id and password typed and sent. */
	private void typeLogin(String playerId, String password)
	{
		type(114, "acc_input", playerId);
		type(114, "pwd_input", password);
		click(114, "btn_login");
	}

	@Test
	public void withoutStoragePermissionTheNeedPermissionDialogComesFirst() throws Exception
	{
		relaunch(true, false);
		// With storage refused on a new device, the needpermission dialog comes up and frame 109
		// stays closed until storage is granted.
		assertEquals(str("needpermission"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(isOpen(109));
		answerAlert(true);
		PermissionManager.PermissionActivity ask = startNext(PermissionManager.PermissionActivity.class);
		// Storage is granted on the shadow before the result is delivered, and the result repeats
		// the permissions actually requested, with a grant for each of the two.
		grantStorage();
		String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
		ask.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		waitFor("login main frame", () -> isOpen(109));
	}

	@Test
	public void returningGuestOpensQuickFrameAndStartGameLogsInByHashedId() throws Exception
	{
		String playerId = loginAsGuest();
		relaunch(false, true);
		waitFor("quick frame", () -> isOpen(111));
		assertEquals(playerId, ((TextView) view(111, "acc_value_text")).getText().toString());
		// The trailing space keeps cmd = 1 from also matching longer command numbers such as 10.
		long hashedLogins = count("NetMgr send cmd = 1 ");
		long before = count("doMsgProcessDelegateSuccess :");
		click(111, "btn_startgame");
		waitFor("login success", () -> count("doMsgProcessDelegateSuccess :") > before);
		assertTrue(count("NetMgr send cmd = 1 ") > hashedLogins);
		assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void playerIdAndPasswordLogIn() throws Exception
	{
		String playerId = loginAsGuest();
		String password = service.passwordOf(playerId);
		relaunch(true, true);
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_pwd");
		waitFor("input frame", () -> isOpen(114));
		long sent = count("NetMgr send cmd");
		// A two-character id fails the account format check in the frame: the toast appears and
		// the send count stays the same.
		typeLogin("ab", password);
		waitFor("wrong format toast", () -> toasted(str("MailAPI_WrongAccountFormat")));
		assertEquals(sent, count("NetMgr send cmd"));
		typeLogin(playerId, "wrong123");
		waitFor("password error toast", () -> toasted(str("AccountPasswordError")));
		waitFor("error message", () -> logged("doMsgProcessDelegateError : [41004, 2]"));
		long before = count("doMsgProcessDelegateSuccess :");
		typeLogin(playerId, password);
		waitFor("login success", () -> count("doMsgProcessDelegateSuccess :") > before);
		assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void quickAccountPasswordChangesAndTheNewOneLogsIn() throws Exception
	{
		String playerId = loginAsGuest();
		String oldPassword = service.passwordOf(playerId);
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("quick frame", () -> isOpen(111));
		click(111, "btn_modifypwd_quick");
		waitFor("modify password frame", () -> isOpen(119));
		// Frame 119 shows the current password, which must equal the one the service holds.
		assertEquals(oldPassword, ((TextView) view(119, "pwd_value")).getText().toString());
		type(119, "new_pass_input", "newpass1");
		// A mismatched confirmation is caught before sending; the retry with matching fields
		// changes the password.
		type(119, "confirm_input", "newpass2");
		click(119, "uj_btn_send_confirm");
		waitFor("confirm error toast", () -> toasted(str("PasswordConfirmError")));
		type(119, "confirm_input", "newpass1");
		click(119, "uj_btn_send_confirm");
		waitFor("modified toast", () -> toasted(str("PasswordModifySuccess")));
		waitFor("modified message", () -> logged("doMsgProcessPasswordModified : [0, newpass1]"));
		// The reply that carries the new password must not appear in the log in its JSON form.
		assertFalse("reply with the password logged", logged("\"password\":\"newpass1\""));
		// Relaunching as a new device drops the stored login, so only the player id and the new
		// password can log in.
		relaunch(true, true);
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_pwd");
		waitFor("input frame", () -> isOpen(114));
		long before = count("doMsgProcessDelegateSuccess :");
		typeLogin(playerId, "newpass1");
		waitFor("login success", () -> count("doMsgProcessDelegateSuccess :") > before);
		assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void changeAccountBackReturnsAndNewGuestReplacesTheAccount()
	{
		String playerId = loginAsGuest();
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("quick frame", () -> isOpen(111));
		click(111, "btn_change_acc");
		waitFor("change account frame", () -> isOpen(116));
		click(116, "btn_back");
		waitFor("quick frame again", () -> isOpen(111));
		click(111, "btn_change_acc");
		waitFor("change account frame", () -> isOpen(116));
		click(116, "btn_new_quick_login");
		// A new guest login first asks through the ClearLoginInfoMessage dialog; confirming it
		// creates a different player id, which frame 110 shows.
		assertEquals(str("ClearLoginInfoMessage"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerAlert(true);
		waitFor("success frame", () -> isOpen(110));
		String newId = ((TextView) view(110, "acc_value_text")).getText().toString();
		assertNotEquals(playerId, newId);
		assertEquals(newId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void termsPrivacyAndUrlPagesLoad()
	{
		waitFor("login main frame", () -> isOpen(109));
		String page = service.url("/web/notice");
		// expected[i] is the URL that frame 120 must load for opens[i]: the terms and privacy
		// resource strings, then the page passed to OpenURL.
		String[] expected = {str("UserRuleEN"), str("PrivacyPolicyEN"), page};
		Runnable[] opens = {MarsPlatform::OpenReadmePanel, MarsPlatform::OpenPrivacyPanel, () -> MarsPlatform.OpenURL(page)};
		for (int i = 0; i < opens.length; i++)
		{
			opens[i].run();
			waitFor("url frame", () -> isOpen(120));
			assertEquals(expected[i], shadowOf((WebView) view(120, "webview")).getLastLoadedUrl());
			click(120, "close");
			assertFalse(isOpen(120));
		}
		// The three-argument OpenReadmePanel opens frame 115 instead of 120, with the same terms
		// URL.
		MarsPlatform.OpenReadmePanel(109, false, false);
		waitFor("terms frame with close only", () -> isOpen(115));
		assertEquals(str("UserRuleEN"), shadowOf((WebView) view(115, "webview")).getLastLoadedUrl());
	}

	@Test
	public void snsRepliesStartTheAccountLoginOnlyOnSuccess() throws Exception
	{
		String playerId = loginAsGuest();
		waitForRequests();
		// The count is taken here so that the wait below ends only on the login started by
		// LoginByUsername.
		long logins = count("Login by Hashed Acount Success");
		LoginMgr.Instance().LoginByUsername();
		waitFor("login by player id", () -> count("Login by Hashed Acount Success") > logins);
		// Each row is a command, an error code, and a status or null. A null status calls
		// forceError(code); otherwise forceStatus(code, status). Command 5 calls LoginByUsername,
		// any other calls RequestHashedAccountIdBySnsV2. For example, {"5", "41004", "1"} forces
		// status 41004 with 1, logs in by username, waits for an error line starting with 41004,
		// then checks that no command 1 was sent.
		String[][] failures = {{"5", "23", null}, {"5", "41004", "1"}, {"8", "23", null}};
		for (String[] f : failures)
		{
			waitForRequests();
			// The log is cleared once the previous request has settled, so the error wait and the
			// absence check see only this attempt.
			ShadowLog.clear();
			if (f[2] == null) service.forceError(Integer.parseInt(f[1]));
			else service.forceStatus(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			if (f[0].equals("5")) LoginMgr.Instance().LoginByUsername();
			else LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, playerId + "," + service.passwordOf(playerId));
			waitFor("error " + f[1], () -> logged("doMsgProcessDelegateError : [" + f[1]));
			waitForRequests();
			assertFalse("cmd " + f[0] + " error " + f[1], logged("NetMgr send cmd = 1 => "));
		}
		// None of the failed replies changed the player id.
		assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void exitClosesEveryFrameAndTellsTheGame()
	{
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_exit");
		assertFalse(isOpen(109));
		assertNull(ViewMgr.Instance().GetCurrentFrame());
		// Exit closes frame 109 without opening another, leaves no current frame and logs the
		// close for the game.
		assertTrue(logged("doMsgProcessLoginViewClose"));
	}

	@Test
	public void illegalSessionMarksDuplicateAndReopensLogin() throws Exception
	{
		loginAsGuest();
		waitForRequests();
		// With error 17 forced, the additional protocol request fails; the test expects the
		// IllegalSession toast, the DUPLICATE login state and the login panel on frame 111 again.
		service.forceError(17);
		MarsPlatform.AdditionalMarsProtocol(200, new String[]{"x"});
		waitFor("illegal session toast", () -> toasted(str("IllegalSession")));
		assertEquals(LoginMgr.LoginState.DUPLICATE, LoginMgr.Instance().CurrentLoginState);
		waitFor("login panel again", () -> isOpen(111));
	}

	@Test
	public void rotatedPassKeyTravelsWithTheNextRequest() throws Exception
	{
		loginAsGuest();
		waitForRequests();
		// Two requests follow the rotation, each awaited through its reply; lastPassKey must then
		// equal the rotated key, so the key reached the service on a later request.
		String key = service.rotatePassKey();
		MarsPlatform.AdditionalMarsProtocol(200, new String[]{"a"});
		waitFor("first reply", () -> logged("doMsgProcessDelegateAdditionalProtocol : [{\"reply\":\"201\""));
		MarsPlatform.AdditionalMarsProtocol(300, new String[]{"b"});
		waitFor("second reply", () -> logged("doMsgProcessDelegateAdditionalProtocol : [{\"reply\":\"301\""));
		assertEquals(key, service.lastPassKey());
	}
}
