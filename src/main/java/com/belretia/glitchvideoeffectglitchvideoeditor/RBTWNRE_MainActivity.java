/*
 * Home screen that loads ads only after a consent check, asks for storage, camera and audio
 * permissions, copies bundled assets to external storage, and sends button taps to video import,
 * camera recording, the saved-video list, or the share, rate and privacy screens. The consent
 * result is stored in shared preferences by setPref and read back by isConsentDone; goToMain then
 * loads three interstitials and the banner. The import and my-videos buttons show a loaded
 * interstitial first and only move on from its onAdClosed callback. A picked or recorded video
 * comes back through onActivityResult, where getPath turns the URI into a file path that is handed
 * to the crop screen, either as an extra or through the static selectedImagePath.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RBTWNRE_MainActivity extends Activity {
    /**
     * Written by onActivityResult. The recording branch starts the crop screen with no "path"
     * extra, so for recordings this static field is the only place the path is left.
     */
    public static String selectedImagePath;
    ImageView btn_import, btn_record, my_videos;
    TextView btn_more_app, btn_rate_app, btn_share_app, btn_priv_pol;
    RelativeLayout root_lay, popup_lay;
    ImageView btn_more;
    /**
     * Set to 0 by the import button and to 1 by the record button before the picker or camera
     * starts, so it records which route produced the last video.
     */
    public static int chk = 0;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * interstitialAd1 is shown before the import picker opens; interstitialAd2 is shown before the
     * saved-video list opens. All three are created only in goToMain.
     */
    InterstitialAd interstitialAd1;
    InterstitialAd interstitialAd2;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbtwnre_activity_main);

        initConsentSDK(this);
        // The consent dialog appears only when consent was never recorded, a network is up and the
        // user is located in the EEA. In every other case ads start loading at once. In the dialog
        // branch, goToMain runs later from the callback, after onCreate has already returned.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this))
        {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Stores the flag first, so later launches skip the dialog whatever answer was
                    // given.
                    setPref();

                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }
        else {
            goToMain();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO

        };

        // Asks only if at least one of the four permissions is missing. Request code 1 is not used
        // by onActivityResult.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        btn_import = (ImageView) findViewById(R.id.btn_import);
        btn_record = (ImageView) findViewById(R.id.btn_record);
        my_videos = (ImageView) findViewById(R.id.btn_my_creation);
        btn_more_app = (TextView) findViewById(R.id.btn_more_app);
        btn_rate_app = (TextView) findViewById(R.id.btn_rate_app);
        btn_share_app = (TextView) findViewById(R.id.btn_share_app);
        btn_priv_pol = (TextView) findViewById(R.id.btn_priv_pol);

        root_lay = (RelativeLayout) findViewById(R.id.root_lay);
        popup_lay = (RelativeLayout) findViewById(R.id.popup_lay);
        btn_more = (ImageView) findViewById(R.id.btn_more);

        // Button sizes are scaled from a 1080x1920 reference layout
        LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(((getResources().getDisplayMetrics().widthPixels * 230) / 1080), ((getResources().getDisplayMetrics().heightPixels * 325) / 1920));
        recordParams.gravity = Gravity.CENTER;
        // With truncating integer division, a 720x1280 screen gives 720*230/1080 = 153 px wide and
        // 1280*325/1920 = 216 px high.
        btn_record.setLayoutParams(recordParams);

        // Import and my-videos use the same scaled size as record, so the three buttons always
        // match.
        LinearLayout.LayoutParams importParams = new LinearLayout.LayoutParams(((getResources().getDisplayMetrics().widthPixels * 230) / 1080), ((getResources().getDisplayMetrics().heightPixels * 325) / 1920));
        importParams.gravity = Gravity.CENTER;
        btn_import.setLayoutParams(importParams);

        LinearLayout.LayoutParams myVideosParams = new LinearLayout.LayoutParams(((getResources().getDisplayMetrics().widthPixels * 230) / 1080), ((getResources().getDisplayMetrics().heightPixels * 325) / 1920));
        myVideosParams.gravity = Gravity.CENTER;
        my_videos.setLayoutParams(myVideosParams);

        // Creates the app-named folder, then copies the gifimage assets into gifimage/giflist.
        createimagesdir();
        copyFolder("giflist");

        btn_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the ad is ready, the picker opens only after it is closed; otherwise it opens
                // immediately. The listener is replaced on every tap, so only the latest tap's
                // action runs.
                if (interstitialAd1 != null && interstitialAd1.isLoaded()) {
                    interstitialAd1.setAdListener(new AdListener() {
                        public void onAdClosed()
                        {
                            chk = 0;
                            popup_lay.setVisibility(View.GONE);
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("video/*");
                            // Request code 111 sends the result to the import branch of
                            // onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Video"), 111);
                        }
                    });
                    interstitialAd1.show();
                } else {
                    chk = 0;
                    popup_lay.setVisibility(View.GONE);
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 111);
                }
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk = 1;
                popup_lay.setVisibility(View.GONE);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Request code 222 sends the result to the recording branch of onActivityResult.
                startActivityForResult(intent, 222);
            }
        });

        my_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-then-navigate pattern as import, but with the second interstitial and no
                // chk change.
                if (interstitialAd2 != null && interstitialAd2.isLoaded()) {
                    interstitialAd2.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            popup_lay.setVisibility(View.GONE);
                            Intent mainintent = new Intent(RBTWNRE_MainActivity.this, RBTWNRE_VideoList.class);
                            startActivity(mainintent);
                        }
                    });
                    interstitialAd2.show();
                } else {
                    popup_lay.setVisibility(View.GONE);
                    Intent mainintent = new Intent(RBTWNRE_MainActivity.this, RBTWNRE_VideoList.class);
                    startActivity(mainintent);
                }
            }
        });

        btn_priv_pol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_lay.setVisibility(View.GONE);
                Intent mainintent = new Intent(RBTWNRE_MainActivity.this, RBTWNRE_priv_policy.class);
                startActivity(mainintent);
            }
        });

        btn_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_lay.setVisibility(View.GONE);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // Builds the text from the app name, the moreapps string and the package name,
                // joined with no separator.
                String shareBodyText = "Download " + getResources().getString(R.string.app_name) + getResources().getString(R.string.moreapps) + getPackageName();

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share Using"));
            }
        });
        btn_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_lay.setVisibility(View.GONE);
                // Opens this app's store entry through the market: scheme, using the running
                // package name.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });

        btn_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other popup items, this one leaves popup_lay visible.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapps)));
                startActivity(intent);
            }
        });

        // Tapping the background closes the popup menu.
        root_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_lay.setVisibility(View.GONE);
            }
        });
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The more button toggles the popup between shown and hidden.
                if (popup_lay.getVisibility() == View.GONE) {

                    popup_lay.setVisibility(View.VISIBLE);
                } else {
                    popup_lay.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so neither request code does anything unless the
        // result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                Uri targetUri = data.getData();
                selectedImagePath = getPath(targetUri);
                // A URI with no resolvable path leaves the user on this screen with no message.
                if (selectedImagePath != null) {
                    Intent intent = new Intent(RBTWNRE_MainActivity.this, RBTWNRE_crop_video.class);
                    intent.putExtra("path", selectedImagePath);
                    startActivity(intent);
                }
            }
            if (requestCode == 222) {
                // Cleared first so an earlier import path does not survive when the recording file
                // turns out to be missing.
                selectedImagePath = null;
                String path = getPath(data.getData());

                // new File(null) throws, so a null path is swapped for an empty one. That empty
                // path fails the exists() check and shows the toast.
                File file = new File(path == null ? "" : path);
                if (!file.exists()) {
                    Toast.makeText(RBTWNRE_MainActivity.this, "File not exist", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(RBTWNRE_MainActivity.this, RBTWNRE_crop_video.class);
                    selectedImagePath = path;
                    // The path travels only in selectedImagePath, which is set just before the
                    // activity starts.
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path via the media DATA column. Returns null for a null
     * URI or a cursor with no row or no DATA column, and falls back to the URI's own path when the
     * query yields no cursor.
     */
    public String getPath(Uri targetUri) {
        if (targetUri == null) {
            return null;
        }
        String result;
        // Audio.Media.DATA and Video.Media.DATA are the same MediaColumns DATA column, so the
        // projection and the index lookup name one column. managedQuery ties the cursor to the
        // activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(targetUri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            result = column_index < 0 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
        } else {
            result = targetUri.getPath();
        }

        return result;
    }

    // Copies the bundled "gifimage" assets into external storage under gifimage/<sVideoName>
    private void copyFolder(String sVideoName) {
        AssetManager assetManager = getAssets();
        String[] files = null;
        String state = Environment.getExternalStorageState();
        // Does nothing unless external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            try {
                files = assetManager.list("gifimage");
            } catch (IOException e) {
                Log.e("ERROR", "Failed to get asset file list.", e);
            }
            // Each asset is copied flat into gifimage/<sVideoName>. Subfolders are not followed.
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                String newFileName = null;

                File MDirectory = new File(Environment.getExternalStorageDirectory()
                        + "/gifimage/" + sVideoName);

                // mkdirs is tried only when the folder is missing. If it cannot be created, that
                // file is skipped.
                if (MDirectory.exists() || MDirectory.mkdirs()) {
                    try {
                        in = assetManager.open("gifimage/" + filename);

                        newFileName = Environment.getExternalStorageDirectory()
                                + "/gifimage/" + sVideoName + "/" + filename;
                        out = new FileOutputStream(newFileName);
                        Log.i("WEBVIEW", Environment.getExternalStorageDirectory()
                                + "/gifimage/" + sVideoName + "/" + filename);

                        copyFile(in, out);

                        // Each stream is set to null after closing, so the catch block below does
                        // not close it a second time.
                        in.close();
                        in = null;
                        out.flush();
                        out.close();
                        out = null;

                        // Tells the media scanner about the new file so other apps can see it.
                        MediaScannerConnection.scanFile(RBTWNRE_MainActivity.this, new String[]{
                                        new File(Environment
                                                .getExternalStorageDirectory()
                                                + "/gifimage/" + sVideoName + "/" + filename)
                                                .getAbsolutePath()},
                                new String[]{"gif"}, null);
                    } catch (IOException e) {
                        // A failed file is logged, its streams closed, and the loop moves on to
                        // the next one.
                        Log.e("ERROR", "Failed to copy asset file: " + filename, e);
                        try {
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        }

    }

    /**
     * Reads up to 1024 bytes at a time and writes only the count actually read, until read returns
     * -1 at end of stream. The caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Makes a folder named after app_name at the external storage root if it is not already there.
     * The result of mkdirs is not checked.
     */
    public void createimagesdir() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name);

        File dir = new File(path);

        if (!dir.exists()) {

            File destimagedir = new File(path);
            destimagedir.mkdirs();

        }
    }

    /**
     * All three interstitials use the same ad unit and get their request from
     * ConsentSDK.getAdRequest.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(RBTWNRE_MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadInterstitial1() {
        interstitialAd1 = new InterstitialAd(RBTWNRE_MainActivity.this);
        interstitialAd1.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd1.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadInterstitial2() {
        interstitialAd2 = new InterstitialAd(RBTWNRE_MainActivity.this);
        interstitialAd2.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd2.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }

    /**
     * Only starts ad loading; it does no navigation. It runs once per onCreate, either directly or
     * from the consent callback.
     */
    private void goToMain() {
        loadInterstitial();
        loadInterstitial2();
        loadInterstitial1();
        loadBanner();
    }

    /**
     * The file "consentpreff" and key "isDone" must match isConsentDone.
     */
    void setPref() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }
    /**
     * Defaults to false, so a fresh install shows the dialog when the other conditions hold.
     */
    boolean isConsentDone()
    {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return pref.getBoolean("isDone", false);
    }

    /**
     * A null active network counts as offline, which skips the consent dialog.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadBanner()
    {
        // Relies on setContentView having run in onCreate before goToMain, so the adView exists in
        // the layout.
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
