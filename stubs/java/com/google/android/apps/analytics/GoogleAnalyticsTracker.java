/*
 * Stand-in for the remote analytics service's tracker, which is not served. It keeps the members
 * the app calls: events are kept in memory and written to the log on dispatch; nothing leaves the
 * device.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> mEvents = new ArrayList<String>();
	private String mAccountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
		mEvents.clear();
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		mEvents.add(String.format("%s | %s | %s | %d", category, action, label, value));
	}

	public synchronized void dispatch() {
		for (String event : mEvents) {
			Log.i(TAG, mAccountId + ": " + event);
		}
		mEvents.clear();
	}

	public synchronized void stopSession() {
		dispatch();
		mAccountId = null;
	}
}
