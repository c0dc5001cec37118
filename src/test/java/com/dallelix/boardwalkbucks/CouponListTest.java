/*
 * Tests the coupon lists that the Home buttons open over the bundled database, and the image
 * download that opening a coupon can wait for. A TestServer is built before and closed after each
 * test, with crab.png from the stubs folder put under /crab.png in its files map. Device forwards
 * started service intents and idles the main looper until a broadcast shows up. The static helpers
 * openCategory, rows and tapRow mimic taps and read rows back, and RedeemActivityTest reuses them.
 */
package com.dallelix.boardwalkbucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.androidcontrols.net.WalkBucksNetworkService;
import com.dallelix.androidcontrols.net.commands.FileSaveCommand;
import com.dallelix.androidcontrols.net.commands.GetDatabaseVersion;
import com.dallelix.boardwalkbucks.db.Coupon;
import com.renbetec.boardwalkbucks.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
	private final WalkBucksApplication app = (WalkBucksApplication) RuntimeEnvironment.getApplication();
	private final Device device = new Device();
	/**
	 * Read in the constructor, which JUnit runs once per test; the download test compares the
	 * saved file with these bytes.
	 */
	private final byte[] crab;
	private TestServer server;

	public CouponListTest() throws Exception {
		crab = Files.readAllBytes(Paths.get("stubs/cdn/crab.png"));
	}

	@Before
	public void serve() throws Exception {
		server = new TestServer();
		server.files.put("/crab.png", crab);
	}

	@After
	public void stop() {
		server.close();
	}

	/** Opens the list of the Home button with this tag, as a tap on it does. */
	static CategoryViewActivity openCategory(String tag) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drains the activity a first launch starts (the help screen, as HomeActivityTest shows),
		// so the next started activity read below is the one the click opens.
		shadowOf(home).getNextStartedActivity();
		// Home buttons are found by their string tags "1" to "9"; performClick runs the click
		// listener at once.
		home.getWindow().getDecorView().findViewWithTag(tag).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(CategoryViewActivity.class, list).setup().get();
	}

	static List<String> rows(CategoryViewActivity activity) {
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		// Each row view is built from the adapter with no recycled view, so rows off screen are
		// read too; name and description are joined with " / ".
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			rows.add(((TextView) row.findViewById(R.id.item_name)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.item_description)).getText());
		}
		return rows;
	}

	static void tapRow(CategoryViewActivity activity, int position) {
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		// Fires the item click listener with no row view and id 0, so the listener has only the
		// position to go by.
		listView.performItemClick(null, position, 0);
	}

	private Intent openedCoupon(CategoryViewActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void categoryListsItsCouponsInOrderWithSomeLeft() {
		CategoryViewActivity restaurants = openCategory("1");
		assertEquals("Restaurants", restaurants.getTitle().toString());
		assertEquals(Arrays.asList("Captain's Crab House / 10% off dinner (5 left)",
				"Boardwalk Pizza / Free slice with any drink (3 left)"), rows(restaurants));

		// Category "4" has no coupons with any left, and the list comes back empty rather than
		// failing.
		assertEquals(Arrays.asList(), rows(openCategory("4")));
	}

	@Test
	public void favoritesListsTheFavouriteCoupons() {
		CategoryViewActivity favorites = openCategory("9");
		assertEquals("Favorites", favorites.getTitle().toString());
		assertEquals(Arrays.asList("Boardwalk Pizza / Free slice with any drink (3 left)"), rows(favorites));
	}

	@Test
	public void couponImageIsDownloadedThenTheCouponOpens() throws Exception {
		CategoryViewActivity restaurants = openCategory("1");
		tapRow(restaurants, 0);
		// The progress dialog shows right after the tap, before any image has arrived.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf((ProgressDialog) loading).getMessage());

		// Device keeps forwarding the service start the tap caused until the finished broadcast is
		// sent.
		device.runUntil(() -> device.sent(Consts.ACTION_IMAGE_DOWNLOADED_FINISHED) != null);
		File image = new File(app.getApplicationBaseDir(), "crab.png");
		// The file is saved in the application base directory under the name crab.png, byte for
		// byte equal to what the server holds.
		assertTrue(Arrays.equals(crab, Files.readAllBytes(image.toPath())));
		assertFalse(loading.isShowing());
		Intent coupon = openedCoupon(restaurants);
		assertEquals(RedeemActivity.class.getName(), coupon.getComponent().getClassName());

		// With the file now on disk, a second tap is expected to open the coupon directly and
		// start no service.
		tapRow(restaurants, 0);
		assertEquals(RedeemActivity.class.getName(), openedCoupon(restaurants).getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void failedImageDownloadTellsTheUser() throws Exception {
		// A null entry for /crab.png is what makes this download fail, as the wait for the failure
		// broadcast shows.
		server.files.put("/crab.png", null);
		CategoryViewActivity restaurants = openCategory("1");
		tapRow(restaurants, 0);
		device.runUntil(() -> device.sent(Consts.ACTION_IMAGE_DOWNLOADED_FAILED) != null);

		assertEquals("Failed to load coupon. Please check your Internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(openedCoupon(restaurants));
	}

	@Test
	public void cancelledLoadingStopsTheServiceAndIgnoresTheLateImage() throws Exception {
		CategoryViewActivity restaurants = openCategory("1");
		// Lets the launch's version check finish first, so the image download is the only service
		// work left.
		device.runUntil(() -> device.sent(GetDatabaseVersion.class.getCanonicalName()) != null);
		// Set before the tap, so the download can be kept open until countDown below while the
		// dialog is cancelled.
		server.hold = new CountDownLatch(1);
		tapRow(restaurants, 0);
		device.runUntil(() -> server.requests.contains("/crab.png"));

		ShadowDialog.getLatestDialog().cancel();
		// Runs the cancel's callbacks, after which a stop of WalkBucksNetworkService is expected
		// to be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WalkBucksNetworkService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		server.hold.countDown();
		// The assertion above already took the stop off the shadow's queue, so Device never
		// destroys the service and the released download still saves the file; yet no coupon
		// opens.
		device.runUntil(() -> device.sent(FileSaveCommand.class.getCanonicalName()) != null);
		assertTrue(new File(app.getApplicationBaseDir(), "crab.png").exists());
		assertNull(openedCoupon(restaurants));
	}
}
