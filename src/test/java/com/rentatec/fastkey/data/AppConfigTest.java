/*
 * Checks AppConfig: a number is read back as text, and a second instance on the same context sees
 * saved values. Missing or empty keys give an empty string, getDESKey equals Encrypt.getMD5 of a
 * fixed text, and emptydata removes saved values.
 */
package com.rentatec.fastkey.data;

import static org.junit.Assert.assertEquals;

import com.rentatec.fastkey.tools.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
	@Test
	public void savesReadsBackAndClears() {
		AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());
		config.saveData("door", 3);
		config.saveData("name", "门");
		assertEquals("3", config.getData("door"));
		assertEquals("门", new AppConfig(RuntimeEnvironment.getApplication()).getData("name"));
		assertEquals("", config.getData("absent"));
		assertEquals("", config.getData(""));
		assertEquals(Encrypt.getMD5("fasekey"), config.getDESKey());
		config.emptydata();
		assertEquals("", config.getData("door"));
	}
}
