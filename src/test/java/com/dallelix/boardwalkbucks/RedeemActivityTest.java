/*
 * Tests RedeemActivity, the coupon screen, opened from lists built with CouponListTest's helpers
 * and with no network. Before each test a 37 by 23 PNG is written to the application base
 * directory under each image name the coupons use. openCoupon taps a row, takes the intent the
 * list started for a result, and builds the screen from it. clickInDialog presses a button on the
 * latest alert and idles the main looper so its listener runs. The tests cover the decoded image,
 * the favourite toggle and its stored list, redeeming, and zooming in ImageViewTouch.
 */
package com.dallelix.boardwalkbucks;

import static com.dallelix.boardwalkbucks.CouponListTest.openCategory;
import static com.dallelix.boardwalkbucks.CouponListTest.rows;
import static com.dallelix.boardwalkbucks.CouponListTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.dallelix.boardwalkbucks.db.Coupon;
import com.dallelix.boardwalkbucks.views.ImageViewTouch;
import com.renbetec.boardwalkbucks.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {
	private final WalkBucksApplication app = (WalkBucksApplication) RuntimeEnvironment.getApplication();

	@Before
	public void imagesAreLocal() throws Exception {
		// Columns 0 to 19 get one colour and 20 to 36 another, so a pixel on each side shows the
		// image was decoded whole and not mirrored.
		BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 37; x++) {
			for (int y = 0; y < 23; y++) {
				image.setRGB(x, y, x < 20 ? 0x3366cc : 0xcc3333);
			}
		}
		// The same image goes under every name, so the lists find the file already on disk and
		// open the coupon without a download.
		for (String name : new String[] { "pizza.png", "crab.png", "surf.png" }) {
			ImageIO.write(image, "png", new File(app.getApplicationBaseDir(), name));
		}
	}

	private static RedeemActivity openCoupon(CategoryViewActivity list, int position) {
		tapRow(list, position);
		// Taken as started for a result, because on RESULT_OK the list finishes itself, as the
		// redeem test checks.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		return Robolectric.buildActivity(RedeemActivity.class, started.intent).setup().get();
	}

	private static AlertDialog clickInDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private List<String> favourites() {
		List<String> names = new ArrayList<String>();
		for (Coupon coupon : app.getCouponsFavourites()) {
			names.add(coupon.getMerchantName());
		}
		return names;
	}

	private static float scale(ImageViewTouch view) {
		float[] values = new float[9];
		// The view's matrix is the fit matrix followed by the user's zoom, so scale X is the fit
		// scale times the zoom.
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void couponScreenShowsMerchantDecodedImageAndFavouriteState() {
		RedeemActivity coupon = openCoupon(openCategory("9"), 0);

		assertEquals("Boardwalk Pizza", coupon.getTitle().toString());
		Bitmap bitmap = ((BitmapDrawable) ((ImageViewTouch) coupon.findViewById(R.id.logo)).getDrawable()).getBitmap();
		assertEquals(37, bitmap.getWidth());
		assertEquals(23, bitmap.getHeight());
		// TYPE_INT_RGB stores no alpha, so the decoded pixels come back opaque with 0xff in the
		// top byte.
		assertEquals(0xff3366cc, bitmap.getPixel(5, 5));
		assertEquals(0xffcc3333, bitmap.getPixel(30, 5));
		assertTrue(((ToggleButton) coupon.findViewById(R.id.favoriteToggle)).isChecked());
	}

	@Test
	public void toggleStoresFavouriteAndUnfavouritingFromFavoritesGoesBack() {
		RedeemActivity crab = openCoupon(openCategory("1"), 0);
		ToggleButton toggle = (ToggleButton) crab.findViewById(R.id.favoriteToggle);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		// The new favourite is expected first, ahead of the pizza coupon the stub database already
		// marks.
		assertEquals(Arrays.asList("Captain's Crab House", "Boardwalk Pizza"), favourites());
		toggle.performClick();
		assertEquals(Arrays.asList("Boardwalk Pizza"), favourites());
		// Unfavouriting from a category list shows no dialog; only the Favorites path below does.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		RedeemActivity pizza = openCoupon(openCategory("9"), 0);
		pizza.findViewById(R.id.favoriteToggle).performClick();
		assertEquals(Arrays.asList(), favourites());
		assertEquals("Removed from Favorites!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The screen stays open until the notice's OK is pressed, and only then finishes.
		assertFalse(pizza.isFinishing());
		clickInDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pizza.isFinishing());
	}

	@Test
	public void redeemLowersTheCountAndClosesCouponAndList() {
		CategoryViewActivity waterSports = openCategory("7");
		RedeemActivity surf = openCoupon(waterSports, 0);

		surf.findViewById(R.id.redeem).performClick();
		assertEquals("Merchant: Press 'Accept' to remove this coupon",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cancel leaves the count at 1, read through a freshly opened list.
		clickInDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Surf City Rentals / $5 off board rental (1 left)"), rows(openCategory("7")));

		surf.findViewById(R.id.redeem).performClick();
		clickInDialog(DialogInterface.BUTTON_POSITIVE);
		// Accepting replaces the prompt with a new alert titled "Coupon Redeemed!", whose OK
		// closes the screen with RESULT_OK.
		assertEquals("Coupon Redeemed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(surf.isFinishing());
		clickInDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(surf.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(surf).getResultCode());

		// The result is handed to the list by hand with receiveResult; on RESULT_OK the list
		// finishes, and with the count at 0 the reopened category has no rows.
		shadowOf(waterSports).receiveResult(surf.getIntent(), Activity.RESULT_OK, null);
		assertTrue(waterSports.isFinishing());
		assertEquals(Arrays.asList(), rows(openCategory("7")));
	}

	@Test
	public void doubleTapZoomsAndResetFits() {
		RedeemActivity coupon = openCoupon(openCategory("1"), 0);
		ImageViewTouch logo = (ImageViewTouch) coupon.findViewById(R.id.logo);
		float fit = scale(logo);
		// The 37 by 23 bitmap is smaller than the laid-out view, so the fit scales it up.
		assertTrue(fit > 1);

		long t = SystemClock.uptimeMillis();
		float x = logo.getWidth() / 2f, y = logo.getHeight() / 2f;
		// Two taps at the centre, the second landing 100 ms after the first lifts, count as a
		// double tap; the user's scale is 1, below 1.01, so the target is 2.5.
		logo.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		logo.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		logo.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		logo.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// The zoom posts a frame every 16 ms for 300 ms, so 500 ms of looper time runs it through
		// its last zoomTo, which lands at fit times 2.5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(fit * 2.5f, scale(logo), 0.01f);

		// reset clears the user's matrix and refits, leaving only the base scale.
		logo.setImageBitmapReset(((BitmapDrawable) logo.getDrawable()).getBitmap(), true);
		assertEquals(fit, scale(logo), 0.0001f);
	}
}
