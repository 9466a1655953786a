package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the FFmpeg Android library: the served package carries only device binaries, which
 * cannot run here. This one hands each command to the ffmpeg program on PATH (Debian's ffmpeg),
 * one command at a time, and reports to the handler on the main thread.
 */
public class FFmpeg {
    private static FFmpeg instance;

    private Thread running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Unlike the library, this never throws FFmpegNotSupportedException and calls the handler
     * before returning, on the calling thread, once ffmpeg -version has run to a zero exit.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            while (process.getInputStream().read() != -1) {
                // drain the version text
            }
            if (process.waitFor() == 0) {
                handler.onSuccess();
                return;
            }
        } catch (IOException | InterruptedException e) {
            // ffmpeg is missing or does not run
        }
        handler.onFailure();
    }

    public synchronized void execute(final String[] command, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null && running.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("An FFmpeg command is already running");
        }
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, Step.START, null);
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                // The arguments go to the ffmpeg found on PATH, not to a binary shipped with the
                // app.
                args.addAll(Arrays.asList(command));
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        post(handler, Step.PROGRESS, line);
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                post(handler, exitCode == 0 ? Step.SUCCESS : Step.FAILURE, output.toString());
                post(handler, Step.FINISH, null);
            }
        }, "ffmpeg");
        running.start();
    }

    private enum Step { START, PROGRESS, SUCCESS, FAILURE, FINISH }

    private void post(final ExecuteBinaryResponseHandler handler, final Step step, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case START: handler.onStart(); break;
                    case PROGRESS: handler.onProgress(message); break;
                    case SUCCESS: handler.onSuccess(message); break;
                    case FAILURE: handler.onFailure(message); break;
                    default: handler.onFinish(); break;
                }
            }
        });
    }
}
