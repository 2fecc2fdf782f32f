/*
 * Request handler whose result arrives as a File or an Exception, and whose before and after do
 * nothing.
 */
package com.tortalin.ntuc.api.data;

import com.tortalin.ntuc.api.IRequestHandler;

import java.io.File;

public abstract class APIDataRequestHandler implements IRequestHandler {
	public abstract void onResponse(File render);
	public abstract void onException(Exception error);
	
	public void before() {}
	public void after() {}
}
