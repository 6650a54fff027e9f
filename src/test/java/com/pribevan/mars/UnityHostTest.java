/*
 * Starts the program with a UnityPlugin on a plain Robolectric activity and checks what the plugin
 * hands to Unity. These messages are recorded in UnityPlayer.Messages as arrays of object name,
 * method name and text. Setup resets singletons and clears external storage and the recorded
 * messages. It then starts the service and points the program at it before the first idle;
 * stopService ends the service after each test.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servicestub.ServiceStandIn;

/** A Unity host: a UnityPlugin on the game's activity, in place of MainActivity's AndroidPlugin, on the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostTest
{
	private ServiceStandIn service;

	@Before
	public void startUnityHost() throws Exception
	{
		ProgramTestBase.resetSingletons();
		ProgramTestBase.deleteTree(android.os.Environment.getExternalStorageDirectory());
		service = ServiceStandIn.start(0);
		ProgramTestBase.grantStorage();
		// Emptied under the same lock that waitForUnity takes, so messages left from an earlier
		// test can't satisfy a wait.
		synchronized (UnityPlayer.Messages) { UnityPlayer.Messages.clear(); }
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new UnityPlugin(game, () -> { });
		ProgramTestBase.PointAtService(service);
		ProgramTestBase.idle();
	}

	@After
	public void stopService()
	{
		service.stop();
	}

	private static String[] waitForUnity(String what, Predicate<String> text)
	{
		// A one-slot array lets the lambda hand back its match; when several messages match, the
		// last one is kept.
		String[][] found = new String[1][];
		ProgramTestBase.waitFor(what, () -> {
			synchronized (UnityPlayer.Messages)
			{
				for (String[] m : UnityPlayer.Messages) if (text.test(m[2])) found[0] = m;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void platformMessagesReachUnityAsOneString()
	{
		MarsPlatform.AdditionalMarsProtocol(500, new String[]{"u1"});
		String[] reply = waitForUnity("reply", t -> t.startsWith("1@@@9@@@"));
		assertEquals("MarsListener", reply[0]);
		assertEquals("OnMarsMessage", reply[1]);
		assertTrue(reply[2].contains("\"0\":\"u1\""));
		// The service answers this path with 404, and the error text carries that code followed by
		// the URL.
		String url = service.url("/missing");
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ApiAgent, url);
		MarsPlatform.AdditionalApiProtocol(700, new String[]{"u2"});
		waitForUnity("net error", t -> t.equals("1@@@3@@@2###404###999###" + url));
	}

	@Test
	public void unityFrameCallsReachThePluginProcessors()
	{
		MarsPlatform.UnityFC_OpenMainFrame();
		// No frame 1 or 3 is defined on this host, so these log lines show each call reached a
		// frame processor. The absent "None process message" line confirms that no call went
		// unhandled.
		ProgramTestBase.waitFor("main frame asked", () -> ProgramTestBase.logged("Frame ID[1] is not defined"));
		MarsPlatform.UnityFC_OpenWebFrame();
		ProgramTestBase.waitFor("web frame asked", () -> ProgramTestBase.logged("Frame ID[3] is not defined"));
		assertFalse(ProgramTestBase.logged("None process message"));
	}
}
