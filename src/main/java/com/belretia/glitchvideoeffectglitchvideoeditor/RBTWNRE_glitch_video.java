/*
 * Lets the user pick a GIF from a fixed folder on external storage, preview it over a video, and
 * export the video with that GIF blended on top through FFmpeg. onCreate wires the views, reads
 * the video path from the launching intent, loads the FFmpeg binary, lists the GIFs and prepares
 * the player; initVideoView captures the first frame, whose size later sets the overlay scale.
 * Several click handlers share one play/pause toggle kept in isPlay, while seekrunnable polls the
 * position every 200 ms. The done button starts ProcessVideo, which builds the command and hands
 * it to execFFmpegBinary; when FFmpeg finishes, runnable opens the editor screen with the new
 * file. Interstitial ads load only after the consent step in onCreate settles.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RBTWNRE_glitch_video extends Activity {


    ImageButton btnPlayVideo;
    ImageView btn_done;
    private ConsentSDK consentSDK;
    ProgressDialog dialog;
    /**
     * Whole seconds of the video, set in onPrepared by integer division, so 65432 ms gives 65; it
     * becomes the FFmpeg -t limit. Static, so every instance of this screen shares it.
     */
    public static int dur;
    /**
     * Video length in milliseconds from onPrepared; it is the seek bar maximum and the end value
     * that seekrunnable compares against. Stays 0 until the player is prepared.
     */
    public static int duration;
    FFmpeg ffmpeg;
    FrameLayout framelay;
    /**
     * Path of the GIF chosen in the horizontal list; it stays null until an item is tapped, and
     * the done button checks for that before exporting.
     */
    String gifpath;
    RBTWNRE_HorizontalListView hs_GifImage;
    ImageView ivBtnPreview;
    ImageView imageView1;
    InterstitialAd interstitialAd;
    InterstitialAd interstitialAd1;
    InterstitialAd interstitialAd2;
    /**
     * Video path from the intent extra video_path0; initVideoView copies it into vidpath, which
     * the export and the frame reads use.
     */
    String path;
    SeekBar seekVideo;
    TextView tvEndVideo;
    TextView tvStartVideo;
    int videoHeight;
    int videoWidth;
    VideoView videoview;
    String vidpath;
    ImageView iv_gif;

    /**
     * Static, so it keeps its value across instances of this screen; it starts at 0.
     */
    public static int selectedGif;

    RBTWNRE_List_Adapter gifListAdapter;

    File[] listFile;
    /**
     * Absolute paths collected by getFromSdcard, in the order listFiles returned them; the adapter
     * and the click handler both index into it by list position.
     */
    ArrayList<String> gifPaths = new ArrayList<>();
    String folderPath = null;
    /**
     * Set to a new timestamped file name each time ProcessVideo runs; onFinish and runnable read
     * it afterwards.
     */
    String outputPath = "";


    /**
     * First frame of the source video, captured once in initVideoView; its width and height are
     * the scale target for the GIF in the FFmpeg filter.
     */
    public static Bitmap bmpmeasure;


    /**
     * Used once by initVideoView and released there; the done button builds its own retriever.
     */
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

    /**
     * True after a toggle handler has started playback; each handler flips it after acting, and
     * onCompletion flips it too.
     */
    boolean isPlay = false;

    /**
     * Either starts playback from the seek bar position and begins polling, or pauses and stops
     * polling, then flips isPlay. The preview image background is cleared in both cases.
     */
    View.OnClickListener onclickPreview= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivBtnPreview.setBackground(null);
            if(!isPlay) {
                videoview.seekTo(seekVideo.getProgress());
                videoview.start();
                handler.postDelayed(seekrunnable, 200);
                videoview.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.pause1);
            } else{
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
            }
            isPlay = !isPlay;
        }
    };

    // Keeps the seek bar and elapsed time in sync while the video plays
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            // Polling continues only while the player reports playing; otherwise the bar jumps to
            // the end, the label shows the full length, and the runnable stops rescheduling
            // itself.
            if(videoview.isPlaying()){
                int currentDuration = videoview.getCurrentPosition();
                seekVideo.setProgress(currentDuration);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(currentDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only an exact match with duration resets the bar and label to zero; any other
                // position schedules the next poll 200 ms later.
                if(currentDuration==duration){

                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable,200);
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
     * Formats milliseconds as minutes and leftover seconds, each padded to two digits. For 125000
     * ms: 2 minutes, then 125 - 120 = 5 seconds, giving 02:05. Minutes are not capped, so 6000000
     * ms gives 100:00.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Runs the export: shows a blocking progress dialog, builds the FFmpeg command and hands it
     * off. Its parameter and progress types go unused; execute is called with no arguments.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>> {
        String[] args;
        String imgDir;



        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so that the FFmpeg callbacks and runnable
            // can dismiss it later.
            dialog = new ProgressDialog(RBTWNRE_glitch_video.this);
            dialog.setMessage("Progress......");
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... params) {
            // Output goes to the root of external storage with the current time in milliseconds in
            // its name, so each export gets a new file.
            outputPath=Environment.getExternalStorageDirectory().getPath()+"/video_"+System.currentTimeMillis()+".mp4";
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Overlays the selected GIF on the video at 30% opacity, scaled to the video frame size
            String[] command = new String[]{
                    "-y", "-i", vidpath, "-ignore_loop", "0", "-i", gifpath,
                    "-i", gifpath, "-filter_complex", "[1]format=argb,colorchannelmixer=aa=0.3,scale=" + bmpmeasure.getWidth() + ":" + bmpmeasure.getHeight() + ":-1[b];[0:v][b]overlay",
                    "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-t", "" + dur,
                    "-strict", "experimental", "-preset", "ultrafast", outputPath};
            if (command.length != 0) {
                // Called on the background thread; the outcome is reported only through the
                // callbacks set up in execFFmpegBinary.
                execFFmpegBinary(command);
            }
            else
                Toast.makeText(getApplicationContext(),"Command Emty",Toast.LENGTH_LONG).show();
            // This returns as soon as the command has been handed to FFmpeg. onPostExecute does
            // nothing, so the progress dialog stays up until onFinish ends the export.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> list) {

        }
    }

    /**
     * Wires the screen. Order matters: initVideoView needs path and the views, and the GIF adapter
     * needs gifPaths already filled by getFromSdcard.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rbtwnre_glitch_video);
        // Keeps the display on while this screen is shown, including during a long export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoview = (VideoView) findViewById(R.id.videoview);
        ivBtnPreview = (ImageView) findViewById(R.id.ivBtnPreview2);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        btn_done = (ImageView) findViewById(R.id.iv_done);
        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo1);
        tvStartVideo = (TextView) findViewById(R.id.tvStartVideo1);
        tvEndVideo = (TextView) findViewById(R.id.tvEndVideo1);
        initConsentSDK(getApplicationContext());
        // The consent dialog appears only when no earlier answer is stored, the network is up and
        // the user is inside the EEA; in every other case the ads load at once.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean consented) {
                    // Any answer, consent or not, is stored so the dialog is not shown again; ads
                    // load only after this callback.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else goToMain();


        seekVideo = (SeekBar) findViewById(R.id.sbVideo1);
        // getExtras throws if the launching intent carries no extras; the path must be present for
        // initVideoView below.
        path = getIntent().getExtras().getString("video_path0");
        framelay = (FrameLayout) findViewById(R.id.framelay);

        this.seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; progress set by seekrunnable is ignored
                // here, so polling does not feed back into seeking.
                if (fromUser) {
                    videoview.seekTo(progress);

                    try {
                        tvStartVideo.setText("" + formatTimeUnit(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });





        this.hs_GifImage = (RBTWNRE_HorizontalListView) findViewById(R.id.hs_GifImage);
        // The binary is loaded here, well before the done button can start an export.
        this.ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();


        this.iv_gif = (ImageView) findViewById(R.id.iv_gif);


        getFromSdcard();

        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);

        // The adapter gets the same list object that getFromSdcard filled; an empty or missing
        // folder gives an empty strip.
        gifListAdapter = new RBTWNRE_List_Adapter(getApplicationContext(), gifPaths);

        hs_GifImage.setAdapter(gifListAdapter);
        initVideoView();
        ivBtnPreview.setOnClickListener(onclickPreview);

        framelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When interstitialAd1 is missing or not yet loaded, a tap on the frame does
                // nothing.
                if(interstitialAd1 == null || ! interstitialAd1.isLoaded()){

                } else{
                    // This listener toggles playback again when that ad closes, on top of the
                    // toggle done right below.
                    interstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if(!isPlay) {
                                ivBtnPreview.setBackground(null);
                                videoview.seekTo(seekVideo.getProgress());
                                videoview.start();
                                handler.postDelayed(seekrunnable, 200);
                                videoview.setVisibility(View.VISIBLE);
                                btnPlayVideo.setVisibility(View.VISIBLE);
                                btnPlayVideo.setBackgroundResource(R.drawable.pause1);
                            } else{
                                ivBtnPreview.setBackgroundResource(R.drawable.play1);
                                videoview.pause();
                                handler.removeCallbacks(seekrunnable);
                                btnPlayVideo.setVisibility(View.VISIBLE);
                                btnPlayVideo.setBackgroundResource(R.drawable.play1);
                            }
                            isPlay = !isPlay;
                        }
                    });

                    if(!isPlay) {
                        ivBtnPreview.setBackground(null);
                        videoview.seekTo(seekVideo.getProgress());
                        videoview.start();
                        handler.postDelayed(seekrunnable, 200);
                        videoview.setVisibility(View.VISIBLE);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.pause1);
                    } else{
                        ivBtnPreview.setBackgroundResource(R.drawable.play1);
                        videoview.pause();
                        handler.removeCallbacks(seekrunnable);
                        btnPlayVideo.setVisibility(View.VISIBLE);
                        btnPlayVideo.setBackgroundResource(R.drawable.play1);
                    }
                    isPlay = !isPlay;
                }
            }
        });
        // Same toggle as onclickPreview, except that pausing also puts the play image back on the
        // preview view.
        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ivBtnPreview.setBackground(null);
                if(!isPlay) {
                    videoview.seekTo(seekVideo.getProgress());
                    videoview.start();
                    handler.postDelayed(seekrunnable, 200);
                    videoview.setVisibility(View.VISIBLE);
                    btnPlayVideo.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.pause1);
                } else{
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                    btnPlayVideo.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.play1);
                    ivBtnPreview.setBackgroundResource(R.drawable.play1);
                }
                isPlay = !isPlay;
            }
        });
        hs_GifImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // selectedGif is updated before the list is asked to redraw.
                selectedGif = position;
                gifListAdapter.notifyDataSetChanged();
                // The GIF view takes the video view's current on-screen size and is centered, so
                // the preview covers the video area; the export instead scales to the frame size
                // from bmpmeasure.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoview.getWidth(), videoview.getHeight());
                params.gravity= Gravity.CENTER;
                iv_gif.setLayoutParams(params);
                Glide.with(RBTWNRE_glitch_video.this).load(Uri.fromFile(new File(gifPaths.get(position)))).into(iv_gif);
                gifpath = gifPaths.get(position);
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RBTWNRE_glitch_video.this.onBackPressed();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a loaded ad the export steps run right away; with one, the same steps
                // run from onAdClosed after the ad is shown.
                if(interstitialAd2 == null || ! interstitialAd2.isLoaded()){
                    if (videoview.isPlaying()) {
                        videoview.pause();
                    }

                    // Reads the first frame to record the video's pixel size in videoWidth and
                    // videoHeight; any failure keeps the earlier values and is ignored.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(vidpath);
                        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime();
                        mediaMetadataRetriever.release();
                        videoHeight = frameAtTime.getHeight();
                        videoWidth = frameAtTime.getWidth();
                    } catch (Exception unused) {
                    }

                    // Export starts only once a GIF has been chosen; otherwise a message asks the
                    // user to apply one.
                    if (gifpath != null) {
                        new ProcessVideo().execute();
                    } else {
                        Toast.makeText(RBTWNRE_glitch_video.this.getApplicationContext(), "Apply Glitch Effect To Video...", Toast.LENGTH_LONG).show();
                    }
                } else{
                    interstitialAd2.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if (videoview.isPlaying()) {
                                videoview.pause();
                            }

                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(vidpath);
                                Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime();
                                mediaMetadataRetriever.release();
                                videoHeight = frameAtTime.getHeight();
                                videoWidth = frameAtTime.getWidth();
                            } catch (Exception unused) {
                            }

                            if (gifpath != null) {
                                new ProcessVideo().execute();
                            } else {
                                Toast.makeText(RBTWNRE_glitch_video.this.getApplicationContext(), "Apply Glitch Effect To Video...", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // show comes after the listener is set, so closing the ad leads into the
                    // export.
                    interstitialAd2.show();
                }
            }
        });

    }

    /**
     * Asks the FFmpeg library to prepare its binary for this device; success and failure are only
     * logged, and on an unsupported device the exception is caught and logged.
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
            Log.e("Fail to Load Libarary", e + "");

        }
    }


    /**
     * Points the player at the video, shows the frame at 100 ms, grabs the first frame into
     * bmpmeasure, then installs the prepare, error and completion listeners. setDataSource throws
     * if the path cannot be opened, before any listener is set.
     */
    private void initVideoView() {
        vidpath = path;
        videoview.setVideoPath(path);
        this.videoview.seekTo(100);

        mediaMetadataRetriever.setDataSource(vidpath);
        bmpmeasure = mediaMetadataRetriever.getFrameAtTime();
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            // release() declares IOException from API 29 on; the frame is already taken.
        }

        this.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Length values are filled only here, so the seek bar maximum, the end label and
                // the -t limit all wait for the player to be prepared.
                duration = videoview.getDuration();
                dur = videoview.getDuration() / 1000;
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        this.videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });
        this.videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the controls to the start and stops polling once playback reaches the
                // end.
                ivBtnPreview.setBackgroundResource(R.drawable.play1);
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
                btnPlayVideo.setVisibility(View.VISIBLE);
                videoview.seekTo(100);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                // Flips isPlay the same way the toggle handlers do, so a play that ran to the end
                // leaves it false.
                isPlay = !isPlay;
            }
        });
    }

    /**
     * Adds every entry of gifimage/giflist under external storage to gifPaths, with no filter by
     * file type; if that path is not a directory nothing is added. onCreate calls it once.
     */
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory(), "gifimage/giflist");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                gifPaths.add(listFile[i].getAbsolutePath());
            }
        }
    }

    /**
     * Created with the activity, so it posts to the main thread's looper; seekrunnable and
     * runnable both run through it.
     */
    Handler handler = new Handler();


    /**
     * Starts the command through the FFmpeg library and reacts to its callbacks; only onFinish
     * acts, the others just log. An FFmpegCommandAlreadyRunningException is caught here.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // A new handler object is made for each call, so this flag starts false for every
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
                    // onFinish follows both onSuccess and onFailure. After a failure the user stays
                    // here; otherwise the media scan runs and the editor opens 2000 ms later.
                    if (failed) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Video could not be made", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final File file = new File(outputPath);
                    // Asks the media scanner to index the new file so other apps can find it; no
                    // completion callback is given, so the delay below is not tied to the scan.
                    MediaScannerConnection.scanFile(RBTWNRE_glitch_video.this,new String[]{file.getAbsolutePath()},new String[]{"mp4"},null);
                    handler.postDelayed(runnable, 2000);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }

    }
    /**
     * Closes the dialog, opens the video editor with the exported file under the extra
     * video_path1, then ends the process with System.exit(0).
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(RBTWNRE_glitch_video.this, RBTWNRE_Video_editor.class);
            intent.putExtra("video_path1", outputPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }
    };

    /**
     * Creates an interstitial with the unit id from the string resources and starts loading it
     * with a request built by ConsentSDK.
     */
    private void loadInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Same as loadInterstitial, for the ad that a tap on the frame checks.
     */
    private void loadInterstitial1()
    {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd1.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Same as loadInterstitial, for the ad shown before an export.
     */
    private void loadInterstitial2()
    {
        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd2.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Builds the consent helper from the privacy policy and publisher id string resources, passing
     * the activity itself to the builder.
     */
    private void initConsentSDK(Context context){
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag default: ConsentSDK
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id
                .build();
    }
    /**
     * This is the only place the three interstitial fields are assigned. Until it has run, the
     * click handlers count interstitialAd1 and interstitialAd2 as not loaded.
     */
    private void goToMain(){
        loadInterstitial();
        loadInterstitial2();
        loadInterstitial1();
    }

    /**
     * Stores the flag that isConsentDone reads, under key isDone in the consentpreff preferences;
     * apply writes it without blocking.
     */
    void setPref(){
        SharedPreferences pref = getSharedPreferences("consentpreff",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDone",true);
        editor.apply();
    }
    /**
     * Reads that flag, which is false until setPref has run once.
     */
    boolean isConsentDone(){
        SharedPreferences pref = getSharedPreferences("consentpreff",MODE_PRIVATE);
        return pref.getBoolean("isDone",false);
    }

    /**
     * True only when there is an active network that reports being connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        android.net.ConnectivityManager connectivityManager
                = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
