/*
 * Checks rules held by the SDK's own classes by calling them directly, with no frames or service
 * traffic, though each test still runs after the base class has started the program.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;

/**
 * The rules the SDK's own classes carry: the stored-text encoding, the input formats, and NetMgr's
 * refusal of a command it has no handler for.
 */
public class RulesTest extends ProgramTestBase
{
	@Test
	public void quHashRoundTripsAnyTextAndKeyAndJunkDecryptsToEmpty()
	{
		// The cases cover empty text, an empty key, both empty, non-ASCII text with separators,
		// and text longer than its key. Each must come back unchanged through Encrypt and then
		// Decrypt with the same key.
		String[][] cases = {{"", "MARS"}, {"pass1234", ""}, {"", ""}, {"密碼 ü ✓,=;", "Pl4yer"}, {"a longer text than its key", "k"}};
		for (String[] c : cases)
			assertEquals(c[0], QuHash.Decrypt(QuHash.Encrypt(c[0], c[1]), c[1]));
		assertFalse(QuHash.Encrypt("pass1234", "MARS").contains("pass1234"));
		// Text that is not valid encrypted input, and null, must decrypt to an empty string.
		assertEquals("", QuHash.Decrypt("not base64!", "MARS"));
		assertEquals("", QuHash.Decrypt("abc", "MARS"));
		assertEquals("", QuHash.Decrypt(null, "MARS"));
	}

	@Test
	public void formatChecksAcceptAndRefuse()
	{
		// The samples mark the limits: passwords pass at six to twenty characters and player ids
		// at four to twenty. A space, "!" or "-" fails, and so do empty and null.
		for (String ok : new String[]{"abc123", "ABCDEFGHIJ0123456789"})
			assertTrue(ok, UjTools.CheckPasswordFormat(ok));
		for (String bad : new String[]{"abc12", "ABCDEFGHIJ01234567890", "abc 123", "abc!123", "", null})
			assertFalse(bad, UjTools.CheckPasswordFormat(bad));
		for (String ok : new String[]{"ab12", "A1b2C3d4E5f6G7h8I9j0"})
			assertTrue(ok, UjTools.CheckPlayerIdFormat(ok));
		for (String bad : new String[]{"ab1", "A1b2C3d4E5f6G7h8I9j0K", "ab-12", "", null})
			assertFalse(bad, UjTools.CheckPlayerIdFormat(bad));
		for (String ok : new String[]{"a.b+c@example.com", "x_y@mail.co.jp"})
			assertTrue(ok, UjTools.IsEmailAddress(ok));
		for (String bad : new String[]{"a@b", "@example.com", "a b@example.com", "a@example.c", "a.example.com", "", null})
			assertFalse(bad, UjTools.IsEmailAddress(bad));
	}

	@Test
	public void netMgrRefusesUnknownCommands()
	{
		// Command 77 has no handler, so TransmitCmd must return -1 and log nothing as sent.
		assertEquals(-1, NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 77, new String[0]));
		assertFalse(logged("NetMgr send cmd = 77"));
	}
}
