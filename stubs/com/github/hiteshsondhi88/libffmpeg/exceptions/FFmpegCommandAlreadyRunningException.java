package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in (see FFmpeg): thrown by execute while an earlier command still runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
