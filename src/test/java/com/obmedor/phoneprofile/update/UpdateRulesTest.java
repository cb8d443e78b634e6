/*
 * Checks version comparison and feed parsing without Android. newer puts the feed version into a
 * bare UpdateInfo and asks IsNewVersion about the installed one; parse overrides getInputStream so
 * DomUpdateParser reads the given text instead of the address it is built with.
 */
package com.obmedor.phoneprofile.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class UpdateRulesTest {

	private static boolean newer(String feed, String installed) {
		UpdateInfo info = new UpdateInfo();
		info.version = feed;
		return info.IsNewVersion(installed);
	}

	private static UpdateInfo parse(final String xml) {
		// The address only goes to the constructor; with the stream overridden, nothing is
		// requested.
		return new DomUpdateParser("http://update.vendor.example/newversion/update_x.xml") {
			@Override
			protected InputStream getInputStream() {
				return new ByteArrayInputStream(xml.getBytes());
			}
		}.parse();
	}

	@Test
	public void isNewVersionComparesNumericPartsInOrder() {
		// more parts: missing ones count as 0
		assertTrue(newer("1.0.1", "1.0"));
		// 1.0 and 1.0.0 are equal once the missing part counts as 0, and equal is not newer.
		assertFalse(newer("1.0", "1.0.0"));
		assertFalse(newer("1", "1.0.1"));
		// numbers, not text
		assertTrue(newer("1.10", "1.9"));
		assertFalse(newer("1.9", "1.10"));
		// a part that is not a number, on either side
		assertFalse(newer("1.x", "1.0"));
		assertFalse(newer("1.1", "1.b"));
	}

	@Test
	public void parserGivesNullForAFeedWithoutUpdateinfoOrVersion() {
		UpdateInfo info = parse("<update><updateinfo><version>1.2</version><url>u</url></updateinfo></update>");
		assertEquals("1.2", info.version);
		assertEquals("u", info.url);
		// no updateinfo below the root, also when the root is updateinfo itself
		assertNull(parse("<update><info><version>1.2</version></info></update>"));
		assertNull(parse("<updateinfo><version>1.2</version></updateinfo>"));
		// an empty version
		assertNull(parse("<update><updateinfo><version></version><url>u</url></updateinfo></update>"));
		assertNull(parse("<update><updateinfo><version/></updateinfo></update>"));
	}
}
