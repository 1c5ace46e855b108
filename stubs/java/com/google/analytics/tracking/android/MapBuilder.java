/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: builds the parameter
 * map of an event hit (&t, &ec, &ea, &el, &ev and any value set on it).
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : value.toString());
	}

	public MapBuilder set(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(params);
	}
}
