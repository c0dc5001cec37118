/*
 * A BaseBean that keeps the whole response body as one string, read through
 * RequestSender.convertStreamToString.
 */
package com.dallelix.androidcontrols.net.results;

import com.dallelix.androidcontrols.net.BaseBean;
import com.dallelix.androidcontrols.net.RequestSender;

import java.io.IOException;
import java.io.InputStream;

public class StringResult extends BaseBean{

	private String mResult;
	
	@Override
	protected void parseContent(InputStream in) {
		try {
			String result = RequestSender.convertStreamToString(in);
			setResult(result);
		} catch (IOException e) {
			// On an I/O failure the result becomes the string "-1" instead of staying null.
			e.printStackTrace();
			setResult("-1");
		}
	}
	
	public void setResult(String result) {
		mResult = result;
	}
	
	public String getResult() {
		return mResult;
	}
}
