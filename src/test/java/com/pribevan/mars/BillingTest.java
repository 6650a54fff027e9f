/*
 * Runs the billing flows end to end against the test service. A dynamic proxy set as
 * GooglePlatform.Callback records every billing callback as its method name plus its String[]
 * argument, e.g. doEventInitSucceeded[1], and the tests wait on or assert these strings together
 * with log lines such as NetMgr send cmd = 10, toasts, dialogs and open frame ids. Service
 * switches decide whether the key check and purchase verification succeed, and IabHelper hooks
 * supply SKU details and paid purchases.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABProxyActivity;
import com.pribevan.mars.GoogleIAB.RecheckPurchase;
import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.GoogleIAB.util.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Billing from the start, logged in as a guest on the service stand-in: Google billing (key check,
 * purchase, cancel, failed verification) and web billing.
 */
public class BillingTest extends ProgramTestBase
{
	/**
	 * CopyOnWriteArrayList lets the waitFor checks iterate it while callbacks append from other
	 * threads without a ConcurrentModificationException.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void recordBillingEvents()
	{
		// Installed before every test, so the recorded events belong to that test alone.
		GooglePlatform.Callback = (GooglePlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{GooglePlatform.MessageProcess.class}, (p, m, a) -> {
					// a is null for methods without parameters, so those, and calls whose first
					// argument is not a String[], are recorded with "[]".
					events.add(m.getName() + (a != null && a[0] instanceof String[] ? Arrays.toString((String[]) a[0]) : "[]"));
					return null;
				});
	}

	@Test
	public void refusedKeyBlocksPurchases()
	{
		loginAsGuest();
		GoogleIABPlugin.Instance().Init("gamekey");
		// The service refuses the key unless setAcceptRsaKey(true) was called, so init reports
		// success and then the mismatch.
		waitFor("key refused", () -> events.contains("doEventRSAKeyNotMatch[0]"));
		assertTrue(events.contains("doEventInitSucceeded[1]") && logged("NetMgr send cmd = 13"));
		GoogleIABPlugin.Instance().RequestUJOrder("7", "", "", "", "extra");
		idle();
		// After the mismatch an order only shows a toast; no order command 10 is sent.
		assertTrue(toasted(str("GoogleRSAKeyNotMatch")));
		assertFalse(logged("NetMgr send cmd = 10"));
	}

	@Test
	public void billingNeedsLoginAndSendsNothing()
	{
		// No login here; frame 109 being open signals that the login screen is up.
		waitFor("login main frame", () -> isOpen(109));
		GoogleIABPlugin.Instance().Init("gamekey");
		idle();
		assertTrue(toasted(str("PleaseLoginFirst")));
		GoogleIABPlugin.Instance().RequestUJOrder("7", "", "", "", "extra");
		GoogleIABPlugin.Instance().RequestUJOrderList("", "", "");
		idle();
		assertTrue(toasted(str("PleaseLoginFirst")));
		// Not even the init callback fires while nobody is logged in.
		assertTrue(events.isEmpty());
		assertFalse(logged("NetMgr send cmd = 13") || logged("NetMgr send cmd = 10") || logged("NetMgr send cmd = 12"));
	}

	@Test
	public void purchaseIsVerifiedConsumedAndCounted() throws Exception
	{
		service.setAcceptRsaKey(true);
		service.setAcceptPurchases(true);
		// Registers details for product_7 with IabHelper, which the inventory query later returns.
		IabHelper.registerSkuDetails(new SkuDetails("{\"productId\":\"product_7\",\"price\":\"NT$1,234.50\",\"price_currency_code\":\"TWD\"}"));
		loginAndInit();
		// order runs first as the argument: it requests the order and returns its id, then pay
		// makes the next purchase flow for product_7 succeed with that id as payload.
		pay("product_7", order("7"));
		GoogleIABProxyActivity proxy = startNext(GoogleIABProxyActivity.class);
		waitFor("purchase succeeded", () -> events.contains("doEventPurchaseSucceeded[1]"));
		assertTrue(proxy.isFinishing());
		assertTrue(logged("NetMgr send cmd = 11") && events.contains("doEventRequestGold[1]"));
		// Cleared so the next wait sees only the order-list reply.
		events.clear();
		GoogleIABPlugin.Instance().RequestUJOrderList("", "", "");
		waitFor("order count", () -> events.contains("doEventRequestGold[1]"));
		GoogleIABPlugin.Instance().Init("gamekey");
		// The second Init queries inventory, which fills the price cache; until then GetSkuPrice
		// returns "-1".
		waitFor("inventory details", () -> !GoogleIABPlugin.Instance().GetSkuPrice("product_7").equals("-1"));
		assertEquals("NT$1,234.50", GoogleIABPlugin.Instance().GetSkuPrice("product_7"));
		assertEquals("TWD", GoogleIABPlugin.Instance().GetSkuCurrency("product_7"));
		assertEquals("NT$1,234.50", GoogleIABPlugin.Instance().GetSkuFormatPrice("product_7"));
	}

	@Test
	public void refusedVerificationIsRecheckedBoundedlyAndConsumeAllClearsIt() throws Exception
	{
		service.setAcceptRsaKey(true);
		loginAndInit();
		String orderId = order("7");
		pay("product_7", orderId);
		startNext(GoogleIABProxyActivity.class);
		// setAcceptPurchases was not called, so each verification is refused with 67013; the
		// rechecks stop after exactly MAX_VERIFY_FAIL events.
		waitFor("rechecks end", () -> events.stream().filter(e -> e.equals("doEventVerifyFail[67013]")).count() == RecheckPurchase.MAX_VERIFY_FAIL);
		assertFalse(events.contains("doEventPurchaseSucceeded[1]"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline step.
		NetworkInfo online = cm.getActiveNetworkInfo();
		GoogleIABPlugin.Instance().Init("gamekey");
		// With no active network, the verification started by this Init is logged as not sent
		// instead of being transmitted.
		shadowOf(cm).setActiveNetworkInfo(null);
		waitFor("unsent verification", () -> logged("NetMgr network not found, cmd = 11"));
		shadowOf(cm).setActiveNetworkInfo(online);
		GoogleIABPlugin.Instance().ConsumeAll();
		waitFor("consumed", () -> logged("consume all result:{\"" + orderId + "\":\"consume success\"}"));
		// Only the rechecks sent command 11: neither the offline attempt nor ConsumeAll added a
		// send.
		assertEquals(RecheckPurchase.MAX_VERIFY_FAIL, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("NetMgr send cmd = 11")).count());
	}

	@Test
	public void cancelledPurchaseShowsPurchaseCancel() throws Exception
	{
		service.setAcceptRsaKey(true);
		loginAndInit();
		// No pay call, so the purchase flow ends with the user-cancel code -1005.
		order("7");
		startNext(GoogleIABProxyActivity.class);
		waitFor("cancel event", () -> events.contains("doEventUserCanceled[-1005]"));
		assertTrue(waitDialogShows(str("PurchaseCancel")));
		// A cancelled purchase never reaches verification.
		assertFalse(logged("NetMgr send cmd = 11"));
	}

	@Test
	public void webBillingOpensServicePageAndClosingRedirect3SendsOrderCount()
	{
		loginAsGuest();
		PribevanPlatform.StartWebBilling("app", "user", "shop", "shopName");
		waitFor("web billing frame", () -> isOpen(4));
		// Frame 4's webview should have loaded the service's billing page with a token and
		// showtype=1.
		String url = shadowOf((WebView) view(4, "webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(service.url("/web/billing?token=")) && url.endsWith("&showtype=1"));
		WebView web = (WebView) view(4, "webview");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://"));
		idle();
		waitFor("order count", () -> events.contains("doEventRequestGold[0]"));
		assertFalse(isOpen(4));
	}

	@Test
	public void ujWebPassesUrl()
	{
		loginAsGuest();
		PribevanPlatform.StartUJWebExtend("app", "user", "area", "", "page", "en", PribevanPlatform.OptionPassURL);
		// OptionPassURL sends the URL back to the game instead of opening frame 4.
		waitFor("url message", () -> logged("doMsgProcessGetUJWebURL, URL = " + service.url("/web/billing?token=")));
		assertFalse(isOpen(4));
	}

	@Test
	public void webBillingReplyForAnotherPlayerOpensNothing() throws Exception
	{
		loginAsGuest();
		String player = LoginMgr.Instance().GetPlayerID();
		// Lets earlier requests finish, so only the web request is held back by the lock below.
		waitForRequests();
		// The stand-in answers only once the test lets go of it, after the player has logged out.
		synchronized (service)
		{
			PribevanPlatform.StartUJWeb("app", "user", "area", "1", "page");
			waitFor("request sent", () -> logged("NetMgr send cmd = 15"));
			// Logs out while the reply is held, so the reply still names the player who asked.
			LoginMgr.Instance().ClearMarsInfoForLogin();
		}
		// The reply's player id no longer matches anyone logged in, so it is refused.
		waitFor("reply refused", () -> logged("PlayerID not match. reply playerID = " + player));
		idle();
		assertFalse(isOpen(4));
		assertFalse(logged("doMsgProcessGetUJWebURL"));
	}

	private void loginAndInit()
	{
		loginAsGuest();
		GoogleIABPlugin.Instance().Init("gamekey");
		// This log line signals that init has finished and the consume-all pass has begun.
		waitFor("billing ready", () -> logged("start consume all items"));
		assertTrue(events.contains("doEventInitSucceeded[1]"));
	}

	/** Orders the item (cmd 10) and returns the order id the purchase activity was asked to pay. */
	private static String order(String itemId)
	{
		GoogleIABPlugin.Instance().RequestUJOrder(itemId, "", "", "", "extra");
		// peekNextStartedActivity leaves the intent queued, so it can still be started later.
		waitFor("purchase activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("product_" + itemId, next.getStringExtra("sku"));
		// The purchase intent's token extra carries the order id.
		return next.getStringExtra("token");
	}

	/** The test's own call: the store pays the next purchase flow of the product with this order id. */
	private static void pay(String sku, String orderId) throws Exception
	{
		// The purchase JSON names the product and carries the order id as developerPayload; the
		// signature is fixed text.
		IabHelper.setPaidPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + orderId + "\"}", "signature"));
	}

	private static boolean waitDialogShows(String text)
	{
		// getIdentifier returns 0 when the package has no such id, and then no dialog matches.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("message", "id", "com.pribevan.mars");
		// Checks the shown dialogs once, without waiting; true only for a dialog still showing
		// with exactly that text.
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (d.isShowing() && d.findViewById(id) instanceof TextView && text.equals(((TextView) d.findViewById(id)).getText().toString()))
				return true;
		}
		return false;
	}
}
