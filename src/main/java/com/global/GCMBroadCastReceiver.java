package com.global;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Names the intent service class that handles GCM callbacks; the returned name must match a
 * declared service class.
 */
public class GCMBroadCastReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(final Context context)
	{
		return "com.global.GCMIntentService";
	}
}
