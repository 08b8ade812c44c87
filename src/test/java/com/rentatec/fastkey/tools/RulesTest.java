/*
 * Checks, under Robolectric so that SysApp can be reached, the rules requests and replies rely on:
 * how NetInterface signs a parameter map, how JsonGet reads escaped Unicode, nulls and absent
 * keys, and which strings Validate accepts as a mobile number.
 */
package com.rentatec.fastkey.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentatec.fastkey.SysApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that every request and reply rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void postVerifySortsKeysTakesNullAsEmptyAndAppendsPasswordMd5() {
		// getPostVerify reads the password from the shared user info, so it is set before signing.
		SysApp.getMe().getUserInfo().PassWord = "pw";
		Map<String, String> para = new HashMap<String, String>();
		para.put("phone", "13800000000");
		para.put("code", "311");
		para.put("name", null);
		// Keys are joined in name order, the null value becomes empty, and the password's MD5 is
		// appended before hashing.
		assertEquals(Encrypt.getMD5("code=311&name=&phone=13800000000" + Encrypt.getMD5("pw")),
				NetInterface.getPostVerify(para));
		// An empty map gives an empty string rather than a hash.
		assertEquals("", NetInterface.getPostVerify(new HashMap<String, String>()));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrypt.getMD5("abc"));
	}

	@Test
	public void serverTextsWithUnicodeSequencesAreDecoded() throws Exception {
		JSONObject reply = new JSONObject("{\"error\":\"\\\\u5bc6\\\\u7801 wrong \\\\uzz\",\"n\":null}");
		// An escape with bad hex digits is kept as written.
		assertEquals("密码 wrong \\uzz", JsonGet.getUStr(reply, "error"));
		// A JSON null, like an absent key, gives "" or 0 instead of throwing.
		assertEquals("", JsonGet.getUStr(reply, "n"));
		assertEquals("", JsonGet.getStr(reply, "absent"));
		assertEquals(0, JsonGet.getInt(reply, "absent"));
	}

	@Test
	public void phoneRule() {
		// Each failing case below changes one thing from this one: the leading digit, the length,
		// a letter, or emptiness.
		assertTrue(Validate.isMobileNO("13912345678"));
		assertFalse(Validate.isMobileNO("23912345678"));
		assertFalse(Validate.isMobileNO("1391234567"));
		assertFalse(Validate.isMobileNO("139123456789"));
		assertFalse(Validate.isMobileNO("1391234567a"));
		assertFalse(Validate.isMobileNO(""));
	}
}
