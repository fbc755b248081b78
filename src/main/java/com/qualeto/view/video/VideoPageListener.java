package com.qualeto.view.video;

/**
 * Callbacks that start playback at one page and release another.
 */
public interface VideoPageListener {

    void onVideoPlay(int position, boolean isLastPage);

    void onVideoRelease(boolean isPlayNext, int releasePosition);

}
