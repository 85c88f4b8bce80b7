/*
 * Plain JUnit checks of RentavikAdSize.parseAdSize, which reads "<width>x<height>" text and
 * returns null for anything malformed.
 */
package com.app.pokktsdk;

import com.rentavik.lib.conveniencelayer.RentavikAdSize;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** RentavikAdSize.parseAdSize: "<width>x<height>" (plain JUnit). */
public class RentavikAdSizeTest {

	@Test
	public void sizesParseAndMalformedTextGivesNull() {
		RentavikAdSize size = RentavikAdSize.parseAdSize("320x50");
		assertEquals(320, size.getWidth());
		assertEquals(50, size.getHeight());
		assertFalse(size.isInterstitial());
		assertEquals("320x50", size.toString());
		// null, empty text, a missing side, non-digits and an uppercase X all give null.
		for (String malformed : new String[]{null, "", "320", "320x", "x50", "widex50", "320xtall", "320X50"}) {
			assertNull(malformed, RentavikAdSize.parseAdSize(malformed));
		}
		// an unknown size parses but has no text, like UNKNOWN
		assertNull(RentavikAdSize.parseAdSize("0x0").toString());
	}
}
