/*
 * Runs mail-account flows from the start screen: creating an account, logging in, forgotten
 * password, password change, API errors and the panel openers of PribevanPlatform. Before each
 * test MobileMailPlatform.Callback is replaced by a collector, so each success or error array from
 * the mail API lands in results; reported() searches that list, and its size shows how many
 * requests were sent. Alerts are read through alertText and answered with answerAlert, and game
 * logins are counted through the SUCCESS log marker.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Mail-account jobs from the start: create, log in, forgotten password, change password, the panels. */
public class MailAccountTest extends ProgramTestBase
{
	private static final String MAIL = "player@mail.example";
	/**
	 * Log marker of a game login success; counting it tells the first login apart from later ones.
	 */
	private static final String SUCCESS = "MarsPlatform] doMsgProcessDelegateSuccess";
	/**
	 * JUnit builds a new test instance for each test, so this list starts empty every time.
	 */
	private final List<List<String>> results = new ArrayList<List<String>>();

	@Before
	public void captureMailResults()
	{
		// The static callback is replaced before each test, so results holds only messages from
		// the current test.
		MobileMailPlatform.Callback = new MobileMailPlatform.MessageProcess()
		{
			public void doMobileMailCallbackOnSuccess(String[] m) { results.add(Arrays.asList(m)); }
			public void doMobileMailCallbackOnError(String[] m) { results.add(Arrays.asList(m)); }
		};
	}

	/** Success is {api, code}; an error {api, code, message}. */
	private boolean reported(String api, String code)
	{
		// reported(LOGIN, "3") matches [LOGIN, 3, message] only when the message is not empty, and
		// never matches [LOGIN, 3]; a code of 0 needs exactly two entries.
		return results.stream().anyMatch(r -> r.get(0).equals(api) && r.get(1).equals(code)
				&& r.size() == (code.equals("0") ? 2 : 3) && (r.size() == 2 || !r.get(2).isEmpty()));
	}

	private static String alertText()
	{
		// Only alert dialogs still showing are used, and the reduce keeps the last one, so this is
		// the message of the last open alert, or empty when none is open.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog && d.isShowing())
				.map(d -> ((TextView) d.findViewById(android.R.id.message)).getText().toString()).reduce("", (a, b) -> b);
	}

	/** 109 -> UJ login -> 102 -> create -> 101. */
	private void openCreateFrame()
	{
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_uj");
		waitFor("mail login frame", () -> isOpen(102));
		click(102, "btn_CreateUJAcc");
		waitFor("create frame", () -> isOpen(101));
	}

	private void create(String mail, String password, String confirm)
	{
		type(101, "acc_input", mail);
		type(101, "pwd_input", password);
		type(101, "confirm_input", confirm);
		click(101, "uj_btn_send_confirm");
	}

	/** Creates MAIL and confirms the dialog back to 102. */
	private void createAccount(String password)
	{
		openCreateFrame();
		create(MAIL, password, password);
		waitFor("register dialog", () -> alertText().equals(str("mailgoregist")));
		answerAlert(true);
		waitFor("mail login frame", () -> isOpen(102));
	}

	private void login(String password)
	{
		type(102, "acc_input", MAIL);
		type(102, "pwd_input", password);
		click(102, "btn_login");
	}

	@Test
	public void createMailAccountChecksInputThenRegisters()
	{
		openCreateFrame();
		// An address without @ fails the format check, and mismatched passwords fail the
		// confirmation, both in the frame before any request.
		create("player.mail.example", "abc123", "abc123");
		assertTrue(toasted(str("MailFormatError")));
		create(MAIL, "abc123", "abc124");
		assertTrue(toasted(str("PasswordConfirmError")));
		// The upper-case address passes; results then holds one entry, which shows that the two
		// earlier attempts sent nothing.
		create(MAIL.toUpperCase(), "abc123", "abc123");
		waitFor("created", () -> reported(MobileMailPlatform.CREATE_ACCOUNT, "0"));
		assertEquals("only the good request was sent", 1, results.size());
		assertTrue(toasted(str("mailauthtoast")));
		waitFor("register dialog", () -> alertText().equals(str("mailgoregist")));
		answerAlert(true);
		waitFor("mail login frame", () -> isOpen(102));
	}

	@Test
	public void mailLoginSucceedsStoresAccountAndStartGameLogsInAgain()
	{
		createAccount("abc123");
		login("wrong1");
		waitFor("wrong password", () -> reported(MobileMailPlatform.LOGIN, "3"));
		// A wrong password is refused with code 3 and a message, and no game login follows.
		assertEquals(0L, count(SUCCESS));
		login("abc123");
		waitFor("mail login", () -> reported(MobileMailPlatform.LOGIN, "0"));
		waitFor("login success", () -> logged(SUCCESS));
		// The mail account is stored in LoginMgr, so the account panel opens frame 1121 with it,
		// and start game raises the success count to two.
		assertEquals(MAIL, LoginMgr.Instance().GetMobileMailAccount());
		assertFalse(isOpen(102));
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("bound mail frame", () -> isOpen(1121));
		assertEquals(MAIL, ((TextView) view(1121, "acc_value_text")).getText().toString());
		click(1121, "btn_startgame");
		waitFor("second login", () -> count(SUCCESS) == 2);
	}

	@Test
	public void forgottenPasswordSendsMailAndAsksToChangeAfterLogin()
	{
		createAccount("abc123");
		click(102, "btn_ForgetUJAcc");
		waitFor("forgot frame", () -> isOpen(103));
		type(103, "acc_input", MAIL);
		click(103, "uj_btn_send_confirm");
		waitFor("mail sent", () -> alertText().equals(str("mailsendbackloginhint")));
		assertTrue(toasted(str("mailsendtoast")));
		answerAlert(true);
		waitFor("mail login frame", () -> isOpen(102));
		// The temporary password from the service logs in but brings up the
		// mailkmodifiypasswordnow question; confirming opens frame 105.
		login(service.mailTemporaryPassword(MAIL));
		waitFor("change question", () -> alertText().equals(str("mailkmodifiypasswordnow")));
		answerAlert(true);
		waitFor("modify frame", () -> isOpen(105));
		PribevanPlatform.OpenForgotWebview();
		waitFor("forgot page", () -> isOpen(104));
		// OpenForgotWebview loads the ForgotMailPassword resource string as the URL of frame 104.
		assertEquals(str("ForgotMailPassword"), ((WebView) view(104, "webview")).getUrl());
	}

	@Test
	public void changedMailPasswordReplacesTheOldOne()
	{
		createAccount("abc123");
		login("abc123");
		waitFor("login success", () -> logged(SUCCESS));
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("bound mail frame", () -> isOpen(1121));
		click(1121, "uj_btn_modifypwd_email");
		waitFor("modify frame", () -> isOpen(105));
		type(105, "pwd_input", "abc123");
		type(105, "new_pass_input", "xyz789");
		type(105, "confirm_input", "xyz789");
		click(105, "uj_btn_send_confirm");
		waitFor("relogin dialog", () -> alertText().equals(str("mailmodifiedrelogin")));
		assertTrue(toasted(str("MailAPI_PasswordModifySuccess")));
		answerAlert(true);
		waitFor("mail login frame", () -> isOpen(102));
		// After the relogin dialog, frame 102 already holds the account address.
		assertEquals(MAIL, ((TextView) view(102, "acc_input")).getText().toString());
		login("abc123");
		waitFor("old password refused", () -> reported(MobileMailPlatform.LOGIN, "3"));
		login("xyz789");
		waitFor("new password logs in", () -> count(SUCCESS) == 2);
	}

	@Test
	public void mailApiErrorsReachTheGameWithoutDialogs()
	{
		createAccount("abc123");
		login("abc123");
		waitFor("login success", () -> logged(SUCCESS));
		PribevanPlatform.OpenCreateUJAccountPanel();
		// While logged in, registering the same address again is refused with code 1.
		waitFor("create frame", () -> isOpen(101));
		create(MAIL, "abc123", "abc123");
		waitFor("mail taken", () -> reported(MobileMailPlatform.CREATE_ACCOUNT, "1"));
		click(101, "btn_back");
		waitFor("mail login frame", () -> isOpen(102));
		click(102, "btn_ForgetUJAcc");
		waitFor("forgot frame", () -> isOpen(103));
		type(103, "acc_input", "nobody@mail.example");
		click(103, "uj_btn_send_confirm");
		waitFor("unknown mail", () -> reported(MobileMailPlatform.FORGOT_PASSWORD, "2"));
		PribevanPlatform.OpenModifyUJPasswordPanel();
		waitFor("modify frame", () -> isOpen(105));
		type(105, "pwd_input", "abc123");
		type(105, "new_pass_input", "abc123");
		// Equal old and new passwords fail with SamePasswordError and a wrong confirmation with
		// PasswordConfirmError, both in the frame; only the third try, with a wrong old password,
		// is sent and refused with code 3.
		click(105, "uj_btn_send_confirm");
		assertTrue(toasted(str("SamePasswordError")));
		type(105, "pwd_input", "wrong1");
		type(105, "confirm_input", "abc124");
		click(105, "uj_btn_send_confirm");
		assertTrue(toasted(str("PasswordConfirmError")));
		type(105, "confirm_input", "abc123");
		click(105, "uj_btn_send_confirm");
		waitFor("wrong old password", () -> reported(MobileMailPlatform.MODIFY_PASSWORD, "3"));
		// Five results: the create and the login from the start, then the refused create, the
		// unknown mail and the refused modify.
		assertEquals("the frames' own checks sent nothing", 5, results.size());
		assertEquals("", alertText());
	}

	@Test
	public void mailLoginOverStoredLoginAsksBeforeClearingIt()
	{
		createAccount("abc123");
		login("abc123");
		waitFor("login success", () -> logged(SUCCESS));
		PribevanPlatform.OpenLoginUJAccountPanel();
		waitFor("mail login frame", () -> isOpen(102));
		login("abc123");
		waitFor("clear question", () -> alertText().equals(str("ClearLoginInfoMessage")));
		// Declining keeps the stored login and sends nothing; the second click is answered yes and
		// logs in, so results holds three entries: the create, the first login and this one.
		answerAlert(false);
		assertTrue(LoginMgr.Instance().HasInfoForLogin());
		click(102, "btn_login");
		answerAlert(true);
		waitFor("second login", () -> count(SUCCESS) == 2);
		assertEquals("cancel sent nothing", 3, results.size());
		assertEquals(MAIL, LoginMgr.Instance().GetMobileMailAccount());
	}

	@Test
	public void pribevanPanelsOpenTheirFramesAndCloseAll()
	{
		waitFor("login main frame", () -> isOpen(109));
		PribevanPlatform.OpenLoginUJAccountPanel();
		waitFor("mail login frame", () -> isOpen(102) && !isOpen(109));
		PribevanPlatform.OpenCreateUJAccountPanel();
		waitFor("create frame", () -> isOpen(101));
		PribevanPlatform.OpenModifyUJPasswordPanel();
		waitFor("modify frame", () -> isOpen(105));
		PribevanPlatform.OpenFirstLoginPanel();
		// OpenFirstLoginPanel brings back 109 and closes 105; CloseAllPanell then closes every
		// frame opened here.
		waitFor("login main frame", () -> isOpen(109) && !isOpen(105));
		PribevanPlatform.CloseAllPanell();
		waitFor("all closed", () -> !isOpen(109) && !isOpen(101) && !isOpen(102) && !isOpen(105));
	}
}
