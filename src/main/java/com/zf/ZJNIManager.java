package com.zf;

import java.util.HashMap;

/** The objects that native code looks up by key. */
public class ZJNIManager {
	private final HashMap<String, Object> objects = new HashMap<String, Object>();

	public synchronized void put(String key, Object object) {
		objects.put(key, object);
	}

	public synchronized Object get(String key) {
		return objects.get(key);
	}
}
