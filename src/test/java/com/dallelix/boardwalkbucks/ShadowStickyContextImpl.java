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
 * Robolectric drops sendStickyOrderedBroadcast, which the network service sends every result
 * with from its own thread, and leaves removeStickyBroadcast to a system service it does not run.
 * This sends the intent sticky from the main thread, as the system would deliver it, and removes
 * it again when asked. (Robolectric's own ordered delivery mixes up two results that follow each
 * other from another thread; each command's action has one receiver here, so order is moot.)
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStickyContextImpl extends ShadowContextImpl {

	@Implementation
	protected void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		new Handler(Looper.getMainLooper()).post(() -> sendStickyBroadcast(intent));
	}

	@Implementation
	protected void removeStickyBroadcast(Intent intent) {
		stickyIntents().remove(intent.getAction());
	}

	private static Map<String, Intent> stickyIntents() {
		return ReflectionHelpers.getField(
				Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
	}
}
