package com.atomikos.j2ee.admin.server.tomcat;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the resource reference names read from the applications' web.xml, keyed by host and
 * context root.
 */

class XMLCache {

	private Map entries = new HashMap();

	public synchronized boolean contains(String key) {
		return entries.containsKey(key);
	}

	public synchronized String[] get(String key) {
		return (String[]) entries.get(key);
	}

	public synchronized void put(String key, String[] resourceReferences) {
		entries.put(key, resourceReferences);
	}

	public synchronized void removeAll() {
		entries.clear();
	}
}
