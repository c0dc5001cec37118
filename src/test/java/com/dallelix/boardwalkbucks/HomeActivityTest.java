/*
 * Checks a first launch of HomeActivity: the nine category buttons, the bundled database copied to
 * cupondb.db with six coupons under cat8, the help screen, and a logged launch event. Building
 * HelpActivity, whose onCreate calls setNotFirstLaunch, is what keeps the second launch from
 * starting anything; its done button only finishes it.
 */
package com.dallelix.boardwalkbucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launchShowsCategoriesOpensBundledDatabaseAndHelpOnFirstLaunchOnly() {
		WalkBucksApplication app = (WalkBucksApplication) RuntimeEnvironment.getApplication();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		String[] texts = { "Restaurants", "The Boardwalk", "Attractions", "Ice Cream & Water Ice",
				"Shopping", "Fudge & Candy", "Water Sports", "All Coupons", "Favorites" };
		for (int tag = 1; tag <= 9; tag++) {
			// findViewWithTag compares with equals, so the tag must be the String "1" to "9", not
			// an Integer.
			Button button = (Button) home.getWindow().getDecorView().findViewWithTag("" + tag);
			assertEquals(texts[tag - 1], button.getText().toString());
		}
		assertTrue(app.getApplicationFile("cupondb.db").exists());
		assertEquals(6, app.getCouponsByCategory("cat8").size());

		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpActivity.findViewById(com.renbetec.boardwalkbucks.R.id.done).performClick();
		assertTrue(helpActivity.isFinishing());

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());

		boolean tracked = false;
		// Scans every line logged under this tag, since the launch event need not be the only one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			tracked |= item.msg.contains("App Usage | Launch");
		}
		assertTrue(tracked);
	}
}
