package listeners;

/** Continuation of a rewarded-ad gate: the ad was watched, was not needed, or could not be shown. */
public interface CheckCallback {
    void onReady();

    void onSkipped(String reason);

    void onError(String message);
}
