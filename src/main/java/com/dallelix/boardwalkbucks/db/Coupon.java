/*
 * Serializable row object for coupon lists, holding id, merchant name, short deal and the count
 * left in the book. CouponHelper builds it from query rows and CouponAdapter displays it.
 */
package com.dallelix.boardwalkbucks.db;

import java.io.Serializable;

public class Coupon implements Serializable, Comparable<Coupon> {
	private static final long serialVersionUID = 681935505579250424L;
	
	private int id;
	private String merchantName;
	private String shortDeal;
	private int numberInBook;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getShortDeal() {
		return shortDeal;
	}
	public void setShortDeal(String shortDeal) {
		this.shortDeal = shortDeal;
	}
	public int getNumberInBook() {
		return numberInBook;
	}
	public void setNumberInBook(int numberInBook) {
		this.numberInBook = numberInBook;
	}
	public Coupon(int id, String merchantName, String shortDeal,
			int numberInBook) {
		super();
		this.id = id;
		this.merchantName = merchantName;
		this.shortDeal = shortDeal;
		this.numberInBook = numberInBook;
	}
	@Override
	public int compareTo(Coupon another) {
		// Uses String.compareTo, so the order is case-sensitive with capitals first, and a null
		// merchant name throws.
		return merchantName.compareTo(another.merchantName);
	}
}
