/*
 * Shows each Coupon as a list row with the merchant name above a line of the form "deal (N left)".
 * Resource id -1 is passed to the base adapter because getView inflates its own layout.
 */
package com.dallelix.boardwalkbucks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbetec.boardwalkbucks.R;
import com.dallelix.boardwalkbucks.db.Coupon;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<Coupon>
{
	private LayoutInflater mInflater;
	
	public CouponAdapter(Context context, List<Coupon> objects) 
	{
		super(context, -1, objects);

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Inflates a row only when no recycled view is offered, and otherwise rebinds the recycled
		// one.
		if(null == convertView)
			convertView = mInflater.inflate(R.layout.item_category_info, null);
		
		final Coupon item = getItem(position);
		TextView itemName = convertView.findViewById(R.id.item_name);
		TextView itemDescription = convertView.findViewById(R.id.item_description);
		
		itemName.setText(item.getMerchantName());
		// Example: short deal "Free coffee" with 3 in the book shows "Free coffee (3 left)".
		itemDescription.setText( String.format("%s (%d left)", item.getShortDeal(), item.getNumberInBook()));
		
		return convertView;
	}
}
