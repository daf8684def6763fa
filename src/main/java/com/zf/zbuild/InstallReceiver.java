/*
 * Passes each received broadcast intent, unchanged, first to a new AdjustReferrerReceiver and then
 * to a new ZInstallReceiver.
 */
package com.zf.zbuild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.zf.analytics.ZInstallReceiver;

public class InstallReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		new AdjustReferrerReceiver().onReceive(context, intent);
		
		new ZInstallReceiver().onReceive(context, intent);
	}
}
