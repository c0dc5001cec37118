/*
 * Full record of one coupon, adding the logo file name and favorite flag to the list fields. It is
 * Serializable so WalkBucksApplication can attach it as an intent extra in download broadcasts.
 */
package com.dallelix.boardwalkbucks.db;

import java.io.Serializable;

public class CouponDetails implements Serializable, Comparable<CouponDetails> {
	private static final long serialVersionUID = -8088512130752128867L;
	
	/**
	 * Package-private so CouponHelper can read _numberInBook directly.
	 */
	int _uniqueId;
	String _merchantName;
	String _shortDeal;
	String _logoFileName;
	int _numberInBook;
	/**
	 * Holds 1 or 0, the values couponFavorite and couponUnFavorite write to the Favorite column.
	 */
	int _favorite;
	
	public CouponDetails(int uniqueId, String merchantName, String shortDeal,
			String logoFileName, int numberInBook, int favorite) {
		super();
		this._uniqueId = uniqueId;
		this._merchantName = merchantName;
		this._shortDeal = shortDeal;
		this._logoFileName = logoFileName;
		this._numberInBook = numberInBook;
		this._favorite = favorite;
	}
	
	public int get_uniqueId() {
		return _uniqueId;
	}
	public void set_uniqueId(int _uniqueId) {
		this._uniqueId = _uniqueId;
	}
	public String get_merchantName() {
		return _merchantName;
	}
	public void set_merchantName(String _merchantName) {
		this._merchantName = _merchantName;
	}
	public String get_shortDeal() {
		return _shortDeal;
	}
	public void set_shortDeal(String _shortDeal) {
		this._shortDeal = _shortDeal;
	}
	public String get_logoFileName() {
		return _logoFileName;
	}
	public void set_logoFileName(String _logoFileName) {
		this._logoFileName = _logoFileName;
	}
	public int get_numberInBook() {
		return _numberInBook;
	}
	public void set_numberInBook(int _numberInBook) {
		this._numberInBook = _numberInBook;
	}
	public int get_favorite() {
		return _favorite;
	}
	public void set_favorite(int _favorite) {
		this._favorite = _favorite;
	}

	@Override
	public int compareTo(CouponDetails another) {
		// Same merchant-name ordering as Coupon, case-sensitive and throwing on a null name.
		return _merchantName.compareTo(another._merchantName);
	}
}
