package com.tortalin.ntuc.video;

public interface HLSLocalStreamProxyEventListener {
	
	/**
	 * The HLS source has finished buffering and is now ready to be 
	 * played. 
	 * 
	 * @param totalDurationInMilliSeconds
	 */
	public void readyForPlaybackNow(int totalDurationInMilliSeconds);
	/**
	 * Current playback position in milliseconds, the same unit as readyForPlaybackNow's duration.
	 */
	public int currentlyPlayedMilliseconds();
	
	
	public void preparingForQualityChange(); 
	
	//Issue with network buffering of stream
	public void errorNetwork(String message); 
	//Unknown error
	public void errorOther(Exception e);
}
