/* Stand-in for the crash-reporting SDK's listener base class (net.hockeyapp.android). */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
}
