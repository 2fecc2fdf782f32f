/*
 * Declares the calls for setting and validating a source URL, stepping through local video URLs
 * with a has-next and get-next pair, and choosing a quality from a list of float values.
 */
package com.tortalin.ntuc.video;

import java.util.Vector;

public interface HLSLocalStreamProxyInterface {
	public String getNextLocalVideoUrl();
	public boolean hasNextLocalVideoUrl();
	
	public String getUrl();
	public void setUrl(String url) throws Exception;
	public boolean validateUrl(String url);
	
	public void setQuality(int desiredQuality);
	public Vector<Float> getAvailableQualities();
}
