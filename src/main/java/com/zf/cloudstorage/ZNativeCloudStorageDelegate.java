/*
 * Passes each storage callback straight to a static native method, so refresh results, data-change
 * notices and conflict resolution are all handled in native code. The merged map returned is
 * whatever the native side produces.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;

public class ZNativeCloudStorageDelegate implements CloudStorageDelegate {
	native private static void nativeOnRefreshed(int slot, boolean success);
	native private static void nativeCloudDataChanged();
	native private static Map<String, Object> nativeResolveConflict(Iterator<Map.Entry<String, Object>> origin, Iterator<Map.Entry<String, Object>> theirs);

	@Override
	public void onRefreshed(int slot, boolean success) {
		nativeOnRefreshed(slot, success);
	}

	@Override
	public void onDataChanged() {
		nativeCloudDataChanged();
	}

	@Override
	public Map<String, Object> resolveConflict(
			Iterator<Map.Entry<String, Object>> origin,
			Iterator<Map.Entry<String, Object>> theirs) {
		return nativeResolveConflict(origin, theirs);
	}
}
