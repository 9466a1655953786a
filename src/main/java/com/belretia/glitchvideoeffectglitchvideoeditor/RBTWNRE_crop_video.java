/*
 * Lets the user choose a square region of the video picked in RBTWNRE_MainActivity and crops the
 * video to it with FFmpeg. onCreate sizes a screen-wide square container, and initVideoView reads
 * the video's stored size and rotation to fit a fixed 1:1 crop overlay over the displayed frame,
 * next to play, pause and seek controls. After the done button's delay, setRealPosition scales the
 * overlay's edges from view pixels to video pixels, and ProcessVideo turns them into an FFmpeg
 * crop of the stored, unrotated frame. When FFmpeg finishes without a failure, the output is
 * handed to the media scanner and, two seconds later, to RBTWNRE_glitch_video. The fields
 * rotationDegree, oVWidth, oVHeight, the temp edges and outputPath carry state from one stage to
 * the next.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.RBTWNRE.edmodo.cropper.RBTWNRE_CropImageView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RBTWNRE_crop_video extends Activity implements SeekBar.OnSeekBarChangeListener{

    FrameLayout frame;
    RBTWNRE_CropImageView cropperView;
    VideoView videoview;
    ImageView btn_done;
    ImageView btn_back;
    SeekBar seekVideo;

    /**
     * ProcessVideo sets this just before FFmpeg runs. onFinish reads it for the media scan, and
     * runnable passes it on. It is static, so each run overwrites the path from the last.
     */
    public static String outputPath;
    FFmpeg ffmpeg;
    ProgressDialog dialog;
    Bitmap thumb;
    TextView tvStartVideo, tvEndVideo;
    ImageButton btnPlayVideo;

    String vidpath;
    /**
     * oVWidth and oVHeight are the stored, unrotated frame size, and rotationDegree comes from
     * metadata. The cropper layout, setRealPosition and ProcessVideo all work from these three
     * values.
     */
    int oVWidth,oVHeight,vw,vh,screenWidth,rotationDegree;
    int[] videoDimensions = new int[2];

    MediaController mediaController;
    Handler handler = new Handler();
    int duration = 0;
    /**
     * Flipped by every play or pause click and by playback completion, so it tracks whether the
     * video is playing.
     */
    boolean isPlay=false;

    /**
     * The temp edges hold the crop in video pixels of the displayed frame, as written by
     * setRealPosition. ProcessVideo rebuilds the corner fields from them in stored-frame
     * coordinates.
     */
    int leftTopX,leftTopY,rightTopX,rightTopY,leftBottomX,leftBottomY,rightBottomX,rightBottomY,tempLeft,tempRight,tempTop,tempBottom;

    /**
     * Posted two seconds after a successful FFmpeg run. It passes the output path under the key
     * video_path0 to RBTWNRE_glitch_video, with the clear-top and new-task flags, and then closes
     * the progress dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending posting of itself before launching the next screen.
            handler.removeCallbacks(runnable);
            Intent i = new Intent(RBTWNRE_crop_video.this, RBTWNRE_glitch_video.class);
            i.putExtra("video_path0", outputPath);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            dialog.dismiss();
            System.exit(0);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbtwnre_activity_videocrop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoview = (VideoView) findViewById(R.id.videoview0);
        btn_done = (ImageView) findViewById(R.id.btn_createvideo);
        btn_back = (ImageView) findViewById(R.id.btn_back0);
        cropperView = (RBTWNRE_CropImageView) findViewById(R.id.cropperView);

        seekVideo = (SeekBar) findViewById(R.id.sbVideo111);
        seekVideo.setOnSeekBarChangeListener(this);

        tvStartVideo = (TextView) findViewById(R.id.tvStartVideo111);
        tvEndVideo = (TextView) findViewById(R.id.tvEndVideo111);
        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo111);

        frame = (FrameLayout) findViewById(R.id.frame);
        RelativeLayout mVideoContainer = (RelativeLayout) findViewById(R.id.rl_container);

        LinearLayout.LayoutParams mVideoParam =(LinearLayout.LayoutParams)mVideoContainer.getLayoutParams();
        // The selection is locked to a square, so the crop that is produced is always square.
        cropperView.setFixedAspectRatio(true);
        cropperView.setAspectRatio(1, 1);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // The binary is loaded at creation so that it is ready before any crop command runs.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        screenWidth = width;
        // The container is a square as wide as the screen. initVideoView fits the cropper inside
        // it, so screenWidth must be set before that call.
        mVideoParam.width = screenWidth;
        mVideoParam.height = screenWidth;
        mVideoContainer.setLayoutParams(mVideoParam);

        initVideoView();
        btnPlayVideo.setOnClickListener(onclickplayvideo);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Kept in a field because the FFmpeg callback and runnable dismiss it later, on
                // success or failure.
                dialog = new ProgressDialog(RBTWNRE_crop_video.this);
                dialog.setMessage("Please Wait..");
                dialog.setCancelable(false);
                dialog.show();

                // start processing after a 5 second delay
                new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        // Reads the crop edges and the view size when the message fires, so the
                        // selection as it stands after the delay is what gets cropped.
                        // ProcessVideo depends on the temp edges this sets, so the order matters.
                        setRealPosition();
                        new ProcessVideo().execute();
                    }
                }.sendMessageDelayed(new Message(), 5000);
            }
        });
    }

    // FFMPEG
    private void execFFmpegBinary(final String[] command) {
        try {
            // Only onFinish moves the flow forward, and it schedules the hand-off unless onFailure
            // came first. The other callbacks only log.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // A new handler is made for each execute, so the flag starts false for every
                // command.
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
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Video could not be made", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The new file is passed to the media scanner so it appears in the media
                    // store. The hand-off then waits two seconds on the main handler.
                    File outFile1 = new File(outputPath);
                    MediaScannerConnection.scanFile(RBTWNRE_crop_video.this,
                            new String[]{outFile1.getAbsolutePath()}, new String[]{"mp4"},
                            null);
                    handler.postDelayed(runnable, 2000);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored
        }
    }

    /**
     * Needs the video path in RBTWNRE_MainActivity.selectedImagePath and screenWidth already set.
     * It reads the stored frame size and rotation, then sizes the cropper to match the displayed
     * frame inside the screen-wide square.
     */
    @SuppressLint("NewApi")
    private void initVideoView() {

        mediaController = new MediaController(this);
        vidpath = RBTWNRE_MainActivity.selectedImagePath;
        videoview.setVideoPath(vidpath);
        videoview.seekTo(100);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(vidpath);

        // Integer.valueOf throws if a key has no value, so the file must carry video width and
        // height metadata.
        videoDimensions[0] = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoDimensions[1] = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        vw = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        vh = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            retriever.release();
        } catch (IOException e) {
            // release() declares IOException from API 29 on; the retriever is done with either way.
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        MediaMetadataRetriever retriever1 = new MediaMetadataRetriever();
        retriever1.setDataSource(RBTWNRE_MainActivity.selectedImagePath);
        oVWidth = Integer.valueOf(retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        oVHeight = Integer.valueOf(retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // The rotation key exists from API 17. Older devices take rotation as 0 and get the
        // unrotated layout.
        if(Build.VERSION.SDK_INT > 16) {
            rotationDegree = Integer.valueOf(retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } else {
            rotationDegree = 0;
        }
        try {
            retriever1.release();
        } catch (IOException e) {
            // As above, the retriever is done with either way.
        }

        RelativeLayout.LayoutParams mCrpperParam = (RelativeLayout.LayoutParams) cropperView.getLayoutParams();
        // At 90 or 270 the displayed frame is the stored one turned on its side, so the stored
        // width runs vertically on screen. Example: a 1920x1080 video at rotation 90 on a 1080
        // screen gives height 1080 and width 1080 / (1920/1080) = 607, a portrait box.
        if(rotationDegree == 90 || rotationDegree == 270){
            if(oVWidth >= oVHeight) {
                // Both branches fit the longer side to screenWidth and differ only in arithmetic.
                // With a 640x360 video on a 1080 screen, width = 360 * (1080/640) = 607.5,
                // truncated to 607.
                if(oVWidth >= screenWidth) {
                    // width >= screen and width >= height
                    mCrpperParam.height = screenWidth;
                    mCrpperParam.width = (int) ((float) screenWidth / ((float) oVWidth / oVHeight));
                }else {
                    // width < screen and width >= height
                    mCrpperParam.height = screenWidth;
                    mCrpperParam.width = (int) ((float) oVHeight * ((float) screenWidth / oVWidth));
                }
            }
            else {
                if(oVHeight >= screenWidth) {
                    //  height >= screen && height > wdith
                    mCrpperParam.width = screenWidth;
                    mCrpperParam.height = (int) ((float) screenWidth / ((float)oVHeight / oVWidth));
                }else {
                    //   height < screen && height > width
                    mCrpperParam.height = (int) ((float) oVWidth * ((float) screenWidth/ oVHeight));
                    mCrpperParam.width = screenWidth;
                }
            }
        }else {
            // Unrotated, the longer stored side fills screenWidth. Example: a 1920x1080 video on a
            // 1080 screen gives 1080 wide by 1080 / (1920/1080) = 607 high, since the cast
            // truncates 607.5.
            if(oVWidth >= oVHeight) {
                if(oVWidth >= screenWidth) {
                    mCrpperParam.width = screenWidth;
                    mCrpperParam.height = (int) ((float) screenWidth / ((float) oVWidth / oVHeight));
                }else {
                    mCrpperParam.width = screenWidth;
                    mCrpperParam.height = (int) ((float) oVHeight * ((float) screenWidth / oVWidth));
                }
            }
            else {
                if(oVHeight >= screenWidth) {
                    mCrpperParam.width = (int) ((float) screenWidth / ((float)oVHeight / oVWidth));
                    mCrpperParam.height = screenWidth;
                }else {
                    mCrpperParam.width = (int) ((float) oVWidth * ((float) screenWidth/ oVHeight));
                    mCrpperParam.height = screenWidth;
                }
            }
        }

        cropperView.setLayoutParams(mCrpperParam);
        // The blank bitmap matches the cropper size exactly, so the crop frame's bounds equal the
        // displayed video area without drawing any video frame.
        Bitmap mCropperBmp = Bitmap.createBitmap(mCrpperParam.width, mCrpperParam.height, Bitmap.Config.ARGB_8888);

        // set the created bitmap to imageview for edges.
        cropperView.setImageBitmap(mCropperBmp);

        try {
            SearchVideo(getApplicationContext(), RBTWNRE_MainActivity.selectedImagePath,mCrpperParam.width,mCrpperParam.height);
        } catch (Exception e) {
        }

        // Once the video is prepared, the seek bar's range becomes the duration in ms, so progress
        // values are playback positions.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = videoview.getDuration();
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns the view to the start and flips isPlay back, since it was true while the video
        // was playing.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
                btnPlayVideo.setVisibility(View.VISIBLE);
                videoview.seekTo(100);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                isPlay = !isPlay;
            }
        });
    }

    /**
     * Playback resumes from the seek bar position, and the bar starts updating 200 ms later.
     * Pausing cancels those updates.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("", "play status " + isPlay);
            if (!isPlay) {
                videoview.seekTo(seekVideo.getProgress());
                videoview.start();
                handler.postDelayed(seekrunnable, 200);
                videoview.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.pause1);
            } else {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
            }
            isPlay = !isPlay;
        }
    };

    /**
     * Polls every 200 ms while the video plays, moving the bar and the elapsed time. If the video
     * is no longer playing at a tick, the bar is set to full and polling stops.
     */
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int posit = videoview.getCurrentPosition();
                seekVideo.setProgress(posit);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(posit));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (posit == duration) {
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

    /**
     * Scales the crop edges from cropper-view pixels to video pixels of the displayed frame, which
     * swaps the stored width and height at 90 and 270. It divides by the view's current size, so
     * the cropper must already be laid out. Example at rotation 0: a 1920-wide video, a 1080-wide
     * view and a left edge at 108 give 1920 * 108 / 1080 = 192.
     */
    private void setRealPosition() {
        if(rotationDegree == 90 || rotationDegree == 270){
            float widGivenByUser = oVHeight;
            float heightGivenByUser = oVWidth;
            float prevViewHeight = cropperView.getHeight();
            float prevViewwidth = cropperView.getWidth();

            // The edges are read as static fields of the cropper class, not from the cropperView
            // instance.
            tempLeft = (int) (widGivenByUser * RBTWNRE_CropImageView.left / prevViewwidth);
            tempRight = (int) (widGivenByUser * RBTWNRE_CropImageView.right / prevViewwidth);
            tempTop = (int) (heightGivenByUser * RBTWNRE_CropImageView.top / prevViewHeight);
            tempBottom = (int) (heightGivenByUser * RBTWNRE_CropImageView.bottom / prevViewHeight);
        }else {
            float widGivenByUser = oVWidth;
            float heightGivenByUser = oVHeight;
            float prevViewHeight = cropperView.getHeight();
            float prevViewwidth = cropperView.getWidth();

            tempLeft = (int) (widGivenByUser * RBTWNRE_CropImageView.left / prevViewwidth);
            tempRight = (int) (widGivenByUser * RBTWNRE_CropImageView.right / prevViewwidth);
            tempTop = (int) (heightGivenByUser * RBTWNRE_CropImageView.top / prevViewHeight);
            tempBottom = (int) (heightGivenByUser * RBTWNRE_CropImageView.bottom / prevViewHeight);
        }
    }

    public void SearchVideo(Context ctx, String file, int width, int height) {
        String[] projection = { "_data", "_id" };
        Cursor cursor = null;
        Long id = null;
        Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        cursor = managedQuery(uri, projection, MediaStore.Video.Media.DATA + "  like ?", new String[]{"%" + file + "%"}, " _id DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            cursor.moveToNext();
        }
    }

    /**
     * Must succeed before execFFmpegBinary can run a command. Both failure paths only log.
     */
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
            Log.e("Fail to Load Libarary", "" + e);
        }
    }

    /**
     * Builds and starts the crop command off the main thread. doInBackground returns null at once,
     * and the outcome is reported through the handler in execFFmpegBinary.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>> {

        String[] args;
        String imgDir;

        @Override
        protected void onPreExecute() {
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... params) {
            int width, height, temp1;
            // Each run writes a new file, named with the current time in ms, at the root of
            // external storage.
            outputPath = Environment.getExternalStorageDirectory().getPath() + "/video_" + System.currentTimeMillis() + ".mp4";

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height1 = metrics.heightPixels;
            int width1 = metrics.widthPixels;

            // Maps the displayed-frame crop back to the stored frame. At 90 the displayed
            // top-to-bottom range becomes the stored x range, and the left-to-right range becomes
            // the mirrored stored y range. Example: a 1920x1080 video with tempLeft 100, tempRight
            // 600, tempTop 200 and tempBottom 700 gives width 500, height 500, x 200 and y 1080 -
            // (100 + 500) = 480.
            if(rotationDegree == 90) {
                leftTopX = tempTop;
                leftTopY = tempLeft;
                rightTopX = tempTop;
                rightTopY = tempRight;
                leftBottomX = tempBottom;
                leftBottomY = tempLeft;
                rightBottomX = tempBottom;
                rightBottomY = tempRight;
                width = leftBottomX - leftTopX;

                temp1 = (rightTopY - leftTopY);
                leftTopY = oVHeight - (leftTopY + temp1);
                height = temp1;
            }else if(rotationDegree == 270){
                leftTopX = tempTop;
                leftTopY = tempLeft;
                rightTopX = tempTop;
                rightTopY = tempRight;
                leftBottomX = tempBottom;
                leftBottomY = tempLeft;
                rightBottomX = tempBottom;
                rightBottomY = tempRight;
                width = leftBottomX - leftTopX;
                height = rightTopY - leftTopY;
                leftTopX = oVWidth - (leftTopX + width);
            }else {
                leftTopX = tempLeft;
                leftTopY = tempTop;
                rightTopX = tempRight;
                rightTopY = tempTop;
                leftBottomX = tempLeft;
                leftBottomY = tempBottom;
                rightBottomX = tempRight;
                rightBottomY = tempBottom;
                width = rightTopX - leftTopX;
                height = leftBottomY - leftTopY;
                if (rotationDegree == 180) {
                    // Upside down, both axes of the stored frame are mirrored.
                    leftTopX = oVWidth - (leftTopX + width);
                    leftTopY = oVHeight - (leftTopY + height);
                }
            }

            Log.i(" create width", width + " " + height);
            // The stored frame (-noautorotate: not turned upright first) is cropped to w/h/x/y,
            // re-encoded as mpeg4 at 15 fps and 2500k, and the audio stream is copied. Each path is
            // one argument, whatever characters it holds.
            String[] commands = {"-y", "-ss", "0", "-noautorotate", "-i", RBTWNRE_MainActivity.selectedImagePath, "-strict", "experimental", "-vf", "crop=w=" + width + ":h=" + height + ":x=" + leftTopX + ":y=" + leftTopY, "-r", "15", "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-sample_fmt", "s16", "-ss", "0", outputPath};
            if (commands.length != 0) {
                execFFmpegBinary(commands);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> files) {

        }
    }

    /**
     * Only user drags seek the video. The setProgress calls from seekrunnable arrive with fromUser
     * false, so they are not fed back into the player.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoview.seekTo(progress);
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
     * Minutes are whole minutes, so %02d widens past 99, and seconds are the remainder. Example:
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
