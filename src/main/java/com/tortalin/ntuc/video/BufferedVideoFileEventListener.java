/*
 * Declares a callback for being told that a BufferedVideoFile is ready.
 */
package com.tortalin.ntuc.video;

public interface BufferedVideoFileEventListener {
    public void fileIsNowReady(BufferedVideoFile file);
}
