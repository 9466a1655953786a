/*
 * Shows a single full-screen page in a WebView, loading the address held in the privacy_policy
 * string resource with zoom controls and JavaScript turned on.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class RBTWNRE_priv_policy extends Activity {
	 WebView wv;

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.rbtwnre_priv_policy);
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        	      wv=(WebView)findViewById(R.id.wv);
    		      WebSettings webSettings = wv.getSettings();           
    		      webSettings.setBuiltInZoomControls(true);
    		      webSettings.setJavaScriptEnabled(true);
        	      // With a client set whose override defers to the base class, which returns
        	      // false, tapped links load inside this WebView rather than being handed to
        	      // another app.
        	      wv.setWebViewClient(new WebViewClient());   
        	      // The address comes from a string resource, so it can change without editing
        	      // this code.
        	      wv.loadUrl(getString(R.string.privacy_policy));
	}
	private class WebViewClient extends android.webkit.WebViewClient {   
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return  super.shouldOverrideUrlLoading(view, url);
        }
	}
}
