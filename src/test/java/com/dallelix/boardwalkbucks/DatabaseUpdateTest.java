/*
 * Tests the database version check that HomeActivity starts on launch. A TestServer holds a
 * version number under /database_version.txt and the stub database under /couponbook.sqlite3.
 * launchWithServerVersion launches the activity and waits through Device until the check has
 * broadcast and any update has ended or failed. The tests then read the outcome from the coupon
 * queries, the stored version and the dialogs, with Taffy Town in cat6 showing whether the
 * downloaded database is the one open.
 */
package com.dallelix.boardwalkbucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dallelix.androidcontrols.net.commands.GetDatabaseVersion;
import com.dallelix.boardwalkbucks.db.Coupon;

import java.nio.file.Files;
import java.nio.file.Paths;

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
public class DatabaseUpdateTest {
	private final WalkBucksApplication app = (WalkBucksApplication) RuntimeEnvironment.getApplication();
	private final Device device = new Device();
	private TestServer server;

	@Before
	public void serve() throws Exception {
		server = new TestServer();
		server.files.put("/couponbook.sqlite3", Files.readAllBytes(Paths.get("stubs/cdn/couponbook.sqlite3")));
	}

	@After
	public void stop() {
		server.close();
	}

	private void launchWithServerVersion(String version) throws InterruptedException {
		server.files.put("/database_version.txt", version.getBytes());
		Robolectric.buildActivity(HomeActivity.class).setup();
		// An update start with no end or failure yet means more service work is pending, so the
		// wait goes on until the update settles.
		device.runUntil(() -> device.sent(GetDatabaseVersion.class.getCanonicalName()) != null
				&& (device.sent(Consts.ACTION_START_UPDATING) == null
						|| device.sent(Consts.ACTION_END_UPDATING) != null
						|| device.sent(Consts.ACTION_FAIL_UPDATING) != null));
	}

	private boolean listed(String category, String merchant) {
		for (Coupon coupon : app.getCouponsByCategory(category)) {
			if (coupon.getMerchantName().equals(merchant)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newerVersionDownloadsAndReopensTheDatabase() throws Exception {
		assertFalse(listed("cat6", "Taffy Town"));
		launchWithServerVersion("5");

		// The first dialog shown is the update's progress dialog, and it must be closed once the
		// update has ended.
		Dialog updating = ShadowDialog.getShownDialogs().get(0);
		assertEquals("Updating...", shadowOf((ProgressDialog) updating).getMessage());
		assertFalse(updating.isShowing());
		assertTrue(listed("cat6", "Taffy Town"));
		assertEquals("5", app.loadDbVersion());
	}

	@Test
	public void sameVersionDownloadsNothing() throws Exception {
		// Stores the same number the server returns, so the check finds nothing newer.
		app.saveDbVersion("5");
		launchWithServerVersion("5");

		assertFalse(server.requests.contains("/couponbook.sqlite3"));
		assertFalse(listed("cat6", "Taffy Town"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedDownloadTellsTheUser() throws Exception {
		server.files.put("/couponbook.sqlite3", null);
		launchWithServerVersion("5");

		assertEquals("Failed to update database. Please check your Internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(listed("cat6", "Taffy Town"));
		// The stored version reads "-1", so a failed download leaves the server's number
		// unrecorded.
		assertEquals("-1", app.loadDbVersion());
	}
}
