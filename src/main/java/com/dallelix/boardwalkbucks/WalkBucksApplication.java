/*
 * This application class owns the coupon database file, the CouponHelper opened on it, the
 * preferences and a process-wide analytics tracker. onCreate registers a receiver for two network
 * command types, optionally clears preferences, copies the bundled database into place when it is
 * missing and then opens the helper. checkDatabaseVersion starts an asynchronous version request.
 * The receiver compares the reply with the stored version, downloads a newer file, swaps it in and
 * reopens the helper, reporting progress through sticky broadcasts. Image downloads follow the
 * same receiver path but are told apart by their tag. Every preference read and write locks on
 * mPrefs.
 */
package com.dallelix.boardwalkbucks;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.renbetec.boardwalkbucks.R;
import com.dallelix.androidcontrols.net.BaseBean;
import com.dallelix.androidcontrols.net.BaseResponseReceiver;
import com.dallelix.androidcontrols.net.Command;
import com.dallelix.androidcontrols.net.WalkBucksNetworkService;
import com.dallelix.androidcontrols.net.commands.FileSaveCommand;
import com.dallelix.androidcontrols.net.commands.GetDatabaseVersion;
import com.dallelix.androidcontrols.net.results.StringResult;
import com.dallelix.boardwalkbucks.db.Coupon;
import com.dallelix.boardwalkbucks.db.CouponDetails;
import com.dallelix.boardwalkbucks.db.CouponHelper;

import java.io.File;
import java.util.List;

public class WalkBucksApplication extends Application {
	private SharedPreferences mPrefs;
	
	/**
	 * Obtained in the static initializer, so it already exists when onCreate starts a session on
	 * it.
	 */
	public static GoogleAnalyticsTracker GANTracker;
	private CommandReceiver mCommandReceiver;
	private File mDbFile;
	private CouponHelper mDBHelper;
	
	static {
		GANTracker = GoogleAnalyticsTracker.getInstance();
	}
	
	/**
	 * Builds the "Bulks" folder under the app's external files directory on each call and adds an
	 * empty ".nomedia" marker so the media scanner skips the downloaded images. If either step
	 * throws, null is returned.
	 */
	@SuppressLint("NewApi")
	public File getApplicationBaseDir()
	{
		File baseDir = null;
		
		try{
    		baseDir = new File(getExternalFilesDir(null), "Bulks");
    		baseDir.mkdirs();
	    	
	    	File file = new File(baseDir, ".nomedia");
	    	file.createNewFile();
	    	
    	} catch (Exception e) {
    		baseDir = null;
    	}
		
		return baseDir;
	}
	
	/**
	 * With a null base directory, File(null, name) resolves to the bare name.
	 */
	public File getApplicationFile(String fileName) {
		return new File(getApplicationBaseDir(), fileName);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Private preferences file named after the package.
		mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		mCommandReceiver = new CommandReceiver();
		// Only responses for these two command classes reach mCommandReceiver.
		WalkBucksNetworkService.registerCommandReceiver(
				this,
				mCommandReceiver,
				GetDatabaseVersion.class.getCanonicalName(),
				FileSaveCommand.class.getCanonicalName());
		
		//clear preferences
		int needClear = getResources().getInteger(R.integer.needClear);
		// Clearing also wipes the stored database version, so the next check sees "-1". The
		// first-launch flag is read before the clear and written back afterwards, all under the
		// lock, so a returning user is not treated as new.
		if(needClear > 1) {
			synchronized(mPrefs) {
				boolean isFirstLaunch = isFirstLaunch();
				mPrefs.edit().clear().commit();
				if(!isFirstLaunch)
					setNotFirstLaunch();
			}
		}

		mDbFile = getApplicationFile("cupondb.db");
		// The bundled database is copied only when no file exists yet, so a downloaded update
		// survives later launches.
		if(null == mDbFile || !mDbFile.exists())
			Utils.copyAssetFile(getAssets(), "couponbook.sqlite3", mDbFile);
		
		// The helper opens the file at once, so the copy above must come first.
		mDBHelper = new CouponHelper(this, mDbFile.getAbsolutePath());

		GANTracker.startNewSession("UA-00000000-0", this);
	}
	
	/**
	 * Returns "-1" when nothing is stored, so any non-negative server version counts as newer.
	 */
	public String loadDbVersion() {
		synchronized(mPrefs) {
			return mPrefs.getString(Consts.EXTRA_DB_VERSION, "-1");
		}
	}

	public void saveDbVersion(String version) {
		synchronized(mPrefs) {
			mPrefs.edit().putString(Consts.EXTRA_DB_VERSION, version).commit();
		}
	}
	
	/**
	 * Dispatches on status and command id. A download tagged "db" is a database update, and any
	 * other tag is the CouponDetails set by startImageLoading.
	 */
	class CommandReceiver extends BaseResponseReceiver {
		@Override
		protected void handleResponse(Context context, Intent intent,
				int status, Command command, BaseBean result)
				throws Exception {
			
			if(status == WalkBucksNetworkService.STATUS_SUCCESS) {
				// database version check
				if(command.getCommandId() == GetDatabaseVersion.GET_DATABASE_VERSION) {
					StringResult stringResult = (StringResult) result;

					String sOldVersion = loadDbVersion();
					// Integer.valueOf throws on a non-numeric string, and that exception leaves
					// handleResponse.
					Integer iOldVersion = Integer.valueOf(sOldVersion);

					String sNewVersion = stringResult.getResult();
					Integer iNewVersion = Integer.valueOf(sNewVersion);
					// Example: stored "3" and server "4" start a download, while "4" against "4"
					// does nothing.
					if(iNewVersion > iOldVersion) {
						
						// The download goes to a separate file, so the current database stays
						// usable until it completes.
						File newdbFile = getApplicationFile("newdb.db");
						FileSaveCommand saveDb = new FileSaveCommand("http://downloads.example/couponbook.sqlite3", newdbFile.getAbsolutePath());
						
						// The versions travel with the command so the completion branch knows what
						// to record, and the "db" tag marks it as a database download.
						saveDb.setOldVersion(sOldVersion);
						saveDb.setNewVersion(sNewVersion);
						saveDb.setTag("db");
						WalkBucksNetworkService.startCommandRequest(context, saveDb);
						
						Intent statusIntent = new Intent(Consts.ACTION_START_UPDATING);
						// Sticky, so a receiver registered later still sees that an update is
						// running.
						sendStickyBroadcast(statusIntent);
					}
				}
				
				// file download
				if(command.getCommandId() == FileSaveCommand.FILE_SAVE_ID) {
					FileSaveCommand fsc = (FileSaveCommand) command;
					
					if ("db".equals(fsc.getTag()))
					{
						// The new file replaces the old one under the same path, and the helper is
						// then closed and reopened so later queries read the new data.
						File newdbFile = new File(fsc.getSaveTo());
						if (newdbFile.exists())
						{
							mDbFile.delete();
							newdbFile.renameTo(mDbFile);
							mDBHelper.close();
							mDBHelper.open(mDbFile.getAbsolutePath());
							// stored only now, so a failed download is tried again at the next check
							saveDbVersion(fsc.getNewVersion());
						}
						
						try {
							// The old version is parsed again here, and any failure is ignored so
							// the end broadcast below is still sent.
							trackEvent("App Usage", "Database Updated", fsc.getNewVersion(), Integer.valueOf(fsc.getOldVersion()));
						}
						catch(Exception px) {
							
						}
						
						// Sent whether or not the downloaded file existed.
						Intent statusIntent = new Intent(Consts.ACTION_END_UPDATING);
						sendStickyBroadcast(statusIntent);
					}
					else
					{
						// Whether the file exists decides between the finished and failed
						// broadcasts, and both carry the details back to the listener.
						CouponDetails cd = (CouponDetails)fsc.getTag();
						
						Intent finished;
						File gotFile = new File(fsc.getSaveTo());
						if (gotFile.exists()){
							finished = new Intent(Consts.ACTION_IMAGE_DOWNLOADED_FINISHED);
							finished.putExtra(Consts.EXTRA_DETAILS, cd);
						} else {
							finished = new Intent(Consts.ACTION_IMAGE_DOWNLOADED_FAILED);
							finished.putExtra(Consts.EXTRA_DETAILS, cd);
						}
						sendStickyBroadcast(finished);
					}
				}
			}
			
			// A failed version check is only tracked, with no broadcast. A failed database
			// download broadcasts the fail action.
			if(status == WalkBucksNetworkService.STATUS_FAIL) {
				if( command.getCommandId() == GetDatabaseVersion.GET_DATABASE_VERSION) {
					trackEvent("Network Errors", "DB Version Check Failed", "", -1);
				}
				
				if(command.getCommandId() == FileSaveCommand.FILE_SAVE_ID) {
					FileSaveCommand fsc = (FileSaveCommand) command;
					
					if ("db".equals(fsc.getTag()))
					{
						trackEvent("Network Errors", "DB Update Failed", fsc.getOldVersion(), -1);
						Intent statusIntent = new Intent(Consts.ACTION_FAIL_UPDATING);
						sendStickyBroadcast(statusIntent);
					}
					else
					{
						CouponDetails cd = (CouponDetails)fsc.getTag();
						Intent failed = new Intent(Consts.ACTION_IMAGE_DOWNLOADED_FAILED);
						failed.putExtra(Consts.EXTRA_DETAILS, cd);
						sendStickyBroadcast(failed);
					}
				}
			}
		}
	}

	/**
	 * Always reports the device as online.
	 */
	public boolean isOnline() {
		
		return true;
	}

	/**
	 * The reply arrives later in CommandReceiver.handleResponse, never as a return value.
	 */
	public void checkDatabaseVersion() {
		WalkBucksNetworkService.startCommandRequest(this, new GetDatabaseVersion());
	}

	public String getDeviceID() {
		return Settings.Secure.getString(getContentResolver(),
                						Settings.Secure.ANDROID_ID);
	}
	
	public List<Coupon> getCouponsByCategory(String fieldName) {
		return mDBHelper.getCouponsByCategory(fieldName);
	}

	/**
	 * Gives the same path that startImageLoading writes to, so callers can check for an already
	 * downloaded logo.
	 */
	public File getImagePath(CouponDetails details) {
		return new File(getApplicationBaseDir(), details.get_logoFileName());
	}

	public CouponDetails getCouponDetails(Coupon coupon) {
		return mDBHelper.getCouponDetails(coupon);
	}

	public void startImageLoading(CouponDetails details) {
		File destinationFile = new File(getApplicationBaseDir(), details.get_logoFileName());
		// The download URL is the fixed prefix followed by the logo file name.
		FileSaveCommand fsc = new FileSaveCommand(String.format("http://downloads.example/%s", details.get_logoFileName()), destinationFile.getAbsolutePath());
		// Tagging with the details routes the result to the image branch of CommandReceiver.
		fsc.setTag(details);
		
		WalkBucksNetworkService.startCommandRequest(this, fsc);
	}
	
	public void couponFavorite(CouponDetails details) {
		mDBHelper.couponFavorite(details);
	}
	
	public void couponUnFavorite(CouponDetails details) {
		mDBHelper.couponUnFavorite(details);
	}

	public void couponRedeem(CouponDetails details) {
		mDBHelper.couponRedeem(details);
	}

	public List<Coupon> getCouponsFavourites() {
		return mDBHelper.getCouponsFavourites();
	}

	public void runHelp(Context context) {
		Intent helpIntent = new Intent(context, HelpActivity.class);
		context.startActivity(helpIntent);
	}

	@Override
	public void onTerminate() {
		GANTracker.stopSession();

		super.onTerminate();
	}
	
	public void trackEvent(String category, String action, String label, int value) {
		GANTracker.trackEvent(category, action, label, value);
		// Each event is dispatched at once instead of being batched.
		GANTracker.dispatch();
	}

	public void setNotFirstLaunch() {
		synchronized(mPrefs) {
			// The flag is stored under a key equal to the package name, and isFirstLaunch reads it
			// with true as the default.
			mPrefs.edit().putBoolean(getPackageName(), false).commit();
		}
	}
	
	public boolean isFirstLaunch() {
		synchronized(mPrefs) {
			return mPrefs.getBoolean(getPackageName(), true);
		}
	}
}
