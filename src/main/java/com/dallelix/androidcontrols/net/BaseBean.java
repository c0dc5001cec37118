/*
 * Defines a serializable result object whose public parse method hands the input stream to the
 * subclass's parseContent.
 */
package com.dallelix.androidcontrols.net;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Base Serializable bean object
 * 
 * 
 */
public abstract class BaseBean implements Serializable {
	public void parse(InputStream in) {
		parseContent(in);
	}

	protected abstract void parseContent(InputStream in);
}
