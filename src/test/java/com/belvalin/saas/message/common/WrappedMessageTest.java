/*
 * Covers the two wrapped message kinds. JSONMessage turns native data grouped by class into one
 * JSON string through translate and rebuilds the beans through digest. SerializableMessage keeps
 * the objects the filter lets through. Digest also takes the destination name from the header map.
 */
package com.belvalin.saas.message.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belvalin.saas.example.Example.Order;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

public class WrappedMessageTest {

	private static final Map<String, Object> HEADER = Collections.<String, Object>singletonMap("destinationName", "/queue/orders");

	@Test
	public void jsonMessageTranslatesAndDigests() {
		JSONMessage message = new JSONMessage();
		message.addNativeData(Order.class, new Order("apple", 3));
		// Adding a list under the same class appends to the existing order, giving three orders
		// under one key.
		message.addNativeDatas(Order.class, Arrays.asList(new Order("pear", 5), new Order("plum", 7)));
		message.translate(null);
		String body = (String) message.getBody()[0];
		// The body keys the array by the full class name; its size is three.
		assertEquals(3, JSONObject.fromObject(body).getJSONArray(Order.class.getName()).size());

		JSONMessage received = new JSONMessage();
		received.digest(body, HEADER);
		// Digest rebuilds Order beans in body order, and the list's text shows their toString
		// values.
		assertEquals("[apple x3, pear x5, plum x7]", received.getNativeData(Order.class).toString());
		assertEquals("/queue/orders", received.getDestinationName());
	}

	@Test
	public void jsonMessageRefusesFilterGivingNoJSON() {
		JSONMessage message = new JSONMessage();
		message.addNativeData(Order.class, new Order("apple", 3));
		try {
			// The filter returns a String, which translate rejects because it accepts only
			// JSONObject or JSONArray results.
			message.translate((clazz, data) -> "not json");
			fail();
		} catch (MessageException e) {
			assertEquals("filtered data must be JSONObject/JSONArray but java.lang.String", e.getMessage());
		}
	}

	@Test
	public void serializableMessageKeepsWhatFilterKeeps() {
		SerializableMessage message = new SerializableMessage("keep", "drop");
		message.addObjects(3);
		// Returning null drops an item, so "drop" leaves and "keep" and 3 stay in the order they
		// were added.
		message.translate((clazz, data) -> "drop".equals(data) ? null : data);
		assertEquals(Arrays.asList("keep", 3), Arrays.asList(message.getBody()));

		SerializableMessage received = new SerializableMessage();
		// Digest stores the received body as it is, as a single item.
		received.digest("body", HEADER);
		assertEquals(Arrays.asList("body"), Arrays.asList(received.getBody()));
		assertEquals("/queue/orders", received.getDestinationName());
	}
}
