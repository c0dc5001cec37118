package com.dallelix.boardwalkbucks;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric leaves removeStickyBroadcast to a system service it does not run, and its ordered
 * delivery mixes up two results that the network service sends back to back from its own thread
 * ("Broadcast already finished"). This sends an ordered broadcast from the main thread, as the
 * system would deliver it (each command's action has one receiver here, so order is moot), and
 * removes a sticky intent when asked.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStickyContextImpl extends ShadowContextImpl {

	@Implementation
	protected void sendOrderedBroadcast(Intent intent, String receiverPermission,
			BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData,
			Bundle initialExtras) {
		// Posting to the main looper delivers each send as its own main-thread task, so two sends
		// made back to back from a worker thread arrive one after the other.
		new Handler(Looper.getMainLooper()).post(() -> sendBroadcast(intent, receiverPermission));
	}

	@Implementation
	protected void removeStickyBroadcast(Intent intent) {
		// Sticky intents are kept by action, so this drops whichever intent was stored under that
		// action, whatever its extras.
		stickyIntents().remove(intent.getAction());
	}

	/**
	 * This reads a private field of ShadowInstrumentation by name, so a Robolectric version that
	 * renames it fails here at run time.
	 */
	private static Map<String, Intent> stickyIntents() {
		return ReflectionHelpers.getField(
				Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
	}
}
