package com.dallelix.boardwalkbucks;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric drops sendStickyOrderedBroadcast, which the network service sends every result
 * with, and leaves removeStickyBroadcast to a system service it does not run. This keeps the
 * intent sticky and delivers it in order, and removes it again when asked.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStickyContextImpl extends ShadowContextImpl {

	@Implementation
	protected void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		stickyIntents().put(intent.getAction(), intent);
		sendOrderedBroadcast(intent, null, resultReceiver, scheduler, initialCode, initialData,
				initialExtras);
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
