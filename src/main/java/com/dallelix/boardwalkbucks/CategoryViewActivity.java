/*
 * Lists the coupons of one category and opens a coupon once its image is on disk. The category tag
 * in the launching Intent picks the list: "9" loads the favourites, and any other tag t loads
 * category "cat" followed by t. Tapping a coupon either opens RedeemActivity at once, or shows a
 * cancelable progress dialog and asks the application to download the image.
 * ImageDownloaderListener, registered only between onResume and onPause, handles the finished or
 * failed broadcast. Cancelling the dialog stops WalkBucksNetworkService and sets isCanceled, so a
 * late broadcast opens nothing.
 */
package com.dallelix.boardwalkbucks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbetec.boardwalkbucks.R;
import com.dallelix.androidcontrols.net.WalkBucksNetworkService;
import com.dallelix.boardwalkbucks.adapters.CouponAdapter;
import com.dallelix.boardwalkbucks.db.Coupon;
import com.dallelix.boardwalkbucks.db.CouponDetails;

import java.io.File;
import java.util.Date;
import java.util.List;

public class CategoryViewActivity extends BaseActivity{

	private ListView mListView;
	private CouponAdapter mAdapter;
	private List<Coupon> mCoupons;
	private String cat;
	
	/**
	 * Reset to false before each download and set when the progress dialog goes away; the receiver
	 * skips its handling while this is true.
	 */
	boolean isCanceled = false;
	private ImageDownloaderListener mDownloaderListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_view);
		setTitle(getIntent().getStringExtra(Consts.EXTRA_TITLE));
		mListView = findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Coupon coupon = mAdapter.getItem(position);
				CouponDetails details = mApp.getCouponDetails(coupon);
				// Tapping a coupon that has no details does nothing.
				if (details == null) return;
				File path = mApp.getImagePath(details);
				if (path != null && path.exists()) {
					startCouponDetails(details);
				} else {
					showProgressDialog("Loading...", true);
					isCanceled = false;
					mApp.startImageLoading(details);
				}
			}
		});
		mCoupons= null;
		cat= getIntent().getStringExtra(Consts.EXTRA_COUPONS);
		if(("9").equals(cat))
		{
			mCoupons = mApp.getCouponsFavourites();
		}
		else{
			 // Example: tag "3" gives the category key "cat3".
			 mCoupons = mApp.getCouponsByCategory(String.format("cat%s", cat));
		}
		
		mAdapter = new CouponAdapter(this, mCoupons);
		mListView.setAdapter(mAdapter);
		mListView.setSaveEnabled(true);
	}
	
	protected void onProgressCanceled() {
		super.onProgressCanceled();
		stopService(new Intent(this, WalkBucksNetworkService.class));
		isCanceled = true;
	}
	
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Consts.ACTION_IMAGE_DOWNLOADED_FAILED);
		intentFilter.addAction(Consts.ACTION_IMAGE_DOWNLOADED_FINISHED);
		mDownloaderListener = new ImageDownloaderListener();
		registerReceiver(mDownloaderListener, intentFilter);
		
		cat= getIntent().getStringExtra(Consts.EXTRA_COUPONS);
		List<Coupon> coupons;
		if(("9").equals(cat))
		{
			coupons = mApp.getCouponsFavourites();
		}
		else{
			coupons = mApp.getCouponsByCategory(String.format("cat%s", cat));	
		}
		
		// The list is reloaded each time the activity returns, for instance after a coupon is
		// unfavourited in RedeemActivity. It is refilled in place because the adapter holds this
		// same list object.
		mCoupons.clear();
		mCoupons.addAll(coupons);
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onPause() {
		super.onPause();
		// A sticky broadcast sent while the activity is paused is delivered when onResume
		// registers the receiver again, which is why the receiver removes each broadcast it
		// handles.
		unregisterReceiver(mDownloaderListener);
	}
	
	private void startCouponDetails(CouponDetails details) {
		
		mApp.trackEvent("Coupons", "Viewed", String.format("%s - %s - %s", details.get_merchantName(), details.get_shortDeal(), details.get_logoFileName()), -1);
		
		
		Intent intent = new Intent(this, RedeemActivity.class);
		intent.putExtra(Consts.EXTRA_COUPONS, cat);
		intent.putExtra(Consts.EXTRA_DETAILS, details);
		// Request code 1000 lets onActivityResult recognise the reply from RedeemActivity.
		startActivityForResult(intent, 1000);
	}
	
	
	private void trackCouponDetails(CouponDetails details) {
		
		String detailsText = String.format("Device ID: %s, Date & time: %s, Coupon downloaded: \n- Merchant Name: %s\n- Short Deal: %s\n- Coupon File Name: %s",
				mApp.getDeviceID(),
				new Date(),
				details.get_merchantName(),
				details.get_shortDeal(),
				details.get_logoFileName()
				);
		
		mApp.trackEvent("Coupon Downloaded", "", detailsText, -1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				// RedeemActivity sends RESULT_OK after a coupon is redeemed, so this list closes
				// as well.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class ImageDownloaderListener extends BroadcastReceiver{
		
		public void onReceive(Context context, Intent intent) {
			// The progress dialog is hidden for both actions, even after a cancel.
			hideProgressDialog();
			if (!isCanceled) {
				if (Consts.ACTION_IMAGE_DOWNLOADED_FAILED.equals(intent.getAction()))
				{	
					CouponDetails details = (CouponDetails) intent.getSerializableExtra(Consts.EXTRA_DETAILS);
					// A missing details extra makes this lookup throw; the try keeps that from
					// blocking the error dialog.
					try {
						mApp.trackEvent("Network Errors", "Coupon Download Failed", details.get_logoFileName(), -1);
					} catch (Exception e) {
					}
					showInformationDialog(null, "Failed to load coupon. Please check your Internet connection.");
				}
				if (Consts.ACTION_IMAGE_DOWNLOADED_FINISHED.equals(intent.getAction())) {
					
					CouponDetails details = (CouponDetails) intent.getSerializableExtra(Consts.EXTRA_DETAILS);
					
					mApp.trackEvent("Coupons", 
								"Downloaded", 
								String.format("%s - %s - %s", details.get_merchantName(), details.get_shortDeal(), details.get_logoFileName()), 
								-1);
					
					startCouponDetails(details);
				}
			}
			// Removing the sticky broadcast keeps it from being delivered again when onResume
			// registers the receiver.
			context.removeStickyBroadcast(intent);
		}
	};
}
