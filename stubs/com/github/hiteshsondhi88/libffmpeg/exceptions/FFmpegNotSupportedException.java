/*
 * The loadBinary in this stub never throws it.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in (see FFmpeg): the library throws it from loadBinary on a device it has no binary for.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
