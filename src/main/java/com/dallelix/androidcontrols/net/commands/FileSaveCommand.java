/*
 * Downloads a URL to a local file path: getRequestUrl supplies the address, getEntity supplies no
 * request body, and handleResponse streams the response into a temporary file beside the target
 * and then renames it into place. When the target file already exists, the stream is not read at
 * all. The result is a StringResult holding the target path, or null if any step throws.
 */
package com.dallelix.androidcontrols.net.commands;

import com.dallelix.androidcontrols.net.BaseBean;
import com.dallelix.androidcontrols.net.Command;
import com.dallelix.androidcontrols.net.results.StringResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class FileSaveCommand extends Command {

	/**
	 * This value is both the command id returned by getCommandId and the serialVersionUID.
	 */
	public static final long FILE_SAVE_ID = -882998341898671115L;

	private static final long serialVersionUID = FILE_SAVE_ID;
	
	private String oldVersion;
	
	private String newVersion;
	
	private String url;
	private String saveTo;
	private Object tag;
	
	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	/**
	 * The url, saveTo and tag getters turn a null field into an empty string, but getRequestUrl
	 * returns the raw url, which may be null.
	 */
	public String getUrl() {
		return url != null ? url: "";
	}

	public String getSaveTo() {
		return saveTo != null? saveTo: "";
	}

	public Object getTag() {
		return tag != null? tag: "";
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public FileSaveCommand(String url, String saveTo) {
		this.url = url;
		this.saveTo = saveTo;
	}

	@Override
	public long getCommandId() {
		return FILE_SAVE_ID;
	}

	@Override
	public String getRequestUrl() {
		return url;
	}

	@Override
	public HttpEntity getEntity() throws Exception {
		return null;
	}

	@Override
	public BaseBean handleResponse(InputStream response) throws Exception {
		try {
			File file = new File(saveTo);
			if (!file.exists()) {
				// download into a temp file next to the target, then move it into place
				InputStream in = new BufferedInputStream(response);
				// Creating the temp file in the target's parent directory keeps the temp file and
				// the target in the same place for the rename.
				File tmp = File.createTempFile("test", "temp", new File(saveTo).getParentFile());
				FileOutputStream out = new FileOutputStream(tmp, false);

				OutputStream output = new BufferedOutputStream(out);
				byte[] data = new byte[1024];
				int count;
				try {
					while ((count = in.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					tmp.renameTo(new File(saveTo));
				} finally {
					// after a failed read or write the partial temp file goes
					out.close();
					tmp.delete();
				}
			}

			StringResult result = new StringResult();
			result.setResult(saveTo);
			return result;

		} catch (Exception e) {
			// Any failure, including an I/O error, reaches the caller as a null result rather than
			// as an exception.
			return null;
		}
	}
}
