package com.tortalin.ntuc.video;

/**
 * Declares no fields or methods, so nothing in this class holds video data.
 */
public class BufferedVideoFile {
}
