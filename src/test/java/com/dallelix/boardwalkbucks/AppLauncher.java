/*
 * Runs one full app start under Robolectric with native graphics. HomeActivity is built and
 * resumed, and Device forwards the services it starts until the version check has broadcast. The
 * check's status and update broadcasts then choose the line printed, followed by the home screen's
 * buttons and the coupon count. Last, the decor view is drawn into a bitmap and written out as a
 * PNG.
 */
package com.dallelix.boardwalkbucks;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.dallelix.androidcontrols.net.WalkBucksNetworkService;
import com.dallelix.androidcontrols.net.commands.GetDatabaseVersion;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches HomeActivity as a device would, runs the database check against
 * the server, prints the home screen and what the check did, and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Device device = new Device();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		WalkBucksApplication app = (WalkBucksApplication) home.getApplication();
		String stored = app.loadDbVersion();
		String versionCheck = GetDatabaseVersion.class.getCanonicalName();
		// Returns only after the version broadcast exists and 100 ms pass with no new service
		// start; otherwise it fails after 20 s.
		device.runUntil(() -> device.sent(versionCheck) != null);
		String check;
		// Status 0 counts as an answer; any other value ends the check here, whatever else was
		// broadcast.
		if (WalkBucksNetworkService.getStatus(device.sent(versionCheck)) != 0) {
			check = "the server did not answer; nothing downloaded";
		} else if (device.sent(Consts.ACTION_START_UPDATING) != null) {
			// An update start means more service work follows, so this waits again for either its
			// end or its failure broadcast.
			device.runUntil(() -> device.sent(Consts.ACTION_END_UPDATING) != null
					|| device.sent(Consts.ACTION_FAIL_UPDATING) != null);
			check = (device.sent(Consts.ACTION_END_UPDATING) != null ? "updated" : "failed to update")
					+ " from version " + stored + " to " + app.loadDbVersion();
		} else {
			check = "version " + stored + " is current; nothing downloaded";
		}

		View root = home.getWindow().getDecorView();
		System.out.println("Title: " + home.getTitle());
		// Each touchable is cast to Button, so this relies on every touchable on the home screen
		// being a button.
		for (View button : root.getTouchables()) {
			System.out.println("  [" + ((Button) button).getText() + "]");
		}
		System.out.println("Database check: " + check);
		System.out.println("All coupons: " + app.getCouponsByCategory("cat8").size());
		System.out.println("Help opened by itself: "
				+ (shadowOf(home).getNextStartedActivity() != null));

		// Sized from the laid-out decor view; createBitmap throws if either side is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}
