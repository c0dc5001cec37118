/*
 * Bridge from Debian's JMagick (libjmagick6-java) to an Android Bitmap; JMagick itself has no
 * Android side. It copies the decoded pixels as ARGB bytes into an ARGB_8888 bitmap.
 */
package magick.util;

import android.graphics.Bitmap;

import java.awt.Dimension;

import magick.MagickException;
import magick.MagickImage;

public class MagickBitmap {
	public static Bitmap ToBitmap(MagickImage image) throws MagickException {
		Dimension size = image.getDimension();
		int width = size.width, height = size.height;
		byte[] argb = new byte[width * height * 4];
		image.dispatchImage(0, 0, width, height, "ARGB", argb);
		int[] colors = new int[width * height];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = (argb[4 * i] & 0xff) << 24 | (argb[4 * i + 1] & 0xff) << 16
					| (argb[4 * i + 2] & 0xff) << 8 | (argb[4 * i + 3] & 0xff);
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
}
