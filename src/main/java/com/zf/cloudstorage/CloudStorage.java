package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;

/**
 * Saved game storage in slots (ZCloudStorage.SLOT_PROGRESS, SLOT_PURCHASES), as native code calls
 * it through ZView's "saveManager" entry.
 */
public interface CloudStorage {
	void setup();
	boolean isAvailable();
	void backup(Map<String, Object> data, int slot);
	Iterator<Map.Entry<String, Object>> restore(int slot);
	void refresh(int slot);
	void resetCloudData();
	String getMetaData();
	/** Returns once the backups handed in so far are done. */
	void flush();
}
