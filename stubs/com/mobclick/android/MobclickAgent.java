package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the old Umeng analytics SDK (com.mobclick.android), which no package registry
 * serves. The app only reports sessions and crashes to it; this stand-in records nothing and
 * sends nothing, so the activities run unchanged.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
