/*
 * Base for slot-based cloud storage: subclasses supply writeToSlot, readFromSlot and refresh,
 * while this class tags saved maps and checks them on load. backup runs writes on the executor
 * exe, so they happen after the call returns, and flush waits for the queued writes. restore
 * accepts only maps carrying the expected TEMPLATE value and returns them without that key.
 */
package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;

import com.zf.utils.DebugLog;
import com.zf.utils.ExecutorFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

abstract public class ZCloudStorage implements CloudStorage {
       
    public final static int SLOT_PROGRESS = 0;
    public final static int SLOT_PURCHASES = 1;
    public final static int SLOTS = 2;
    
    /**
     * backup submits its writes here, and flush compares this executor's task counts.
     */
    protected ThreadPoolExecutor exe = ExecutorFactory.create(1, 59);
	private static final String TAG = "ZCloudStorage";

	protected final GLSurfaceView view;
	protected CloudStorageDelegate delegate;

	public ZCloudStorage(GLSurfaceView view, CloudStorageDelegate delegate) {
		this.view = view;
		setDelegate(delegate);
	}

	protected boolean  writeToSlot(int slot, Map<String, Object> data) { return false; }	
	protected Map<String, Object> readFromSlot(int slot) { return null; };

	/**
	 * The TEMPLATE key is put into the caller's own map inside the task, so that map gains the
	 * key. A false result from writeToSlot is only logged.
	 */
	public void backup(final Map<String, Object> data, final int slot) {

		DebugLog.info(TAG, "Backup called " + slot);
		
		exe.execute(new Runnable() {
            @Override
			public void run() {
        		DebugLog.info(TAG, "Real backup called" + slot);
				// Add template key to map
				data.put("TEMPLATE", "ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga");
				boolean ok = writeToSlot(slot, data);
				if (ok) {
	        		DebugLog.info(TAG, "Backup done " + slot);
				} else {
	        		DebugLog.info(TAG, "Backup failed " + slot);				
				}
            }
        });		
	}
	
	/**
	 * Polls every 500 ms until every task submitted to exe has completed, blocking the calling
	 * thread. An interrupt ends the wait and prints the stack trace.
	 */
	public void flush() {
		try {			
			while (exe.getTaskCount() != exe.getCompletedTaskCount()) {
					Thread.sleep(500);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}	

	public CloudStorageDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Get new connection state
	 * Returns if there is connection or not
	 */
	public boolean isAvailable() {
			return false;
	}
	
	@Override
	public void resetCloudData() {
        TreeMap<String, Object> data = new TreeMap<String, Object>();		
    	backup(data, SLOT_PROGRESS);
    	backup(data, SLOT_PURCHASES);		
	}
	
	/**
	 * Returns null for an empty slot or for one whose TEMPLATE entry is missing or different.
	 * Copying into a new HashMap leaves readFromSlot's map unchanged when the key is removed.
	 */
	public Iterator<Map.Entry<String, Object>> restore(int slot) {
        DebugLog.info(TAG, "Restore called " + slot);		
		Map<String, Object> data = readFromSlot(slot);
		if (data == null)
			return null;

		// Reject data without template key or with incorrect template key
		data = new HashMap<String, Object>(data);		
		if (!data.containsKey("TEMPLATE") ||
		    !data.get("TEMPLATE").equals("ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga")) {
			DebugLog.info(TAG, "Restore broken " + slot);
            return null;			
		}

		// Strip out template key
		data.remove("TEMPLATE");
		DebugLog.info(TAG, "Restore done " + slot);		
		return data.entrySet().iterator();
	}

	/**
	 * A null delegate is replaced with a MapMergingDelegate, so getDelegate never returns null.
	 */
	public void setDelegate(CloudStorageDelegate newDelegate) {
		delegate = newDelegate;
		if (delegate == null)
		{
			delegate = new MapMergingDelegate();
		}
	}

	@Override
	public String getMetaData() {
		return null;
	}

	@Override
	public abstract void refresh(int slot);
	
	@Override
	public void setup() {
	}
}
