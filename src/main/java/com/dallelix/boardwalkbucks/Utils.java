/*
 * Copies a bundled asset into a file on storage by streaming it through a one-megabyte buffer. On
 * any failure the error is printed and the destination file is deleted.
 */
package com.dallelix.boardwalkbucks;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// 1024*1024 bytes, so each read moves at most 1 MiB, and the buffer is allocated anew on
		// every call.
		byte[] buffer = new byte[1024*1024];
		while(true) {
			int len = is.read(buffer);
			// read returns -1 at end of stream, and a zero count also ends the loop.
			if(len <= 0)
				break;
			
			os.write(buffer, 0, len);
		}
	}

	public static String copyAssetFile(AssetManager assetManager, String srcFileName, File dstFile) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = assetManager.open(srcFileName);
			os = new FileOutputStream(dstFile);
			copyStream(is, os);
		} catch (Exception e) {
			e.printStackTrace();
			// a partial copy would pass for the whole file at the next start
			dstFile.delete();
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}

		return null;
	}
}
