package com.zf;

import com.zf3.core.ZLog;

/**
 * Reports an uncaught exception to the native log with its stack, then hands it to the handler
 * that was the default before, so that the crash still ends the process as usual.
 */
public class ZNativeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		ZLog.writeErrorWithStack(ZLog.lifecycleTag, "Uncaught exception in " + thread.getName(), throwable);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
