/*
 * Plays back one video file whose path arrives in the "videourl" intent extra, lets the user seek
 * through it, and offers sharing through a FileProvider or deleting the file. onCreate wires
 * everything: a consent check decides when goToMain loads the interstitial ads, the VideoView
 * prepared listener sizes the seek bar to the duration, and three controls (the frame, btn_play5,
 * btnPlayVideo) all start or pause playback by flipping the shared isPlay flag. While playing,
 * seekrunnable reposts itself every 200 ms on the main-thread handler to mirror the playback
 * position into the seek bar and the start label. Back navigation shows interstitialAd2 when it
 * has loaded, then returns to the video list.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RBTWNRE_CreateVideo extends Activity implements SeekBar.OnSeekBarChangeListener{

    ImageButton btnback, btnPlayVideo;
    VideoView videoView;
    MediaController mediaController;
    SeekBar seekVideo;
    TextView tvStartVideo, tvEndVideo;
    ImageView delete_btn,share_btn;
    ImageButton btn_play5;
    /**
     * Index 0 holds the width and index 1 the height, both read from the file's metadata in
     * onCreate; vw and vh receive the same two values.
     */
    int[] videoDimensions = new int[2];

    String path;
    /**
     * Playback length in milliseconds, 0 until onPrepared runs; it becomes the seek bar maximum
     * and is the end value seekrunnable compares against.
     */
    int duration =  0;
    private ConsentSDK consentSDK;
    InterstitialAd interstitialAd, interstitialAd1, interstitialAd2;
    FrameLayout frame;
    Handler handler = new Handler();
    /**
     * Filled from the "pos" intent extra; getInt yields 0 when the extra is absent.
     */
    int pos;
    int vw,vh;
    /**
     * Shared by the three play/pause click handlers and the completion listener, each of which
     * acts on the current value and then inverts it, so all four must keep flipping it for the
     * icons to match the player state.
     */
    boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbtwnre_activity_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btn_play5 = (ImageButton)findViewById(R.id.play5);

        initConsentSDK(this);
        // The consent dialog is requested only when no "isDone" flag is stored, a network is
        // connected and the user is inside the EEA; in every other case the ads load at once. On
        // the consent path the ads load only inside the callback, after setPref has stored the
        // flag so the next launch skips the check.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();

                }
            });

        } else {
            goToMain();
        }

        btnback = (ImageButton) findViewById(R.id.btnback1);
        videoView = (VideoView) findViewById(R.id.video1);
        frame = (FrameLayout) findViewById(R.id.frame);
        seekVideo = (SeekBar) findViewById(R.id.sbVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvStartVideo = (TextView) findViewById(R.id.tvStartVideo);
        tvEndVideo = (TextView) findViewById(R.id.tvEndVideo);
        btnPlayVideo = (ImageButton) findViewById(R.id.btnPlayVideo);
        share_btn = (ImageView) findViewById(R.id.shareIcon);
        delete_btn = (ImageView) findViewById(R.id.deleteIcon);

        btnback.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                        Intent intent1 = new Intent(RBTWNRE_CreateVideo.this,RBTWNRE_VideoList.class);
                        startActivity(intent1);
                        finish();
            }
        });

        mediaController = new MediaController(this);

        // getExtras() must be non-null and carry "videourl"; this one path drives playback,
        // metadata reading, sharing and deletion.
        path = getIntent().getExtras().getString("videourl");
        videoView.setVideoPath(path);
        // The same 100 ms position is sought again on completion and in onResume.
        videoView.seekTo(100);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        // Integer.valueOf throws NumberFormatException if extractMetadata returns null, as for a
        // file with no video track, which ends onCreate before any listener below is attached.
        videoDimensions[0] =
                Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoDimensions[1] =
                Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        pos = getIntent().getExtras().getInt("pos");

         vw = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        vh = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        try {
            metaRetriever.release();
        } catch (IOException e) {
            // release() declares IOException from API 29 on; the retriever is done with either way.
        }

        // The seek bar works in milliseconds because its maximum is the raw duration; for a 95000
        // ms clip the end label reads "01:35".
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = videoView.getDuration();
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText(formatTimeUnit(duration) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming seeks to the bar's progress first, so a drag made while paused decides
                // where playback continues; the poller's first run comes 200 ms after start.
                if (!isPlay) {
                    btn_play5.setBackground(null);
                    videoView.seekTo(seekVideo.getProgress());
                    videoView.start();
                    handler.postDelayed(seekrunnable, 200);
                    videoView.setVisibility(View.VISIBLE);

                    btnPlayVideo.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.pause1);

                } else {
                    // Only the frame's pause path puts the play icon back on btn_play5; its play
                    // path clears that background.
                    btn_play5.setBackgroundResource(R.drawable.play1);
                    videoView.pause();
                    handler.removeCallbacks(seekrunnable);
                    btnPlayVideo.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.play1);
                }
                isPlay = !isPlay;
            }
        });

        // Rewinds, resets the bar and label and stops the poller; inverting isPlay turns its
        // playing value into false so the next tap starts playback again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnPlayVideo.setBackgroundResource(R.drawable.play1);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btn_play5.setBackgroundResource(R.drawable.play1);
                videoView.seekTo(100);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                isPlay = !isPlay;
            }
        });

        btnPlayVideo.setOnClickListener(onclickplayvideo);

        btn_play5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_play5 clears its own background on every tap, pause included, unlike the
                // frame handler, which clears it only when starting.
                btn_play5.setBackground(null);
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


        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File video_path = new File(path);
                Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                // The authority string has to match a provider declared in the app manifest, and
                // getUriForFile throws IllegalArgumentException when the file lies outside that
                // provider's configured paths.
                Uri uri = FileProvider.getUriForFile(
                        RBTWNRE_CreateVideo.this,
                        "com.example.glitchvideoeffectglitchvideoeditor.provider",video_path
                );
                sharing_intent.setType("video/*");
                 sharing_intent.putExtra(Intent.EXTRA_STREAM, uri);
                RBTWNRE_CreateVideo.this.startActivity(Intent.createChooser(sharing_intent, "Share video using"));
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(path);
                // When the file is already gone nothing happens and this screen stays open.
                if (file.exists()) {
                    file.delete();
                    Intent intent1 = new Intent(RBTWNRE_CreateVideo.this,RBTWNRE_VideoList.class);
                    startActivity(intent1);
                    finish();
                }
            }
        });

    }


    /**
     * Runs on the main-thread handler; each run while playing schedules the next one 200 ms later,
     * so the bar tracks playback until a pause or completion removes the callback.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                seekVideo.setProgress(pos);
                try {
                    tvStartVideo.setText(formatTimeUnit(pos) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The loop stops only when the reported position equals duration exactly; any
                // other position schedules another run.
                if (pos == duration) {
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 200);
                }
            } else {
                // When playback has stopped between runs, the bar and label jump to the full
                // duration and the loop is not rescheduled.
                seekVideo.setProgress(duration);
                try {
                    tvStartVideo.setText(formatTimeUnit(duration) + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The log line goes out with an empty tag.
            Log.e("","play status "+isPlay);
            btn_play5.setBackground(null);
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
                    btn_play5.setBackgroundResource(R.drawable.play1);

                }
                isPlay = !isPlay;
        }
    };

    /**
     * Only user drags seek the player; the setProgress calls from seekrunnable and the completion
     * listener arrive with fromUser false, so they never feed a seek back into the video.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                tvStartVideo.setText(formatTimeUnit(progress) + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Minutes come first, then the leftover seconds are total seconds minus those whole minutes in
     * seconds: 125400 ms gives 2 minutes and 125 − 120 = 5 seconds, "02:05". Minutes are not
     * capped at 59, so 3725000 ms prints "62:05".
     */
    public static String formatTimeUnit(long timeInMilliseconds)
            throws ParseException {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(timeInMilliseconds)));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate on first start, repeating the 100 ms seek.
        videoView.seekTo(100);

    }


    @Override
    public void onBackPressed() {
        // interstitialAd2 is created in goToMain; on the consent path that happens only after the
        // consent callback runs, so until then it is null and there is no ad to show.
        if (interstitialAd2 != null && interstitialAd2.isLoaded()) {
            // Navigation waits for onAdClosed so the list opens only after the ad is dismissed;
            // CLEAR_TOP with CLEAR_TASK starts the list as a fresh task instead of stacking on
            // this screen.
            interstitialAd2.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent it = new Intent(RBTWNRE_CreateVideo.this, RBTWNRE_VideoList.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                }
            });
            interstitialAd2.show();
        } else {
            Intent it = new Intent(RBTWNRE_CreateVideo.this, RBTWNRE_VideoList.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            finish();
        }
    }
    /**
     * Each loader replaces its field with a new ad using the same unit id and starts an
     * asynchronous load; isLoaded stays false on that ad until the load completes.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(RBTWNRE_CreateVideo.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(RBTWNRE_CreateVideo.this);
        interstitialAd.loadAd(adRequest);
    }
    private void loadInterstitial1() {

        interstitialAd1 = new InterstitialAd(RBTWNRE_CreateVideo.this);
        interstitialAd1.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(RBTWNRE_CreateVideo.this);
        interstitialAd1.loadAd(adRequest);
    }
    private void loadInterstitial2() {

        interstitialAd2 = new InterstitialAd(RBTWNRE_CreateVideo.this);
        interstitialAd2.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(RBTWNRE_CreateVideo.this);
        interstitialAd2.loadAd(adRequest);
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id
                .build();
    }

    /**
     * Loads all three interstitials; on the consent path this runs only from the consent callback,
     * so until then the ad fields stay null.
     */
    private void goToMain(){
        loadInterstitial();
        loadInterstitial2();
        loadInterstitial1();
    }

    /**
     * setPref and isConsentDone share the "consentpreff" file and "isDone" key; the false default
     * makes a first launch go through the consent check.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE)
                .edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }
    boolean isConsentDone() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return preferences.getBoolean("isDone", false);
    }
    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here; the
     * call needs the ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
