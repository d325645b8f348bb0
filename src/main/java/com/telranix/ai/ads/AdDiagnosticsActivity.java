/*
 * Builds one selectable monospace text view inside a scroll view, then on each resume rebuilds a
 * plain-text dump from the fields of the live MainActivity's consent and ads managers. When
 * MainActivity.instance is null, as after its onDestroy, each section prints "not available"
 * instead.
 */
package com.telranix.ai.ads;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.consent.AdManager;
import app.consent.UmpManager;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;

import java.util.Date;

/**
 * Hidden screen (7 taps on Settings → About): the consent and ads state kept by UmpManager and
 * the ads manager of the running MainActivity.
 */
public class AdDiagnosticsActivity extends AppCompatActivity {

    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ad_diag_title);
        text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setTypeface(Typeface.MONOSPACE);
        // 16 dp in pixels, rounded: at density 2.0 the padding is 32 px on each side.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read fresh on every resume, so the screen follows whichever MainActivity is current.
        MainActivity main = MainActivity.instance;
        UmpManager ump = main != null ? main.umpManager : null;
        AdManager ads = main != null ? main.consentLoader : null;
        StringBuilder sb = new StringBuilder();
        sb.append("== Consent (UMP) ==\n");
        if (ump == null) {
            sb.append("not available\n");
        } else {
            sb.append("consent status: ").append(UmpManager.statusName(ump.consentInfo)).append('\n');
            // consentInfo is null until requestConsent has stored it, so the null checks print
            // false or "NULL" rather than failing.
            sb.append("can request ads: ")
                    .append(ump.consentInfo != null && ump.consentInfo.canRequestAds()).append('\n');
            sb.append("privacy options: ").append(ump.consentInfo != null
                    ? ump.consentInfo.getPrivacyOptionsRequirementStatus() : "NULL").append('\n');
            // 0 is the field's unset value and prints as "never"; any positive value is shown as a
            // Date in the default time zone.
            sb.append("last request: ").append(ump.lastRequestTime > 0
                    ? new Date(ump.lastRequestTime).toString() : "never").append('\n');
            sb.append("ads init started: ").append(ump.initStarted).append('\n');
            sb.append("init status: ").append(ump.initStatus).append('\n');
            sb.append("last message: ").append(ump.lastMessage).append('\n');
            sb.append("form error: ").append(ump.formError).append('\n');
        }
        sb.append("\n== Ads ==\n");
        if (ads == null) {
            sb.append("not available\n");
        } else {
            // isAdFree is evaluated now from quota and prefs, so it reflects the current premium
            // and ads setting.
            sb.append("ad free: ").append(ads.isAdFree()).append('\n');
            sb.append("rewarded ready: ").append(ads.isReady()).append('\n');
            sb.append("interstitial loaded: ").append(ads.interstitialAd != null).append('\n');
            sb.append("analyses: ").append(ads.analysisCount).append('\n');
            sb.append("interstitials shown: ").append(ads.interstitialShownCount).append('\n');
            sb.append("last interstitial: ").append(ads.lastInterstitialTime > 0
                    ? new Date(ads.lastInterstitialTime).toString() : "never").append('\n');
        }
        // Filled in onResume rather than onCreate, so coming back to this screen refreshes the
        // values.
        text.setText(sb);
    }
}
