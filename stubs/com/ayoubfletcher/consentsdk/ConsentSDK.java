/*
 * Unlike the library, which asks a consent server and shows its consent form, checkConsent here
 * shows a plain Yes/No dialog and passes the callback whether Yes was tapped, not whether the user
 * is in the EEA or of unknown location.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the consent library (not served here, and its consent server cannot be reached).
 * No location lookup is made: a user counts as in the EEA only after a test's own call to
 * setUserLocationWithinEea(true). checkConsent asks in a plain dialog and hands the tapped answer
 * to the callback.
 */
public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private static boolean userLocationWithinEea = false;

    private final Context context;
    private final String privacyPolicy;

    private ConsentSDK(Builder builder) {
        this.context = builder.context;
        this.privacyPolicy = builder.privacyPolicy;
    }

    public static class Builder {
        /** The consent dialog last shown; the callers dismiss it once they have the answer. */
        public static Dialog dialog;

        private final Context context;
        private String privacyPolicy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        /**
         * The id is dropped, since nothing here asks a consent server.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }

    /** For tests only: there is no location service here to ask. */
    public static void setUserLocationWithinEea(boolean withinEea) {
        userLocationWithinEea = withinEea;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return userLocationWithinEea;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onResult(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Personalised ads")
                .setMessage("May the ads in this app be chosen for you? Privacy policy: " + privacyPolicy)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }
}
