/*
 * Cloud storage that keeps nothing: it reports itself unavailable, ignores refresh, reset, backup
 * and flush, and returns empty metadata.
 */
package com.zf.cloudstorage;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class NullCloudStorage extends ZCloudStorage {

    public NullCloudStorage() {
        // No view or delegate is needed because nothing is ever queued or reported.
        super(null, null);
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public void refresh(int slot)
    {}

    @Override
    public void resetCloudData()
    {}

    @Override
    public String getMetaData() {
        return "";
    }

    @Override
    public Iterator<Map.Entry<String, Object>> restore(int slot)
    {
        // Each call returns an iterator over a fresh empty map.
        return new TreeMap<String, Object>().entrySet().iterator();
    }

    @Override
    public void backup(Map<String, Object> map, int slot)
    {}

    @Override
    public void flush() {}
}
