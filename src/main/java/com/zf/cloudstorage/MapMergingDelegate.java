package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The delegate of a storage that nobody else is told about: it resolves a conflict by merging the
 * two maps, keeping the origin's value where both have a key.
 */
public class MapMergingDelegate implements CloudStorageDelegate {
	@Override
	public void onRefreshed(int slot, boolean success) {
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public Map<String, Object> resolveConflict(Iterator<Map.Entry<String, Object>> origin, Iterator<Map.Entry<String, Object>> theirs) {
		Map<String, Object> merged = new TreeMap<String, Object>();
		while (theirs != null && theirs.hasNext()) {
			Map.Entry<String, Object> entry = theirs.next();
			merged.put(entry.getKey(), entry.getValue());
		}
		while (origin != null && origin.hasNext()) {
			Map.Entry<String, Object> entry = origin.next();
			merged.put(entry.getKey(), entry.getValue());
		}
		return merged;
	}
}
