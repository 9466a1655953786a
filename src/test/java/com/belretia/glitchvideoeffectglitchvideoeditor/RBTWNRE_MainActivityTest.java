/*
 * Robolectric tests of the home screen. launch places an unturned clip in DCIM and starts the
 * activity; on start it copies the GIF assets, creates the app folder, requests permissions and,
 * outside the EEA, loads ads at once. The other tests press its buttons, answer the activities it
 * starts for results, and check which intents follow. Import and record open the crop screen only
 * for a readable file, the popup toggles, and its items share, rate and list more apps. The
 * privacy entry opens a screen that loads a page shipped in the app's assets.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.clipOnDevice;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBTWNRE_MainActivityTest {

    private RBTWNRE_MainActivity launch() throws Exception {
        clipOnDevice("DCIM/clip.mp4", 0);
        return start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** A documents app's provider: its rows name a video but give no file path. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only DISPLAY_NAME is offered, so a lookup for a file path column finds nothing.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // Every query gets the same single row, whatever its arguments.
            cursor.addRow(new Object[]{"clip.mp4"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The tests need no writes, and these change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void leaveTheEea() {
        // The EEA flag is static in ConsentSDK, so it is reset to keep one test's setting out of
        // the next.
        ConsentSDK.setUserLocationWithinEea(false);
    }

    @Test
    public void launchCopiesTheGifsMakesTheAppFolderAndAsksForPermissions() throws Exception {
        RBTWNRE_MainActivity activity = launch();

        String[] gifs = new File(Environment.getExternalStorageDirectory(), "gifimage/giflist").list();
        // The copies are compared by name with the gifimage assets after sorting, since list order
        // is unspecified.
        Arrays.sort(gifs);
        String[] assets = activity.getAssets().list("gifimage");
        Arrays.sort(assets);
        // At least two GIFs ship, so copying only one of them would fail the check.
        assertTrue(assets.length >= 2);
        assertArrayEquals(assets, gifs);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Glitch Video Effect").isDirectory());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // Outside the EEA no consent is asked, so the interstitial is created during launch.
        assertNotNull("no consent asked, so the ads load at once", activity.interstitialAd1);
    }

    @Test
    public void inTheEeaTheConsentAnswerIsStoredThenAdsLoadAndTheNextLaunchAsksNoMore() throws Exception {
        // Set before launch so the consent dialog appears.
        ConsentSDK.setUserLocationWithinEea(true);
        RBTWNRE_MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(activity.interstitialAd1);
        // Before the answer there is no ad, and the buttons work without one.
        activity.findViewById(R.id.btn_import).performClick();
        // 111 is the import request code, which the import test checks as well.
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.btn_my_creation).performClick();
        // My creations opens RBTWNRE_VideoList without waiting for an ad.
        assertEquals(RBTWNRE_VideoList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The negative answer still completes consent: the flag is saved and the ads load.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RBTWNRE_TestDevice.idle();

        assertFalse(dialog.isShowing());
        // The answer is kept in the consentpreff preferences under isDone, and the second launch
        // below shows no dialog.
        assertTrue(activity.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
        assertNotNull(activity.interstitialAd1);
        // Reset so only a dialog from the second launch could be seen.
        ShadowDialog.reset();
        start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void importOpensTheCropScreenOnThePickedVideo() throws Exception {
        RBTWNRE_MainActivity activity = launch();
        String picked = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4").getPath();
        activity.findViewById(R.id.btn_import).performClick();
        // The import starts a chooser for a result with request code 111, and the intent it wraps
        // is an ACTION_PICK.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        // Clearing the plain started-activity queue drops the chooser, so the next started
        // activity is whatever handling the result opens.
        shadowOf(activity).clearNextStartedActivities();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick opens nothing.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A document address without a file path behind it opens nothing.
        Robolectric.setupContentProvider(Documents.class, "documents");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/video:1")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A file URI opens the crop screen with the file path as the "path" extra, and also stores
        // it in the static selectedImagePath.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(RBTWNRE_crop_video.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getStringExtra("path"));
        assertEquals(picked, RBTWNRE_MainActivity.selectedImagePath);
    }

    @Test
    public void recordOpensTheCropScreenOrSaysTheFileIsMissing() throws Exception {
        RBTWNRE_MainActivity activity = launch();
        String recorded = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4").getPath();
        activity.findViewById(R.id.btn_record).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Recording uses request code 222.
        assertEquals(222, camera.requestCode);
        shadowOf(activity).clearNextStartedActivities();

        // A result without data and one naming a missing file both show "File not exist" and start
        // nothing.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("File not exist", ShadowToast.getTextOfLatestToast());
        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(recorded + ".gone"))));
        assertEquals("File not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(recorded))));
        assertEquals(RBTWNRE_crop_video.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(recorded, RBTWNRE_MainActivity.selectedImagePath);
    }

    @Test
    public void popupSharesRatesAndOpensMoreApps() throws Exception {
        RBTWNRE_MainActivity activity = launch();
        View popup = activity.findViewById(R.id.popup_lay);
        // The popup starts hidden; btn_more toggles it, and a tap on root_lay hides it.
        assertEquals(View.GONE, popup.getVisibility());
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        activity.findViewById(R.id.btn_more).performClick();
        activity.findViewById(R.id.root_lay).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        String pkg = activity.getPackageName();
        activity.findViewById(R.id.btn_share_app).performClick();
        // Share goes through a chooser, and the shared text is the app name followed by its store
        // listing for this package name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Glitch Video Effecthttps://play.google.com/store/apps/details?id=" + pkg,
                share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.btn_rate_app).performClick();
        // Rating opens a market: URI for this package.
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_more_app).performClick();
        // More apps opens the address kept in R.string.moreapps.
        assertEquals(activity.getString(R.string.moreapps), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPolicyLoadsTheShippedPage() throws Exception {
        RBTWNRE_MainActivity activity = launch();
        activity.findViewById(R.id.btn_priv_pol).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch activities from startActivity, so the policy screen is
        // started here on the exact intent the home screen sent.
        RBTWNRE_priv_policy policy = start(RBTWNRE_priv_policy.class, intent);

        String url = shadowOf((WebView) policy.findViewById(R.id.wv)).getLastLoadedUrl();
        // The page is loaded from the app's assets through the asset file URL, so no network is
        // involved.
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // Opening the asset shows that the page ships with the app.
        assertNotNull(policy.getAssets().open("privacy_policy.html"));
    }
}
