/*
 * Opens every frame id through ViewMgr.SwitchFrame and checks by reflection that each view field
 * of the opened frame was set; a second test checks hiding and closing when frames are switched.
 * Opened frames are read from the private _registerFrame map of ViewMgrBase, and missingViews
 * walks each frame's class chain to collect view fields that are still null.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.ViewMgrBase;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Every frame id of the ViewMgr table opens through ViewMgr.SwitchFrame, and every view its
 * frame looked up in its layout was found.
 */
public class FrameTableTest extends ProgramTestBase
{
	/** View fields of the frame (its classes up to FrameViewBase) still null after it opened. */
	private static List<String> missingViews(FrameViewBase frame) throws Exception
	{
		List<String> missing = new ArrayList<>();
		// The walk stops only at Object, so view fields declared in FrameViewBase and its
		// superclasses are checked along with the frame's own.
		for (Class<?> c = frame.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
			{
				// Only fields whose type is View or a subclass of it are checked.
				if (!View.class.isAssignableFrom(f.getType())) continue;
				f.setAccessible(true);
				// Static fields are read with a null receiver; each null field is recorded as
				// Class.field, so a null field btn in a class LoginFrame gives LoginFrame.btn.
				if (f.get(Modifier.isStatic(f.getModifiers()) ? null : frame) == null)
					missing.add(c.getSimpleName() + "." + f.getName());
			}
		return missing;
	}

	@Test
	public void switchingBackShowsAHiddenFrameAndADestroyedFrameDropsItsMessages()
	{
		waitFor("login main frame", () -> isOpen(109));
		// Switching to 113 with true keeps 109 alive but hidden, with its decor view GONE;
		// switching back makes it visible and current again.
		ViewMgr.Instance().SwitchFrame(113, true);
		idle();
		assertEquals(View.GONE, frame(109).getWindow().getDecorView().getVisibility());
		ViewMgr.Instance().SwitchFrame(109);
		idle();
		assertEquals(View.VISIBLE, frame(109).getWindow().getDecorView().getVisibility());
		assertSame(frame(109), ViewMgr.Instance().GetCurrentFrame());
		// A message is queued for 109 just before the switch to 110 closes it; idling runs what is
		// pending, and the test expects 109 closed and 110 open without a failure.
		ViewMgr.Instance().SendMessageToFrame(109, 1, null);
		ViewMgr.Instance().SwitchFrame(110);
		idle();
		assertFalse(isOpen(109));
		assertTrue(isOpen(110));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyFrameOpensAndFindsItsViews() throws Exception
	{
		waitFor("login main frame", () -> isOpen(109));
		String page = service.url("/web/page");
		// Each row holds a frame id and the argument array passed with it to SwitchFrame, or null
		// for none; page is a URL of the test service.
		Object[][] table = {
				{4, new Object[]{page}}, {101, new Object[]{109}}, {102, new Object[]{109, ""}}, {103, new Object[]{102}},
				{104, new Object[]{102}}, {105, new Object[]{1121}}, {109, null}, {110, null}, {111, null}, {112, null},
				{113, null}, {114, new Object[]{109}}, {115, new Object[]{109, true, false}}, {116, new Object[]{111}},
				{119, new Object[]{111, "oldpass1"}}, {120, new Object[]{page}}, {1121, null}};
		// The field is private, so it is made accessible and read as a map from frame id to frame.
		Field registered = ViewMgrBase.class.getDeclaredField("_registerFrame");
		registered.setAccessible(true);
		for (Object[] row : table)
		{
			int id = (Integer) row[0];
			ViewMgr.Instance().SwitchFrame(id, false, true, (Object[]) row[1]);
			idle();
			assertTrue("frame " + id + " showing", isOpen(id));
			FrameViewBase frame = ((Map<Integer, FrameViewBase>) registered.get(ViewMgr.Instance())).get(id);
			assertNotNull("frame " + id, frame);
			// Comparing against an empty list makes a failure print the names of the views that
			// were not found.
			assertEquals("frame " + id + " views not found", new ArrayList<String>(), missingViews(frame));
		}
	}
}
