/*
 * Start screen that checks the database version when online, runs help on first launch, and opens
 * CategoryViewActivity for each category button. isSynced is kept across recreation through the
 * instance-state Bundle; it stops a repeat version check and suppresses the updating dialog once
 * an update has ended. DatabaseUpdater, registered from onResume to onPause, turns the updater's
 * start, end and failure broadcasts into progress and error dialogs.
 */
package com.dallelix.boardwalkbucks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renbetec.boardwalkbucks.R;

public class HomeActivity extends BaseActivity
{

	private DatabaseUpdater mDatabaseUpdater;

	private static final String extra_synced = "extra_synced";

	private boolean isSynced;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		if (savedInstanceState != null)
		{
			isSynced = savedInstanceState.getBoolean(extra_synced);
		}

		findViewById(R.id.help).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mApp.runHelp(HomeActivity.this);
			}
		});
		// isSynced has already been restored at this point, so rotating the screen after a
		// finished update starts no second check.
		if (mApp.isOnline() && !isSynced)
		{
			mApp.checkDatabaseVersion();
		}
		if (mApp.isFirstLaunch())
		{
			mApp.runHelp(HomeActivity.this);
		}
		mApp.trackEvent("App Usage", "Launch", mApp.getDeviceID(), -1);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mApp.trackEvent("App Usage", "Wake from Sleep", mApp.getDeviceID(), -1);
		IntentFilter updaterFilter = new IntentFilter();
		updaterFilter.addAction(Consts.ACTION_END_UPDATING);
		updaterFilter.addAction(Consts.ACTION_FAIL_UPDATING);
		updaterFilter.addAction(Consts.ACTION_START_UPDATING);
		mDatabaseUpdater = new DatabaseUpdater();
		registerReceiver(mDatabaseUpdater, updaterFilter);
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(mDatabaseUpdater);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(extra_synced, isSynced);
	}

	public void onHomeButtonClick(View v)
	{
		// Each button's tag is the category key passed as EXTRA_COUPONS; the casts require a
		// String tag and a TextView button.
		String tag = (String) v.getTag();

		mApp.trackEvent("App Usage", "Navigation", tag, -1);

		Intent intent = new Intent(this, CategoryViewActivity.class);
		intent.putExtra(Consts.EXTRA_COUPONS, tag);
		intent.putExtra(Consts.EXTRA_TITLE, ((TextView) v).getText());
		startActivity(intent);
	}

	class DatabaseUpdater extends BroadcastReceiver
	{

		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Every action first hides any progress dialog, so a START broadcast replaces the
			// dialog rather than stacking a second one.
			hideProgressDialog();
			if (Consts.ACTION_END_UPDATING.equals(action))
			{
				isSynced = true;
			}
			if (Consts.ACTION_START_UPDATING.equals(action) && !isSynced)
			{
				showProgressDialog("Updating...", false);
			}
			if (Consts.ACTION_FAIL_UPDATING.equals(action))
			{
				showInformationDialog("Error",
						"Failed to update database. Please check your Internet connection.");
			}
			// Removes the sticky broadcast so that registering again in onResume does not replay
			// it.
			context.removeStickyBroadcast(intent);
		}
	}
}
