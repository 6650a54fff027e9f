/*
 * Drives TelephoneVerifyPlatform's bind and verify-pass flows against the service after a guest
 * login, and checks both the callbacks and the status getters. A proxy set as the platform's
 * Callback appends each callback's method name to events. Tests either wait for a name to reach a
 * count, or read the last name when the platform answers without a round trip. Correct codes come
 * from service.lastTelephoneCode(), and setTelephoneTimes is called before a flow; a first value
 * of 0 makes an issued code time out at once.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Issue 8: telephone verification jobs, logged in as a guest on the service stand-in. */
public class TelephoneVerifyTest extends ProgramTestBase
{
	private static final String PHONE = "0912345678";
	/**
	 * Callbacks append here while waitFor polls, so the list is synchronized. Names pile up over
	 * the whole test, which is why awaits take running counts.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private TelephoneVerifyPlatform tv;

	@Before
	public void loginAndListen()
	{
		// Installed before loginAsGuest so callbacks fired by the login itself are recorded. Every
		// method is answered with null.
		TelephoneVerifyPlatform.Callback = (TelephoneVerifyPlatform.MessageProcess) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{TelephoneVerifyPlatform.MessageProcess.class},
				(proxy, method, args) -> {
					events.add(method.getName());
					return null;
				});
		loginAsGuest();
		tv = TelephoneVerifyPlatform.Instance();
	}

	/**
	 * Waits until event has been seen at least times in total, so a second failure in one test
	 * waits for 2, not 1.
	 */
	private void await(String event, int times)
	{
		waitFor(event + " x" + times, () -> Collections.frequency(events, event) >= times);
	}

	private String wrongCode()
	{
		// The extra trailing digit makes this differ from the code just issued.
		return service.lastTelephoneCode() + "9";
	}

	/**
	 * Counts start at 1, so this must come before any other code request in a test; a later code
	 * request then waits for count 2.
	 */
	private void bind()
	{
		tv.StartTelephoneBind(PHONE);
		await("doEventVerifyCodeReady", 1);
		tv.DoTelephoneBind(service.lastTelephoneCode());
		await("doEventBindSucceeded", 1);
	}

	/** Log in again from the quick frame with the stored guest account. */
	private void loginAgain()
	{
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("quick frame", () -> isOpen(111));
		click(111, "btn_startgame");
	}

	@Test
	public void statusComesWithEachLoginAndOnRequest()
	{
		tv.StartTelephoneBind(PHONE);
		await("doEventVerifyCodeReady", 1);
		tv.DoTelephoneBind(wrongCode());
		await("doEventBindFailed", 1);
		// Asking for the status sets the waiting flag at once; the answer clears it.
		tv.GetTelephoneVerifyStatus();
		assertTrue(tv.IsWaitingStatus());
		waitFor("status", () -> !tv.IsWaitingStatus());
		assertFalse(tv.IsBind());
		assertEquals(1, tv.GetBindFailCount());
		assertTrue(tv.GetVerifyCodeExpiryTime() > 0 && tv.GetVerifyCodeExpiryTime() <= 300);
		assertEquals(0, tv.GetPassTime());
		tv.DoTelephoneBind(wrongCode());
		await("doEventBindFailed", 2);
		// The local count keeps the value of the last status. A second failure alone leaves it at
		// 1; only the status that comes with the next login brings 2.
		assertEquals(1, tv.GetBindFailCount());
		loginAgain();
		waitFor("status after login", () -> tv.GetBindFailCount() == 2);
		assertEquals(2, tv.GetBindFailHistory());
	}

	@Test
	public void bindNumberWithItsCode()
	{
		// A short number and a number with a country prefix are refused before any request is
		// sent, shown by no command 26 in the log.
		tv.StartTelephoneBind("09123");
		tv.StartTelephoneBind("+8869123456");
		idle();
		assertFalse(logged("send cmd = 26"));
		bind();
		assertTrue(tv.IsBind());
		assertTrue(tv.GetPassTime() > 0);
		// Once bound, a new bind is refused at once, so the last event is read without waiting.
		tv.StartTelephoneBind(PHONE);
		assertEquals("doEventHasBinded", events.get(events.size() - 1));
	}

	@Test
	public void expiredCodeTimesOutAndWrongCodesLockTheBind()
	{
		service.setTelephoneTimes(0, 600, 600);
		tv.StartTelephoneBind(PHONE);
		await("doEventVerifyCodeReady", 1);
		tv.DoTelephoneBind(service.lastTelephoneCode());
		// With the first time at 0 the code has already expired. The timeout is reported without a
		// wait and counts as one failure.
		assertEquals("doEventVerifyCodeTimeout", events.get(events.size() - 1));
		assertEquals(1, tv.GetBindFailCount());
		service.setTelephoneTimes(300, 600, 600);
		tv.StartTelephoneBind(PHONE);
		await("doEventVerifyCodeReady", 2);
		// MAX_FAIL_COUNT wrong codes lock binding: the status then carries a fail time, and a new
		// bind is refused at once.
		for (int i = 1; i <= TelephoneVerifyPlatform.MAX_FAIL_COUNT; i++)
		{
			tv.DoTelephoneBind(wrongCode());
			await("doEventBindFailed", i);
		}
		tv.GetTelephoneVerifyStatus();
		waitFor("status", () -> !tv.IsWaitingStatus());
		assertTrue(tv.GetBindFailTime() > 0);
		tv.StartTelephoneBind(PHONE);
		assertEquals("doEventBindFailLock", events.get(events.size() - 1));
		assertFalse(tv.IsBind());
	}

	@Test
	public void numberBoundToAnotherAccountIsRepeat()
	{
		bind();
		MarsPlatform.OpenLoginAccountPanel();
		waitFor("quick frame", () -> isOpen(111));
		click(111, "btn_change_acc");
		click(116, "btn_new_quick_login");
		answerAlert(true);
		waitFor("success frame", () -> isOpen(110));
		click(110, "btn_startgame");
		// The new account reports no bind, so PHONE now belongs to another account.
		waitFor("status of the new account", () -> !tv.IsBind());
		tv.StartTelephoneBind(PHONE);
		await("doEventTelephoneNumberRepeat", 1);
		assertFalse(tv.IsWaitToVerify());
	}

	@Test
	public void verifyPassWithCodeSentToBoundNumber()
	{
		service.setTelephoneTimes(300, 600, 0);
		bind();
		service.setTelephoneTimes(300, 600, 600);
		tv.RequestTelephoneVerifyPass();
		// The bind already produced one code, so the pass code gives the second ready event.
		await("doEventVerifyCodeReady", 2);
		tv.DoTelephoneVerifyPass(service.lastTelephoneCode());
		await("doEventRequestPassSucceeded", 1);
		assertTrue(tv.GetPassTime() > 0);
	}

	@Test
	public void wrongPassCodeFails()
	{
		service.setTelephoneTimes(300, 600, 0);
		bind();
		tv.RequestTelephoneVerifyPass();
		await("doEventVerifyCodeReady", 2);
		tv.DoTelephoneVerifyPass(wrongCode());
		await("doEventRequestPassFailed", 1);
		assertEquals(0, tv.GetPassTime());
	}
}
