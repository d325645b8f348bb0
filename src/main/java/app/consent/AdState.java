package app.consent;

/** Told by UmpManager's init callback once MobileAds is initialized and ads may load. */
public interface AdState {
    void onAdsInitialized();
}
