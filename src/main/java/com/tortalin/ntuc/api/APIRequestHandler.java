/*
 * Request callback whose onResponse handles the entity; before() and after() do nothing unless
 * overridden.
 */
package com.tortalin.ntuc.api;

import org.apache.http.HttpEntity;

public abstract class APIRequestHandler implements IRequestHandler {
	public abstract void onResponse(HttpEntity response) throws Exception;

	public void before() {}
	public void after() {}
}
