// Stand-in for the GDPR consent form library (com.gdpr.consent.ConsentManager), which no registry
// serves: a plain dialog built in code that asks for consent to ads and reports the answer.
package com.gdpr.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

public class ConsentManager {

    public interface ConsentCallback {
        void onResult(boolean userPrefersAdFree);
    }

    private final Builder builder;

    private ConsentManager(Builder builder) {
        this.builder = builder;
    }

    // There is no consent server to ask, so the form is always wanted.
    public static boolean shouldRequestConsent(Context context) {
        return true;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /** Shows the form in Builder.dialog; the callback is left to dismiss it. */
    public void checkConsent(final ConsentCallback callback) {
        Activity activity = builder.activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        TextView message = new TextView(activity);
        message.setText("We use your data to show you ads. Privacy policy: " + builder.privacyPolicy);
        Linkify.addLinks(message, Linkify.WEB_URLS);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(message);
        layout.addView(answer(activity, "Agree", false, callback));
        layout.addView(answer(activity, "Ad-free", true, callback));

        Builder.dialog = new Dialog(activity);
        Builder.dialog.setTitle("Consent");
        Builder.dialog.setCancelable(false);
        Builder.dialog.setContentView(layout);
        Builder.dialog.show();
    }

    private Button answer(Activity activity, String text, final boolean adFree, final ConsentCallback callback) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> {
            Log.d(builder.logTag, "publisher " + builder.publisherId + ", prefers ad-free: " + adFree);
            callback.onResult(adFree);
        });
        return button;
    }

    public static class Builder {
        public static Dialog dialog;

        private final Activity activity;
        private String logTag = "ConsentManager";
        private String privacyPolicy;
        private String publisherId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder setPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public ConsentManager build() {
            return new ConsentManager(this);
        }
    }
}
