/*
 * Two no-argument callbacks, before and after, that request handlers implement.
 */
package com.tortalin.ntuc.api;

public interface IRequestHandler {
	public void before();
	public void after();
}
