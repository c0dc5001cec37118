/*
 * A command with fixed id 1 that sends a body-less request to a fixed text-file address holding
 * the database version.
 */
package com.dallelix.androidcontrols.net.commands;

import com.dallelix.androidcontrols.net.BaseBean;
import com.dallelix.androidcontrols.net.Command;
import com.dallelix.androidcontrols.net.results.StringResult;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class GetDatabaseVersion extends Command{

	public static final long GET_DATABASE_VERSION = 1L;
	private static final long serialVersionUID = GET_DATABASE_VERSION;
	
	@Override
	public long getCommandId() {
		return GET_DATABASE_VERSION;
	}

	@Override
	public String getRequestUrl() {
		return "http://cdn.example/database_version.txt";
	}

	@Override
	public HttpEntity getEntity() throws Exception {
		return null;
	}

	@Override
	public BaseBean handleResponse(InputStream response) throws Exception {
		// Returns a new StringResult with no result set, without reading the response stream in
		// this method.
		return new StringResult();
	}

}
