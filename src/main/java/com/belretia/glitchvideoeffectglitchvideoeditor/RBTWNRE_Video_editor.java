/*
 * Lets the user play a chosen video, lay sticker and text bitmaps over it, and burn that overlay
 * into a new mp4 with ffmpeg. onCreate reads the source path from the intent, reads the video's
 * size, and wires the playback controls, which share the isPlay flag and the seekrunnable polling
 * loop on handler. Stickers come either from the asset list through sticker_image_fill or from the
 * text screen through the static bmpsticker, and each one becomes a sticker view inside frame1. On
 * apply, frame1 is drawn to a PNG kept in the static file, ProcessVideo1 builds an ffmpeg command
 * from path, file and dur, and the finish callback opens the result screen with final_outputpath.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.RBTWNRE.photoeditor_stickerview.RBTWNRE_StickerViews;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the seek bar's listener, so drags on seekVideo arrive in onProgressChanged
 * below.
 */
public class RBTWNRE_Video_editor extends Activity implements SeekBar.OnSeekBarChangeListener {


    /**
     * The latest overlay PNG written by SaveImage; ProcessVideo1 passes it to ffmpeg as the second
     * input. Being static, it outlives this activity instance.
     */
    public static File file;
    /**
     * The sticker in edit mode, or null until the first sticker is added; setCurrentEdit and
     * onEdit turn the old one off before switching.
     */
    RBTWNRE_StickerViews mCurrentView;
    /**
     * Stacking order of the added stickers, with the last entry on top; onTop moves an entry to
     * the end and onDeleteClick removes it.
     */
    private ArrayList<View> mViews;
    ImageButton btn_play4, btn_done,btnback;
    FFmpeg ffmpeg;
    ImageView btn_add_text, btn_sticker;
    /**
     * Source video path from the video_path1 extra, read by the player, the metadata retriever and
     * the ffmpeg command.
     */
    String path;
    /**
     * A frame of the source video; its width and height set the size the overlay is scaled to in
     * the ffmpeg filter.
     */
    Bitmap bmpmeasure;
    VideoView videoView;
    /**
     * Set in doInBackground just before the command is built; the finish callback scans it and
     * runnable hands it to the next screen.
     */
    String final_outputpath = "";
    SeekBar seekVideo;
    FrameLayout frame, frame1;
    ImageButton btnPlayVideo;
    TextView tvStartVideo, tvEndVideo;
    int[] videoSize = new int[2];
    /**
     * duration is the length in milliseconds, set once the player is prepared and used as the seek
     * bar's maximum; it stays 0 until then.
     */
    int vw, vh, duration = 0;
    /**
     * Shared play state for the three play toggles and the completion listener; each of them flips
     * it after acting.
     */
    boolean isPlay = false;
    MediaController mediaController;

    /**
     * Bitmap to place next. sticker_image_fill sets it from assets, and onActivityResult adds it
     * only if it is non-null when the text screen returns RESULT_OK.
     */
    public static Bitmap bmpsticker;
    /**
     * Whole seconds of the video (duration / 1000, so 12345 ms gives 12); used for both -t values
     * in the ffmpeg command.
     */
    public static int dur;
    ArrayList<RBTWNRE_StickerViews> stickerList = new ArrayList<>();
    ProgressDialog pd = null;
    RBTWNRE_StickerViews stickerView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;
    RBTWNRE_sticker_adapter s_adpt;
    /**
     * Names of the files in the sticker asset folder; stays null if listing fails, and
     * sticker_image_fill indexes it by position.
     */
    String[] sticker_img = null;
    InterstitialAd interstitialAd,interstitialAd1,interstitialAd2;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Any throwable during setup reaches the catch below and is rethrown unchanged through
        // sneakyThrow rather than being swallowed.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.rbtwnre_video_editor);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            btnback=(ImageButton)findViewById(R.id.btnback5);
            videoView = (VideoView) findViewById(R.id.video115);
            frame = (FrameLayout) findViewById(R.id.frame5);

            //consent

            initConsentSDK(this);

            // The consent dialog is shown only when consent is not yet recorded, a network is
            // connected and the user is in the EEA; in every other case ads load at once through
            // goToMain.
            if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {

                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                        // Records consent as done so later launches skip the dialog, then closes
                        // the builder's static dialog before ads load.
                        setPref();
                        ConsentSDK.Builder.dialog.dismiss();
                        goToMain();

                    }
                });

            } else {

                goToMain();
            }

            //  consent


            seekVideo = (SeekBar) findViewById(R.id.sbVideo5);
            seekVideo.setOnSeekBarChangeListener(this);
            tvStartVideo = (TextView) findViewById(R.id.tvStartVideo5);
            tvEndVideo = (TextView) findViewById(R.id.tvEndVideo5);
            btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo5);


            btn_play4 = (ImageButton) findViewById(R.id.play5);
            btn_add_text = (ImageView) findViewById(R.id.btn_text);
            btn_sticker = (ImageView) findViewById(R.id.btn_sticker);
            btn_done = (ImageButton) findViewById(R.id.btn_done5);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view_stkr);
            frame1 = (FrameLayout) findViewById(R.id.frame6);


            //sticker fetch


            ffmpeg = FFmpeg.getInstance(getApplicationContext());
            // The binary has to be loaded before execute can run; loading is asynchronous and its
            // result is only logged.
            loadFFMpegBinary();

            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(RBTWNRE_Video_editor.this, LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(mLayoutManager);

            try {
                sticker_img = RBTWNRE_Video_editor.this.getAssets().list("sticker");
            } catch (IOException e) {
                e.printStackTrace();
            }

            stickerView = new RBTWNRE_StickerViews(RBTWNRE_Video_editor.this);

            mViews = new ArrayList<>();

            // The list starts hidden; btn_sticker toggles it.
            s_adpt = new RBTWNRE_sticker_adapter(RBTWNRE_Video_editor.this, sticker_img);
            recyclerView.setAdapter(s_adpt);
            recyclerView.setVisibility(View.GONE);

            //sticker fetch end



            //Back button

            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(RBTWNRE_Video_editor.this,RBTWNRE_MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            //back button end

            //apply button

            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Takes the current sticker out of edit mode before frame1 is captured.
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);
                    }
                    // Captures frame1 with its stickers at its current on-screen size and writes
                    // it out as PNG.
                    Bitmap b = getBitmapFromView(frame1);
                    SaveImage(b);

                    pd = new ProgressDialog(RBTWNRE_Video_editor.this);
                    pd.setInverseBackgroundForced(true);
                    pd.setMessage("Progress......");
                    pd.setCanceledOnTouchOutside(false);
                    pd.setCancelable(false);
                    pd.show();


                    // Created on the main thread, so handleMessage runs there and ProcessVideo1 is
                    // started from the UI thread.
                    Handler mHandler = new Handler() {
                        public void handleMessage(Message msg) {
                            new ProcessVideo1().execute();
                            pd.dismiss();
                        }
                    };

                    // ProcessVideo1 starts 5000 ms after the dialog shows, and pd is dismissed at
                    // the same moment. By then SaveImage has already written the overlay and
                    // stored it in the static file, which the ffmpeg command reads.
                    mHandler.sendMessageDelayed(new Message(), 5000);
                }
            });


            // apply button end



            btn_play4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    btn_play4.setBackground(null);
                    // Resumes from the seek bar position, which is in milliseconds like seekTo,
                    // and starts polling the position every 200 ms.
                    if (!isPlay) {
                        videoView.seekTo(seekVideo.getProgress());
                        videoView.start();
                        handler.postDelayed(seekrunnable, 200);
                        videoView.setVisibility(View.VISIBLE);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.pause1);
                    } else {
                        videoView.pause();
                        handler.removeCallbacks(seekrunnable);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.play1);

                    }
                    isPlay = !isPlay;
                }

            });
            mediaController = new MediaController(RBTWNRE_Video_editor.this);



            Bundle bundle = getIntent().getExtras();
            path = bundle.getString("video_path1");
            videoView.setVideoPath(path);
            // Parks the player at 100 ms; onResume, onPause and onCompletion return it to the same
            // point.
            videoView.seekTo(100);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            bmpmeasure = mmr.getFrameAtTime();
            mmr.setDataSource(path);

            mmr.setDataSource(path);

            // If the file has no width or height metadata, extractMetadata returns null and
            // valueOf throws, which the outer catch rethrows.
            videoSize[0] = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoSize[1] = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            vw = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            vh = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            mmr.release();

            // Waits 500 ms so the VideoView has been laid out and reports a real size, then gives
            // frame that size and centers it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    frame.setLayoutParams(params);
                }
            }, 500);

            // Same play and pause toggle as btn_play4, but pausing here also puts the play icon
            // back on btn_play4.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isPlay) {
                        btn_play4.setBackground(null);
                        videoView.seekTo(seekVideo.getProgress());
                        videoView.start();
                        handler.postDelayed(seekrunnable, 200);
                        videoView.setVisibility(View.VISIBLE);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.pause1);
                    } else {
                        btn_play4.setBackgroundResource(R.drawable.play1);
                        videoView.pause();
                        handler.removeCallbacks(seekrunnable);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.play1);

                    }
                    isPlay = !isPlay;
                }


            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // The bar's maximum is in milliseconds, so its progress can be passed straight
                    // to seekTo.
                    duration = videoView.getDuration();
                    seekVideo.setMax(duration);
                    dur = (videoView.getDuration() / 1000);
                    tvStartVideo.setText("00:00");
                    try {
                        tvEndVideo.setText("" + formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Resets the bar, label and player to the start and stops polling. Flipping isPlay
            // turns it back to false when playback ended while it was true.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btn_play4.setBackgroundResource(R.drawable.play1);
                    btnPlayVideo.setBackgroundResource(R.drawable.play1);
                    btnPlayVideo.setVisibility(View.VISIBLE);
                    videoView.seekTo(100);
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay = !isPlay;
                }
            });

            btnPlayVideo.setOnClickListener(onclickplayvideo);


            //sticker

            btn_add_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(RBTWNRE_Video_editor.this, RBTWNRE_AddText.class);
                    // Request code 333 is the one onActivityResult matches to add the returned
                    // text bitmap.
                    startActivityForResult(in, 333);
                }
            });
            btn_sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
            // Tapping the empty overlay area takes the current sticker out of edit mode.
            frame1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);
                    }

                }
            });

        }
    catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Play toggle for btnPlayVideo; it matches btn_play4's handler, except that pausing also
     * restores btn_play4's play icon.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("", "play status " + isPlay);
            btn_play4.setBackground(null);
            if (!isPlay) {
                videoView.seekTo(seekVideo.getProgress());
                videoView.start();
                handler.postDelayed(seekrunnable, 200);
                videoView.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.pause1);
            } else {
                videoView.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
                btn_play4.setBackgroundResource(R.drawable.play1);
            }
            isPlay = !isPlay;
        }
    };

    /**
     * Polls every 200 ms while playing, moving the bar and the time label to the current position.
     * It stops rescheduling when the position equals duration exactly, or when the player is not
     * playing, in which case it pins the bar and the label at the full duration.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                seekVideo.setProgress(pos);

                try {
                    tvStartVideo.setText("" + formatTimeUnit(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (pos == duration) {
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 200);
                }
            } else {
                seekVideo.setProgress(duration);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video. Programmatic setProgress calls from seekrunnable arrive
        // with fromUser false, so they don't feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                tvStartVideo.setText("" + formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Formats milliseconds as minutes and seconds with two digits each: 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, so 02:05. Minutes do not wrap at an hour, so 3900000 ms gives
     * 65:00.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Returns to the main screen with the task cleared, so this editor is not kept on the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(this,RBTWNRE_MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 333) {

            if (bmpsticker != null) {
                addStickerView();
            }
        }
    }

    /**
     * Writes the bitmap as PNG to a timestamped file in overlay_img on external storage and stores
     * it in the static file. PNG is lossless and ignores the quality argument of 90, and it keeps
     * alpha, so areas without stickers stay transparent over the video. Write errors are only
     * printed, and file still points at the new name.
     */
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        File myDir = new File(root + "overlay_img");
        myDir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".png";
        file = new File(myDir, fname);
        // The name carries the current millisecond, so an existing file is only replaced when two
        // saves fall in the same millisecond.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps bmpsticker in a new sticker view, sizes frame1 to the video view and centers it, and
     * adds the sticker filling that area. The new view is appended to mViews and becomes the one
     * in edit mode.
     */
    private void addStickerView() {
        final RBTWNRE_StickerViews stickerView = new RBTWNRE_StickerViews(this);
        stickerView.setImageBitmap(bmpsticker);

        stickerView.setOperationListener(new RBTWNRE_StickerViews.OperationListener() {

            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                frame1.removeView(stickerView);
            }

            @Override
            public void onEdit(RBTWNRE_StickerViews stickerView) {
                // For stickers added here, mCurrentView is already set by setCurrentEdit before
                // any edit callback can fire.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(RBTWNRE_StickerViews stickerView) {
                // With three entries and this sticker at index 0, it is removed and appended, so
                // it ends at index 2; if it is already last the method returns early. Only the
                // list order changes here, not frame1's children.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                RBTWNRE_StickerViews StickerView = (RBTWNRE_StickerViews) mViews.remove(position);
                mViews.add(mViews.size(), StickerView);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame1.setLayoutParams(params);
        frame1.addView(stickerView, params);

        mViews.add(stickerView);
        setCurrentEdit(stickerView);
        // mCurrentView is the sticker that setCurrentEdit has just selected, so that sticker is
        // what gets recorded.
        stickerList.add(mCurrentView);
    }

    private void setCurrentEdit(RBTWNRE_StickerViews stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }


    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size: the background first if
     * there is one, otherwise a transparent fill, then the view itself. createBitmap throws if the
     * view has no size yet, since its width or height is then 0.
     */
    public static Bitmap getBitmapFromView(FrameLayout view) {
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.TRANSPARENT);
        view.draw(c);
        return bmp;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.seekTo(100);
        }
    }

    /**
     * Runs the command asynchronously. The handler's failed flag carries the result of onFailure
     * over to onFinish, which runs after either outcome. If a command is already running, this
     * call ends with no callbacks.
     */
    private void execFFmpegBinary(final String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                boolean failed;

                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(" FFMPEG onSuccess :", s);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(" FFMPEG onProgress :", s);
                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {
                    if (failed) {
                        // Closes the dialog that ProcessVideo1 opened in onPreExecute.
                        dialog1.dismiss();
                        Toast.makeText(getApplicationContext(), "Video could not be made", Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(final_outputpath);
                    MediaScannerConnection.scanFile(
                            RBTWNRE_Video_editor.this,
                            new String[]{file.getAbsolutePath()},
                            new String[]{"mp4"},
                            null);
                    // Only this callback leads on to the display screen, and only when onFailure
                    // has not run; onSuccess just logs. The media scan registers the new mp4, and
                    // runnable fires 2000 ms later.
                    handler.postDelayed(runnable, 2000);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
        }
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if Device is not Supported
            Log.e("Fail to Load Libarary", "" + e);
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so the polling, layout and
     * finish runnables all run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Closes the progress dialog, opens the result screen with the output path, and then ends the
     * whole process with System.exit(0) straight after startActivity.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dialog1.dismiss();
            handler.removeCallbacks(runnable);
            Intent toMainScreen = new Intent(RBTWNRE_Video_editor.this,RBTWNRE_CreateVideo.class);
            toMainScreen.putExtra("videourl", final_outputpath);
            toMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toMainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RBTWNRE_Video_editor.this.startActivity(toMainScreen);
            System.exit(0);
        }
    };
    ProgressDialog dialog1;

    /**
     * onPreExecute shows dialog1 on the UI thread, and doInBackground builds and launches the
     * ffmpeg command. Because execution is asynchronous, doInBackground returns null at once, and
     * dialog1 is closed later from the ffmpeg callbacks or runnable.
     */
    public class ProcessVideo1 extends AsyncTask<Integer, Integer, List<String>> {
        String[] args;
        String imgDir;


        @Override
        protected void onPreExecute() {
            dialog1 = new ProgressDialog(RBTWNRE_Video_editor.this);
            dialog1.setMessage("Progress......");
            dialog1.setCancelable(false);
            dialog1.show();
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... params) {

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            // This frame's size is used to scale the overlay in the filter below.
            bmpmeasure = mmr.getFrameAtTime();
            // The output goes into a folder named after the app_name string, with a timestamped
            // file name.
            final_outputpath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_name)+ "/" + "video_" + System.currentTimeMillis() + ".mp4";
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Tokens are joined with & and split back into an array. -y overwrites the output, and
            // both inputs are read from 0 for dur seconds: input 0 is the video and input 1 is the
            // PNG. The filter scales the PNG, labels it b and overlays it at the video's top-left;
            // output is H.264 with AAC audio at 30 fps. For a 720x1280 frame the filter reads
            // [1]scale=720:1280:-1[b];[0:v][b]overlay.
            String[] command = ("-y&-ss&00:00:0&-t&" + dur + "&-i&" + path + "&-i&" + file + "&-filter_complex&[1]scale=" + bmpmeasure.getWidth() + ":" + bmpmeasure.getHeight() + ":-1[b];[0:v][b]overlay&-vcodec&libx264&-acodec&aac&-r&30&-t&" + dur + "&-strict&experimental&-preset&ultrafast&"+final_outputpath).split("&");
            if (command.length != 0) {
                execFFmpegBinary(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {


        }
    }

    /**
     * Decodes the asset sticker/<name at pos> into bmpsticker and places it at once. If opening
     * fails, inputStream stays null and decodeStream returns null, so bmpsticker is null when
     * addStickerView runs.
     */
    public void sticker_image_fill(int pos) {

        InputStream inputStream = null;
        try {
            inputStream = RBTWNRE_Video_editor.this.getAssets().open("sticker/" + sticker_img[pos]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bmpsticker = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addStickerView();
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping it. The cast to T is
     * unchecked and erased, so the compiler accepts it and the caller receives the original
     * exception. The RuntimeException return type lets callers write throw sneakyThrow(ex), so the
     * compiler treats that branch as ending there.
     */
    private static RuntimeException sneakyThrow(Throwable t) {
        return RBTWNRE_Video_editor.<RuntimeException>throwT(t);
    }

    /**
     * @param t   Throwable
     * @param <T> RuntimeException
     * @return an Runtime Exception
     * @throws T an Throwable
     */
    private static <T extends Throwable> RuntimeException throwT(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cancels whichever progress dialog is still showing so it is not left attached to a destroyed
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog1!=null && dialog1.isShowing()){
            dialog1.cancel();
        }
        if(pd!=null && pd.isShowing()){
            pd.cancel();
        }
    }

    /**
     * Each of the three loaders creates a new interstitial with the same unit id and loads it with
     * the request from ConsentSDK.getAdRequest; goToMain calls all three.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));


    }private void loadInterstitial1() {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd1.loadAd(ConsentSDK.getAdRequest(this));


    }private void loadInterstitial2() {
        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd2.loadAd(ConsentSDK.getAdRequest(this));


    }
    /**
     * Has to run before consentSDK.checkConsent in onCreate, which uses the built instance.
     */
    private void initConsentSDK(Context context) {

        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }

    /**
     * Runs once consent is settled or not needed, and only loads the ads.
     */
    private void goToMain() {



        loadInterstitial();
        loadInterstitial2();
        loadInterstitial1();


    }

    /**
     * Uses the same preference file and key as isConsentDone, so once this runs the consent check
     * is skipped on later launches.
     */
    void setPref() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }


    boolean isConsentDone() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return preferences.getBoolean("isDone", false);
    }


    /**
     * True only when there is an active network that reports itself connected; with no active
     * network the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



}
