// Stand-in for Google Analytics' HitBuilders (not served): builds screen-view and event hits as maps of
// parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {
	}

	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "appview");
			return hit;
		}
	}

	public static class EventBuilder {

		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mHit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
