/*
 * A BaseBean whose parseContent ignores the stream and stores nothing.
 */
package com.dallelix.androidcontrols.net.results;

import com.dallelix.androidcontrols.net.BaseBean;

import java.io.InputStream;

public class NullResult extends BaseBean{

	@Override
	protected void parseContent(InputStream in) {
	}
}
