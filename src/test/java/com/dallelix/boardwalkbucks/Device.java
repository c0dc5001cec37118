package com.dallelix.boardwalkbucks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallelix.androidcontrols.net.WalkBucksNetworkService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The device's part that Robolectric leaves out: started and stopped services reach
 * WalkBucksNetworkService, and the main looper runs while the service works on its own thread.
 */
final class Device {
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private ServiceController<WalkBucksNetworkService> service;
	private int startId;

	/**
	 * Runs until done holds and, for a moment after, nothing more is started, so that what was
	 * sent last also reaches its receivers.
	 */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// There is an overall limit of 20 s before the test fails.
		long end = System.currentTimeMillis() + 20000;
		long quietUntil = 0;
		while (true) {
			// This runs the work posted to the main thread, including broadcast delivery and
			// dialogs.
			shadowOf(Looper.getMainLooper()).idle();
			// A stop destroys the running service, so a later start creates a new one.
			if (app.getNextStoppedService() != null && service != null) {
				service.destroy();
				service = null;
			}
			Intent next = app.getNextStartedService();
			long now = System.currentTimeMillis();
			if (next != null) {
				// The first start creates the service, and later starts reuse the running
				// instance.
				service = service == null
						? Robolectric.buildService(WalkBucksNetworkService.class, next).create()
						: service.withIntent(next);
				service.startCommand(0, ++startId);
				// A new start means more work may follow, so the quiet wait begins again.
				quietUntil = 0;
			} else if (quietUntil == 0 && done.getAsBoolean()) {
				// Once the condition holds, keep running 100 ms more so late broadcasts are
				// delivered.
				quietUntil = now + 100;
			} else if (quietUntil != 0 && now > quietUntil) {
				return;
			} else if (now > end) {
				throw new AssertionError("nothing came of the started services in 20 s");
			} else {
				// The service works on its own thread, so wait briefly before polling again.
				Thread.sleep(10);
			}
		}
	}

	/** The last broadcast sent with this action, or null. */
	Intent sent(String action) {
		// The last match is kept, so an action sent more than once reports its newest intent.
		Intent found = null;
		for (Intent intent : app.getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}
}
