package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in (see FFmpeg): told whether the ffmpeg program can run.
 */
public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
