package app.consent;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.telranix.ai.R;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.QuotaManager;

import java.util.function.IntConsumer;

import listeners.CheckCallback;

/**
 * The app's ads: the dashboard banner, the interstitial after an analysis and the rewarded ad that
 * earns bonus quota. The banner waits until UmpManager reports MobileAds initialized.
 */
public class AdManager implements AdState {
    // The app's own unit ids are not in the repo; these are Google's published test units.
    private static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_UNIT = "ca-app-pub-3940256099942544/5224354917";

    public final Activity activity;
    private final QuotaManager quota;
    private final PrefsManager prefs;
    private boolean initialized;
    private AdView pendingBanner;

    public InterstitialAd interstitialAd;
    public int analysisCount;
    public int interstitialShownCount;
    public long lastInterstitialTime;

    public RewardedAd loadedAd;
    /** Waits for the rewarded ad that load() requests; it is shown the ad or told the error. */
    public CheckCallback pendingCallback;
    public int rewardCount;

    public AdManager(Activity activity) {
        this.activity = activity;
        this.quota = new QuotaManager(activity);
        this.prefs = new PrefsManager(activity);
    }

    public boolean isAdFree() {
        return quota.isPremium() || !prefs.isAdsEnabled();
    }

    @Override
    public void onAdsInitialized() {
        initialized = true;
        if (pendingBanner != null) {
            attachAdView(pendingBanner);
            pendingBanner = null;
        }
        loadInterstitial();
        load();
    }

    /** Loads a banner into the view now, or once ads are initialized. */
    public void attachAdView(AdView adView) {
        if (!initialized) {
            pendingBanner = adView;
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitial() {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        Log.w("AdManager", "Interstitial failed to load: " + error.getMessage());
                    }
                });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Loads a rewarded ad. */
    public void load() {
        RewardedAd.load(activity, REWARDED_UNIT, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        loadedAd = ad;
                        CheckCallback waiting = pendingCallback;
                        pendingCallback = null;
                        if (waiting != null) show(waiting);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        Log.w("AdManager", "Rewarded ad failed to load: " + error.getMessage());
                        CheckCallback waiting = pendingCallback;
                        pendingCallback = null;
                        if (waiting != null) waiting.onError(error.getMessage());
                    }
                });
    }

    /** Shows the rewarded ad; onReward runs once the reward is earned. */
    public void showRewarded(Runnable onReward) {
        RewardedAd ad = loadedAd;
        if (ad == null) {
            Toast.makeText(activity, R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
            load();
            return;
        }
        loadedAd = null;
        ad.show(activity, item -> {
            Log.d("AdManager", "User earned reward: " + item.getAmount() + " " + item.getType());
            // The count rises even when no callback is set.
            rewardCount++;
            if (onReward != null) {
                onReward.run();
            }
        });
        load();
    }

    /** Rewarded ad whose callback gets the bonus rewards left today after this one. */
    public void show(IntConsumer onReward) {
        showRewarded(() -> onReward.accept(
                Math.max(0, quota.getMaxBonus() - quota.getBonusQuota() - 1)));
    }

    /** Rewarded ad gating a check: the check goes on once the reward is earned. */
    public void show(CheckCallback callback) {
        showRewarded(callback::onReady);
    }
}
