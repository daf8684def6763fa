package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;

/** Told of a storage's refreshes and data changes, and asked to merge two versions of a slot. */
public interface CloudStorageDelegate {
	void onRefreshed(int slot, boolean success);
	void onDataChanged();
	/** Returns the merged map, or null when the versions can't be merged. */
	Map<String, Object> resolveConflict(Iterator<Map.Entry<String, Object>> origin, Iterator<Map.Entry<String, Object>> theirs);
}
