/*
 * Handles a response by reading the HTTP entity's content into a string, which is stored in
 * mResponse and returned by getResponse. A null entity, or any failure while reading, is raised as
 * XMLResponseError, and read failures are logged first.
 */
package com.tortalin.ntuc.api;

import android.util.Log;

import com.tortalin.ntuc.util.StringUtil;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public abstract class XMLRequestHandler extends APIRequestHandler {
	
	public static final String TAG = "XMLRequestHandler";
	protected String mResponse;
	
	@Override
	public void onResponse(HttpEntity response) throws Exception {		
		// If parsing throws, mResponse keeps its earlier value.
		mResponse = parseXMLObject(response);
	}
	
	public String getResponse() {
		return mResponse;
	}

	public String parseXMLObject(HttpEntity entity) throws Exception  {

		if (entity == null) {
			throw new XMLResponseError("Null entity returned.");
		}

		try {
			InputStream instream = entity.getContent();
			String result = StringUtil.convertStreamToString(instream);
			return result;
		} catch (Exception e) {
			Log.e(TAG, "Error Parsing to XML: " + e.getMessage());
			throw new XMLResponseError(e.getMessage());
		}

	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing handler.
	 */
	public class XMLResponseError extends Exception {
	
		private static final long serialVersionUID = 1L;
	
		public XMLResponseError(String message) {
			super(message);
		}
	}

}
