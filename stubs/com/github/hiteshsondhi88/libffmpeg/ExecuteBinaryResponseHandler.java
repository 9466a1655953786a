package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in (see FFmpeg): told, on the main thread, how one ffmpeg command goes.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
