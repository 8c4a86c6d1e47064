package com.melvitix.hualien.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The distance, sort and phone rules the list and detail screens rest on. */
public class UtilsTest {

	@Test
	public void distanceInMetresSortedNearestFirst() {
		// Hualien station to 七星潭: about 4.8 km
		assertEquals(4800, Utils.getDistance(23.9929, 121.6011, 24.0285, 121.6280), 100);
		assertEquals(0, Utils.getDistance(24.0, 121.6, 24.0, 121.6), 0);

		// the lists keep formatted strings, or a Double 0 without a location: the order is by value
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Strings are compared as numbers. As text, "85" would sort after "1200.5" and "10000".
		for (Object distance : new Object[] { "1200.5", "900", "85", "10000", 0.0 }) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ItemDistance", distance);
			items.add(item);
		}
		Utils.dataSorting(items, "ItemDistance");
		StringBuilder order = new StringBuilder();
		for (Map<String, Object> item : items)
			order.append(item.get("ItemDistance")).append(' ');
		assertEquals("0.0 85 900 1200.5 10000 ", order.toString());
	}

	@Test
	public void onlyValidPhoneNumbersAreCalled() {
		// A 9-digit landline and a 10-digit mobile pass, while empty, 8 digits or a dash fail.
		assertTrue(Utils.isPhoneNumberValid("038007919"));
		assertTrue(Utils.isPhoneNumberValid("0912345678"));
		assertFalse(Utils.isPhoneNumberValid(""));
		assertFalse(Utils.isPhoneNumberValid("03800791"));
		assertFalse(Utils.isPhoneNumberValid("03-8007919"));
	}
}
