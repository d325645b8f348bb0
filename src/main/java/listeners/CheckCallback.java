package listeners;

/** Continuation of an action gated by a rewarded ad (AdManager.show / pendingCallback). */
public interface CheckCallback {
    /** The reward was earned. */
    void onReady();

    /** No ad was needed, e.g. for an ad-free user. */
    void onSkipped(String reason);

    /** The ad could not be loaded; the message says why. */
    void onError(String message);
}
