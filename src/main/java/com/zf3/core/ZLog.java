/*
 * Routes log messages to native logging through five JNI entry points, one per level. Each public
 * method picks a level and forwards a category and message. The write forms pass the category as
 * the tag and the Plain forms pass an empty tag. The WithStack forms append a newline and the
 * Throwable's stack trace to the message. The short forms delegate to the matching write method,
 * and each Alt method has the same body as its counterpart, so a change to one form does not carry
 * over to its Alt twin.
 */
package com.zf3.core;

import android.util.Log;

public class ZLog {
	/**
	 * Category constants for the first argument. The wrappers pass them through unchanged as the
	 * native tag.
	 */
	public static final String achievementsTag = "Achievements";
	public static final String adsTag = "Ads";
	public static final String analyticsTag = "Analytics";
	public static final String billingTag = "Billing";
	public static final String inputTag = "Input";
	public static final String lifecycleTag = "Lifecycle";
	public static final String memoryTag = "Memory";
	public static final String networkTag = "Network";
	public static final String notificationsTag = "Notifications";
	public static final String preferencesTag = "Preferences";
	public static final String soundTag = "Sound";
	public static final String threadsTag = "Threads";

	/**
	 * These are declared native, so a JNI implementation must be loaded or registered before the
	 * first call; otherwise the call throws UnsatisfiedLinkError.
	 */
	private native static void logDebug(String tag, String message);

	private native static void logError(String tag, String message);

	private native static void logInfo(String tag, String message);

	private native static void logVerbose(String tag, String message);

	private native static void logWarning(String tag, String message);

	/**
	 * The short forms that some callers use, one for each write method.
	 */
	public static void info(String category, String message) {
		// Delegates to writeInfo, so a change there also affects this short form.
		writeInfo(category, message);
	}

	public static void warning(String category, String message) {
		writeWarning(category, message);
	}

	/**
	 * Both warn and warning go to writeWarning and add nothing of their own.
	 */
	public static void warn(String category, String message) {
		writeWarning(category, message);
	}

	/**
	 * error and debug follow the same delegation, to writeError and writeDebug.
	 */
	public static void error(String category, String message) {
		writeError(category, message);
	}

	public static void debug(String category, String message) {
		writeDebug(category, message);
	}

	public static void verbose(String category, String message) {
		writeVerbose(category, message);
	}

	/**
	 * writeInfo and writeInfoAlt both call logInfo with the same arguments.
	 */
	public static void writeInfo(String category, String message) {
		logInfo(category, message);
	}

	public static void writeInfoAlt(String category, String message) {
		logInfo(category, message);
	}

	/**
	 * Plain forms take no category and pass "" as the tag to the native call.
	 */
	public static void writeInfoPlain(String message) {
		logInfo("", message);
	}

	public static void writeInfoPlainAlt(String message) {
		logInfo("", message);
	}

	/**
	 * Verbose family: category, Alt and Plain forms mirror the info ones above and only change the
	 * native level.
	 */
	public static void writeVerbose(String category, String message) {
		logVerbose(category, message);
	}

	public static void writeVerboseAlt(String category, String message) {
		logVerbose(category, message);
	}

	public static void writeVerbosePlain(String message) {
		logVerbose("", message);
	}

	public static void writeVerbosePlainAlt(String message) {
		logVerbose("", message);
	}

	/**
	 * Warning family: every variant ends in logWarning.
	 */
	public static void writeWarning(String category, String message) {
		logWarning(category, message);
	}

	public static void writeWarningAlt(String category, String message) {
		logWarning(category, message);
	}

	public static void writeWarningPlain(String message) {
		logWarning("", message);
	}

	public static void writeWarningPlainAlt(String message) {
		logWarning("", message);
	}

	/**
	 * Debug family: every variant ends in logDebug.
	 */
	public static void writeDebug(String category, String message) {
		logDebug(category, message);
	}

	public static void writeDebugAlt(String category, String message) {
		logDebug(category, message);
	}

	public static void writeDebugPlain(String message) {
		logDebug("", message);
	}

	public static void writeDebugPlainAlt(String message) {
		logDebug("", message);
	}

	/**
	 * Error family: every variant ends in logError.
	 */
	public static void writeError(String category, String message) {
		logError(category, message);
	}

	public static void writeErrorAlt(String category, String message) {
		logError(category, message);
	}

	public static void writeErrorPlain(String message) {
		logError("", message);
	}

	public static void writeErrorPlainAlt(String message) {
		logError("", message);
	}

	/**
	 * Joins message and trace with one newline through String.format. Log.getStackTraceString
	 * returns an empty string for a null Throwable, so the message then ends with a bare newline.
	 * Example: ("Network", "timeout", e) sends "timeout\n" followed by e's trace to logInfo under
	 * the tag Network.
	 */
	public static void writeInfoWithStack(String category, String message, Throwable t) {
		logInfo(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeInfoAltWithStack(String category, String message, Throwable t) {
		logInfo(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Same text as writeInfoWithStack, but with an empty tag.
	 */
	public static void writeInfoPlainWithStack(String message, Throwable t) {
		logInfo("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeInfoPlainAltWithStack(String message, Throwable t) {
		logInfo("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Verbose version of the stack-trace formatting, with the same newline join.
	 */
	public static void writeVerboseWithStack(String category, String message, Throwable t) {
		logVerbose(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeVerboseAltWithStack(String category, String message, Throwable t) {
		logVerbose(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeVerbosePlainWithStack(String message, Throwable t) {
		logVerbose("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeVerbosePlainAltWithStack(String message, Throwable t) {
		logVerbose("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Warning version of the stack-trace formatting.
	 */
	public static void writeWarningWithStack(String category, String message, Throwable t) {
		logWarning(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeWarningAltWithStack(String category, String message, Throwable t) {
		logWarning(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeWarningPlainWithStack(String message, Throwable t) {
		logWarning("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeWarningPlainAltWithStack(String message, Throwable t) {
		logWarning("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Debug version of the stack-trace formatting.
	 */
	public static void writeDebugWithStack(String category, String message, Throwable t) {
		logDebug(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeDebugAltWithStack(String category, String message, Throwable t) {
		logDebug(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeDebugPlainWithStack(String message, Throwable t) {
		logDebug("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeDebugPlainAltWithStack(String message, Throwable t) {
		logDebug("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Error version of the stack-trace formatting. A null message is printed by String.format as
	 * the text null.
	 */
	public static void writeErrorWithStack(String category, String message, Throwable t) {
		logError(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeErrorAltWithStack(String category, String message, Throwable t) {
		logError(category, String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	/**
	 * Plain error forms with a trace pass an empty tag and the joined text.
	 */
	public static void writeErrorPlainWithStack(String message, Throwable t) {
		logError("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}

	public static void writeErrorPlainAltWithStack(String message, Throwable t) {
		logError("", String.format("%s\n%s", message, android.util.Log.getStackTraceString(t)));
	}
}
