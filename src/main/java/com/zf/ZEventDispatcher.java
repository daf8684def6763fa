/*
 * Holds at most one pending event id in a static field shared by all instances. addEvent
 * overwrites it, so a second add before a read loses the first. getNextEvent returns the id and
 * can reset it to 0, its starting value.
 */
package com.zf;

import android.content.Context;

import com.zf.utils.DebugLog;

public class ZEventDispatcher {
	private Context context;
	private static int event;
	
	public ZEventDispatcher(Context context) {
		this.context = context;		
	}
	
	
	public void addEvent(int id) {
		event = id;
		DebugLog.info("Event Dispatcher","event added: " + id);

	}

	public void clearEvent() {
		DebugLog.info("Event Dispatcher","event cleared");
		event = 0;
	}  
    
    public int getNextEvent(boolean autoRemove) {   	

		int eventToReturn;		
		eventToReturn = event;
		DebugLog.info("Event Dispatcher","event id read: " + eventToReturn);

		if (autoRemove) {
			clearEvent();
		}
		
		return eventToReturn;
	}

}
