/*
 * Covers the start of the program: the login main frame opening, the back key's quit dialog, and a
 * whole guest login through the terms frame to the start of the game. NATIVE graphics mode gives
 * real pixels for the screenshot written to target/start.png, and the first test prints the whole
 * SDK log.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity on the service stand-in opens the login main frame (109). Also the
 * launcher of the README's start command: it prints the SDK's log and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ProgramTestBase
{
	@Test
	public void startOpensLoginMainFrame()
	{
		waitFor("login main frame", () -> isOpen(109));
		File png = new File("target/start.png");
		// Deleted first, so that a nonzero length proves this run wrote the file.
		png.delete();
		UjTools.Screenshot(png.getAbsolutePath(), false);
		idle();
		assertTrue("screenshot written", png.length() > 0);
		ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
	}

	@Test
	public void backKeyOpensQuitDialogAndCancelKeepsApp()
	{
		activity.onBackPressed();
		idle();
		// The quit dialog is taken as the latest dialog shown after the back press; cancelling it
		// must close it and leave the activity running.
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void guestLoginShowsNewAccountAndStartGameSucceeds()
	{
		service.setTermsTimes(System.currentTimeMillis() / 1000, 0);
		waitFor("login main frame", () -> isOpen(109));
		click(109, "btn_login_oc");
		waitFor("terms frame", () -> isOpen(115));
		click(115, "readme_ask_agree");
		waitFor("success frame", () -> isOpen(110));
		String playerId = ((TextView) view(110, "acc_value_text")).getText().toString();
		assertEquals(LoginMgr.Instance().GetPlayerID(), playerId);
		assertEquals(service.passwordOf(playerId), ((TextView) view(110, "pwd_value_text")).getText().toString());
		click(110, "btn_startgame");
		waitFor("success message", () -> logged("doMsgProcessDelegateSuccess"));
		// The nickname counts as sent in either logged form, cmd = 16 or the JSON cmd 101.
		waitFor("nickname sent", () -> logged("cmd = 16") || logged("\"cmd\":101"));
	}
}
