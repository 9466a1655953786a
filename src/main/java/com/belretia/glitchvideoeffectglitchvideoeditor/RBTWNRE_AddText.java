/*
 * Lets the user type a caption, style it with a bundled font, a color and an optional shadow, and
 * hand it back to the video editor as a bitmap sticker. onCreate first runs the ad consent check,
 * which loads the banner and interstitials either at once or from its callback, then wires the
 * buttons. The text dialog fills the preview TextView, the font grid and color grid restyle it,
 * and done renders it to a bitmap. On done or back, a loaded interstitial is shown first and the
 * screen finishes only when it closes. The finished bitmap travels through
 * RBTWNRE_Video_editor.bmpsticker together with the static textAdded flag.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RBTWNRE_AddText extends Activity {
    GridLayoutManager mLayoutManager;
    RecyclerView recycler_viewstyle;
    GridView gv;
    TextView textcontent;
    String[] listimg = null;
    ArrayList<String> font_images;
    ArrayList<String> font_style;
    String[] liststyle = null;
    RBTWNRE_FontStyleAdapter adapter;
    Bitmap bit;
    ImageButton btnstyle, btntextcolor, btnshadow, btndone,btnback, addtext;
    int shadowState = 1;
    LinearLayout ll;
    AdView adView;
    /**
     * interstitialAd1 guards the back paths and interstitialAd2 guards done. All three stay null
     * until goToMain runs, which can be after the buttons are wired if the consent dialog is still
     * open, so every use checks for null first.
     */
    InterstitialAd interstitialAd,interstitialAd1,interstitialAd2;

    /**
     * The Consent SDK.
     */
    private ConsentSDK consentSDK;

    /**
     * Set to true only by a successful done; nothing here resets it, so it stays true for later
     * instances until other code clears it.
     */
    public static boolean textAdded = false;
    final CharSequence[] fontstyle = {"Normal", "Bold", "Italic"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rbtwnre_activity_addtext);


        /////////////////////////////// CONSENT///////////////////////////////////////

        initConsentSDK(this);
        // The consent form is shown only when no earlier answer is stored, a network is connected
        // and the user's location is in the EEA. In every other case the ads load straight away
        // with whatever request ConsentSDK builds.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)){

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    // The callback closes the builder's static consent dialog itself before
                    // storing the answer's completion and loading ads.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }


        /////////////////////////////// CONSENT///////////////////////////////////////

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        addtext = (ImageButton) findViewById(R.id.addtext);
        btnstyle = (ImageButton) findViewById(R.id.textstyle);
        btntextcolor = (ImageButton) findViewById(R.id.textcolor);
        btnshadow = (ImageButton) findViewById(R.id.textsize);
        textcontent = (TextView) findViewById(R.id.txtcontent);
        recycler_viewstyle = (RecyclerView) findViewById(R.id.recycler_viewstyle);
        btndone = (ImageButton) findViewById(R.id.btndone_text);
        btnback = (ImageButton) findViewById(R.id.btnback_text);
        ll = (LinearLayout) findViewById(R.id.ll);

        try {

            // File names under assets/font_style feed both the adapter and StyleFont, so an index
            // in the grid maps to the same name in liststyle.
            liststyle = getAssets().list("font_style");

        } catch (IOException e) {
            e.printStackTrace();
        }
        font_style = new ArrayList<String>(Arrays.asList(liststyle));
        recycler_viewstyle.setHasFixedSize(true);
        adapter = new RBTWNRE_FontStyleAdapter(this, liststyle);
        recycler_viewstyle.setAdapter(adapter);
        // Three columns laid out vertically, so for example seven fonts fill three rows of 3, 3
        // and 1.
        mLayoutManager = new GridLayoutManager(this,3, LinearLayoutManager.VERTICAL, false);
        recycler_viewstyle.setLayoutManager(mLayoutManager);
        // Opens the text prompt as soon as the screen starts, so the preview has content before
        // any styling.
        Textdialog();
        textcontent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Textdialog();
            }
        });
        addtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Textdialog();

            }
        });

        btnshadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1 means the shadow is off, 2 means on. Each click flips it.
                if (shadowState == 1) {
                    btnshadow.setImageResource(R.drawable.shadow_on);
                    // A blur radius of 4 with an offset of 4 pixels right and down draws a gray
                    // shadow; radius 0 in the else branch removes it.
                    textcontent.setShadowLayer(4, 4, 4, Color.GRAY);
                    shadowState = 2;

                } else {
                    btnshadow.setImageResource(R.drawable.shadow_off);

                    textcontent.setShadowLayer(0, 0, 0, Color.GRAY);
                    shadowState = 1;
                }


            }
        });


        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd1 != null && interstitialAd1.isLoaded()) {
                    interstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The editor started this screen for a result, so finishing returns
                            // to it with its video and stickers.
                            finish();
                        }
                    });
                    interstitialAd1.show();
                } else {
                    finish();
                }
            }
        });

        btntextcolor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the font grid and removes any earlier color grid before adding a new one,
                // so repeated taps leave only one grid in ll.
                recycler_viewstyle.setVisibility(View.GONE);
                ll.removeView(gv);
                gv = (GridView) RBTWNRE_ColorPicker.getColorPicker(RBTWNRE_AddText.this);
                ll.addView(gv);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each item of the picker grid is cast to Integer and used directly as the
                        // text color.
                        int sel = (Integer) parent.getItemAtPosition(position);
                        textcontent.setTextColor(sel);

                    }
                });

            }
        });

        btnstyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // Reverses the color swap: the color grid is removed and the font grid shown again.
               ll.removeView(gv);
               recycler_viewstyle.setVisibility(View.VISIBLE);

            }

        });

        btndone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (interstitialAd2 != null && interstitialAd2.isLoaded()) {
                    interstitialAd2.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // An empty preview is refused with a toast, and the screen stays open
                            // with the ad already consumed.
                            if (textcontent.length() > 0)

                            {
                                int height = textcontent.getHeight();
                                int width = textcontent.getWidth();
                                textcontent.setBackgroundColor(Color.TRANSPARENT);
                                // The bitmap matches the view's current on-screen size; a 300×80
                                // view gives a 300×80 ARGB_8888 bitmap of 96,000 bytes. The
                                // background is made transparent first so only the glyphs and
                                // shadow are captured.
                                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                                Canvas c = new Canvas(b);

                                // Laying the view out at the origin makes draw() paint it at (0,0)
                                // of the canvas rather than at its position in the layout.
                                textcontent.layout(0, 0, width, height);

                                textcontent.draw(c);

                                // The bitmap goes back through a static field and the textAdded flag.
                                // The result intent carries no data.
                                RBTWNRE_Video_editor.bmpsticker = b;
                                textAdded = true;
                                Intent i = new Intent();
                                setResult(RESULT_OK, i);
                                finish();
                            }
                            else
                            {
                                Toast.makeText(getApplication(), "Please Enter Text...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    interstitialAd2.show();
                }else {

                // Same render-and-return path as the ad listener, taken at once when no
                // interstitial is loaded.
                if (textcontent.length() > 0)

                {
                    int height = textcontent.getHeight();
                    int width = textcontent.getWidth();
                    textcontent.setBackgroundColor(Color.TRANSPARENT);
                    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas c = new Canvas(b);

                    textcontent.layout(0, 0, width, height);

                    textcontent.draw(c);

                    RBTWNRE_Video_editor.bmpsticker = b;
                    textAdded = true;
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplication(), "Please Enter Text...", Toast.LENGTH_SHORT).show();
                }
                }
            }
        });
    }


    /**
     * Builds a new dialog on each call from the custom editor layout, so nothing from an earlier
     * prompt carries over. OK copies the typed text into the preview even when it is empty, which
     * then makes done refuse; cancel leaves the preview unchanged.
     */
    public void Textdialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(RBTWNRE_AddText.this);

        LayoutInflater adbInflater = getLayoutInflater();

        View editorLayout = adbInflater.inflate(R.layout.rbtwnre_alert_label_editor, null);

        adb.setView(editorLayout);
        final EditText edt = (EditText) editorLayout.findViewById(R.id.edt);
        ImageView btn_ok = (ImageView) editorLayout.findViewById(R.id.btn_ok);
        ImageView btn_cancel = (ImageView) editorLayout.findViewById(R.id.btn_cancel);

        final AlertDialog dialog = adb.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                String val = edt.getEditableText().toString();

                textcontent.setText(val);

                dialog.dismiss();


            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * A plain alert with an EditText pre-filled with the current preview text, so the user edits
     * rather than retypes; OK replaces the preview text and cancel keeps it.
     */
    public void Editdialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(RBTWNRE_AddText.this);
        builder.setTitle("Enter Text Here..");

        final EditText input = new EditText(RBTWNRE_AddText.this);
        input.setText(textcontent.getText().toString());
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = input.getEditableText().toString();
                        textcontent.setText(val);
                    }
                });
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


    /**
     * position must be a valid index into liststyle, the same array given to the font adapter. The
     * typeface is loaded from the asset again on every call.
     */
    public void StyleFont(int position) {


        Typeface face = Typeface.createFromAsset(getAssets(),
                "font_style/" + liststyle[position]);


        textcontent.setTypeface(face);
    }

    /////////////////////////////// CONSENT CODE///////////////////////////////////////

    private void loadInterstitial() {
        // All three interstitials use the same ad unit but are separate instances, each with its
        // own load state.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadInterstitial1() {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd1.loadAd(ConsentSDK.getAdRequest(this));
    }
    private void loadInterstitial2() {
        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd2.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        // The privacy policy link and publisher id come from string resources.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id
                .build();
    }

    /**
     * Starts loading every ad; it runs either straight from onCreate or from the consent callback.
     */
    private void goToMain() {

        loadInterstitial();
        loadInterstitial2();
        loadInterstitial1();
        loadBanner();
    }

    /**
     * Records in the "consentpreff" preferences that consent was handled, so later launches skip
     * the check.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false when nothing is stored, so a first launch always qualifies for the
        // check.
        return prefs.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline and skips the consent
        // form.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Loading Banner Ad
     */
    private void loadBanner() {

        // The banner request goes through ConsentSDK so it follows the stored consent choice.
        adView = (AdView) findViewById(R.id.adView);

        adView.loadAd(ConsentSDK.getAdRequest(this));

    }
    /////////////////////////////// CONSENT CODE///////////////////////////////////////


    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then uses the same ad-then-finish path as the back
        // button.
        super.onBackPressed();
        if (interstitialAd1 != null && interstitialAd1.isLoaded()) {
            interstitialAd1.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd1.show();
        } else {
            finish();
        }

    }

}
