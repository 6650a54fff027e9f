package com.pribevan.mars;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceStandIn;

/**
 * Starts the program as a device would: the service stand-in on 127.0.0.1, the SDK pointed at it
 * through its own setters, storage permission granted by the user, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTestBase
{
	protected ServiceStandIn service;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startProgram() throws Exception
	{
		// Statics are cleared before anything reads them, so a singleton left by the previous test
		// cannot bring that test's URLs or login into this one.
		resetSingletons();
		// External storage is emptied before it is marked mounted, so startup finds no login
		// stored by an earlier test.
		deleteTree(android.os.Environment.getExternalStorageDirectory());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port; every URL below is taken from the service
		// itself.
		service = ServiceStandIn.start(0);
		// Permission is granted before the activity is built, because setup already runs the
		// activity's startup.
		grantStorage();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		PointAtService(service);
		// Runs what setup queued on the main looper, now with the service URLs in place.
		idle();
	}

	/** Requests still in flight would otherwise answer into the next test (a stopped service: net error, re-login). */
	@After
	public void stopService() throws Exception
	{
		waitForRequests();
		if (service != null) service.stop();
	}

	/** Runs the UI looper until no request is out (before a test ends or the app restarts). */
	protected static void waitForRequests() throws Exception
	{
		// The field is private, so it is read by reflection once; the same AtomicInteger is then
		// polled.
		Field f = NetMgr.class.getDeclaredField("_pending");
		f.setAccessible(true);
		java.util.concurrent.atomic.AtomicInteger pending = (java.util.concurrent.atomic.AtomicInteger) f.get(NetMgr.Instance());
		waitFor("requests in flight", () -> pending.get() == 0);
	}

	public static void PointAtService(ServiceStandIn s)
	{
		LoginMgr.Instance().SetServiceURL(s.url("/mars"));
		LoginMgr.Instance().SetDSSDownloadURL(s.url("/voice/download/"));
		LoginMgr.Instance().SetDSSUploadURL(s.url("/voice/upload"));
		LoginMgr.Instance().SetImagePersonalUploadURL(s.url("/image/personal"));
		LoginMgr.Instance().SetImageMessageUploadURL(s.url("/image/message"));
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.GameAgent, s.url("/game"));
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ApiAgent, s.url("/api"));
	}

	public static void grantStorage()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Singletons and cached preferences outlive a test in Robolectric's class loader: drop them. */
	static void resetSingletons() throws Exception
	{
		// Only the program's compiled classes are walked. Class.forName is called with initialize
		// false, so finding fields never runs a static initializer.
		Path root = Path.of("target/classes");
		try (Stream<Path> files = Files.walk(root))
		{
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				Class<?> c = Class.forName(name, false, MainActivity.class.getClassLoader());
				if (c.isInterface() || c.isAnnotation()) continue;
				for (Field f : c.getDeclaredFields())
				{
					int m = f.getModifiers();
					// A field is cleared when it is static and not final, and either its type is
					// the class or a supertype of it (Object excluded), or it is a JSONObject or
					// SharedPreferences cache. Other statics, such as Strings, keep their values.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType().isAssignableFrom(c) && f.getType() != Object.class
							|| f.getType() == org.json.JSONObject.class || f.getType() == android.content.SharedPreferences.class))
					{
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		}
	}

	/** The SDK mirrors logins on external storage, which outlives a test here as on a device. */
	static void deleteTree(File dir)
	{
		// listFiles returns null for a plain file or a missing directory, which ends the
		// recursion; the root itself is kept.
		File[] files = dir.listFiles();
		if (files != null) for (File f : files)
		{
			deleteTree(f);
			f.delete();
		}
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI looper until the condition holds; network replies arrive from the worker thread. */
	protected static void waitFor(String what, BooleanSupplier condition)
	{
		// Gives up after 15 seconds of wall time, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end)
			{
				// Before failing it prints the log, which of these frames are open, and the login
				// state, to show where the flow stopped.
				ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
				for (int id : new int[]{109, 110, 111, 112, 1121, 114, 115}) System.out.println("frame " + id + " open " + isOpen(id));
				System.out.println("has info " + LoginMgr.Instance().HasInfoForLogin() + " " + LoginMgr.Instance().GetPlayerID());
				fail("timed out waiting for " + what);
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static boolean logged(String text)
	{
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
	}

	protected static boolean toasted(String text)
	{
		// Only the latest toast is compared, so an earlier toast with the text does not count.
		return ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().contains(text);
	}

	protected static String str(String name)
	{
		return com.pribevan.mars.core.common.utils.UjTools.GetStringResource(name);
	}

	protected static Dialog frame(int frameID)
	{
		return ViewMgr.Instance().GetFrameById(frameID);
	}

	protected static boolean isOpen(int frameID)
	{
		Dialog d = frame(frameID);
		return d != null && d.isShowing();
	}

	protected static View view(int frameID, String name)
	{
		Dialog d = frame(frameID);
		assertNotNull("frame " + frameID, d);
		// The view is looked up by resource name inside the frame's dialog; a failure names both
		// the frame and the view.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.pribevan.mars");
		View v = d.findViewById(id);
		assertNotNull(name + " in frame " + frameID, v);
		return v;
	}

	protected static void click(int frameID, String name)
	{
		view(frameID, name).performClick();
		idle();
	}

	protected static void type(int frameID, String name, String text)
	{
		((TextView) view(frameID, name)).setText(text);
	}

	/** Presses the confirm (or cancel) button of the SDK's alert dialog (the last one showing: a wait dialog may come later). */
	protected static void answerAlert(boolean confirm)
	{
		idle();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(x -> x instanceof android.app.AlertDialog && x.isShowing()).reduce(null, (a, b) -> b);
		assertNotNull("alert", d);
		d.getButton(confirm ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Starts the activity the SDK asked for, as Android would. */
	protected static <T extends Activity> T startNext(Class<T> cls)
	{
		// getNextStartedActivity consumes the intent, so each start can be taken only once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("started activity", next);
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}

	protected static boolean alertShowing()
	{
		return UjAlertDialog.Instance().IsShowing();
	}

	protected static long count(String text)
	{
		return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.contains(text)).count();
	}

	/** A new guest through frames 109 and 110; returns its player id once the game got the login. */
	protected static String loginAsGuest()
	{
		// Success lines are counted first, so a success logged by an earlier login cannot end the
		// wait below.
		long before = count("doMsgProcessDelegateSuccess :");
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_oc");
		waitFor("success frame", () -> isOpen(110));
		String playerId = ((TextView) view(110, "acc_value_text")).getText().toString();
		click(110, "btn_startgame");
		waitFor("logged in", () -> count("doMsgProcessDelegateSuccess :") > before);
		return playerId;
	}
}
