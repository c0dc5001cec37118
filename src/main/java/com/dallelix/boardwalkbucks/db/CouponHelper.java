/*
 * Wraps one SQLiteDatabase opened read-write on a file path and runs every query and update
 * against the "coupons" table. Opening and closing lock on the helper instance, which lets
 * WalkBucksApplication call close and then open with a new path after swapping the file. Both list
 * queries drop rows whose NumberInBook is below 1.
 */
package com.dallelix.boardwalkbucks.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CouponHelper {
	private Context mContext;
	private String mFileName;
	private SQLiteDatabase mDB;

	public CouponHelper(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;

		openDB();
	}

	/**
	 * Closes any earlier handle before opening, so reopening never leaves two connections to the
	 * file. openDatabase throws if the file cannot be opened.
	 */
	private void openDB() {
		synchronized (this) {
			if(mDB != null) {
				mDB.close();
			}
			mDB = SQLiteDatabase.openDatabase(mFileName, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
	}

	public void close() {
		synchronized(this) {
			mDB.close();
		}
	}

	public void open(String fileName) {
		synchronized(this) {
			// The path is updated under the lock, and openDB then takes the same lock again.
			mFileName = fileName;
		}
		openDB();
	}

	public List<Coupon> getCouponsFavourites() {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		// Favourites are the rows with Favorite=1, ordered by column cat8.
		Cursor cursor = mDB.query("coupons",
				new String[] {
					"id", "MerchantName", "ShortDeal", "NumberInBook"
				}, "Favorite=1", null, null, null, String.format("%s ASC", "cat8") );
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String merchantName = cursor.getString(1);
			String shortDeal = cursor.getString(2);
			int numberInBook = cursor.getInt(3);

			// Coupons with zero or fewer left are skipped, so a fully redeemed coupon drops out of
			// the list.
			if(numberInBook>= 1)
				coupons.add(new Coupon(id, merchantName, shortDeal, numberInBook));
		}	
		cursor.close();

		return coupons;
	}
	public List<Coupon> getCouponsByCategory(String fieldName) {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		// fieldName goes into the SQL text as a column name. For example, "cat2" gives the filter
		// "cat2 != ''" and the order "cat2 ASC". Rows with an empty value are excluded, and so are
		// NULL values, since NULL != '' is not true in SQL.
		Cursor cursor = mDB.query("coupons",
				new String[] {
					"id", "MerchantName", "ShortDeal", "NumberInBook"
				}, String.format("%s != ''", fieldName), null, null, null, String.format("%s ASC", fieldName) );
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String merchantName = cursor.getString(1);
			String shortDeal = cursor.getString(2);
			int numberInBook = cursor.getInt(3);

			if(numberInBook>= 1)
				coupons.add(new Coupon(id, merchantName, shortDeal, numberInBook));
		}	
		cursor.close();

		return coupons;
	}

	public CouponDetails getCouponDetails(Coupon coupon)
	{

		// The entry "id,LogoFileName" expands to two result columns, so the indices are 0 id, 1
		// LogoFileName, 2 MerchantName, 3 ShortDeal, 4 NumberInBook and 5 Favorite.
		Cursor cursor = mDB.query("coupons",
				new String[] { "id,LogoFileName", "MerchantName", "ShortDeal", "NumberInBook", "Favorite"}, "id=?",
				new String[] { String.valueOf(coupon.getId()) }, null, null, null);
		
		CouponDetails cd;
		// Returns null when no row has the coupon's id.
		if (cursor.getCount() > 0)
		{
		    cursor.moveToFirst();
		    int id = cursor.getInt(0);
		    String logo = cursor.getString(1);
		    String merchantname = cursor.getString(2);
		    String shortdeal = cursor.getString(3);
		    int number = cursor.getInt(4);
		    int favorite = cursor.getInt(5);
		    cd = new CouponDetails(id, merchantname, shortdeal, logo, number
		    		, favorite);
		    
		    cursor.close();
		}
		else
		{
		    cd = null;
		    cursor.close();
		}
		return cd;
	}

	public void couponFavorite(CouponDetails details) {
		ContentValues value = new ContentValues();
		// Writing 1 makes the row match the Favorite=1 filter in getCouponsFavourites.
		value.put("Favorite", 1);
		mDB.update(
			    "coupons",
			    value,
			    "id=?",
			    new String[]{String.valueOf(details.get_uniqueId())});
	}

	public void couponUnFavorite(CouponDetails details) {
		ContentValues value = new ContentValues();
		value.put("Favorite", 0);
		mDB.update(
			    "coupons",
			    value,
			    "id=?",
			    new String[]{String.valueOf(details.get_uniqueId())});
	}
	
	public void couponRedeem(CouponDetails details) {
		ContentValues value = new ContentValues();
		// The new count is taken from the details object, not from the database. For example,
		// details holding 3 write 2, and the object itself still holds 3.
		value.put("NumberInBook", details._numberInBook -1);
		mDB.update(
			    "coupons",
			    value,
			    "id=?",
			    new String[]{String.valueOf(details.get_uniqueId())});
	}
}
