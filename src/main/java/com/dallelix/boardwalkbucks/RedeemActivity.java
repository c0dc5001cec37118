/*
 * Shows one coupon's image and lets the user favourite, unfavourite or redeem it. The
 * CouponDetails arrive as a serialized Intent extra. The image file that the application names is
 * decoded through the magick library into a bitmap for the zoomable ImageViewTouch. Redeeming
 * takes two dialogs: a merchant confirmation, then a thank-you dialog whose button records the
 * redemption, sets RESULT_OK and finishes, which in turn makes CategoryViewActivity finish.
 * Favourite and redeem steps are reported through trackCouponInternal.
 */
package com.dallelix.boardwalkbucks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.renbetec.boardwalkbucks.R;
import com.dallelix.boardwalkbucks.db.CouponDetails;
import com.dallelix.boardwalkbucks.views.ImageViewTouch;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import magick.ImageInfo;
import magick.MagickImage;
import magick.util.MagickBitmap;

public class RedeemActivity extends BaseActivity
{

	private ImageViewTouch logo;
	private CouponDetails details;
	private ToggleButton favoriteToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem);
		logo = findViewById(R.id.logo);
		// getSerializableExtra returns null when the extra is missing, and the next line then
		// throws, so callers must supply EXTRA_DETAILS.
		details = (CouponDetails) getIntent().getSerializableExtra(Consts.EXTRA_DETAILS);

		setTitle(details.get_merchantName());

		favoriteToggle = findViewById(R.id.favoriteToggle);
		// A favorite value of 1 means favourited. The toggle is set before its listener is
		// attached, so this initial state triggers no tracking or database change.
		favoriteToggle.setChecked(details.get_favorite() == 1);

		favoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					mApp.couponFavorite(details);
					trackFavourite();
				}
				else
				{
					mApp.couponUnFavorite(details);
					showRemoveFromFavourite();
					trackUnfavourite();
				}
			}
		});

		findViewById(R.id.redeem).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showRedeemCoupon();
			}
		});

		try
		{
			// A null image path or a decoding error is caught below and only printed, which leaves
			// the logo empty.
			ImageInfo info = new ImageInfo(mApp.getImagePath(details).getAbsolutePath());
			MagickImage img = new MagickImage(info);

			logo.setImageBitmapReset(MagickBitmap.ToBitmap(img), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		findViewById(R.id.help).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mApp.runHelp(RedeemActivity.this);
			}
		});
	}

	protected void trackFavourite()
	{
		trackCouponInternal(this.details, "Coupons", "Favorited");
	}

	protected void trackUnfavourite()
	{
		trackCouponInternal(this.details, "Coupons", "Unfavorited");
	}

	protected void showRemoveFromFavourite()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Removed from Favorites!");
		builder.setCancelable(false);
		// The dialog is shown only when this screen was opened from the favourites list (tag "9");
		// otherwise unfavouriting shows nothing.
		boolean fromFavourite =("9".equals(getIntent().getStringExtra(Consts.EXTRA_COUPONS)));
		
		if (fromFavourite)
		{
			builder.setPositiveButton("Back to Favorites", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int i)
				{
					finish();
				}
			});
			builder.show();
		}
	}

	protected void showRedeemCoupon()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Merchant: Press 'Accept' to remove this coupon");
		builder.setCancelable(false);

		builder.setPositiveButton("Accept Coupon", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				showRedeemed();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alertRedeem = builder.create();
		alertRedeem.show();
	}

	protected void showRedeemed()
	{
		trackCouponInternal(this.details, "Coupons", "Redeem Button Pressed");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Coupon Redeemed!");
		builder.setMessage("Thanks for shopping!");
		builder.setPositiveButton("Back to Main Menu", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialogInterface, int i)
			{
				trackCouponInternal(RedeemActivity.this.details, "Coupons", "Redeem Accepted");
				mApp.couponRedeem(RedeemActivity.this.details);
				setResult(RESULT_OK);
				finish();
			}
		});
		// Cancel fires when the dialog is closed with Back, so this path logs a cancel without
		// redeeming.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				trackCouponInternal(RedeemActivity.this.details, "Coupons", "Redeem Canceled");
			}
		});
		AlertDialog alertRedeem = builder.create();
		alertRedeem.show();

	}

	private void trackCouponInternal(CouponDetails details, String category, String action)
	{
		// The label has the form "merchant - short deal - logo file name", for example "Cafe - 10%
		// off - cafe.png".
		mApp.trackEvent(category,
				action,
				String.format("%s - %s - %s", details.get_merchantName(),
						details.get_shortDeal(), details.get_logoFileName()),
				-1);
	}

	private void trackCouponDetails(CouponDetails details)
	{

		trackCouponInternal(details, "Redeemed", "Coupon redeemed");
	}

	/**
	 * An input stream whose skip keeps going until n bytes are skipped or the end of the stream is
	 * reached, reading a single byte whenever the wrapped stream's skip returns 0.
	 */
	static class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream)
		{
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// Example: with n = 10, if the wrapped skip returns 4 and then 0, one byte is
				// read, the total becomes 5, and the loop continues for the remaining 5.
				if (bytesSkipped == 0L)
				{
					int myByte = read();
					if (myByte < 0)
						break; // we reached EOF
					else
						bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
